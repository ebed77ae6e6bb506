/*
 * Shows a vertical list of images, one per row, each loaded from its string in the given list by
 * the shared ImageLoader with memory and disk caching. Items and IDs are not exposed, so callers
 * can use this adapter only to display the images.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * ListView适配器
 * 
 */
@SuppressLint("DrawAllocation")
public class ListViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> listUrl;
	private LayoutInflater listContainer;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ListViewAdapter(Context context, List<String> listItems) {
		this.context = context;
		// Each string is passed unchanged to the image loader, so it must already be a full image
		// URI.
		this.listUrl = listItems;
		listContainer = LayoutInflater.from(context);
	}

	public int getCount() {
		return listUrl.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// These options set no placeholder or failure image, so a row stays blank until its image
		// loads, and stays blank if the load fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.build();

		View view = listContainer.inflate(R.layout.app_detail_view, null);
		ImageView imgview = (ImageView) view.findViewById(R.id.detail_img);
		imageLoader.displayImage(listUrl.get(position), imgview, options);
		return view;
	}
}
