package com.caldanor.gsp.imp.frameworkhd.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.caldanor.gsp.imp.frameworkhd.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpWidgetSanityTest {
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	@Test
	public void slide() {
		final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		MyListView list = new MyListView(a);
		list.setSlidingDelete(true);
		final List<Integer> st = new ArrayList<Integer>();
		final int[] clicks = {0, 0};
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return 3; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View c, ViewGroup parent) {
				SlideView s = (SlideView) c;
				if (s == null) {
					s = new SlideView(a);
					TextView tv = new TextView(a); tv.setText("row" + p); tv.setHeight(100);
					s.setContentView(tv);
					s.setOnSlideListener(new SlideView.OnSlideListener() { public void onSlide(View v, int status) { st.add(status); } });
					s.findViewById(R.id.holder).setOnClickListener(new View.OnClickListener() { public void onClick(View v) { clicks[1]++; } });
				}
				s.reset();
				return s;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { public void onItemClick(AdapterView<?> p, View v, int i, long id) { clicks[0]++; } });
		a.setContentView(list, new FrameLayout.LayoutParams(600, 800));
		idle();
		SlideView row = (SlideView) list.getChildAt(1);
		System.out.println("row " + row.getTop() + " " + row.getBottom() + " w=" + row.getWidth() + " holder w=" + row.findViewById(R.id.holder).getWidth());
		float y = row.getTop() + 50;
		touch(list, MotionEvent.ACTION_DOWN, 500, y);
		for (int x = 480; x >= 300; x -= 20) touch(list, MotionEvent.ACTION_MOVE, x, y);
		touch(list, MotionEvent.ACTION_UP, 300, y);
		for (int i = 0; i < 40; i++) { SystemClock.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); row.computeScroll(); }
		System.out.println("status " + st + " scrollX=" + row.getScrollX() + " clicks=" + clicks[0]);
		// tap the holder (right 80px)
		touch(list, MotionEvent.ACTION_DOWN, 560, y);
		touch(list, MotionEvent.ACTION_UP, 560, y);
		idle();
		System.out.println("after holder tap clicks=" + Arrays.toString(clicks));
		// tap content
		touch(list, MotionEvent.ACTION_DOWN, 100, y);
		touch(list, MotionEvent.ACTION_UP, 100, y);
		idle();
		System.out.println("after content tap clicks=" + Arrays.toString(clicks));
	}

	@Test
	public void others() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(a); root.setOrientation(LinearLayout.VERTICAL);
		FlowLayout flow = new FlowLayout(a);
		for (int i = 0; i < 10; i++) { TextView t = new TextView(a); t.setText("名字名字" + i); t.setWidth(120); FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT); lp.rightMargin = 5; t.setLayoutParams(lp); flow.addView(t); }
		root.addView(flow, new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
		HorizontalListView h = new HorizontalListView(a, null);
		List<String> items = new ArrayList<String>(); for (int i = 0; i < 10; i++) items.add("图" + i);
		h.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items) {
			public View getView(int p, View c, ViewGroup g) { TextView t = new TextView(getContext()); t.setText(getItem(p)); t.setWidth(150); t.setHeight(90); return t; } });
		root.addView(h, new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
		a.setContentView(root);
		idle();
		System.out.println("flow h=" + flow.getHeight() + " child5=" + flow.getChildAt(4).getLeft() + "," + flow.getChildAt(4).getTop());
		System.out.println("hlist h=" + h.getHeight() + " children=" + h.getChildCount());
		float y = h.getTop() + 40;
		touch(h, MotionEvent.ACTION_DOWN, 500, 40);
		for (int x = 480; x >= 100; x -= 20) { touch(h, MotionEvent.ACTION_MOVE, x, 40); idle(); }
		touch(h, MotionEvent.ACTION_UP, 100, 40);
		idle();
		System.out.println("hlist after drag first=" + ((TextView) h.getChildAt(0)).getText() + " left=" + h.getChildAt(0).getLeft() + " count=" + h.getChildCount());
		View v = LayoutInflater.from(a).inflate(R.layout.app_group_list_item, null);
		assertNotNull(v.findViewById(R.id.count));
	}

	@Test
	public void pull() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final PullToRefreshView p = new PullToRefreshView(a);
		GridView g = new GridView(a); g.setNumColumns(3);
		List<String> items = new ArrayList<String>(); for (int i = 0; i < 30; i++) items.add("应用" + i);
		g.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items));
		p.addView(g, new LinearLayout.LayoutParams(-1, -1));
		p.onFinishInflate();
		final int[] n = {0, 0};
		p.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() { public void onHeaderRefresh(PullToRefreshView v) { n[0]++; } });
		p.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() { public void onFooterRefresh(PullToRefreshView v) { n[1]++; } });
		a.setContentView(p, new FrameLayout.LayoutParams(600, 800));
		idle();
		touch(p, MotionEvent.ACTION_DOWN, 100, 100);
		for (int y = 120; y <= 400; y += 20) { touch(p, MotionEvent.ACTION_MOVE, 100, y); idle(); }
		touch(p, MotionEvent.ACTION_UP, 100, 400);
		idle();
		System.out.println("header refresh " + n[0] + " gridTop=" + g.getTop());
		p.onHeaderRefreshComplete(); idle();
		System.out.println("after complete gridTop=" + g.getTop());
		// scroll grid to bottom
		g.setSelection(29); idle();
		touch(p, MotionEvent.ACTION_DOWN, 100, 700);
		for (int y = 680; y >= 300; y -= 20) { touch(p, MotionEvent.ACTION_MOVE, 100, y); idle(); }
		touch(p, MotionEvent.ACTION_UP, 100, 300);
		idle();
		System.out.println("footer refresh " + n[1] + " gridTop=" + g.getTop() + " last=" + g.getLastVisiblePosition());
	}
}
