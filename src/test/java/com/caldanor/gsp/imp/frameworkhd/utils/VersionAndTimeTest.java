/*
 * Checks two pure helpers with fixed inputs: CompareVersion.isHasUpdate on a saved version against
 * a current version, and NotifyTimeFomat.getShowTime on yyyy-MM-dd HH:mm:ss timestamps relative to
 * the current clock.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CompareVersion（升级后重新显示引导页）与 NotifyTimeFomat（通知的相对时间） */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionAndTimeTest {

	@Test
	public void upgradeIsSeenOnlyWhenTheSavedVersionIsOlder() {
		// The result is true only when the second version is newer, comparing part by part, so
		// 1.0.9 to 1.1.0 counts as an update.
		assertTrue(CompareVersion.isHasUpdate("1.0.1", "1.0.2"));
		assertTrue(CompareVersion.isHasUpdate("1.0.9", "1.1.0"));
		assertTrue(CompareVersion.isHasUpdate("1.2.3", "2.0.0"));
		assertFalse(CompareVersion.isHasUpdate("1.1.0", "1.0.9"));
		assertFalse(CompareVersion.isHasUpdate("1.0.2", "1.0.2"));
		// A two-part saved version and a null saved version both give false.
		assertFalse(CompareVersion.isHasUpdate("1.0", "1.0.2"));
		assertFalse(CompareVersion.isHasUpdate(null, "1.0.2"));
	}

	@Test
	public void notifyTimeIsShownRelativeToNowForFourDays() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L, hour = 60 * minute, day = 24 * hour;
		// Only the suffix is checked, since the exact seconds count can shift while the test runs.
		assertTrue(NotifyTimeFomat.getShowTime(sf.format(new Date(now - 20 * 1000L))).endsWith("秒钟前"));
		// The extra ten seconds keep each case clear of a unit boundary.
		assertEquals("5分钟前", NotifyTimeFomat.getShowTime(sf.format(new Date(now - 5 * minute - 10000))));
		assertEquals("3小时前", NotifyTimeFomat.getShowTime(sf.format(new Date(now - 3 * hour - 10000))));
		assertEquals("2天前", NotifyTimeFomat.getShowTime(sf.format(new Date(now - 2 * day - 10000))));
		String old = sf.format(new Date(now - 10 * day));
		// Ten days is beyond the relative range, so the input comes back unchanged, and text that
		// is not a date does too.
		assertEquals(old, NotifyTimeFomat.getShowTime(old));
		assertEquals("昨天", NotifyTimeFomat.getShowTime("昨天"));
	}
}
