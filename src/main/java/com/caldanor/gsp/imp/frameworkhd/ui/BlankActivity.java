/*
 * Routes an incoming index-page request either straight to ImpActivity or through a login first.
 * If IndexActivity has no handler and a login is remembered, LoginMethod logs in again. Its result
 * codes reach the handler, which chooses between opening the page and showing the login screen.
 * Without a remembered login, the login screen opens at once. Both targets receive the indexPage
 * extra, and this activity finishes after starting either one.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.imp.ImpActivity;

public class BlankActivity extends Activity {
	protected static final int GO_LOGIN = 3;
	protected static final int HANDLE_RECOVER_LOGIN = 30;
	protected static final int LOGIN_EFFECTIVE = 15, LOGIN_SUCCESS = 1,
			LOGIN_FAIL = 2, RECOVER_LOGIN_FAIL = 17;
	private BoolenResult boolenResult;
	private Intent intent;
	private Handler handler;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		loadingDialog = new LoadingDialog(this);

		// The indexPage value is copied into the single intent that goLoginPage and openUri both
		// reuse.
		String uri = getIntent().getExtras().getString("indexPage");
		intent = new Intent();
		intent.putExtra("indexPage", uri);

		// When an IndexActivity handler exists, the page opens with no login step.
		if (IndexActivity.handler == null) {
			Boolean isRememberStatus = MySharedPreference.getBooleanInfo(this,
					"isRememberStatus", false);
			if (isRememberStatus) {
				// This layout is shown only while the background login is running.
				setContentView(R.layout.activity_main);	
				handMessage();
				LoginMethod loginMethod = new LoginMethod(this, handler);
				loginMethod.login();
			} else {
				goLoginPage();
			}
		} else {
			openUri();
		}

	}

	private void goLoginPage() {
		intent.setClass(BlankActivity.this, LoginActivity.class);
		// If LoginActivity is already in the task, the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void openUri() {
		// splashImg is added only on this path, so ImpActivity receives it whenever the page
		// opens.
		intent.putExtra("splashImg", "splash");
		intent.setClass(BlankActivity.this, ImpActivity.class);
		startActivity(intent);
		finish();
	}

	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// LOGIN_SUCCESS and LOGIN_EFFECTIVE open the page, and the three failure codes go
				// to login. HANDLE_RECOVER_LOGIN has no case here, so it is ignored.
				switch (msg.what) {
				case LOGIN_SUCCESS:
					openUri();
					break;
				case LOGIN_FAIL:
					goLoginPage();
					break;
				case LOGIN_EFFECTIVE:
					openUri();
					break;
				case RECOVER_LOGIN_FAIL:
					goLoginPage();
					break;
				case GO_LOGIN:
					goLoginPage();
					break;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}
}
