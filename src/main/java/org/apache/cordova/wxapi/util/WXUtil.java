/*
 * Builds WeChat SDK share requests and sends each one through the held IWXAPI. The content can be
 * text, a web image URL, a web music URL, or a bitmap taken from a gallery-pick or camera result
 * intent. Text can go to a chat or to the timeline; every other kind goes to a chat. All paths end
 * in send, which stamps the transaction and sets the scene.
 */
package org.apache.cordova.wxapi.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信分享：文字、图片、音乐
 */
public class WXUtil {
	/**
	 * Side length of the thumbnail. The thumbnail is forced to 150x150, so non-square images are
	 * stretched.
	 */
	private static final int THUMB_SIZE = 150;
	private Activity activity;
	private IWXAPI api;

	public WXUtil(Activity activity, IWXAPI api) {
		this.activity = activity;
		this.api = api;
	}

	/**
	 * 发送文字给好友
	 */
	public void sendFriendInfo(String text, String description) {
		sendText(text, description, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 发送文字到朋友圈
	 */
	public void updateWXStatus(String text, String description) {
		sendText(text, description, SendMessageToWX.Req.WXSceneTimeline);
	}

	private void sendText(String text, String description, int scene) {
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = description;
		send("text", msg, scene);
	}

	/**
	 * 发送网络图片
	 */
	public void uploadUrlPic(String url) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = url;
		send("img", new WXMediaMessage(imgObj), SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 发送网络音乐
	 */
	public void uploadMusic(String url) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = url;
		WXMediaMessage msg = new WXMediaMessage(music);
		msg.title = "音乐";
		send("music", msg, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * 发送相册中选中的图片
	 */
	public void uploadLocalPic(Intent data) {
		Uri uri = data.getData();
		try {
			// Any exception here is printed and nothing is sent. If the data cannot be decoded,
			// decodeStream gives null and sendBitmap returns without sending.
			InputStream in = activity.getContentResolver().openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			sendBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送相机拍的照片
	 */
	public void uploadCameraPic(Intent data) {
		// Reads the small bitmap that the camera puts in the data extra when no output file was
		// given.
		Bitmap bmp = (Bitmap) data.getExtras().get("data");
		sendBitmap(bmp);
	}

	private void sendBitmap(Bitmap bmp) {
		// A null bitmap sends nothing.
		if (bmp == null) {
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageData = bmpToByteArray(bmp);
		WXMediaMessage msg = new WXMediaMessage(imgObj);
		// The full image and the scaled thumbnail are both encoded with bmpToByteArray.
		msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		send("img", msg, SendMessageToWX.Req.WXSceneSession);
	}

	private void send(String type, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is the type followed by the current millis, so two requests of one type
		// differ unless they are sent in the same millisecond.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Uses JPEG at quality 90, so any transparency is lost.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
