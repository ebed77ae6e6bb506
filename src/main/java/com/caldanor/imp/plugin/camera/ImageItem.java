package com.caldanor.imp.plugin.camera;

/**
 * 相册中的一张图片（选图界面用）
 */
public class ImageItem {
}
