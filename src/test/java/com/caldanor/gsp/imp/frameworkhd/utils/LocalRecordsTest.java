/*
 * Checks three local stores through the application context: UserBehaviorInfo click counts,
 * SaveNotificationInfo notices and ZipToFile unpacking. Reads go through a new object each time,
 * so the assertions show the data lives in private files rather than in the instance that wrote
 * it. The notice test also reads notify_info.xml directly through PropertiesConfig to find the
 * newest key.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 点击次数和最近通知记在私有文件里，新建的对象也读得到；ZIP 包按其中的路径解压 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalRecordsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clickCountsAreKeptAcrossInstancesUntilCleared() {
		// Counts are written as strings and read back as ints.
		UserBehaviorInfo writer = new UserBehaviorInfo(context);
		writer.setSysConfigInfo("sys://mail", "3");
		writer.setAppConfigInfo("app-1", "5");

		UserBehaviorInfo reader = new UserBehaviorInfo(context);
		assertEquals(3, reader.getsysConfigInfo("sys://mail"));
		// A key that was never set reads as 0 rather than failing.
		assertEquals(0, reader.getsysConfigInfo("sys://unknown"));
		HashMap<String, Object> apps = reader.getAllAppConfigInfo();
		assertEquals(5, apps.get("app-1"));

		reader.clearInfo();
		UserBehaviorInfo afterClear = new UserBehaviorInfo(context);
		// After clearInfo, a new instance sees 0 for earlier keys and an empty system map.
		assertEquals(0, afterClear.getappConfigInfo("app-1"));
		assertEquals(0, afterClear.getAllSysConfigInfo().size());
	}

	@Test
	public void onlyTheFiveNewestNoticesAreKept() throws InterruptedException {
		// With nothing stored, the result is null, not an empty array.
		assertNull(new SaveNotificationInfo(context).getAllNotifyInfo());
		for (int i = 1; i <= 6; i++) {
			new SaveNotificationInfo(context).setNotifyInfo("通知" + i);
			Thread.sleep(2); // 通知以毫秒时间为键
		}
		// Six notices were written and five remain, with the oldest one, 通知1, dropped.
		List<String> kept = Arrays.asList(new SaveNotificationInfo(context).getAllNotifyInfo());
		assertEquals(5, kept.size());
		assertFalse(kept.contains("通知1"));
		assertTrue(kept.contains("通知6"));
		// Keys are millisecond numbers, so the newest notice has the largest parsed key. Starting
		// from "0" works because every real key is larger.
		String newest = "0";
		for (String key : PropertiesConfig.getInstance("notify_info.xml", context).stringPropertyNames())
			newest = Long.parseLong(key) > Long.parseLong(newest) ? key : newest;
		assertEquals("通知6", new SaveNotificationInfo(context).getNotifyInfo(newest));
		// A key that is not present returns an empty string.
		assertEquals("", new SaveNotificationInfo(context).getNotifyInfo("0"));

		new SaveNotificationInfo(context).clearInfo();
		assertNull(new SaveNotificationInfo(context).getAllNotifyInfo());
	}

	@Test
	public void zipWithoutFolderEntriesUnpacksIntoItsFolders() throws Exception {
		File dir = context.getFilesDir();
		// The archive holds only a file entry with no entry for the widget folder, so unzip has to
		// create that folder itself.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "app.zip")))) {
			zip.putNextEntry(new ZipEntry("widget/index.html"));
			zip.write("<html/>".getBytes("UTF-8"));
		}
		// The arguments are the archive's folder, its file name and the target folder; out does
		// not exist beforehand.
		assertTrue(ZipToFile.unzip(dir.getPath(), "app.zip", dir.getPath() + "/out"));
		assertEquals("<html/>", new String(Files.readAllBytes(new File(dir, "out/widget/index.html").toPath()), "UTF-8"));
	}
}
