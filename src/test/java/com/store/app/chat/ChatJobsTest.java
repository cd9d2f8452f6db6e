/*
 * Robolectric tests that drive the chat screens from the logged-in home activity: system notices,
 * a one-to-one chat started by an incoming message, group creation, adding and removing members,
 * listing and dissolving groups, and the radar map. Every test calls openHome first, which sets
 * backend and home, and openMessages then clicks through home and keeps the messages screen's
 * controller. Fixtures are rows written into backend tables, and results are read back from those
 * tables. Navigation pops the next started intent from the launching activity and builds that
 * activity, so each click that opens a screen must be followed by start before the next one.
 */
package com.store.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.AddContactsActivity;
import com.store.app.activity.AddMemberActivity;
import com.store.app.activity.LeidaActivity;
import com.store.app.activity.MessageActivity;
import com.store.app.activity.MessageDispitchActivity;
import com.store.app.activity.MyGroupActivity;
import com.store.app.imlife.activity.ChatActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	/**
	 * Fixture store filled by openHome; tests add rows to its tables before the UI reads them.
	 */
	private StoreBackend backend;
	/**
	 * The home screen whose message icon openMessages taps, so openHome must run before any other
	 * helper.
	 */
	private FunctionHighActivity home;
	/**
	 * Controller of the most recently opened messages screen, kept so a test can pause and resume
	 * that same screen to make it refresh.
	 */
	private ActivityController<MessageDispitchActivity> messagesScreen;
	/**
	 * Static, so the tap spacing also holds between tests that run in one JVM.
	 */
	private static long lastTap;

	/** Log in (the app logs in to the chat service too), open home. */
	private void openHome() {
		Intent next = Backend.loggedIn();
		backend = Backend.backend();
		home = Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
		// Blocks until the chat client is logged in as the chat id saved in preferences, since
		// receive and group creation need that user.
		Backend.waitUntil(() -> me().equals(EMClient.getInstance().getCurrentUser()));
	}

	private String me() {
		// Reads the chat id the app saved at login, falling back to the given default before it is
		// saved.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("im_user_id", "");
	}

	/** Home → message icon → MessageDispitchActivity. */
	private MessageDispitchActivity openMessages() {
		// The icon ignores a tap within 800 ms of the last one (CommonUtils.isFastClick, wall clock).
		try {
			// Sleeps until 900 ms after the previous tap, which is 100 ms beyond the 800 ms
			// window; e.g. a last tap at 1000 with the clock at 1300 sleeps 600 ms, and an old or
			// zero lastTap gives max(0, …) = 0.
			Thread.sleep(Math.max(0, lastTap + 900 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		lastTap = System.currentTimeMillis();
		home.findViewById(R.id.message).performClick();
		// getNextStartedActivity removes the intent it returns, so this reads the screen the icon
		// just launched.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MessageDispitchActivity.class.getName(), intent.getComponent().getClassName());
		messagesScreen = Robolectric.buildActivity(MessageDispitchActivity.class, intent).setup();
		return messagesScreen.get();
	}

	/**
	 * Asserts the launched class, then builds it from the real intent so its extras reach the new
	 * screen; setup takes it through create, start and resume.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Builds a fresh row view from the adapter and fires the item click with the position also
	 * used as id; this works for any AdapterView, the popup's GridView included.
	 */
	private static void clickRow(AdapterView<?> list, int position) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		list.performItemClick(a.getView(position, null, (ViewGroup) list), position, position);
	}

	/**
	 * Follows child indices from the row, e.g. path 1, 0 is the first child of the second child; a
	 * different layout ends in a ClassCastException.
	 */
	private static TextView child(View row, int... path) {
		View v = row;
		for (int i : path)
			v = ((ViewGroup) v).getChildAt(i);
		return (TextView) v;
	}

	/** A consumer of the store who has a chat account. */
	private String consumerImUser(String memberId, String imUserId, String nickname) {
		JsonObject u = new JsonObject();
		u.addProperty("member_id", memberId);
		u.addProperty("member_type_key", "consumer");
		u.addProperty("im_user_id", imUserId);
		u.addProperty("nickname", nickname);
		u.addProperty("head_pic_path", "");
		backend.table("im_users").add(u);
		return imUserId;
	}

	private void receive(String from, String text) {
		// Builds the message as received rather than sent, so the chat manager treats it as
		// incoming from the given user.
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		m.addBody(new EMTextMessageBody(text));
		EMClient.getInstance().chatManager().receiveMessage(m);
		// Runs work posted to the main thread, so the dot and lists are updated before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chat fragment's rows, as shown. */
	private static String chatRow(ChatActivity chat, int i) {
		// Takes the first ListView found under the container and expects each row to be a bare
		// TextView.
		ListView list = findList(chat.findViewById(R.id.container));
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	/**
	 * Depth-first search in child order that returns the first ListView, or null when the tree has
	 * none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void readsTheSystemNotices() {
		openHome();
		MessageDispitchActivity messages = openMessages();
		// The first row of the messages list opens the notices screen.
		clickRow((AdapterView<?>) messages.findViewById(R.id.hymessage_listview), 0);
		MessageActivity notices = start(messages, MessageActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.listmessage);
		// The notices load asynchronously, so the row is read only once the adapter has one.
		Backend.waitUntil(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("欢迎使用店铺助手", ((TextView) row.findViewById(R.id.listmessage)).getText().toString());
	}

	@Test
	public void chatsWithAConsumerAndAnIncomingMessageRaisesTheCounts() {
		openHome();
		String friend = consumerImUser("30001", "im30001", "李小明");
		View dot = home.findViewById(R.id.message_dot);
		assertFalse(dot.getVisibility() == View.VISIBLE);

		receive(friend, "老板在吗");
		assertEquals(View.VISIBLE, dot.getVisibility());

		MessageDispitchActivity messages = openMessages();
		ListView list = (ListView) messages.findViewById(R.id.hymessage_listview);
		// The consumer's conversation follows the three fixed rows, so it is the fourth row, at
		// index 3.
		assertEquals(4, list.getAdapter().getCount());
		// The nickname is looked up asynchronously, so the test waits for it before reading the
		// row.
		Backend.waitUntil(() -> "李小明".equals(child(list.getAdapter().getView(3, null, list), 1, 0).getText().toString()));
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("老板在吗", child(row, 1, 1).getText().toString());
		// The row's badge counts one unread message.
		assertEquals("1", child(row, 2, 1).getText().toString());

		clickRow(list, 3);
		ChatActivity chat = start(messages, ChatActivity.class);
		assertEquals("李小明", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("李小明: 老板在吗", chatRow(chat, 0));
		EditText input = (EditText) findInput(chat.findViewById(R.id.container));
		input.setText("在的");
		((ViewGroup) input.getParent()).getChildAt(((ViewGroup) input.getParent()).getChildCount() - 1).performClick();
		assertEquals("在的", chatRow(chat, 1));
		// The conversation now holds the received message and the reply.
		assertEquals(2, EMClient.getInstance().chatManager().getConversation(friend).getAllMessages().size());

		// Cycling pause and resume makes the messages screen reload, so the row shows the reply
		// and the badge disappears.
		messagesScreen.pause().resume();
		View after = list.getAdapter().getView(3, null, list);
		assertEquals("在的", child(after, 1, 1).getText().toString());
		assertEquals(View.GONE, child(after, 2, 1).getVisibility());
	}

	/**
	 * Same depth-first search as findList, but for the first EditText.
	 */
	private static View findInput(View v) {
		if (v instanceof EditText)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View e = findInput(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	/** 创建群聊: tick 李小明, name the group → the group chat opens. */
	private ChatActivity createGroup(String name) {
		MessageDispitchActivity messages = openMessages();
		messages.findViewById(R.id.ll_create_group).performClick();
		AddContactsActivity contacts = start(messages, AddContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_members);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 2);
		clickRow(list, 1);
		contacts.findViewById(R.id.public_ll_right).performClick();
		// The confirm button opens a naming dialog, which is the most recent alert dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.addmember_edit)).setText(name);
		dialog.findViewById(R.id.balandia_check).performClick();
		// The contacts screen finishes only after the group exists, and only then has the chat
		// intent been started.
		Backend.waitUntil(contacts::isFinishing);
		return start(contacts, ChatActivity.class);
	}

	@Test
	public void aMemberTickedBeforeASearchThatHidesThemIsStillAdded() {
		openHome();
		// 张阿姨 (13900000002) is the store's member too: tick 李小明, then search for her number and tick her.
		backend.table("consumers").get(1).getAsJsonObject().addProperty("stores_id", backend.store().get("member_id").getAsString());
		MessageDispitchActivity messages = openMessages();
		messages.findViewById(R.id.ll_create_group).performClick();
		AddContactsActivity contacts = start(messages, AddContactsActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_members);
		// With the second consumer now linked to the store, the list has three rows.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 3);
		clickRow(list, 1);
		((EditText) contacts.findViewById(R.id.et_member_search)).setText("13900000002");
		// The search filters the list to one row, so position 0 is now the searched member.
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		contacts.findViewById(R.id.public_ll_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.addmember_edit)).setText("老顾客群");
		dialog.findViewById(R.id.balandia_check).performClick();
		Backend.waitUntil(contacts::isFinishing);
		// Three members: the creator, the member ticked before the search hid that row, and the
		// member ticked after it.
		assertEquals(3, group().getAsJsonArray("members").size());
	}

	private JsonObject group() {
		// Reads the first row of chat_groups; each test here creates at most one group.
		return backend.table("chat_groups").get(0).getAsJsonObject();
	}

	/** The group menu (tv_group_menu) → the grid's cell at position. */
	private void groupMenu(ChatActivity chat, int position) {
		// The menu opens a popup window, whose grid is reached through the latest popup of the
		// application shadow.
		chat.findViewById(R.id.tv_group_menu).performClick();
		GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridview);
		clickRow(grid, position);
	}

	@Test
	public void createsAGroupChatAddsAndRemovesMembers() {
		openHome();
		ChatActivity chat = createGroup("老顾客群");
		// Linking the second consumer after the group exists gives the add screen a store member
		// who is not yet in the group.
		backend.table("consumers").get(1).getAsJsonObject().addProperty("stores_id", backend.store().get("member_id").getAsString());
		JsonArray members = group().getAsJsonArray("members");
		assertEquals("老顾客群", group().get("name").getAsString());
		assertEquals(2, members.size());
		// The creator is stored as the first member.
		assertEquals(me(), members.get(0).getAsString());
		Backend.waitUntil(() -> "老顾客群".equals(((TextView) chat.findViewById(R.id.tv_title)).getText().toString()));

		// 添加: the addable contacts are the store's members not yet in the group.
		Backend.waitUntil(() -> chatMembers(chat) == 2);
		// Grid cell 2 opens the add-contacts screen for this group.
		groupMenu(chat, 2);
		AddContactsActivity add = start(chat, AddContactsActivity.class);
		ListView list = (ListView) add.findViewById(R.id.lv_members);
		// The add screen lists two rows once its data has loaded.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 2);
		clickRow(list, 1);
		add.findViewById(R.id.public_ll_right).performClick();
		Backend.waitUntil(add::isFinishing);
		assertEquals("添加联系人成功！", ShadowToast.getTextOfLatestToast());
		// The member count rises from 2 to 3.
		assertEquals(3, group().getAsJsonArray("members").size());

		// 删除: tick a member of the group and remove them.
		Backend.waitUntil(() -> chatMembers(chat) == 3);
		// Grid cell 4 opens the member-removal screen.
		groupMenu(chat, 4);
		AddMemberActivity remove = start(chat, AddMemberActivity.class);
		ListView current = (ListView) remove.findViewById(R.id.lv_members);
		Backend.waitUntil(() -> current.getAdapter().getCount() == 2);
		clickRow(current, 1);
		remove.findViewById(R.id.public_ll_right).performClick();
		Backend.waitUntil(remove::isFinishing);
		assertEquals("移除联系人成功！", ShadowToast.getTextOfLatestToast());
		// The member count drops back from 3 to 2.
		assertEquals(2, group().getAsJsonArray("members").size());
	}

	/**
	 * Reads the private users list of ChatActivity by reflection; renaming or retyping that field
	 * turns into an AssertionError here.
	 */
	private static int chatMembers(ChatActivity chat) {
		try {
			java.lang.reflect.Field f = ChatActivity.class.getDeclaredField("users");
			f.setAccessible(true);
			return ((List<?>) f.get(chat)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsMyGroupsAndDissolvesOne() {
		openHome();
		createGroup("老顾客群");
		MessageDispitchActivity messages = openMessages();
		// Row 2 of the messages list opens the group list.
		clickRow((AdapterView<?>) messages.findViewById(R.id.hymessage_listview), 2);
		MyGroupActivity groups = start(messages, MyGroupActivity.class);
		ListView list = (ListView) groups.findViewById(R.id.group_listview);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);

		clickRow(list, 0);
		// Clicking a group starts its chat, which is inspected only through the intent extras.
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(group().get("id").getAsString(), open.getStringExtra("userId"));
		assertEquals(2, open.getIntExtra("chatType", 0));

		// The long-click listener is called directly with a null view, which this listener
		// accepts.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> list.getAdapter().getCount() == 0);
		// Dissolving removes the group from the backend as well as from the list.
		assertEquals(0, backend.table("chat_groups").size());
	}

	@Test
	public void theRadarShowsNearbyGroupMembersOnTheMap() {
		openHome();
		ChatActivity chat = createGroup("老顾客群");
		// Sets the network-provider location before the radar opens, so the map has a position to
		// show.
		Backend.placeDeviceAt(LocationManager.NETWORK_PROVIDER, 22.54, 113.94);

		// The radar button is the first child of the input's parent.
		View radar = ((ViewGroup) findInput(chat.findViewById(R.id.container)).getParent()).getChildAt(0);
		radar.performClick();
		LeidaActivity map = start(chat, LeidaActivity.class);
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Own position first, then (3 s later) one marker per group member with a location: the store and 李小明.
		Backend.waitUntil(() -> overlays(baiduMap) == 1);
		// Each poll moves the main looper clock 500 ms ahead, so the delayed member markers are
		// drawn while the test waits for three overlays.
		Backend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return overlays(baiduMap) == 3;
		});
	}

	/**
	 * Counts the map's overlays through the private overlays field of BaiduMap, since the test
	 * reads no other count.
	 */
	private static int overlays(BaiduMap map) {
		try {
			java.lang.reflect.Field f = BaiduMap.class.getDeclaredField("overlays");
			f.setAccessible(true);
			return ((List<?>) f.get(map)).size();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
