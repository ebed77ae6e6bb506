package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.Receiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件人搜索结果适配器：每行一个用户和勾选框。
 * 勾选状态记在 checkedMap 中（键为行号），行被复用时按行号从表中恢复，
 * 勾选框的改动（点勾选框或点整行）随即写回表中。
 */
public class ReceiverSearchAdapter extends BaseAdapter {
	private Activity context;
	private List<Receiver> receiverList;
	private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

	public ReceiverSearchAdapter(Activity context, List<Receiver> receiverList) {
		this.context = context;
		this.receiverList = receiverList;
	}

	/** 勾选状态表，键为行号（调用者可直接改写，再 notifyDataSetChanged） */
	public Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public int getCount() {
		return receiverList.size();
	}

	public Object getItem(int position) {
		return receiverList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.receiver_search_item_view,
					parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameText.setText(receiverList.get(position).getUserName());
		// 先去掉上一次绑定的监听，免得按本行状态设置时写到别的行上
		holder.checkBox.setOnCheckedChangeListener(null);
		Boolean checked = checkedMap.get(position);
		holder.checkBox.setChecked(checked != null && checked);
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedMap.put(position, isChecked);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView nameText;
		public CheckBox checkBox;
	}
}
