/*
 * Stand-in (stubs/) for the three outside servers the app talks to, none of which can be had here:
 * - the GSP/IMP backend: POST /cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx
 *   ?resource=R&method=M (utils/HttpUtil, api/WebServiceImpl, api/APIService), and its files
 *   (icons, APK, home page, web app and its zip) under /cwbase/files/;
 * - the MDM server (api/APIService MDMURL): POST /api?module=mdm&method=check_state|device_register;
 * - the telemetry/feedback host (api/WebServiceImpl): POST /mobile/DeviceCollection,
 *   /analytics/mobile/UserBehavior, /analytics/mobile/feedback/add.
 * Each start loads fresh state from stubs/server/data.json and serves it on
 * 127.0.0.1 (port -Dstub.port, else a free one). Replies follow the client's rules: 200 with a body,
 * or 500 with {"ErrorType","Message","ErrorLevel"}; raw text where the client reads raw text.
 * Errors carry ErrorLevel data.ErrorLevel (default 1: toast; 2 warning, 3 error dialog).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Requests run on the pool's threads. handle reads the request outside the lock and does all state
 * work inside synchronized(this), the lock the test hooks also take.
 */
public class StubServer implements HttpHandler {
	private static final String API = "/cwbase/gsp/webservice/RESTFulWebService/RestFulServiceForIMP.ashx";
	/** The key of utils/EncryptUtil (AES/ECB/PKCS5Padding, Base64). */
	private static final byte[] KEY = "CaldanorGspImpHD".getBytes(UTF_8);
	/** Calls the client sends without a session (ignoreGSPState=true). */
	private static final Set<String> OPEN = Set.of("ServerInfo/CheckUpdate", "ServerInfo/GetServerInfo",
			"Login/login", "Login/ReSetPassword", "ResetPassword/GetMode",
			"ResetPassword/SendNewCaptcha", "ResetPassword/VerifyCaptcha", "ResetPassword/ReSetPassword");
	/**
	 * Bodies posted here are only recorded for received(path) and answered "true".
	 */
	private static final Set<String> TELEMETRY = Set.of("/mobile/DeviceCollection",
			"/analytics/mobile/UserBehavior", "/analytics/mobile/feedback/add");
	/**
	 * Only these app fields go out in lists. Enabled, Recommended, Description, Pictures and Funcs
	 * stay on the server or come from their own calls.
	 */
	private static final String[] APP_KEYS = {"ID", "Ico", "Name", "Size", "AppType", "Version", "Note",
			"LastModifyTime", "Uri", "Group", "IsMustHave", "Identifiers"};

	private final JSONObject data;
	private final File files;
	private final HttpServer http;
	private final ExecutorService pool;
	/**
	 * Keyed by session id. A user may hold several, but activate leaves the user only the one it
	 * activates.
	 */
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String[]> captchas = new HashMap<>(); // UserCode -> {captcha, expiry}
	private final Map<String, String> tokens = new HashMap<>(); // reset token -> UserCode
	/**
	 * Keys keep first-arrival order, and each list keeps bodies oldest first.
	 */
	private final Map<String, List<String>> received = new LinkedHashMap<>();
	/**
	 * Never cleared, so a certificate's RandomMsg stays refused for the life of this server.
	 */
	private final Set<String> signed = new HashSet<>(); // certificate serial + RandomMsg of each certificate login
	private final SecureRandom random = new SecureRandom();

	/**
	 * active false means another station holds the user's active session, and this one waits for
	 * Login/RecoverLogin.
	 */
	private static class Session {
		String id, station;
		JSONObject user;
		boolean active;
	}

	/**
	 * type becomes ErrorType in the reply. "NotFound" answers 404, every other type 500.
	 */
	private static class Fail extends RuntimeException {
		final String type;

		Fail(String type, String message) {
			super(message);
			this.type = type;
		}
	}

	private static Fail fail(String message) {
		return new Fail("GSPException", message);
	}

	// ---- start, stop and test hooks ----

	public static StubServer start() {
		try {
			// The path is relative to the working directory, so start from the folder that holds
			// stubs/.
			return new StubServer(new File("stubs/server/data.json"));
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	private StubServer(File dataFile) throws Exception {
		// Changes made by calls live only in memory; nothing is written back to the file.
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
		files = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		// Daemon threads, so a server left running does not keep the JVM from exiting.
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		// Bound to loopback only. Port 0 lets the system pick one, which address() then reports,
		// and backlog 0 means the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
				Integer.getInteger("stub.port", 0)), 0);
		http.setExecutor(pool);
		http.createContext("/", this);
		http.start();
	}

	public static void main(String[] args) {
		System.out.println("stub server at " + start().address());
	}

	/** "127.0.0.1:PORT", the form the app keeps as its server address. */
	public String address() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		// stop(0) closes without waiting for open exchanges, and shutdownNow then interrupts the
		// pool's threads.
		http.stop(0);
		pool.shutdownNow();
	}

	/** The captcha last sent to this user (there is no real SMS or mail), or null. */
	public synchronized String captchaOf(String userCode) {
		String[] c = captchas.get(userCode);
		return c == null ? null : c[0];
	}

	/** Bodies posted to a telemetry/feedback path, oldest first. */
	public synchronized List<String> received(String path) {
		// A copy, so the caller's list neither changes with later posts nor is read outside the
		// lock.
		return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
	}

	/** Queues a push message for a user, as the server side does; returns its ID. */
	public synchronized String push(String userCode, String appID, String title, String content, String uri) {
		String id = UUID.randomUUID().toString();
		try {
			// Appended last; newestFirst reverses the array, so the newest push is listed first.
			data.getJSONArray("PushMessages").put(new JSONObject().put("ID", id).put("Receiver", userCode)
					.put("AppID", appID).put("Title", title).put("Content", content).put("Uri", uri)
					.put("MessageType", "1").put("CreateTime", now()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return id;
	}

	/** Ends every session, as a server restart does: the next call with one gets InvalidContextException. */
	public synchronized void endSessions() {
		sessions.clear();
	}

	/** The live state (data.json as loaded, changed by the calls); tests may adjust it. */
	public JSONObject data() {
		return data;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8", body;
		int code = 200;
		byte[] out = null;
		try {
			// Query and body are read before taking the lock, so a slow upload does not hold up
			// other requests.
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			String in = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			synchronized (this) {
				if (path.startsWith("/cwbase/files/")) {
					// 14 is the length of "/cwbase/files/".
					File f = new File(files, path.substring(14));
					// The canonical check keeps "../" paths inside the files folder. The added
					// separator stops a sibling like "filesX" from matching, and directories
					// answer 404 too.
					if (!f.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator) || !f.isFile())
						throw new Fail("NotFound", path);
					out = Files.readAllBytes(f.toPath());
					type = contentType(f.getName());
					body = null;
				} else if (path.equals(API)) {
					String call = query.get("resource") + "/" + query.get("method");
					Map<String, String> f = form(in);
					// && binds before ||, so GetPassWordComplexity is open only when appCode is
					// sent; otherwise it needs a session like other calls.
					boolean open = OPEN.contains(call) || call.equals("UserInfo/GetPassWordComplexity") && f.containsKey("appCode");
					// Only Login/RecoverLogin accepts a session still waiting for activation.
					Session s = open ? null : session(ex, call.equals("Login/RecoverLogin"));
					// Relative push Uris are made absolute against the request's Host header.
					Object r = gsp(call, f, s, ex.getRequestHeaders().getFirst("Host"));
					// A String result goes out as raw text (an id, "true"), a JSONObject or
					// JSONArray as JSON text.
					body = r.toString();
				} else if (path.equals("/api") && "mdm".equals(query.get("module"))) {
					body = mdm(query.get("method"), form(in)).toString();
				} else if (TELEMETRY.contains(path)) {
					received.computeIfAbsent(path, k -> new ArrayList<>()).add(in);
					body = "true";
				} else {
					throw new Fail("NotFound", path);
				}
			}
		} catch (Fail e) {
			code = "NotFound".equals(e.type) ? 404 : 500;
			body = error(e.type, e.getMessage());
		} catch (Exception e) {
			code = 500;
			body = error("GSPException", e.toString());
		}
		// out is set only when a file was read; every other path, errors included, has a body.
		if (out == null)
			out = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		// Sent on every API reply, errors included.
		if (path.equals(API))
			ex.getResponseHeaders().set("IMPVersion", data.optString("ServerVersion"));
		// -1 tells HttpServer there is no body; 0 would mean a chunked one.
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0)
			ex.getResponseBody().write(out);
		ex.close();
	}

	private String error(String type, String message) {
		try {
			// Every error carries the same ErrorLevel, taken from data (1 if absent).
			return new JSONObject().put("ErrorType", type).put("Message", message).put("ErrorLevel", data.optInt("ErrorLevel", 1)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String contentType(String name) {
		// A name without a dot yields the whole name here and so falls to octet-stream.
		String ext = name.substring(name.lastIndexOf('.') + 1);
		switch (ext) {
		case "html": return "text/html; charset=utf-8";
		case "png": return "image/png";
		case "apk": return "application/vnd.android.package-archive";
		case "zip": return "application/zip";
		default: return "application/octet-stream";
		}
	}

	/** Parses a query string or a form body (application/x-www-form-urlencoded, UTF-8). */
	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<>();
		if (text != null && !text.isEmpty())
			for (String pair : text.split("&")) {
				// A pair without '=' maps its key to "". A repeated key keeps its last value, and
				// URLDecoder turns '+' into a space.
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				map.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
			}
		return map;
	}

	/** Finds the session of the request's GSPState0 cookie (Base64 of "SessionID:..&UserCode:.."). */
	private Session session(HttpExchange ex, boolean pendingToo) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie"), id = null;
		if (cookie != null)
			for (String part : cookie.split(";")) {
				part = part.trim();
				if (part.startsWith("GSPState0="))
					try {
						// 10 is the length of both "GSPState0=" and "SessionID:". A GSPState0 that
						// is not Base64 clears any id found before it.
						for (String kv : new String(Base64.getDecoder().decode(part.substring(10)), UTF_8).split("&"))
							if (kv.startsWith("SessionID:"))
								id = kv.substring(10);
					} catch (IllegalArgumentException e) {
						id = null;
					}
			}
		Session s = id == null ? null : sessions.get(id);
		// Reads as s == null || (!s.active && !pendingToo), so a pending session passes only for
		// RecoverLogin.
		if (s == null || !s.active && !pendingToo)
			throw new Fail("InvalidContextException", "登录已失效，请重新登录");
		return s;
	}

	// ---- the backend's calls ----

	private Object gsp(String call, Map<String, String> f, Session s, String host) throws Exception {
		JSONObject u = s == null ? null : s.user;
		JSONArray users = data.getJSONArray("Users");
		// Password recovery came with server version 5.0: an older server refuses it (client: ServerNotSupportDlg).
		if (call.startsWith("ResetPassword/") && older(data.optString("ServerVersion"), "5.0"))
			throw fail("服务器版本不支持找回密码，请升级服务器至5.0或以上");
		switch (call) {
		case "ServerInfo/CheckUpdate": {
			JSONObject c = new JSONObject(f.getOrDefault("ClientContext", "{}")), up = data.getJSONObject("Update");
			// Opinion: 3 other product, 2 below MinVersion, 1 below Version, 0 current. With
			// MinVersion 2.0 and Version 2.3, client 2.1 gets 1 and 1.9 gets 2.
			String v = c.optString("ClientVersion");
			// 3: the client is another product than the one this server updates.
			int opinion = !up.getString("ProductID").equals(c.optString("ProductID")) ? 3
					: older(v, up.getString("MinVersion")) ? 2 : older(v, up.getString("Version")) ? 1 : 0;
			// Description and URL are sent only when there is an update.
			return new JSONObject().put("UpdateOpinion", opinion)
					.put("UpdateDescription", opinion == 0 ? "" : up.optString("Description"))
					.put("UpdateUrl", opinion == 0 ? "" : up.optString("Url"));
		}
		case "ServerInfo/GetServerInfo":
			return pick(data, "ServerVersion", "LicenseOrg", "AppInstances", "ClientAuthTypes");
		case "Login/login":
			return login(new JSONObject(f.get("context")));
		case "Login/RecoverLogin":
			// activate drops the user's other sessions, so the other station's next call fails
			// with InvalidContextException.
			activate(s);
			return "true";
		case "Login/LogOut":
			sessions.remove(s.id);
			// The push binding is cleared only when the logout names the channel still bound, so a
			// logout from a replaced device leaves the newer binding.
			if (u.optString("ChannelID").equals(f.get("ChannelID"))) {
				u.remove("ChannelID");
				u.remove("PushUserID");
			}
			return "true";
		case "Login/ReSetPassword": {
			// This call is open: the old password stands in for a session, and clearing
			// MustChangePassword lets the next login through.
			instance(f.get("appCode"));
			JSONObject user = find(users, "UserCode", f.get("UserCode"));
			if (user == null || !user.getString("Password").equals(decrypt(f.get("OldPassword"))))
				throw fail("用户名或原口令错误");
			// policy throws before the put, so a too-short new password leaves the old one.
			user.put("Password", policy(decrypt(f.get("NewPassword")))).put("MustChangePassword", false);
			return "true";
		}
		case "Initialization/Initialize":
			return new JSONObject().put("HomePageUri", data.getString("HomePageUri"))
					.put("DefaultFragment", data.getString("DefaultFragment")).put("MobileApps", myApps(u));
		case "MobileApp/GetRecommendApp":
			return apps(a -> a.optBoolean("Recommended"));
		case "MobileApp/GetLatestApp": {
			List<JSONObject> list = list(apps(a -> true));
			// Times compare as text, which orders "yyyy-MM-dd HH:mm:ss" correctly. Newest comes
			// first, and apps without a time come last.
			list.sort((a, b) -> b.optString("LastModifyTime").compareTo(a.optString("LastModifyTime")));
			return new JSONArray(list);
		}
		case "MobileApp/GetAppGroups": {
			JSONArray groups = new JSONArray();
			for (JSONObject g : list(data.getJSONArray("Groups")))
				groups.put(pick(g, "Code", "Name").put("Total", apps(a -> g.optString("Code").equals(a.optString("Group"))).length()));
			return groups;
		}
		case "MobileApp/GetEnabledAppbyGroup":
			return apps(a -> a.optString("Group").equals(f.get("group")));
		case "MobileApp/SearchApp": {
			// An empty name matches every enabled app.
			String name = f.getOrDefault("appName", "").trim().toLowerCase();
			return apps(a -> a.optString("Name").toLowerCase().contains(name));
		}
		case "MobileApp/AddUsersApp": {
			JSONObject app = find(data.getJSONArray("Apps"), "ID", f.get("AppID"));
			// Disabled apps cannot be added, and an app already held is not added twice.
			if (app == null || !app.optBoolean("Enabled"))
				throw fail("应用不存在或已停用");
			if (!contains(u.getJSONArray("Apps"), app.getString("ID")))
				u.getJSONArray("Apps").put(app.getString("ID"));
			return "true";
		}
		case "MobileApp/RemoveUsersApp": {
			JSONObject app = find(data.getJSONArray("Apps"), "ID", f.get("AppID"));
			// An unknown AppID is no error. The loop runs backwards so removals keep the indices
			// right, and it drops every copy.
			if (app != null && app.optBoolean("IsMustHave"))
				throw fail("必备应用不能删除");
			JSONArray mine = u.getJSONArray("Apps");
			for (int i = mine.length() - 1; i >= 0; i--)
				if (mine.getString(i).equals(f.get("AppID")))
					mine.remove(i);
			return "true";
		}
		case "MobileApp/GetAppExtendedInfo": {
			JSONObject app = find(data.getJSONArray("Apps"), "ID", f.get("AppID"));
			return app == null ? new JSONObject() : pick(app, "Description", "Pictures");
		}
		case "MobileAppFunc/GetAppFuncs": {
			JSONObject app = find(data.getJSONArray("Apps"), "ID", f.get("AppID"));
			return app == null || !app.has("Funcs") ? new JSONArray() : app.getJSONArray("Funcs");
		}
		case "UserInfo/GetUserBaseInfo":
			return pick(u, "UserName", "UserEmail", "UserTelNumber").put("IsADUser", u.optBoolean("IsADUser"))
					.put("HasPic", !u.optString("Head").isEmpty());
		case "UserInfo/GetUserHead":
			return u.optString("Head");
		case "UserInfo/ModifyHead":
			// Decoded only to refuse text that is not Base64 (500); the text is stored as sent.
			Base64.getDecoder().decode(f.getOrDefault("Head", ""));
			u.put("Head", f.getOrDefault("Head", ""));
			return "true";
		case "UserInfo/ModifyEmail":
			u.put("UserEmail", f.getOrDefault("Email", ""));
			return "true";
		case "UserInfo/ModifyPhoneNumber":
			u.put("UserTelNumber", f.getOrDefault("PhoneNumber", ""));
			return "true";
		case "UserInfo/ModifyPassword":
			// decrypt gives null for bad input, which never matches, so it reads as a wrong old
			// password.
			if (!u.getString("Password").equals(decrypt(f.get("oldPsd"))))
				throw fail("原口令错误");
			u.put("Password", policy(decrypt(f.get("newPsd"))));
			return "true";
		case "UserInfo/GetPassWordComplexity":
			return new JSONObject().put("description", policyText());
		case "UserInfo/SearchGSPUser": {
			String name = f.getOrDefault("userName", "").trim().toLowerCase();
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject user : list(users))
				if (user.getString("UserName").toLowerCase().contains(name) || user.getString("UserCode").toLowerCase().contains(name))
					hits.add(pick(user, "UserCode", "UserName"));
			return page(hits, f);
		}
		case "ResetPassword/GetMode":
			instance(f.get("appCode"));
			return String.valueOf(data.getInt("ResetMode"));
		case "ResetPassword/SendNewCaptcha": {
			instance(f.get("AppCode"));
			JSONObject user = find(users, "UserCode", f.get("UserCode"));
			if (user == null)
				throw fail("用户不存在");
			// ResetMode 0 sends to the phone number, any other value to the email.
			String to = user.optString(data.getInt("ResetMode") == 0 ? "UserTelNumber" : "UserEmail");
			if (to.isEmpty())
				throw fail(data.getInt("ResetMode") == 0 ? "该用户未登记手机号" : "该用户未登记邮箱");
			// %06d keeps leading zeros (42 gives "000042"). The expiry is 300000 ms, five minutes,
			// and a new send replaces the old captcha.
			String captcha = String.format("%06d", random.nextInt(1000000));
			captchas.put(user.getString("UserCode"), new String[] {captcha, String.valueOf(System.currentTimeMillis() + 300000)});
			System.out.println("stub server: captcha " + captcha + " sent to " + to);
			return "{}";
		}
		case "ResetPassword/VerifyCaptcha": {
			String[] c = captchas.get(f.get("UserCode"));
			if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(f.get("Captcha")))
				throw fail("验证码错误或已过期");
			// Removed on success, so a captcha verifies once.
			captchas.remove(f.get("UserCode"));
			// The token is 32 hex digits, bound to this UserCode.
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, f.get("UserCode"));
			return token;
		}
		case "ResetPassword/ReSetPassword": {
			JSONObject user = find(users, "UserCode", f.get("UserCode"));
			// The token must have been issued for this same user.
			if (user == null || !user.getString("UserCode").equals(tokens.get(f.get("Token"))))
				throw fail("重置凭证无效，请重新获取验证码");
			user.put("Password", policy(decrypt(f.get("password")))).put("MustChangePassword", false);
			// Removed only after policy passed, so a too-short password can be retried with the
			// same token.
			tokens.remove(f.get("Token"));
			return "true";
		}
		case "OfflineMessage/GetReceivedMessages": {
			List<JSONObject> rows = new ArrayList<>();
			// Messages are appended in send order, so reversing lists the newest first.
			for (JSONObject m : newestFirst("Messages")) {
				JSONObject r = receipt(m, u);
				// Deleted hides the message from this receiver only; the sender's list is not
				// affected.
				if (r != null && !r.optBoolean("Deleted"))
					rows.add(new JSONObject().put("MESSAGEID", m.getString("ID")).put("TOPIC", m.getString("Topic"))
							.put("SENDTIME", m.getString("SendTime")).put("SENDER", name(m.getString("Sender")))
							.put("STATE", r.getString("State")));
			}
			return page(rows, f);
		}
		case "OfflineMessage/GetSendedMessages": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : newestFirst("Messages"))
				if (m.getString("Sender").equals(u.getString("UserCode")) && !m.optBoolean("SenderDeleted")) {
					JSONArray targets = new JSONArray();
					for (JSONObject r : list(m.getJSONArray("Receipts")))
						targets.put(name(r.getString("UserCode")));
					rows.add(new JSONObject().put("MESSAGEID", m.getString("ID")).put("TOPIC", m.getString("Topic"))
							.put("SENDTIME", m.getString("SendTime")).put("Targets", targets));
				}
			return page(rows, f);
		}
		case "OfflineMessage/GetMessage": {
			JSONObject m = message(f.get("MessageID"));
			// Only the sender or a receiver may read it, even after either has deleted it.
			if (!m.getString("Sender").equals(u.getString("UserCode")) && receipt(m, u) == null)
				throw fail("无权查看该消息");
			JSONArray receivers = new JSONArray();
			for (JSONObject r : list(m.getJSONArray("Receipts")))
				receivers.put(pick(find(users, "UserCode", r.getString("UserCode")), "UserCode", "UserName"));
			// A sender who is no user (e.g. a system notice) is left out.
			JSONObject sender = find(users, "UserCode", m.getString("Sender"));
			return pick(m, "ID", "Topic", "Content", "SendTime").put("Receivers", receivers)
					.put("Sender", sender == null ? null : pick(sender, "UserCode", "UserName"));
		}
		case "OfflineMessage/SendMessage": {
			JSONObject msg = new JSONObject(f.get("Message"));
			JSONArray receipts = new JSONArray();
			List<String> codes = new ArrayList<>();
			for (JSONObject r : list(msg.getJSONArray("Receivers"))) {
				String code = r.optString("UserCode");
				// One unknown receiver refuses the whole send and stores nothing. A receiver named
				// twice gets one receipt.
				if (find(users, "UserCode", code) == null)
					throw fail("收件人不存在：" + r.optString("UserName", code));
				if (!codes.contains(code)) {
					codes.add(code);
					// State "0" is what GetNewMsgCount counts.
					receipts.put(new JSONObject().put("UserCode", code).put("State", "0"));
				}
			}
			String id = UUID.randomUUID().toString();
			data.getJSONArray("Messages").put(new JSONObject().put("ID", id).put("Sender", u.getString("UserCode"))
					.put("Topic", msg.optString("Topic")).put("Content", msg.optString("Content"))
					.put("SendTime", now()).put("Receipts", receipts));
			return id;
		}
		case "OfflineMessage/RemoveReceivedMessage": {
			JSONObject r = receipt(message(f.get("MessageID")), u);
			if (r == null)
				throw fail("消息不存在");
			r.put("Deleted", true);
			return "true";
		}
		case "OfflineMessage/RemoveSendedMessage": {
			JSONObject m = message(f.get("MessageID"));
			if (!m.getString("Sender").equals(u.getString("UserCode")))
				throw fail("消息不存在");
			m.put("SenderDeleted", true);
			return "true";
		}
		case "OfflineMessage/UpdateReceivedMessageState": {
			JSONObject r = receipt(message(f.get("messageID")), u);
			if (r == null)
				throw fail("消息不存在");
			// The new state is stored as sent, unchecked.
			r.put("State", f.get("newState"));
			return "true";
		}
		case "OfflineMessage/GetNewMsgCount": {
			int n = 0;
			for (JSONObject m : list(data.getJSONArray("Messages"))) {
				JSONObject r = receipt(m, u);
				if (r != null && !r.optBoolean("Deleted") && "0".equals(r.getString("State")))
					n++;
			}
			return String.valueOf(n);
		}
		case "PushMessage/GetUserPushMessage": {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : myPushes(u))
				rows.add(pick(p, "Receiver", "ID", "AppID", "Title", "Content", "MessageType", "CreateTime")
						.put("Uri", absolute(p.optString("Uri"), host)));
			return page(rows, f);
		}
		case "PushMessage/DeleteUserMessage": {
			JSONObject p = find(data.getJSONArray("PushMessages"), "ID", f.get("MsgID"));
			if (p == null || !p.getString("Receiver").equals(u.getString("UserCode")))
				throw fail("消息不存在");
			// Soft delete: the lists, ClearUserMessage and CheckMessageUnRead all treat the push
			// as gone.
			p.put("Deleted", true);
			return "true";
		}
		case "PushMessage/ClearUserMessage":
			for (JSONObject p : myPushes(u))
				p.put("Deleted", true);
			return "true";
		case "PushMessage/GetPushMessage": {
			JSONArray rows = new JSONArray();
			for (JSONObject p : myPushes(u))
				if (!p.optBoolean("Delivered")) {
					p.put("Delivered", true);
					rows.put(pick(p, "ID", "Title", "Content").put("Uri", absolute(p.optString("Uri"), host)));
				}
			return rows;
		}
		case "PushMessage/CheckMessageUnRead": {
			JSONObject p = find(data.getJSONArray("PushMessages"), "ID", f.get("PushMsgID"));
			// "0" only for an undeleted push of this user; an unknown, foreign or deleted one
			// gives "1".
			return p != null && p.getString("Receiver").equals(u.getString("UserCode")) && !p.optBoolean("Deleted") ? "0" : "1";
		}
		case "PushMessage/BindAndroidPushChannel":
			// One binding per user, so a later bind from any device replaces it.
			u.put("ChannelID", f.getOrDefault("ChannelID", "")).put("PushUserID", f.getOrDefault("PushUserID", ""));
			return "[]";
		default:
			throw fail("不支持的调用：" + call);
		}
	}

	private JSONObject login(JSONObject c) throws Exception {
		// AppCode must name an AppInstance, for every login type.
		instance(c.optString("AppCode"));
		String type = c.optString("TypeCode");
		JSONObject user;
		if ("Certificate".equals(type)) {
			user = certificateUser(c);
		} else {
			user = find(data.getJSONArray("Users"), "UserCode", c.optString("UserID"));
			// A Windows login needs an AD user and the configured Domain (case ignored). Otherwise
			// it fails with the same message as a wrong password.
			if (user != null && "Windows".equals(type) && (!user.optBoolean("IsADUser")
					|| !data.getString("Domain").equalsIgnoreCase(c.optString("DomainPath"))))
				user = null;
			if (user == null || !user.getString("Password").equals(decrypt(c.optString("Password"))))
				throw fail("用户名或口令错误");
		}
		// Returns before any session exists, so the password must first be changed through
		// Login/ReSetPassword.
		if (user.optBoolean("MustChangePassword"))
			return new JSONObject().put("LoginResult", "NeedModifyPassword");
		Session s = new Session();
		s.id = UUID.randomUUID().toString().replace("-", "");
		s.user = user;
		s.station = c.optString("Station");
		// Logged in on another device: the new session waits for RecoverLogin.
		s.active = true;
		// Another active session on a different station makes this one pending. One on the same
		// station is replaced by activate below.
		for (Session o : sessions.values())
			if (o.user == user && o.active && !o.station.equals(s.station))
				s.active = false;
		// Stored before activate, which removes every other session of the user.
		sessions.put(s.id, s);
		if (s.active)
			activate(s);
		JSONObject r = new JSONObject().put("LoginResult", s.active ? "Success" : "UserLogined")
				.put("GSPState", "SessionID:" + s.id + "&UserCode:" + user.getString("UserCode") + "&UserName:"
						+ user.getString("UserName") + "&SysOrgName:" + user.optString("SysOrgName")
						+ "&MobileSystem:android&MobileSystemVersion:" + c.optString("MobileSystemVersion"))
				.put("IsEnableMDM", user.optBoolean("EnableMDM"));
		// MDMUserToken is the UserCode, which mdm() checks as user_code.
		if (user.optBoolean("EnableMDM"))
			r.put("ImpCloudID", data.getJSONObject("Mdm").getString("ImpCloudID"))
					.put("MDMUserAuthType", data.getJSONObject("Mdm").getString("AuthType"))
					.put("MDMUserToken", user.getString("UserCode"));
		return r;
	}

	/** Certificate login: the signature over RandomMsg must verify with the certificate sent, whose serial names the user;
	 *  a RandomMsg that certificate has signed for a login before is refused, so a captured login cannot be replayed. */
	private JSONObject certificateUser(JSONObject c) throws JSONException {
		try {
			// Any parse, validity or signature error falls to the same refusal as a failed check.
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
					new ByteArrayInputStream(Base64.getDecoder().decode(c.getString("CertBase64String"))));
			cert.checkValidity();
			// The certificate's own signature algorithm is used, so RandomMsg must be signed with
			// that algorithm.
			Signature sig = Signature.getInstance(cert.getSigAlgName());
			sig.initVerify(cert);
			sig.update(c.getString("RandomMsg").getBytes(UTF_8));
			// BigInteger hex is lower case without leading zeros: serial 255 gives "ff".
			// CertSerial and SerialNumber must use this form.
			String serial = cert.getSerialNumber().toString(16);
			JSONObject user = find(data.getJSONArray("Users"), "CertSerial", serial);
			// signed.add comes last, so only a login that passed every other check uses up its
			// RandomMsg.
			if (sig.verify(Base64.getDecoder().decode(c.getString("SignedMsg"))) && serial.equals(c.optString("SerialNumber")) && user != null
					&& signed.add(serial + ":" + c.getString("RandomMsg")))
				return user;
		} catch (Exception e) {
			// falls through to the refusal
		}
		throw fail("证书认证失败");
	}

	/** Makes the session the user's only active one. */
	private void activate(Session s) {
		sessions.values().removeIf(o -> o != s && o.user == s.user);
		s.active = true;
	}

	// ---- MDM ----

	/** Reply {"state":0..5,"require_fields":[..],"message":..} or {"error":..} (bean/GetDeviceCheckResult). */
	private JSONObject mdm(String method, Map<String, String> f) throws JSONException {
		JSONObject mdm = data.getJSONObject("Mdm"), r = new JSONObject();
		JSONArray required = mdm.getJSONArray("RequiredFields");
		// Refusals here are 200 replies with an "error" key, not 500.
		if (!mdm.getString("ImpCloudID").equals(f.get("tenant_id")) || find(data.getJSONArray("Users"), "UserCode", f.get("user_code")) == null)
			return r.put("error", "租户或用户无效");
		JSONArray devices = mdm.getJSONArray("Devices");
		JSONObject dev = find(devices, "udid", f.get("udid"));
		if ("device_register".equals(method)) {
			// Required fields are checked only on register, before any change.
			for (int i = 0; i < required.length(); i++)
				if (f.getOrDefault(required.getString(i), "").isEmpty())
					return r.put("error", "缺少必填项：" + required.getString(i));
			// Upserts by udid. Every form field is copied, and each register resets the state to
			// RegisterState.
			if (dev == null)
				devices.put(dev = new JSONObject());
			for (Map.Entry<String, String> e : f.entrySet())
				dev.put(e.getKey(), e.getValue());
			dev.put("state", mdm.getInt("RegisterState"));
		}
		r.put("state", dev == null ? 0 : dev.getInt("state")).put("message", dev == null ? "" : dev.optString("message"));
		// An unregistered device gets state 0 with the fields it must send.
		if (dev == null)
			r.put("require_fields", required);
		return r;
	}

	// ---- helpers on the data ----

	private void instance(String appCode) throws JSONException {
		// A null or unknown code is refused.
		if (find(data.getJSONArray("AppInstances"), "Code", appCode) == null)
			throw fail("应用实例不存在：" + appCode);
	}

	private String policyText() throws JSONException {
		return "口令长度不少于" + data.getInt("PasswordMinLength") + "位";
	}

	private String policy(String password) throws JSONException {
		if (password == null || password.length() < data.getInt("PasswordMinLength"))
			throw fail(policyText());
		return password;
	}

	/**
	 * Returns null for any failure, including null or non-Base64 text and a wrong key or padding.
	 */
	private static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Enabled apps that pass the filter, in the client's App shape. */
	private JSONArray apps(Predicate<JSONObject> filter) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : list(data.getJSONArray("Apps")))
			if (a.optBoolean("Enabled") && filter.test(a))
				out.put(pick(a, APP_KEYS));
		return out;
	}

	/** The user's apps plus every must-have app. */
	private JSONArray myApps(JSONObject u) throws JSONException {
		// A user without an Apps array gets only the must-have apps.
		return apps(a -> a.optBoolean("IsMustHave") || contains(u.optJSONArray("Apps"), a.optString("ID")));
	}

	private List<JSONObject> myPushes(JSONObject u) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : newestFirst("PushMessages"))
			if (p.getString("Receiver").equals(u.getString("UserCode")) && !p.optBoolean("Deleted"))
				out.add(p);
		return out;
	}

	private JSONObject message(String id) throws JSONException {
		JSONObject m = find(data.getJSONArray("Messages"), "ID", id);
		if (m == null)
			throw fail("消息不存在");
		return m;
	}

	private static JSONObject receipt(JSONObject m, JSONObject u) throws JSONException {
		// Null when the user is not a receiver of the message.
		return find(m.getJSONArray("Receipts"), "UserCode", u.getString("UserCode"));
	}

	private String name(String userCode) throws JSONException {
		JSONObject user = find(data.getJSONArray("Users"), "UserCode", userCode);
		// An unknown code is shown as the code itself.
		return user == null ? userCode : user.getString("UserName");
	}

	private List<JSONObject> newestFirst(String key) throws JSONException {
		List<JSONObject> l = list(data.getJSONArray(key));
		Collections.reverse(l);
		return l;
	}

	/** One page (pageNumber, 1-based; below 1 counts as 1) of PageSize rows. */
	private JSONArray page(List<JSONObject> rows, Map<String, String> f) throws JSONException {
		// A pageNumber that is not a number fails with 500. With PageSize 10, page 2 gives rows 10
		// to 19, and a page past the end is empty.
		int size = data.getInt("PageSize"), n = Math.max(1, Integer.parseInt(f.getOrDefault("pageNumber", "1")));
		JSONArray out = new JSONArray();
		for (int i = (n - 1) * size; i < Math.min(rows.size(), n * size); i++)
			out.put(rows.get(i));
		return out;
	}

	private static String absolute(String uri, String host) {
		return uri.startsWith("/") ? "http://" + host + uri : uri;
	}

	/**
	 * Compares numerically per part, counting missing or non-numeric parts as 0: "5" equals "5.0",
	 * "4.10" is newer than "4.9", and an empty version is older than "5.0".
	 */
	private static boolean older(String version, String than) {
		String[] a = version.split("\\."), b = than.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? num(a[i]) : 0, y = i < b.length ? num(b[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		// Local time, in a form that sorts correctly as text.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		// A null value, a missing key or an element that is not an object never matches; the first
		// match wins.
		for (int i = 0; array != null && i < array.length(); i++)
			if (value != null && array.optJSONObject(i) != null && value.equals(array.optJSONObject(i).optString(key, null)))
				return array.optJSONObject(i);
		return null;
	}

	private static boolean contains(JSONArray array, String value) {
		// A null array or a null value answers false.
		for (int i = 0; array != null && i < array.length(); i++)
			if (array.optString(i).equals(value))
				return true;
		return false;
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		// The objects are the live ones in data, so puts on them change the state; only the list
		// is new.
		for (int i = 0; i < array.length(); i++)
			l.add(array.getJSONObject(i));
		return l;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys)
			if (from.has(k))
				o.put(k, from.get(k));
		return o;
	}
}
