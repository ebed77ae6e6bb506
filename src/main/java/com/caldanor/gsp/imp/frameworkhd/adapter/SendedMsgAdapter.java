package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.SendedMsg;

import java.util.List;

/**
 * 已发送消息列表适配器（与 ReceivedMsgAdapter 对应）：主题、收件人、发送时间，选中行高亮。
 * 已发送的消息没有未读状态。
 */
public class SendedMsgAdapter extends BaseAdapter {
	private Activity context;
	/**
	 * 调用者的列表，调用者改动后 notifyDataSetChanged 即可显示。
	 */
	private List<SendedMsg> sendedMsgList;

	/**
	 * -1 表示没有选中行。
	 */
	private int selectedPosition = -1;

	public SendedMsgAdapter(Activity context, List<SendedMsg> array) {
		this.context = context;
		sendedMsgList = array;
	}

	public int getCount() {
		return sendedMsgList.size();
	}

	public Object getItem(int position) {
		return sendedMsgList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ReceivedMsgAdapter.ViewHolder holder;
		if (convertView == null) {
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = factory.inflate(R.layout.msg_item_view, null);
			holder = new ReceivedMsgAdapter.ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.senderText = (TextView) convertView.findViewById(R.id.sender_text);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.view = convertView.findViewById(R.id.is_read_state);
			convertView.setTag(holder);
		} else {
			holder = (ReceivedMsgAdapter.ViewHolder) convertView.getTag();
		}

		SendedMsg sendedMsg = sendedMsgList.get(position);
		holder.view.setVisibility(View.INVISIBLE);
		holder.titleText.setText(sendedMsg.getTopic());
		// 行与收到的消息相同，发件人一栏显示收件人，以逗号隔开；没有收件人数组时为空
		String[] targets = sendedMsg.getTargetArray();
		holder.senderText.setText(targets == null ? "" : TextUtils.join("，", targets));
		holder.dateText.setText(sendedMsg.getSendTime());
		// 复用的行可能曾是选中行，每次都重设背景
		if (selectedPosition == position) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.chose_gray));
		} else {
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
		}
		return convertView;
	}
}
