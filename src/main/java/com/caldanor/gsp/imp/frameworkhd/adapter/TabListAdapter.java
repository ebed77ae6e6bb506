/*
 * Supplies the menu tab icons, one cell per entry in drawable. Each cell is a freshly inflated tab
 * item whose image gets that entry as its background.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldanor.gsp.imp.frameworkhd.R;

@SuppressLint("NewApi")
public class TabListAdapter extends BaseAdapter {
	
	/**
	 * Tab order follows this array, and getCount returns its length.
	 */
	private int[] drawable = { R.drawable.menu_homepage, R.drawable.menu_myapp,
			R.drawable.menu_appcenter, R.drawable.menu_msg};
	private Context context;

	public TabListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return drawable.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = View.inflate(context, R.layout.tab_item_view, null);
	    ImageView image = (ImageView)view.findViewById(R.id.imageview);
		Resources res = context.getResources();	
		// position indexes drawable directly, so it must be below the array length. setBackground
		// needs API 16, which the NewApi suppression on the class allows.
		image.setBackground(res.getDrawable(drawable[position]));
		return view;
	}

}
