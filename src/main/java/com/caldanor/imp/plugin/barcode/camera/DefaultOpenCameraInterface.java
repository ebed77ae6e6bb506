/*
 * Opens the device's default camera through the legacy android.hardware.Camera API.
 */
package com.caldanor.imp.plugin.barcode.camera;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
	public Camera open() {
		return Camera.open();
	}
}
