/*
 * Handles the plugin "scan" action by storing the callback name from params and starting
 * CaptureActivity with a "from" extra of "web". The instance and the callback name live in static
 * fields that are overwritten on each call.
 */
package com.caldanor.imp.plugin.barcode.scan;

import android.content.Intent;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.plugin.ImpPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class BarCodeService extends ImpPlugin {
	public static String functName;
	public static BarCodeService barcodeService;

	@Override
	public void execute(String action, JSONObject params) {
		// Assigned before the action check, so even an unknown action replaces the static
		// instance.
		barcodeService = this;
		// 扫描二维码/条形码
		if ("scan".equals(action)) {
			scan(params);
		}
	}

	private void scan(JSONObject params) {
		try {
			// A missing or null callback keeps whatever functName an earlier scan left behind.
			if (!params.isNull("callback")) {
				functName = params.getString("callback");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ImpActivity.isBack = true;
		// 启动二维码扫描界面
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra("from", "web");
		context.startActivity(intent);
	}

	@Override
	public void onDestroy() {

	}

}
