package com.caldanor.imp.plugin.barcode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 管理扫描用的相机：打开、预览，并把预览帧交给解码线程
 */
public final class CameraManager {

	private final OpenCameraInterface openCameraInterface = new DefaultOpenCameraInterface();
	private Camera camera;
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			if (handler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	/**
	 * 打开相机并设置预览界面，没有相机时抛出IOException
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = openCameraInterface.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
		}
		camera.setPreviewDisplay(holder);
	}

	/**
	 * 释放相机（预览随之停止）
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewHandler = null;
		}
	}

	public synchronized void startPreview() {
		camera.startPreview();
	}

	/**
	 * 请求下一帧预览，数据以 message(arg1=宽, arg2=高, obj=数据) 发给handler
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		if (camera != null) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}
}
