/*
 * Shows the user's app list in a grid whose last cell is an extra App built from empty strings,
 * kept at the end of the list. Tapping a normal cell opens that app through OpenFunc, tapping the
 * last cell calls transfermsg(true) on the host activity, and a long press enters delete mode,
 * signalled by the visible complete button. The list is the same object as IndexActivity.myAppList
 * when that is non-null, and transfermsg and the static handler rebuild the adapter after it
 * changes. onCreate builds the views that onCreateView later returns.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.MyAppGridAdapter;
import com.caldanor.gsp.imp.frameworkhd.bean.App;
import com.caldanor.gsp.imp.frameworkhd.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.OpenFunc;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") public class MyAppFragment extends Fragment implements
		ActivityFragInterface {
	private LayoutInflater inflater;
	private GridView myAppGrid;
	private Button completeBt;
	/**
	 * Delete mode flag handed to the adapter; the long-click handler recomputes it on each press.
	 */
	private Boolean isShowDelete = false;
	/**
	 * Replaced by the IndexActivity list reference when one exists, so items appended here also
	 * change that shared list.
	 */
	private List<App> myAppList = new ArrayList<App>();
	private View rootView;
	private MyAppGridAdapter adpter;
	/**
	 * Message what code the static handler acts on; other codes are ignored.
	 */
	protected static final int NOTIFY_CHANGE_LIST = 9;
	/**
	 * Static so other classes can post to it; set in onCreate through handMessage and cleared in
	 * onDestroy.
	 */
	public static Handler handler;

	@Override public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.fragment_my_app, container,
					false);
		}
		// A view can have only one parent, so the cached view is detached from any earlier
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
        // Gives the grid focus in both key and touch modes so it takes input as soon as it is
        // shown.
        myAppGrid.setFocusable(true);
        myAppGrid.setFocusableInTouchMode(true);
        myAppGrid.requestFocus();
        myAppGrid.requestFocusFromTouch();
		return rootView;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handMessage();
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.fragment_my_app, null);
		myAppGrid = (GridView) rootView.findViewById(R.id.myapp_grid);
		// Shares the activity's list rather than copying it, then appends the trailing empty App,
		// so the activity's list gains that entry too.
		if (IndexActivity.myAppList != null)
			myAppList = IndexActivity.myAppList;
		myAppList.add(new App("", "", "", "", "", "", "", "", "", "",
				Boolean.valueOf(true), ""));
		completeBt = (Button) rootView.findViewById(R.id.complete_bt);
		completeBt.setOnClickListener(onClick);
		adpter = new MyAppGridAdapter(getActivity(), myAppList, completeBt);
		myAppGrid.setAdapter(adpter);
		myAppGrid.setOnItemClickListener(new GridViewOnClickListener());
		myAppGrid.setOnItemLongClickListener(new GridViewLongClickListener());
	}

	/**
	 * Leaves delete mode by telling the adapter and hiding the button, which lets normal taps act
	 * again.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			isShowDelete = false;
			((MyAppGridAdapter) myAppGrid.getAdapter())
					.setIsShowDelete(isShowDelete);
			completeBt.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	public void transfermsg(Boolean isSuccess) {
		// On failure only a toast appears and the grid is untouched; on success the list is
		// reloaded, the trailing entry re-appended and a new adapter and listeners installed.
		if (!isSuccess) {
			MyToast.showToast(getActivity(),
					getString(R.string.get_my_app_fail));
		} else {
			myAppList = IndexActivity.myAppList;
			myAppList.add(new App("", "", "", "", "", "", "", "", "", "",
					Boolean.valueOf(true), ""));
			adpter = new MyAppGridAdapter(getActivity(), myAppList,
					completeBt);
			myAppGrid.setAdapter(adpter);
			myAppGrid.setOnItemClickListener(new GridViewOnClickListener());
			myAppGrid.setOnItemLongClickListener(new GridViewLongClickListener());
		}
	}

	class GridViewOnClickListener implements AdapterView.OnItemClickListener {
		@Override public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// An invisible complete button means delete mode is off; taps during delete mode do
			// nothing here.
			if (completeBt.getVisibility() == View.INVISIBLE) {
				// The last position is the trailing entry. Example: three apps plus it give
				// getCount() 4, so position 3 calls the host's transfermsg.
				if (position == parent.getCount() - 1) {
					ActivityFragInterface msgInterface = (ActivityFragInterface) getActivity();
					msgInterface.transfermsg(true);
				} else {
					OpenFunc.open(getActivity(), myAppList.get(position),
							getString(R.string.my_function));
				}
			}
		}
	}

	class GridViewLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override public boolean onItemLongClick(AdapterView<?> parent,
				View view, int position, long id) {

			// Reset so delete mode starts only if this press finds a deletable app.
			isShowDelete = false;
			if (position == parent.getCount() - 1) {
				return true;
			}
			if (completeBt.getVisibility() == View.INVISIBLE) {
				// Any app whose getIsMustHave() is false shows the button and sets the flag; if
				// none qualifies, a toast says nothing can be deleted.
				for (int i = 0; i < myAppList.size(); i++) {
					if (!myAppList.get(i).getIsMustHave()) {
						completeBt.setVisibility(View.VISIBLE);
						isShowDelete = true;
					}
				}
				if (isShowDelete) {
					((MyAppGridAdapter) myAppGrid.getAdapter())
							.setIsShowDelete(isShowDelete);
				} else
					MyToast.showToast(getActivity(), R.string.app_cannot_delete);
			}
			// Returning true consumes the long press so no normal click follows it.
			return true;
		}
	}

	@Override public void onResume() {
		super.onResume();
		// Redraws on resume, since the shared list may have changed while paused.
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked") private void handMessage() {
		handler = new Handler() {
			@Override public void handleMessage(Message msg) {
				switch (msg.what) {
				case NOTIFY_CHANGE_LIST:
					Boolean isInstalled = false;// Check If the app is already
												// installed to the myAppList

					App app = (App) msg.obj;
					// Duplicates are detected by appID, so an app already listed is not added
					// again.
					for (int i = 0; i < myAppList.size(); i++) {
						if (myAppList.get(i).getAppID().equals(app.getAppID()))
							isInstalled = true;
					}
					if (!isInstalled) {
						// The trailing entry is removed and re-appended after the new app to keep
						// it last, e.g. [A, B, empty] becomes [A, B, C, empty].
						myAppList.remove(myAppList.size() - 1);
						myAppList.add(app);
						myAppList.add(new App("", "", "", "", "", "", "", "",
								"", "", Boolean.valueOf(true), ""));
					}
					// The adapter is rebuilt and the complete button hidden even when the app was
					// already present.
					adpter = new MyAppGridAdapter(getActivity(), myAppList,
							completeBt);
					myAppGrid.setAdapter(adpter);
					completeBt.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		};
	}
	
	@Override public void onDestroy() {
		// Drops the static reference so it no longer points to a handler tied to this destroyed
		// fragment.
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}
}
