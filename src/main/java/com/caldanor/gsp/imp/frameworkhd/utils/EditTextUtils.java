package com.caldanor.gsp.imp.frameworkhd.utils;

import android.widget.EditText;

/**
 * 输入框
 */
public class EditTextUtils {

	/**
	 * 设置文字，光标移到末尾
	 */
	public static void setText(EditText editText, String text) {
		editText.setText(text);
		editText.setSelection(editText.getText().length());
	}
}
