/*
 * Robolectric tests of the cashier path against StoreBackend: home, then 收银, an amount typed on
 * the keypad or a scanned barcode, then 结算 into SumNewActivity, a payment screen, and the receipt.
 * Payments are checked in StoreBackend's cashiers, consumers, transactions and store data.
 * openCashier logs in only once per test, and ringUp, pay and receipt chain the steps. Scans are
 * simulated by calling handleDecode with a built Result.
 */
package com.store.app.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.AlipayCaptureActivity;
import com.store.app.activity.CashierActivity;
import com.store.app.activity.CodePaymentActivity;
import com.store.app.activity.DeductionActivity;
import com.store.app.activity.FamilyCardPayCaptureActivity;
import com.store.app.activity.PayCaptureActivity;
import com.store.app.activity.PayByCashActivity;
import com.store.app.activity.SumNewActivity;
import com.store.app.activity.WeChatCaptureActivity;
import com.store.app.activity.XiaopiaoDialogActivity;
import com.store.app.activity.YiPayCaptureActivity;
import com.store.app.fragment.ScanFragment;
import com.store.app.utils.AppConstants;
import com.store.app.zxing.Capture_ZxingActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class CashierJobsTest {
	private StoreBackend backend;
	/**
	 * Built on the first openCashier and then reused. JUnit creates a new instance for each test,
	 * so each test logs in once even when it opens the cashier twice.
	 */
	private FunctionHighActivity home;
	private CashierActivity cashier;

	/** Home → 收银 (logging in first), once the cashier has read the store's promotions. */
	private CashierActivity openCashier() {
		if (home == null) {
			Intent next = Backend.loggedIn();
			backend = Backend.backend();
			home = Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
		}
		// Cleared so that the wait below passes only once this cashier has read the promotions and
		// set rewardStatus again.
		AppConstants.rewardStatus = "";
		home.findViewById(R.id.cash_three).performClick();
		cashier = start(home, CashierActivity.class);
		Backend.waitUntil(() -> !AppConstants.rewardStatus.isEmpty());
		return cashier;
	}

	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private void typeOnKeypad(String amount) {
		Fragment keyboard = cashier.getSupportFragmentManager().findFragmentById(R.id.frag);
		for (char ch : amount.toCharArray()) {
			// '.' maps to pay_space and a digit indexes the array by ch - '0'; for example '8'
			// gives index 8, pay_eight. Any other character would fall outside the array.
			int id = ch == '.' ? R.id.pay_space : new int[] { R.id.pay_zero, R.id.pay_one, R.id.pay_two,
					R.id.pay_three, R.id.pay_four, R.id.pay_five, R.id.pay_six, R.id.pay_seven, R.id.pay_eight,
					R.id.pay_nine }[ch - '0'];
			keyboard.getView().findViewById(id).performClick();
		}
		// The keypad's own pay_affirm confirms the amount, and idle runs the work it posts.
		keyboard.getView().findViewById(R.id.pay_affirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The cashier's own 结算 (the keypad fragment holds another view with its id). */
	private View settle() {
		// Searches the siblings of pay_money for pay_affirm. Throws AssertionError if none is
		// found.
		ViewGroup bar = (ViewGroup) cashier.findViewById(R.id.pay_money).getParent();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i).getId() == R.id.pay_affirm)
				return bar.getChildAt(i);
		throw new AssertionError();
	}

	/** Home → 收银, an amount on the keypad, 结算 → SumNewActivity. */
	private SumNewActivity ringUp(String amount) {
		openCashier();
		typeOnKeypad(amount);
		settle().performClick();
		return start(cashier, SumNewActivity.class);
	}

	/** Hands the payment screen's result back to SumNewActivity and opens the receipt it starts. */
	private XiaopiaoDialogActivity receipt(SumNewActivity sum, Activity payScreen) {
		// The payment screen must already be finishing. Its result code and Intent are handed to
		// SumNewActivity as the system would deliver them.
		Intent started = shadowOf(sum).getNextStartedActivityForResult().intent;
		assertEquals(payScreen.getClass().getName(), started.getComponent().getClassName());
		assertTrue(payScreen.isFinishing());
		shadowOf(sum).receiveResult(started, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
		Backend.waitUntil(() -> {
			Intent next = shadowOf(sum).peekNextStartedActivity();
			// Plain starts of the payment screen's class are taken off the queue. The wait ends
			// once the next start is the receipt.
			if (next != null && next.getComponent().getClassName().equals(payScreen.getClass().getName()))
				shadowOf(sum).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(XiaopiaoDialogActivity.class.getName());
		});
		return start(sum, XiaopiaoDialogActivity.class);
	}

	/** A payment button on SumNewActivity → the payment screen it starts for a result. */
	private <T extends Activity> T pay(SumNewActivity sum, int button, Class<T> cls) {
		sum.findViewById(button).performClick();
		// Only peeked, so the start stays queued for receipt() to take later.
		Intent intent = shadowOf(sum).peekNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JsonObject lastCashierRecord() {
		// The last row of the cashiers table is the newest record.
		return backend.table("cashiers").get(backend.table("cashiers").size() - 1).getAsJsonObject();
	}

	@Test
	public void ringsUpTypedAndScannedGoodsAndPrintsTheReceipt() {
		openCashier();
		typeOnKeypad("118");
		cashier.findViewById(R.id.addmerchan_ll_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ScanFragment scan = (ScanFragment) cashier.getSupportFragmentManager().findFragmentById(R.id.frag);
		// Calls handleDecode directly with an EAN-13 Result and no bitmap, in place of a camera
		// frame.
		scan.handleDecode(new Result("6901234567892", null, null, BarcodeFormat.EAN_13), null);
		// Two rows: the typed 118 plus the scanned good. The 120.00 total means StoreBackend
		// prices the good at 2.00.
		Backend.waitUntil(() -> CashierActivity.goodsListBeanList.size() == 2);
		assertEquals("矿泉水 550ml", CashierActivity.goodsListBeanList.get(1).getGoodsName());
		assertEquals("120.00", text(cashier, R.id.pay_money));

		settle().performClick();
		SumNewActivity sum = start(cashier, SumNewActivity.class);
		assertEquals("120.00", text(sum, R.id.handle));
		assertEquals("送币 10", text(sum, R.id.vip_favorable_text3));
		assertEquals("返现 ¥ 0.00", text(sum, R.id.vip_favorable_text2));

		PayByCashActivity cash = pay(sum, R.id.manner_cash, PayByCashActivity.class);
		((TextView) cash.findViewById(R.id.money)).setText("150");
		// Change is 150 − 120 = 30.00.
		assertEquals("¥30.00", text(cash, R.id.change));
		cash.findViewById(R.id.pay_affirm).performClick();
		XiaopiaoDialogActivity receipt = receipt(sum, cash);

		JsonObject record = lastCashierRecord();
		assertEquals("ZFFS_04", record.get("payment_way_key").getAsString());
		assertEquals("120.00", record.get("amount").getAsString());
		assertEquals("120.00", record.get("pay_amount").getAsString());
		assertEquals("120.00", text(receipt, R.id.xp_relat2_tv2));
		assertEquals(record.get("flow_no").getAsString(), text(receipt, R.id.xp_danhao));
	}

	@Test
	public void afterAnUnknownBarcodeTheNextKnownOneIsAdded() {
		openCashier();
		cashier.findViewById(R.id.addmerchan_ll_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ScanFragment scan = (ScanFragment) cashier.getSupportFragmentManager().findFragmentById(R.id.frag);
		int before = CashierActivity.goodsListBeanList.size();
		scan.handleDecode(new Result("6911111111110", null, null, BarcodeFormat.EAN_13), null);
		Backend.waitUntil(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Moves the looper clock on by 3 s before the next scan.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		scan.handleDecode(new Result("6901234567892", null, null, BarcodeFormat.EAN_13), null);
		Backend.waitUntil(() -> CashierActivity.goodsListBeanList.size() == before + 1);
		assertEquals("矿泉水 550ml", CashierActivity.goodsListBeanList.get(before).getGoodsName());
	}

	@Test
	public void aGoodsRowWithoutAPriceDoesNotStopTheScanner() {
		openCashier();
		cashier.findViewById(R.id.addmerchan_ll_change).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ScanFragment scan = (ScanFragment) cashier.getSupportFragmentManager().findFragmentById(R.id.frag);
		JsonObject unpriced = new JsonObject();
		unpriced.addProperty("stores_id", "10001");
		unpriced.addProperty("barcode", "6900000000001");
		unpriced.addProperty("goods_name", "散装花生");
		// A goods row for this store with a barcode and a name but no price.
		backend.table("goods").add(unpriced);
		int before = CashierActivity.goodsListBeanList.size();
		scan.handleDecode(new Result("6900000000001", null, null, BarcodeFormat.EAN_13), null);
		// Each pass moves the clock on by 1 s and scans the known code again. The test therefore
		// passes as soon as the scanner accepts codes again, however long that takes.
		Backend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			scan.handleDecode(new Result("6901234567892", null, null, BarcodeFormat.EAN_13), null);
			return CashierActivity.goodsListBeanList.size() == before + 1;
		});
		assertEquals("矿泉水 550ml", CashierActivity.goodsListBeanList.get(before).getGoodsName());
	}

	@Test
	public void cashInACommaDecimalLanguageGivesTheChangeAndCompletes() {
		Locale language = Locale.getDefault();
		// The German locale writes decimals with a comma, while the typed amount uses a dot. 25.5
		// − 20 must still give 5.50. The finally block restores the locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			SumNewActivity sum = ringUp("20");
			PayByCashActivity cash = pay(sum, R.id.manner_cash, PayByCashActivity.class);
			((TextView) cash.findViewById(R.id.money)).setText("25.5");
			cash.findViewById(R.id.pay_affirm).performClick();
			assertEquals("5.50", shadowOf(cash).getResultIntent().getStringExtra("change"));
			receipt(sum, cash);
			assertEquals("ZFFS_04", lastCashierRecord().get("payment_way_key").getAsString());
			assertEquals("20.00", lastCashierRecord().get("pay_amount").getAsString());
		} finally {
			Locale.setDefault(language);
		}
	}

	@Test
	public void cashBelowTheTotalIsRefused() {
		SumNewActivity sum = ringUp("20");
		PayByCashActivity cash = pay(sum, R.id.manner_cash, PayByCashActivity.class);
		((TextView) cash.findViewById(R.id.money)).setText("15");
		cash.findViewById(R.id.pay_affirm).performClick();
		// 15 is less than the 20 due.
		assertEquals("实收金额必须大于应付金额", ShadowToast.getTextOfLatestToast());
		assertFalse(cash.isFinishing());
	}

	private String balance(String memberId) {
		// Finds the consumer by member_id. If no consumer has that id, throws AssertionError
		// naming it.
		for (com.google.gson.JsonElement e : backend.table("consumers"))
			if (e.getAsJsonObject().get("member_id").getAsString().equals(memberId))
				return e.getAsJsonObject().get("cash_balance").getAsString();
		throw new AssertionError(memberId);
	}

	private String storeBalance() {
		return backend.store().getAsJsonObject("asset").get("cash_balance").getAsString();
	}

	private static void decode(Capture_ZxingActivity screen, String text) {
		screen.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
	}

	@Test
	public void takesPaymentByTheMembersPayCode() {
		SumNewActivity sum = ringUp("50");
		PayCaptureActivity capture = pay(sum, R.id.manner_pay_code, PayCaptureActivity.class);
		decode(capture, "280000000000000001");
		Backend.waitUntil(capture::isFinishing);
		XiaopiaoDialogActivity receipt = receipt(sum, capture);

		// Member 30001 starts at 200.00, the balance the phone payment test reads before paying,
		// so 200 − 50 = 150.00.
		assertEquals("150.00", balance("30001"));
		assertEquals("1250.00", storeBalance());
		JsonObject record = lastCashierRecord();
		assertEquals("ZFFS_05", record.get("payment_way_key").getAsString());
		assertEquals("50.00", record.get("pay_amount").getAsString());
		assertEquals("50.00", text(receipt, R.id.xp_relat2_tv2));
	}

	@Test
	public void takesPaymentFromAFamilyCardAndRefusesAShortOne() {
		SumNewActivity sum = ringUp("20");
		FamilyCardPayCaptureActivity capture = pay(sum, R.id.manner_family_card, FamilyCardPayCaptureActivity.class);
		decode(capture, "MTH000002");
		Backend.waitUntil(() -> "消费者余额不足".equals(ShadowToast.getTextOfLatestToast()));
		// A failed payment leaves card MTH000002's consumer at 15.50, less than the 20 due. Card
		// MTH000001's consumer then goes from 200 to 180.00.
		assertEquals("15.50", balance("30002"));

		decode(capture, "MTH000001");
		Backend.waitUntil(capture::isFinishing);
		receipt(sum, capture);
		assertEquals("180.00", balance("30001"));
		assertEquals("20.00", lastCashierRecord().get("pay_amount").getAsString());
	}

	@Test
	public void takesPaymentByMemberPhoneAndSmsCode() throws InterruptedException {
		SumNewActivity sum = ringUp("30");
		Thread.sleep(800);
		((EditText) sum.findViewById(R.id.et_member_phone)).setText("13900000001");
		sum.findViewById(R.id.tv_send_code).performClick();
		// A one-slot array, so the lambda can store the Intent it finds.
		Intent[] started = new Intent[1];
		// startedForResult drops any earlier starts-for-result until CodePaymentActivity's start
		// is found.
		Backend.waitUntil(() -> (started[0] = Backend.startedForResult(sum, CodePaymentActivity.class)) != null);
		Intent intent = started[0];
		assertEquals("30001", intent.getStringExtra("consumer_id"));
		CodePaymentActivity code = Robolectric.buildActivity(CodePaymentActivity.class, intent).setup().get();
		Backend.waitUntil(() -> backend.lastSmsCode("13900000001") != null);

		String sent = backend.lastSmsCode("13900000001");
		((EditText) code.findViewById(R.id.et_code)).setText(sent.equals("000000") ? "111111" : "000000");
		code.findViewById(R.id.tv_ok).performClick();
		Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected code leaves the balance at 200.00. The right code then takes it to 200 − 30 =
		// 170.00.
		assertEquals("200.00", balance("30001"));

		((EditText) code.findViewById(R.id.et_code)).setText(sent);
		code.findViewById(R.id.tv_ok).performClick();
		Backend.waitUntil(code::isFinishing);
		receipt(sum, code);
		assertEquals("170.00", balance("30001"));
		assertEquals("30.00", lastCashierRecord().get("pay_amount").getAsString());
	}

	/** Scans the customer's code on a provider screen and returns the transaction it opened, still unpaid. */
	private String scanProviderCode(Capture_ZxingActivity capture) {
		// The new transaction is expected at index before, the table's size before the scan.
		int before = backend.table("transactions").size();
		decode(capture, "286000000000000001");
		Backend.waitUntil(() -> backend.table("transactions").size() > before);
		JsonObject t = backend.table("transactions").get(before).getAsJsonObject();
		assertEquals("unpaid", t.get("transaction_status").getAsString());
		return t.get("transaction_no").getAsString();
	}

	private void paidByProvider(int button, Class<? extends Capture_ZxingActivity> cls, String payType) {
		SumNewActivity sum = ringUp("30");
		Capture_ZxingActivity capture = pay(sum, button, cls);
		String transactionNo = scanProviderCode(capture);
		// The screen stays open while the transaction is unpaid. It finishes with RESULT_OK only
		// after StoreBackend marks the transaction paid.
		assertFalse(capture.isFinishing());
		backend.markPaid(transactionNo);
		Backend.waitUntil(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		receipt(sum, capture);
		assertEquals(payType, lastCashierRecord().get("payment_way_key").getAsString());
		assertEquals("30.00", lastCashierRecord().get("pay_amount").getAsString());
	}

	@Test
	public void takesAnAlipayPaymentOnceTheProviderMarksItPaid() {
		paidByProvider(R.id.manner_alipay, AlipayCaptureActivity.class, "ZFFS_10");
	}

	@Test
	public void takesAWeChatPaymentOnceTheProviderMarksItPaid() {
		paidByProvider(R.id.manner_wechat, WeChatCaptureActivity.class, "ZFFS_11");
	}

	@Test
	public void takesAYiPayPaymentOnceTheProviderMarksItPaid() {
		paidByProvider(R.id.manner_yi_pay, YiPayCaptureActivity.class, "ZFFS_14");
	}

	@Test
	public void aClosedProviderPaymentIsCancelled() {
		SumNewActivity sum = ringUp("30");
		WeChatCaptureActivity capture = pay(sum, R.id.manner_wechat, WeChatCaptureActivity.class);
		// A closed transaction must show the toast and leave the screen open for another scan.
		backend.markClosed(scanProviderCode(capture));
		Backend.waitUntil(() -> "交易已取消，请重新扫描对方付款码！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(capture.isFinishing());
	}

	@Test
	public void aDecimalRebateIsSavedAndShownAtTheNextSale() {
		openCashier();
		cashier.findViewById(R.id.public_tv_right).performClick();
		DeductionActivity deduction = start(cashier, DeductionActivity.class);
		// et_1 showing 100 means DeductionActivity has loaded the current settings, so edits are
		// not overwritten by a late reply.
		Backend.waitUntil(() -> "100".equals(((EditText) deduction.findViewById(R.id.et_1)).getText().toString()));
		((CheckBox) deduction.findViewById(R.id.cb_rebate)).setChecked(true);
		((EditText) deduction.findViewById(R.id.et_2)).setText("50");
		((EditText) deduction.findViewById(R.id.et_2_2)).setText("2.5");
		deduction.findViewById(R.id.btn_deduction_save).performClick();
		Backend.waitUntil(deduction::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The next sale starts only after AppConstants.unionPayFlag reads enable.
		Backend.waitUntil(() -> "enable".equals(AppConstants.unionPayFlag));

		SumNewActivity sum = ringUp("100");
		// The decimal 2.5 entered above shows as 2.50 on a 100 sale.
		assertEquals("返现 ¥ 2.50", text(sum, R.id.vip_favorable_text2));
	}

	@Test
	public void setsTheCashierPromotionsUsedByTheNextSale() {
		openCashier();
		cashier.findViewById(R.id.public_tv_right).performClick();
		DeductionActivity deduction = start(cashier, DeductionActivity.class);
		Backend.waitUntil(() -> "100".equals(((EditText) deduction.findViewById(R.id.et_1)).getText().toString()));
		// The starting settings have the reward on and the discount off.
		assertTrue(((CheckBox) deduction.findViewById(R.id.cb_reward)).isChecked());
		assertFalse(((CheckBox) deduction.findViewById(R.id.cb_discount)).isChecked());

		((CheckBox) deduction.findViewById(R.id.cb_discount)).setChecked(true);
		((EditText) deduction.findViewById(R.id.et3)).setText("10");
		deduction.findViewById(R.id.btn_deduction_save).performClick();
		Backend.waitUntil(deduction::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Backend.waitUntil(() -> "enable".equals(AppConstants.balancePayFlag));

		SumNewActivity sum = ringUp("100");
		// The 10 entered in et3 shows as 10.00 off a 100 sale, and the reward of 10 still shows.
		assertEquals("减免 ¥ 10.00", text(sum, R.id.vip_favorable_text1));
		assertEquals("送币 10", text(sum, R.id.vip_favorable_text3));
	}
}
