package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Dialog;
import android.widget.EditText;
import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TmpLbSlipTest {
	private StubServer server = AppRun.server();
	@After public void stop() { server.stop(); }

	@Test
	public void registerAgainAfterCheckError() throws Exception {
		JSONObject mdm = server.data().getJSONObject("Mdm");
		server.data().put("Mdm", new JSONObject(mdm.toString()) {
			int n;
			@Override public String getString(String k) throws JSONException {
				return k.equals("ImpCloudID") && n++ > 0 ? "elsewhere" : super.getString(k);
			}
		});
		AppRun.configure(server);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("sunqi");
		((EditText) login.findViewById(R.id.password)).setText("777777");
		login.findViewById(R.id.login_bt).performClick();
		Dialog fail = AppRun.dialogShowing(login.getString(R.string.registe_fail), 10000);
		fail.findViewById(R.id.ok_bt).performClick();
		AppRun.next(DeviceRegisterActivity.class, 1000);
		AppRun.dialogWith(R.id.regesiter_btn, 1000);
	}
}
