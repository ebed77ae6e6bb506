/*
 * Robolectric tests of LoginActivity covering the server configuration dialogs and the three ways
 * to log in: user name and password, Windows domain, and a certificate file on external storage.
 * configured() saves the stub server and an auth type before building the activity, and the auth
 * type decides which fields the form needs. Results are checked through saved preferences, the
 * session held by MyApplication and the start of IndexActivity.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/** 服务器配置；用户名口令、Windows域、证书登录（启动时用保存的凭据自动登录见 StartTest）。 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StubServer server = AppRun.server();
	/**
	 * Application context shared by every preference read and write in these tests.
	 */
	private Context app = AppRun.app();

	@After
	public void stop() {
		server.stop();
	}

	/** 已配置的服务器与这种认证方式 */
	private LoginActivity configured(String typeCode) {
		AppRun.configure(server);
		// The typeCode is saved before the activity is built, so the form already shows the fields
		// for that auth type.
		MySharedPreference.saveInfo(app, "typeCode", typeCode);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void serverConfigRefusesWrongAddressThenSavesChoices() {
		// The isNeedConfigIP extra, as passed by the setup choice at first launch, opens the
		// fill-IP dialog as soon as the screen starts.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("isNeedConfigIP", true)).setup().get();
		Dialog fillIP = AppRun.dialogWith(R.id.ip_edit, 1000);
		// The octet 300 is above 255, so the address is refused with a toast.
		type(fillIP.getWindow().getDecorView(), R.id.ip_edit, "10.1.1.300");
		fillIP.findViewById(R.id.fill_ip_complete_text).performClick();
		AppRun.toast(login.getString(R.string.input_ip_illegal), 5000);

		Dialog config = AppRun.dialogWith(R.id.link_demo_text, 1000);
		// The SSL checkbox in the fill-IP dialog is mirrored into the config dialog; clicking it
		// twice leaves it unchecked, saved as isSSLused false below.
		fillIP.findViewById(R.id.isip_ssl_used).performClick();
		assertTrue(((CheckBox) config.findViewById(R.id.is_ssl_used)).isChecked());
		fillIP.findViewById(R.id.isip_ssl_used).performClick();
		type(fillIP.getWindow().getDecorView(), R.id.ip_edit, server.address());
		fillIP.findViewById(R.id.fill_ip_complete_text).performClick();

		TextView instance = (TextView) config.findViewById(R.id.instance_edit);
		// A valid address closes the fill-IP dialog and loads the instance list from the server.
		AppRun.until(() -> !fillIP.isShowing() && instance.length() > 0, 5000);
		assertEquals(server.address(), AppRun.text(config, R.id.ip_text));
		assertEquals("集团生产环境", instance.getText().toString());
		assertEquals("卡尔达诺示范公司", MySharedPreference.getStringInfo(app, "licenseOrg", ""));
		config.findViewById(R.id.instance_layout).performClick();
		// clickOnItem(1) picks the second instance, saved below as appCode "gsp02"; the next picks
		// the second auth type, Windows domain.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		config.findViewById(R.id.authtype_layout).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Windows域认证", AppRun.text(config, R.id.authtype_edit));
		// This checkbox makes the date picker row visible on the login screen, checked at the end.
		config.findViewById(R.id.show_date_checkbox).performClick();
		// Only completing the dialog writes the choices to preferences and shows the domain field
		// on the form.
		config.findViewById(R.id.complete_layout).performClick();

		assertEquals(server.address(), MySharedPreference.getStringInfo(app, "serverIP", ""));
		assertEquals("gsp02", MySharedPreference.getStringInfo(app, "appCode", ""));
		assertEquals("Windows", MySharedPreference.getStringInfo(app, "typeCode", ""));
		assertEquals(false, MySharedPreference.getBooleanInfo(app, "isSSLused", true));
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_domainname).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.datepickerly).getVisibility());
	}

	@Test
	public void loginWithUserAndPassword() {
		LoginActivity login = configured("UserPassword");
		View root = login.getWindow().getDecorView();
		login.findViewById(R.id.login_bt).performClick();
		// An empty user name is refused with a toast.
		AppRun.toast(login.getString(R.string.username_cannot_null), 5000);

		type(root, R.id.username, "zhangsan");
		type(root, R.id.password, "654321");
		// checkBox_two is the remember option; with it set, a successful login saves the remember
		// flag, user name and password.
		login.findViewById(R.id.checkBox_two).performClick();
		login.findViewById(R.id.login_bt).performClick();
		// A wrong password brings back the server's error text as a toast and leaves the user on
		// the screen.
		AppRun.toast("用户名或口令错误", 5000);

		type(root, R.id.password, "123456");
		login.findViewById(R.id.login_bt).performClick();
		AppRun.started(IndexActivity.class, 5000);
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhangsan"));
		assertTrue(MySharedPreference.getBooleanInfo(app, "isRememberStatus", false));
		assertEquals("zhangsan", MySharedPreference.getStringInfo(app, "userName", ""));
		assertEquals("123456", MySharedPreference.getStringInfo(app, "password", ""));
	}

	@Test
	public void loginWithWindowsDomain() {
		LoginActivity login = configured("Windows");
		View root = login.getWindow().getDecorView();
		type(root, R.id.username, "zhaoliu");
		type(root, R.id.password, "ad1234");
		login.findViewById(R.id.login_bt).performClick();
		// In domain mode a login without a domain name is refused even with user name and password
		// filled.
		AppRun.toast(login.getString(R.string.domainname_cannot_null), 5000);

		type(root, R.id.domainname_edit, "CALDANOR");
		login.findViewById(R.id.login_bt).performClick();
		AppRun.started(IndexActivity.class, 5000);
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:zhaoliu"));
		assertEquals("CALDANOR", MySharedPreference.getStringInfo(app, "domainNameLyStr", ""));
		// Remember was not chosen, so no password is saved, while the domain name is kept.
		assertEquals("", MySharedPreference.getStringInfo(app, "password", ""));
	}

	@Test
	public void loginWithCertificateOnSdCard() throws Exception {
		// The certificate is copied to external storage so the activity finds it and fills
		// cert_edit on its own.
		File sd = Environment.getExternalStorageDirectory();
		sd.mkdirs();
		Files.copy(new File("stubs/server/files/lisi.pfx").toPath(), new File(sd, "lisi.pfx").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		LoginActivity login = configured("Certificate");
		assertEquals("lisi.pfx", ((EditText) login.findViewById(R.id.cert_edit)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.password, "123456");
		login.findViewById(R.id.login_bt).performClick();

		AppRun.started(IndexActivity.class, 5000);
		assertTrue(MyApplication.getInstance().getGSPState().contains("UserCode:lisi"));
		assertEquals("lisi.pfx", MySharedPreference.getStringInfo(app, "certPath", ""));
		// The certificate password is not saved on the first login because remember was not
		// chosen.
		assertEquals("", MySharedPreference.getStringInfo(app, "certPassword", ""));

		// 再次登录并记住：每次签一个新的随机数，服务器不收用过的
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(again.getWindow().getDecorView(), R.id.password, "123456");
		// This second login chooses remember, so the certificate password is saved.
		again.findViewById(R.id.checkBox_two).performClick();
		again.findViewById(R.id.login_bt).performClick();
		AppRun.started(IndexActivity.class, 5000);
		// 记住的证书口令回到口令框
		LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A third screen fills the password box with the remembered certificate password.
		assertEquals("123456", ((EditText) third.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void certificateLoginWithNoCertificateLeftOpensAndAsksForOne() {
		// Removing the file leaves no certificate, so cert_edit stays empty and login is refused
		// with a toast.
		new File(Environment.getExternalStorageDirectory(), "lisi.pfx").delete();
		LoginActivity login = configured("Certificate");
		assertEquals("", ((EditText) login.findViewById(R.id.cert_edit)).getText().toString());
		type(login.getWindow().getDecorView(), R.id.password, "123456");
		login.findViewById(R.id.login_bt).performClick();
		AppRun.toast(login.getString(R.string.cert_cannot_null), 5000);
	}
}
