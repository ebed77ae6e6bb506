package com.caldanor.imp.plugin.camera;

/**
 * 拍照/选照服务，只作 PublicWay.photoService 的类型；其实现不在本工程中
 */
public class CameraService {
}
