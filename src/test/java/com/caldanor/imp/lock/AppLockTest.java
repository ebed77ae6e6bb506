package com.caldanor.imp.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldanor.imp.ImpActivity;
import com.caldanor.imp.ImpApplication;
import com.caldanor.imp.api.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class AppLockTest {

	/** 手指依次划过九宫格中的点(0-8) */
	private static void draw(LocusPassWordView v, int... points) {
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float ox = (v.getWidth() - cell * 3) / 2, oy = (v.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			float x = ox + (points[i] % 3 + 0.5f) * cell, y = oy + (points[i] / 3 + 0.5f) * cell;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			if (i == points.length - 1) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static LocusPassWordView lockView(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		LocusPassWordView v = (LocusPassWordView) a.findViewById(Res.getWidgetID("lockview"));
		assertTrue(v.getWidth() > 0);
		return v;
	}

	@Test
	public void setGestureThenUnlockLockOutAndForget() throws Exception {
		// 设置：太短的不收，两次相同的4点手势保存
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		LocusPassWordView v = lockView(set);
		TextView setPrompt = (TextView) set.findViewById(Res.getWidgetID("set_prompt"));
		draw(v, 0, 1, 2);
		assertEquals("密码太短，请从新输入", setPrompt.getText().toString());
		draw(v, 0, 1, 2, 5);
		assertEquals("请再输一次", setPrompt.getText().toString());
		draw(v, 0, 1, 2, 5);
		ShadowActivity ss = shadowOf(set);
		assertTrue(set.isFinishing());
		assertEquals(26, ss.getResultCode());
		assertFalse(ss.getResultIntent().getBooleanExtra("isOpenLock", true));

		// 解锁：同一手势通过
		Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
		draw(lockView(lock), 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertEquals(25, shadowOf(lock).getResultCode());

		// 连错5次后锁定：正确的手势也不再接受
		ActivityController<LockActivity> c = Robolectric.buildActivity(LockActivity.class).setup();
		LockActivity locked = c.get();
		v = lockView(locked);
		TextView prompt = (TextView) locked.findViewById(Res.getWidgetID("login_prompt"));
		for (int i = 4; i >= 0; i--) {
			draw(v, 3, 4, 5, 8);
			assertEquals("密码错误，还有" + i + "次机会", prompt.getText().toString());
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请在30秒后重试", prompt.getText().toString());
		draw(v, 0, 1, 2, 5);
		assertFalse(locked.isFinishing());
		locked.timer.cancel();

		// 忘记密码(config.xml 的 resetPwd)：输入验证内容后清除手势密码，回到 web 应用
		locked.findViewById(Res.getWidgetID("lock_forget")).performClick();
		Intent forgetIntent = shadowOf(locked).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), forgetIntent.getComponent().getClassName());
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();
		((EditText) forget.findViewById(Res.getWidgetID("content"))).setText("123");
		((Button) forget.findViewById(Res.getWidgetID("check"))).performClick();
		assertEquals("", RuntimeEnvironment.getApplication()
				.getSharedPreferences(LocusPassWordView.class.getName(), 0).getString("password", ""));
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(forget.isFinishing());
	}
}
