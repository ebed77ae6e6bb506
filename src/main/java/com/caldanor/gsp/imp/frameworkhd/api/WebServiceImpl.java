/*
 * Client gateway to a remote service, plus a few side uploads. Most methods name a resource and a
 * method, put their parameters in a map, send them through HttpUtil.HttpPost and wrap the returned
 * map in a result bean. Parameters go either as a plain map (sixth argument) or as one named
 * JSONObject (fifth argument); login, checkUpdate and sendMessage use the second form. Three
 * methods instead open their own HttpURLConnection to a host read from MySharedPreference and post
 * a body whose response status they read but do not check: uploadDeviceInfo, uploadUserBehavior
 * and submitFeedback. login starts uploadUserBehavior on a new thread before it sends its own
 * request, and every password passes through EncryptUtil.encrypt before it goes into a request.
 */
package com.caldanor.gsp.imp.frameworkhd.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.CheckUpdateInfo;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppGroupResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppListResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetBindPushChannelResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetCaptchaResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetGSPUserSearchResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetInitInformationResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetModeResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMyAppResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetPwPolicyResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetReceivedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendNewMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetServerInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetStringResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUpdateInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserInfoResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetUserPushMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.IntResult;
import com.caldanor.gsp.imp.frameworkhd.bean.Receiver;
import com.caldanor.gsp.imp.frameworkhd.utils.EncryptUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.HttpUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.LogConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.frameworkhd.utils.UserLocation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceImpl implements WebService {

	private static final String TAG = "webServiceImpl";
	/**
	 * Kept for the life of the object; every HttpPost call, preference read, asset config read and
	 * package lookup below goes through it.
	 */
	private Context context;
	/**
	 * resource and method are overwritten by every call and hold only the names of the latest
	 * request. A new method must set both before calling HttpUtil.HttpPost, or it posts to
	 * whatever the previous call left there. Those methods are synchronized, since pages call one
	 * instance from several threads at once.
	 */
	private String resource;
	private String method;
	/**
	 * Cached once in the constructor from context.getPackageName(); uploadDeviceInfo sends it as
	 * AppID and login sends it as MobileBaseID.
	 */
	private String packageName;

	public WebServiceImpl(Context context) {
		super();
		this.context = context;
		packageName = context.getPackageName();
	}

	/**
	 * Runs uploadUserBehavior on a fresh thread so the caller returns at once. Nothing joins or
	 * waits for that thread, and any failure is only logged inside uploadUserBehavior.
	 */
	private void uploadInfo(final String station) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadUserBehavior(station);
			}
		}).start();
	}
	
	/**
	 * Posts one flat JSON object holding the device model, OS name and release, package name and
	 * the given UUID. The host comes from the DEVICE_INFO_HOST preference, with
	 * telemetry.example:8080 as the fallback, and the path is fixed. The method throws nothing: a
	 * bad URL, a refused connection or a timeout ends in the catch block and is only logged.
	 */
	@Override
    public void uploadDeviceInfo(String UUID){
    	String deviceType = android.os.Build.MODEL;
    	String systemType = "android";
    	String systemVersion = android.os.Build.VERSION.RELEASE;
    	String appID = packageName;
    	
    	HashMap<String, String> map = new HashMap<String, String>();
    	map.put("DeviceType", deviceType);
    	map.put("SystemType", systemType);
    	map.put("SystemVersion", systemVersion);
    	map.put("AppID", appID);
    	map.put("UUID", UUID);
    	JSONObject jsObject = new JSONObject(map);
    	String content = jsObject.toString();
    	String serverUrl = "http://" + MySharedPreference.getStringInfo(context, MySharedPreference.DEVICE_INFO_HOST, "telemetry.example:8080") + "/mobile/DeviceCollection";
        // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
        // Content-Length is set from this byte count, not from content.length(), so non-ASCII text
        // is counted correctly; a model name containing é adds two bytes for that one character.
        byte[] contentByte = content.getBytes();
        HttpURLConnection con = null;
        try {
            URL url = new URL(serverUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            // Only the read timeout is set, to 5 seconds (5 * 1000 ms). The connect step keeps the
            // connection's default timeout.
            con.setReadTimeout(5 * 1000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/json");
            con.setRequestProperty("Content-Length", String.valueOf(contentByte.length));
            OutputStream outStream = con.getOutputStream();
            outStream.write(contentByte);
            outStream.flush();
            outStream.close();
            // getResponseCode forces the request out and blocks until the status line arrives. The
            // code itself is discarded, so a 404 or 500 ends the method the same way a 200 does.
            con.getResponseCode();
        } catch (Exception e) {
        	LogConfig.exceptionDebug(TAG, e.toString());
        } finally {
            // Also closes the output stream a failed write left open.
            if (con != null) {
                con.disconnect();
            }
        }
    }
    
    /**
     * Collects system and app settings through UserBehaviorInfo, adds device details and cached
     * server details, posts them all as one JSON object to the analytics host, then calls
     * clearInfo. The method is not synchronized, so it does not share the lock the request methods
     * below take.
     */
    @Override
    public void uploadUserBehavior(String UUID){
    	UserBehaviorInfo userBehaviorInfo = new UserBehaviorInfo(context);
    	HashMap<String, Object> sysInfoMap = userBehaviorInfo.getAllSysConfigInfo();
    	HashMap<String, Object> appInfoMap = userBehaviorInfo.getAllAppConfigInfo();
    	// These three values are read from preferences written elsewhere. Until they exist, each
    	// falls back to the empty string, and the empty string is what gets sent.
    	String licenseOrg = MySharedPreference.getStringInfo(context, "licenseOrg", "");
        String serverIP = MySharedPreference.getStringInfo(context, "serverIP", "");
        String serverVersion = MySharedPreference.getStringInfo(context, "serverVersion", "");
    	JSONObject sysJsonObj = new JSONObject(sysInfoMap);
    	JSONObject appJsonObj = new JSONObject(appInfoMap);
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	map.put("os", "android");
    	map.put("uuid", UUID);
    	map.put("osVersion", android.os.Build.VERSION.RELEASE);
    	map.put("appVersion", getAPKVersion());
    	map.put("gps", UserLocation.getLocation(context));
    	map.put("deviceType", "pad");
    	map.put("deviceModel", android.os.Build.MODEL);
    	map.put("LicenseOrg", licenseOrg);
    	// The two settings maps go in as JSONObjects, so they appear in the body as nested objects
    	// rather than as strings.
    	map.put("appOp", appJsonObj);
    	map.put("sysOp", sysJsonObj);
    	map.put("server_ip", serverIP);
    	map.put("server_vs", serverVersion);
    	JSONObject jsObject = new JSONObject(map);
    	String content = jsObject.toString();
    	// The host comes from the TELEMETRY_HOST preference, with telemetry.example as the
    	// fallback; submitFeedback reads the same preference.
    	String serverUrl = "http://" + MySharedPreference.getStringInfo(context, MySharedPreference.TELEMETRY_HOST, "telemetry.example") + "/analytics/mobile/UserBehavior";
        byte[] contentByte = content.getBytes();
        HttpURLConnection con = null;
        try {
            URL url = new URL(serverUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setReadTimeout(5 * 1000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/json");
            con.setRequestProperty("Content-Length", String.valueOf(contentByte.length));
            OutputStream outStream = con.getOutputStream();
            outStream.write(contentByte);
            outStream.flush();
            outStream.close();
            con.getResponseCode();
        } catch (Exception e) {
        	LogConfig.exceptionDebug(TAG, e.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        // Runs after the try/catch/finally, so clearInfo is called whether the post returned a
        // success status, returned an error status or threw a caught exception. An exception
        // thrown earlier, while the maps were being built, would skip it.
        userBehaviorInfo.clearInfo();
    }

	/**
	 * Sends messageID and newState as plain parameters and discards whatever HttpPost returns. The
	 * serverIP is empty, as it is in every call except getServerVersion and checkUpdate.
	 */
	@Override
	public synchronized void updateReceivedMessageState(String messageID, String newState) {
		this.resource = "OfflineMessage";
		this.method = "UpdateReceivedMessageState";

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("messageID", messageID);
		map.put("newState", newState);
		HttpUtil.HttpPost(context, "", resource, method, null, map);
	}
	
	

    /**
     * Reads productID from the gsp_config.xml asset and sends the request to the serverIP given by
     * the caller instead of the empty one used elsewhere. It passes true as HttpPost's last
     * argument, and the returned map goes straight into GetUpdateInfoResult.
     */
    @Override
    public synchronized GetUpdateInfoResult getServerVersion(String serverIP) {
        this.resource = "ServerInfo";
        this.method = "GetServerVersion";
        PropertiesConfig config = PropertiesConfig.getAssetsInstance("gsp_config.xml", context);
        String productId = config.getProperty("productID");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("productId", productId);
        map.put("system", "android");
        Map<String, Object> resultMap = HttpUtil.HttpPost(context, serverIP, resource, method, null, map, true);
        return new GetUpdateInfoResult(resultMap);
    }
	
	@Override
	public synchronized CheckUpdateInfo checkUpdate(String serverIP) {
	    resource = "ServerInfo";
        method = "CheckUpdate";
        // The client type and OS name are fixed strings. Only ProductID, ClientVersion and
        // OSVersion vary; ClientVersion comes from getAPKVersion and is empty if that lookup
        // fails.
        String clientType = "AndroidPad";
        PropertiesConfig config = PropertiesConfig.getAssetsInstance("gsp_config.xml", context);
        String productID = config.getProperty("productID");
        String clientVersion = getAPKVersion();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ProductID", productID);
        map.put("ClientType", clientType);
        map.put("ClientVersion", clientVersion);
        map.put("OS", "Android");
        map.put("OSVersion", android.os.Build.VERSION.RELEASE);
        JSONObject jsObject = new JSONObject(map);
        // The five fields travel as one JSONObject under the ClientContext key. They are passed as
        // HttpPost's JSON argument, and the plain-parameter map is left null.
        HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
        hashMap.put("ClientContext", jsObject);
        Map<String, Object> resultMap = HttpUtil.HttpPost(context, serverIP, resource, method, hashMap, null, true);
        // Debug log only: it records whether HttpPost returned null before CheckUpdateInfo is
        // built from that map.
        Log.d("jason", "resultMap==null=="+(resultMap == null));
        return new CheckUpdateInfo(resultMap);
	}

	/**
	 * Sends no parameters at all, since both maps are null, and passes true as the last argument.
	 */
	@Override
	public synchronized GetServerInfoResult getServerInfo() {
		this.resource = "ServerInfo";
		this.method = "GetServerInfo";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "",
				resource, method, null, null, true);
		return new GetServerInfoResult(resultMap);
	}

	/**
	 * Login/Beat carries no parameters, so the request is identified only by its resource and
	 * method names.
	 */
	@Override
	public synchronized BoolenResult isLoginEffective() {
		this.resource = "Login";
		this.method = "Beat";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new BoolenResult(resultMap);
	}

	/**
	 * Builds the login request in three stages. First it starts the behavior upload; next it
	 * gathers the encrypted password, app version and product ID; then it fills an ordered map in
	 * which the optional credential fields are added only when non-empty. The map is sent as one
	 * JSONObject under the context key, and true is passed as HttpPost's last argument.
	 */
	@Override
	public synchronized GetLoginResult login(String date, String appCode, String typeCode,
			String domainName, String userName, String password,
			String station, String randomMsg, String signedMsg,
			String certBase64String, String serialNumber) {

		// Started before anything else and never awaited; the station argument is what
		// uploadUserBehavior sends under its uuid key. The new thread calls an unsynchronized
		// method, so it does not wait for the lock login holds and runs alongside the login
		// request.
		uploadInfo(station);

		String authTypeStr = "单一认证";
		// Put in the map as an Integer rather than a string, so it becomes a JSON number.
		int DeviceType = 4;
		String BizDate = date;
		String UserID = userName;
		// Stays empty when password is empty or when encryption throws. In either case the
		// Password key is left out below; a certificate login with password "" therefore sends no
		// Password field.
		String Password = "";
		try {
			if (!TextUtils.isEmpty(password))
				Password = EncryptUtil.encrypt(password);
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		String AppCode = appCode;
		String AuthContent = "1,0,0";
		String TypeCode = typeCode;

		/** 调用本地方法获取MobileBaseVersion和MobileProductID **/
		String configFileName = "gsp_config.xml";
		PropertiesConfig config = PropertiesConfig.getAssetsInstance(configFileName,
				context);
		// Same package lookup as getAPKVersion; the empty string is sent if the package cannot be
		// found.
		String MobileBaseVersion = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			MobileBaseVersion = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		String MobileProductID = config.getProperty("productID");

		// LinkedHashMap keeps keys in insertion order. AuthType, DeviceType, BizDate and the
		// trailing app and device fields are put unconditionally, while each credential field
		// between them is put only when its value is non-empty.
		Map map = new LinkedHashMap();
		map.put("AuthType", authTypeStr);
		map.put("DeviceType", new Integer(DeviceType));
		map.put("BizDate", BizDate);
		// TextUtils.isEmpty treats null and "" alike, so a caller can pass either one to leave a
		// field out.
		if (!TextUtils.isEmpty(domainName))
			map.put("DomainPath", domainName);
		if (!TextUtils.isEmpty(UserID))
			map.put("UserID", UserID);
		if (!TextUtils.isEmpty(Password))
			map.put("Password", Password);
		if (!TextUtils.isEmpty(randomMsg))
			map.put("RandomMsg", randomMsg);
		if (!TextUtils.isEmpty(signedMsg))
			map.put("SignedMsg", signedMsg);
		if (!TextUtils.isEmpty(certBase64String))
			map.put("CertBase64String", certBase64String);
		if (!TextUtils.isEmpty(serialNumber))
			map.put("SerialNumber", serialNumber);
		map.put("AppCode", AppCode);
		map.put("AuthContent", AuthContent);
		map.put("TypeCode", TypeCode);
		map.put("Station", station);
		map.put("MobileBaseID", packageName);
		map.put("MobileSystem", "android");
		map.put("MobileSystemVersion", android.os.Build.VERSION.RELEASE);
		map.put("MobileBaseVersion", MobileBaseVersion);
		map.put("MobileProductID", MobileProductID);

		// 封装成json格式的字符串
		JSONObject jsObject = new JSONObject(map);
		HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
		hashMap.put("context", jsObject);
		resource = "Login";
		method = "login";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, hashMap, null, true);
		return new GetLoginResult(resultMap);
	}

	/**
	 * Unlike login, this sends no credentials or device data; only the resource and method
	 * identify the request.
	 */
	@Override
	public synchronized BoolenResult recoverLogin() {
		this.resource = "Login";
		this.method = "RecoverLogin";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new BoolenResult(resultMap);
	}

	/**
	 * Uses the Initialization resource rather than Login, and returns the same
	 * GetInitInformationResult type as initialize.
	 */
	@Override
	public synchronized GetInitInformationResult recoverLoginAndInitialize() {
		this.resource = "Initialization";
		this.method = "RecoverLoginAndInitialize";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetInitInformationResult(resultMap);
	}

	@Override
	public synchronized GetInitInformationResult initialize() {
		// 得到资源名称和接口名称
		this.resource = "Initialization";
		this.method = "Initialize";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetInitInformationResult(resultMap);
	}

	/**
	 * Discards the reply. The overload below sends the same Login/LogOut request with the push
	 * channel fields added.
	 */
	@Override
	public synchronized void logOut() {
		this.resource = "Login";
		this.method = "LogOut";

		HttpUtil.HttpPost(context, "", resource, method, null, null);
	}

	/**
	 * ChannelID and PushUserID use the same key names that bindPushChannel sends.
	 */
	@Override
	public synchronized void logOut(String channelID, String pushUserID) {
		this.resource = "Login";
		this.method = "LogOut";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ChannelID", channelID);
		hashMap.put("PushUserID", pushUserID);
		HttpUtil.HttpPost(context, "", resource, method, null, hashMap);
	}

	@Override
	public synchronized GetMsgResult getPushMsg() {
		this.resource = "PushMessage";
		this.method = "GetPushMessage";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetMsgResult(resultMap);
	}

	/**
	 * Returns GetMyAppResult, while the other app list calls below return GetAppListResult.
	 */
	@Override
	public synchronized GetMyAppResult getMyAppList() {
		this.resource = "MobileApp";
		this.method = "GetUsersApp";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetMyAppResult(resultMap);
	}

	@Override
	public synchronized GetAppListResult getRecommandAppList() {
		this.resource = "MobileApp";
		this.method = "GetRecommendApp";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetAppListResult(resultMap);
	}

	/**
	 * One of the ResetPassword calls. Like getCaptcha, verifyCaptcha and reSetPassword, it passes
	 * true as HttpPost's last argument, which the session calls such as getMyAppList do not.
	 */
	@Override
	public synchronized GetModeResult getMode(String appCode) {
		this.resource = "ResetPassword";
		this.method = "GetMode";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appCode", appCode);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap, true);
		return new GetModeResult(resultMap);
	}

	@Override
	public synchronized GetAppListResult getLatestAppList() {
		this.resource = "MobileApp";
		this.method = "GetLatestApp";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetAppListResult(resultMap);
	}

	@Override
	public synchronized GetAppGroupResult getAppGroup() {
		this.resource = "MobileApp";
		this.method = "GetAppGroups";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetAppGroupResult(resultMap);
	}

	/**
	 * The group code is sent under the key group.
	 */
	@Override
	public synchronized GetAppListResult getEnabledAppbyGroup(String code) {
		this.resource = "MobileApp";
		this.method = "GetEnabledAppbyGroup";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("group", code);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetAppListResult(resultMap);
	}

	/**
	 * Keys are sent exactly as written, with mixed casing: AppID next to appVersion.
	 */
	@Override
	public synchronized BoolenResult addApp(String appID, String appVersion) {
		this.resource = "MobileApp";
		this.method = "AddUsersApp";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);
		hashMap.put("appVersion", appVersion);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized BoolenResult removeApp(String appID) {
		this.resource = "MobileApp";
		this.method = "RemoveUsersApp";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized GetDetailFuncResult openAppFunc(String appID) {
		this.resource = "MobileAppFunc";
		this.method = "GetAppFuncs";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetDetailFuncResult(resultMap);
	}

	@Override
	public synchronized GetAppInfoResult getAppExtendedInfo(String appID) {
		this.resource = "MobileApp";
		this.method = "GetAppExtendedInfo";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("AppID", appID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetAppInfoResult(resultMap);
	}

	@Override
	public synchronized GetUserInfoResult getUserBaseInfo() {
		this.resource = "UserInfo";
		this.method = "GetUserBaseInfo";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetUserInfoResult(resultMap);
	}

	/**
	 * Returns the decoded bytes of resultText. It returns null when HttpPost returns null or when
	 * the reply has no resultText key.
	 */
	@Override
	public synchronized byte[] getUserHead() {
		this.resource = "UserInfo";
		this.method = "GetUserHead";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		if (resultMap != null && resultMap.containsKey("resultText")) {
			// The cast requires resultText to hold a String; a value of any other type throws
			// ClassCastException here.
			String head = (String) resultMap.get("resultText");
			// Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
			// which reaches the caller uncaught.
			return Base64.decode(head, Base64.NO_WRAP);
		} else {
			return null;
		}
	}

	/**
	 * Posts content exactly as given under a text/json content type, so the caller must pass the
	 * finished body; nothing here wraps it in JSON. It uses neither resource nor method and is not
	 * synchronized. Failures are logged and swallowed, and the response status is read but not
	 * checked.
	 */
	@Override
	public void submitFeedback(String content) {
		String serverUrl = "http://" + MySharedPreference.getStringInfo(context, MySharedPreference.TELEMETRY_HOST, "telemetry.example") + "/analytics/mobile/feedback/add";
		byte[] contentByte = content.getBytes();
		try {
			URL url = new URL(serverUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setReadTimeout(5 * 1000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/json");
			con.setRequestProperty("Content-Length",
					String.valueOf(contentByte.length));
			OutputStream outStream = con.getOutputStream();
			outStream.write(contentByte);
			outStream.flush();
			outStream.close();
			con.getResponseCode();
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}
	}

	/**
	 * UserCode and AppCode use the same capitalised keys as verifyCaptcha and reSetPassword.
	 */
	@Override
	public synchronized GetCaptchaResult getCaptcha(String userCode, String appCode) {
		this.resource = "ResetPassword";
		this.method = "SendNewCaptcha";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap, true);
		return new GetCaptchaResult(resultMap);
	}

	@Override
	public synchronized GetStringResult verifyCaptcha(String userCode, String appCode,
			String captcha) {
		this.resource = "ResetPassword";
		this.method = "VerifyCaptcha";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);
		hashMap.put("Captcha", captcha);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap, true);
		return new GetStringResult(resultMap);
	}

	/**
	 * If encryption throws, password becomes the empty string and the request is still sent, with
	 * "" under the lowercase password key.
	 */
	@Override
	public synchronized BoolenResult reSetPassword(String userCode, String appCode,
			String password, String token) {
		try {
			password = EncryptUtil.encrypt(password);
		} catch (Exception e) {
			password = "";
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		this.resource = "ResetPassword";
		this.method = "ReSetPassword";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("UserCode", userCode);
		hashMap.put("AppCode", appCode);
		hashMap.put("password", password);
		hashMap.put("Token", token);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap, true);
		return new BoolenResult(resultMap);
	}

	/**
	 * Same method name as reSetPassword, but on the Login resource, with appCode in lowercase and
	 * UserCode capitalised. Both passwords are encrypted in one try block. If encrypting newPW
	 * throws after oldPW succeeded, both are still reset to "" and the request is sent with two
	 * empty values.
	 */
	@Override
	public synchronized BoolenResult resetPW(String userCode, String appCode, String oldPW,
			String newPW) {
		this.resource = "Login";
		this.method = "ReSetPassword";
		try {
			oldPW = EncryptUtil.encrypt(oldPW);
			newPW = EncryptUtil.encrypt(newPW);
		} catch (Exception e) {
			oldPW = "";
			newPW = "";
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appCode", appCode);
		hashMap.put("UserCode", userCode);
		hashMap.put("OldPassword", oldPW);
		hashMap.put("NewPassword", newPW);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap, true);

		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized BoolenResult modifyEmail(String email) {
		this.resource = "UserInfo";
		this.method = "ModifyEmail";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Email", email);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized BoolenResult modifyPhoneNumber(String phoneNumber) {
		this.resource = "UserInfo";
		this.method = "ModifyPhoneNumber";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("PhoneNumber", phoneNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * Sends only the two encrypted values, with no user or app code. As in resetPW, a failure
	 * while encrypting either value blanks both before the request goes out.
	 */
	@Override
	public synchronized BoolenResult modifyPassword(String oldPsd, String newPsd) {
		this.resource = "UserInfo";
		this.method = "ModifyPassword";
		try {
			oldPsd = EncryptUtil.encrypt(oldPsd);
			newPsd = EncryptUtil.encrypt(newPsd);
		} catch (Exception e) {
			oldPsd = "";
			newPsd = "";
			LogConfig.exceptionDebug(TAG, e.toString());
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("oldPsd", oldPsd);
		hashMap.put("newPsd", newPsd);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * The no-argument form sends no parameters and uses the shorter HttpPost call. The overload
	 * below adds appCode and passes true as the last argument.
	 */
	@Override
	public synchronized GetPwPolicyResult getPassWordComplexity() {
		this.resource = "UserInfo";
		this.method = "GetPassWordComplexity";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new GetPwPolicyResult(resultMap);
	}
	
	@Override
    public synchronized GetPwPolicyResult getPassWordComplexity(String appCode) {
        this.resource = "UserInfo";
        this.method = "GetPassWordComplexity";

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("appCode", appCode);
        Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
                method, null, hashMap, true);
        return new GetPwPolicyResult(resultMap);
    }	

	/**
	 * userHead is sent as given under the Head key, with no encoding here; getUserHead, by
	 * contrast, Base64-decodes the text it receives.
	 */
	@Override
	public synchronized BoolenResult uploadUserHead(String userHead) {
		this.resource = "UserInfo";
		this.method = "ModifyHead";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Head", userHead);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized GetAppListResult getSearchAppList(String appName) {
		this.resource = "MobileApp";
		this.method = "SearchApp";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("appName", appName);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetAppListResult(resultMap);
	}

	/**
	 * 获取apk的版本
	 */
	private String getAPKVersion() {
		// Returns this package's versionName, or "" when the package lookup throws. checkUpdate
		// and uploadUserBehavior call it, and login repeats the same lookup inline.
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			LogConfig.exceptionDebug(TAG, e.toString());
		}

		return versionName;
	}

	/**
	 * pageNumber is autoboxed to an Integer in the map. getSendedMessages, searchGSPUser and
	 * getUserPushMessage send their page under the same pageNumber key.
	 */
	@Override
	public synchronized GetReceivedMsgsResult getReceivedMessages(int pageNumber) {
		this.resource = "OfflineMessage";
		this.method = "GetReceivedMessages";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetReceivedMsgsResult(resultMap);
	}

	@Override
	public synchronized GetSendedMsgsResult getSendedMessages(int pageNumber) {
		this.resource = "OfflineMessage";
		this.method = "GetSendedMessages";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetSendedMsgsResult(resultMap);
	}

	/**
	 * MessageID is used here and in the two remove calls below, while updateReceivedMessageState
	 * uses a lowercase messageID.
	 */
	@Override
	public synchronized GetMsgDetailResult getMessage(String msgID) {
		this.resource = "OfflineMessage";
		this.method = "GetMessage";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetMsgDetailResult(resultMap);
	}

	@Override
	public synchronized BoolenResult deleteReceivedMsg(String msgID) {
		this.resource = "OfflineMessage";
		this.method = "RemoveReceivedMessage";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized BoolenResult deleteSendedMsg(String msgID) {
		this.resource = "OfflineMessage";
		this.method = "RemoveSendedMessage";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MessageID", msgID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	@Override
	public synchronized GetGSPUserSearchResult searchGSPUser(String userName, int pageNum) {
		this.resource = "UserInfo";
		this.method = "SearchGSPUser";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userName", userName);
		hashMap.put("pageNumber", pageNum);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetGSPUserSearchResult(resultMap);
	}

	/**
	 * Builds a Receivers array of objects holding UserName and UserCode, then wraps Receivers,
	 * Content and Topic in one JSONObject sent under the Message key. An empty list still sends an
	 * empty array, and a null list throws NullPointerException at size().
	 */
	@Override
	public synchronized GetSendNewMsgResult sendMessage(List<Receiver> receiverList,
			String topic, String content) {
		this.resource = "OfflineMessage";
		this.method = "SendMessage";

		JSONArray receiverArray = new JSONArray();

		for (int i = 0; i < receiverList.size(); i++) {
			JSONObject job = new JSONObject();
			// A JSONException drops only the current receiver and the loop goes on; with two
			// receivers and one failure, the array sent holds one entry.
			try {
				job.put("UserName", receiverList.get(i).getUserName());
				job.put("UserCode", receiverList.get(i).getUserCode());
				receiverArray.put(job);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Map map = new LinkedHashMap();
		map.put("Receivers", receiverArray);
		map.put("Content", content);
		map.put("Topic", topic);

		// 封装成json格式的字符串
		JSONObject jsObject = new JSONObject(map);
		HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
		hashMap.put("Message", jsObject);

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, hashMap, null);
		return new GetSendNewMsgResult(resultMap);
	}

	/**
	 * ClientType is sent as the Integer 0 alongside the channel ID and push user ID.
	 */
	@Override
	public synchronized GetBindPushChannelResult bindPushChannel(String channelID,
			String pushUserID) {
		this.resource = "PushMessage";
		this.method = "BindAndroidPushChannel";

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ClientType", 0);
		hashMap.put("ChannelID", channelID);
		hashMap.put("PushUserID", pushUserID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetBindPushChannelResult(resultMap);
	}

	/**
	 * Asks OfflineMessage/GetNewMsgCount with no parameters; the reply is wrapped in IntResult.
	 */
	@Override
	public synchronized IntResult getMsgNotRead() {
		this.resource = "OfflineMessage";
		this.method = "GetNewMsgCount";

		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new IntResult(resultMap);
	}

	@Override
	public synchronized GetUserPushMsgResult getUserPushMessage(int pageNumber) {
		this.resource = "PushMessage";
		this.method = "GetUserPushMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("pageNumber", pageNumber);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new GetUserPushMsgResult(resultMap);
	}

	/**
	 * The ID goes under the key MsgID, not the MessageID key the OfflineMessage calls use.
	 */
	@Override
	public synchronized BoolenResult deleteUserMessage(String ID) {
		this.resource = "PushMessage";
		this.method = "DeleteUserMessage";
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("MsgID", ID);
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, hashMap);
		return new BoolenResult(resultMap);
	}

	/**
	 * Sends no parameters; unlike deleteUserMessage, it names no single message.
	 */
	@Override
	public synchronized BoolenResult clearUserMessage() {
		this.resource = "PushMessage";
		this.method = "ClearUserMessage";
		Map<String, Object> resultMap = HttpUtil.HttpPost(context, "", resource,
				method, null, null);
		return new BoolenResult(resultMap);
	}
}
