/*
 * Robolectric tests for the store's order screens: sell orders with their home badge, pickup-code
 * search, group-buy orders and group activities, wholesale orders with their details and payment,
 * and free-get orders. fromHome logs in, builds home, clicks a tile and builds the started screen,
 * keeping the home controller so a test can later pause and resume home. List checks go through
 * rows(), which unwraps header-wrapped adapters, and through row(), which inflates a fresh view
 * for a given data index whose buttons the tests then click. Backend rows are looked up by key
 * with rowOf, and waitUntil holds each check until the reloaded list or the backend shows the
 * result.
 */
package com.store.app.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.ConfirmPaymentActivity;
import com.store.app.activity.ConfirmPaymentActivityForLLM;
import com.store.app.activity.HPTDetailsActivity;
import com.store.app.activity.HPTOpenDetailActivity;
import com.store.app.activity.OrderDetailsActivity;
import com.store.app.activity.SearchOrderActivity;
import com.store.app.activity.TheBuyOrderActivity;
import com.store.app.activity.TheSellOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Controller rather than activity, so the sell test can pause and resume home and read its
	 * badge again.
	 */
	private ActivityController<FunctionHighActivity> home;

	/** Logs in, opens home and clicks a tile; returns the screen it starts. */
	private <T extends Activity> T fromHome(int tile, Class<T> cls) {
		return fromHome(Backend.loggedIn(), tile, cls);
	}

	/**
	 * Taking the login intent as a parameter lets a test edit backend rows after logging in but
	 * before home loads them.
	 */
	private <T extends Activity> T fromHome(Intent login, int tile, Class<T> cls) {
		// setup() takes the activity through create, start and resume, so home has issued its
		// initial requests.
		home = Robolectric.buildActivity(FunctionHighActivity.class, login).setup();
		home.get().findViewById(tile).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Adapter rows(ListView list) {
		Adapter a = list.getAdapter();
		// A list with header or footer views wraps its adapter, and the wrapper's count and
		// positions include them. Unwrapping keeps row indexes equal to data indexes.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The list of a pager tab, once it holds n rows. */
	private static ListView tabList(Fragment tab, int n) {
		// The tab's fragment view must already exist; otherwise getView() is null and this throws.
		ListView list = (ListView) tab.getView().findViewById(R.id.lv_goods);
		Backend.waitUntil(() -> rows(list).getCount() == n);
		return list;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a new view bound to row i's current data,
		// so clicks on its buttons reach the adapter's listeners for that row.
		return rows(list).getView(i, null, list);
	}

	/** A text of row i, or null while the list is shorter (it empties while it reloads). */
	private static String textAt(ListView list, int i, int id) {
		// Returning null while the list has reloaded short makes the callers' equals checks false,
		// so their waits keep polling instead of throwing.
		return rows(list).getCount() > i ? text(row(list, i), id) : null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		// Casts the latest dialog to AlertDialog and presses its positive button; a custom dialog
		// with no such button would fail here.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static JsonObject rowOf(String table, String key, String value) {
		// Looks up Backend.backend() on every call and scans linearly; each row of the table must
		// have the key, or get(key) is null and getAsString throws.
		for (JsonElement e : Backend.backend().table(table))
			if (value.equals(e.getAsJsonObject().get(key).getAsString()))
				return e.getAsJsonObject();
		throw new AssertionError(table + " has no " + value);
	}

	private static String status(String table, String key, String value) {
		return rowOf(table, key, value).get("status").getAsString();
	}

	@Test
	public void sellOrdersAreDeliveredAndCancelledAndTheHomeBadgeFollows() {
		Intent login = Backend.loggedIn();
		// deepCopy keeps the edits below off order 60001. The copy gets a new id and number and
		// becomes a second paid order, so the badge starts at 2.
		JsonObject second = rowOf("pc_orders", "order_id", "60001").deepCopy();
		second.addProperty("order_id", "60003");
		second.addProperty("order_no", "PC2024000002");
		second.addProperty("order_date", "2024-01-07 10:00:00");
		Backend.backend().table("pc_orders").add(second);
		TheSellOrderActivity sell = fromHome(login, R.id.cash, TheSellOrderActivity.class);
		ListView list = tabList(sell.fragments.get(0), 2);
		assertEquals("2", text(sell.getWindow().getDecorView(), R.id.tv_sell_number));
		Backend.waitUntil(() -> "2".equals(text(home.get().getWindow().getDecorView(), R.id.tv_sell_number)));
		// The original order 60001 is row 1; the copy is row 0.
		View first = row(list, 1);
		assertEquals("PC2024000001", text(first, R.id.tv_order_number));
		assertEquals("已支付", text(first, R.id.tv_order_state));
		assertEquals("提货码 : 123456", text(first, R.id.tv_loaded_code));

		first.findViewById(R.id.tv_send_goods).performClick();
		confirm();
		Backend.waitUntil(() -> "已发货".equals(textAt(list, 1, R.id.tv_order_state)));
		assertEquals("delivered", status("pc_orders", "order_id", "60001"));
		// Delivering one of the two paid orders drops the badge from 2 to 1.
		assertEquals("1", text(sell.getWindow().getDecorView(), R.id.tv_sell_number));

		row(list, 0).findViewById(R.id.tv_cancel).performClick();
		assertEquals("确定取消订单?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		Backend.waitUntil(() -> "已取消".equals(textAt(list, 0, R.id.tv_order_state)));
		// With the other paid order cancelled, the count reaches zero and the badge is hidden
		// rather than showing 0.
		assertEquals(View.GONE, sell.findViewById(R.id.tv_sell_number).getVisibility());

		// Pausing and resuming home makes it reload its badge, which then hides as well.
		home.pause().resume();
		Backend.waitUntil(() -> home.get().findViewById(R.id.tv_sell_number).getVisibility() == View.GONE);
	}

	@Test
	public void aPickupCodeFindsItsOrderAndAnUnknownCodeShowsNoData() {
		TheSellOrderActivity sell = fromHome(R.id.cash, TheSellOrderActivity.class);
		SearchOrderActivity found = search(sell, "123456");
		ListView list = (ListView) found.findViewById(R.id.lv);
		Backend.waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, found.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals("PC2024000001", text(row(list, 0), R.id.tv_order_number));
		assertEquals("123456", text(row(list, 0), R.id.tv_code));

		SearchOrderActivity none = search(sell, "999999");
		// With no rows to wait for, the no-data case waits for the loading dialog to close.
		Backend.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(0, ((ListView) none.findViewById(R.id.lv)).getAdapter().getCount());
	}

	private static SearchOrderActivity search(TheSellOrderActivity sell, String code) {
		EditText box = (EditText) sell.findViewById(R.id.et_search);
		box.setText(code);
		// Simulates the keyboard's search action, which starts the search screen with the typed
		// code.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(sell).getNextStartedActivity();
		return Robolectric.buildActivity(SearchOrderActivity.class, next).setup().get();
	}

	@Test
	public void groupBuyOrdersAreCancelledWithARemarkReceivedAndShowTheirSubOrders() {
		TheSellOrderActivity sell = fromHome(R.id.cash, TheSellOrderActivity.class);
		sell.findViewById(R.id.tv4).performClick();
		ListView list = tabList(sell.fragments.get(1), 2);
		assertEquals("预售中", text(row(list, 0), R.id.tv_status));
		assertEquals("已发货", text(row(list, 1), R.id.tv_status));

		row(list, 0).findViewById(R.id.order_btn_cancle).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Submitting an empty reason only shows a toast; no request is sent, so order 95002 stays
		// activing.
		dialog.findViewById(R.id.submit).performClick();
		assertEquals("请输入取消订单的理由", ShadowToast.getTextOfLatestToast());
		assertEquals("activing", status("group_orders", "order_id", "95002"));
		((EditText) dialog.findViewById(R.id.order_remark)).setText("货源不足");
		dialog.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "已取消".equals(textAt(list, 0, R.id.tv_status)));
		assertEquals("货源不足", rowOf("group_orders", "order_id", "95002").get("remark").getAsString());

		row(list, 1).findViewById(R.id.order_btn_ok).performClick();
		confirm();
		Backend.waitUntil(() -> "已收货".equals(textAt(list, 1, R.id.tv_status)));
		assertEquals("received", status("group_orders", "order_id", "95001"));

		// Clicks data row 1 (order 95001); the started intent carries that id as parent_order_id.
		list.performItemClick(row(list, 1), 2, 1);
		Intent next = shadowOf(sell).getNextStartedActivity();
		assertEquals("95001", next.getStringExtra("parent_order_id"));
		HPTDetailsActivity details = Robolectric.buildActivity(HPTDetailsActivity.class, next).setup().get();
		ListView subs = (ListView) details.findViewById(R.id.lv);
		Backend.waitUntil(() -> subs.getAdapter().getCount() == 2);
		assertEquals("订单编号: PS95001-1", text(row(subs, 0), R.id.order_id));
		assertEquals("已支付", text(row(subs, 0), R.id.order_state));
	}

	@Test
	public void groupActivitiesShowTheirDetailAndParticipantsAndAreReceived() {
		TheSellOrderActivity sell = fromHome(R.id.cash, TheSellOrderActivity.class);
		sell.findViewById(R.id.txt_hpt).performClick();
		// The third tab's fragment view exists only after the tab is selected, so the wait comes
		// before its list is read.
		Backend.waitUntil(() -> sell.fragments.get(2).getView() != null);
		ListView list = (ListView) sell.fragments.get(2).getView().findViewById(R.id.lv);
		Backend.waitUntil(() -> rows(list).getCount() == 2);
		assertEquals("TS2024000002", text(row(list, 0), R.id.txt_order_number));
		assertEquals("进行中", text(row(list, 1), R.id.txt_statue));
		// The confirm button is hidden on an activity that is still in progress.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_confirm_order).getVisibility());

		row(list, 0).findViewById(R.id.btn_look_order).performClick();
		Intent next = shadowOf(sell).getNextStartedActivity();
		HPTOpenDetailActivity detail = Robolectric.buildActivity(HPTOpenDetailActivity.class, next).setup().get();
		ListView people = (ListView) detail.findViewById(R.id.myLV);
		Backend.waitUntil(() -> people.getAdapter().getCount() == 2);
		// The header text arrives separately from the participant list, so it gets its own wait.
		Backend.waitUntil(() -> !text(detail.getWindow().getDecorView(), R.id.txt_order_number).isEmpty());
		assertEquals("活动编号  TS2024000002", text(detail.getWindow().getDecorView(), R.id.txt_order_number));
		assertEquals("¥29.90", text(detail.getWindow().getDecorView(), R.id.txt_chengtuan_price));
		assertEquals("112233", text(row(people, 0), R.id.txt_code));

		row(list, 0).findViewById(R.id.btn_confirm_order).performClick();
		// The confirm button sits in the custom layout of the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Backend.waitUntil(() -> "已完成".equals(textAt(list, 0, R.id.txt_statue)));
		assertEquals("finished", status("ts_activities", "activity_id", "96002"));
	}

	@Test
	public void wholesaleOrdersShowTheirDetailsAreReceivedAndCancelled() {
		TheBuyOrderActivity buy = fromHome(R.id.order, TheBuyOrderActivity.class);
		ListView list = tabList(buy.fragments.get(0), 3);
		assertEquals("待支付", text(row(list, 0), R.id.tv_order_state));
		assertEquals("处理中", text(row(list, 1), R.id.tv_order_state));
		assertEquals("已发货", text(row(list, 2), R.id.tv_order_state));

		// Tapping the row body opens the details screen for the shipped order.
		row(list, 2).findViewById(R.id.ll_contain).performClick();
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				shadowOf(buy).getNextStartedActivity()).setup().get();
		ListView goods = (ListView) details.findViewById(R.id.lv);
		Backend.waitUntil(() -> goods.getAdapter().getCount() == 1);
		assertEquals("食用油 5L", text(row(goods, 0), R.id.order_details_goods_name));
		assertEquals("x  2", text(row(goods, 0), R.id.order_details_goods_number));
		assertEquals("106.00", text(details.getWindow().getDecorView(), R.id.tv_shifu));

		row(list, 2).findViewById(R.id.tv_ok).performClick();
		confirm();
		Backend.waitUntil(() -> "已收货".equals(textAt(list, 2, R.id.tv_order_state)));
		assertEquals("received", status("wyp_orders", "order_id", "99001"));

		row(list, 1).findViewById(R.id.tv_cancel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.order_remark)).setText("不要了");
		dialog.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "已取消".equals(textAt(list, 1, R.id.tv_order_state)));
		assertEquals("cancelled", status("wyp_orders", "order_id", "99002"));
	}

	@Test
	public void aWholesaleOrderGoodsRowWithoutAPictureStillShowsItsNameAndQuantity() {
		Intent login = Backend.loggedIn();
		// An empty JSON array means the goods row has no picture; it is set after login and before
		// home loads.
		rowOf("wyp_goods", "goods_id", "91002").addProperty("pic_info", "[]");
		TheBuyOrderActivity buy = fromHome(login, R.id.order, TheBuyOrderActivity.class);
		ListView list = tabList(buy.fragments.get(0), 3);
		row(list, 2).findViewById(R.id.ll_contain).performClick();
		OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
				shadowOf(buy).getNextStartedActivity()).setup().get();
		ListView goods = (ListView) details.findViewById(R.id.lv);
		Backend.waitUntil(() -> goods.getAdapter().getCount() == 1);
		assertEquals("食用油 5L", text(row(goods, 0), R.id.order_details_goods_name));
		assertEquals("x  2", text(row(goods, 0), R.id.order_details_goods_number));
	}

	@Test
	public void aWholesaleOrderIsPaidFromTheBalanceWhileAlipayLeavesItUnpaid() {
		TheBuyOrderActivity buy = fromHome(R.id.order, TheBuyOrderActivity.class);
		ListView list = tabList(buy.fragments.get(0), 3);
		row(list, 0).findViewById(R.id.tv_pay).performClick();
		ConfirmPaymentActivity pay = Robolectric.buildActivity(ConfirmPaymentActivity.class,
				shadowOf(buy).getNextStartedActivity()).setup().get();
		View screen = pay.getWindow().getDecorView();
		// Both the order total and the store balance load asynchronously, so the wait covers both.
		Backend.waitUntil(() -> "115.20".equals(text(screen, R.id.all_price)) && "¥ 1200.00".equals(text(screen, R.id.yuer)));

		// pay_relat2 picks the external payment way; with no payment client installed, the attempt
		// stops at a toast.
		pay.findViewById(R.id.pay_relat2).performClick();
		userPause();
		pay.findViewById(R.id.btnPay).performClick();
		Backend.waitUntil(() -> "未安装支付宝客户端，无法支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("non_paid", status("wyp_orders", "order_id", "99003"));
		// A transaction with out_trade_no WYP99003 is recorded even though the payment never
		// completes.
		assertEquals("unpaid", rowOf("transactions", "out_trade_no", "WYP99003").get("transaction_status").getAsString());

		// pay_relat1 picks paying from the store balance, which asks for confirmation first.
		pay.findViewById(R.id.pay_relat1).performClick();
		userPause();
		pay.findViewById(R.id.btnPay).performClick();
		confirm();
		Backend.waitUntil(pay::isFinishing);
		assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("payed", status("wyp_orders", "order_id", "99003"));
		// The balance of 1200.00 minus the 115.20 total leaves 1084.80.
		assertEquals("1084.80", Backend.backend().store().getAsJsonObject("asset").get("cash_balance").getAsString());
		// The buy list behind the payment screen reloads and shows the order as paid.
		Backend.waitUntil(() -> "已付款".equals(textAt(list, 0, R.id.tv_order_state)));
	}

	/** The pay buttons ignore a second tap within 800 ms, as a user's taps are further apart. */
	private static void userPause() {
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void freeGetOrdersTakeATaobaoOrderNumberAndAreCancelled() {
		TheBuyOrderActivity buy = fromHome(R.id.order, TheBuyOrderActivity.class);
		buy.findViewById(R.id.tv3).performClick();
		ListView list = tabList(buy.fragments.get(1), 2);
		assertEquals("FG2024000001", text(row(list, 1), R.id.tv_order_no));
		assertEquals("已预定", text(row(list, 1), R.id.tv_status));
		// The first row offers no order-number check button; only the reserved order does.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_order_btn_check).getVisibility());

		row(list, 1).findViewById(R.id.ll_order_btn_check).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = (EditText) dialog.findViewById(R.id.et_input_taobao_order);
		number.setText("12345");
		// A five-digit number is refused by the dialog itself with a toast.
		dialog.findViewById(R.id.submit).performClick();
		assertEquals("请填写正确的淘宝订单号！", ShadowToast.getTextOfLatestToast());
		number.setText("1234567890123456");
		// A sixteen-digit number is accepted and confirms order 97001.
		dialog.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "已下单".equals(textAt(list, 0, R.id.tv_status)));
		// The list reloads to a single row: the confirmed order, now showing its external number.
		assertEquals(1, rows(list).getCount());
		assertEquals("1234567890123456", text(row(list, 0), R.id.tv_external_order_no));
		assertEquals("confirmed", status("fg_orders", "order_id", "97001"));

		// tv_task1 switches the list filter; the wait expects exactly one row, order FG2024000002.
		buy.fragments.get(1).getView().findViewById(R.id.tv_task1).performClick();
		Backend.waitUntil(() -> "FG2024000002".equals(textAt(list, 0, R.id.tv_order_no)) && rows(list).getCount() == 1);
		row(list, 0).findViewById(R.id.order_btn_cancle).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.order_remark)).setText("不需要了");
		dialog.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "已取消".equals(textAt(list, 0, R.id.tv_status)));
		assertEquals("cancelled", status("fg_orders", "order_id", "97002"));
	}

	@Test
	public void aMeitianhuiFreeGetOrderIsPaidOnlyWhenItsProviderPays() {
		TheBuyOrderActivity buy = fromHome(R.id.order, TheBuyOrderActivity.class);
		buy.findViewById(R.id.tv3).performClick();
		ListView list = tabList(buy.fragments.get(1), 2);
		row(list, 0).findViewById(R.id.down_time_layout).performClick();
		Intent next = shadowOf(buy).getNextStartedActivity();
		ConfirmPaymentActivityForLLM pay = Robolectric.buildActivity(ConfirmPaymentActivityForLLM.class, next).setup().get();
		View screen = pay.getWindow().getDecorView();
		// The amount is asserted without a wait, so it is on screen at creation; the balance below
		// arrives later.
		assertEquals("9.90", text(screen, R.id.tv_money));
		Backend.waitUntil(() -> "1200.00".equals(text(screen, R.id.yuer)));

		pay.findViewById(R.id.pay_relat1).performClick();
		userPause();
		pay.findViewById(R.id.submit).performClick();
		confirm();
		// The screen sends its pay way blank and takes the reply as Alipay order info.
		Backend.waitUntil(() -> "未安装支付宝客户端，无法支付".equals(ShadowToast.getTextOfLatestToast()));
		// The order only moves to processing, and the store balance stays at 1200.00 because
		// nothing was deducted.
		assertEquals("processing", status("fg_orders", "order_id", "97002"));
		assertEquals("1200.00", Backend.backend().store().getAsJsonObject("asset").get("cash_balance").getAsString());

		JsonObject t = rowOf("transactions", "out_trade_no", "FG2024000002");
		assertEquals("9.90", t.get("amount").getAsString());
		// markPaid settles the transaction as the provider would, and the order becomes confirmed
		// at once, with no wait.
		Backend.backend().markPaid(t.get("transaction_no").getAsString());
		assertEquals("confirmed", status("fg_orders", "order_id", "97002"));
	}
}
