/*
 * Returns a device identifier cached in shared preferences. On the first call it is derived from
 * ANDROID_ID, or made random when that is empty; it is then stored and returned unchanged
 * afterwards.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成；取不到时生成一个随机值。结果保存起来，之后不变。
 * 登录的Station、设备信息上传和MDM的udid用的都是它。
 */
public class GetUUID {
	private static final String KEY_UUID = "myUUID";

	public static String getMyUUID(Context context) {
		String uuid = MySharedPreference.getStringInfo(context, KEY_UUID, "");
		if (TextUtils.isEmpty(uuid)) {
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (!TextUtils.isEmpty(androidId)) {
				// A name-based UUID maps the same ANDROID_ID to the same value, so clearing the
				// stored copy regenerates an identical id.
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
			} else {
				uuid = UUID.randomUUID().toString();
			}
			// Storing matters most for the random branch, which would otherwise give a new value
			// on every call.
			MySharedPreference.saveInfo(context, KEY_UUID, uuid);
		}
		return uuid;
	}
}
