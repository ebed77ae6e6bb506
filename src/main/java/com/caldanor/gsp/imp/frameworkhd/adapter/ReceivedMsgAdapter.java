/*
 * Shows received messages in a list, one row per message with topic, sender and send time. Rows
 * are recycled through a ViewHolder tag, and each bind sets every style, so a reused row carries
 * nothing over. A state of "0" is drawn as unread, with a marker and stronger colours; any other
 * state is drawn as read. setSelectedPosition picks one row for a gray highlight but does not
 * refresh, so callers must call notifyDataSetChanged to see it.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.ReceivedMsg;
import com.caldanor.gsp.imp.frameworkhd.utils.PropertiesConfig;

import java.util.ArrayList;
import java.util.List;

public class ReceivedMsgAdapter extends BaseAdapter {
	private  Activity context;
	private  PropertiesConfig msgReadConfig;
	/**
	 * Holds the caller's list itself, so changes to that list show after a refresh.
	 */
	private  List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>();
	private  static final String ConfigMsgRead = "msg_read_config.xml";

	/**
	 * -1 means no row is highlighted, since no position can equal it.
	 */
	private  int selectedPosition = -1;

	public  ReceivedMsgAdapter(Activity context,List<ReceivedMsg> array) {
		this.context =  context;
		receivedMsgList =  array;	
		msgReadConfig = PropertiesConfig.getInstance(ConfigMsgRead, context);
	}

	public int getCount() {
		return receivedMsgList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition(){
		return selectedPosition;
	}


	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and looked up; a recycled row gets its holder back from the
		// tag.
		if(convertView == null){
			LayoutInflater factory  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView  = factory.inflate(R.layout.msg_item_view, null);
			holder = new ViewHolder();
			holder.titleText =  (TextView)convertView.findViewById(R.id.title_text);
			holder.senderText = (TextView)convertView.findViewById(R.id.sender_text);
			holder.dateText =   (TextView)convertView.findViewById(R.id.date_text);
			holder.view  =  (View)convertView.findViewById(R.id.is_read_state);
			convertView.setTag(holder);
		}else{ 
			holder = (ViewHolder) convertView.getTag(); 
		}

		holder.titleText.setText(receivedMsgList.get(position).getTopic());

		// Only the string "0" counts as unread; every other value, including an empty one, is
		// styled as read.
		if (receivedMsgList.get(position).getState().equals("0")) {
			holder.view.setVisibility(View.VISIBLE);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.text_lightblue));
			holder.senderText.setTextColor(context.getResources().getColor(R.color.text_light_dark));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.text_light_dark));
			holder.titleText.setTypeface(null, Typeface.BOLD);
		}else{
			holder.view.setVisibility(View.INVISIBLE);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.readed));
			holder.senderText.setTextColor(context.getResources().getColor(R.color.readed));
			holder.dateText.setTextColor(context.getResources().getColor(R.color.readed));
			// Read titles are drawn in normal weight; the unread branch sets the layout's bold again.
			holder.titleText.setTypeface(null, Typeface.NORMAL);
		} 
		holder.senderText.setText(receivedMsgList.get(position).getSender());
		holder.dateText.setText(receivedMsgList.get(position).getSendTime());
		// Both branches set a background, so a recycled row that was highlighted is reset.
		if(selectedPosition == position){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.chose_gray));
		}else{
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
		}
		return convertView;
	}


	/**
	 * Caches a row's child views so findViewById runs once per inflated row. view is the unread
	 * marker.
	 */
	public static class ViewHolder{
		public TextView titleText;
		public TextView senderText;
		public TextView dateText;
		public View view;
	}

}
