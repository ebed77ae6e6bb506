/*
 * Checks how each result bean turns the map from the HTTP post helper, holding statusCode and
 * resultText, into typed fields. The reply helper builds that map, and each test hands it to one
 * bean constructor and reads the getters back. Status 200 bodies carry the payload as a JSON
 * array, a JSON object, or plain text holding a number or a boolean. Status 500 bodies carry a
 * JSON error object whose ErrorType and Message the beans expose. A serialization round trip, a
 * null map and an empty map are covered too; the plain Application keeps the app's own start-up
 * out of these tests.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 服务器回复（HttpUtil.HttpPost 的 statusCode/resultText）到结果对象的解析 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerReplyTest {

	/**
	 * Builds the two-key map that the bean constructors read; the status is boxed as an Integer.
	 */
	private static Map<String, Object> reply(int status, String text) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("statusCode", status);
		map.put("resultText", text);
		return map;
	}

	@Test
	public void listReplyGivesItemsAndErrorReplyGivesTypeAndMessage() {
		GetReceivedMsgsResult list = new GetReceivedMsgsResult(reply(200,
				"[{\"MESSAGEID\":\"m1\",\"TOPIC\":\"周会\",\"SENDTIME\":\"2024-05-01 09:00:00\",\"SENDER\":\"张三\",\"STATE\":\"0\"},"
						+ "{\"MESSAGEID\":\"m2\",\"TOPIC\":\"报销\",\"SENDTIME\":\"2024-04-30 18:00:00\",\"SENDER\":\"李四\",\"STATE\":\"1\"}]"));
		assertEquals(200, list.getstatusCode());
		assertEquals(2, list.getReceivedMsgList().size());
		ReceivedMsg first = list.getReceivedMsgList().get(0);
		assertEquals("m1", first.getMsgID());
		assertEquals("周会", first.getTopic());
		assertEquals("张三", first.getSender());
		assertEquals("0", first.getState());
		// A successful reply leaves the error type as an empty string, not null.
		assertEquals("", list.getErrorType());

		GetReceivedMsgsResult error = new GetReceivedMsgsResult(reply(500,
				"{\"ErrorType\":\"InvalidContextException\",\"Message\":\"会话已失效\",\"ErrorLevel\":1}"));
		assertEquals(500, error.getstatusCode());
		// On an error reply the list exists but is empty, so callers can iterate over it without a
		// null check.
		assertTrue(error.getReceivedMsgList().isEmpty());
		assertEquals("InvalidContextException", error.getErrorType());
		assertEquals("会话已失效", error.getMessage());
	}

	@Test
	public void objectReplyFillsFieldsAndNestedLists() {
		GetServerInfoResult info = new GetServerInfoResult(reply(200,
				"{\"ServerVersion\":\"5.1\",\"LicenseOrg\":\"演示公司\",\"IsShowBizTime\":true,"
						+ "\"AppInstances\":[{\"Code\":\"pxbz\",\"Name\":\"培训标准\",\"IsDefault\":true},{\"Code\":\"cs\",\"Name\":\"测试\",\"IsDefault\":false}],"
						+ "\"ClientAuthTypes\":[{\"opText\":\"用户名密码\",\"opValue\":\"UserPassword\",\"IsDefault\":true}]}"));
		assertEquals("5.1", info.getServerVersion());
		assertEquals("演示公司", info.getLicenseOrg());
		// Booleans and nested arrays in the JSON object are parsed into fields and item lists, in
		// the order they arrive.
		assertTrue(info.getIsShowBizTime());
		assertEquals(2, info.getAppInstancesList().size());
		assertEquals("pxbz", info.getAppInstancesList().get(0).getCode());
		assertTrue(info.getAppInstancesList().get(0).getIsDefault());
		assertEquals("用户名密码", info.getClientAuthTypesList().get(0).getOpText());
	}

	@Test
	public void plainTextBooleanReply() {
		// The plain text body true with status 200 parses to a true result.
		assertTrue(new BoolenResult(reply(200, "true")).getResult());
		BoolenResult refused = new BoolenResult(reply(500,
				"{\"ErrorType\":\"GSPException\",\"Message\":\"旧密码不正确\",\"ErrorLevel\":2}"));
		// A refused call reads as false and still carries the server's message.
		assertFalse(refused.getResult());
		assertEquals("旧密码不正确", refused.getMessage());
	}

	/** 以数字回复的调用（找回口令方式、未读数）出错时也带回错误类型与信息 */
	@Test
	public void numberReplyAndItsErrorReply() {
		// A plain numeric body parses to an int, so "2" gives mode 2.
		assertEquals(2, new GetModeResult(reply(200, "2")).getMode());
		GetModeResult modeError = new GetModeResult(reply(500,
				"{\"ErrorType\":\"GSPException\",\"Message\":\"应用实例不存在\",\"ErrorLevel\":1}"));
		assertEquals("GSPException", modeError.getErrorType());
		assertEquals("应用实例不存在", modeError.getMessage());

		assertEquals(3, new IntResult(reply(200, "3")).getResult());
		IntResult countError = new IntResult(reply(500,
				"{\"ErrorType\":\"InvalidContextException\",\"Message\":\"会话已失效\",\"ErrorLevel\":1}"));
		assertEquals("InvalidContextException", countError.getErrorType());
		assertEquals("会话已失效", countError.getMessage());
	}

	@Test
	public void pushMessageListCanBeSerialized() throws Exception {
		GetUserPushMsgResult pushes = new GetUserPushMsgResult(reply(200,
				"[{\"ID\":\"p1\",\"Title\":\"审批\",\"Content\":\"请审批报销单\"}]"));
		// Writes the result with ObjectOutputStream and reads it back; this throws
		// NotSerializableException if the result or its item type is not Serializable.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(pushes);
		GetUserPushMsgResult copy = (GetUserPushMsgResult) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("请审批报销单", copy.getUserPushMsgList().get(0).getContent());
	}

	/** 会话过期时 HttpPost 返回 null；没配服务器时返回空表（超时或断网的 -1 与上面的错误回复同样解析） */
	@Test
	public void expiredAndEmptyReplies() {
		// A null map marks the result as null instead of throwing.
		assertTrue(new GetReceivedMsgsResult(null).getIsResultNull());

		// An empty map is not treated as null: the status stays at 0 and the login result stays
		// null.
		GetLoginResult empty = new GetLoginResult(new HashMap<String, Object>());
		assertFalse(empty.getIsResultNull());
		assertEquals(0, empty.getstatusCode());
		assertEquals(null, empty.getLoginResult());
	}
}
