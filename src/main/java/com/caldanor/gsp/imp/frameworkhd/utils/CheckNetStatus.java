/*
 * Reports whether an active network exists, showing a network-error toast on failure in some
 * cases. The two overloads differ only in how they decide whether to show that toast.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.service.NewMsgService;

public class CheckNetStatus {
	private Context context;
	
	public static boolean isNetworkConnected(final Context context) {
		boolean result = true;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Any non-null active network info counts as connected; its connected state is not read.
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			result = true;
		} else {
			// The toast is skipped when the context is a NewMsgService and shown for any other
			// caller.
			if(!(context instanceof NewMsgService)){
				MyToast.showToast(context,
					context.getString(R.string.network_exception));
			}
			result = false;
		}
		return result;
	}
	
	public static boolean isNetworkConnected(final Context context,boolean isShowToast) {
		boolean result = true;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			result = true;
		} else {
			// Here the caller's isShowToast flag alone decides whether the failure toast appears.
			if(isShowToast){
				MyToast.showToast(context,
					context.getString(R.string.network_exception));
			}
			result = false;
		}
		return result;
	}
}
