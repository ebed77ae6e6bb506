/*
 * Holds one push message read from a JSON object. The constructor reads ID, Uri, Title, Content
 * and UserCode, and a missing key leaves its field empty. Any exception, including one from a null
 * object, is logged, and the fields not yet read keep their defaults. Four fields can be replaced
 * through setters.
 */
package com.caldanor.gsp.imp.frameworkhd.bean;

import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;

import org.json.JSONObject;

/**
 * 推送消息内容类，保存消息的ID、Uri、标题、内容和用户编码
 * */
public class PushMsg {
	private String iD = "";
	private String uri = "";
	private String title = "";
	private String content = "";
	private String userCode = "";
	private static final String TAG = "pushMsg";

	public PushMsg(JSONObject obj) {
		try {
			// Keys are read in this order, so a failure on one leaves all the keys after it empty.
			if (obj.has("ID")) {
				this.iD = obj.getString("ID");
			}
			if (obj.has("Uri")) {
				this.uri = obj.getString("Uri");
			}
			if (obj.has("Title")) {
				this.title = obj.getString("Title");
			}
			if (obj.has("Content")) {
				this.content = obj.getString("Content");
			}
			if (obj.has("UserCode")) {
				this.userCode = obj.getString("UserCode");
			}
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

	}

	/**
	 * Setters cover ID, Uri, Title and Content only; userCode can be set only by the constructor.
	 */
	public void setID(String ID) {
		this.iD = ID;
	}

	public void setUri(String Uri) {
		this.uri = Uri;
	}

	public void setTitle(String Title) {
		this.title = Title;
	}

	public void setContent(String Content) {
		this.content = Content;
	}

	public String getID() {
		return this.iD;
	}

	public String getUri() {
		return this.uri;
	}

	public String getTitle() {
		return this.title;
	}

	public String getContent() {
		return this.content;
	}

	public String getUserCode() {
		return userCode;
	}

}
