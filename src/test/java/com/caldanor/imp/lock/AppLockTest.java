/*
 * Drives the gesture-lock screens as a user would, by dispatching touches to LocusPassWordView.
 * passLock and lockScreen read the intent that ImpActivity started for result, build
 * SetPasswordActivity or LockActivity from it, and draw GESTURE on it. The test also walks through
 * short and mismatched gestures during setup, five wrong unlocks leading to a lockout, and the
 * forget-password screen that clears the saved gesture. The gesture is kept in shared preferences
 * named after LocusPassWordView, so the second openWebApp sees the gesture saved by the first.
 */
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
import com.caldanor.imp.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ImpApplication.class)
public class AppLockTest {

	/** 手指依次划过九宫格中的点(0-8) */
	private static void draw(LocusPassWordView v, int... points) {
		// The grid is a centred square whose side is the smaller view dimension, and each cell is
		// one third of that side.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float ox = (v.getWidth() - cell * 3) / 2, oy = (v.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Point p sits at column p % 3 and row p / 3, and adding 0.5 aims at the cell's
			// centre; for example, 5 gives column 2, row 1.
			float x = ox + (points[i] % 3 + 0.5f) * cell, y = oy + (points[i] / 3 + 0.5f) * cell;
			// The first point is a DOWN and later points are MOVEs, all sharing one timestamp, and
			// an UP at the last point ends the gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
			if (i == points.length - 1) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	private static LocusPassWordView lockView(Activity a) {
		// Idling runs the layout so the view has a size before draw computes coordinates, and the
		// width check confirms it.
		shadowOf(Looper.getMainLooper()).idle();
		LocusPassWordView v = (LocusPassWordView) a.findViewById(Res.getWidgetID("lockview"));
		assertTrue(v.getWidth() > 0);
		return v;
	}

	/** 用户画的手势：0-1-2-5 */
	private static final int[] GESTURE = {0, 1, 2, 5};

	/**
	 * 像用户一样过 web 应用要求的手势锁：web 应用退到后面，在它打开的界面上画手势
	 * （设置界面画两次），该界面结束后回到 web 应用。返回该界面。
	 */
	public static Activity passLock(ActivityController<ImpActivity> imp) {
		ShadowActivity.IntentForResult asked = shadowOf(imp.get()).getNextStartedActivityForResult();
		assertEquals(Constant.OPEN_LOCK, asked.requestCode);
		// The intent started for result must also be the one recorded as the next started
		// activity.
		assertEquals(asked.intent, shadowOf(imp.get()).getNextStartedActivity());
		// The web app is paused and stopped while the lock screen is in front, and it is restarted
		// and resumed once that screen finishes.
		imp.pause().stop();
		Activity lock = lockScreen(asked.intent);
		draw(lockView(lock), GESTURE);
		// The setup screen needs the same gesture drawn twice, while the unlock screen needs it
		// once.
		if (lock instanceof SetPasswordActivity) {
			draw(lockView(lock), GESTURE);
		}
		assertTrue(lock.isFinishing());
		imp.restart().resume();
		return lock;
	}

	/** web 应用要求的界面：设置手势或解锁 */
	private static Activity lockScreen(Intent asked) {
		// The target class name decides which activity is built, and any class other than
		// SetPasswordActivity is built as LockActivity.
		Class<? extends Activity> screen = SetPasswordActivity.class.getName().equals(
				asked.getComponent().getClassName()) ? SetPasswordActivity.class : LockActivity.class;
		return Robolectric.buildActivity(screen, asked).setup().get();
	}

	/** 打开 web 应用（发布的 config.xml 开着手势锁），返回它要求的界面 */
	private static Activity openWebApp() {
		// The activity is built without extras and immediately asks for a lock screen for result.
		ImpActivity imp = Robolectric.buildActivity(ImpActivity.class).setup().get();
		return lockScreen(shadowOf(imp).getNextStartedActivityForResult().intent);
	}

	@Test
	public void setGestureRejectsShortAndMismatchedThenLockOutAndForget() throws Exception {
		// 首次打开：设置手势，太短的不收，第一次画错了、第二次不符时从头重画，两次相同的保存
		Activity set = openWebApp();
		assertTrue(set instanceof SetPasswordActivity);
		LocusPassWordView v = lockView(set);
		TextView setPrompt = (TextView) set.findViewById(Res.getWidgetID("set_prompt"));
		// Three points are rejected as too short, while the four-point 3-4-5-8 is accepted as a
		// first drawing.
		draw(v, 0, 1, 2);
		assertEquals("密码太短，请从新输入", setPrompt.getText().toString());
		draw(v, 3, 4, 5, 8);
		assertEquals("请再输一次", setPrompt.getText().toString());
		// GESTURE differs from that first drawing, so setup starts over. The next GESTURE becomes
		// a new first drawing, and the one after it confirms it.
		draw(v, GESTURE);
		assertEquals("两次手势输入不符,请重新输入", setPrompt.getText().toString());
		draw(v, GESTURE);
		assertEquals("请再输一次", setPrompt.getText().toString());
		assertFalse(set.isFinishing());
		draw(v, GESTURE);
		ShadowActivity ss = shadowOf(set);
		assertTrue(set.isFinishing());
		// The result code and an isOpenLock of false are what the finished setup screen returns.
		assertEquals(26, ss.getResultCode());
		assertFalse(ss.getResultIntent().getBooleanExtra("isOpenLock", true));

		// 再次打开要解锁：连错5次后锁定，正确的手势也不再接受
		Activity asked = openWebApp();
		assertTrue(asked instanceof LockActivity);
		LockActivity locked = (LockActivity) asked;
		v = lockView(locked);
		TextView prompt = (TextView) locked.findViewById(Res.getWidgetID("login_prompt"));
		// After each wrong drawing, i counts down the remaining chances from 4 to 0.
		for (int i = 4; i >= 0; i--) {
			draw(v, 3, 4, 5, 8);
			assertEquals("密码错误，还有" + i + "次机会", prompt.getText().toString());
		}
		// The lockout prompt appears only after a short delay, so the test waits and then idles
		// the looper.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请在30秒后重试", prompt.getText().toString());
		draw(v, GESTURE);
		assertFalse(locked.isFinishing());
		// This cancels the timer LockActivity runs during the lockout.
		locked.timer.cancel();

		// 忘记密码(config.xml 的 resetPwd)：验证内容不对时提示（不说出验证内容），对了清除手势密码，回到 web 应用
		locked.findViewById(Res.getWidgetID("lock_forget")).performClick();
		Intent forgetIntent = shadowOf(locked).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), forgetIntent.getComponent().getClassName());
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();
		((EditText) forget.findViewById(Res.getWidgetID("content"))).setText("1");
		((Button) forget.findViewById(Res.getWidgetID("check"))).performClick();
		// A wrong answer gets a fixed message that does not reveal the expected content.
		assertEquals("对不起，请输入正确的验证内容!", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
		((EditText) forget.findViewById(Res.getWidgetID("content"))).setText("123");
		((Button) forget.findViewById(Res.getWidgetID("check"))).performClick();
		// The correct answer empties the stored password, then opens ImpActivity and finishes the
		// forget screen.
		assertEquals("", RuntimeEnvironment.getApplication()
				.getSharedPreferences(LocusPassWordView.class.getName(), 0).getString("password", ""));
		Intent next = shadowOf(forget).getNextStartedActivity();
		assertEquals(ImpActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(forget.isFinishing());
	}
}
