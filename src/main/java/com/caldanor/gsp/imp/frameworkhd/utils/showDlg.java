/*
 * Builds modal two-button alerts on a MyDialog with the dialog_two_buttons layout, filling the
 * message and buttons from string resources and showing the dialog at once. showNeedConfigIPDlg
 * asks for login settings: its ok button only closes the prompt, and its cancel button closes it
 * and then calls MyApplication's exit. showModifyFailDlg reports a failed change and takes the
 * caller's open dialog, which its ok button also dismisses, so that argument must not be null.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

/**
 * 提示dialog统一提示
 */
public class showDlg {
	public static void showNeedConfigIPDlg(final Activity context){
		final MyDialog dialog = new MyDialog(context,
				R.layout.dialog_two_buttons,
                MyDialog.KIND_ALERT);
		// With setCancelable(false) the back key cannot dismiss the alert, so the user has to
		// press one of the two buttons.
		dialog.setCancelable(false);
        // 设置文本
		TextView showText = (TextView) dialog.findViewById(R.id.text);
		showText.setText(context.getString(R.string.need_config_login));
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		okBt.setText(context.getString(R.string.continue_config));
		cancelBt.setText(context.getString(R.string.exit));
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				MyApplication.getInstance().exit();
			}
		});
        dialog.show();
	}
	
	public static void showModifyFailDlg(final Activity context,final MyDialog configLoginDlg){
		final MyDialog dialog = new MyDialog(context,
				R.layout.dialog_two_buttons,
                MyDialog.KIND_ALERT);
		dialog.setCancelable(false);
        // 设置文本
		TextView showText = (TextView) dialog.findViewById(R.id.text);
		showText.setText(context.getString(R.string.config_login_fail));
		Button okBt = (Button) dialog.findViewById(R.id.ok_bt);
		Button cancelBt = (Button) dialog.findViewById(R.id.cancel_bt);
		// The button labels are not set in this dialog, so they keep whatever text the layout
		// gives them.
		okBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Ok dismisses this alert and then the caller's dialog; cancel closes only this
				// alert and leaves the caller's dialog on screen.
				configLoginDlg.dismiss();
			}
		});
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();
	}
}
