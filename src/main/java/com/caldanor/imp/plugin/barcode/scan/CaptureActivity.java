package com.caldanor.imp.plugin.barcode.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.plugin.barcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 二维码/条形码扫描界面：相机预览帧在解码线程中解码，
 * 结果交给网页回调(from=web)，或以 "result" 返回给调用者
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private CameraManager cameraManager;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private boolean hasSurface;
	private SurfaceHolder surfaceHolder;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	// 主线程：解码成功则交出结果，失败则取下一帧
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// One frame is decoded at a time. A failure asks for the next preview frame, and a
			// success ends the activity, so no further frame is requested.
			if (msg.what == DECODE_SUCCEEDED) {
				handleDecode((Result) msg.obj);
			} else if (msg.what == DECODE_FAILED && cameraManager != null) {
				cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_barcode_capture"));
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause quits the decode thread, so each resume needs a new thread. decodeHandler is
		// bound to its looper, which keeps decoding off the main thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		cameraManager = new CameraManager();
		SurfaceView surfaceView = (SurfaceView) findViewById(Res.getWidgetID("preview_view"));
		SurfaceHolder holder = surfaceView.getHolder();
		// hasSurface stays true when the surface outlives the pause. In that case surfaceCreated
		// will not come again, so the camera is opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Pending results are dropped first, so a queued DECODE_FAILED cannot request a frame from
		// the camera after closeDriver.
		handler.removeCallbacksAndMessages(null);
		cameraManager.closeDriver();
		decodeThread.quit();
		// The surface never arrived, so the callback is still registered. Removing it stops a
		// later surfaceCreated from opening the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(Res.getWidgetID("preview_view"));
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults (request cancelled) counts as a denial. Without a surface yet,
		// surfaceCreated opens the camera later.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (hasSurface) {
				initCamera(surfaceHolder);
			}
		} else {
			Toast.makeText(this, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initCamera(SurfaceHolder holder) {
		// Returns until the camera permission is granted; onRequestPermissionsResult calls this
		// again.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;// 等待授权
		}
		try {
			cameraManager.openDriver(holder);
		} catch (IOException | RuntimeException e) {
			Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		cameraManager.startPreview();
		// The first frame request starts the decode loop.
		cameraManager.requestPreviewFrame(decodeHandler, DECODE);
	}

	/**
	 * 在解码线程中解码一帧
	 */
	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		try {
			// 预览帧(YUV)的亮度部分即为解码用的灰度图
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
			// multiFormatReader is used only on the decode thread.
			rawResult = multiFormatReader.decode(bitmap);
		} catch (ReaderException re) {
			// 本帧没有可识别的码
		} finally {
			// Reset runs on success and failure alike, so the next frame starts from a clean
			// reader.
			multiFormatReader.reset();
		}
		if (rawResult != null) {
			handler.obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
		} else {
			handler.obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	/**
	 * 交出扫描结果
	 */
	private void handleDecode(Result rawResult) {
		String text = rawResult.getText();
		// For the web, the text goes only to the JS callback and no result is set. If
		// barcodeService or functName is null, the text is dropped but the activity still
		// finishes.
		if ("web".equals(getIntent().getStringExtra("from"))) {
			if (BarCodeService.barcodeService != null && BarCodeService.functName != null) {
				BarCodeService.barcodeService.jsCallback(BarCodeService.functName, text);
			}
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("result", text);
			// LoginActivity 以 resultCode == 0 接收扫描结果
			setResult(0, resultIntent);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// The guard keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for a new surface instead of reusing this holder.
		hasSurface = false;
	}
}
