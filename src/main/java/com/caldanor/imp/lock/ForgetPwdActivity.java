/*
 * Lets the user clear a forgotten gesture password by typing a fixed verification text. A matching
 * entry removes the "password" key from the preferences file named after LocusPassWordView's
 * class, then opens ImpActivity and closes this screen; any other text only shows a toast.
 */
package com.caldanor.imp.lock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.api.Res;

@SuppressLint("ShowToast")
public class ForgetPwdActivity extends Activity {
	private Button bt;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_lock_forgetpwd"));
		
		bt = (Button) this.findViewById(Res.getWidgetID("check"));
		et = (EditText) this.findViewById(Res.getWidgetID("content"));
		// The input is compared exactly, with no trimming, so leading or trailing spaces fail.
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (et.getText().toString().equals("123")) {
					ForgetPwdActivity.this.clearPass();

					Intent intent = new Intent();
					intent.setClass(ForgetPwdActivity.this, ImpActivity.class);
					startActivity(intent);
					// Finishing here keeps Back from returning to the verification screen.
					finish();
				} else {
					Toast.makeText(ForgetPwdActivity.this, "对不起，请输入正确的验证内容!", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The view is built only to get its class name, which names the preferences file used here.
	 */
	public void clearPass() {
		LocusPassWordView lockView = new LocusPassWordView(this);
		SharedPreferences prefs = getSharedPreferences(lockView.getClass().getName(), 0);
		android.content.SharedPreferences.Editor editor = prefs.edit();
		editor.remove("password");
		// commit() writes synchronously, so the key is already gone when ImpActivity starts.
		editor.commit();
	}

}
