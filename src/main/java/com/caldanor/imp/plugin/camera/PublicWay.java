/*
 * Static state shared across the camera plugin: the active service, the selected images, the
 * current capture file and the open activities.
 */
package com.caldanor.imp.plugin.camera;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PublicWay {

	public static CameraService photoService;//当前拍照/选照的服务
	public static ArrayList<ImageItem> selectedDataList = new ArrayList<ImageItem>();//选中的照片
	public static File file ;//当前拍照保存的文件
	public static Set<Activity> activityList = new HashSet<Activity>();//界面管理器
}
