/*
 * Exercises two list parts inside a plain Activity. MyListView is laid out at 600 by 800 and fed
 * touch sequences through AppRun, showing that only a pull past the header calls onRefresh and
 * that disabling pull refresh stops it. ReceiverSearchAdapter is driven by calling getView
 * directly with a reused row, showing that the checkbox reflects the position-keyed checked map
 * and writes to it only for its current position.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.ReceiverSearchAdapter;
import com.caldanor.gsp.imp.frameworkhd.bean.Receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListWidgetsTest {

	/** 下拉过刷新头的高度松手即回调 onRefresh（传回列表本身）；数据行的位置 = 下标 + 1 */
	@Test
	public void pullDownRefreshesAndRowsSitBelowHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MyListView list = new MyListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("a", "b", "c")));
		final List<MyListView> refreshed = new ArrayList<MyListView>();
		// onRefresh records the list it is handed, so the test can count refreshes and check which
		// list was passed back.
		list.setXListViewListener(new MyListView.IXListViewListener() {
			public void onRefresh(MyListView listView) {
				refreshed.add(listView);
			}

			public void onLoadMore(MyListView listView) {
			}
		});
		// A fixed size gives the list a real height so touches land inside it, and idling then
		// runs the layout.
		activity.setContentView(list, new FrameLayout.LayoutParams(600, 800));
		shadowOf(Looper.getMainLooper()).idle();

		// Position 0 is the refresh header, so the first data item sits at position 1.
		assertEquals("a", list.getItemAtPosition(1));

		// 拉得不够：不刷新
		AppRun.touch(list, MotionEvent.ACTION_DOWN, 50, 10);
		// A 30-pixel drag stays short of the refresh threshold.
		AppRun.touch(list, MotionEvent.ACTION_MOVE, 50, 40);
		AppRun.touch(list, MotionEvent.ACTION_UP, 50, 40);
		assertTrue(refreshed.isEmpty());

		// AppRun.pull makes a drag long enough to trigger a refresh.
		AppRun.pull(list);
		assertEquals(1, refreshed.size());
		assertSame(list, refreshed.get(0));

		// 关闭下拉刷新后，刷新头这一行仍在
		list.stopRefresh();
		list.setPullRefreshEnable(false);
		AppRun.pull(list);
		assertEquals(1, refreshed.size());
		assertEquals("a", list.getItemAtPosition(1));
	}

	/** 勾选状态按行号记在表里：行被复用时不带过去，也不被改写；调用者改表后重绑即显示 */
	@Test
	public void receiverCheckedMapSurvivesRowReuse() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Receiver> receivers = new ArrayList<Receiver>(Arrays.asList(
				new Receiver("u1", "张三"), new Receiver("u2", "李四"), new Receiver("u3", "王五")));
		ReceiverSearchAdapter adapter = new ReceiverSearchAdapter(activity, receivers);
		FrameLayout parent = new FrameLayout(activity);

		// With a null convertView the adapter builds a new row.
		View row = adapter.getView(0, null, parent);
		CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
		// Checking the box writes TRUE for the row's current position, 0.
		box.setChecked(true); // 如同点整行
		assertEquals(Boolean.TRUE, adapter.getCheckedMap().get(0));

		// 同一行视图复用给第 1 行
		assertSame(row, adapter.getView(1, row, parent));
		assertFalse(box.isChecked());
		assertEquals(Boolean.TRUE, adapter.getCheckedMap().get(0));
		assertNull(adapter.getCheckedMap().get(1));
		box.performClick();
		assertEquals(Boolean.TRUE, adapter.getCheckedMap().get(1));

		// 调用者（全选/取消全选）直接改表
		adapter.getCheckedMap().put(0, false);
		adapter.getView(0, row, parent);
		assertFalse(box.isChecked());
		assertEquals(Boolean.TRUE, adapter.getCheckedMap().get(1));
	}
}
