/*
 * Tests TimePickerService.open: the test takes the latest dialog from ShadowDialog, changes its
 * time, presses the positive button and idles the looper so the page callback loads. Without a
 * format the time comes back as HH:mm; with one it follows the given pattern. The dialog opens at
 * defaultTime.
 */
package com.caldanor.imp.plugin;

import static com.caldanor.imp.plugin.WindowServiceTest.invoke;
import static com.caldanor.imp.plugin.WindowServiceTest.last;
import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.engine.webview.ImpWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * 页面调用 TimePickerService.open：对话框从默认时间打开，选定后回调页面，时间按给定格式。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class TimePickerServiceTest {

	@Test
	public void pickedTimeGoesToCallbackInFormat() {
		ImpWebView page = WindowServiceTest.openApp().getCurrentWindow().getMainview();
		// 没给格式时按 HH:mm
		invoke(page, "TimePickerService", "open", "{\"defaultTime\":\"08:00\",\"callback\":\"onTime\"}");
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The 08:00 default is replaced by 07:45, and the zero-padded hour in the callback shows
		// the HH pattern.
		dialog.updateTime(7, 45);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WindowServiceTest.idle();
		assertEquals("javascript:onTime('07:45')", last(page));

		invoke(page, "TimePickerService", "open",
				"{\"defaultTime\":\"09:30\",\"callback\":\"onTime\",\"format\":\"HH时mm分\"}");

		dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		ShadowTimePickerDialog shadow = shadowOf(dialog);
		// The shadow reports the hour and minute the dialog was opened with, parsed from
		// defaultTime 09:30.
		assertEquals(9, shadow.getHourOfDay());
		assertEquals(30, shadow.getMinute());
		// 14:05 with the pattern HH时mm分 gives 14时05分, with the minute padded to two digits.
		dialog.updateTime(14, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WindowServiceTest.idle();
		assertEquals("javascript:onTime('14时05分')", last(page));
	}
}
