/*
 * Returns the last known coarse position of the best enabled provider that allows no cost,
 * formatted as "latitude,longitude". It returns "" when no provider is found or any exception
 * occurs.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/**
 * 获取用户地理位置经纬度值
 */

public class UserLocation {

	public static String getLocation(Context context) {
		double latitude = 0.0;
		double longitude = 0.0;
		String s = "";
		try {
			// 获取服务
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// The returned list is discarded.
			lm.getAllProviders();
			// 创建criteria对象
			Criteria criteria = new Criteria();
			// 不允许产生费用
			criteria.setCostAllowed(false);
			// 获取精度
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			// 获取最好的服务提供者
			String providerName = lm.getBestProvider(criteria, true);
			// 判断服务提供者是否为空
			if (null != providerName) {
				// 通过服务提供者去获取位置
				Location location = lm.getLastKnownLocation(providerName);
				// When the provider has no last known location, this call throws, and the catch
				// leaves the result empty.
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			// Both coordinates must be nonzero, so a position exactly on the equator or the prime
			// meridian gives "".
			if(latitude != 0.0 && longitude != 0.0){
				// For example, 39.9 and 116.4 give "39.9,116.4".
				s =latitude + "," + longitude;
			}
		} catch (Exception e) {
		}
		return s;
	}
}
