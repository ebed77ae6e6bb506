package com.caldanor.gsp.imp.frameworkhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.MyAppFragment;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.ServerNotSupportDlg;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** The host's part in the screen tests and the start: the stub server, the settings, the looper, the next screen. */
public final class AppRun {
	private AppRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Forgets what a former test's application left in static fields (Robolectric makes a new one each test). */
	public static void fresh() {
		// Set to null so preferences are read again from this test's application.
		MySharedPreference.preferences = null;
		MyApplication.getInstance().clearServerIP();
		MyApplication.getInstance().clearGSPState();
		IndexActivity.myAppList = null;
		IndexActivity.homePageUri = null;
		MyAppFragment.handler = null;
		IndexActivity.handler = null;
		ServerNotSupportDlg.warningDlg = null;
	}

	/** Starts the stub server and points the app's outside hosts at it (the server itself is not yet configured);
	 *  the demo host is the same server under the name localhost, so that a configured 127.0.0.1 is no demo. */
	public static StubServer server() {
		fresh();
		// A tablet used by hand is in touch mode, so the windows opened from here on start in it.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		StubServer server = StubServer.start();
		Context c = app();
		MySharedPreference.saveInfo(c, MySharedPreference.DEMO_HOST, server.address().replace("127.0.0.1", "localhost"));
		MySharedPreference.saveInfo(c, MySharedPreference.TELEMETRY_HOST, server.address());
		MySharedPreference.saveInfo(c, MySharedPreference.DEVICE_INFO_HOST, server.address());
		MySharedPreference.saveInfo(c, MySharedPreference.MDM_URL, "http://" + server.address() + "/api?");
		return server;
	}

	/** Logs in from saved credentials (instance gsp01, user and password) through the app's LoginMethod, then opens the main screen as the app does. */
	public static IndexActivity index(StubServer server, String user, String password) {
		configure(server);
		remember(user, password);
		// An array because the lambda needs an effectively final holder. Once a message with what
		// 1 arrives, in[0] stays true.
		boolean[] in = new boolean[1];
		// A plain Activity hosts LoginMethod, so no login screen is shown.
		Activity login = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginMethod(login, new Handler(Looper.getMainLooper(), m -> in[0] |= m.what == 1)).login();
		until(() -> in[0], 10000);
		// Created directly rather than waiting for the app to start it.
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	/** index() as zhangsan, once the main screen shows his name (his base info has come). */
	public static IndexActivity signedIn(StubServer server) {
		IndexActivity index = index(server, "zhangsan", "123456");
		TextView name = (TextView) index.findViewById(R.id.person_name_text);
		// contentEquals because getText may return a Spanned rather than a String.
		until(() -> "张三".contentEquals(name.getText()), 10000);
		return index;
	}

	/** The login screen of the configured server, with user and password typed and login clicked. */
	public static LoginActivity login(StubServer server, String user, String password) {
		configure(server);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		return login;
	}

	/** Runs the main looper (posts from worker threads, timers, xUtils callbacks) until cond holds. */
	public static void until(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Runs what is due on the main looper without moving its clock. Posts from real
			// threads arrive during the sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// The condition is checked once before the deadline, so millis 0 still gives one pass.
			// fail() throws an AssertionError.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next activity the app starts, and creates it as the system would. */
	public static <T extends Activity> T next(Class<T> type, long millis) {
		return Robolectric.buildActivity(type, started(type, millis)).setup().get();
	}

	/** Waits for the next activity the app starts of that type, and gives its intent without creating it. */
	public static Intent started(Class<? extends Activity> type, long millis) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so activities of other types
		// started meanwhile are discarded.
		until(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& started[0].getComponent() != null
				&& started[0].getComponent().getClassName().equals(type.getName()), millis);
		return started[0];
	}

	/** Creates the next started service of that type (the app started it), as the system would. */
	public static <T extends android.app.Service> T service(Class<T> type) {
		Intent i;
		// Also consumes started services of other types that come before the match.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				return Robolectric.buildService(type, i).create().startCommand(0, 1).get();
			}
		}
		// fail() throws, so null is never returned.
		fail(type.getSimpleName() + " was not started");
		return null;
	}

	/** Waits until the latest toast shows this text. */
	public static void toast(String text, long millis) {
		// Until a toast is shown the latest text is null, which never equals text.
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()), millis);
	}

	/** The latest dialog shown, once it is showing. */
	public static Dialog dialog(long millis) {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), millis);
		return ShadowDialog.getLatestDialog();
	}

	/** The latest showing dialog that holds the view with this id (another, e.g. a loading dialog, may be on top). */
	public static Dialog dialogWith(int viewId, long millis) {
		final Dialog[] found = new Dialog[1];
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// Later dialogs overwrite earlier matches, so the latest showing one is kept.
				if (d.isShowing() && d.findViewById(viewId) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	/** The latest showing dialog whose texts hold this text. */
	public static Dialog dialogShowing(String text, long millis) {
		final Dialog[] found = new Dialog[1];
		until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.getWindow() != null && texts(d.getWindow().getDecorView()).contains(text)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		}, millis);
		return found[0];
	}

	/** Saves a configured server (its address, instance gsp01, user/password login), as the server settings do. */
	public static void configure(StubServer server) {
		Context c = app();
		MySharedPreference.saveInfo(c, "serverIP", server.address());
		MyApplication.getInstance().setServerIP(server.address());
		MySharedPreference.saveInfo(c, "appCode", "gsp01");
		MySharedPreference.saveInfo(c, "typeCode", "UserPassword");
	}

	/** Saves a remembered login (user and password), as the login screen does with its box ticked. */
	public static void remember(String user, String password) {
		Context c = app();
		MySharedPreference.saveInfo(c, "userName", user);
		MySharedPreference.saveInfo(c, "password", password);
		MySharedPreference.saveInfo(c, "isRememberStatus", true);
	}

	/** The server's record of a user (Users in its data). */
	public static JSONObject user(StubServer server, String code) throws JSONException {
		JSONArray users = server.data().getJSONArray("Users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("UserCode").equals(code)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** The text of the TextView with this id in a dialog. */
	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The titles (title_text) of a list's rows, without its refresh header and load-more footer. */
	public static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		// The adapter's count includes headers and footers, hence the index range.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			// With no convertView, each row is built fresh from the adapter.
			t.add(((TextView) a.getView(i, null, list).findViewById(R.id.title_text)).getText().toString());
		}
		return t;
	}

	/**
	 * A finger pressed near the top of a list as it is drawn, dragged down past its refresh header
	 * a frame a move, and lifted.
	 */
	public static void pull(View list) {
		frame();
		touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		// Sixteen moves, 20 px apart, from y 30 to 330: a 320 px drag below the 10 px press, with
		// a frame after each move.
		for (int y = 30; y <= 330; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
			frame();
		}
		touch(list, MotionEvent.ACTION_UP, 50, 330);
	}

	/** One frame of the main thread: due messages, then drawing. */
	private static void frame() {
		// Moves the looper clock by 16 ms, about one frame at 60 per second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
	}

	/** One touch event (MotionEvent action) at x, y on a view. */
	public static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The view under root that shows this text (e.g. a button with no id), or null. */
	public static View viewWithText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		// Depth first in child order; the first match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts a person sees under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An INVISIBLE or GONE view hides its whole subtree.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			// An empty box shows its hint instead, as a person would see it.
			if (t.length() == 0) {
				t = ((TextView) view).getHint();
			}
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
