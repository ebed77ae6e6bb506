/*
 * Abstraction for obtaining a legacy Camera instance, so the way it is opened can be swapped.
 */
package com.caldanor.imp.plugin.barcode.camera;

import android.hardware.Camera;

public interface OpenCameraInterface {
	public Camera open();
}
