/*
 * Shows a one-button, non-cancelable alert carrying the version error text. The static field
 * prevents a second copy from stacking while one is on screen.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

public class ServerNotSupportDlg {
	public static MyDialog warningDlg;

	public static void show(final Activity context) {

		// A new dialog is built only if none exists or the previous one is no longer showing.
		if (warningDlg == null || !warningDlg.isShowing()) {
			warningDlg = new MyDialog(context, R.layout.dialog_one_button,
					MyDialog.KIND_ALERT);
			// Back and outside taps cannot close it, so only OK dismisses it.
			warningDlg.setCancelable(false);
			TextView showText = (TextView) warningDlg
					.findViewById(R.id.show_text);
			Button okBt = (Button) warningDlg.findViewById(R.id.ok_bt);

			showText.setText(context.getString(R.string.version_err_notify));
			okBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					warningDlg.dismiss();
				}
			});
			warningDlg.show();
		}
	}

}
