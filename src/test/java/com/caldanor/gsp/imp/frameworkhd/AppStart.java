package com.caldanor.gsp.imp.frameworkhd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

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
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		StubServer server = AppRun.server();
		System.out.println("stub server: " + server.address());
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
			screen(main);
			// 首次安装：是否创建桌面快捷方式
			Dialog shortcut = dialog();
			shortcut.findViewById(R.id.ok_bt).performClick();

			GuideActivity guide = AppRun.next(GuideActivity.class, 5000);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				AppRun.until(() -> true, 0);
				System.out.println("== " + guide.getClass().getSimpleName() + " page " + (i + 1));
				for (int c = 0; c < pager.getChildCount(); c++) {
					android.view.View v = pager.getChildAt(c);
					System.out.println("child " + c + " left=" + v.getLeft() + " w=" + v.getWidth() + " scrollX=" + pager.getScrollX());
				}
			}
			guide.findViewById(R.id.skip_bt).performClick();
			// 未配置服务器：设置或演示
			Dialog config = dialog();
			config.findViewById(R.id.cancel_bt).performClick();

			IndexActivity index = AppRun.next(IndexActivity.class, 20000);
			screen(index);
			long t = System.currentTimeMillis() + 5000;
			AppRun.until(() -> System.currentTimeMillis() > t, 10000);
			screen(index);
			dialog();
		} finally {
			server.stop();
		}
	}

	private static void screen(Activity a) {
		System.out.println("== " + a.getClass().getSimpleName());
		System.out.print(AppRun.texts(a.getWindow().getDecorView()));
	}

	private static Dialog dialog() {
		Dialog d = AppRun.dialog(10000);
		System.out.println("-- dialog");
		System.out.print(AppRun.texts(d.getWindow().getDecorView()));
		return d;
	}
}
