/*
 * Shows the apps of one group in a pull-to-refresh grid. onCreate reads "title" and "code" from
 * the intent, creates the handler, and then getGroupAppList fetches the group's apps on a
 * background thread into getGroupAppResult. The handler passes the result map to
 * HandWebServiceData together with GET_GROUP_SUCCESS; on that message it builds the adapter from
 * the result's app list and opens AppDetailsActivity for a tapped item. Pulling the header or
 * footer does not fetch again; it only redraws the current list after a delay. handMessage has to
 * run before the fetch, because the thread reads the handler field.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.AppCenterAdapter;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppListResult;
import com.caldanor.gsp.imp.frameworkhd.utils.AddAppNotifyInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class GroupAppActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,AddAppNotifyInterface{
	/**
	 * The handler acts only on HANDLE_GET_GROUP and GET_GROUP_SUCCESS; any other code,
	 * GET_GROUP_FAIL included, only closes the loading dialog.
	 */
	protected static final int HANDLE_GET_GROUP = 30;
	private GridView gridview;
	private WebService webService;
	private String title;
	private String code;
	private GetAppListResult getGroupAppResult;
	private LoadingDialog loadingDialog;
	private TextView titleText;
	private AppCenterAdapter groupAppAdapter;
	/**
	 * Replaced by the result's list on success; item clicks index it by position, and this matches
	 * the grid because the adapter is built from the same list.
	 */
	private List<App> groupAppList=new ArrayList<App>();
	private Handler handler;
	protected static final int GET_GROUP_SUCCESS = 0;
	protected static final int GET_GROUP_FAIL = 1;
	protected static final int NOERROR = 200;
	protected static final int ERROR_500 = 500;
	protected static final int DONE_MORE = 2;
	protected static final int GET_GROUPAPP_MORE_SUCCESS = 3;
	protected static final int GET_GROUPAPP_MORE_FAIL = 4;
	protected static final int GET_GROUPAPP_FRESH_SUCCESS = 5;
	protected static final int GET_GROUPAPP_FRESH_FAIL = 6;
	protected static final int INVALID_CONTEXT_ERROR = 7;
	PullToRefreshView groupRefreshView;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appcenter_group_detail);
		MyApplication.getInstance().addActivity(this);
		gridview = (GridView) findViewById(R.id.group_grid);
		loadingDialog = new LoadingDialog(GroupAppActivity.this);
		titleText = (TextView) findViewById(R.id.appgroup_header_text);
		groupRefreshView = (PullToRefreshView) findViewById(R.id.url_layout1);
		groupRefreshView.setOnHeaderRefreshListener(this);
		groupRefreshView.setOnFooterRefreshListener(this);
		Intent intent=getIntent();
		title=intent.getExtras().getString("title");
		titleText.setText(title);
		code=intent.getExtras().getString("code");
		// Called before getGroupAppList so the background thread finds a handler to post to.
		handMessage();
		getGroupAppList();
	}
	private void getGroupAppList(){
		if(CheckNetStatus.isNetworkConnected(getApplicationContext())){
			loadingDialog.show();
			// The web call runs off the main thread, and the result is stored in a field that the
			// handler reads later. When the result is null (the login has expired), GET_GROUP_FAIL
			// is sent, which only closes the loading dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService=new WebServiceImpl(GroupAppActivity.this);
					getGroupAppResult=webService.getEnabledAppbyGroup(code);
					// handler is set to null in onDestroy. It is read once, so the check skips
					// posting after the activity is destroyed.
					Handler handler=GroupAppActivity.this.handler;
					if(!getGroupAppResult.getIsResultNull()){
						if(handler!=null){
							handler.sendEmptyMessage(HANDLE_GET_GROUP);
						}
					}else if(handler!=null){
						handler.sendEmptyMessage(GET_GROUP_FAIL);
					}
				}
			}).start();
		}
	}
	private void handMessage(){
		handler=new Handler(){
			public void handleMessage(Message msg) {
				// Every message first closes the loading dialog, so the failure path needs no
				// branch of its own.
				if(loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case HANDLE_GET_GROUP:
					// HandWebServiceData receives the handler and GET_GROUP_SUCCESS, and it is
					// what posts the success message that fills the grid.
					HandWebServiceData.hand(GroupAppActivity.this,getGroupAppResult.getResultMap(),handler,GET_GROUP_SUCCESS);
					break;
				case GET_GROUP_SUCCESS:
					groupAppList=getGroupAppResult.getAppList();
					groupAppAdapter = new AppCenterAdapter(GroupAppActivity.this,groupAppList,title);
					gridview.setAdapter(groupAppAdapter);
					gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent=new Intent();
							intent.setClass(getApplicationContext(), AppDetailsActivity.class);
							intent.putExtra("fromclass", title);
							// The selected App is put in the intent as "appData", and "fromclass"
							// carries the group title to AppDetailsActivity.
							App app=groupAppList.get(position);
							intent.putExtra("appData", app);
							startActivity(intent);
						}
					});
					break;
				default:
					break;
				}
			};
		};
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The refresh indicator is cleared after 1000 ms; the adapter is only notified when it
		// exists, that is, after a successful load.
		groupRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				groupRefreshView.onFooterRefreshComplete();
				if(groupAppAdapter!=null){
					groupAppAdapter.notifyDataSetChanged();
				}
				
			}
		}, 1000);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		groupRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				groupRefreshView.onHeaderRefreshComplete();
				if(groupAppAdapter!=null){
					groupAppAdapter.notifyDataSetChanged();
				}
			}
		}, 1000);
	}
	/**
	 * Presumably bound from the layout as an onClick handler; it just finishes the activity.
	 */
	public void backClick(View v){
		finish();
	}
	@Override
	public void transfermsg(Boolean isSuccess) {
		// The isSuccess flag is ignored; the grid is simply redrawn from the current list.
		groupAppAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		// Clearing the handler lets the background fetch thread skip posting once the activity is
		// destroyed.
		if(handler != null){
			handler = null;
		}
		super.onDestroy();
	}
	
}
