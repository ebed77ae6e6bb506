/*
 * Starts a WeChat share through WXEntryActivity, or shows a toast when WeChat is not installed.
 * The share type and the names of the success and failure callbacks are read from the request and
 * passed on as intent extras. The callback names and this instance are also kept in static fields,
 * so success() and fail() can run the stored callback through jsCallback. onDestroy clears these
 * fields.
 */
package com.caldanor.imp.plugin.share;

import android.content.Intent;
import android.widget.Toast;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.plugin.ImpPlugin;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.apache.cordova.wxapi.WXEntryActivity;
import org.apache.cordova.wxapi.util.SystemUtil;
import org.json.JSONObject;

public class ShareService extends ImpPlugin implements IWXAPIEventHandler {

	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private int shareWay;
	public static String success;
	public static String fail;
	public static ShareService ss;

	@Override
	public void execute(String action, JSONObject data) {

		if ("share".equals(action)) {
			share(data);
		}

	}

	private void share(JSONObject data) {

		if (data != null) {
			try {
				// A missing key leaves the value from an earlier call in place. This holds for the
				// static callback names as well, so a share without callbacks reuses the previous
				// ones.
				if (!data.isNull("shareWay")) {
					shareWay = data.getInt("shareWay");
				}

				if (!data.isNull("successCallback")) {
					success = data.getString("successCallback");
				}
				if (!data.isNull("failCallback")) {
					fail = data.getString("failCallback");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!isInstallWeiXin()) {

			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();

		} else {

			// ss is set only when a share actually starts.
			ss = this;
			Intent intent = new Intent();
			ImpActivity.isBack = true;
			intent.putExtra("success", success);
			intent.putExtra("fail", fail);
			intent.putExtra("shareWay", shareWay);
			intent.putExtra("isShare", true);
			intent.setClass(context, WXEntryActivity.class);
			context.startActivity(intent);
		}

	}

	private boolean isInstallWeiXin() {

		SystemUtil systemUtil = new SystemUtil(getActivity());

		return systemUtil.isInstallWx(WX_PACKAGE_NAME);

	}

	@Override
	public void onDestroy() {
		// After clearing, success() and fail() find a null name and send nothing.
		success = null;
		fail = null;
		ss = null;
	}

	public void success() {
		// The callback goes through ss, the instance that last started a share, not necessarily
		// this one.
		if (success != null)
			ss.jsCallback(success);

	}

	public void fail() {
		if (fail != null)
			ss.jsCallback(fail);

	}

	/**
	 * WeChat requests and responses are ignored here.
	 */
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {

	}
}
