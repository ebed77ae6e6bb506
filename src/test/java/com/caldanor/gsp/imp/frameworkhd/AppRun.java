package com.caldanor.gsp.imp.frameworkhd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
		MySharedPreference.preferences = null;
		MyApplication.getInstance().clearServerIP();
		MyApplication.getInstance().clearGSPState();
	}

	/** Starts the stub server and points the app's outside hosts at it (the server itself is not yet configured). */
	public static StubServer server() {
		fresh();
		StubServer server = StubServer.start();
		Context c = app();
		MySharedPreference.saveInfo(c, MySharedPreference.DEMO_HOST, server.address());
		MySharedPreference.saveInfo(c, MySharedPreference.TELEMETRY_HOST, server.address());
		MySharedPreference.saveInfo(c, MySharedPreference.DEVICE_INFO_HOST, server.address());
		MySharedPreference.saveInfo(c, MySharedPreference.MDM_URL, "http://" + server.address() + "/api?");
		return server;
	}

	/** Runs the main looper (posts from worker threads, timers, xUtils callbacks) until cond holds. */
	public static void until(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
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
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type, long millis) {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null
				&& started[0].getComponent() != null
				&& started[0].getComponent().getClassName().equals(type.getName()), millis);
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The latest dialog shown, once it is showing. */
	public static Dialog dialog(long millis) {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), millis);
		return ShadowDialog.getLatestDialog();
	}

	/** The texts a person sees under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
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
