/*
 * Shows the gesture lock screen and checks each completed gesture against LocusPassWordView. A
 * correct gesture returns Constant.LOCK_BACK with isOpenLock false and closes. Each wrong gesture
 * decrements triesLeft, and at zero a Timer posts a countdown every second to the handler, which
 * keeps touch disabled until the count reaches zero and then restores all counters. The forgot
 * link starts the activity class named by the "resetPwd" application property. Back opens an exit
 * dialog whose OK closes ImpActivity too.
 */
package com.caldanor.imp.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.api.Res;
import com.caldanor.imp.util.Constant;

import java.util.Timer;
import java.util.TimerTask;

public class LockActivity extends Activity {
	public Context context;
	private LocusPassWordView lockView;
	private TextView prompt;
	Timer timer = new Timer();
	/**
	 * Lockout length in seconds; the timer task reads it and then decrements it.
	 */
	private int time = 30;
	/**
	 * Wrong gestures allowed before lockout; reset to 5 when the countdown ends.
	 */
	private int triesLeft = 5;
	private TextView lock_forget;
	private AlertDialog exitDlg;
	private String forgetPwdClass;

	/**
	 * The Timer runs on its own thread and cannot touch views, so each tick is posted here.
	 * Starting at 30, messages carry 30, 29, … 1, and the 31st tick carries 0, which ends the
	 * lockout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				prompt.setText("请在" + msg.what + "秒后重试");
				prompt.setTextColor(Color.WHITE);
				lockView.disableTouch();
			} else {
				lockView.enableTouch();
				prompt.setText("请输入密码");
				prompt.setTextColor(Color.WHITE);
				// Cancelling stops the ticks, so no further messages arrive after zero.
				timer.cancel();
				// a cancelled Timer cannot be scheduled again
				timer = new Timer();
				time = 30;
				triesLeft = 5;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("imp_lock_login"));
		context = this;
		// The literal "null" stands for a missing property and is what the click handler checks
		// for.
		forgetPwdClass=((ImpApplication) getApplicationContext()).getStringProperty("resetPwd", "null");
		lockView = (LocusPassWordView) findViewById(Res.getWidgetID("lockview"));
		prompt = (TextView) findViewById(Res.getWidgetID("login_prompt"));
		lock_forget = (TextView) findViewById(Res.getWidgetID("lock_forget"));
		lockView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				if (lockView.verifyPassword(mPassword)) {
					Intent execIntent = new Intent();
					execIntent.putExtra("isOpenLock", false);
					setResult(Constant.LOCK_BACK, execIntent);
					finish();
				} else {
					// Starting from 5, the fifth wrong gesture brings this to 0 and starts the
					// lockout.
					triesLeft--;
					prompt.setText("密码错误，还有" + triesLeft + "次机会");
					prompt.setTextColor(Color.RED);
					lockView.markError();
					if (triesLeft == 0) {
						lockView.disableTouch();
						// Delay 0 shows the first countdown value at once, then once every 1000
						// ms.
						timer.schedule(new TimerTask() {
							public void run() {
								Message msg = new Message();
								msg.what = time--;
								handler.sendMessage(msg);
							}
						}, 0, 1000);
					}
				}
			}
		});
		
		lock_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(forgetPwdClass.equals("null")){
					Toast.makeText(context, Res.getString("forgetpwd_error"), Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent execIntent = new Intent();
				try {
					// The target class is resolved by name at runtime from the configured
					// property.
					execIntent.setClass(LockActivity.this,
							Class.forName(forgetPwdClass));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				startActivity(execIntent);
				LockActivity.this.finish();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking repeat count 0 means a held key opens only one dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitDlg = new AlertDialog.Builder(this).create();
			exitDlg.setTitle(Res.getString("dialogtitle"));
			exitDlg.setMessage(Res.getString("exist"));
			exitDlg.setButton(Res.getString("button_ok"), listenter);
			exitDlg.setButton2(Res.getString("cancel"), cancelListener);
			exitDlg.show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * OK also finishes the static ImpActivity instance, so the whole app closes rather than just
	 * returning behind the lock.
	 */
	private DialogInterface.OnClickListener listenter = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDlg.dismiss();
			ImpActivity.instance.finish();
			LockActivity.this.finish();
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDlg.dismiss();
		}
	};
}
