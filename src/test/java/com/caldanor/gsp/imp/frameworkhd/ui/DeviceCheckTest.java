/*
 * Signs in as a user with MDM device checking turned on, and steers the outcome through the stub
 * server's Mdm data: its Devices array, RegisterState and ImpCloudID. The first test runs the
 * device through three refusing states and then one that lets the login go on. The second makes
 * the tenant ID change between reads so that the check fails. The third walks the registration
 * form, from an unknown device through submission, then a rejection with a reason, then
 * registration again. Dialogs are found by their text or by a view they contain.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.GetUUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 登录后的MDM设备检查（用户sunqi启用MDM）：按设备状态放行或拦下；未登记则登记设备，驳回后重新登记。 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCheckTest {
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each call starts a new LoginActivity and signs in with the MDM-enabled account.
	 */
	private LoginActivity login() {
		return AppRun.login(server, "sunqi", "777777");
	}

	/**
	 * Required fields show a marker image, and this reads whether that image is visible.
	 */
	private static boolean marked(Dialog form, int id) {
		return form.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void register(Dialog form, String mail) {
		((EditText) form.findViewById(R.id.mail_edit)).setText(mail);
		form.findViewById(R.id.regesiter_btn).performClick();
	}

	@Test
	public void deviceStateDecidesWhetherTheLoginGoesOn() throws Exception {
		// The device entry is keyed by this device's UUID so the server matches it; the loop
		// changes its state in place between logins.
		JSONObject device = new JSONObject().put("udid", GetUUID.getMyUUID(AppRun.app()));
		server.data().getJSONObject("Mdm").getJSONArray("Devices").put(device);
		// Pairs of device state and the message string id expected for a refused login; after ok,
		// each one leaves the user on the login screen.
		int[][] refused = { { 2, R.string.device_disabled_cannot_login }, { 5, R.string.device_in_blacklist },
				{ 3, R.string.device_waitting_verify } };
		for (int[] state : refused) {
			device.put("state", state[0]);
			LoginActivity login = login();
			AppRun.dialogShowing(login.getString(state[1]), 10000).findViewById(R.id.ok_bt).performClick();
			assertFalse(login.isFinishing());
		}
		// State 1 lets the login go on to IndexActivity and finishes LoginActivity.
		device.put("state", 1);
		LoginActivity login = login();
		AppRun.started(IndexActivity.class, 10000);
		assertTrue(login.isFinishing());
	}

	@Test
	public void failedCheckOffersToRegisterAgain() throws Exception {
		// MDM不认识登录给出的租户：第一次（登录）读到原租户，之后（检查）是另一个
		server.data().put("Mdm", new JSONObject(server.data().getJSONObject("Mdm").toString()) {
			int reads;

			@Override
			public String getString(String key) throws JSONException {
				// reads++ > 0 is false only on the first call, so the first read gets the original
				// tenant and every later read gets tenant02.
				return key.equals("ImpCloudID") && reads++ > 0 ? "tenant02" : super.getString(key);
			}
		});
		LoginActivity login = login();
		AppRun.dialogShowing(login.getString(R.string.registe_fail), 10000).findViewById(R.id.ok_bt).performClick();
		AppRun.next(DeviceRegisterActivity.class, 1000);
		AppRun.dialogWith(R.id.regesiter_btn, 1000);
	}

	@Test
	public void unregisteredDeviceIsRegisteredAndAfterRejectionRegisteredAgain() throws Exception {
		LoginActivity login = login();
		DeviceRegisterActivity screen = AppRun.next(DeviceRegisterActivity.class, 10000);
		assertEquals(login.getString(R.string.device_not_register), ShadowToast.getTextOfLatestToast());
		Dialog form = AppRun.dialogWith(R.id.regesiter_btn, 1000);
		String name = AppRun.text(form, R.id.device_name_edit);
		// The default device name is the user's display name plus either the pad or the mobile
		// suffix; both are accepted.
		assertTrue(name, name.equals("孙七" + screen.getString(R.string._pad)) || name.equals("孙七" + screen.getString(R.string._mobile)));
		// The device name and mail fields are required, and the phone and remark fields are not.
		assertTrue(marked(form, R.id.device_name_img) && marked(form, R.id.mail_img));
		assertFalse(marked(form, R.id.phone_num_img) || marked(form, R.id.remark_img));

		String uuid = GetUUID.getMyUUID(screen);
		form.findViewById(R.id.device_detail_img).performClick();
		// The detail icon shows the UUID in a dialog and also puts it on the clipboard.
		AppRun.dialogShowing("设备唯一标识：" + uuid, 1000).findViewById(R.id.ok_bt).performClick();
		ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(uuid, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// An empty mail address is refused with the mail_cannot_null toast before anything is
		// submitted.
		register(form, "");
		assertEquals(screen.getString(R.string.mail_cannot_null), ShadowToast.getTextOfLatestToast());
		register(form, "sunqi@caldanor.example");
		// After submitting, the device waits for verification, and ok returns to the login screen.
		AppRun.dialogShowing(screen.getString(R.string.register_submit_waitting_verify), 10000).findViewById(R.id.ok_bt).performClick();
		AppRun.started(LoginActivity.class, 1000);

		// 管理员驳回登记；再次登记时自动通过
		JSONObject mdm = server.data().getJSONObject("Mdm").put("RegisterState", 1);
		// Device state 4 with a message makes the register screen show that message as the
		// rejection reason.
		mdm.getJSONArray("Devices").getJSONObject(0).put("state", 4).put("message", "设备名称不规范");
		login();
		AppRun.next(DeviceRegisterActivity.class, 10000);
		Dialog details = AppRun.dialogWith(R.id.reason_text, 1000);
		assertEquals("设备名称不规范", AppRun.texts(details.findViewById(R.id.reason_text)).trim());
		details.findViewById(R.id.register_btn).performClick();
		register(AppRun.dialogWith(R.id.regesiter_btn, 1000), "sunqi@caldanor.example");
		AppRun.dialogShowing("注册成功", 10000).findViewById(R.id.ok_bt).performClick();
		AppRun.started(IndexActivity.class, 1000);
	}
}
