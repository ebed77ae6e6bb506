/*
 * Records a new gesture password by asking for it twice. Gestures under four characters are
 * rejected, the first valid one is kept in pass1, and the second is compared with it. A match
 * stores it through resetPassWord and returns Constant.SETLOCK_BACK; a mismatch clears pass1 so
 * entry restarts from the first step. Back opens an exit dialog whose OK closes ImpActivity as
 * well.
 */
package com.caldanor.imp.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.api.Res;
import com.caldanor.imp.util.Constant;

public class SetPasswordActivity extends Activity {
	private LocusPassWordView lockView;
	private String pass1 = null;
	private String pass2 = null;
	private AlertDialog exitDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("imp_lock_setpassword"));
		final TextView prompt = (TextView) findViewById(Res.getWidgetID("set_prompt"));
		lockView = (LocusPassWordView) findViewById(Res.getWidgetID("lockview"));
		lockView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				// A short gesture leaves pass1 untouched, so a short second attempt keeps the
				// first entry.
				if (mPassword.length() < 4) {
					lockView.clearPassword();
					prompt.setText("密码太短，请从新输入");
					prompt.setTextColor(Color.RED);
					return;
				}

				// A null pass1 marks the first of the two entries.
				if (pass1 == null) {
					pass1 = mPassword;
					lockView.clearPassword();
					prompt.setText("请再输一次");
					prompt.setTextColor(Color.WHITE);
					return;
				} else {
					pass2 = mPassword;
					if (pass2.equals(pass1)) {
						// Only a confirmed pair reaches storage; e.g. two equal gestures "1234"
						// save "1234".
						lockView.resetPassWord(pass1);
						lockView.clearPassword();

						Intent execIntent = new Intent();
						execIntent.putExtra("isOpenLock", false);
						setResult(Constant.SETLOCK_BACK, execIntent);
						finish();
					} else { // 两次密码不一样，从第一次重新输入
						// Clearing pass1 makes the next gesture count as a new first entry.
						pass1 = null;
						lockView.clearPassword();
						prompt.setText("两次手势输入不符,请重新输入");
						prompt.setTextColor(Color.RED);
						return;
					}
				}

			}

		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeat count 0 keeps a held Back key from stacking dialogs.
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

	private DialogInterface.OnClickListener listenter = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDlg.dismiss();
			// Finishing ImpActivity too closes the app instead of leaving it unlocked behind this
			// screen.
			ImpActivity.instance.finish();
			SetPasswordActivity.this.finish();
		}
	};

	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			exitDlg.dismiss();
		}
	};

}
