/*
 * Runs a share through the IWXAPI messaging SDK and receives its reply. onCreate reads APP_ID from
 * Config, builds the api and hands it the launch intent. If the isShare extra is true, it branches
 * on the shareWay extra. Ways 2 and 4 finish in onActivityResult. Replies reach onResp, which
 * reports to ShareService, shows a toast and closes the activity. onNewIntent routes intents that
 * reach an already running instance.
 */
package org.apache.cordova.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.caldanor.imp.plugin.share.ShareService;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.Config;
import org.apache.cordova.wxapi.util.SystemUtil;
import org.apache.cordova.wxapi.util.WXUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static and reassigned on every onCreate, so it holds the id read by the most recently
	 * created instance.
	 */
	public static String APP_ID;
	private final String WX_PACKAGE_NAME = "com.tencent.mm";
	private IWXAPI api;
	private PopupWindow pop = null;

	private Button shareBt;
	private Button sendUrlPhotoBt;
	private Button sendPhotoBt;
	private Button sendCharacterBt;
	private Button takePhotoBt;
	private Button sendMusicBt;

	private LinearLayout ll_popup;
	private View parentView;

	private String success;
	private String fail;
	
	ShareService ss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		APP_ID = Config.getWeiXinAppId();
		// ss must exist before handleIntent, because a launch intent that carries a reply is
		// dispatched to onResp, which calls ss.
		ss = new ShareService();
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.handleIntent(this.getIntent(), this);
		api.registerApp(APP_ID);

		// A missing shareWay defaults to 0, the text message. Values outside 0–5 do nothing and
		// leave the activity open.
		int shareWay = getIntent().getIntExtra("shareWay", 0);
		boolean isShare = getIntent().getBooleanExtra("isShare", false);
		if(isShare){
			if (shareWay == 0) {

				// 发送消息
				new WXUtil(this, api).sendFriendInfo("测试", "测试");
				finish();
			}else if(shareWay == 1){
				//发送朋友圈消息
				new WXUtil(this, api).updateWXStatus("测试", "测试");
				finish();
			}else if(shareWay == 2){
				//选择相册，结果在onActivityResult中处理
				new SystemUtil(this).openLocalPic();
			}else if(shareWay == 3){
				//上传图片地址
				String url = "http://pic5.duowan.com/pc/1211/215711467256/215711598211.jpg";
				// Way 3 does not finish here, so the activity stays open until onResp or the back
				// key.
				new WXUtil(this, api).uploadUrlPic(url);
			}else if(shareWay == 4){
				//打开相机，结果在onActivityResult中处理
				new SystemUtil(this).openCamera();
			}else if(shareWay == 5){
				//上传音乐
				new WXUtil(this, api).uploadMusic("http://music.example/sample.mp3");
				finish();
			}
		}
	}
	
	
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or camera shot uploads nothing but still reaches finish below.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			new WXUtil(this, api).uploadLocalPic(data);
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			new WXUtil(this, api).uploadCameraPic(data);
		}
		finish();
	}
	
	
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		String result = "";
		// Only ERR_OK and ERR_AUTH_DENIED notify ShareService. Cancel and any other code just
		// close.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			ss.success();
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送失败";
			ss.fail();
			finish();
			break;
		default:
			result = "出现异常";
			finish();
			break;
		}
		// finish only schedules the close, so the toast is still shown.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onCreate does not rerun, so share extras in this new intent are not acted on.
		this.setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
		}
		// Returning false leaves the key unconsumed, so default back handling also runs.
		return false;
	}
	
	
}
