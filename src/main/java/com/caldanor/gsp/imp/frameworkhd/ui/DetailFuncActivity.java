/*
 * Shows a grid of one app's functions, fetched in the background using the app ID from the intent.
 * getApps starts a worker that calls openAppFunc and posts the outcome to the handler. On
 * HANDLE_GET_FUNC, the handler passes the result map to HandWebServiceData with the success code.
 * GET_FUNC_SUCCESS then fills the grid, and tapping a cell opens the matching entry through
 * OpenFunc.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.DetaiFunGridAdapter;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.OpenFunc;

import java.util.ArrayList;
import java.util.List;

public class DetailFuncActivity extends Activity {

	/**
	 * Main-thread handler; it becomes null in onDestroy.
	 */
	private Handler handler;

	protected static final int GET_FUNC_SUCCESS = 1, GET_FUNC_FAIL = 0,
			HANDLE_GET_FUNC = 30;
	private GridView gridView;
	private DetaiFunGridAdapter adpter;
	/**
	 * This is replaced by the fetched list. The click listener indexes it by grid position, so it
	 * must be the same list the adapter holds.
	 */
	private List<GetDetailFuncResult.DetailApp> myAppList = new ArrayList<GetDetailFuncResult.DetailApp>();
	private GetDetailFuncResult getDetailFuncResult;
	private RelativeLayout progressLayout;
	private WebService webService;
	protected static final int NOERROR = 200, ERROR_500 = 500,
			CHANGE_MY_FUNCTION = 3;
	private String  appID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_func);
		MyApplication.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.header_text);
		Intent intent = getIntent();
		// The caller must supply appName and appId extras; the title is shown exactly as given.
		String title = intent.getExtras().getString("appName");
		titleText.setText(title);
		intent.getExtras().getString("fromClass");
		appID = intent.getExtras().getString("appId");
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		gridView = (GridView) findViewById(R.id.gridView2);

		// The handler must be created before getApps, because getApps' worker posts to it.
		handMessage();
		getApps();
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the spinner, including GET_FUNC_FAIL, which has no case of
				// its own.
				progressLayout.setVisibility(View.GONE);
				switch (msg.what) {
				case HANDLE_GET_FUNC:
					HandWebServiceData.hand(DetailFuncActivity.this,
							getDetailFuncResult.getResultMap(), handler,
							GET_FUNC_SUCCESS);
					break;
				case GET_FUNC_SUCCESS:
					myAppList = getDetailFuncResult.getDetailAppList();
					// An empty list still gets an adapter, so the grid stays empty after the
					// toast.
					if (myAppList.size() == 0) {
						MyToast.showToast(getApplicationContext(),
								getString(R.string.no_function_menu));
					}
					adpter = new DetaiFunGridAdapter(DetailFuncActivity.this,
							myAppList);
					gridView.setAdapter(adpter);
					// The listener is attached only once data has arrived.
					gridView.setOnItemClickListener(new gridViewOnClickListener());
					break;
				}
			}
		};
	}

	private void getApps() {
		// When offline no request is made; the network toast is shown and the progress layout
		// is hidden.
		if (CheckNetStatus.isNetworkConnected(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A new WebServiceImpl is created on the worker thread each time getApps runs.
					webService = new WebServiceImpl(DetailFuncActivity.this);
					getDetailFuncResult = webService.openAppFunc(appID);
					// Nothing is posted once the activity has been destroyed. An empty result
					// (the login has expired) posts GET_FUNC_FAIL, which only hides the spinner.
					if (!getDetailFuncResult.getIsResultNull()
							&& handler != null) {
						handler.sendEmptyMessage(HANDLE_GET_FUNC);
					} else if (handler != null) {
						handler.sendEmptyMessage(GET_FUNC_FAIL);
					}

				}
			}).start();
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	public void backClick(View v) {
		finish();
	}

	class gridViewOnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes myAppList, the same list that was given to the adapter.
			OpenFunc.open(DetailFuncActivity.this, myAppList.get(position));

		}
	}
	@Override
	protected void onDestroy() {
		if(handler != null){
			handler = null;
		}
		super.onDestroy();
	}
}
