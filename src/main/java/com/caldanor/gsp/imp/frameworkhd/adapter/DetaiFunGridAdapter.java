/*
 * Fills a grid with one cell for each of an app's detail functions, showing its name and icon.
 * Icons are loaded by URL from the server address with in-memory and disk caching, and a default
 * drawable is shown for empty, loading or failed icons. The delete mark in the shared cell layout
 * is always hidden, so cells here offer no delete action.
 */
package com.caldanor.gsp.imp.frameworkhd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.bean.GetDetailFuncResult;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 
 * <p><p> 应用功能列表适配器
 *     
 */
public class DetaiFunGridAdapter extends BaseAdapter {
	
	private List<GetDetailFuncResult.DetailApp> myAppList = new ArrayList<GetDetailFuncResult.DetailApp>();
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options; // DisplayImageOption是用于设置图片显示的类
	public int gonePosition;
	private String serverIP;//服务器路径
	protected static final int DELETE_APP_FAIL = 0;	//删除软件失败
	protected static final int DELETE_APP_SUCCESS = 1;	//删除软件成功
	public DetaiFunGridAdapter(Context mContext, List<GetDetailFuncResult.DetailApp> myAppList) {
		this.context = mContext;
		// Replaces the empty list made at the field; the caller's list is used directly, so
		// getCount fails if it is null.
		this.myAppList = myAppList;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)// 占位图片
				.showImageForEmptyUri(R.drawable.icon_default)  // 空链接的默认icon
				.showImageOnFail(R.drawable.icon_default)  // icon  加载失败显示的默认icon
				.cacheInMemory(true).cacheOnDisc(true).build();  
		
		// The server address is read once here, so later changes to it are not picked up by this
		// adapter.
		serverIP = MyApplication.getInstance().getServerIP();
	}
	
	@Override
	public int getCount() {
		return myAppList.size();
	}

	@Override
	public Object getItem(int position) {
		return myAppList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, final ViewGroup parent) {
		
		// A fresh cell is inflated on each call and convertView is not used.
		View view = LayoutInflater.from(context).inflate(R.layout.myapp_item_view, null);
		final TextView appName = (TextView) view.findViewById(R.id.name_text);
		ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
		ImageView deleteimage = (ImageView) view.findViewById(R.id.delete_markView);
		
		String imgUrl = myAppList.get(position).getIcon(); // 获取图标名称
		String iconUrl = HandleUri.getUri(context, serverIP,imgUrl);
		String name = myAppList.get(position).getName();
		
		// When the icon name is empty, no load starts and the default drawable is set right away.
		if(!TextUtils.isEmpty(myAppList.get(position).getIcon())){
			imageLoader.displayImage( iconUrl, appIcon,options);//图标
		}else{
			appIcon.setImageResource(R.drawable.icon_default);//图标
		}
		appName.setText(name);
		// The cell layout is shared with the editable app grid; hiding the mark here keeps
		// function cells from showing a delete badge.
		deleteimage.setVisibility(View.GONE);
		return view;
	}
	

}
