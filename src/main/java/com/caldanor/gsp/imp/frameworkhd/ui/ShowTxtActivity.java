/*
 * Displays the string passed in the intent extra "text" and finishes when onClick is called.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;

public class ShowTxtActivity extends Activity {
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_txt);
		MyApplication.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		// getExtras() is null when the intent has no extras, so callers must supply the "text"
		// extra.
		String content = intent.getExtras().getString("text");
		TextView contentText = (TextView) findViewById(R.id.content_text);
		contentText.setText(content);
	}

	public void onClick(View v) {
		finish();
	}

}
