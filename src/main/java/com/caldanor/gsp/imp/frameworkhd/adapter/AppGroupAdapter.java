package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.GetAppGroupResult.AppGroup;

import java.util.List;

/**
 * 应用分组列表适配器：每行显示分组名称和分组内的应用数。
 */
public class AppGroupAdapter extends BaseAdapter {
	private Activity context;
	private List<AppGroup> groupList;

	public AppGroupAdapter(Activity context, List<AppGroup> groupList) {
		this.context = context;
		this.groupList = groupList;
	}

	public int getCount() {
		return groupList.size();
	}

	public Object getItem(int position) {
		return groupList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_group_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppGroup group = groupList.get(position);
		holder.nameText.setText(group.getName());
		holder.countText.setText(group.getTotal());
		return convertView;
	}

	public static class ViewHolder {
		public TextView nameText;
		public TextView countText;
	}
}
