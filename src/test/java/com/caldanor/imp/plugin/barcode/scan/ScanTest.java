/*
 * Drives barcode scanning end to end under Robolectric: a QR code generated with ZXing is drawn
 * into a fake camera preview frame and fed to CaptureActivity, which must decode it and finish.
 * Two callers are covered. One is a page calling BarCodeService.scan through the bridge, which
 * receives the text in its callback. The other is a plain intent with no from extra, whose result
 * comes back as resultCode 0 with a result extra.
 */
package com.caldanor.imp.plugin.barcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.OpenWebAppTest;
import com.caldanor.imp.api.Res;
import com.caldanor.imp.engine.webview.ImpWebView;
import com.caldanor.imp.plugin.WindowServiceTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class ScanTest {

	/** 相机出现后送入一帧含二维码的预览(NV21)，等待扫描界面交出结果 */
	private static CaptureActivity scan(Intent intent, String text) throws Exception {
		// Camera permission is granted before the activity is built, so setup can open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) a.findViewById(Res.getWidgetID("preview_view"));
		SurfaceHolder holder = preview.getHolder();
		// Robolectric does not create the surface by itself; calling surfaceCreated on each
		// registered callback starts the camera preview.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// Reads the private fields cameraManager and then camera by reflection, to reach the
		// shadow camera and its preview size.
		Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "cameraManager"), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// s is three quarters of the shorter side. For a 640 x 480 preview, s is 360 and the code
		// is centred at offsets of 140 and 60.
		int w = size.width, h = size.height, s = Math.min(w, h) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s,
				java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// NV21 holds w*h luma bytes followed by w*h/2 chroma bytes, hence w*h*3/2. Filling with
		// 0xFF gives a white luma plane, and each dark module is written as 0 in the luma plane
		// only.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xFF);
		for (int y = 0; y < s; y++) {
			for (int x = 0; x < s; x++) {
				if (qr.get(x, y)) {
					frame[(y + (h - s) / 2) * w + x + (w - s) / 2] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Waits up to 250 rounds of 20 ms, about 5 seconds, for decoding on another thread to
		// finish the activity.
		for (int i = 0; i < 250 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void pageScanDeliversDecodedTextToCallbackAndResultExtra() throws Exception {
		// 页面通过桥调用 BarCodeService.scan
		ImpWebView webview = OpenWebAppTest.open(null);
		ImpActivity imp = ImpActivity.instance;
		WindowServiceTest.invoke(webview, "BarCodeService", "scan", "{\"callback\":\"onScan\"}");
		Intent started = shadowOf(imp).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		// The from extra web marks a scan that a page requested.
		assertEquals("web", started.getStringExtra("from"));

		scan(started, "扫码内容 ABC-123");
		assertEquals("javascript:onScan('扫码内容 ABC-123')", shadowOf(webview).getLastLoadedUrl());

		// 原生调用者(LoginActivity 扫服务器地址)：resultCode 0，结果在 "result" 中
		CaptureActivity a = scan(new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class), "127.0.0.1:8080");
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("127.0.0.1:8080", shadowOf(a).getResultIntent().getStringExtra("result"));
	}
}
