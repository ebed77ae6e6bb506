/*
 * Robolectric tests, run with the xlarge landscape configuration, of the message tab in
 * IndexActivity. Tests add mail straight into the stub's "Messages" array with mail(), open the
 * tab as one stub user through messages(), act on the inbox and sent lists, compose dialogs and
 * the popup reply menu, and then check both the screen and the stub data. The helpers row, click
 * and more build and use list rows through the adapter, adding the header count to positions.
 * Results on the server side are read back through last, codes and receipt.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.AppRun;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.service.NewMsgService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/** 消息（站内邮件）：收件箱与发件箱的分页与刷新、阅读、写信选收件人、回复/回复全部/转发、删除选中的邮件。 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class MessagesTest {
	private StubServer server = AppRun.server();
	private IndexActivity index;

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void listsPageAndRefresh() throws Exception {
		// Eleven messages each way, added to the stub's seed mail, so both lists go past a first
		// page of 10.
		for (int i = 1; i <= 11; i++) {
			mail("lisi", "来信" + i, "zhangsan");
			mail("zhangsan", "去信" + i, "lisi");
		}
		messages();
		ListView received = list(R.id.received_msg_list), sent = list(R.id.sent_msg_list);
		assertEquals(10, AppRun.titles(received).size());
		more(received);
		AppRun.until(() -> AppRun.titles(received).size() > 10, 10000);
		// Index 11 is a seed message, which sorts after all 11 added ones.
		assertEquals("报销单待审批", AppRun.titles(received).get(11));

		index.findViewById(R.id.sent_msg_bt).performClick();
		more(sent);
		AppRun.until(() -> AppRun.titles(sent).size() > 10, 10000);
		// The end of the sent list holds the two oldest added messages and then the seed message.
		assertEquals(Arrays.asList("去信2", "去信1", "周报"), AppRun.titles(sent).subList(9, AppRun.titles(sent).size()));

		index.findViewById(R.id.received_msg_bt).performClick();
		mail("lisi", "新来信", "zhangsan");
		// Pull-to-refresh reloads only the first page, so the new message comes first and the list
		// is back to 10 rows.
		AppRun.pull(received);
		AppRun.until(() -> AppRun.titles(received).get(0).equals("新来信"), 10000);
		assertEquals(10, AppRun.titles(received).size());
	}

	@Test
	public void openingUnreadMessageMarksItReadAndClearsDot() throws Exception {
		messages();
		// NewMsgService drives the unread dot on the message tab.
		AppRun.service(NewMsgService.class);
		View dot = index.findViewById(R.id.msg_not_read);
		AppRun.until(() -> dot.getVisibility() == View.VISIBLE, 10000);
		ListView received = list(R.id.received_msg_list);
		assertEquals(View.VISIBLE, row(received, 0).findViewById(R.id.is_read_state).getVisibility());

		click(received, 0);
		AppRun.until(() -> dot.getVisibility() == View.GONE, 10000);
		// Opening seed message m2 sets this user's receipt State to "2" and hides the row's unread
		// marker.
		assertEquals("2", receipt("m2", "zhangsan").getString("State"));
		assertEquals(View.INVISIBLE, row(received, 0).findViewById(R.id.is_read_state).getVisibility());
		assertEquals("请审批差旅报销单。", text(R.id.mail_content));
	}

	@Test
	public void newMessageToReceiversPickedBySearch() throws Exception {
		messages();
		index.findViewById(R.id.new_mail).performClick();
		Dialog compose = AppRun.dialog(5000);
		compose.findViewById(R.id.sent_bt).performClick();
		// With no receiver, sending is refused with a warning dialog that warning() reads and
		// closes.
		assertEquals("请至少添加一个收件人", warning());

		compose.findViewById(R.id.add_receiver_img).performClick();
		Dialog pick = AppRun.dialog(5000);
		((EditText) pick.findViewById(R.id.search_edit)).setText("i");
		pick.findViewById(R.id.search_bt).performClick();
		ListView found = (ListView) pick.findViewById(R.id.receiver_search_list);
		AppRun.until(() -> found.getAdapter() != null && found.getAdapter().getCount() == 5, 10000);
		pick.findViewById(R.id.select_bt).performClick();
		pick.findViewById(R.id.add_confirm_bt).performClick();
		// After the search and confirm, three receivers are listed, and the sent message later
		// carries the same three codes in this order.
		assertEquals("收件人：\n李四\n赵六\n孙七\n", AppRun.texts(compose.findViewById(R.id.receiver_flow_layout)));

		compose.findViewById(R.id.sent_bt).performClick();
		assertEquals("请填写邮件主题", warning());
		EditText topic = (EditText) compose.findViewById(R.id.topic_edit);
		// A string of 201 identical characters, one over the 200-character limit.
		topic.setText(new String(new char[201]).replace('\0', '题'));
		compose.findViewById(R.id.sent_bt).performClick();
		assertEquals("标题不能大于200个字符！", warning());

		topic.setText("周五会议");
		((EditText) compose.findViewById(R.id.content_edit)).setText("下午三点\n三楼");
		compose.findViewById(R.id.sent_bt).performClick();
		AppRun.until(() -> !compose.isShowing(), 10000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = last();
		assertEquals("周五会议", stored.getString("Topic"));
		// A line break in the content is stored on the server as "<br/>".
		assertEquals("下午三点<br/>三楼", stored.getString("Content"));
		assertEquals("[lisi, zhaoliu, sunqi]", codes(stored).toString());
		assertEquals("周五会议", AppRun.titles(list(R.id.sent_msg_list)).get(0));
	}

	@Test
	public void replyReplyAllAndForward() throws Exception {
		messages();
		AppRun.until(() -> "请审批差旅报销单。".equals(text(R.id.mail_content)), 10000);
		index.findViewById(R.id.resend_mail).performClick();
		// The same popup is used for reply, reply all and forward, one after another.
		PopupWindow pop = shadowOf(AppRun.app()).getLatestPopupWindow();

		pop.getContentView().findViewById(R.id.reply_text).performClick();
		Dialog reply = AppRun.dialog(5000);
		assertEquals("回复邮件", AppRun.text(reply, R.id.header_text));
		// Reply addresses only the sender and prefixes the topic; reply all below also lists the
		// other receivers.
		assertEquals("收件人：\n李四\n", AppRun.texts(reply.findViewById(R.id.receiver_flow_layout)));
		assertEquals("回复：报销单待审批", AppRun.text(reply, R.id.topic_edit));
		assertTrue(AppRun.text(reply, R.id.content_edit).contains("发件人：李四"));
		reply.findViewById(R.id.sent_bt).performClick();
		AppRun.until(() -> !reply.isShowing(), 10000);
		assertEquals("回复：报销单待审批", last().getString("Topic"));
		assertEquals("[lisi]", codes(last()).toString());

		pop.getContentView().findViewById(R.id.reply_all_text).performClick();
		Dialog replyAll = AppRun.dialog(5000);
		assertEquals("收件人：\n张三\n王五\n李四\n", AppRun.texts(replyAll.findViewById(R.id.receiver_flow_layout)));
		replyAll.findViewById(R.id.cancel_edit_bt_layout).performClick();

		pop.getContentView().findViewById(R.id.resend_text).performClick();
		Dialog forward = AppRun.dialog(5000);
		assertEquals("转发：报销单待审批", AppRun.text(forward, R.id.topic_edit));
		// Forward keeps the topic with its own prefix but starts with no receivers.
		assertEquals("", AppRun.texts(forward.findViewById(R.id.receiver_flow_layout)));
	}

	@Test
	public void deletesTheChosenMessage() throws Exception {
		mail("lisi", "会议纪要", "zhangsan");
		messages();
		ListView received = list(R.id.received_msg_list), sent = list(R.id.sent_msg_list);
		// The second received message is chosen, then a sent one; going back to the inbox still
		// shows the received choice.
		click(received, 1);
		index.findViewById(R.id.sent_msg_bt).performClick();
		click(sent, 0);
		// 回到收件箱：显示的仍是刚才选的第二封，删除的就是它
		index.findViewById(R.id.received_msg_bt).performClick();
		assertEquals("报销单待审批", text(R.id.mail_sender_theme));
		index.findViewById(R.id.delete_mail).performClick();
		AppRun.dialog(5000).findViewById(R.id.ok_bt).performClick();
		AppRun.until(() -> AppRun.titles(received).size() == 1, 10000);
		assertEquals(Arrays.asList("会议纪要"), AppRun.titles(received));
		// Deletion is recorded on this user's receipt as Deleted, and the inbox keeps only the
		// added message.
		assertTrue(receipt("m2", "zhangsan").optBoolean("Deleted"));

		// 发件箱：长按一行，删除
		index.findViewById(R.id.sent_msg_bt).performClick();
		// Calls the long-click listener directly with the header offset added to the position,
		// which opens a menu holding the delete entry.
		sent.getOnItemLongClickListener().onItemLongClick(sent, row(sent, 0), sent.getHeaderViewsCount(), 0);
		AppRun.dialog(5000).findViewById(R.id.delete_text).performClick();
		AppRun.dialog(5000).findViewById(R.id.ok_bt).performClick();
		AppRun.until(() -> AppRun.titles(sent).isEmpty(), 10000);
		// Deleting from the sent list sets SenderDeleted on the first message in the stub data.
		assertTrue(server.data().getJSONArray("Messages").getJSONObject(0).getBoolean("SenderDeleted"));
	}

	@Test
	public void messageWithoutSenderOpensAndRepliesToAllItsReceivers() throws Exception {
		// "system" is not a stub user, so reply all lists only the message's receivers.
		mail("system", "系统维护通知", "zhangsan");
		messages();
		AppRun.until(() -> "系统维护通知".equals(text(R.id.mail_content)), 10000);
		index.findViewById(R.id.resend_mail).performClick();
		shadowOf(AppRun.app()).getLatestPopupWindow().getContentView().findViewById(R.id.reply_all_text).performClick();
		assertEquals("收件人：\n张三\n", AppRun.texts(AppRun.dialog(5000).findViewById(R.id.receiver_flow_layout)));
	}

	@Test
	public void openedOfflineItsTabsStillSwitch() {
		index = AppRun.index(server, "zhangsan", "123456");
		// The network is removed after IndexActivity is running, so the message tab opens offline.
		shadowOf((ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		index.findViewById(R.id.msg_layout).performClick();
		AppRun.until(() -> index.findViewById(R.id.sent_msg_bt) != null, 5000);
		index.findViewById(R.id.sent_msg_bt).performClick();
		assertTrue(index.findViewById(R.id.sent_msg_bt).isSelected());
		index.findViewById(R.id.received_msg_bt).performClick();
		assertTrue(index.findViewById(R.id.received_msg_bt).isSelected());
	}

	@Test
	public void deleteAfterTheLoginExpiredClosesItsLoading() {
		messages();
		// Ending the server sessions makes the delete request fail, which must open
		// InvalidContextActivity and close the loading dialog.
		server.endSessions();
		index.findViewById(R.id.delete_mail).performClick();
		AppRun.dialog(5000).findViewById(R.id.ok_bt).performClick();
		// The loading dialog is taken as the latest dialog right after confirming the delete.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.started(InvalidContextActivity.class, 10000);
		AppRun.until(() -> !loading.isShowing(), 10000);
	}

	/** 以张三登录，打开消息页签，等两个列表载入 */
	private void messages() {
		index = AppRun.index(server, "zhangsan", "123456");
		index.findViewById(R.id.msg_layout).performClick();
		// Both list adapters must be set before a test uses the lists; the inbox view may not
		// exist until the tab is built.
		AppRun.until(() -> list(R.id.received_msg_list) != null && list(R.id.received_msg_list).getAdapter() != null
				&& list(R.id.sent_msg_list).getAdapter() != null, 10000);
	}

	private ListView list(int id) {
		return (ListView) index.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) index.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view through the adapter, skipping header rows, rather than reading a
		// row on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static void click(ListView list, int i) {
		// Clicks at the adapter position, header rows included, passing a fresh row view.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
		AppRun.until(() -> true, 0);
	}

	/** 点“查看更多”（列表底部） */
	private static void more(ListView list) {
		ListAdapter a = list.getAdapter();
		// The last adapter item is the load-more row at the list bottom.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	/** 一个按钮的提示框：读出提示并关闭 */
	private static String warning() {
		Dialog d = AppRun.dialog(5000);
		String s = AppRun.text(d, R.id.show_text);
		d.findViewById(R.id.ok_bt).performClick();
		return s;
	}

	private void mail(String from, String topic, String to) throws Exception {
		JSONArray msgs = server.data().getJSONArray("Messages");
		// IDs "t" plus the array length stay unique as the array grows; each later entry gets a
		// later minute, and the single receipt starts at State "0".
		msgs.put(new JSONObject().put("ID", "t" + msgs.length()).put("Sender", from).put("Topic", topic)
				.put("Content", topic).put("SendTime", "2026-12-05 10:" + (10 + msgs.length()) + ":00")
				.put("Receipts", new JSONArray().put(new JSONObject().put("UserCode", to).put("State", "0"))));
	}

	private JSONObject last() throws Exception {
		JSONArray msgs = server.data().getJSONArray("Messages");
		return msgs.getJSONObject(msgs.length() - 1);
	}

	private static List<String> codes(JSONObject msg) throws Exception {
		List<String> c = new ArrayList<String>();
		// Collects the receiver user codes in their stored order, which tests compare as a list
		// string.
		JSONArray r = msg.getJSONArray("Receipts");
		for (int i = 0; i < r.length(); i++) {
			c.add(r.getJSONObject(i).getString("UserCode"));
		}
		return c;
	}

	private JSONObject receipt(String id, String user) throws Exception {
		JSONArray msgs = server.data().getJSONArray("Messages");
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject m = msgs.getJSONObject(i);
			if (m.getString("ID").equals(id)) {
				JSONArray r = m.getJSONArray("Receipts");
				for (int j = 0; j < r.length(); j++) {
					if (r.getJSONObject(j).getString("UserCode").equals(user)) {
						return r.getJSONObject(j);
					}
				}
			}
		}
		// Returns null when the message or that user's receipt is not found.
		return null;
	}
}
