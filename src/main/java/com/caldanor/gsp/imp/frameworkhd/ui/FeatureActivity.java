package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能介绍：与引导页相同的介绍页（第三页无用户协议），返回键关闭
 */
public class FeatureActivity extends Activity {

	// 底部小点的图片
	private ImageView[] pointImgs;
	// 放置小点图片
	private ViewGroup pointGroup;
	// 放置要显示的页面
	private List<View> intrList;
	// 底部小点的宽高
	private static final int POINTSIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feature);
		intrList = new ArrayList<View>();
		LayoutInflater layoutInflater = getLayoutInflater();
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointGroup = (ViewGroup) findViewById(R.id.viewgroup);

		intrList.add(layoutInflater.inflate(R.layout.guide_page1, null));
		intrList.add(layoutInflater.inflate(R.layout.guide_page2, null));
		intrList.add(layoutInflater.inflate(R.layout.feature_page3, null));

		// 加点
		initPointGroup();
		viewPager.setAdapter(new MyPagerAdapter(intrList));
		viewPager.setOnPageChangeListener(pageChangeListener);

		findViewById(R.id.feature_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initPointGroup() {
		pointImgs = new ImageView[intrList.size()];
		for (int i = 0; i < intrList.size(); i++) {
			ImageView pointImg = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(POINTSIZE, POINTSIZE);
			lp.setMargins(10, 0, 10, 0);
			pointImg.setLayoutParams(lp);
			pointImg.setBackgroundResource(i == 0 ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
			pointImgs[i] = pointImg;
			pointGroup.addView(pointImg);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < pointImgs.length; i++) {
				pointImgs[i].setBackgroundResource(i == position ? R.drawable.page_indicator_focused
						: R.drawable.page_indicator_unfocused);
			}
		}
	};
}
