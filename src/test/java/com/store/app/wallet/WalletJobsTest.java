/*
 * Robolectric tests that drive the wallet screens from the logged-in home screen against a backend
 * held as JSON tables and a store object. Each test starts with openWallet, which sets the shared
 * backend, money and accountScreen fields that the helpers read, so it must run before any seeding
 * or backend lookup. A test clicks views, turns each started intent into the next activity with
 * follow or started, and polls with Backend.waitUntil, because the screens load their data
 * asynchronously. It then checks the screen text and the backend's stored balances and tables.
 */
package com.store.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.AccountCheckingActivity;
import com.store.app.activity.BalancePaymentActivity;
import com.store.app.activity.BalanceRechargeActivity;
import com.store.app.activity.BindBalanceActivity;
import com.store.app.activity.ChooseBankActivity;
import com.store.app.activity.CommissionBalanceActivity;
import com.store.app.activity.CouponBalanceActivity;
import com.store.app.activity.GoldBalanceActivity;
import com.store.app.activity.MoneyBalanceActivity;
import com.store.app.activity.WithDrawalsActivity;
import com.store.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	/**
	 * Set by openWallet; log, seedSale, cash and lastTransaction dereference it, so calling them
	 * earlier fails.
	 */
	private StoreBackend backend;
	/**
	 * The cash screen opened last; awaitRefresh reads its balance text and log rows.
	 */
	private MoneyBalanceActivity money;
	/**
	 * The account screen's controller is kept so a test can drive its lifecycle (pause, stop,
	 * restart, resume) the way Android does when another screen covers it.
	 */
	private ActivityController<AccountCheckingActivity> accountScreen;

	@Test
	public void accountShowsBalancesAndThePickedDaysCashierSummary() {
		AccountCheckingActivity account = openWallet();
		// Two sales fall on 2024-03-05 (30.00 by ZFFS_04, 12.50 by ZFFS_05) and one on the next
		// day, which the picked-day summary must leave out.
		seedSale("2024-03-05 09:10:00", "F1", "30.00", "ZFFS_04");
		seedSale("2024-03-05 18:20:00", "F2", "12.50", "ZFFS_05");
		seedSale("2024-03-06 08:00:00", "F3", "99.00", "ZFFS_04");
		// These are the starting figures the logged-in backend serves, read before any date is
		// picked.
		assertEquals("300", text(account, R.id.wallet));
		assertEquals("500", text(account, R.id.gold));

		account.findViewById(R.id.wallet_btn_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, Calendar.MARCH, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The summary arrives asynchronously, so the wait ends once the count shows the two sales
		// of the picked day.
		Backend.waitUntil(() -> "2".equals(text(account, R.id.num_count)));
		assertEquals("2024-03-05", text(account, R.id.wallet_tv_date));
		// The total is 30.00 + 12.50 = 42.50. The second figure, 30.00, takes only the ZFFS_04
		// sale.
		assertEquals("42.50", text(account, R.id.in_sum));
		assertEquals("30.00", text(account, R.id.in_case_sum));
		// This list adds one non-data view, so rows subtracts 1.
		Backend.waitUntil(() -> rows(account, R.id.listrecord, 1) == 2);
	}

	@Test
	public void thePickedDayStaysWhenTheAccountComesBackFromABalanceScreen() {
		AccountCheckingActivity account = openWallet();
		seedSale("2024-03-05 09:10:00", "F1", "30.00", "ZFFS_04");
		seedSale("2024-03-05 18:20:00", "F2", "12.50", "ZFFS_05");
		account.findViewById(R.id.wallet_btn_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, Calendar.MARCH, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(() -> "2".equals(text(account, R.id.num_count)) && rows(account, R.id.listrecord, 1) == 2);

		// Opening a balance screen covers the account screen, so its controller is paused and
		// stopped to match.
		money = follow(account, R.id.cash_records, MoneyBalanceActivity.class);
		accountScreen.pause().stop();
		// Going back finishes the cash screen; the account screen then comes back through restart
		// and resume.
		money.findViewById(R.id.retreat).performClick();
		assertTrue(money.isFinishing());
		// The reload is detected by the list getting a different adapter, so the current one is
		// kept for comparison.
		ListAdapter before = ((ListView) account.findViewById(R.id.listrecord)).getAdapter();
		accountScreen.restart().resume();
		Backend.waitUntil(() -> ((ListView) account.findViewById(R.id.listrecord)).getAdapter() != before);
		// After the reload the list, the date label and the totals must still be for 2024-03-05,
		// not for a default day.
		assertEquals(2, rows(account, R.id.listrecord, 1));
		assertEquals("2024-03-05", text(account, R.id.wallet_tv_date));
		assertEquals("2", text(account, R.id.num_count));
		assertEquals("42.50", text(account, R.id.in_sum));
	}

	@Test
	public void cashLogPagesAndWithdrawOpensWithTheBoundCard() {
		AccountCheckingActivity account = openWallet();
		// Twenty entries of +1.00 to +20.00, timed 10:11 to 10:30 on the same day, which is more
		// than one page holds.
		for (int i = 1; i <= 20; i++)
			backend.table("cash_logs").add(log("+" + i + ".00", "收款" + i, "2024-02-01 10:" + (10 + i) + ":00"));
		money = follow(account, R.id.cash_records, MoneyBalanceActivity.class);
		// The cash log has two extra views, so rows subtracts 2. The first page shows 15 entries.
		Backend.waitUntil(() -> rows(money, R.id.lv, 2) == 15);
		((com.store.app.widget.AutoListView) money.findViewById(R.id.lv)).callLoadListener();
		// After the load listener fetches the next page, the test expects 21 rows.
		Backend.waitUntil(() -> rows(money, R.id.lv, 2) == 21);

		money.findViewById(R.id.submit).performClick();
		// The withdraw screen starts only after an asynchronous answer, so the test waits for an
		// intent to be queued before reading it.
		Backend.waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null);
		WithDrawalsActivity withdraw = started(money, WithDrawalsActivity.class);
		// The bound card's bank and number and the usable cash are what the backend holds for this
		// member.
		assertEquals("中国银行", text(withdraw, R.id.tv_bankname));
		assertEquals("6217000000000001", text(withdraw, R.id.tv_bankno));
		assertEquals("1200.00", text(withdraw, R.id.tv_canuse_money));
	}

	@Test
	public void withoutABoundCardWithdrawLeadsToBindingOneFromTheBankList() {
		AccountCheckingActivity account = openWallet();
		// Removing the stored card makes the member unbound, so withdraw offers a dialog instead
		// of the withdraw screen.
		backend.store().remove("capital_account");
		money = follow(account, R.id.cash_records, MoneyBalanceActivity.class);
		money.findViewById(R.id.submit).performClick();
		// The wait ends only once the latest dialog holds the binding button, not merely when some
		// dialog is showing.
		Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.balandia_check) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.balandia_check).performClick();
		BindBalanceActivity bind = started(money, BindBalanceActivity.class);

		bind.findViewById(R.id.tv_bank_name).performClick();
		// The intent is kept because the bank list's result must later be delivered back against
		// it.
		Intent choose = shadowOf(bind).getNextStartedActivity();
		ChooseBankActivity banks = Robolectric.buildActivity(ChooseBankActivity.class, choose).setup().get();
		ListView list = banks.findViewById(R.id.lv_bank);
		Backend.waitUntil(() -> rows(banks, R.id.lv_bank, 2) == 5);
		// Position 2 of the bank list is the bank the assertions below expect, 中国农业银行.
		list.performItemClick(null, 2, 0);
		// Separately built activities do not hand results to each other here, so the chooser's
		// result code and intent are passed to the binding screen by hand.
		shadowOf(bind).receiveResult(choose, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
		assertEquals("中国农业银行", text(bind, R.id.tv_bank_name));
		((EditText) bind.findViewById(R.id.et_cardholder)).setText("王店长");
		((EditText) bind.findViewById(R.id.et_card_no)).setText("6228480000000002");
		// Submitting stores the card and finishes the screen; the stored object keeps the bank
		// name and its code ABC together with the number.
		bind.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(bind::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		JsonObject card = backend.store().getAsJsonObject("capital_account");
		assertEquals("6228480000000002", card.get("capital_account").getAsString());
		assertEquals("中国农业银行", card.get("publishing_institutions").getAsString());
		assertEquals("ABC", card.get("organization_code").getAsString());

		// With a card now bound, the same button opens the withdraw screen showing the new card
		// number.
		money.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null);
		assertEquals("6228480000000002", text(started(money, WithDrawalsActivity.class), R.id.tv_bankno));
	}

	@Test
	public void topUpStaysUnpaidUntilTheWeChatPaymentCompletes() throws Exception {
		AccountCheckingActivity account = openWallet();
		money = follow(account, R.id.cash_records, MoneyBalanceActivity.class);
		BalanceRechargeActivity recharge = follow(money, R.id.recharge, BalanceRechargeActivity.class);
		((EditText) recharge.findViewById(R.id.et_coupon)).setText("50");
		BalancePaymentActivity pay = follow(recharge, R.id.submit, BalancePaymentActivity.class);
		assertEquals("50.00", text(pay, R.id.tv_money));

		// The test pauses in real time before submitting; the same pause precedes each pay and
		// withdraw submit in these tests.
		Thread.sleep(900);
		pay.findViewById(R.id.submit).performClick();
		// The default payment way, ZFFS_01, is refused here because no such client is installed.
		// The transaction is still recorded and stays unpaid.
		Backend.waitUntil(() -> "未安装支付宝客户端，无法支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ZFFS_01", lastTransaction().get("payment_way_key").getAsString());
		assertEquals("unpaid", lastTransaction().get("transaction_status").getAsString());

		// A package named com.tencent.mm with one signature is installed in the shadow package
		// manager, so the app finds WeChat present.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.signatures = new Signature[] { new Signature("00") };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// This option selects WeChat; the next submit records a new transaction whose way is
		// ZFFS_02.
		pay.findViewById(R.id.pay_relat3).performClick();
		Thread.sleep(900);
		pay.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "ZFFS_02".equals(lastTransaction().get("payment_way_key").getAsString()));
		String transactionNo = lastTransaction().get("transaction_no").getAsString();
		// Queued work gets a chance to run before the check, which shows that starting WeChat
		// payment alone neither closes the screen nor credits the balance.
		Thread.sleep(300);
		Backend.waitUntil(() -> true);
		assertFalse(pay.isFinishing());
		assertEquals("1200.00", cash());

		// The backend marks the transaction paid first, so the success callback can find it
		// settled.
		backend.markPaid(transactionNo);
		WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		PayResp resp = new PayResp();
		resp.errCode = 0;
		// An errCode of 0 is the WeChat SDK's success code; the entry activity finishes itself
		// after handling it.
		wx.onResp(resp);
		assertTrue(wx.isFinishing());
		Backend.waitUntil(pay::isFinishing);
		assertEquals("余额充值成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(recharge.isFinishing());
		// Recharging 50.00 raises 1200.00 to 1250.00. The cash screen shows the same amount as
		// 1,250.0.
		assertEquals("1250.00", cash());
		awaitRefresh("1,250.0");
	}

	@Test
	public void withdrawalOfAtLeast100IsAcceptedAndLowersTheBalance() throws Exception {
		WithDrawalsActivity withdraw = openWithdrawals();
		Thread.sleep(900);
		// Keypad presses 1, 5, 0 enter 150, which passes the 100 minimum.
		type(withdraw, R.id.pay_one, R.id.pay_five, R.id.pay_zero);
		withdraw.findViewById(R.id.submit).performClick();
		Backend.waitUntil(withdraw::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提现申请已被受理"));
		// The balance drops from 1200.00 by 150 to 1050.00, and exactly one withdrawal request is
		// stored.
		assertEquals("1050.00", cash());
		assertEquals(1, backend.table("withdrawals").size());
		awaitRefresh("1,050.0");
	}

	@Test
	public void aWithdrawalBelow100IsRefused() throws Exception {
		WithDrawalsActivity withdraw = openWithdrawals();
		Thread.sleep(900);
		// Keypad presses 9, 9 enter 99, one below the minimum, so the request is refused with no
		// change to balance or table.
		type(withdraw, R.id.pay_nine, R.id.pay_nine);
		withdraw.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "提现金额100元起！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(withdraw.isFinishing());
		assertEquals("1200.00", cash());
		assertEquals(0, backend.table("withdrawals").size());
	}

	@Test
	public void confirmAfterCancelWithdrawsNothing() throws Exception {
		WithDrawalsActivity withdraw = openWithdrawals();
		Thread.sleep(900);
		// Cancel after 1, 5, 0 clears the entered amount, so the following submit carries no
		// amount.
		type(withdraw, R.id.pay_one, R.id.pay_five, R.id.pay_zero, R.id.cancel);
		assertEquals("", text(withdraw, R.id.payee_amount));
		// A new balance, so the screen shows when its balance query has been answered.
		backend.store().getAsJsonObject("asset").addProperty("cash_balance", "1300.00");
		withdraw.findViewById(R.id.submit).performClick();
		// The wait ends when the screen shows the new 1300.00, meaning its balance query was
		// answered after the submit.
		Backend.waitUntil(() -> "1300.00".equals(text(withdraw, R.id.tv_canuse_money)));
		Thread.sleep(300);
		Backend.waitUntil(() -> true);
		assertFalse(withdraw.isFinishing());
		assertEquals("1300.00", cash());
		// Submitting with the amount cleared leaves the balance as set and stores no request.
		assertEquals(0, backend.table("withdrawals").size());
	}

	@Test
	public void voucherLogListsThisMonthsEntries() {
		AccountCheckingActivity account = openWallet();
		// Setting day 1 and then stepping back one day gives the last day of the previous month.
		Calendar before = Calendar.getInstance();
		before.set(Calendar.DAY_OF_MONTH, 1);
		before.add(Calendar.DAY_OF_MONTH, -1);
		// One entry is dated today and one last month; only the first should be listed. This list
		// has no extra views, so rows subtracts 0.
		backend.table("voucher_logs").add(log("-5", "赠送礼券", new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(new Date())));
		backend.table("voucher_logs").add(log("20", "购买礼券", new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(before.getTime())));
		CouponBalanceActivity coupons = follow(account, R.id.certificate_records, CouponBalanceActivity.class);
		Backend.waitUntil(() -> rows(coupons, R.id.listrecord, 0) == 1);
		ListView list = coupons.findViewById(R.id.listrecord);
		// A fresh row view is built from the adapter to read the entry's detail text.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赠送礼券", ((TextView) row.findViewById(R.id.detail)).getText().toString());
	}

	@Test
	public void goldIsExchangedForCashAndTheGoldLogListsIt() {
		AccountCheckingActivity account = openWallet();
		GoldBalanceActivity gold = follow(account, R.id.gold_records, GoldBalanceActivity.class);
		assertEquals("500", text(gold, R.id.tv_gold_number));
		Backend.waitUntil(() -> rows(gold, R.id.lv, 2) == 1);
		gold.findViewById(R.id.submit).performClick();
		// The exchange asks for confirmation in a dialog, whose OK button starts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Backend.waitUntil(gold::isFinishing);
		assertEquals("兑现成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", backend.store().getAsJsonObject("asset").get("gold").getAsString());
		// Exchanging all 500 gold adds 5.00 (1200.00 becomes 1205.00) and leaves 0 gold.
		assertEquals("1205.00", cash());
		// The account screen refreshes its gold figure to 0 asynchronously.
		Backend.waitUntil(() -> "0".equals(text(account, R.id.gold)));

		CommissionBalanceActivity log = follow(account, R.id.ll_commission, CommissionBalanceActivity.class);
		// The gold log now holds two entries after the exchange.
		Backend.waitUntil(() -> rows(log, R.id.lv, 2) == 2);
		assertEquals("0", text(log, R.id.tv_gold_number));
	}

	/**
	 * Starts from the logged-in home intent, sets the backend field, clicks the wallet entry and
	 * builds the account screen from the started intent, keeping its controller. It returns only
	 * after the balance shows 1,200.0, the count shows 0 and the cache view is gone, meaning the
	 * first loads have finished.
	 */
	private AccountCheckingActivity openWallet() {
		Intent home = Backend.loggedIn();
		backend = Backend.backend();
		FunctionHighActivity high = Robolectric.buildActivity(FunctionHighActivity.class, home).setup().get();
		high.findViewById(R.id.wallet).performClick();
		accountScreen = Robolectric.buildActivity(AccountCheckingActivity.class, next(high, AccountCheckingActivity.class)).setup();
		AccountCheckingActivity account = accountScreen.get();
		Backend.waitUntil(() -> "1,200.0".equals(text(account, R.id.balance)) && "0".equals(text(account, R.id.num_count))
				&& account.findViewById(R.id.cache).getVisibility() == View.GONE);
		return account;
	}

	/**
	 * Goes through the wallet and cash screens, then waits for the asynchronous start of the
	 * withdraw screen that the bound card allows.
	 */
	private WithDrawalsActivity openWithdrawals() {
		money = follow(openWallet(), R.id.cash_records, MoneyBalanceActivity.class);
		money.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> shadowOf(money).peekNextStartedActivity() != null);
		return started(money, WithDrawalsActivity.class);
	}

	/** The cash screen reloads its balance and log after a top-up or withdrawal. */
	private void awaitRefresh(String balance) throws InterruptedException {
		// Both conditions must hold: the new balance text and two log rows on the cash screen. The
		// pause and empty wait after it let any remaining refresh work run.
		Backend.waitUntil(() -> balance.equals(text(money, R.id.tv_wallet)) && rows(money, R.id.lv, 2) == 2);
		Thread.sleep(300);
		Backend.waitUntil(() -> true);
	}

	/**
	 * Clicks the view, then builds whatever activity that click started, asserting its class.
	 */
	private <T extends Activity> T follow(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return started(from, cls);
	}

	/**
	 * Builds the activity from the next queued intent, and setup takes it through create, start
	 * and resume so its views exist.
	 */
	private <T extends Activity> T started(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, cls)).setup().get();
	}

	/**
	 * Takes the next started intent off the queue, so each intent is read only once. The test
	 * fails if the intent names another class, and throws if nothing was started.
	 */
	private static Intent next(Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Clicks each view id in order, as keypad presses.
	 */
	private static void type(Activity a, int... keys) {
		for (int k : keys)
			a.findViewById(k).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Rows a list shows, less its header and footer views. */
	private static int rows(Activity a, int id, int extra) {
		ListView list = a.findViewById(id);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - extra;
	}

	/**
	 * Reads the stored balance from the backend, not from any screen.
	 */
	private String cash() {
		return backend.store().getAsJsonObject("asset").get("cash_balance").getAsString();
	}

	/**
	 * The newest transaction is the table's last element; an empty table throws.
	 */
	private JsonObject lastTransaction() {
		return backend.table("transactions").get(backend.table("transactions").size() - 1).getAsJsonObject();
	}

	/**
	 * Log rows belong to the logged-in member through member_id.
	 */
	private JsonObject log(String amount, String detail, String date) {
		JsonObject o = new JsonObject();
		o.addProperty("member_id", backend.store().get("member_id").getAsString());
		o.addProperty("amount", amount);
		o.addProperty("detail", detail);
		o.addProperty("tracked_date", date);
		return o;
	}

	/**
	 * A cashier sale for this store, paid in full (pay_amount equals amount) with no discount,
	 * reduction, rebate or reward gold, so totals equal the sum of the amounts.
	 */
	private void seedSale(String date, String flowNo, String amount, String way) {
		JsonObject o = new JsonObject();
		o.addProperty("stores_id", backend.store().get("member_id").getAsString());
		o.addProperty("flow_no", flowNo);
		o.addProperty("amount", amount);
		o.addProperty("pay_amount", amount);
		o.addProperty("discount_amount", "0.00");
		o.addProperty("reduce_amount", "0.00");
		o.addProperty("rebate_cash", "0.00");
		o.addProperty("reward_gold", "0");
		o.addProperty("payment_way_key", way);
		o.addProperty("created_date", date);
		backend.table("cashiers").add(o);
	}
}
