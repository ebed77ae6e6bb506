package com.caldanor.imp;

import android.app.Application;

import com.caldanor.imp.api.Res;
import com.caldanor.imp.util.DeviceInfo;

import java.util.Map;

import org.apache.cordova.Config;

/**
 * 引擎的 Application：启动时读 assets/widget/config.xml，启动参数存在 Config.map 中。
 */
public class ImpApplication extends Application {

	private Map<String, Object> properties;

	@Override
	public void onCreate() {
		super.onCreate();
		Res.init(this);
		DeviceInfo.getInstance().init(this);
		properties = Config.init(this);
	}

	public String getStringProperty(String key, String defaultValue) {
		Object value = properties.get(key);
		return value == null ? defaultValue : value.toString();
	}
}
