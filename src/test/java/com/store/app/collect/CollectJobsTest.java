/*
 * Robolectric tests that drive the store app's collection screens from the home screen: a receive
 * code shown as a QR image, consumer pay codes that are scanned and collected, family-card and
 * member lookups, coupon verification and prize redemption. Each test enters through open(), which
 * logs in, builds the home activity, clicks a tile and builds whichever screen that click started.
 * It also resets the backend and home fields that the other helpers read, so those helpers are
 * only usable after open has run. Scanned codes go straight to handleDecode as ZXing Results
 * rather than through a camera. Outcomes are read from dialogs, toasts, views and backend tables,
 * and Backend.waitUntil holds each check until the asynchronous reply has landed.
 */
package com.store.app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.CouponNewActivity;
import com.store.app.activity.HomeCaptureActivity;
import com.store.app.activity.OneYuanBuyActivity;
import com.store.app.activity.OneYuanBuy_CheckActivity;
import com.store.app.activity.PaymentActivity;
import com.store.app.activity.ScalePromotion_funActivity;
import com.store.app.activity.ValidateCouponActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;
import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {
	/**
	 * Backend instance for the current test; open() reassigns it, and consumer() and lastFlow()
	 * read it.
	 */
	private StoreBackend backend;
	/**
	 * Home activity built by the latest open(); the receive-code test reads its message dot after
	 * pushes arrive.
	 */
	private FunctionHighActivity home;

	/**
	 * Builds the target screen with the very intent the tile click produced, so any extras the
	 * home screen put in reach it. The class assertion makes a wrong tile fail with a clear
	 * message instead of a cast error in the caller.
	 */
	private <T extends Activity> T open(int tile, Class<T> cls) {
		Intent next = Backend.loggedIn();
		backend = Backend.backend();
		home = Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
		home.findViewById(tile).performClick();
		// If the click started nothing, this is null and the next line throws a
		// NullPointerException instead of failing the assertion.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Home → 扫一扫, a scan type tab, and the decoded text handed to the screen. */
	private HomeCaptureActivity scan(int tab, String text) {
		// The cash_one tile opens the scan screen; the tab click then chooses how the decoded text
		// is read.
		HomeCaptureActivity capture = open(R.id.cash_one, HomeCaptureActivity.class);
		capture.findViewById(tab).performClick();
		decode(capture, text);
		return capture;
	}

	private static void decode(HomeCaptureActivity capture, String text) {
		// The Result carries only the text and the QR format, with no raw bytes or result points,
		// and the bitmap argument is null. The screen's decode handler therefore runs as if the
		// camera had read the text.
		capture.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
	}

	/**
	 * Linear scan of the consumers table by member_id. An unknown id raises an AssertionError
	 * naming it, and a row with no member_id would throw a NullPointerException first.
	 */
	private JsonObject consumer(String memberId) {
		for (JsonElement e : backend.table("consumers"))
			if (e.getAsJsonObject().get("member_id").getAsString().equals(memberId))
				return e.getAsJsonObject();
		throw new AssertionError(memberId);
	}

	/** Waits for a dialog of the screen's own (the progress dialog shown meanwhile is one too). */
	private static void awaitDialog() {
		// ProgressDialog is a subclass of AlertDialog, so without the instanceof check the wait
		// would end on the loading spinner instead of the screen's result dialog.
		Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
	}

	private static String dialogText(int id) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reads a TextView from the custom view of the latest dialog; a missing id or a
		// non-TextView fails here.
		return ((TextView) shadowOf(dialog).getView().findViewById(id)).getText().toString();
	}

	private static void clickInDialog(int id) {
		// Clicks a view inside the dialog's custom layout rather than one of the standard dialog
		// buttons.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(id).performClick();
	}

	/** The JSON the receive screen's QR image holds, read back with ZXing. */
	private static JsonObject qr(PaymentActivity payment) {
		// Assumes the ImageView holds a BitmapDrawable; any other drawable type throws a
		// ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) payment.findViewById(R.id.two_dimension)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The luminance source is built from the ARGB pixel array, width times height ints copied
		// row by row with the bitmap's width as the stride.
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		try {
			// PURE_BARCODE tells ZXing that the image holds only the code, as the screen draws it.
			// Any decode or JSON parse failure is rethrown as an AssertionError so the test fails
			// with its cause.
			return new JsonParser().parse(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
					Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText())
					.getAsJsonObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A payment message as JPush delivers it to the app. */
	private static void push(String securityCode) {
		// Rebuilds the broadcast JPush sends on a custom message, with the app's category so that
		// receivers filtering on it match.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory("com.store.app");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "收款成功");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"security_code\":\"" + securityCode + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Idling the main looper runs the receiver and the UI updates it posts before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject lastFlow() {
		// Newest receive_flows row; the table must not be empty, or the index becomes -1 and get
		// fails.
		return backend.table("receive_flows").get(backend.table("receive_flows").size() - 1).getAsJsonObject();
	}

	@Test
	public void showsAReceiveCodeAndClosesWhenItsPaymentIsPushed() {
		PaymentActivity payment = open(R.id.cash_two, PaymentActivity.class);
		// Tapping 2 then 5 on the keypad enters 25, the amount the QR is expected to carry below.
		payment.findViewById(R.id.pay_two).performClick();
		payment.findViewById(R.id.pay_five).performClick();
		payment.findViewById(R.id.submit).performClick();
		// The code panel only becomes visible once the server has answered and a flow exists.
		Backend.waitUntil(() -> payment.findViewById(R.id.code_interface).getVisibility() == View.VISIBLE);

		// Snapshot of the flow behind the first code, used below to detect that a new one was
		// issued.
		JsonObject flow = lastFlow();
		JsonObject qr = qr(payment);
		// Type R marks this as the store's receive code; the scan tests feed type P pay codes
		// instead. The 10001 member_id is the same value the collection test later finds as a
		// consumer's stores_id.
		assertEquals("R", qr.get("type").getAsString());
		assertEquals(flow.get("flow_no").getAsString(), qr.get("flow_no").getAsString());
		assertEquals(flow.get("security_code").getAsString(), qr.get("security_code").getAsString());
		assertEquals("10001", qr.get("member_id").getAsString());
		assertEquals("25", qr.get("amount").getAsString());

		// The countdown ends: a new code is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		// First wait until the backend holds a flow that differs from the snapshot, then until the
		// redrawn QR carries that new flow_no.
		Backend.waitUntil(() -> !lastFlow().equals(flow));
		Backend.waitUntil(() -> qr(payment).get("flow_no").getAsString().equals(lastFlow().get("flow_no").getAsString()));

		assertEquals(View.INVISIBLE, home.findViewById(R.id.message_dot).getVisibility());
		// A push whose security code matches no shown flow leaves the payment screen open, but
		// home still lights its message dot.
		push("unknown");
		assertFalse(payment.isFinishing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.message_dot).getVisibility());
		// Only the security code of the newest flow, the one now on screen, closes the screen.
		push(lastFlow().get("security_code").getAsString());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void scansAConsumersPayCodeAndCollects() throws InterruptedException {
		HomeCaptureActivity capture = open(R.id.cash_one, HomeCaptureActivity.class);
		// Seeds the flow that the pay code refers to so the backend can settle it.
		backend.table("receive_flows").add(new JsonParser().parse("{\"flow_no\":\"F900001\",\"security_code\":\"654321\"}"));
		decode(capture, "{\"type\":\"P\",\"flow_no\":\"F900001\",\"security_code\":\"654321\",\"amount\":\"12.00\",\"member_id\":\"30002\"}");
		Backend.waitUntil(() -> capture.findViewById(R.id.ll_get_money).getVisibility() == View.VISIBLE);
		assertEquals("12.00", ((TextView) capture.findViewById(R.id.pay_amount)).getText().toString());

		// 800 ms of real time pass before the confirm tap, the same pause userPause gives the pay
		// buttons in the order tests.
		Thread.sleep(800);
		capture.findViewById(R.id.ll_ok_get_money).performClick();
		// The member is tied to the store by a request of its own, sent beside the collection.
		Backend.waitUntil(() -> "收款成功".equals(ShadowToast.getTextOfLatestToast())
				&& "10001".equals(consumer("30002").get("stores_id").getAsString()));
		// Consumer 30002 holds 15.50 (see the unfreeze test), so collecting 12.00 leaves 3.50.
		assertEquals("3.50", consumer("30002").get("cash_balance").getAsString());
	}

	@Test
	public void aPayCodeWithoutAMemberDoesNotCollectThePreviousPaymentAgain() throws InterruptedException {
		HomeCaptureActivity capture = open(R.id.cash_one, HomeCaptureActivity.class);
		backend.table("receive_flows").add(new JsonParser().parse("{\"flow_no\":\"F900001\",\"security_code\":\"654321\"}"));
		backend.table("receive_flows").add(new JsonParser().parse("{\"flow_no\":\"F900002\",\"security_code\":\"123456\"}"));
		decode(capture, "{\"type\":\"P\",\"flow_no\":\"F900001\",\"security_code\":\"654321\",\"amount\":\"5.00\",\"member_id\":\"30002\"}");
		Backend.waitUntil(() -> capture.findViewById(R.id.ll_get_money).getVisibility() == View.VISIBLE);
		Thread.sleep(800);
		capture.findViewById(R.id.ll_ok_get_money).performClick();
		// The panel going GONE marks the first collection as done before the second code is
		// scanned.
		Backend.waitUntil(() -> capture.findViewById(R.id.ll_get_money).getVisibility() == View.GONE);
		// 15.50 minus the 5.00 collected leaves 10.50.
		assertEquals("10.50", consumer("30002").get("cash_balance").getAsString());

		// The next consumer's code carries no member_id.
		decode(capture, "{\"type\":\"P\",\"flow_no\":\"F900002\",\"security_code\":\"123456\",\"amount\":\"3.00\"}");
		Backend.waitUntil(() -> capture.findViewById(R.id.ll_get_money).getVisibility() == View.VISIBLE);
		Thread.sleep(800);
		capture.findViewById(R.id.ll_ok_get_money).performClick();
		// The wait ends on either outcome, the toast for an incomplete code or any change to the
		// balance. The assertion after it then tells them apart, and fails if 30002 was charged a
		// second time.
		Backend.waitUntil(() -> "付款码信息不完整，请重新扫描".equals(ShadowToast.getTextOfLatestToast())
				|| !"10.50".equals(consumer("30002").get("cash_balance").getAsString()));
		assertEquals("10.50", consumer("30002").get("cash_balance").getAsString());
	}

	@Test
	public void looksUpAFamilyCard() {
		scan(R.id.ll_family_card, "MTH000001");
		awaitDialog();
		assertEquals("李小明", dialogText(R.id.name));
		assertEquals("200.00", dialogText(R.id.number));
		assertEquals("80", dialogText(R.id.consumption));
	}

	@Test
	public void unfreezesAMembersFrozenCash() {
		// The member tab takes a bare member id as the decoded text.
		scan(R.id.ll_member, "30001");
		awaitDialog();
		assertEquals("13900000001", dialogText(R.id.tv_phone));
		assertEquals("20.00", dialogText(R.id.tv_ban));
		clickInDialog(R.id.tv_thaw);
		Backend.waitUntil(() -> "解冻成功".equals(ShadowToast.getTextOfLatestToast()));
		// The frozen amount shown in the dialog, 20.00, is expected to move into the cash balance.
		assertEquals("0.00", consumer("30001").get("cash_froze").getAsString());
		assertEquals("220.00", consumer("30001").get("cash_balance").getAsString());
	}

	@Test
	public void aMemberWithNothingFrozenIsNotUnfrozen() {
		// Member 30002 has nothing frozen.
		scan(R.id.ll_member, "30002");
		awaitDialog();
		clickInDialog(R.id.tv_thaw);
		// This is checked at once, with no wait, so the refusal toast must be present right after
		// the click.
		assertEquals("无需解冻", ShadowToast.getTextOfLatestToast());
		assertEquals("15.50", consumer("30002").get("cash_balance").getAsString());
	}

	@Test
	public void verifiesACouponAndRefusesAUsedOne() {
		HomeCaptureActivity capture = scan(R.id.ll_validate_coupon, "YHQ100000000001");
		awaitDialog();
		clickInDialog(R.id.tv_ok);
		Backend.waitUntil(() -> capture.findViewById(R.id.rl_dialog_success).getVisibility() == View.VISIBLE);
		// Row 0 of coupon_codes is the coupon with the scanned code.
		assertEquals("verified", backend.table("coupon_codes").get(0).getAsJsonObject().get("status").getAsString());

		// Clearing the shadow's dialog record stops awaitDialog from returning at once on the
		// first coupon's dialog.
		ShadowAlertDialog.reset();
		// This second code is expected to be already used, so confirming it only raises the
		// refusal toast.
		decode(capture, "YHQ100000000002");
		awaitDialog();
		clickInDialog(R.id.tv_ok);
		Backend.waitUntil(() -> "优惠券已核销".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void redeemsALotteryPrizeByItsDrawCode() {
		// A draw-code payload naming activity 70001, consumer 30001 and process 71001.
		HomeCaptureActivity capture = scan(R.id.ll_duijiangma, "{\"draw_code\":\"888888\",\"activity_id\":\"70001\","
				+ "\"consumer_id\":\"30001\",\"activity_type\":\"GGL\",\"process_id\":\"71001\"}");
		awaitDialog();
		assertEquals("矿泉水一瓶", dialogText(R.id.tv_activity_name));
		assertEquals("刮刮乐", dialogText(R.id.tv_activity_type));
		clickInDialog(R.id.tv_ok);
		Backend.waitUntil(() -> capture.findViewById(R.id.rl_duijiang_success).getVisibility() == View.VISIBLE);
		assertEquals("奖品:矿泉水一瓶", ((TextView) capture.findViewById(R.id.tv_get_reward)).getText().toString());
		assertEquals("redeemed", backend.table("ld_processes").get(0).getAsJsonObject().get("status").getAsString());
		// After a redemption the scan screen stays open for further scans.
		assertFalse(capture.isFinishing());
	}

	/** Home → 促销, a promotion tile, then its 验证 button (oneyuanbuy_btn2). */
	private Activity checkScreen(int promotionTile, Class<?> hub, Class<? extends Activity> cls) {
		// Promotion hub, then a promotion tile, then the hub's verify button; each step asserts
		// the class of the started screen before building it from that intent.
		ScalePromotion_funActivity promotion = open(R.id.sales_promotion, ScalePromotion_funActivity.class);
		promotion.findViewById(promotionTile).performClick();
		Intent intent = shadowOf(promotion).getNextStartedActivity();
		assertEquals(hub.getName(), intent.getComponent().getClassName());
		// asSubclass throws a ClassCastException if the hub class passed in is not an Activity.
		Activity hubScreen = Robolectric.buildActivity(hub.asSubclass(Activity.class), intent).setup().get();
		hubScreen.findViewById(R.id.oneyuanbuy_btn2).performClick();
		intent = shadowOf(hubScreen).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void verifiesACouponOnTheCouponCheckScreen() {
		ValidateCouponActivity check = (ValidateCouponActivity) checkScreen(R.id.scalefun_relat2, CouponNewActivity.class,
				ValidateCouponActivity.class);
		check.handleDecode(new Result("YHQ100000000001", null, null, BarcodeFormat.QR_CODE), null);
		awaitDialog();
		clickInDialog(R.id.tv_ok);
		Backend.waitUntil(() -> check.findViewById(R.id.rl_dialog_success).getVisibility() == View.VISIBLE);
		assertEquals("核销成功", ((TextView) check.findViewById(R.id.tv_dialog_success_content)).getText().toString());
		assertEquals("verified", backend.table("coupon_codes").get(0).getAsJsonObject().get("status").getAsString());
	}

	@Test
	public void redeemsALotteryPrizeOnThePrizeCheckScreen() {
		OneYuanBuy_CheckActivity check = (OneYuanBuy_CheckActivity) checkScreen(R.id.scalefun_relat4, OneYuanBuyActivity.class,
				OneYuanBuy_CheckActivity.class);
		check.handleDecode(new Result("{\"draw_code\":\"888888\",\"activity_id\":\"70001\",\"consumer_id\":\"30001\","
				+ "\"activity_type\":\"GGL\",\"process_id\":\"71001\"}", null, null, BarcodeFormat.QR_CODE), null);
		awaitDialog();
		assertEquals("矿泉水一瓶", dialogText(R.id.tv_activity_name));
		clickInDialog(R.id.tv_ok);
		Backend.waitUntil(() -> check.findViewById(R.id.rl_dialog_success).getVisibility() == View.VISIBLE);
		assertEquals("奖品:矿泉水一瓶", ((TextView) check.findViewById(R.id.tv_icon_tv3)).getText().toString());
	}

	@Test
	public void aSecondCodeScannedWhileThePrizeDialogIsOpenDoesNotReplaceTheFirst() {
		OneYuanBuy_CheckActivity check = (OneYuanBuy_CheckActivity) checkScreen(R.id.scalefun_relat4, OneYuanBuyActivity.class,
				OneYuanBuy_CheckActivity.class);
		// Adds a second winning process, 71002, at index 1 for another consumer.
		backend.table("ld_processes").add(new JsonParser().parse("{\"process_id\":\"71002\",\"activity_id\":\"70001\","
				+ "\"consumer_id\":\"30002\",\"luck_code\":\"777777\",\"status\":\"win\",\"created_date\":\"2024-01-05 12:00:00\"}"));
		check.handleDecode(new Result("{\"draw_code\":\"888888\",\"activity_id\":\"70001\",\"consumer_id\":\"30001\","
				+ "\"activity_type\":\"GGL\",\"process_id\":\"71001\"}", null, null, BarcodeFormat.QR_CODE), null);
		awaitDialog();
		// Kept because the latest dialog may change once the second code is decoded.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Another winner's code comes before the camera while the first prize is still shown.
		check.handleDecode(new Result("{\"draw_code\":\"777777\",\"activity_id\":\"70001\",\"consumer_id\":\"30002\","
				+ "\"activity_type\":\"GGL\",\"process_id\":\"71002\"}", null, null, BarcodeFormat.QR_CODE), null);
		// Confirms on the first dialog explicitly, not on whichever dialog is now the latest.
		shadowOf(first).getView().findViewById(R.id.tv_ok).performClick();
		Backend.waitUntil(() -> check.findViewById(R.id.rl_dialog_success).getVisibility() == View.VISIBLE);
		// Only process 71001 (row 0) is redeemed; 71002 keeps its win status.
		assertEquals("redeemed", backend.table("ld_processes").get(0).getAsJsonObject().get("status").getAsString());
		assertEquals("win", backend.table("ld_processes").get(1).getAsJsonObject().get("status").getAsString());
	}
}
