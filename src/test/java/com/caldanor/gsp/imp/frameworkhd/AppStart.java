package com.caldanor.gsp.imp.frameworkhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caldanor.gsp.imp.frameworkhd.ui.GuideActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/**
 * The start (README): the stub server, then MainActivity under Robolectric as a person opening the freshly
 * installed app; prints each screen it reaches. Only the host's part is here (creating the activities the
 * app starts, running the looper, the person's taps); the app's own classes do the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Set before JUnitCore starts the Robolectric runner.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// Exit code 0 only when every test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		StubServer server = AppRun.server();
		System.out.println("stub server: " + server.address());
		try {
			// The intent a home screen launcher sends.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			screen(Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
			// 首次安装：是否在桌面创建快捷方式（是）
			dialog().findViewById(R.id.ok_bt).performClick();

			// 引导页：逐页翻到最后一页，点进入
			GuideActivity guide = AppRun.next(GuideActivity.class, 5000);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				// One looper pass, so the page change is laid out before the children are read.
				AppRun.until(() -> true, 0);
				for (int c = 0; c < pager.getChildCount(); c++) {
					// The pager also keeps neighbouring pages as children; only the one whose left
					// edge equals scrollX is in view.
					if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
						System.out.println("== GuideActivity, page " + (i + 1));
						System.out.print(AppRun.texts(pager.getChildAt(c)));
					}
				}
			}
			guide.findViewById(R.id.skip_bt).performClick();

			// 未配置服务器：设置或体验演示（体验演示）
			dialog().findViewById(R.id.cancel_bt).performClick();
			IndexActivity index = AppRun.next(IndexActivity.class, 20000);
			// The services are created before waiting, so their work runs within the wait.
			services();
			// Three seconds of wall time, capped at ten, for async loads to settle before
			// printing.
			long settled = System.currentTimeMillis() + 3000;
			AppRun.until(() -> System.currentTimeMillis() > settled, 10000);
			screen(index);
		} finally {
			// Stopped in finally so a failed run does not leave the server open.
			server.stop();
		}
	}

	/** Creates the services the app has started, as the system would. */
	private static void services() throws Exception {
		Intent started;
		while ((started = shadowOf(AppRun.app()).getNextStartedService()) != null) {
			// Every started service intent must name its component, or this throws.
			Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, started).create().startCommand(0, 1);
			System.out.println("-- service " + type.getSimpleName() + " running");
		}
	}

	private static void screen(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppRun.texts(a.getWindow().getDecorView()));
		pages(a.getWindow().getDecorView());
	}

	/** The address each visible web view has loaded (Robolectric runs no page). */
	private static void pages(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			// Shows only the last address loaded.
			System.out.println("[web page] " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				pages(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static Dialog dialog() {
		Dialog d = AppRun.dialog(10000);
		System.out.println("-- dialog");
		System.out.print(AppRun.texts(d.getWindow().getDecorView()));
		return d;
	}
}
