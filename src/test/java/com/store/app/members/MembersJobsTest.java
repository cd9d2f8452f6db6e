/*
 * Exercises the member screens reached from the home screen's member tile: the member list; card,
 * registration, trade and coupon records; registering a consumer by SMS code; and activating a
 * card and binding it to a member. Each test logs in through openMembers, which also sets the
 * backend field that every later table read needs, then opens a hub row with openRow. start
 * asserts which screen was launched before building it from the same intent. Tests seed the
 * backend's tables directly and wait for asynchronous loads before reading list rows or toasts.
 */
package com.store.app.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.ActiveFamilyActivity;
import com.store.app.activity.BoundMemberActivity;
import com.store.app.activity.MembersActivity;
import com.store.app.activity.MembersCouponDetailActivity;
import com.store.app.activity.MembersDTActivity;
import com.store.app.activity.MembersOpenCardDetailActivity;
import com.store.app.activity.MembersRegeditActivity;
import com.store.app.activity.MembersRegistDetailActivity;
import com.store.app.activity.MembersTradeRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class MembersJobsTest {
	/**
	 * Assigned in openMembers, so tests read and seed its tables only after that call.
	 */
	private StoreBackend backend;

	/** Log in, Home → 会员 tile → MembersActivity. */
	private MembersActivity openMembers() {
		Intent next = Backend.loggedIn();
		backend = Backend.backend();
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
		home.findViewById(R.id.ll_family_card).performClick();
		return start(home, MembersActivity.class);
	}

	/** Clicks a row of the hub and opens the screen it starts. */
	private static <T extends Activity> T openRow(MembersActivity hub, int row, Class<T> cls) {
		hub.findViewById(row).performClick();
		return start(hub, cls);
	}

	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails early, naming the class, if the tap launched a different screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListAdapter rows(Activity screen) {
		ListAdapter a = ((ListView) screen.findViewById(R.id.lv_members)).getAdapter();
		// Some screens wrap the list adapter for header views and some don't. Unwrapping when
		// present keeps row 0 the first data row. The adapter can be null before data arrives,
		// which callers wait out.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String cell(Activity screen, int row, int id) {
		// Builds the row view afresh, with no recycled view.
		View v = rows(screen).getView(row, null, (ListView) screen.findViewById(R.id.lv_members));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String today() {
		// The current moment in this pattern, used to stamp the records a test adds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Test
	public void listsTheStoresMembers() {
		MembersDTActivity list = openRow(openMembers(), R.id.tv_members_list, MembersDTActivity.class);
		// Waits for an adapter to be set at all before counting.
		Backend.waitUntil(() -> rows(list) != null);
		assertEquals(1, rows(list).getCount());
		assertEquals("李小明", cell(list, 0, R.id.tv_nick_name));
		assertEquals("13900000001", cell(list, 0, R.id.tv_acount));
		assertEquals("200.00", cell(list, 0, R.id.tv_num));
	}

	@Test
	public void showsCardActivationRegistrationTradeAndCouponRecords() {
		MembersActivity hub = openMembers();
		String now = today();
		// Stamps the first stored card with the current time before the record screens load.
		backend.table("prepay_cards").get(0).getAsJsonObject().addProperty("created_date", now);
		JsonObject trade = new JsonObject();
		trade.addProperty("transaction_no", "T1");
		// The trade names this store's member id as seller, so it belongs to this store.
		trade.addProperty("seller_id", backend.store().get("member_id").getAsString());
		trade.addProperty("buyer_id", "30001");
		trade.addProperty("amount", "12.50");
		trade.addProperty("transaction_status", "completed");
		trade.addProperty("detail", "余额消费");
		trade.addProperty("created_date", now);
		backend.table("transactions").add(trade);
		JsonObject voucher = new JsonObject();
		voucher.addProperty("member_id", backend.store().get("member_id").getAsString());
		// A negative voucher amount, recorded against the store's member id.
		voucher.addProperty("amount", "-5");
		voucher.addProperty("detail", "赠送礼券");
		voucher.addProperty("tracked_date", now);
		backend.table("voucher_logs").add(voucher);

		MembersOpenCardDetailActivity cards = openRow(hub, R.id.tv_open_card_detail, MembersOpenCardDetailActivity.class);
		Backend.waitUntil(() -> rows(cards).getCount() > 0);
		assertEquals(1, rows(cards).getCount());
		assertEquals("MTH000001", cell(cards, 0, R.id.tv_card_no));

		MembersRegistDetailActivity regs = openRow(hub, R.id.tv_regist_detail, MembersRegistDetailActivity.class);
		Backend.waitUntil(() -> rows(regs).getCount() > 0);
		assertEquals("13900000001", cell(regs, 0, R.id.tv_acount));

		MembersTradeRecordActivity trades = openRow(hub, R.id.tv_trade_record, MembersTradeRecordActivity.class);
		Backend.waitUntil(() -> rows(trades).getCount() > 0);
		assertEquals("12.50", cell(trades, 0, R.id.item_money));

		MembersCouponDetailActivity coupons = openRow(hub, R.id.tv_coupon_detail, MembersCouponDetailActivity.class);
		Backend.waitUntil(() -> rows(coupons).getCount() > 0);
		assertEquals("赠送礼券", cell(coupons, 0, R.id.tv_acount));
	}

	@Test
	public void registersAConsumerByPhoneAndSmsCode() {
		MembersRegeditActivity reg = openRow(openMembers(), R.id.tv_members_regedit, MembersRegeditActivity.class);
		String phone = "13900000009";
		type(reg, R.id.old_account, phone);
		reg.findViewById(R.id.tv_send_code).performClick();
		// The code is read back from the backend, which records the last code sent to each phone.
		Backend.waitUntil(() -> backend.lastSmsCode(phone) != null);
		type(reg, R.id.et_input_code, backend.lastSmsCode(phone));
		reg.findViewById(R.id.bt_submit).performClick();
		Backend.waitUntil(reg::isFinishing);
		assertEquals("注册成功,您的登录信息已经发到指定的手机上!", ShadowToast.getTextOfLatestToast());
		// Index 2: the new consumer follows the two stored consumer rows, and its reference_id
		// ties it to this store.
		JsonObject m = backend.table("consumers").get(2).getAsJsonObject();
		assertEquals(phone, m.get("mobile").getAsString());
		assertEquals(backend.store().get("member_id").getAsString(), m.get("reference_id").getAsString());
	}

	@Test
	public void aRegisteredPhoneGetsNoCode() {
		MembersRegeditActivity reg = openRow(openMembers(), R.id.tv_members_regedit, MembersRegeditActivity.class);
		type(reg, R.id.old_account, "13900000001");
		reg.findViewById(R.id.tv_send_code).performClick();
		// The send button is enabled again once the refusal returns, so this wait means the
		// request has finished.
		Backend.waitUntil(() -> reg.findViewById(R.id.tv_send_code).isEnabled());
		assertEquals("你已注册为每天惠会员", ShadowToast.getTextOfLatestToast());
		// No code was recorded for the already registered phone.
		assertEquals(null, backend.lastSmsCode("13900000001"));
	}

	@Test
	public void activatesAFamilyCardAndBindsItToAMember() {
		ActiveFamilyActivity scan = openRow(openMembers(), R.id.tv_active_family, ActiveFamilyActivity.class);
		JsonObject m = new JsonObject();
		// A consumer with no card or store yet. The table holds this same object, so its card_no
		// can be checked after binding.
		m.addProperty("member_id", "30009");
		m.addProperty("mobile", "13900000009");
		m.addProperty("nick_name", "王五");
		m.addProperty("card_no", "");
		m.addProperty("stores_id", "");
		backend.table("consumers").add(m);

		// Hands the scanned card number straight to handleDecode.
		scan.handleDecode(new Result("MTH000003", null, null, BarcodeFormat.QR_CODE), null);
		Backend.waitUntil(() -> scan.findViewById(R.id.rlyt_scan_result).getVisibility() == View.VISIBLE);
		assertEquals("未激活", ((TextView) scan.findViewById(R.id.tv_card_status)).getText().toString());
		scan.findViewById(R.id.tv_activate).performClick();
		Backend.waitUntil(() -> scan.findViewById(R.id.ll_pop_success).getVisibility() == View.VISIBLE);
		// The third stored card becomes activate, and the binding below moves it on to enable.
		assertEquals("activate", backend.table("prepay_cards").get(2).getAsJsonObject().get("status").getAsString());

		scan.findViewById(R.id.tv_binding).performClick();
		BoundMemberActivity bind = start(scan, BoundMemberActivity.class);
		type(bind, R.id.old_account, "13900000009");
		bind.findViewById(R.id.tv_send_code).performClick();
		Backend.waitUntil(() -> backend.lastSmsCode("13900000009") != null);
		type(bind, R.id.et_input_code, backend.lastSmsCode("13900000009"));
		bind.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(bind::isFinishing);
		assertEquals("绑定会员账号成功！", ShadowToast.getTextOfLatestToast());
		// Binding wrote the card number onto the live consumer object added above.
		assertEquals("MTH000003", m.get("card_no").getAsString());
		assertEquals("enable", backend.table("prepay_cards").get(2).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void anIssuedCardIsNotOfferedForActivation() {
		ActiveFamilyActivity scan = openRow(openMembers(), R.id.tv_active_family, ActiveFamilyActivity.class);
		// The first stored card is already in use, so the scan only raises a toast and the result
		// panel never shows.
		scan.handleDecode(new Result("MTH000001", null, null, BarcodeFormat.QR_CODE), null);
		Backend.waitUntil(() -> "该亲情卡已启用".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(scan.findViewById(R.id.rlyt_scan_result).getVisibility() != View.VISIBLE);
	}
}
