/*
 * Checks how HandWebServiceData.hand turns a reply map into handler messages, toasts or dialogs.
 * Every call goes through hand, which passes the success, expired and closed codes with nulls in
 * the other three slots, then idles the main looper so posted messages and toasts are processed
 * before any assertion. The handler appends each message's what to received in arrival order, so
 * the tests compare whole sequences.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** HandWebServiceData：按状态码和 ErrorLevel 选择成功消息、提示或对话框 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandWebServiceDataTest {
	/**
	 * These are distinct what codes, and only their identity matters when they are matched against
	 * received.
	 */
	private static final int OK = 1, CLOSED = 9, EXPIRED = 7;
	private Activity activity;
	private final List<Integer> received = new ArrayList<Integer>();
	private Handler handler;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The handler is bound to the main looper, so messages queue until hand idles it.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(msg.what);
			}
		};
	}

	private void hand(Map<String, Object> data) {
		HandWebServiceData.hand(activity, data, handler, OK, null, null, null, EXPIRED, CLOSED);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the shape hand reads, with the status under statusCode and the body under resultText.
	 */
	private static Map<String, Object> reply(int status, String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", status);
		map.put("resultText", text);
		return map;
	}

	@Test
	public void successAndExpiredLoginOnlySendTheirMessages() {
		hand(reply(200, "[]"));
		// A null reply yields EXPIRED, so a 200 reply followed by null gives [OK, EXPIRED] with no
		// toast or dialog.
		hand(null);
		assertEquals(List.of(OK, EXPIRED), received);
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 各级错误的提示与对话框见 LoginOutcomeTest（找回口令） */
	@Test
	public void unreadableReplyIsToastedAsAFailedRequest() {
		// A status of -1 with an HTML body is treated as a failed request and produces a fixed
		// toast and the CLOSED message.
		hand(reply(-1, "<html>502</html>"));
		assertEquals("网络请求失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(CLOSED), received);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** ErrorLevel 不是数字时按提示显示服务器的信息 */
	@Test
	public void textErrorLevelIsToastedWithItsMessage() {
		hand(reply(500, "{\"ErrorType\":\"GSPException\",\"Message\":\"服务器忙\",\"ErrorLevel\":\"Warning\"}"));
		assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
		// HandWebErrorData is called directly with an error body and no status. It also toasts the
		// Message and sends CLOSED, so received ends with two CLOSED codes.
		HandWebErrorData.hand(activity, "{\"Message\":\"设备未登记\",\"ErrorLevel\":\"Error\"}", handler,
				null, null, null, null, CLOSED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("设备未登记", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(CLOSED, CLOSED), received);
	}
}
