/*
 * Holds the user on this screen until the stored password is typed: a stored typeCode of
 * "Certificate" selects the certificate password and prompt, any other value the login password
 * and prompt. A match hides the keyboard and finishes the activity, a mismatch clears the field
 * and shows a toast.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.HideInputMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;

public class PasswordAuthenActivity extends Activity {
	private String typeCode;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_authen);
		MyApplication.getInstance().addActivity(this);
		// Read once here, so onClick checks against the type chosen when the screen opened; when
		// no typeCode is stored, the login branch is used.
		typeCode = MySharedPreference.getStringInfo(getApplicationContext(),
				"typeCode", "");
		TextView showText = (TextView) findViewById(R.id.text);
		if (typeCode.equals("Certificate")) {
			showText.setText(getString(R.string.input_cert_password));
		} else {
			showText.setText(getString(R.string.input_login_password));
		}
	}

	public void onClick(View v) {
		EditText pwEdit = (EditText) findViewById(R.id.pw_edit);
		String inputPw = pwEdit.getText().toString();
		// Empty input is rejected with a toast before any stored value is read.
		if (TextUtils.isEmpty(inputPw)) {
			MyToast.showToast(getApplicationContext(),
					R.string.password_cannot_null);
		} else {
			String realPw;
			if (typeCode.equals("Certificate")) {
				realPw = MySharedPreference.getStringInfo(
						getApplicationContext(), "certPassword", "");
			} else {
				realPw = MySharedPreference.getStringInfo(
						getApplicationContext(), "password", "");
			}
			// Exact, case-sensitive comparison with the stored value.
			if (inputPw.equals(realPw)) {
				HideInputMethod.hide(this);
				finish();
			} else {
				MyToast.showToast(getApplicationContext(), getString(R.string.reinput_pw));
				pwEdit.setText("");
			}
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows the back key, so it cannot dismiss this screen; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
