/*
 * Runs a two-tab message center: received and sent lists in a pager, a detail pane for the chosen
 * message, and dialogs to compose, reply, forward, pick receivers and delete. Each network call
 * runs on a new background thread. The thread stores its result in a field and posts a HANDLE_*
 * code to the Handler built in handMessage. That case passes the stored result map, the handler
 * and the success or fail codes to HandWebServiceData.hand, and those codes are handled by other
 * cases of the same switch, where the UI changes. Lists, adapters, the chosen message id, page
 * counters and the composer's receiver list are fields shared by all these steps.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.ReceivedMsgAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.ReceiverSearchAdapter;
import com.caldanor.gsp.imp.frameworkhd.adapter.SendedMsgAdapter;
import com.caldanor.gsp.imp.frameworkhd.api.WebService;
import com.caldanor.gsp.imp.frameworkhd.api.WebServiceImpl;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetGSPUserSearchResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgDetailResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetMsgDetailResult.Sender;
import com.caldanor.gsp.imp.frameworkhd.bean.GetReceivedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendNewMsgResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetSendedMsgsResult;
import com.caldanor.gsp.imp.frameworkhd.bean.ReceivedMsg;
import com.caldanor.gsp.imp.frameworkhd.bean.Receiver;
import com.caldanor.gsp.imp.frameworkhd.bean.SendedMsg;
import com.caldanor.gsp.imp.frameworkhd.utils.CheckNetStatus;
import com.caldanor.gsp.imp.frameworkhd.utils.DensityUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.GSPStateToMap;
import com.caldanor.gsp.imp.frameworkhd.utils.GetCurrentTime;
import com.caldanor.gsp.imp.frameworkhd.utils.HandWebServiceData;
import com.caldanor.gsp.imp.frameworkhd.utils.HideInputMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.ServerNotSupportDlg;
import com.caldanor.gsp.imp.frameworkhd.widget.CustomViewPager;
import com.caldanor.gsp.imp.frameworkhd.widget.FlowLayout;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyListView;
import com.caldanor.gsp.imp.frameworkhd.widget.MyListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements IXListViewListener so the two message lists and the receiver search list call back
 * onRefresh and onLoadMore, which tell the lists apart by view id.
 */
@SuppressLint("NewApi")
public class MsgCenterFragment extends Fragment implements IXListViewListener {

	/**
	 * Row in the data list being acted on. Item clicks and long presses store the clicked index
	 * minus one, so index 1 maps to row 0. The delete-success cases remove the row at this index.
	 */
	private int position;
	/**
	 * True while the received tab is chosen. It is set by leftBtChosen and rightBtChosen, and the
	 * toolbar delete and its confirm button read it to pick the list and web call. initView calls
	 * leftBtChosen, so it is set before any click can read it.
	 */
	private Boolean isReceivedMsg;
	/**
	 * Id of the message last opened in the detail pane, set together with msgID whenever a row is
	 * opened.
	 */
	private String deletefocus;
	/**
	 * msgID is read by getMessage's thread when it runs, so it must be set before getMessage is
	 * called. topic and content hold the composer text read on send; reply and forward preset
	 * topic.
	 */
	private String msgID, content, topic;
	/**
	 * Fields of the last loaded message details, filled by getLastMsgDate and quoted by initUI in
	 * reply and forward drafts.
	 */
	private String lastMsgTopic, lastMsgSender, lastMsgReceiver,
			lastMsgSendTime, lastMsgContent;
	/**
	 * Receivers of the last loaded message, put in front of the chosen receivers by reply-all.
	 */
	private List<Receiver> lastMsgReceiverList;

	/**
	 * Created in onCreate before the first loads start; every background call except sending goes
	 * through this instance.
	 */
	private WebService webService;
	/**
	 * Main-thread handler from handMessage. Background threads post to it only while it is
	 * non-null, and onDestroy sets it to null.
	 */
	private Handler handler;
	/**
	 * Shown before deletes, sends and searches; the handler dismisses it at the top of every
	 * message it handles.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Holds the received page at index 0 and the sent page at index 1.
	 */
	private CustomViewPager viewPager;

	/**
	 * Tab pages inflated in initView; their list views and progress layouts are looked up inside
	 * these pages, not in rootView.
	 */
	private View sentMsgView, receivedMsgView;

	/**
	 * Each dialog is built again every time it opens, so views looked up inside it belong to the
	 * latest instance.
	 */
	private MyDialog newMsgDlg, confirmDlg, addRecDlg;
	/**
	 * Built once in initPopupWindow. coverView is a full-screen gray layer shown with replyPop,
	 * and dismissing replyPop also dismisses coverView.
	 */
	private PopupWindow replyPop, coverView;
	private LinearLayout msgLayout;
	private ImageButton newMail, deleteMail, resendMail;
	private TextView mailsenderNameText, mailrecieverNameText, mailthemeText,
			mailsendTimeText, mailContent, receiverTitleText, receiversText;
	/**
	 * prograssBar is the detail-pane spinner: getMessage shows it and every handled message hides
	 * it.
	 */
	private RelativeLayout cancelLayout, coverLayout, prograssBar,
			senderProgressLayout, receivedProgressLayout;
	/**
	 * Views inside the compose and receiver dialogs, reassigned each time those dialogs are built.
	 */
	private EditText searchEdit, topicEdit, contentEdit;
	private FlowLayout flowLayout;
	private Button sendBt, sentMsgBt, receiveMsgBt, selAllBt;
	/**
	 * searchListView lives in the receiver dialog and is reassigned whenever that dialog is built.
	 */
	private MyListView sentMsgListView, receivedMsgListView, searchListView;

	/**
	 * Inflated by initView during onCreate; onCreateView returns this view and inflates again only
	 * if it is still null.
	 */
	private View rootView;

	private static final String ACTION_MESSAGE_RECEIVER = "action_message_receiver";

	/**
	 * Starts empty so size checks work before the first load. The first-page success replaces the
	 * list and its adapter. Refresh and load-more change the list in place and then notify the
	 * adapter. The temp lists hold a fresh page before it is merged.
	 */
	private List<ReceivedMsg> receivedMsgList = new ArrayList<ReceivedMsg>(),
			tempReceivedMsgList, tempRefreshRecivedMsgList;
	/**
	 * Same roles as the received lists, for sent messages.
	 */
	private List<SendedMsg> sendedMsgList = new ArrayList<SendedMsg>(),
			tempSendedMsgList, tempRefreshSendedMsgList;
	private ReceivedMsgAdapter receivedMsgAdapter;
	private SendedMsgAdapter sendedMsgAdapter;

	/**
	 * addreceiverList holds the current search results, selectReceiverList the receivers chosen in
	 * the compose dialog, and tempReceiverList one extra page of search results.
	 */
	private List<Receiver> addreceiverList = new ArrayList<Receiver>(),
			selectReceiverList = new ArrayList<Receiver>(),
			tempReceiverList = new ArrayList<Receiver>();
	private ReceiverSearchAdapter receiverSearchAdapter;

	/**
	 * Latest result of each call kind. A background thread writes it and the handler reads it when
	 * the matching HANDLE_* code arrives. A newer call of the same kind overwrites it.
	 */
	private GetReceivedMsgsResult getReceivedMsgsResult;
	private GetSendedMsgsResult getSendedMsgsResult;
	private GetMsgDetailResult getMsgDetailResult;
	private GetGSPUserSearchResult getGSPUserSearchResult;
	private GetSendNewMsgResult sendNewMsgResult;
	private BoolenResult deleteSendedMsgResult, deleteReceivedMsgResult;

	private String userName;
	/**
	 * Next page to request on load-more. It becomes 2 after page 1 loads or is refreshed, and
	 * grows by one for each non-empty extra page. searchPage does the same for the receiver
	 * search. unreadcount is the last unread count the server returned.
	 */
	private int receivedMsgPage = 1, sendedMsgPage, searchPage = 1,
			unreadcount = 0;
	/**
	 * Select-all state of the receiver search dialog, reset to false each time the dialog opens.
	 */
	private Boolean isAllSelected = false;

	private static final String ConfigMsgRead = "msg_read_config.xml";
	/**
	 * Result codes handled after HandWebServiceData.hand has checked a stored result. They only
	 * need to differ from each other and from the HANDLE_* codes. SET_MARK_SEEN and
	 * SET_MARK_UNSEEN are posted to IndexActivity's handler, not this one.
	 */
	protected static final int GET_RECEIVEDMSG_SUCCESS = 0,
			GET_RECEIVEDMSG_FAIL = 1, GET_SENDEDMSG_SUCCESS = 2,
			GET_SENDEDMSG_FAIL = 3, DONE_REFRESH = 4,
			GET_RECEIVEDMSG_FRESH_FAIL = 5, GET_SENDEDMSG_FRESH_FAIL = 6,
			DONE_MORE = 7, GET_RECEIVEDMSG_MORE_FAIL = 8,
			GET_SENDEDMSG_MORE_FAIL = 9, GET_MSG_DETAILS_SUCCESS = 14,
			GET_MSG_DETAILS_FAIL = 15, SEND_MSG_SUCCESS = 16,
			SEND_MSG_FAIL = 17, GET_USER_SEARCH_SUCCESS = 18,
			GET_USER_SEARCH_FAIL = 19, GET_USER_SEARCH_MORE_FAIL = 21,
			SET_MARK_SEEN = 50, SET_MARK_UNSEEN = 51, SERVER_NOT_SUPPORT = 60;
	/**
	 * Delete outcome codes. The delete threads also post the fail codes directly when the call
	 * returns no result.
	 */
	private static final int DELETE_SENDEDMSG_SUCCESS = 10,
			DELETE_SENDEDMSG_FAIL = 11, DELETE_RECEIVEDMSG_SUCCESS = 12,
			DELETE_RECEIVEDMSG_FAIL = 13;
	/**
	 * Codes that background threads post once a result is stored; each case sends that result on
	 * through HandWebServiceData.hand.
	 */
	protected static final int HANDLE_GET_RECEIVEDMSG = 30,
			HANDLE_GET_MSG_DETAILS = 31, HANDLE_GET_SENDEDMSG = 32,
			HANDLE_DELETE_SENDEDMSG = 33, HANDLER_DELETE_RECEIVEDMSG = 34,
			HANDLE_RECEIVEDMSG_FRESH = 35, HANDLE_SENDEDMSG_FRESH = 36,
			HANDLE_SEND_MSG = 37, HANDLE_USER_SEARCH = 38,
			HANDLE_RECEIVEDMSG_MORE = 39, HANDLE_SENDEDMSG_MORE = 40,
			HANDLE_USER_SEARCH_MORE = 41;

	/**
	 * Returns the view built in onCreate, inflating only if it is missing. A view that still has a
	 * parent cannot be added to a new container, so it is detached first. That lets the same view
	 * be returned again when the fragment's view is re-created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.new_fragment_msgcenter,
					container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Order matters. initView builds the views the handler touches. handMessage must set handler
	 * before the load threads check it. webService must exist before getReceivedMsg and
	 * getSendedMsg start their threads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		handMessage();
		webService = new WebServiceImpl(getActivity());
		getReceivedMsg();
		getSendedMsg();
	}

	/**
	 * Builds the whole UI from the activity during onCreate, before onCreateView asks for it. Both
	 * tab pages, the toolbar buttons, the list listeners and the reply popup are wired here, and
	 * the received tab is selected at the end.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.new_fragment_msgcenter, null);
		loadingDialog = new LoadingDialog(getActivity());
		viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);

		sentMsgView = inflater.inflate(R.layout.tab_sent_msg, null);
		receivedMsgView = inflater.inflate(R.layout.tab_received_msg, null);
		receivedProgressLayout = (RelativeLayout) receivedMsgView
				.findViewById(R.id.received_progress_layout);
		senderProgressLayout = (RelativeLayout) sentMsgView
				.findViewById(R.id.sended_progress_layout);
		receivedMsgListView = (MyListView) receivedMsgView
				.findViewById(R.id.received_msg_list);
		sentMsgListView = (MyListView) sentMsgView
				.findViewById(R.id.sent_msg_list);
		// Load-more stays off until each list's first page arrives, because the page counters only
		// become valid then.
		receivedMsgListView.setPullLoadEnable(false);
		sentMsgListView.setPullLoadEnable(false);

		// The order of this list sets the pager index: received is page 0 and sent is page 1,
		// matching leftBtChosen and rightBtChosen.
		List<View> viewList = new ArrayList<View>();
		viewList.add(receivedMsgView);
		viewList.add(sentMsgView);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		msgLayout = (LinearLayout) rootView.findViewById(R.id.tab_layout);
		mailsenderNameText = (TextView) rootView
				.findViewById(R.id.mail_sender_name);
		mailrecieverNameText = (TextView) rootView
				.findViewById(R.id.mail_reciever_name);
		mailthemeText = (TextView) rootView.findViewById(R.id.mail_sender_theme);
		mailsendTimeText = (TextView) rootView
				.findViewById(R.id.mail_reciever_time);
		mailContent = (TextView) rootView.findViewById(R.id.mail_content);
		prograssBar = (RelativeLayout) rootView
				.findViewById(R.id.msg_loading_pro);
		newMail = (ImageButton) rootView.findViewById(R.id.new_mail);
		deleteMail = (ImageButton) rootView.findViewById(R.id.delete_mail);
		resendMail = (ImageButton) rootView.findViewById(R.id.resend_mail);
		sentMsgBt = (Button) rootView.findViewById(R.id.sent_msg_bt);
		sentMsgBt.setOnClickListener(onClickListener);
		receiveMsgBt = (Button) rootView.findViewById(R.id.received_msg_bt);
		receiveMsgBt.setOnClickListener(onClickListener);

		receivedMsgListView.setOnItemClickListener(onItemClickListener);
		sentMsgListView.setOnItemClickListener(onItemClickListener);
		receivedMsgListView.setOnItemLongClickListener(onItemLongClickListener);
		sentMsgListView.setOnItemLongClickListener(onItemLongClickListener);
		newMail.setOnClickListener(onClickListener);
		deleteMail.setOnClickListener(onClickListener);
		resendMail.setOnClickListener(onClickListener);
		leftBtChosen();
		initPopupWindow();
		coverLayout = (RelativeLayout) rootView.findViewById(R.id.cover_layout);
		coverLayout.setOnClickListener(onClickListener);
	}

	/**
	 * One listener for both message lists, told apart by the parent's view id. Choosing a row
	 * records its position and id, moves the highlight and starts getMessage. The success case of
	 * getMessage fills the rest of the detail pane.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long rowId) {
			position = index - 1;
			switch (parent.getId()) {
			case R.id.received_msg_list:
				ReceivedMsg receivedMsg = receivedMsgList.get(position);
				String senderName = receivedMsg.getSender();
				String sendTime = receivedMsg.getSendTime();
				String mailTheme = receivedMsg.getTopic();
				msgID = receivedMsg.getMsgID();
				deletefocus = msgID;
				// Only a row in state "0" sends the state update to the server. The row is then
				// set to "1" locally, so it redraws without a reload.
				if (receivedMsg.getState().equals("0")) {
					updateReceivedMessageState(msgID);
					receivedMsg.setState("1");
				}
				receivedMsgAdapter.setSelectedPosition(index - 1);
				mailsenderNameText.setText(senderName);
				mailthemeText.setText(mailTheme);
				receivedMsgAdapter.notifyDataSetChanged();
				getMessage();
				break;

			// Sent rows set only the topic here; the sender and receivers come from the details
			// call.
			case R.id.sent_msg_list:
				SendedMsg sendedMsg = sendedMsgList.get(position);
				sendTime = sendedMsg.getSendTime();
				mailTheme = sendedMsg.getTopic();
				msgID = sendedMsg.getMsgID();
				deletefocus = msgID;
				mailthemeText.setText(mailTheme);
				sendedMsgAdapter.setSelectedPosition(index - 1);
				sendedMsgAdapter.notifyDataSetChanged();
				getMessage();
				break;
			}
		}
	};

	/**
	 * Opens the received message at tempposition in the detail pane, or hides the pane when the
	 * list is empty or tempposition is negative; callers pass -1 to clear the pane. Only the lower
	 * bound is checked, so callers pass a row below the list size, for example 0 after a first
	 * load.
	 */
	private void setRecievedDefault(int tempposition) {
		if (receivedMsgList.size() > 0 && tempposition >= 0) {
			((LinearLayout) rootView.findViewById(R.id.right_parent_view))
					.setVisibility(View.VISIBLE);
			ReceivedMsg receivedMsg = receivedMsgList.get(tempposition);
			String senderName = receivedMsg.getSender();
			String sendTime = receivedMsg.getSendTime();
			String mailTheme = receivedMsg.getTopic();
			msgID = receivedMsg.getMsgID();
			deletefocus = msgID;
			mailsenderNameText.setText(senderName);
			mailthemeText.setText(mailTheme);
			receivedMsgAdapter.setSelectedPosition(tempposition);

			receivedMsgAdapter.notifyDataSetChanged();
			getMessage();
		} else {
			((LinearLayout) rootView.findViewById(R.id.right_parent_view))
					.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sent-list version of setRecievedDefault with the same bounds rule. It does not call
	 * notifyDataSetChanged itself.
	 */
	private void setSendDefault(int tempposition) {
		if (sendedMsgList.size() > 0 && tempposition >= 0) {
			((LinearLayout) rootView.findViewById(R.id.right_parent_view))
					.setVisibility(View.VISIBLE);
			SendedMsg sendedMsg = sendedMsgList.get(tempposition);
			String sendTime = sendedMsg.getSendTime();
			String mailTheme = sendedMsg.getTopic();
			msgID = sendedMsg.getMsgID();
			deletefocus = msgID;
			mailthemeText.setText(mailTheme);
			sendedMsgAdapter.setSelectedPosition(tempposition);
			getMessage();
		} else {
			((LinearLayout) rootView.findViewById(R.id.right_parent_view))
					.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Loads page 1 of received messages on a background thread. It posts HANDLE_GET_RECEIVEDMSG
	 * only when a result came back and the handler still exists. With no network nothing runs.
	 */
	private void getReceivedMsg() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getReceivedMsgsResult = webService.getReceivedMessages(1);
					if (handler != null
							&& getReceivedMsgsResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLE_GET_RECEIVEDMSG);
					}
				}
			}).start();
		}
	}

	/**
	 * Sends the state update for one message and then asks the server for the unread count, both
	 * on the same thread, so the count is read after the update. A count of zero posts
	 * SET_MARK_UNSEEN to IndexActivity's static handler.
	 */
	private void updateReceivedMessageState(final String messageID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					webService.updateReceivedMessageState(messageID, "2");
					unreadcount = webService.getMsgNotRead().getResult();
					if (unreadcount == 0) {
						IndexActivity.handler.sendEmptyMessage(SET_MARK_UNSEEN);
					}
				}
			}).start();
		}
	}

	/**
	 * Only re-reads the unread count, with the same zero rule; the received delete calls it after
	 * a row is removed.
	 */
	private void updateReceivedMessageState() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					unreadcount = webService.getMsgNotRead().getResult();
					if (unreadcount == 0) {
						IndexActivity.handler.sendEmptyMessage(SET_MARK_UNSEEN);
					}
				}
			}).start();
		}
	}

	/**
	 * Fetches details for the current msgID. The spinner is shown on the main thread before the
	 * thread starts, and the next handled message hides it again.
	 */
	private void getMessage() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			prograssBar.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					getMsgDetailResult = webService.getMessage(msgID);
					if (handler != null
							&& getMsgDetailResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLE_GET_MSG_DETAILS);
					}
				}
			}).start();
		}
	}

	/**
	 * Sent-list version of getReceivedMsg, posting HANDLE_GET_SENDEDMSG.
	 */
	private void getSendedMsg() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getSendedMsgsResult = webService.getSendedMessages(1);
					if (handler != null
							&& getSendedMsgsResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLE_GET_SENDEDMSG);
					}
				}
			}).start();
		}
	}

	/**
	 * Deletes one sent message by id and posts HANDLE_DELETE_SENDEDMSG on a result, or
	 * DELETE_SENDEDMSG_FAIL when there is none. The success case removes the row at position and
	 * does not look it up by id, so position must point at that row first.
	 */
	private void deleteSendedMsg(final String msgID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteSendedMsgResult = webService.deleteSendedMsg(msgID);
					if (handler != null
							&& deleteSendedMsgResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLE_DELETE_SENDEDMSG);
					} else if (handler != null) {
						handler.sendEmptyMessage(DELETE_SENDEDMSG_FAIL);
					}
				}
			}).start();
		}
	}

	/**
	 * Received-list version of deleteSendedMsg, with the same rule that position must point at the
	 * deleted row.
	 */
	private void deleteReceivedMsg(final String msgID) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteReceivedMsgResult = webService
							.deleteReceivedMsg(msgID);
					if (handler != null
							&& deleteReceivedMsgResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLER_DELETE_RECEIVEDMSG);
					} else if (handler != null) {
						handler.sendEmptyMessage(DELETE_RECEIVEDMSG_FAIL);
					}
				}
			}).start();
		}
	}

	/**
	 * Builds the main-thread Handler, the single place where background results reach the UI. Each
	 * HANDLE_* case passes a stored result to HandWebServiceData.hand with its success code and
	 * sometimes a fail code, and those codes arrive in the other cases here. Refresh and load-more
	 * also pass the list's view id, and the DONE_REFRESH and DONE_MORE cases switch on msg.arg1 to
	 * tell the lists apart.
	 */
	@SuppressLint("HandlerLeak")
	private void handMessage() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every handled message closes the loading dialog and the detail spinner,
				// whichever call showed them.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				prograssBar.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				// First received page: replaces the list and adapter, turns on load-more, opens
				// row 0 and sets the next page to 2. setRecievedDefault(0) hides the pane if the
				// page is empty.
				case GET_RECEIVEDMSG_SUCCESS:
					receivedProgressLayout.setVisibility(View.GONE);
					receivedMsgList = getReceivedMsgsResult
							.getReceivedMsgList();
					receivedMsgAdapter = new ReceivedMsgAdapter(getActivity(),
							receivedMsgList);
					receivedMsgListView.setAdapter(receivedMsgAdapter);
					receivedMsgListView.setXListViewListener(MsgCenterFragment.this);
					receivedMsgListView.setPullLoadEnable(true);
					setRecievedDefault(0);
					setReceivedBg();
					receivedMsgPage = 2;
					break;

				case GET_RECEIVEDMSG_FAIL:
					receivedProgressLayout.setVisibility(View.GONE);
					break;

				// No sent row is opened here; the detail pane shows a sent message only when the
				// sent tab is chosen.
				case GET_SENDEDMSG_SUCCESS:
					senderProgressLayout.setVisibility(View.GONE);
					sendedMsgList = getSendedMsgsResult.getSendedMsgList();
					sendedMsgAdapter = new SendedMsgAdapter(getActivity(),
							sendedMsgList);
					sentMsgListView.setAdapter(sendedMsgAdapter);
					sentMsgListView.setXListViewListener(MsgCenterFragment.this);
					sentMsgListView.setPullLoadEnable(true);
					setSendedBg();
					sendedMsgPage = 2;
					break;
				case GET_SENDEDMSG_FAIL:
					senderProgressLayout.setVisibility(View.GONE);
					break;

				// Fills the rest of the detail pane and caches the details for reply and forward.
				case GET_MSG_DETAILS_SUCCESS:
					((LinearLayout) rootView
							.findViewById(R.id.right_parent_view))
							.setVisibility(View.VISIBLE);
					mailrecieverNameText.setText(getMsgDetailResult
							.getReceiversText());
					Sender sender = getMsgDetailResult.getSender();
					// Without a sender, the sender text keeps what it held before, such as the
					// name copied from the received row.
					if (sender != null) {
						mailsenderNameText.setText(sender.getUserName());
					}

					String sendTime = getMsgDetailResult.getSendTime();
					mailsendTimeText.setText(sendTime);

					// Inline images are replaced by a space. Spaces become &nbsp; and newlines
					// <br/> because Html.fromHtml collapses whitespace and ignores raw line
					// breaks.
					String content = getMsgDetailResult.getContent()
							.replaceAll("<img[^>]*/>", " ");

					Spanned spanned = Html.fromHtml(content
							.replace(" ", "&nbsp;").replace("\n", "<br/>"));
					mailContent.setText(spanned);

					getLastMsgDate(getMsgDetailResult);

					break;
				// Appends one page to the list named by msg.arg1. A non-empty page advances that
				// list's page counter. An empty page turns load-more off and shows a no-more-data
				// toast.
				case DONE_MORE:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						tempReceivedMsgList = getReceivedMsgsResult
								.getReceivedMsgList();
						if (tempReceivedMsgList.size() > 0) {
							receivedMsgPage++;

							// Example: 20 rows plus a 20-row page gives rows 0 to 39, and
							// receivedMsgPage goes from 2 to 3.
							receivedMsgList.addAll(receivedMsgList.size(),
									tempReceivedMsgList);
							receivedMsgAdapter.notifyDataSetChanged();
						} else {
							receivedMsgListView.setPullLoadEnable(false);
							MyToast.showToast(getActivity(),
									R.string.no_more_data);
						}
						onLoadSuccess(receivedMsgListView);
						break;

					case R.id.sent_msg_list:
						tempSendedMsgList = getSendedMsgsResult
								.getSendedMsgList();
						if (tempSendedMsgList.size() > 0) {
							sendedMsgPage++;
							sendedMsgList.addAll(sendedMsgList.size(),
									tempSendedMsgList);
							sendedMsgAdapter.notifyDataSetChanged();
						} else {
							sentMsgListView.setPullLoadEnable(false);
							MyToast.showToast(getActivity(),
									R.string.no_more_data);
						}
						onLoadSuccess(sentMsgListView);
						break;

					// The checked map is keyed by row index in addreceiverList. With select-all
					// on, every row is marked, including the new page; otherwise only rows whose
					// user code is already chosen are marked.
					case R.id.receiver_search_list:
						tempReceiverList = getGSPUserSearchResult
								.getReceiverList();
						if (tempReceiverList.size() > 0) {
							searchPage++;
							addreceiverList.addAll(addreceiverList.size(),
									tempReceiverList);
							if (isAllSelected) {
								Map<Integer, Boolean> map = receiverSearchAdapter
										.getCheckedMap();
								for (int i = 0; i < addreceiverList.size(); i++) {
									map.put(i, true);
									receiverSearchAdapter
											.notifyDataSetChanged();
								}
							} else {
								markRepeatItem(selectReceiverList,
										addreceiverList, receiverSearchAdapter);
							}

							receiverSearchAdapter.notifyDataSetChanged();
						} else {
							searchListView.setPullLoadEnable(false);
							MyToast.showToast(getActivity(),
									R.string.no_more_data);
						}
						onLoadSuccess(searchListView);
						break;
					}
					break;

				case GET_USER_SEARCH_MORE_FAIL:
					onLoadFail(searchListView);
					break;
				case GET_RECEIVEDMSG_MORE_FAIL:
					onLoadFail(receivedMsgListView);
					break;

				case GET_SENDEDMSG_MORE_FAIL:
					onLoadFail(sentMsgListView);
					break;
				// Removes the row at position and opens the row that takes its place. Example with
				// 5 rows: deleting row 2 opens the new row 2. Deleting row 4, the last, removes it
				// and opens row 3. Deleting the only row hides the pane and resets the list
				// background.
				case DELETE_RECEIVEDMSG_SUCCESS:
					if (position < receivedMsgList.size() - 1) {
						receivedMsgList.remove(position);
						receivedMsgAdapter.notifyDataSetChanged();
						setRecievedDefault(position);
					} else if (receivedMsgList.size() > 1) {
						receivedMsgList.remove(receivedMsgList.size() - 1);
						receivedMsgAdapter.notifyDataSetChanged();
						setRecievedDefault(receivedMsgList.size() - 1);
					} else if (receivedMsgList.size() == 1) {
						receivedMsgList.remove(receivedMsgList.size() - 1);
						receivedMsgAdapter.notifyDataSetChanged();
						setRecievedDefault(-1);
						setReceivedBg();
					}
					// The unread count is read again after a delete, so IndexActivity can be told
					// when none are left.
					updateReceivedMessageState();
					MyToast.showToast(getActivity(), R.string.delete_success);
					break;
				// Replaces the list with the fresh first page. The selection is shifted by the
				// change in row count to follow the same message. Example: row 4 of 20 with 22
				// rows after refresh opens row 4 + 22 - 20 = 6. A negative result hides the pane.
				case DONE_REFRESH:
					switch (msg.arg1) {
					case R.id.received_msg_list:
						int tempMsgCount = receivedMsgList.size();
						receivedMsgList.clear();
						receivedMsgList.addAll(0, tempRefreshRecivedMsgList);
						if (receivedMsgList.size() > 0) {
							setRecievedDefault(receivedMsgAdapter
									.getSelectedPosition()
									+ tempRefreshRecivedMsgList.size()
									- tempMsgCount);
						}
						setReceivedBg();
						receivedMsgAdapter.notifyDataSetChanged();
						onLoadSuccess(receivedMsgListView);
						// Refresh reloads only page 1, so the next load-more asks for page 2 again
						// and is turned back on.
						receivedMsgPage = 2;
						receivedMsgListView.setPullLoadEnable(true);
						break;
					case R.id.sent_msg_list:
						tempMsgCount = sendedMsgList.size();
						sendedMsgList.clear();
						sendedMsgList.addAll(0, tempRefreshSendedMsgList);
						if (sendedMsgList.size() > 0) {
							setSendDefault(sendedMsgAdapter
									.getSelectedPosition()
									+ tempRefreshSendedMsgList.size()
									- tempMsgCount);
						}
						setSendedBg();
						sendedMsgAdapter.notifyDataSetChanged();
						onLoadSuccess(sentMsgListView);
						sendedMsgPage = 2;
						sentMsgListView.setPullLoadEnable(true);
						break;
					}
					break;
				// A status code of 500 shows the server's own message text; any other failure
				// shows a generic refresh-failed toast.
				case GET_RECEIVEDMSG_FRESH_FAIL:
					onLoadFail(receivedMsgListView);
					if (getReceivedMsgsResult.getstatusCode() == 500) {
						String errorMsg = getReceivedMsgsResult.getMessage();
						MyToast.showToast(getActivity(), errorMsg);
					} else {
						MyToast.showToast(getActivity(),
								R.string.download_fresh_fail);
					}

					break;
				case GET_SENDEDMSG_FRESH_FAIL:
					onLoadFail(sentMsgListView);
					break;
				// Same row rules as the received delete, without the unread count check.
				case DELETE_SENDEDMSG_SUCCESS:
					if (position < sendedMsgList.size() - 1) {
						sendedMsgList.remove(position);
						sendedMsgAdapter.notifyDataSetChanged();
						setSendDefault(position);
					} else if (sendedMsgList.size() > 1) {
						sendedMsgList.remove(sendedMsgList.size() - 1);
						sendedMsgAdapter.notifyDataSetChanged();
						setSendDefault(sendedMsgList.size() - 1);
					} else if (sendedMsgList.size() == 1) {
						sendedMsgList.remove(sendedMsgList.size() - 1);
						sendedMsgAdapter.notifyDataSetChanged();
						setSendDefault(-1);
						setSendedBg();
					}
					MyToast.showToast(getActivity(), R.string.delete_success);
					break;
				case DELETE_SENDEDMSG_FAIL:

					break;

				// Puts the new message at the top of the sent list. It also goes at the top of the
				// received list when a chosen receiver's user code ends with the current user's
				// code. Each insert moves the existing highlight down by one, so the same message
				// stays highlighted; a list that was empty gets row 0 selected.
				case SEND_MSG_SUCCESS:
					MyToast.showToast(MsgCenterFragment.this.getActivity(),
							getString(R.string.send_success));
					Boolean isIncludeMe = false;
					Map<String, String> stateMap = GSPStateToMap.getGSPStateMap(MsgCenterFragment.this.getActivity());
					String myUserCode = stateMap.get("UserCode");
					String myName = stateMap.get("UserName");
					// The send result carries the new message id, used for both inserted rows.
					String resultMsgID = sendNewMsgResult.getResult();
					String[] targetArray = new String[selectReceiverList.size()];
					for (int i = 0; i < selectReceiverList.size(); i++) {
						targetArray[i] = selectReceiverList.get(i).getUserName();
						if (selectReceiverList.get(i).getUserCode().endsWith(myUserCode)) {
							isIncludeMe = true;
						}
					}
					if (isIncludeMe) {
						// The local received row uses state "0", the current day time and the
						// user's own name as sender.
						ReceivedMsg newReceivedMsg = new ReceivedMsg(resultMsgID, topic, GetCurrentTime.getDayTime(), myName, "0");
						receivedMsgList.add(0, newReceivedMsg);
						String serverVersion = MySharedPreference.getStringInfo(
								MsgCenterFragment.this.getActivity(),"serverVersion", "");
						// An empty stored version skips the check. Otherwise the text is parsed as
						// a double and compared with 5.0, and Double.valueOf throws on text that
						// is not a number.
						if (!serverVersion.equals("")) {
							if (Double.valueOf(serverVersion) >= 5.0) {
								IndexActivity.handler
										.sendEmptyMessage(SET_MARK_SEEN);
							}
						}	
						setReceivedBg();
						if (receivedMsgList.size() == 1) {
							receivedMsgAdapter.setSelectedPosition(0);
							setRecievedDefault(0);
						} else {
							receivedMsgAdapter
									.setSelectedPosition(receivedMsgAdapter
											.getSelectedPosition() + 1);
						}
						receivedMsgAdapter.notifyDataSetChanged();
					}

					SendedMsg newSentMsg = new SendedMsg(resultMsgID, topic, GetCurrentTime.getDayTime(), targetArray);
					sendedMsgList.add(0, newSentMsg);
					setSendedBg();
					if (sendedMsgList.size() == 1) {
						sendedMsgAdapter.setSelectedPosition(0);
						// Both tabs share one detail pane, so it switches to the new sent message
						// only while the sent tab is chosen.
						if (sentMsgBt.isSelected()) {
							setSendDefault(0);
						}
					} else {
						sendedMsgAdapter.setSelectedPosition(sendedMsgAdapter
								.getSelectedPosition() + 1);
					}
					sendedMsgAdapter.notifyDataSetChanged();
					// Only success closes the compose dialog; SEND_MSG_FAIL leaves it open with
					// the typed text.
					newMsgDlg.dismiss();
					break;
				case SEND_MSG_FAIL:
					break;
				// Zero hits show a toast. Exactly one hit is added as a receiver at once and the
				// dialog closes. More hits fill the search list, pre-check users already chosen
				// and turn on load-more from page 2.
				case GET_USER_SEARCH_SUCCESS:
					addreceiverList = getGSPUserSearchResult.getReceiverList();
					if (addreceiverList.size() < 1) {
						MyToast.showToast(getActivity(),
								getString(R.string.no_receiver_searched));
					} else {
						if (addreceiverList.size() == 1) {
							((LinearLayout) addRecDlg
									.findViewById(R.id.select_all))
									.setVisibility(View.VISIBLE);
							addReceiver();
							setFlowLayout();
							addRecDlg.dismiss();
						} else {
							((LinearLayout) addRecDlg
									.findViewById(R.id.select_all))
									.setVisibility(View.VISIBLE);
							receiverSearchAdapter = new ReceiverSearchAdapter(
									getActivity(), addreceiverList);
							searchListView.setAdapter(receiverSearchAdapter);
							markRepeatItem(selectReceiverList, addreceiverList,
									receiverSearchAdapter);
							searchListView
									.setXListViewListener(MsgCenterFragment.this);
							searchListView.setPullLoadEnable(true);
							searchPage = 2;
						}
					}
					break;
				case GET_USER_SEARCH_FAIL:
					break;
				// These cases forward a stored result's map. The longer form also names a fail
				// code and, for refresh and load-more, the list id that comes back in msg.arg1.
				case HANDLE_GET_RECEIVEDMSG:
					HandWebServiceData.hand(getActivity(),
							getReceivedMsgsResult.getResultMap(), handler,
							GET_RECEIVEDMSG_SUCCESS, GET_RECEIVEDMSG_FAIL,
							null, null, null);
					break;
				// Details, deletes, sending and the first search pass only a success code.
				case HANDLE_GET_MSG_DETAILS:
					HandWebServiceData.hand(getActivity(),
							getMsgDetailResult.getResultMap(), handler,
							GET_MSG_DETAILS_SUCCESS);
					break;
				case HANDLE_GET_SENDEDMSG:
					HandWebServiceData.hand(getActivity(),
							getSendedMsgsResult.getResultMap(), handler,
							GET_SENDEDMSG_SUCCESS, GET_SENDEDMSG_FAIL,
							null, null, null);
					break;
				case HANDLE_DELETE_SENDEDMSG:
					HandWebServiceData.hand(getActivity(),
							deleteSendedMsgResult.getResultMap(), handler,
							DELETE_SENDEDMSG_SUCCESS);
					break;
				case HANDLER_DELETE_RECEIVEDMSG:
					HandWebServiceData.hand(getActivity(),
							deleteReceivedMsgResult.getResultMap(), handler,
							DELETE_RECEIVEDMSG_SUCCESS);
					break;
				case HANDLE_RECEIVEDMSG_FRESH:
					HandWebServiceData.hand(getActivity(),
							getReceivedMsgsResult.getResultMap(), handler,
							DONE_REFRESH, GET_RECEIVEDMSG_FRESH_FAIL,
							R.id.received_msg_list, null, null);
					break;
				case HANDLE_SENDEDMSG_FRESH:
					HandWebServiceData.hand(getActivity(),
							getSendedMsgsResult.getResultMap(), handler,
							DONE_REFRESH, GET_SENDEDMSG_FRESH_FAIL,
							R.id.sent_msg_list, null, null);
					break;
				case HANDLE_SEND_MSG:
					HandWebServiceData.hand(getActivity(),
							sendNewMsgResult.getResultMap(), handler,
							SEND_MSG_SUCCESS);
					break;
				case HANDLE_USER_SEARCH:
					HandWebServiceData.hand(getActivity(),
							getGSPUserSearchResult.getResultMap(), handler,
							GET_USER_SEARCH_SUCCESS);
					break;
				case HANDLE_RECEIVEDMSG_MORE:
					HandWebServiceData.hand(getActivity(),
							getReceivedMsgsResult.getResultMap(), handler,
							DONE_MORE, GET_RECEIVEDMSG_MORE_FAIL,
							R.id.received_msg_list, null, null);
					break;
				case HANDLE_SENDEDMSG_MORE:
					HandWebServiceData.hand(getActivity(),
							getSendedMsgsResult.getResultMap(), handler,
							DONE_MORE, GET_SENDEDMSG_MORE_FAIL,
							R.id.sent_msg_list, null, null);
					break;
				case HANDLE_USER_SEARCH_MORE:
					HandWebServiceData.hand(getActivity(),
							getGSPUserSearchResult.getResultMap(), handler,
							DONE_MORE, GET_USER_SEARCH_MORE_FAIL,
							R.id.receiver_search_list, null, null);
					break;
				// Makes coverLayout visible; clicks on it open the not-supported dialog again.
				case SERVER_NOT_SUPPORT:
					coverLayout.setVisibility(View.VISIBLE);
					ServerNotSupportDlg.show(getActivity());
					break;
				}

			}

		};
	}

	/**
	 * One-button alert for a topic over 200 characters. It is not cancelable, so only its button
	 * closes it.
	 */
	private void showTopicTooLongDlg() {
		final MyDialog myDialog = new MyDialog(getActivity(),
				R.layout.dialog_one_button, MyDialog.KIND_ALERT);
		myDialog.setCancelable(false);
		TextView contentText = (TextView) myDialog
				.findViewById(R.id.show_text);
		contentText.setText("标题不能大于200个字符！");
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * Toolbar delete path. Its buttons use the shared click listener, whose ok_bt and cancel_bt
	 * cases act on confirmDlg; long-press deletes build their own dialog and listeners.
	 */
	private void showDelConfirmDlg() {
		confirmDlg = new MyDialog(getActivity(), R.layout.dialog_two_buttons,MyDialog.KIND_ALERT);
		TextView contentText = (TextView) confirmDlg.findViewById(R.id.text);
		contentText.setText(R.string.delete_confirm);
		Button okBt = (Button) confirmDlg.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(onClickListener);
		Button cancelBt = (Button) confirmDlg.findViewById(R.id.cancel_bt);
		cancelBt.setOnClickListener(onClickListener);
		confirmDlg.show();
	}

	/**
	 * Not-cancelable alert shown when sending with no receivers chosen.
	 */
	private void showNoReceiverDlg() {
		final MyDialog myDialog = new MyDialog(getActivity(),
				R.layout.dialog_one_button, MyDialog.KIND_ALERT);
		myDialog.setCancelable(false);
		TextView contentText = (TextView) myDialog
				.findViewById(R.id.show_text);
		contentText.setText(R.string.no_receiver_warnning);
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * Not-cancelable alert shown when the topic is empty or blank.
	 */
	private void showNoTopicDlg() {
		final MyDialog myDialog = new MyDialog(getActivity(),
				R.layout.dialog_one_button, MyDialog.KIND_ALERT);
		myDialog.setCancelable(false);
		TextView contentText = (TextView) myDialog
				.findViewById(R.id.show_text);
		contentText.setText(R.string.no_topic_warnning);
		Button okBt = (Button) myDialog.findViewById(R.id.ok_bt);
		okBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		myDialog.show();
	}

	/**
	 * One listener for the toolbar, tab buttons, cover layer, popup entries and the buttons of the
	 * compose, receiver and delete-confirm dialogs. It switches on the clicked view's id, so these
	 * ids must not clash across those layouts.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cover_layout:
				ServerNotSupportDlg.show(getActivity());
				break;
			case R.id.cancel_edit_bt_layout:
				HideInputMethod.hide(getActivity());
				newMsgDlg.dismiss();
				break;

			case R.id.sent_bt:
				// Checks run in order: receivers, then a blank topic, then length. Only text that
				// passes all three is sent. Example: a 201-character topic shows the length alert.
				topic = topicEdit.getText().toString();
				content = contentEdit.getText().toString();
				if (selectReceiverList.size() < 1) {
					showNoReceiverDlg();
				} else if (TextUtils.isEmpty(topic.trim())) {
					showNoTopicDlg();
				} else if (topic.length() > 200) {
					showTopicTooLongDlg();
				} else {
					sendMessage();
				}
				break;

			case R.id.add_receiver_img:
				showAddRecieverDlg();
				break;

			case R.id.reciever_back_layout:
				addRecDlg.dismiss();
				break;

			case R.id.add_confirm_bt:
				addReceiver();
				setFlowLayout();
				addRecDlg.dismiss();
				break;

			// Old results are cleared and load-more turned off before any new search, even when
			// the query turns out empty.
			case R.id.search_bt:
				userName = searchEdit.getText().toString().trim();
				if (addreceiverList != null && receiverSearchAdapter != null) {
					addreceiverList.clear();
					receiverSearchAdapter.notifyDataSetChanged();
					searchListView.setPullLoadEnable(false);
				}
				if (TextUtils.isEmpty(userName)) {
					MyToast.showToast(getActivity(),
							getString(R.string.content_cannot_null));
				} else {
					searchUser(userName);
				}
				break;

			case R.id.select_bt:
				selectAll();
				break;

			case R.id.received_msg_bt:
				leftBtChosen();
				// The adapters exist only after their list has loaded.
				if (receivedMsgAdapter != null) {
					setRecievedDefault(receivedMsgAdapter.getSelectedPosition());
				}
				break;

			case R.id.sent_msg_bt:
				rightBtChosen();
				if (sendedMsgAdapter != null) {
					setSendDefault(sendedMsgAdapter.getSelectedPosition());
				}
				break;

			// Shows the gray cover and drops the 200dp popup below the button. The x offset is
			// half the button width minus 100dp, which puts the popup's center under the button's
			// center.
			case R.id.resend_mail:
				if (!replyPop.isShowing()) {
					int[] location = new int[2];
					v.getLocationOnScreen(location);

					Display display = getActivity().getWindowManager()
							.getDefaultDisplay();

					int height = display.getHeight();
					coverView.showAtLocation(
							(View) rootView.findViewById(R.id.msg_parent),
							Gravity.LEFT | Gravity.TOP,
							location[0] + v.getWidth(), height);

					replyPop.showAsDropDown(v,
							(int) (0.5 * v.getWidth() - DensityUtil.dip2px(
									getActivity().getApplicationContext(), 100)),
							0);
				}
				break;

			// Asks for confirmation only when the chosen tab's list has rows; otherwise shows a
			// list-empty toast.
			case R.id.delete_mail:
				if (isReceivedMsg) {
					if (receivedMsgList.size() > 0) {
						showDelConfirmDlg();
					} else {
						MyToast.showToast(getActivity(), R.string.list_null);
					}
				} else {
					if (sendedMsgList.size() > 0) {
						showDelConfirmDlg();
					} else {
						MyToast.showToast(getActivity(), R.string.list_null);
					}
				}
				break;

			case R.id.new_mail:
				showNewMailDlg();
				break;

			case R.id.ok_bt:
				confirmDlg.dismiss();
				if (isReceivedMsg) {
					// deletefocus holds the id of the message last shown in the detail pane, not
					// of a long-pressed row; position is set to its row, which the success case removes.
					position = receivedMsgAdapter.getSelectedPosition();
					deleteReceivedMsg(deletefocus);
				} else {
					position = sendedMsgAdapter.getSelectedPosition();
					deleteSendedMsg(deletefocus);
				}
				break;

			case R.id.cancel_bt:
				confirmDlg.dismiss();
				break;

			// Each reply option clears the chosen receivers before building the compose dialog;
			// showNewMailDlg clears them again.
			case R.id.reply_text:

				selectReceiverList.clear();
				showReplyDlg();
				break;

			case R.id.reply_all_text:
				selectReceiverList.clear();
				showReplyAllDlg();
				break;

			case R.id.resend_text:
				selectReceiverList.clear();
				showResendMailDlg();
				break;
			}
		}
	};

	/**
	 * Offers delete for the pressed row through a menu dialog and then a confirm dialog. OK reads
	 * the message id from the row at position, not from deletefocus. The success case then removes
	 * the row at the same position.
	 */
	private OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View view,
				int index, long rowId) {
			position = index - 1;
			// The confirm dialog is built up front and shown only when the delete entry is tapped,
			// after which the menu closes.
			final MyDialog operationDlg = new MyDialog(getActivity(),
					R.layout.dialog_message_tools, MyDialog.KIND_MENU);

			TextView delMailText = (TextView) operationDlg
					.findViewById(R.id.delete_text);

			TextView cancleText = (TextView) operationDlg
					.findViewById(R.id.cancel_text);

			final MyDialog longClickconfirmDlg = new MyDialog(getActivity(),
					R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
			TextView contentText = (TextView) longClickconfirmDlg
					.findViewById(R.id.text);
			contentText.setText(R.string.delete_confirm);
			Button okBt = (Button) longClickconfirmDlg.findViewById(R.id.ok_bt);
			okBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					longClickconfirmDlg.dismiss();
					switch (parent.getId()) {
					case R.id.received_msg_list:
						ReceivedMsg receivedMsg = receivedMsgList.get(position);
						String receivedMsgID = receivedMsg.getMsgID();
						deleteReceivedMsg(receivedMsgID);
						break;

					case R.id.sent_msg_list:
						SendedMsg sendedMsg = sendedMsgList.get(position);
						String sentMsgID = sendedMsg.getMsgID();
						deleteSendedMsg(sentMsgID);
						break;
					}
				}
			});
			Button cancelBt = (Button) longClickconfirmDlg
					.findViewById(R.id.cancel_bt);
			cancelBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					longClickconfirmDlg.dismiss();
				}
			});

			delMailText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					longClickconfirmDlg.show();
					operationDlg.dismiss();
				}
			});

			cancleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					operationDlg.dismiss();
				}
			});
			operationDlg.show();
			return true;
		}
	};

	/**
	 * Opens a fresh compose dialog, retitles it and sets the topic to the forward prefix plus the
	 * last topic. initUI then fills the fields and quotes the original. No receivers are preset.
	 */
	private void showResendMailDlg() {
		showNewMailDlg();
		TextView headerText = (TextView) newMsgDlg
				.findViewById(R.id.header_text);
		headerText.setText(R.string.resend_msg);
		topic = getString(R.string.forward) + lastMsgTopic;
		initUI();
	}

	/**
	 * Same as forward, but with the reply prefix and the sender as receiver.
	 */
	private void showReplyDlg() {
		showNewMailDlg();
		TextView headerText = (TextView) newMsgDlg
				.findViewById(R.id.header_text);
		headerText.setText(R.string.reply_msg);
		// Reply adds the sender of the message whose details were last loaded, so
		// getMsgDetailResult must be set. A message without a sender adds no one.
		if (getMsgDetailResult.getSender() != null) {
			selectReceiverList.add(new Receiver(getMsgDetailResult.getSender()
					.getUserCode(), lastMsgSender));
		}
		topic = getString(R.string.reply) + lastMsgTopic;
		initUI();
	}

	/**
	 * Reply-all: the sender plus every receiver of the last loaded message.
	 */
	private void showReplyAllDlg() {
		showNewMailDlg();
		TextView headerText = (TextView) newMsgDlg
				.findViewById(R.id.header_text);
		headerText.setText(R.string.replyall_msg);
		if (getMsgDetailResult.getSender() != null) {
			selectReceiverList.add(new Receiver(getMsgDetailResult.getSender()
					.getUserCode(), lastMsgSender));
		}
		// showNewMailDlg cleared the list, so inserting at 0 places the original receivers before
		// the sender, which ends up last. setFlowLayout later drops duplicate user codes, such as
		// the current user.
		selectReceiverList.addAll(0, lastMsgReceiverList);
		topic = getString(R.string.reply) + lastMsgTopic;
		initUI();
	}

	/**
	 * Builds a new compose dialog, points the edit and layout fields at it and clears the chosen
	 * receivers. addItem with an empty name adds only the title view as the flow layout's first
	 * child. resetItemView relies on that by offsetting chip indices by one.
	 */
	private void showNewMailDlg() {
		newMsgDlg = new MyDialog(getActivity(), R.layout.dialog_new_msg);

		selectReceiverList.clear();
		newMsgDlg.setCancelable(false);

		receiverTitleText = (TextView) newMsgDlg.findViewById(R.id.text1);
		sendBt = (Button) newMsgDlg.findViewById(R.id.sent_bt);
		cancelLayout = (RelativeLayout) newMsgDlg
				.findViewById(R.id.cancel_edit_bt_layout);
		flowLayout = (FlowLayout) newMsgDlg.findViewById(R.id.receiver_flow_layout);
		receiversText = (TextView) newMsgDlg
				.findViewById(R.id.all_receiver_text);
		topicEdit = (EditText) newMsgDlg.findViewById(R.id.topic_edit);
		contentEdit = (EditText) newMsgDlg.findViewById(R.id.content_edit);
		ImageView addReceiverImg = (ImageView) newMsgDlg
				.findViewById(R.id.add_receiver_img);
		addReceiverImg.setOnClickListener(onClickListener);

		cancelLayout.setOnClickListener(onClickListener);
		sendBt.setOnClickListener(onClickListener);

		flowLayout.setOnClickListener(onClickListener);
		topicEdit.setOnTouchListener(onTouchListener);
		contentEdit.setOnTouchListener(onTouchListener);
		receiversText.setOnTouchListener(onTouchListener);
		newMsgDlg.show();
		addItem("", "");
	}

	/**
	 * Builds the receiver search dialog with both pull actions off. Load-more is turned on only
	 * after a search returns more than one hit. Tapping a row flips its checkbox.
	 */
	private void showAddRecieverDlg() {
		isAllSelected = false;
		addRecDlg = new MyDialog(getActivity(), R.layout.dialog_select_receiver);

		RelativeLayout backLayout = (RelativeLayout) addRecDlg
				.findViewById(R.id.reciever_back_layout);
		backLayout.setOnClickListener(onClickListener);
		searchListView = (MyListView) addRecDlg.findViewById(R.id.receiver_search_list);
		searchListView.setPullRefreshEnable(false);
		searchListView.setPullLoadEnable(false);
		searchEdit = (EditText) addRecDlg.findViewById(R.id.search_edit);
		searchListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long rowId) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				checkBox.setChecked(!checkBox.isChecked());
			}
		});
		Button searchBt = (Button) addRecDlg.findViewById(R.id.search_bt);
		searchBt.setOnClickListener(onClickListener);

		Button addBt = (Button) addRecDlg.findViewById(R.id.add_confirm_bt);
		addBt.setOnClickListener(onClickListener);

		selAllBt = (Button) addRecDlg.findViewById(R.id.select_bt);
		selAllBt.setOnClickListener(onClickListener);
		addRecDlg.show();
	}

	/**
	 * Builds the reply, reply-all and forward popup, 200dp wide, and the full-screen gray cover.
	 * Dismissing the popup also dismisses the cover, so the two open and close together.
	 */
	private void initPopupWindow() {
		View popView = LayoutInflater.from(getActivity()).inflate(
				R.layout.popupwindow_reply, null);
		TextView replyText = (TextView) popView.findViewById(R.id.reply_text);
		TextView replyAllText = (TextView) popView
				.findViewById(R.id.reply_all_text);
		TextView resendText = (TextView) popView.findViewById(R.id.resend_text);
		replyText.setOnClickListener(onClickListener);
		replyAllText.setOnClickListener(onClickListener);
		resendText.setOnClickListener(onClickListener);

		View wholeView = LayoutInflater.from(getActivity()).inflate(
				R.layout.empty_background, null);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		int width = d.getWidth();
		int height = d.getHeight();
		coverView = new PopupWindow(wholeView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		coverView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.background_gray));
		coverView.setFocusable(true);
		replyPop = new PopupWindow(popView, DensityUtil.dip2px(getActivity()
				.getApplicationContext(), 200), LayoutParams.WRAP_CONTENT);
		replyPop.setBackgroundDrawable(new BitmapDrawable());
		replyPop.setOutsideTouchable(false);
		replyPop.setFocusable(true);
		replyPop.setContentView(popView);
		replyPop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				coverView.dismiss();
			}
		});

	}

	/**
	 * Caches the detail fields that initUI and the reply dialogs read later. A missing sender is
	 * stored as an empty string.
	 */
	private void getLastMsgDate(GetMsgDetailResult msgDetailResult) {
		lastMsgTopic = getMsgDetailResult.getTopic();
		lastMsgSender = msgDetailResult.getSender() != null ? msgDetailResult
				.getSender().getUserName() : "";
		lastMsgReceiver = getMsgDetailResult.getReceiversText();
		lastMsgSendTime = getMsgDetailResult.getSendTime();
		lastMsgContent = getMsgDetailResult.getContent();
		lastMsgReceiverList = msgDetailResult.getReceivers();
	}

	/**
	 * Fills the compose dialog. It shows the chosen receivers and sets the topic with the cursor
	 * at its end. Below seven blank lines it quotes the original: sender, send time, receivers,
	 * title, then body.
	 */
	private void initUI() {
		setFlowLayout();
		topicEdit.setText(topic);
		Editable etext = topicEdit.getText();
		// This local hides the position field and is only the cursor offset, for example 5 for a
		// five-character topic.
		int position = topic.length();
		Selection.setSelection(etext, position);

		String senderStr = getString(R.string.sender) + lastMsgSender
				+ "<br/>";
		String sendTimeStr = getString(R.string.send_time) + lastMsgSendTime
				+ "<br/>";
		String receiverStr = getString(R.string.receiver) + lastMsgReceiver
				+ "<br/>";
		String topicStr = getString(R.string.title) + lastMsgTopic + "<br/>";

		// Same conversion as the detail view: images become spaces, and spaces and newlines are
		// kept as &nbsp; and <br/>.
		lastMsgContent = lastMsgContent.replaceAll("<img[^>]*/>", " ");
		lastMsgContent = lastMsgContent.replace(" ", "&nbsp;")
				.replace("\n", "<br/>");
		CharSequence lastMsgSequence = Html.fromHtml("<br/><br/><br/><br/><br/><br/><br/>"
				+ senderStr
				+ sendTimeStr
				+ receiverStr
				+ topicStr
				+ lastMsgContent);
		contentEdit.setText(lastMsgSequence);
	}

	/**
	 * Rebuilds the receiver chips from selectReceiverList after dropping repeated user codes. The
	 * layout was just emptied, so the first addItem call puts the title view back. With no
	 * receivers only the title text is shown.
	 */
	private void setFlowLayout() {
		flowLayout.removeAllViews();
		if (selectReceiverList.size() > 0) {
			if (selectReceiverList.size() > 1) {
				removeRepeatItem();
			}
			for (int i = 0; i < selectReceiverList.size(); i++) {
				addItem(selectReceiverList.get(i).getUserName(),
						selectReceiverList.get(i).getUserCode());
			}
			receiverTitleText.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			receiversText.setVisibility(View.INVISIBLE);
		} else {
			receiverTitleText.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * A press on the collapsed receivers text hides the keyboard, shows the chips and consumes the
	 * event. A press in the topic or content edit collapses the chips into text if they are
	 * showing. It returns false so the edit still gets the touch.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (v.getId() == R.id.all_receiver_text) {
					HideInputMethod.hide(getActivity());
					showFlowLayout();
					return true;
				}
				if (receiversText.getVisibility() != View.VISIBLE) {
					showReceiverText();
				}
			}
			return false;
		}
	};

	/**
	 * Joins names with the ideographic comma and drops the trailing one; for example, receivers A
	 * and B give "A、B". An empty list gives empty text.
	 */
	public void showReceiverText() {
		receiverTitleText.setVisibility(View.VISIBLE);
		StringBuffer buffer = new StringBuffer();
		if (selectReceiverList.size() > 0) {
			for (int i = 0; i < selectReceiverList.size(); i++) {
				buffer.append(selectReceiverList.get(i).getUserName())
						.append("、");
			}
			buffer.deleteCharAt(buffer.length() - 1);
		}
		receiversText.setText(buffer.toString());
		receiversText.setVisibility(View.VISIBLE);
		flowLayout.setVisibility(View.GONE);
	}

	/**
	 * Does nothing when no receivers are chosen, so the text view stays shown.
	 */
	public void showFlowLayout() {
		if (selectReceiverList.size() > 0) {
			receiverTitleText.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			receiversText.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Walks from the end and removes an entry when an earlier entry has the same user code, so the
	 * first of each code survives in order. Example: codes a, b, a, c become a, b, c. Removing at
	 * i leaves the indices below it unchanged.
	 */
	private void removeRepeatItem() {
		for (int i = selectReceiverList.size() - 1; i > 0; i--) {
			String userCode = selectReceiverList.get(i).getUserCode();
			for (int j = i - 1; j >= 0; j--) {
				if (selectReceiverList.get(j).getUserCode().equals(userCode)) {
					selectReceiverList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Adds the title view whenever the layout is empty, then a chip for userName unless it is
	 * empty. The first tap on a chip clears the other chips' delete marks and shows its own. A
	 * second tap removes the chip and the receiver with that code.
	 */
	public void addItem(String userName, final String userCode) {

		if (flowLayout.getChildCount() == 0) {
			View textView = LayoutInflater.from(getActivity()).inflate(
					R.layout.msg_receiver_title, null);
			FlowLayout.LayoutParams viewparams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			// Margins set on LayoutParams are raw pixels, not dp.
			viewparams.rightMargin = 5;
			viewparams.topMargin = 5;
			viewparams.bottomMargin = 5;
			textView.setLayoutParams(viewparams);
			flowLayout.addView(textView);
		}

		if (!userName.equals("")) {
			final FlowItem flowItem = new FlowItem(getActivity());
			flowItem.receiverNameText.setText(userName);
			flowItem.view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resetItemView(userCode);
					if (flowItem.receiverDeleteImg.getVisibility() == View.GONE) {
						flowItem.receiverDeleteImg.setVisibility(View.VISIBLE);
						flowItem.view
								.setBackgroundResource(R.drawable.icon_receiver_bg_sel);
					} else {
						flowLayout.removeView(flowItem.view);
						removeListItem(userCode);
					}
				}
			});

			FlowLayout.LayoutParams viewparams = new FlowLayout.LayoutParams(
					FlowLayout.LayoutParams.WRAP_CONTENT,
					FlowLayout.LayoutParams.WRAP_CONTENT);
			viewparams.rightMargin = 5;
			viewparams.topMargin = 5;
			viewparams.bottomMargin = 5;
			flowItem.view.setLayoutParams(viewparams);
			flowLayout.addView(flowItem.view);
		}

	}

	/**
	 * The chip for list index i is child i + 1, because child 0 is the title view, so the layout
	 * order must match selectReceiverList. Every other chip showing its delete icon goes back to
	 * the normal background.
	 */
	private void resetItemView(String userCode) {
		for (int i = 0; i < selectReceiverList.size(); i++) {
			if (!selectReceiverList.get(i).getUserCode().equals(userCode)
					&& flowLayout
							.getChildAt(i + 1)
							.findViewById(R.id.receiver_delete_img)
							.getVisibility() == View.VISIBLE) {
				flowLayout.getChildAt(i + 1).setBackgroundResource(
						R.drawable.icon_receiver_bg_nor);
				flowLayout.getChildAt(i + 1)
						.findViewById(R.id.receiver_delete_img)
						.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removes the first receiver with this code; setFlowLayout has already dropped repeats.
	 */
	private void removeListItem(String userCode) {
		for (int i = 0; i < selectReceiverList.size(); i++) {
			if (selectReceiverList.get(i).getUserCode().equals(userCode)) {
				selectReceiverList.remove(i);
				break;
			}
		}
	}

	/**
	 * Holder for one receiver chip: the inflated view with its name text and delete icon.
	 * addItem's click handler treats a GONE icon as not yet marked.
	 */
	public class FlowItem {
		private View view;
		private TextView receiverNameText;
		private ImageView receiverDeleteImg;
		private Context context;

		public FlowItem(Context context) {
			this.context = context;
			init();
		}

		private void init() {
			view = LayoutInflater.from(context).inflate(
					R.layout.receiver_flowlayout_item_view, null);
			receiverNameText = (TextView) view
					.findViewById(R.id.receiver_name_text);
			receiverDeleteImg = (ImageView) view
					.findViewById(R.id.receiver_delete_img);
		}
	}

	/**
	 * Sends to the chosen receivers on a background thread with its own WebServiceImpl. It posts
	 * HANDLE_SEND_MSG on a result and SEND_MSG_FAIL otherwise.
	 */
	private void sendMessage() {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					WebService webService = new WebServiceImpl(getActivity());
					// Spaces and newlines are encoded as &nbsp; and <br/> before sending. The
					// content field itself is overwritten with the encoded text.
					content = content.replace(" ", "&nbsp;").replace("\n", "<br/>");
					sendNewMsgResult = webService.sendMessage(selectReceiverList, topic, content);
					if (handler != null
							&& sendNewMsgResult.getIsResultNull() == false) {
						handler.sendEmptyMessage(HANDLE_SEND_MSG);
					} else if (handler != null) {
						handler.sendEmptyMessage(SEND_MSG_FAIL);
					}
				}
			}).start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Selects the received tab: button states, pager page 0 and isReceivedMsg true. msgLayout's
	 * selected state shows which tab is chosen.
	 */
	private void leftBtChosen() {
		msgLayout.setSelected(true);
		sentMsgBt.setSelected(false);
		receiveMsgBt.setSelected(true);
		viewPager.setCurrentItem(0);
		isReceivedMsg = true;
	}

	/**
	 * Selects the sent tab: pager page 1 and isReceivedMsg false.
	 */
	private void rightBtChosen() {
		msgLayout.setSelected(false);
		sentMsgBt.setSelected(true);
		receiveMsgBt.setSelected(false);
		viewPager.setCurrentItem(1);
		isReceivedMsg = false;
	}

	/**
	 * Stops the pull animations without touching the refresh time.
	 */
	private void onLoadFail(MyListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Stops the pull animations and stamps the current time as the last refresh time.
	 */
	private void onLoadSuccess(MyListView listView) {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetCurrentTime.getTime());
	}

	/**
	 * Reloads page 1 of the pulled list on a background thread and keeps it in the temp refresh
	 * list for DONE_REFRESH. The received branch also reads the unread count again. When that
	 * count is positive and the stored version is at least 5.0, it posts SET_MARK_SEEN to
	 * IndexActivity. Without network the pull just stops.
	 */
	@Override
	public void onRefresh(MyListView myListView) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			switch (myListView.getId()) {
			case R.id.received_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getReceivedMsgsResult = webService
								.getReceivedMessages(1);
						unreadcount = webService.getMsgNotRead().getResult();
						if (unreadcount > 0) {
							String serverVersion = MySharedPreference.getStringInfo(
									MsgCenterFragment.this.getActivity(),"serverVersion", "");
							if (!serverVersion.equals("")) {
								if (Double.valueOf(serverVersion) >= 5.0) {
									IndexActivity.handler
											.sendEmptyMessage(SET_MARK_SEEN);
								}
							}
						}
						if (handler != null
								&& getReceivedMsgsResult.getIsResultNull() == false) {
							tempRefreshRecivedMsgList = getReceivedMsgsResult
									.getReceivedMsgList();
							handler.sendEmptyMessage(HANDLE_RECEIVEDMSG_FRESH);
						}
					}
				}).start();
				break;

			case R.id.sent_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getSendedMsgsResult = webService.getSendedMessages(1);
						if (handler != null
								&& getSendedMsgsResult.getIsResultNull() == false) {
							tempRefreshSendedMsgList = getSendedMsgsResult
									.getSendedMsgList();
							handler.sendEmptyMessage(HANDLE_SENDEDMSG_FRESH);
						}
					}
				}).start();
				break;
			}
		} else {
			onLoadFail(myListView);
		}
	}

	/**
	 * Requests the next page of the pulled list using its page counter. These threads post the
	 * HANDLE_*_MORE code whenever the handler exists, without the getIsResultNull check the
	 * first-page loads make. Without network the pull just stops.
	 */
	@Override
	public void onLoadMore(MyListView myListView) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			switch (myListView.getId()) {
			case R.id.receiver_search_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getGSPUserSearchResult = webService.searchGSPUser(
								userName, searchPage);
						if (handler != null) {
							handler.sendEmptyMessage(HANDLE_USER_SEARCH_MORE);
						}
					}
				}).start();
				break;

			case R.id.received_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getReceivedMsgsResult = webService
								.getReceivedMessages(receivedMsgPage);
						if (handler != null) {
							handler.sendEmptyMessage(HANDLE_RECEIVEDMSG_MORE);
						}
					}
				}).start();
				break;

			case R.id.sent_msg_list:
				new Thread(new Runnable() {
					@Override
					public void run() {
						getSendedMsgsResult = webService
								.getSendedMessages(sendedMsgPage);
						if (handler != null) {
							handler.sendEmptyMessage(HANDLE_SENDEDMSG_MORE);
						}
					}
				}).start();
				break;
			}
		} else {
			onLoadFail(myListView);
		}
	}

	/**
	 * Threads that check handler after this point skip posting their result.
	 */
	@Override
	public void onDestroy() {
		if (handler != null) {
			handler = null;
		}
		super.onDestroy();
	}

	/**
	 * Merges the search dialog's choice into selectReceiverList. A single hit is added directly,
	 * and setFlowLayout drops it later if it repeats. With more hits, each true entry in the
	 * checked map adds its row's receiver unless that code is already chosen. Each false entry
	 * removes receivers with that code, so unchecking a pre-checked user drops them. The search
	 * results are cleared in every case.
	 */
	private void addReceiver() {
		if (addreceiverList.size() == 1) {
			selectReceiverList.add(addreceiverList.get(0));
		} else {
			if (receiverSearchAdapter != null && addreceiverList.size() > 0) {
				Map<Integer, Boolean> map = receiverSearchAdapter
						.getCheckedMap();
				Set<Integer> keySet = map.keySet();
				Receiver receiver;
				for (int ks : keySet) {
					receiver = addreceiverList.get(ks);
					if (map.get(ks)) {
						boolean isExist = false;
						for (int i = 0; i < selectReceiverList.size(); i++) {
							if (selectReceiverList.get(i).getUserCode()
									.equals(receiver.getUserCode())) {
								isExist = true;
							}
						}
						if (!isExist) {
							selectReceiverList.add(receiver);
						}
					} else {
						for (int i = 0; i < selectReceiverList.size(); i++) {
							if (selectReceiverList.get(i).getUserCode()
									.equals(receiver.getUserCode())) {
								selectReceiverList.remove(i);
							}
						}
					}
				}
			}
		}
		addreceiverList.clear();
	}

	/**
	 * Searches page 1 for the trimmed name and posts HANDLE_USER_SEARCH whenever the handler
	 * exists.
	 */
	private void searchUser(final String userName) {
		if (CheckNetStatus.isNetworkConnected(getActivity())) {
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					getGSPUserSearchResult = webService.searchGSPUser(userName,
							1);
					if (handler != null) {
						handler.sendEmptyMessage(HANDLE_USER_SEARCH);
					}
				}
			}).start();
		}
	}

	/**
	 * Sets every current search row in the checked map to the new state. It uses the adapter built
	 * by the last multi-hit search. isAllSelected also makes rows from later pages arrive checked,
	 * and the button label flips between its two texts.
	 */
	private void selectAll() {
		if (isAllSelected) {
			selAllBt.setText("全选");
			isAllSelected = false;
			Map<Integer, Boolean> map = receiverSearchAdapter
					.getCheckedMap();
			for (int i = 0; i < addreceiverList.size(); i++) {
				map.put(i, false);
				receiverSearchAdapter.notifyDataSetChanged();
			}
		} else {
			selAllBt.setText("取消全选");
			isAllSelected = true;
			Map<Integer, Boolean> map = receiverSearchAdapter
					.getCheckedMap();
			for (int i = 0; i < addreceiverList.size(); i++) {
				map.put(i, true);
				receiverSearchAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Transparent background when the list is empty, the menu color otherwise.
	 */
	private void setSendedBg() {
		if (sendedMsgList.size() == 0) {
			sentMsgListView.setBackgroundResource(R.color.transparent);
		} else {
			sentMsgListView.setBackgroundResource(R.color.menu);
		}
	}

	/**
	 * Same background rule for the received list.
	 */
	private void setReceivedBg() {
		if (receivedMsgList.size() == 0) {
			receivedMsgListView.setBackgroundResource(R.color.transparent);
		} else {
			receivedMsgListView.setBackgroundResource(R.color.menu);
		}
	}

	/**
	 * Pre-checks each row of searchResults whose user code already appears in selectedList, by
	 * writing true at that row's index in the adapter's checked map.
	 */
	private void markRepeatItem(List<Receiver> selectedList, List<Receiver> searchResults,
			ReceiverSearchAdapter adapter) {
		for (int i = 0; i < selectedList.size(); i++) {
			String userCode = selectedList.get(i).getUserCode();
			for (int j = 0; j < searchResults.size(); j++) {
				if (searchResults.get(j).getUserCode().equals(userCode)) {
					Map<Integer, Boolean> map = adapter.getCheckedMap();
					map.put(j, true);
				}
			}
		}
		// Only true is written, so rows already unchecked in the map stay unchecked.
		adapter.notifyDataSetChanged();
	}

}
