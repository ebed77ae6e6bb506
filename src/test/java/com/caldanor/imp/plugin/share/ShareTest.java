/*
 * Tests two sharing paths. A page calling ShareService.share with shareWay 0 gets the expected
 * toast, and no activity starts, when the sharing app is not installed. WXEntryActivity launched
 * with isShare and shareWay 4 asks the camera for a photo with request code 1. After an OK result
 * carrying a 200 x 200 bitmap in data, the activity finishes.
 */
package com.caldanor.imp.plugin.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.OpenWebAppTest;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.plugin.WindowServiceTest;

import org.apache.cordova.wxapi.WXEntryActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class ShareTest {

	@Test
	public void shareAnswersNotInstalledAndEntrySharesCameraPhoto() {
		// 页面调用 ShareService.share：设备上没有微信
		ImpWebView webview = OpenWebAppTest.open(null);
		ImpActivity imp = ImpActivity.instance;
		WindowServiceTest.invoke(webview, "ShareService", "share",
				"{\"shareWay\":0,\"successCallback\":\"ok\",\"failCallback\":\"no\"}");
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(imp).getNextStartedActivity());

		// 分享界面 shareWay 4：拍照(requestCode 1)，照片交给微信后结束
		Intent share = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("isShare", true).putExtra("shareWay", 4);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, share).setup().get();
		ShadowActivity.IntentForResult camera = shadowOf(entry).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		// receiveResult delivers the result to the activity as the camera would, with the bitmap
		// under the data extra, where ACTION_IMAGE_CAPTURE puts its thumbnail.
		shadowOf(entry).receiveResult(camera.intent, Activity.RESULT_OK, photo);
		assertTrue(entry.isFinishing());
	}
}
