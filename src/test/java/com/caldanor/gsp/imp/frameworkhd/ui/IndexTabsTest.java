/*
 * Robolectric tests, run with the xlarge landscape configuration, of IndexActivity right after
 * login. One test checks what start-up takes from the stub server: default tab, user name and head
 * image, home page address, app grid and the two started services. The other clicks through the
 * four tabs and checks which screen shows. Both log in through AppRun.index and wait for views
 * that load asynchronously, using shown() as the visibility check.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.service.NewMsgService;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.StubServer;

/** 主界面：登录后的初始化（首页地址、我的应用、默认页签、用户名与头像、服务），以及四个页签。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class IndexTabsTest {
	private StubServer server = AppRun.server();

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void startInitialisesFromServer() throws Exception {
		// With DefaultFragment set to "MyApp" the app grid tab is selected at start, which the
		// checks on myapp_img and homepage_img confirm.
		server.data().put("DefaultFragment", "MyApp");
		// The head image is sent as base64 of a PNG file; the wait below expects the photo view to
		// end up holding a BitmapDrawable.
		server.data().getJSONArray("Users").getJSONObject(0).put("Head",
				Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/files/icon1.png"))));
		IndexActivity index = AppRun.index(server, "zhangsan", "123456");
		TextView name = (TextView) index.findViewById(R.id.person_name_text);
		ImageView photo = (ImageView) index.findViewById(R.id.person_photo_img);
		AppRun.until(() -> "张三".contentEquals(name.getText()) && photo.getDrawable() instanceof BitmapDrawable
				&& shown(index, R.id.myapp_grid), 10000);
		assertEquals("/cwbase/files/home.html", IndexActivity.homePageUri);
		assertTrue(index.findViewById(R.id.myapp_img).isSelected());
		assertFalse(index.findViewById(R.id.homepage_img).isSelected());
		AppRun.until(() -> AppRun.texts(index.findViewById(R.id.myapp_grid)).startsWith("待办审批\n报表中心\n"), 10000);
		// Each getNextStartedService call takes the next started service in order, so
		// NotificationService must start before NewMsgService.
		assertEquals(NotificationService.class.getName(), shadowOf(index).getNextStartedService().getComponent().getClassName());
		assertEquals(NewMsgService.class.getName(), shadowOf(index).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tabsShowTheirScreensAndHomeLoadsInitAddress() {
		IndexActivity index = AppRun.index(server, "zhangsan", "123456");
		// Without DefaultFragment in the stub data, the home tab with its web view is shown first.
		AppRun.until(() -> shown(index, R.id.msg_center_web), 10000);
		assertEquals("http://" + server.address() + "/cwbase/files/home.html",
				shadowOf((android.webkit.WebView) index.findViewById(R.id.msg_center_web)).getLastLoadedUrl());

		index.findViewById(R.id.myapp_layout).performClick();
		// Switching tabs hides the home web view and marks the app grid tab as selected.
		AppRun.until(() -> shown(index, R.id.myapp_grid) && AppRun.texts(index.findViewById(R.id.myapp_grid)).contains("报表中心"), 10000);
		assertFalse(shown(index, R.id.msg_center_web));
		assertTrue(index.findViewById(R.id.myapp_img).isSelected());

		index.findViewById(R.id.appcenter_layout).performClick();
		AppRun.until(() -> shown(index, R.id.recommend_app_bt) && !shown(index, R.id.myapp_grid), 10000);

		index.findViewById(R.id.msg_layout).performClick();
		AppRun.until(() -> shown(index, R.id.new_mail) && !shown(index, R.id.recommend_app_bt), 10000);
		assertTrue(index.findViewById(R.id.msg_img).isSelected());

		index.findViewById(R.id.homepage_layout).performClick();
		AppRun.until(() -> shown(index, R.id.msg_center_web) && !shown(index, R.id.new_mail), 10000);
	}

	/**
	 * findViewById is checked for null first because a tab's views exist only after that tab is
	 * created; isShown also needs every ancestor to be visible.
	 */
	private static boolean shown(IndexActivity index, int id) {
		return index.findViewById(id) != null && index.findViewById(id).isShown();
	}
}
