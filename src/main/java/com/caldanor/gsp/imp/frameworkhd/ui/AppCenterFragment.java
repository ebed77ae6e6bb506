/*
 * Shows the app center as three swipeable pages (recommended apps, latest apps and app groups)
 * plus a search dialog, all fed by web-service calls. Each load runs on a new worker thread that
 * stores its result in a field and then posts a HANDLE_* code to the static handler. On the main
 * thread, that handler passes the stored result map to HandWebServiceData.hand together with the
 * success and failure codes, and the matching success case builds the adapter and its click
 * listener. Pull-down refresh on the first two pages follows the same route but ends in
 * DONE_REFRESH. The tab buttons and the pager are kept in step from both sides.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.AppCenterAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.AppGroupAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.AppSearchAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppGroupResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppListResult;
import com.caldanor.gsp.imp.frameworkhd.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyListView;
import com.caldanor.gsp.imp.frameworkhd.widget.PullToRefreshView;
import com.caldanor.gsp.imp.frameworkhd.widget.PullToRefreshView.OnFooterRefreshListener;
import com.caldanor.gsp.imp.frameworkhd.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用中心
 */
@SuppressLint("NewApi")
public class AppCenterFragment extends Fragment implements OnHeaderRefreshListener, OnFooterRefreshListener,
		AddAppNotifyInterface {

	/**
	 * Inflated in onCreate and reused by onCreateView, so the pages and listeners wired up in
	 * onCreate belong to the view that is actually shown.
	 */
	private View rootView;
	private ViewPager viewPager;
	private PullToRefreshView recommendRefreshView;// 推荐应用下拉控件
	private PullToRefreshView latestRefreshView;// 新应用下拉控件
	// 下拉刷新
	protected static final int GET_GROUP_SUCCESS = 6;
	/**
	 * Every code here and below is dispatched by one switch in the handler, so each value must
	 * stay distinct from all the others, including the HANDLE_* codes.
	 */
	protected static final int DONE_REFRESH = 0;

	protected static final int GET_LATEST_FAIL = 5;
	protected static final int GET_LATEST_SUCCESS = 4;// 最新应用中心数据

	protected static final int GET_RECOMMEND_FAIL = 3;
	protected static final int GET_RECOMMEND_SUCCESS = 2;
	protected static final int GET_GROUP_FAIL = 7;

	// 上拉刷新
	protected static final int GET_RECOMMEND_MORE_FAIL = 8;
	protected static final int GET_LATEST_MORE_FAIL = 9;
	protected static final int DONE_MORE = 1;
	protected static final int GET_RECOMMEND_FRESH_FAIL = 11;
	protected static final int GET_LATEST_FRESH_FAIL = 12;
	protected static final int INVALID_CONTEXT_ERROR = 13;
	protected static final int ERROR_500 = 500;
	/**
	 * Compared with getstatusCode() in the refresh cases to decide whether the freshly fetched
	 * list is copied into the shown one.
	 */
	protected static final int NOERROR = 200;
	protected static final int APP_STATE_CHANGE = 15;
	protected static final int GET_SEARCH_SUCCESS = 16;
	protected static final int GET_SEARCH_FAIL = 17;

	// handler 请求web服务结果码
	protected static final int HANDLE_GET_RECOMMEND = 30;
	protected static final int HANDLE_GET_LATEST = 31;
	protected static final int HANDLE_GET_GROUP = 32;
	protected static final int HANDLE_REFRESH_RECOMMEND = 33;
	protected static final int HANDLE_REFRESH_LATEST = 34;
	protected static final int HANDLE_GET_SEARCH = 35;

	/**
	 * The three page views, in the pager order 0, 1, 2 that onPageSelected and the tab clicks both
	 * rely on.
	 */
	private View firstView, secondView, thirdView;
	private RelativeLayout progressLayout1, progressLayout2, progressLayout3;
	/**
	 * Static, so worker threads reach it without a fragment reference; onDestroy clears it, and
	 * each thread checks for null before posting, so results that arrive after destruction are
	 * dropped.
	 */
	public static Handler handler;

	private WebService webService;
	private String error;

	private MyListView thirdListView;
	private GridView recommendGrid, latestGrid;
	private Button recommendAppBt, newAppBt, appGroupBt;// 推荐应用 最新应用 应用分组
	private AppCenterAdapter recommendAppAdapter;
	private AppCenterAdapter latestAppAdapter;
	private AppGroupAdapter groupAdapter;

	/**
	 * Each result field is written by a worker thread and read on the main thread only after the
	 * matching HANDLE_* message arrives; a newer request of the same kind overwrites it.
	 */
	private GetAppListResult getAppListResult;
	private GetAppGroupResult getGroupResult;
	private GetAppListResult getRecommendResult;
	private GetAppListResult getLatestResult;

	private Map<String, Object> resultMap;
	/**
	 * The item click listeners read these fields at click time, so they index whatever list the
	 * latest success or refresh left here.
	 */
	private List<App> recommendList = new ArrayList<App>();
	private List<App> latestList = new ArrayList<App>();
	private List<GetAppGroupResult.AppGroup> groupList = new ArrayList<GetAppGroupResult.AppGroup>();
	private List<App> searchAppList = new ArrayList<App>();

	private MyDialog searchAppDlg;// 搜索应用页面
	private AppSearchAdapter searchAdapter;
	private MyListView searchView;
	private ImageButton searchBt;// 搜索按钮
	private RelativeLayout backLayout;
	private LoadingDialog loadingDialog;
	private EditText searchEdit;
	private Button searchStartBt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are inflated here rather than in onCreateView so that the handler and the load
		// threads started below find them ready.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_appcenter, null);
		webService = new WebServiceImpl(getActivity());// 接口

		firstView = inflater.inflate(R.layout.tab_appcenter_recommend, null);
		secondView = inflater.inflate(R.layout.tab_appcenter_latest, null);
		thirdView = inflater.inflate(R.layout.tab_appcenter_group, null);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);// 滑动开关
		progressLayout1 = (RelativeLayout) firstView.findViewById(R.id.progress_layout1);
		progressLayout2 = (RelativeLayout) secondView.findViewById(R.id.progress_layout2);
		progressLayout3 = (RelativeLayout) thirdView.findViewById(R.id.progress_layout3);
		List<View> viewList = new ArrayList<View>();
		viewList.add(firstView);
		viewList.add(secondView);
		viewList.add(thirdView);
		// The order of adding fixes the page positions: 0 is recommended, 1 is latest, 2 is
		// groups.
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		recommendGrid = (GridView) firstView.findViewById(R.id.recommend_grid);// 推荐
		latestGrid = (GridView) secondView.findViewById(R.id.latest_grid);// 最新
		thirdListView = (MyListView) thirdView.findViewById(R.id.group_app_list);// 应用分组
		thirdListView.setPullLoadEnable(false);// 去掉上拉加载
		thirdListView.setPullRefreshEnable(false);// 去掉下拉刷新

		recommendAppBt = (Button) rootView.findViewById(R.id.recommend_app_bt);// 推荐应用
		newAppBt = (Button) rootView.findViewById(R.id.new_app_bt);// 新应用
		appGroupBt = (Button) rootView.findViewById(R.id.app_group_bt);// 应用分组
		searchBt = (ImageButton) rootView.findViewById(R.id.search_bt);// 搜索按钮
		recommendAppBt.setOnClickListener(onClickListener);
		newAppBt.setOnClickListener(onClickListener);
		appGroupBt.setOnClickListener(onClickListener);
		searchBt.setOnClickListener(onClickListener);

		recommendAppBt.setSelected(true);// 默认第一个处于选中状态
		newAppBt.setSelected(false);
		appGroupBt.setSelected(false);

		// The handler must exist before initData starts its threads; a thread that finished while
		// handler was still null would drop its message, and that page's progress layout would
		// stay visible.
		handMessage();
		initData();
		// 推荐应用
		recommendRefreshView = (PullToRefreshView) firstView.findViewById(R.id.url_progress_layout1);
		// Both pull directions on this page call back into this fragment, which tells the two
		// pages apart by view id.
		recommendRefreshView.setOnHeaderRefreshListener(this);
		recommendRefreshView.setOnFooterRefreshListener(this);
		// 新应用
		latestRefreshView = (PullToRefreshView) secondView.findViewById(R.id.url_progress_layout2);
		latestRefreshView.setOnHeaderRefreshListener(this);
		latestRefreshView.setOnFooterRefreshListener(this);
	}

	/**
	 * Keeps the tab buttons in step when the user swipes, so that exactly one is selected for each
	 * of positions 0 to 2.
	 */
	class MyPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				recommendAppBt.setSelected(true);
				newAppBt.setSelected(false);
				appGroupBt.setSelected(false);
				break;
			case 1:
				recommendAppBt.setSelected(false);
				newAppBt.setSelected(true);
				appGroupBt.setSelected(false);
				break;
			case 2:
				recommendAppBt.setSelected(false);
				newAppBt.setSelected(false);
				appGroupBt.setSelected(true);
				break;
			}
		}

	}

	/**
	 * Builds the main-thread handler that every load, refresh and search result passes through, so
	 * views are touched only from this thread.
	 */
	private void handMessage() {
		handler = new Handler() {
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case DONE_REFRESH:// 下拉刷新完成
					// arg1 carries the refresh view id that the refresh cases hand over together
					// with DONE_REFRESH.
					switch (msg.arg1) {
					case R.id.url_progress_layout2:
						latestRefreshView.onHeaderRefreshComplete();
						// 首次加载失败时还没有列表，按加载成功建立；不再重建推荐应用列表
						if (latestAppAdapter != null) {
							latestAppAdapter.notifyDataSetChanged();
						} else {
							// Posted rather than handled inline, so the latest grid is built from
							// getLatestResult by the success case on a later pass.
							sendEmptyMessage(GET_LATEST_SUCCESS);
						}
						return;
					case R.id.url_progress_layout1:
						recommendRefreshView.onHeaderRefreshComplete();
						if (recommendAppAdapter != null) {
							recommendAppAdapter.notifyDataSetChanged();
						}
						break;
					}
					// 推荐应用刷新不中断，继续重建推荐应用列表（首次加载失败时在此建立）
				case GET_RECOMMEND_SUCCESS:// 推荐应用数据
					// Reached directly and also by falling through from a recommended refresh;
					// either way a new adapter is built over the list held by getRecommendResult,
					// which replaces the recommendList reference.
					progressLayout1.setVisibility(View.GONE);
					recommendList = getRecommendResult.getAppList();
					recommendAppAdapter = new AppCenterAdapter(getActivity(), recommendList,
							getString(R.string.app_center));
					recommendGrid.setAdapter(recommendAppAdapter);
					recommendGrid.setOnItemClickListener(new OnItemClickListener() {// 跳转到详情页面

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), AppDetailsActivity.class);
									// Here the position indexes recommendList directly, with no
									// offset.
									App app = recommendList.get(position);
									intent.putExtra("appData", app);
									startActivity(intent);
								}
							});
					break;
				case GET_RECOMMEND_FAIL:// 推荐应用数据获取失败
					progressLayout1.setVisibility(View.GONE);
					break;
				case GET_LATEST_SUCCESS:// 最新应用数据
					progressLayout2.setVisibility(View.GONE);
					latestList = getLatestResult.getAppList();
					latestAppAdapter = new AppCenterAdapter(getActivity(), latestList, getString(R.string.app_center));
					latestGrid.setAdapter(latestAppAdapter);
					latestGrid.setOnItemClickListener(new OnItemClickListener() {// 跳转到详情页面

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), AppDetailsActivity.class);
									App app = latestList.get(position);
									intent.putExtra("appData", app);
									startActivity(intent);
								}
							});
					break;
				case GET_LATEST_FAIL:// 最新应用获取数据失败
					progressLayout2.setVisibility(View.GONE);
					break;
				case GET_GROUP_SUCCESS:// 应用分组数据
					progressLayout3.setVisibility(View.GONE);
					groupList = getGroupResult.getGroupList();
					groupAdapter = new AppGroupAdapter(getActivity(), groupList);
					thirdListView.setAdapter(groupAdapter);
					thirdListView.setOnItemClickListener(new OnItemClickListener() {// 跳转到分组下的应用
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();// 跳转到分组中的应用
									// Group positions are shifted by one before indexing: position
									// 1 opens groupList entry 0, and the search list below does
									// the same.
									intent.putExtra("title", groupList.get(position - 1).getName());
									intent.putExtra("code", groupList.get(position - 1).getCode());
									intent.setClass(getActivity(), GroupAppActivity.class);
									startActivity(intent);
								}
							});
					break;
				case GET_GROUP_FAIL:// 应用分组获取数据失败
					progressLayout3.setVisibility(View.GONE);
					break;
				case GET_RECOMMEND_FRESH_FAIL:
					onRefreshFail(recommendRefreshView);
					break;
				case GET_LATEST_FRESH_FAIL:
					onRefreshFail(latestRefreshView);
					break;
				case HANDLE_GET_RECOMMEND:// 推荐应用数据类型判断
					// The result map goes to hand together with the codes for success, failure and
					// an invalid context; the outcome comes back to this handler as one of those
					// codes.
					HandWebServiceData.hand(getActivity(), getRecommendResult.getResultMap(), handler,
							GET_RECOMMEND_SUCCESS, GET_RECOMMEND_FAIL, null, null, INVALID_CONTEXT_ERROR);
					break;
				case HANDLE_GET_LATEST:// 最新应用数据类型判断
					HandWebServiceData.hand(getActivity(), getLatestResult.getResultMap(), handler, GET_LATEST_SUCCESS,
							GET_LATEST_FAIL, null, null, INVALID_CONTEXT_ERROR);
					break;
				case HANDLE_GET_GROUP:// 应用分组数据类型判断
					HandWebServiceData.hand(getActivity(), getGroupResult.getResultMap(), handler, GET_GROUP_SUCCESS,
							GET_GROUP_FAIL, null, null, INVALID_CONTEXT_ERROR);
					break;
				case HANDLE_REFRESH_RECOMMEND:// 推荐应用数据刷新类型判断
					// A refresh passes DONE_REFRESH and the view id instead of the plain success
					// code, so a successful refresh ends in the DONE_REFRESH case.
					HandWebServiceData.hand(getActivity(), getRecommendResult.getResultMap(), handler, DONE_REFRESH,
							GET_RECOMMEND_FRESH_FAIL, R.id.url_progress_layout1, null, INVALID_CONTEXT_ERROR);
					// On status 200 the list contents are replaced in place, so the existing
					// adapter shows the new rows once notified; for example, 12 old apps become
					// the 8 just fetched.
					if (getRecommendResult.getstatusCode() == NOERROR) {
						// 添加数据
						List<App> temp = getRecommendResult.getAppList();
						synchronized (recommendList) {
							recommendList.clear();
							recommendList.addAll(0, temp);// 在上面添加数据
						}
					}
					break;
				case HANDLE_REFRESH_LATEST:// 最新应用数据刷新类型判断
					HandWebServiceData.hand(getActivity(), getLatestResult.getResultMap(), handler, DONE_REFRESH,
							GET_LATEST_FRESH_FAIL, R.id.url_progress_layout2, null, INVALID_CONTEXT_ERROR);
					// Same in-place replacement as for recommended apps, so latestAppAdapter keeps
					// pointing at the same list object.
					if (getLatestResult.getstatusCode() == NOERROR) {
						latestList.clear();
						latestList.addAll(getLatestResult.getAppList());
					}
					break;
				// Sent for an invalid context, this ends every spinner and refresh state at once.
				case INVALID_CONTEXT_ERROR:// 停止所有加载
					stopAllLoad();
					break;

				case APP_STATE_CHANGE:// 应用状态改变
					// 列表首次加载成功前适配器为空
					if (recommendAppAdapter != null) {
						recommendAppAdapter.notifyDataSetChanged();
					}
					if (latestAppAdapter != null) {
						latestAppAdapter.notifyDataSetChanged();
					}
					break;
				case HANDLE_GET_SEARCH:// 搜索应用类型判断
					HandWebServiceData.hand(getActivity(), getAppListResult.getResultMap(), handler,
							GET_SEARCH_SUCCESS, GET_SEARCH_FAIL, null, null, INVALID_CONTEXT_ERROR);
					break;
				case GET_SEARCH_SUCCESS:// 搜索应用数据成功
					// searchClick showed the loading dialog, and both search outcomes dismiss it.
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					// Each success builds a new adapter, so a new search replaces the previous
					// hits instead of adding to them.
					searchAppList = getAppListResult.getAppList();
					searchAdapter = new AppSearchAdapter(getActivity(), searchAppList, getString(R.string.search));
					searchView.setAdapter(searchAdapter);
					searchView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									Intent intent = new Intent();
									intent.setClass(getActivity(), AppDetailsActivity.class);
									App app = searchAppList.get(position - 1);
									intent.putExtra("appData", app);
									startActivity(intent);
								}
							});
					// An empty result still installs an empty adapter, which clears the old hits,
					// and then shows a toast.
					if (searchAppList.size() == 0) {
						MyToast.showToast(getActivity(), getString(R.string.search_null));
					}
					break;
				case GET_SEARCH_FAIL:// 搜索应用失败
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				}
			};
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is normally already set in onCreate; this inflate runs only if it was not.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_appcenter, container, false);
		}
		// A view can have only one parent, so when the fragment's view is recreated, the cached
		// rootView is detached from its old container before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * A single listener serves the tab buttons and the search dialog's buttons, and tells them
	 * apart by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_app_bt:// 推荐应用
				recommendAppBt.setSelected(true);
				newAppBt.setSelected(false);
				appGroupBt.setSelected(false);
				// When the page actually changes, setCurrentItem also fires onPageSelected, which
				// applies the same selection again.
				viewPager.setCurrentItem(0);
				break;
			case R.id.new_app_bt:// 最新应用
				recommendAppBt.setSelected(false);
				newAppBt.setSelected(true);
				appGroupBt.setSelected(false);
				viewPager.setCurrentItem(1);
				break;
			case R.id.app_group_bt:// 应用分组
				recommendAppBt.setSelected(false);
				newAppBt.setSelected(false);
				appGroupBt.setSelected(true);
				viewPager.setCurrentItem(2);
				break;
			case R.id.search_bt:// 搜索应用
				showSearchAppDlg();
				break;
			case R.id.search_start_bt:// 开始搜索
				searchClick();
				break;
			case R.id.back_layout:// 取消搜索
				if (searchAppDlg != null && searchAppDlg.isShowing()) {
					searchAppDlg.dismiss();
				}
				break;
			}
		}
	};

	// 搜索应用对话框
	private void showSearchAppDlg() {
		// The dialog, its list and the loading dialog are created anew on each open, so the search
		// fields always point at the latest dialog and earlier hits are not shown.
		searchAppDlg = new MyDialog(getActivity(), R.layout.dialog_search);
		searchView = (MyListView) searchAppDlg.findViewById(R.id.app_search_list);
		searchView.setPullRefreshEnable(false);
		loadingDialog = new LoadingDialog(getActivity());
		searchEdit = (EditText) searchAppDlg.findViewById(R.id.search_edit);
		backLayout = (RelativeLayout) searchAppDlg.findViewById(R.id.back_layout);// 取消
		searchStartBt = (Button) searchAppDlg.findViewById(R.id.search_start_bt);// 开始搜索
		backLayout.setOnClickListener(onClickListener);
		searchStartBt.setOnClickListener(onClickListener);
		searchAppDlg.show();
	}

	// 初始化数据
	private void initData() {
		// 判断网络
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			// 推荐应用
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The three requests run in parallel and may finish in any order, since each
					// page depends only on its own result field; when offline, none of them starts
					// and the progress layouts stay visible.
					getRecommendResult = webService.getRecommandAppList();
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_RECOMMEND);
					}
				}
			}).start();
			// 最新应用
			new Thread(new Runnable() {
				@Override
				public void run() {
					getLatestResult = webService.getLatestAppList();
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_LATEST);
					}
				}
			}).start();
			// 分组应用
			new Thread(new Runnable() {
				@Override
				public void run() {
					getGroupResult = webService.getAppGroup();
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_GROUP);
					}
				}
			}).start();
		}
	}

	// 重写onResume（）
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing picks up app state changes made while away.
		redrawLists();
	}

	/** Redraws the lists that exist: each adapter exists only after its first successful load. */
	private void redrawLists() {
		if (recommendAppAdapter != null) {
			recommendAppAdapter.notifyDataSetChanged();
		}
		if (latestAppAdapter != null) {
			latestAppAdapter.notifyDataSetChanged();
		}
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A footer pull loads no more data: after one second it only ends the footer state and redraws
	 * the current list.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		switch (view.getId()) {
		case R.id.url_progress_layout1:
			recommendRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					recommendRefreshView.onFooterRefreshComplete();
					recommendAppAdapter.notifyDataSetChanged();
				}
			}, 1000);
			break;
		case R.id.url_progress_layout2:
			latestRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					latestRefreshView.onFooterRefreshComplete();
					latestAppAdapter.notifyDataSetChanged();
				}
			}, 1000);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 判断网络
		if (!CheckNetStatus.isNetworkConnected(getActivity())) {
			// When offline, the header is closed at once and no request is made.
			onRefreshFail(view);
		} else {
			switch (view.getId()) {
			case R.id.url_progress_layout1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Takes the same route as the first load but posts the refresh code, so
						// the shown list is updated in place.
						getRecommendResult = webService.getRecommandAppList();
						if (handler != null) {
							handler.sendEmptyMessage(HANDLE_REFRESH_RECOMMEND);
						}
					}
				}).start();
				break;
			case R.id.url_progress_layout2:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getLatestResult = webService.getLatestAppList();
						if (handler != null) {
							handler.sendEmptyMessage(HANDLE_REFRESH_LATEST);
						}
					}
				}).start();
				break;
			}
		}
	}

	/**
	 * Hides all three progress layouts and ends both header and footer states on the two
	 * refreshable pages.
	 */
	private void stopAllLoad() {
		progressLayout1.setVisibility(View.GONE);
		progressLayout2.setVisibility(View.GONE);
		progressLayout3.setVisibility(View.GONE);
		recommendRefreshView.onHeaderRefreshComplete();
		recommendRefreshView.onFooterRefreshComplete();
		latestRefreshView.onHeaderRefreshComplete();
		latestRefreshView.onFooterRefreshComplete();
	}

	/**
	 * Only the header state is closed, and the list keeps its current data.
	 */
	private void onRefreshFail(PullToRefreshView refreshView) {
		refreshView.onHeaderRefreshComplete();
	}

	/**
	 * Whitespace-only input counts as empty, so "  " shows the empty-content toast; when offline,
	 * the click does nothing. appName is read once and handed to the worker thread.
	 */
	public void searchClick() {
		String appName = searchEdit.getText().toString();
		if (TextUtils.isEmpty(appName.trim())) {
			MyToast.showToast(getActivity(), getString(R.string.content_cannot_null));
		} else if (CheckNetStatus.isNetworkConnected(getActivity())) {
			// This is reached only from the dialog's start button, so showSearchAppDlg has already
			// created loadingDialog and searchEdit.
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					getAppListResult = webService.getSearchAppList(appName);
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_SEARCH);
					}
				}
			}).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static handler makes worker threads that finish later skip their post.
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	public void transfermsg(Boolean isChange) {
		redrawLists();
	}
}
