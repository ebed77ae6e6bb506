/*
 * Drives the app's startup update check against a stub server whose update record is edited in
 * each test, then follows the offer dialog, the download progress and the installer request
 * through Robolectric. Each test builds MainActivity through start, and any extra edits to the
 * server data have to come before that call, because configure and the activity setup read the
 * record then. The server in the field is stopped after every test.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubServer;

/** 启动时的版本更新：强制（下载进度、安装）、与应用不匹配（下载失败可重试、退出）；可选升级见 StartTest。 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	/** The server offers version 1.1.0 (the app is 1.0.0); the app starts with a saved login. */
	private MainActivity start(String minVersion) throws Exception {
		// The record is edited before configure so that the app reads the changed Version and
		// MinVersion when it starts.
		server.data().getJSONObject("Update").put("Version", "1.1.0").put("MinVersion", minVersion);
		AppRun.configure(server);
		AppRun.remember("zhangsan", "123456");
		// The storage state is set before the activity is built, since setup runs the startup flow
		// at once.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void forcedUpdateDownloadsWithProgressThenOpensTheInstaller() throws Exception {
		// MinVersion equal to the offered 1.1.0 gives the forced case, and there the offer's
		// cancel button reads exit.
		MainActivity main = start("1.1.0");
		Dialog offer = AppRun.dialogShowing("修复若干问题", 10000);
		assertEquals(main.getString(R.string.exit), AppRun.text(offer, R.id.cancel_bt));
		offer.findViewById(R.id.ok_bt).performClick();
		// The progress dialog is located by its ratio_text view and kept, so that its final
		// percentage can be read after the download ends.
		Dialog progress = AppRun.dialogWith(R.id.ratio_text, 10000);
		// A one-element array lets the lambda store the intent it polls for, since a lambda can
		// only capture effectively final locals.
		Intent[] install = new Intent[1];
		AppRun.until(() -> (install[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent's data points at the downloaded file, and comparing its length with
		// the stub's app.apk shows the whole file arrived.
		File apk = new File(install[0].getData().getPath());
		assertEquals(new File("stubs/server/files/app.apk").length(), apk.length());
		assertTrue(AppRun.text(progress, R.id.ratio_text).startsWith("100%"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void appOfAnotherProductOffersItsDownloadAgainWhenItFails() throws Exception {
		// ProductID and Url are changed so the offer is for another product's package, whose
		// download this test expects to fail.
		server.data().getJSONObject("Update").put("ProductID", "GSPAppCenterPhone").put("Url", "/cwbase/files/phone.apk");
		MainActivity main = start("1.0.0");
		String download = main.getString(R.string.download_new_app);
		Dialog offer = AppRun.dialogShowing(download, 10000);
		offer.findViewById(R.id.ok_bt).performClick();
		// After the failure the update_fail toast appears, followed by a fresh offer dialog rather
		// than the same instance.
		AppRun.toast(main.getString(R.string.update_fail), 10000);
		Dialog again = AppRun.dialogShowing(download, 1000);
		assertTrue(again != offer);
		// Once the download has failed, no progress dialog may still be showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.ratio_text) != null));
		Button exit = (Button) again.findViewById(R.id.cancel_bt);
		assertEquals(main.getString(R.string.exit), exit.getText().toString());
		exit.performClick();
		assertTrue(main.isFinishing());
	}
}
