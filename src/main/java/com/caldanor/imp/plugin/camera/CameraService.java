package com.caldanor.imp.plugin.camera;

import com.caldanor.imp.plugin.ImpPlugin;

import org.json.JSONObject;

/**
 * 拍照/选照服务(PublicWay.photoService)；其动作的实现不在本工程中，不处理任何动作
 */
public class CameraService extends ImpPlugin {

	@Override
	public void execute(String action, JSONObject params) {
	}

	@Override
	public void onDestroy() {
	}
}
