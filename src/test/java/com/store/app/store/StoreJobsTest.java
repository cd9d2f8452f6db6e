/*
 * Robolectric tests for the store-management screens. Each one reaches its screen from home
 * through the inherited OpenScreens helpers, changes the StoreBackend's JSON tables where the test
 * needs extra rows, and checks both what the screens show and what the backend holds after a
 * submit. The list helpers unwrap HeaderViewListAdapter so that counts leave out header rows.
 * status() and processing() read back the rows that the backend changed.
 */
package com.store.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.OpenScreens;
import com.store.app.R;
import com.store.app.activity.DeliveryActivity;
import com.store.app.activity.GuideShoppingActivity;
import com.store.app.activity.HistoryActivity;
import com.store.app.activity.InvitationMemberActivity;
import com.store.app.activity.NewTaskDetailsActivity;
import com.store.app.activity.TaskActivity;
import com.store.app.activity.WillSubmitTaskDetailsActivity;
import com.store.app.activity.SetActivity;
import com.store.app.activity.SpecialSell_ShoperActivity;
import com.store.app.activity.PalmSupermarketActivity;
import com.store.app.activity.SpecialSell_newActivity;
import com.store.app.activity.StorePreviewActivity;
import com.store.app.activity.StoresActivity;
import com.store.app.bean.StorePreviewFeatureGoodBean;
import com.store.app.bean.TaskDetailsListBean;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends OpenScreens {

	/** Logs in, opens home and clicks the tile; returns the screen it starts, set up. */
	private <T extends Activity> T fromHome(int tile, Class<T> screen) {
		return open(home(), tile, screen);
	}

	/** Picks a picture from the gallery for the clicked slot, as the chooser and the crop screen give it back. */
	private void pickPicture(Activity screen, int slot, int shown) throws Exception {
		// The drawable is captured before the click so the wait can detect a change by identity;
		// it stops only once the screen has set a new drawable from the picked picture.
		ImageView view = (ImageView) screen.findViewById(shown);
		Drawable before = view.getDrawable();
		screen.findViewById(slot).performClick();
		Backend.pickPicture(screen);
		Backend.waitUntil(() -> view.getDrawable() != before);
	}

	/**
	 * Resolves a color resource from the application so it can be compared with the current text
	 * colors of service labels.
	 */
	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}


	@Test
	public void editsTheStoreProfileAndReadsItBack() throws Exception {
		// The coordinates are placed before the screen opens; the saved latitude and longitude are
		// later expected to be exactly "22.5511" and "113.9522".
		Backend.placeDeviceAt(LocationManager.GPS_PROVIDER, 22.5511, 113.9522);

		StoresActivity stores = fromHome(R.id.about, StoresActivity.class);
		StoreBackend backend = Backend.backend();
		JsonObject profile = backend.store().getAsJsonObject("profile");
		assertEquals(profile.get("stores_name").getAsString(), ((TextView) stores.findViewById(R.id.name)).getText().toString());

		// The head picture is picked through the rl_stores_name slot but shows up in iv_head.
		pickPicture(stores, R.id.rl_stores_name, R.id.iv_head);
		pickPicture(stores, R.id.iv_room_one, R.id.iv_room_one);
		stores.findViewById(R.id.iv_wifi).performClick();
		stores.findViewById(R.id.iv_express).performClick();
		stores.findViewById(R.id.rl_zhezhao2).performClick();
		((EditText) stores.findViewById(R.id.et_about)).setText("24小时营业,代收快递");
		// Submitting waits for the screen to log the longitude it read, so the location is in
		// place before the profile is sent.
		Backend.waitUntil(() -> ShadowLog.getLogsForTag("zyl").stream().anyMatch(l -> l.msg.equals("setbaidumapjxdu:113.9522")));
		stores.findViewById(R.id.submit).performClick();
		Backend.waitUntil(stores::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("24小时营业,代收快递", profile.get("desc1").getAsString());
		// The toggled services are saved as the single string "[2, 8]".
		assertEquals("[2, 8]", profile.get("activity_servcie").getAsString());
		assertEquals("22.5511", profile.get("latitude").getAsString());
		assertEquals("113.9522", profile.get("longitude").getAsString());
		String head = profile.get("head_pic_path").getAsString();
		String room = profile.get("stores_thumbnail_path").getAsString();
		// The head path is a doc id and the room thumbnails are a JSON list of path_id entries;
		// the list must not contain the head id, so the two pictures were uploaded separately.
		assertTrue(head.startsWith("doc") && room.startsWith("[{\"path_id\":\"doc") && !room.contains(head));

		// The reopened screen loads the saved profile. Submitting it again without picking
		// pictures must keep both stored paths unchanged.
		StoresActivity again = build(StoresActivity.class, null);
		Backend.waitUntil(() -> ((TextView) again.findViewById(R.id.tv_express)).getCurrentTextColor() == color(R.color.service_text_color));
		assertTrue(color(R.color.service_text_color) != ((TextView) again.findViewById(R.id.tv_wifi)).getCurrentTextColor());
		assertEquals(color(R.color.service_text_color), ((TextView) again.findViewById(R.id.tv_wc)).getCurrentTextColor());
		assertEquals("24小时营业,代收快递", ((EditText) again.findViewById(R.id.et_about)).getText().toString());
		again.findViewById(R.id.submit).performClick();
		Backend.waitUntil(again::isFinishing);
		assertEquals(head, profile.get("head_pic_path").getAsString());
		assertEquals(room, profile.get("stores_thumbnail_path").getAsString());
	}

	@Test
	public void previewsTheStoreAsConsumersSeeIt() {
		PalmSupermarketActivity palm = palmSupermarket();
		// deepCopy keeps the added row from sharing a JsonObject with the first goods row; the
		// copy gets a new id, name and category and is marked not recommended.
		JsonObject snack = Backend.backend().table("goods").get(0).getAsJsonObject().deepCopy();
		snack.addProperty("stores_goods_id", "50002");
		snack.addProperty("goods_name", "薯片");
		snack.addProperty("category", "snack");
		snack.addProperty("is_recommend", "N");
		Backend.backend().table("goods").add(snack);
		StorePreviewActivity preview = open(palm, R.id.tv_preview, StorePreviewActivity.class);
		GridView types = (GridView) preview.findViewById(R.id.gd_choiceness_type);
		GridView goods = (GridView) preview.findViewById(R.id.gd_choiceness);
		// The preview is ready once there are four type tabs and one featured good, the hours text
		// is filled, and the coupon title has loaded.
		Backend.waitUntil(() -> types.getAdapter().getCount() == 4 && goods.getAdapter().getCount() == 1
				&& ((TextView) preview.findViewById(R.id.tv_yinyedate)).length() > 0
				&& ((TextView) preview.findViewById(R.id.title_youhuiquan)).getText().toString().startsWith("优惠活动 ("));

		assertEquals("科技园路1号", ((TextView) preview.findViewById(R.id.item_txt_add)).getText().toString());
		RecyclerView services = (RecyclerView) preview.findViewById(R.id.id_recyclerview_horizontal);
		assertEquals(2, services.getAdapter().getItemCount());
		assertEquals("08:00-22:00", ((TextView) preview.findViewById(R.id.tv_yinyedate)).getText().toString());
		assertEquals("3米", ((TextView) preview.findViewById(R.id.tv_peisong)).getText().toString());
		assertEquals("30.00元", ((TextView) preview.findViewById(R.id.tv_qisong)).getText().toString());
		assertEquals("推荐", types.getAdapter().getItem(0));
		assertEquals("全部", types.getAdapter().getItem(3));

		// The order of the two middle category tabs is not fixed, so the test clicks whichever one
		// is "零食"; that filter must list only the added snack.
		shadowOf(types).performItemClick("零食".equals(types.getAdapter().getItem(1)) ? 1 : 2);
		Backend.waitUntil(() -> goods.getAdapter().getCount() == 1
				&& "薯片".equals(((StorePreviewFeatureGoodBean.ListBean) goods.getAdapter().getItem(0)).getItem_name()));
		// The last tab, "全部", lists both goods.
		shadowOf(types).performItemClick(3);
		Backend.waitUntil(() -> goods.getAdapter().getCount() == 2);
	}

	private PalmSupermarketActivity palmSupermarket() {
		SpecialSell_newActivity business = fromHome(R.id.fun_shequ, SpecialSell_newActivity.class);
		return open(business, R.id.rl_zscs, PalmSupermarketActivity.class);
	}

	@Test
	public void setsDeliveryHoursRangeAndMinimumOrder() {
		DeliveryActivity delivery = open(palmSupermarket(), R.id.tv_delivery, DeliveryActivity.class);
		EditText range = (EditText) delivery.findViewById(R.id.et_delivery_area);
		EditText minimum = (EditText) delivery.findViewById(R.id.et_min_sum);
		Backend.waitUntil(() -> range.length() > 0);
		assertEquals("3", range.getText().toString());
		assertEquals("30.00", minimum.getText().toString());
		assertEquals("08:00", ((TextView) delivery.findViewById(R.id.tv_start_time)).getText().toString());

		// The hours dialog holds two TimePickers; a start of 21:xx with an end of 9:xx is rejected
		// with a toast, while 07:30 to 21:05 is accepted.
		delivery.findViewById(R.id.ll_time).performClick();
		AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker start = (TimePicker) hours.findViewById(R.id.tp_start);
		TimePicker end = (TimePicker) hours.findViewById(R.id.tp_end);
		start.setCurrentHour(21);
		end.setCurrentHour(9);
		hours.findViewById(R.id.submit).performClick();
		assertEquals("请选择合理的营业时间!", ShadowToast.getTextOfLatestToast());
		start.setCurrentHour(7);
		start.setCurrentMinute(30);
		end.setCurrentHour(21);
		end.setCurrentMinute(5);
		hours.findViewById(R.id.submit).performClick();
		assertEquals("07:30", ((TextView) delivery.findViewById(R.id.tv_start_time)).getText().toString());
		range.setText("5");
		minimum.setText("20.00");
		delivery.findViewById(R.id.bt_submit).performClick();
		Backend.waitUntil(delivery::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject profile = Backend.backend().store().getAsJsonObject("profile");
		// The backend stores the hours as one "start-end" string, here "07:30-21:05".
		assertEquals("07:30-21:05", profile.get("opening_time").getAsString());
		assertEquals("5", profile.get("deliveried_range").getAsString());
		assertEquals("20.00", profile.get("over_amount").getAsString());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsBusinessStatisticsPerChannel() {
		FunctionHighActivity home = home();
		StoreBackend backend = Backend.backend();
		// 86400000 ms is one day, so this is yesterday's date at 12:00:00, the day the screen's
		// "yesterday" figures cover.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)) + " 12:00:00";
		JsonObject sale = backend.table("auto_sells").get(0).getAsJsonObject().deepCopy();
		sale.addProperty("amount", "10.00");
		sale.addProperty("sell_date", yesterday);
		backend.table("auto_sells").add(sale);
		JsonObject order = backend.table("pc_orders").get(0).getAsJsonObject().deepCopy();
		order.addProperty("order_id", "60099");
		order.addProperty("total_fee", "25.00");
		order.addProperty("order_date", yesterday);
		backend.table("pc_orders").add(order);
		// Setting is_stage_hpt to "Y" is expected to make that channel show "开通".
		backend.store().getAsJsonObject("profile").addProperty("is_stage_hpt", "Y");
		// Sums every auto_sells amount, including the added 10.00; BigDecimal keeps two decimals,
		// so 5.50 plus 10.00 gives "15.50", which must match the cumulative total text.
		BigDecimal deviceTotal = BigDecimal.ZERO;
		for (JsonElement e : backend.table("auto_sells"))
			deviceTotal = deviceTotal.add(e.getAsJsonObject().get("amount").getAsBigDecimal());

		SpecialSell_newActivity business = open(home, R.id.fun_shequ, SpecialSell_newActivity.class);
		Backend.waitUntil(() -> "开通".equals(text(business, R.id.hpt_openorclose)) && "25.00".equals(text(business, R.id.tv_zscs_zrxs))
				&& "10.00".equals(text(business, R.id.tv_zdsh_zrxs)) && "关闭".equals(text(business, R.id.wyp_openorclose)));
		assertEquals(deviceTotal.toPlainString(), text(business, R.id.tv_zdsh_ljxs));
	}

	private static ListAdapter rows(View root, int list) {
		// Requires that the list's adapter is a HeaderViewListAdapter; the wrapped adapter counts
		// only the data rows.
		return ((HeaderViewListAdapter) ((ListView) root.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	/** Clicks a button in the list row drawn for the given position. */
	private static void clickInRow(View root, int list, int position, int button) {
		ListView view = (ListView) root.findViewById(list);
		ListAdapter adapter = view.getAdapter() instanceof HeaderViewListAdapter ? rows(root, list) : view.getAdapter();
		// Builds a fresh row with a null convertView and clicks the button in it, so the button's
		// listener must work on a row that is not attached to the list.
		adapter.getView(position, null, view).findViewById(button).performClick();
	}

	/** The status of the consumer's newest shopping-guide record. */
	private static String status(String consumerId) {
		// Scans the whole table and keeps the last matching row, so the record appended latest for
		// that consumer wins; returns null when none matches.
		String status = null;
		for (JsonElement e : Backend.backend().table("sale_assistants"))
			if (consumerId.equals(e.getAsJsonObject().get("consumer_id").getAsString()))
				status = e.getAsJsonObject().get("status").getAsString();
		return status;
	}

	@Test
	public void managesShoppingGuides() {
		FunctionHighActivity home = home();
		// Adds consumer 30001 as a second applicant next to the seeded 30002, so the new-applicant
		// list starts with two rows.
		JsonObject applied = Backend.backend().table("sale_assistants").get(0).getAsJsonObject().deepCopy();
		applied.addProperty("consumer_id", "30001");
		applied.addProperty("nick_name", "李小明");
		applied.addProperty("mobile", "13900000001");
		Backend.backend().table("sale_assistants").add(applied);
		SetActivity settings = open(home, R.id.set, SetActivity.class);
		GuideShoppingActivity guides = open(settings, R.id.ll_guide, GuideShoppingActivity.class);
		View agreed = guides.fragments.get(0).getView();
		View fresh = guides.fragments.get(1).getView();
		Backend.waitUntil(() -> rows(fresh, R.id.lv_goods).getCount() == 2);

		// Row 0 of the new list is consumer 30002; approving it moves it to the agreed list.
		clickInRow(fresh, R.id.lv_goods, 0, R.id.tv_argee);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> rows(fresh, R.id.lv_goods).getCount() == 1 && rows(agreed, R.id.lv_goods).getCount() == 1);
		assertEquals("approved", status("30002"));

		// The remaining row is 30001, and refusing it empties the new list.
		clickInRow(fresh, R.id.lv_goods, 0, R.id.tv_refuse);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> rows(fresh, R.id.lv_goods).getCount() == 0);
		assertEquals("rejected", status("30001"));

		clickInRow(agreed, R.id.lv_goods, 0, R.id.tv_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> rows(agreed, R.id.lv_goods).getCount() == 0);
		assertEquals("cancelled", status("30002"));

		InvitationMemberActivity invite = open(guides, R.id.ll_invitation_members, InvitationMemberActivity.class);
		EditText phone = (EditText) invite.findViewById(R.id.et_search);
		phone.setText("13900000002");
		// Searching by phone number is triggered through the IME search action, not through a
		// button.
		phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) invite.findViewById(R.id.lv);
		Backend.waitUntil(() -> found.getAdapter().getCount() == 1);
		clickInRow(invite.getWindow().getDecorView(), R.id.lv, 0, R.id.tv_delete);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "已成功邀请会员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("invited", status("30002"));

		HistoryActivity history = open(guides, R.id.tv_right1, HistoryActivity.class);
		// The history shows four records, one for each status change made above.
		Backend.waitUntil(() -> rows(history.getWindow().getDecorView(), R.id.lv_message).getCount() == 4);
	}

	/** Picks a gallery picture for the screen's open chooser (no crop step). */
	private static void pickUncropped(Activity screen) throws Exception {
		// Chooses the first chooser item and answers the gallery pick directly with a JPEG,
		// without a crop step.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		File picked = new File(screen.getCacheDir(), "gallery.jpg");
		Backend.writeJpeg(picked);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	}

	/**
	 * Returns the first processing row for the task, or null when the task has none.
	 */
	private static JsonObject processing(String taskId) {
		for (JsonElement e : Backend.backend().table("task_processings"))
			if (taskId.equals(e.getAsJsonObject().get("task_id").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void approvesAShoppingGuideFromTheBusinessScreen() {
		SpecialSell_newActivity business = fromHome(R.id.fun_shequ, SpecialSell_newActivity.class);
		SpecialSell_ShoperActivity shoppers = open(business, R.id.rl_sqdg, SpecialSell_ShoperActivity.class);
		ListView applied = (ListView) shoppers.findViewById(R.id.lv_shopper);
		ListView history = (ListView) shoppers.findViewById(R.id.lv_history);
		Backend.waitUntil(() -> applied.getAdapter().getCount() == 1);
		clickInRow(shoppers.getWindow().getDecorView(), R.id.lv_shopper, 0, R.id.tv_argee);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> applied.getAdapter().getCount() == 0 && history.getAdapter().getCount() == 1);
		assertEquals("approved", status("30002"));
	}

	@Test
	public void acceptsAndSubmitsAPlatformTask() throws Exception {
		FunctionHighActivity home = home();
		TaskActivity tasks = open(home, R.id.ll_task, TaskActivity.class);
		View freshPage = tasks.fragments.get(0).getView();
		ListView fresh = (ListView) freshPage.findViewById(R.id.lv_task);
		Backend.waitUntil(() -> rows(freshPage, R.id.lv_task).getCount() == 2);
		// ListView positions include header rows, which rows() leaves out, so position 2 is the
		// second data row; its intent must carry task 80002.
		shadowOf(fresh).performItemClick(2);
		Intent next = shadowOf(tasks).getNextStartedActivity();
		assertEquals("80002", next.getStringExtra("task_id"));
		NewTaskDetailsActivity details = build(NewTaskDetailsActivity.class, next);
		ListView slots = (ListView) details.findViewById(R.id.lv);
		Backend.waitUntil(() -> slots.getAdapter().getCount() == 3);
		details.findViewById(R.id.submit).performClick();
		Backend.waitUntil(details::isFinishing);
		// Accepting the task records it as processing and removes it from the new-task list.
		assertEquals("processing", processing("80002").get("status").getAsString());
		Backend.waitUntil(() -> rows(freshPage, R.id.lv_task).getCount() == 1);

		WillSubmitTaskDetailsActivity submit = build(WillSubmitTaskDetailsActivity.class,
				shadowOf(details).getNextStartedActivity());
		ListView photos = (ListView) submit.findViewById(R.id.lv);
		Backend.waitUntil(() -> photos.getAdapter().getCount() == 4);
		submit.findViewById(R.id.ll_submit).performClick();
		// Submitting before any photo is picked is refused with a toast.
		assertEquals("请补充完整资料信息!", ShadowToast.getTextOfLatestToast());
		for (int slot = 1; slot <= 2; slot++) {
			photos.getAdapter().getView(slot, null, photos).findViewById(R.id.iv_picture).performClick();
			pickUncropped(submit);
			int done = slot;
			// For each picked photo, the wait stops once the bean at index slot - 1 holds a doc
			// id.
			Backend.waitUntil(() -> ((TaskDetailsListBean) photos.getAdapter().getItem(done - 1)).getDocId() != null);
		}
		submit.findViewById(R.id.ll_submit).performClick();
		Backend.waitUntil(submit::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		JsonObject done = processing("80002");
		assertEquals("submitted", done.get("status").getAsString());
		// The submitted json_data keeps each slot's title, for example "堆头侧面".
		assertTrue(done.get("json_data").getAsString().contains("\"title\":\"堆头侧面\""));

		tasks.findViewById(R.id.tv_task2).performClick();
		View submittedPage = tasks.fragments.get(1).getView();
		ListView submitted = (ListView) submittedPage.findViewById(R.id.lv_task);
		Backend.waitUntil(() -> rows(submittedPage, R.id.lv_task).getCount() == 1);
		shadowOf(submitted).performItemClick(1);
		WillSubmitTaskDetailsActivity again = build(WillSubmitTaskDetailsActivity.class,
				shadowOf(tasks).getNextStartedActivity());
		ListView log = (ListView) again.findViewById(R.id.lv);
		// The submitted task's detail list must show five rows.
		Backend.waitUntil(() -> log.getAdapter().getCount() == 1 + 2 + 2);
	}
}
