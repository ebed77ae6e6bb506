/*
 * Tests the personal settings dialog (head picture, email, phone, password) and the system
 * settings dialog (receive switch, receive hours, sound and vibration, cache). personal() signs in
 * and opens the personal dialog. type() fills and submits the password form, and pickTime() sets a
 * time in the newest TimePickerDialog. Results are checked on the stub server's user record, in
 * the settings table through DbDao, in toasts and in dialog texts. MediaScanner is registered
 * under the media store authority and answers every call with one fixed image address.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.database.DbDao;
import com.caldanor.gsp.imp.frameworkhd.database.DbHelper;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import java.io.File;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 个人设置（头像、邮箱、手机号、修改口令）与系统设置（接收消息、接收时段、声音振动、清空缓存）。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class SettingsTest {
	private StubServer server = AppRun.server();
	private IndexActivity index;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void headPictureFromCameraOrAlbumIsCroppedAndUploaded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage and a provider under the media store authority must be in place before
		// the camera is asked for.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Dialog personal = personal();
		personal.findViewById(R.id.photo_layout).performClick();
		AppRun.dialogWith(R.id.take_camera, 5000).findViewById(R.id.take_camera).performClick();
		IntentForResult camera = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's output extra is SHOT, the address MediaScanner returns, as the class
		// comment describes.
		assertEquals(MediaScanner.SHOT, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera result carries no data, and the app then crops its photoImage.jpg file on
		// external storage.
		shadowOf(index).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(index).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "photoImage.jpg")), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// The crop result holds a 100 by 100 blue bitmap in its data extra, which the app uploads.
		shadowOf(index).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		AppRun.toast(index.getString(R.string.userhead_setting_success), 10000);
		// The server keeps the head picture as Base64, so it is decoded before its first two bytes
		// are checked.
		byte[] head = Base64.getDecoder().decode(AppRun.user(server, "zhangsan").getString("Head"));
		assertTrue(head[0] == (byte) 0xFF && head[1] == (byte) 0xD8); // JPEG

		personal.findViewById(R.id.photo_layout).performClick();
		AppRun.dialogWith(R.id.mobile_album, 5000).findViewById(R.id.mobile_album).performClick();
		IntentForResult album = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The address picked from the album goes to the crop step as its data, unchanged.
		shadowOf(index).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(index).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
	}

	@Test
	public void emailAndPhoneAreCheckedAndSaved() throws Exception {
		Dialog personal = personal();
		personal.findViewById(R.id.email_layout).performClick();
		Dialog mail = AppRun.dialogWith(R.id.email_submit_bt, 5000);
		EditText mailEdit = (EditText) mail.findViewById(R.id.content_edit);
		// The email field starts with the address stored on the server.
		assertEquals("zhangsan@caldanor.example", mailEdit.getText().toString());
		mailEdit.setText("zhangsan@");
		mail.findViewById(R.id.email_submit_bt).performClick();
		// An address with nothing after the @ is rejected with a toast.
		assertEquals(index.getString(R.string.email_input_illegal), ShadowToast.getTextOfLatestToast());
		mailEdit.setText("san.zhang@caldanor.example");
		mail.findViewById(R.id.email_submit_bt).performClick();
		// The dialog closes only after a successful save, and then the server and the personal
		// dialog both show the new address.
		AppRun.until(() -> !mail.isShowing(), 10000);
		assertEquals("san.zhang@caldanor.example", AppRun.user(server, "zhangsan").getString("UserEmail"));
		assertEquals("san.zhang@caldanor.example", AppRun.text(personal, R.id.mail_text));

		personal.findViewById(R.id.mobile_layout).performClick();
		Dialog phone = AppRun.dialogWith(R.id.mobile_submit_bt, 5000);
		EditText phoneEdit = (EditText) phone.findViewById(R.id.mobile_content_edit);
		// A 7-digit number is rejected, and the 11-digit one is accepted.
		phoneEdit.setText("1380000");
		phone.findViewById(R.id.mobile_submit_bt).performClick();
		assertEquals(index.getString(R.string.telephone_input_illegal), ShadowToast.getTextOfLatestToast());
		phoneEdit.setText("13912345678");
		phone.findViewById(R.id.mobile_submit_bt).performClick();
		AppRun.until(() -> !phone.isShowing(), 10000);
		assertEquals("13912345678", AppRun.user(server, "zhangsan").getString("UserTelNumber"));
		assertEquals("13912345678", AppRun.text(personal, R.id.telephone_text));
	}

	@Test
	public void passwordChangeShowsPolicyChecksAndSaves() throws Exception {
		Dialog personal = personal();
		assertEquals(View.VISIBLE, personal.findViewById(R.id.password_layout).getVisibility());
		personal.findViewById(R.id.password_layout).performClick();
		Dialog pw = AppRun.dialogWith(R.id.complete_bt, 5000);
		// The policy text shows up later, after it loads, so its visibility is waited for.
		AppRun.until(() -> pw.findViewById(R.id.pw_policy_text).getVisibility() == View.VISIBLE, 10000);
		assertEquals("口令长度不少于6位", AppRun.text(pw, R.id.pw_policy_text));

		// A 3-letter new password breaks the 6-character policy and gets a toast.
		type(pw, "123456", "abc", "abc");
		assertEquals(index.getString(R.string.newpw_is_illegal), ShadowToast.getTextOfLatestToast());
		type(pw, "123456", "abcdef", "abcdeg");
		// A mismatched confirmation is reported in a dialog with a show_text view, not in a toast.
		assertTrue(AppRun.texts(AppRun.dialogWith(R.id.show_text, 5000).getWindow().getDecorView())
				.contains(index.getString(R.string.newpw_not_match)));
		type(pw, "654321", "abcdef", "abcdef");
		AppRun.toast("原口令错误", 10000);
		// A wrong old password is refused by the server, and the stored password stays unchanged.
		assertEquals("123456", AppRun.user(server, "zhangsan").getString("Password"));

		type(pw, "123456", "abcdef", "abcdef");
		AppRun.until(() -> !pw.isShowing(), 10000);
		assertEquals(index.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("abcdef", AppRun.user(server, "zhangsan").getString("Password"));
		// 自动登录用保存的口令：应是新口令
		assertEquals("abcdef", MySharedPreference.getStringInfo(index, "password", ""));
	}

	@Test
	public void systemSettingsKeepReceiveWindowSoundVibrationAndClearCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A file is created in the app's cache folder on external storage so that clearing the
		// cache can be seen to delete it.
		File cached = new File(Environment.getExternalStorageDirectory(), "GSPAppCenter/cache/img1");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		index = AppRun.signedIn(server);
		index.findViewById(R.id.setting_layout).performClick();
		Dialog system = AppRun.dialogWith(R.id.showrec_checkbox, 5000);
		CheckBox receive = (CheckBox) system.findViewById(R.id.showrec_checkbox);
		assertTrue(receive.isChecked());
		receive.performClick();
		// Turning receiving off hides the receive-hours row and stores "false" at once. Clicking
		// again turns it back on.
		assertEquals(View.GONE, system.findViewById(R.id.recieve_setting_layout).getVisibility());
		assertEquals("false", new DbDao(index).find("isMsgReceive"));
		receive.performClick();
		assertEquals("true", new DbDao(index).find("isMsgReceive"));

		system.findViewById(R.id.recieve_setting_layout).performClick();
		Dialog notify = AppRun.dialogWith(R.id.alltime_check, 5000);
		// All-day receiving starts on with the time rows hidden, and unticking it shows them.
		assertEquals(View.GONE, notify.findViewById(R.id.start_time_layout).getVisibility());
		notify.findViewById(R.id.alltime_check).performClick();
		assertEquals(View.VISIBLE, notify.findViewById(R.id.start_time_layout).getVisibility());
		assertEquals("false", new DbDao(index).find("isReceiveAllTime"));
		// The shown end time is kept so that a rejected pick can be checked to leave it unchanged.
		String end = AppRun.text(notify, R.id.end_time_text);

		pickTime(notify, R.id.start_time_layout, 8, 5);
		assertEquals("8:05", AppRun.text(notify, R.id.start_time_text));
		// Times are stored as minutes after midnight: 8:05 gives 8*60+5 = 485, 18:30 gives 1110
		// and 9:00 gives 540.
		assertEquals("485", new DbDao(index).find("startTime"));
		pickTime(notify, R.id.end_time_layout, 8, 0);
		// An end of 8:00 is before the saved start of 8:05, so it is rejected with
		// time_set_error2.
		assertEquals(index.getString(R.string.time_set_error2), ShadowToast.getTextOfLatestToast());
		assertEquals(end, AppRun.text(notify, R.id.end_time_text));
		pickTime(notify, R.id.end_time_layout, 18, 30);
		assertEquals("1110", new DbDao(index).find("endTime"));
		pickTime(notify, R.id.start_time_layout, 19, 0);
		// A start of 19:00 is after the saved end of 18:30, so it is rejected with time_set_error1
		// and the start stays at 485.
		assertEquals(index.getString(R.string.time_set_error1), ShadowToast.getTextOfLatestToast());
		assertEquals("485", new DbDao(index).find("startTime"));
		pickTime(notify, R.id.end_time_layout, 9, 0); // 仍在保存的开始时间之后
		assertEquals("540", new DbDao(index).find("endTime"));

		notify.findViewById(R.id.voice_check).performClick();
		notify.findViewById(R.id.shake_check).performClick();
		// One click on each box stores "false" for both flags.
		assertEquals("false", new DbDao(index).find("isVoiceOpen"));
		assertEquals("false", new DbDao(index).find("isShokeOpen"));

		system.findViewById(R.id.clearcache_layout).performClick();
		// The cache file is gone right after the click, with no wait.
		assertFalse(cached.exists());
		assertEquals(index.getString(R.string.clean_cache_success), ShadowToast.getTextOfLatestToast());
	}

	/** 设置表读不出（表不在）时按没有保存处理 */
	@Test
	public void settingsOfAMissingTableReadAsNull() {
		// With GSPConfig dropped, every read from the settings table fails.
		new DbHelper(AppRun.app()).getWritableDatabase().execSQL("drop table GSPConfig");
		DbDao dao = new DbDao(AppRun.app());
		assertNull(dao.find("isMsgReceive"));
		// The two-argument find also returns null when the table is missing.
		assertNull(dao.find("isMsgReceive", "true"));
	}

	/** 系统的媒体库：相机输出的 file: 地址由系统换成媒体库的 content: 地址（targetSdk 23 时 Intent 这样做）。 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The single content address given back for every call.
		 */
		static final Uri SHOT = Uri.parse("content://media/external/images/media/1");

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, argument or extras, call returns SHOT under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, SHOT);
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// No data is kept: query and insert return null, while delete and update report 0
			// rows.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every address is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String s, String[] a) {
			return 0;
		}
	}

	private Dialog personal() {
		index = AppRun.signedIn(server);
		index.findViewById(R.id.person_photo_layout).performClick();
		// The personal dialog is picked out by its password row.
		return AppRun.dialogWith(R.id.password_layout, 5000);
	}

	/**
	 * Fills the old, new and confirm fields and presses complete. The dialog stays open after a
	 * failed try, so this can be called again with new values.
	 */
	private void type(Dialog pw, String old, String password, String confirm) {
		((EditText) pw.findViewById(R.id.old_pw_edit)).setText(old);
		((EditText) pw.findViewById(R.id.new_pw_edit)).setText(password);
		((EditText) pw.findViewById(R.id.confirm_pw_edit)).setText(confirm);
		pw.findViewById(R.id.complete_bt).performClick();
	}

	private static void pickTime(Dialog notify, int layout, int hour, int minute) {
		notify.findViewById(layout).performClick();
		// Takes the dialog that the layout click just opened. Pressing OK passes the picked time
		// to its time-set listener.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
