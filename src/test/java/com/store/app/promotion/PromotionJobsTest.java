/*
 * Exercises the promotion screens reached from the home screen's 促销 menu: coupons, gift vouchers,
 * poster slides and lottery activities. Each is driven through its real views under Robolectric
 * against the in-process StoreBackend. promotionRow starts every test: it logs in, starts home,
 * opens the promotion menu and taps one row. It also stores the backend in a field that the table
 * helpers read, so they only work after it has run. Photo steps answer the gallery and crop
 * requests with a small PNG the test writes. Form tests check both the toast the screen shows and
 * the rows the backend stored.
 */
package com.store.app.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.AddCoupons1Activity;
import com.store.app.activity.AddCoupons1_RebuildActivity;
import com.store.app.activity.AddCoupons3Activity;
import com.store.app.activity.AddCoupons3_RebuildActivity;
import com.store.app.activity.CouponGoSendActivity;
import com.store.app.activity.CouponNewActivity;
import com.store.app.activity.CreateGGLActivity;
import com.store.app.activity.CreateYYYActivity;
import com.store.app.activity.OneYuanBuyActivity;
import com.store.app.activity.OneYuanBuy_CreatActivity;
import com.store.app.activity.OneYuan_DetailsActivity;
import com.store.app.activity.PayoutActivity;
import com.store.app.activity.PostersActivity;
import com.store.app.activity.ScalePromotion_funActivity;
import com.store.app.bean.PosterBean;
import com.store.app.http.StoreInfoLoader;
import com.yalantis.ucrop.UCrop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {
	/**
	 * Category id that a newly issued cash coupon must carry; FREE is the one for free coupons.
	 * Both are only compared as strings.
	 */
	static final String CASH = "a30b4937-0474-11e6-b922-fcaa1490ccaf";
	static final String FREE = "ac3446f0-0474-11e6-b922-fcaa1490ccaf";

	/**
	 * Set by promotionRow and null until then, so coupons(), row() and coupon() need a
	 * promotionRow call first.
	 */
	private StoreBackend backend;

	/** Logs in, opens home, taps 促销 and then the given row of the promotion menu; returns the started Intent. */
	private Intent promotionRow(int rowId) {
		Intent home = Backend.loggedIn();
		backend = Backend.backend();
		FunctionHighActivity high = Robolectric.buildActivity(FunctionHighActivity.class, home).setup().get();
		// Waits until home has loaded the store's voucher balance into the static
		// StoreInfoLoader.voucherBalance before going on. The gift voucher test later checks that
		// this value follows the backend.
		Backend.waitUntil(() -> StoreInfoLoader.voucherBalance > 0);
		high.findViewById(R.id.sales_promotion).performClick();
		ScalePromotion_funActivity menu = start(ScalePromotion_funActivity.class, shadowOf(high).getNextStartedActivity());
		menu.findViewById(rowId).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails with both class names when a tap starts an unexpected screen, before any cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private CouponNewActivity couponList() {
		// scalefun_relat2 is the coupon row. The list is waited on until at least one coupon has
		// loaded.
		CouponNewActivity list = start(CouponNewActivity.class, promotionRow(R.id.scalefun_relat2));
		Backend.waitUntil(() -> couponRows(list) > 0);
		return list;
	}

	private AddCoupons1Activity newCashCoupon(CouponNewActivity list) {
		// oneyuanbuy_btn1 opens the menu of coupon kinds, and ll_cash_get picks the cash kind.
		list.findViewById(R.id.oneyuanbuy_btn1).performClick();
		list.findViewById(R.id.ll_cash_get).performClick();
		return start(AddCoupons1Activity.class, shadowOf(list).getNextStartedActivity());
	}

	private static int couponRows(CouponNewActivity list) {
		ListView view = list.findViewById(R.id.onebuy_listview);
		// Counts coupons only, because the adapter count includes header and footer views. For
		// example, one header and four coupons give an adapter count of five and a result of four.
		// A list with no adapter yet counts as zero.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Taps the row at the list position (the first coupon is at 1) and returns the Intent it starts. */
	private static Intent tapCoupon(CouponNewActivity list, int position) {
		ListView view = list.findViewById(R.id.onebuy_listview);
		// Positions are ListView positions with the header included. A null view is passed for the
		// row.
		view.performItemClick(null, position, 0);
		return shadowOf(list).getNextStartedActivity();
	}

	private List<JsonObject> coupons() {
		// Copies the row objects in table order, so index 4 is the fifth row, the one a reissue
		// appends.
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : backend.table("coupons"))
			out.add(e.getAsJsonObject());
		return out;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the date field and sets the date in the picker the screen opens. */
	private static void pickDate(Activity a, int dateViewId) {
		a.findViewById(dateViewId).performClick();
		// updateDate's month is zero-based, so 11 is the twelfth month. The positive button hands
		// the date to the screen, and idling the main looper runs what that posts before the
		// caller goes on.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 11, 31);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Taps the image view, picks 相册, answers the gallery with an image file and uCrop with its output file
	 * (a small PNG the test writes), as the screen receives them.
	 */
	private static void pickPhoto(Activity a, int imageViewId) throws Exception {
		a.findViewById(imageViewId).performClick();
		// Item 0 of the source chooser is 相册, which makes the screen start a gallery request; that
		// request is answered with a file Uri. Only after that result does the screen start uCrop,
		// whose Intent carries the output Uri. The test writes the cropped image there itself
		// before answering, as no crop actually runs.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		File picked = writePng(new File(a.getCacheDir(), "picked.png"));
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		writePng(new File(out.getPath()));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
	}

	/** Picks a photo for a screen that uploads it at once, and waits until the upload's answer shows it. */
	private static void uploadPhoto(Activity a, int imageViewId) throws Exception {
		ImageView image = a.findViewById(imageViewId);
		Drawable before = image.getDrawable();
		pickPhoto(a, imageViewId);
		// Compares by identity: the wait ends once the screen sets any new drawable, which it does
		// after the upload's answer arrives.
		Backend.waitUntil(() -> image.getDrawable() != before);
	}

	private static File writePng(File f) throws Exception {
		// An 8 by 4 RGB image with one pixel set, enough for ImageIO to write a readable PNG.
		BufferedImage img = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		img.setRGB(1, 1, 0xff8346);
		ImageIO.write(img, "png", f);
		return f;
	}

	/**
	 * Fills every field of the cash form with valid values. Tests then clear or overwrite one
	 * field to check a single refusal.
	 */
	private static void fillCashCoupon(Activity a, String name) {
		type(a, R.id.addcoupns1_edit_name, name);
		type(a, R.id.addcoupns1_edit_detail, "进店满30元可用");
		type(a, R.id.addcoupns1_edit_rule1, "5");
		type(a, R.id.addcoupns1_edit_rule2, "10");
		type(a, R.id.addcoupns1_edit_rule3, "5");
		type(a, R.id.addcoupns1_edit_minconsumption, "30");
		type(a, R.id.addcoupns1_edit_circulation, "20");
		type(a, R.id.addcoupns1_edit_xiangou, "2");
		pickDate(a, R.id.addcoupns1_tv_date);
	}

	private JsonObject row(String table, String key, String value) {
		for (JsonElement e : backend.table(table))
			if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString()))
				return e.getAsJsonObject();
		throw new AssertionError("no " + table + " " + value);
	}

	private JsonObject coupon(String title) {
		for (JsonObject o : coupons())
			if (title.equals(o.get("title").getAsString()))
				return o;
		throw new AssertionError("no coupon " + title);
	}

	@Test
	public void listsTheCouponsAndOpensEachByCategoryAndStatus() {
		CouponNewActivity list = couponList();
		// Four seeded coupons. Adapter position 1 is the first of them, an off-shelf coupon titled
		// 免费领纸巾.
		assertEquals(4, couponRows(list));
		ListView view = list.findViewById(R.id.onebuy_listview);
		View first = view.getAdapter().getView(1, null, view);
		assertEquals("免费领纸巾", ((TextView) first.findViewById(R.id.tv_rule)).getText().toString());
		assertEquals("已下架", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());

		// The screen opened depends on the coupon's kind and status. The off-shelf free coupon
		// opens AddCoupons3_Rebuild, and the off-shelf cash coupon opens AddCoupons1_Rebuild with
		// item 62003. Positions 3 and 4 open the plain free and cash screens; the cash one gets
		// its stock of 90 as kucun.
		assertEquals(AddCoupons3_RebuildActivity.class.getName(), tapCoupon(list, 1).getComponent().getClassName());
		Intent offShelf = tapCoupon(list, 2);
		assertEquals(AddCoupons1_RebuildActivity.class.getName(), offShelf.getComponent().getClassName());
		assertEquals("62003", offShelf.getStringExtra("item_id"));
		assertEquals(AddCoupons3Activity.class.getName(), tapCoupon(list, 3).getComponent().getClassName());
		Intent cash = tapCoupon(list, 4);
		assertEquals(AddCoupons1Activity.class.getName(), cash.getComponent().getClassName());
		assertEquals(90, cash.getIntExtra("kucun", 0));
	}

	@Test
	public void issuesACashCouponWithTwoPhotos() throws Exception {
		CouponNewActivity list = couponList();
		AddCoupons1Activity add = newCashCoupon(list);
		fillCashCoupon(add, "满30抵5元");
		pickPhoto(add, R.id.addcoupns1_img1);
		pickPhoto(add, R.id.addcoupns1_img2);
		// Posts with both photos picked; the screen finishes only on success.
		add.findViewById(R.id.addcoupns1_tv_post).performClick();
		Backend.waitUntil(add::isFinishing);

		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		JsonObject c = coupon("满30抵5元");
		assertEquals(CASH, c.get("category_id").getAsString());
		// The stored row has market_price 5.00 and the circulation of 20 as issued_num. The picked
		// day is given an end-of-day time, and the two photos give a comma-separated pic_path of
		// two entries.
		assertEquals("5.00", c.get("market_price").getAsString());
		assertEquals("20", c.get("issued_num").getAsString());
		assertEquals("2030-12-31 23:59:59", c.get("expired_date").getAsString());
		assertEquals(2, c.get("pic_path").getAsString().split(",").length);
		// The list reloads to five coupons once the new one is stored.
		Backend.waitUntil(() -> couponRows(list) == 5);
	}

	@Test
	public void anEmptyDescriptionIsRefusedBeforeAnyRequest() throws Exception {
		CouponNewActivity list = couponList();
		AddCoupons1Activity add = newCashCoupon(list);
		fillCashCoupon(add, "满30抵5元");
		// Only the description is cleared, so its toast is the refusal seen. The coupon table
		// still holding four rows shows nothing was sent.
		type(add, R.id.addcoupns1_edit_detail, "");
		pickPhoto(add, R.id.addcoupns1_img1);
		add.findViewById(R.id.addcoupns1_tv_post).performClick();
		assertEquals("请输入描述！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(4, backend.table("coupons").size());
	}

	@Test
	public void anOverlongIssueCountWithALimitIsRefused() throws Exception {
		CouponNewActivity list = couponList();
		AddCoupons1Activity add = newCashCoupon(list);
		fillCashCoupon(add, "满30抵5元");
		// 30000000000 is larger than a Java int can hold (at most 2147483647). The form refuses it
		// with the number toast and sends nothing.
		type(add, R.id.addcoupns1_edit_circulation, "30000000000");
		pickPhoto(add, R.id.addcoupns1_img1);
		add.findViewById(R.id.addcoupns1_tv_post).performClick();
		assertEquals("请输入正确的数字！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(4, backend.table("coupons").size());
	}

	@Test
	public void reissuesAnOffShelfCashCouponWithANewPhoto() throws Exception {
		CouponNewActivity list = couponList();
		AddCoupons1_RebuildActivity again = start(AddCoupons1_RebuildActivity.class, tapCoupon(list, 2));
		// The rebuild screen loads the old coupon into the form; the name field becoming non-empty
		// marks the load as done.
		Backend.waitUntil(() -> ((EditText) again.findViewById(R.id.addcoupns1_edit_name)).length() > 0);
		assertEquals("满100抵20元", ((EditText) again.findViewById(R.id.addcoupns1_edit_name)).getText().toString());
		pickDate(again, R.id.addcoupns1_tv_date);
		pickPhoto(again, R.id.addcoupns1_img1);
		again.findViewById(R.id.addcoupns1_tv_post).performClick();
		Backend.waitUntil(again::isFinishing);

		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		// Reissuing appends a new coupon row rather than changing the old one. The table grows to
		// five, and the new row at index 4 is on shelf with the old title and a price of 20.00.
		assertEquals(5, coupons().size());
		JsonObject c = coupons().get(4);
		assertEquals("满100抵20元", c.get("title").getAsString());
		assertEquals("on_shelf", c.get("status").getAsString());
		assertEquals("20.00", c.get("market_price").getAsString());
		assertFalse(c.get("pic_path").getAsString().isEmpty());
		Backend.waitUntil(() -> couponRows(list) == 5);
	}

	@Test
	public void issuesAFreeCoupon() throws Exception {
		CouponNewActivity list = couponList();
		list.findViewById(R.id.oneyuanbuy_btn1).performClick();
		list.findViewById(R.id.ll_free_get).performClick();
		AddCoupons3Activity add = start(AddCoupons3Activity.class, shadowOf(list).getNextStartedActivity());
		type(add, R.id.addcoupns1_edit_name, "免费领酸奶");
		type(add, R.id.addcoupns1_edit_detail, "每人一杯");
		type(add, R.id.addcoupns1_edit_circulation, "30");
		type(add, R.id.addcoupns1_edit_minconsumption, "0");
		pickDate(add, R.id.addcoupns1_tv_date);
		pickPhoto(add, R.id.addcoupns1_img1);
		add.findViewById(R.id.addcoupns1_tv_post).performClick();
		Backend.waitUntil(add::isFinishing);

		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		JsonObject c = coupon("免费领酸奶");
		assertEquals(FREE, c.get("category_id").getAsString());
		assertEquals("30", c.get("issued_num").getAsString());
		assertFalse(c.get("pic_path").getAsString().isEmpty());
		Backend.waitUntil(() -> couponRows(list) == 5);
	}

	@Test
	public void reissuesAnOffShelfFreeCoupon() throws Exception {
		CouponNewActivity list = couponList();
		// Position 1 is the off-shelf free coupon 免费领纸巾. Only the date and photo are renewed, and
		// the new row keeps its title, the free category and an issued count of 40.
		AddCoupons3_RebuildActivity again = start(AddCoupons3_RebuildActivity.class, tapCoupon(list, 1));
		Backend.waitUntil(() -> ((EditText) again.findViewById(R.id.addcoupns1_edit_name)).length() > 0);
		pickDate(again, R.id.addcoupns1_tv_date);
		pickPhoto(again, R.id.addcoupns1_img1);
		again.findViewById(R.id.addcoupns1_tv_post).performClick();
		Backend.waitUntil(again::isFinishing);

		assertEquals(5, coupons().size());
		JsonObject c = coupons().get(4);
		assertEquals("免费领纸巾", c.get("title").getAsString());
		assertEquals(FREE, c.get("category_id").getAsString());
		assertEquals("40", c.get("issued_num").getAsString());
		assertEquals("on_shelf", c.get("status").getAsString());
	}

	@Test
	public void takesACouponOffTheShelfWithAReason() {
		CouponNewActivity list = couponList();
		// Position 4 is the on-shelf cash coupon. Once its data has loaded, the post button reads
		// 下架 and takes the coupon off the shelf instead of posting.
		AddCoupons1Activity shown = start(AddCoupons1Activity.class, tapCoupon(list, 4));
		TextView post = shown.findViewById(R.id.addcoupns1_tv_post);
		Backend.waitUntil(() -> "下架".contentEquals(post.getText()));
		assertEquals("满50抵10元", ((EditText) shown.findViewById(R.id.addcoupns1_edit_name)).getText().toString());
		post.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The reason dialog's custom view is the EditText itself. Its text is stored as the
		// coupon's remark.
		EditText reason = (EditText) shadowOf(ask).getView();
		reason.setText("活动结束");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitUntil(shown::isFinishing);

		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("off_shelf", coupon("满50抵10元").get("status").getAsString());
		assertEquals("活动结束", coupon("满50抵10元").get("remark").getAsString());
		ListView view = list.findViewById(R.id.onebuy_listview);
		// Row views are rebuilt from the adapter on each check, so the wait sees the reloaded
		// status at position 4.
		Backend.waitUntil(() -> "已下架".contentEquals(((TextView) view.getAdapter().getView(4, null, view).findViewById(R.id.tv_status)).getText()));
	}

	@Test
	public void handsAFreeCouponToAChosenMember() {
		CouponNewActivity list = couponList();
		AddCoupons3Activity shown = start(AddCoupons3Activity.class, tapCoupon(list, 3));
		View payout = shown.findViewById(R.id.addcoupns1_tv_payout);
		// The payout button only becomes visible once the coupon has loaded.
		Backend.waitUntil(() -> payout.getVisibility() == View.VISIBLE);
		payout.performClick();
		PayoutActivity members = start(PayoutActivity.class, shadowOf(shown).getNextStartedActivity());
		ListView view = members.findViewById(R.id.lv_members);
		Backend.waitUntil(() -> view.getAdapter().getCount() == 1);
		// Selects the only member before submitting. Success shows a toast and starts the coupon
		// list again.
		view.performItemClick(null, 0, 0);
		members.findViewById(R.id.submit).performClick();
		// The started screen is peeked, not taken, so the assertion below can still read it.
		Backend.waitUntil(() -> shadowOf(members).peekNextStartedActivity() != null);

		assertEquals("派发完成", ShadowToast.getTextOfLatestToast());
		assertEquals(CouponNewActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
		// One hand-out leaves an onsell_num of 49 and creates a coupon code for item 62002 owned
		// by consumer 30001.
		assertEquals("49", coupon("免费领矿泉水").get("onsell_num").getAsString());
		assertEquals("30001", row("coupon_codes", "item_id", "62002").get("consumer_id").getAsString());
	}

	@Test
	public void aDoubleTapOnPayoutHandsTheCouponOutOnce() throws Exception {
		CouponNewActivity list = couponList();
		AddCoupons3Activity shown = start(AddCoupons3Activity.class, tapCoupon(list, 3));
		View payout = shown.findViewById(R.id.addcoupns1_tv_payout);
		Backend.waitUntil(() -> payout.getVisibility() == View.VISIBLE);
		payout.performClick();
		PayoutActivity members = start(PayoutActivity.class, shadowOf(shown).getNextStartedActivity());
		ListView view = members.findViewById(R.id.lv_members);
		Backend.waitUntil(() -> view.getAdapter().getCount() == 1);
		view.performItemClick(null, 0, 0);
		members.findViewById(R.id.submit).performClick();
		// A second submit tap right after the first. The checks below require a single hand-out:
		// onsell_num is still 49, there is one code for item 62002, and no second screen was
		// started.
		members.findViewById(R.id.submit).performClick();
		// getNextStartedActivity removes the Intent it returns, so the final null check only
		// passes if no other screen was started.
		Backend.waitUntil(() -> shadowOf(members).getNextStartedActivity() != null);
		// A second hand-out, had it been sent, is answered by now.
		Thread.sleep(500);
		Backend.waitUntil(() -> true);

		assertEquals("49", coupon("免费领矿泉水").get("onsell_num").getAsString());
		int codes = 0;
		for (JsonElement e : backend.table("coupon_codes"))
			if ("62002".equals(e.getAsJsonObject().get("item_id").getAsString()))
				codes++;
		assertEquals(1, codes);
		assertNull(shadowOf(members).getNextStartedActivity());
	}

	@Test
	public void givesGiftVouchersToAMemberByPhone() {
		CouponGoSendActivity send = start(CouponGoSendActivity.class, promotionRow(R.id.scalefun_relat1));
		type(send, R.id.et_phone, "13900000001");
		type(send, R.id.et_coupon, "20");
		send.findViewById(R.id.submit).performClick();
		Backend.waitUntil(() -> "赠送礼券成功".equals(ShadowToast.getTextOfLatestToast()));

		// Twenty vouchers go to the member by phone. The member's balance then reads 30, the
		// store's reads 280, and the static balance the app keeps follows the store's.
		assertEquals("30", row("consumers", "mobile", "13900000001").get("voucher_balance").getAsString());
		assertEquals("280", backend.store().getAsJsonObject("asset").get("voucher_balance").getAsString());
		assertEquals(280, StoreInfoLoader.voucherBalance);
	}

	@Test
	public void editsThePosterSlidesAndReadsThemBack() throws Exception {
		PostersActivity posters = start(PostersActivity.class, promotionRow(R.id.scalefun_relat3));
		// posters is private, so reflection reads the screen's slot list to see when the saved
		// slots have arrived.
		Field slots = PostersActivity.class.getDeclaredField("posters");
		slots.setAccessible(true);
		// The store's saved slots arrive first (their answer would otherwise overwrite the upload).
		Backend.waitUntil(() -> firstSlotLoaded(posters, slots));
		uploadPhoto(posters, R.id.poster_one);
		type(posters, R.id.et1, "新品上市");
		posters.findViewById(R.id.submit).performClick();
		Backend.waitUntil(posters::isFinishing);

		// Saved slides are kept in the store profile as one text field. A fresh PostersActivity,
		// built without an Intent, reads the title back into et1.
		String saved = backend.store().getAsJsonObject("profile").get("activity_pic_info").getAsString();
		assertTrue(saved, saved.contains("新品上市"));
		PostersActivity again = Robolectric.buildActivity(PostersActivity.class).setup().get();
		Backend.waitUntil(() -> "新品上市".contentEquals(((EditText) again.findViewById(R.id.et1)).getText()));
	}

	@Test
	public void posterSlotsTheStoreHasNotSavedShowNoTitleAndCanBeSaved() {
		Intent intent = promotionRow(R.id.scalefun_relat3);
		// Replaces the saved slides with a single slot before the screen starts, so only slot one
		// has a title and the other four must come up empty.
		backend.store().getAsJsonObject("profile").addProperty("activity_pic_info", "[{\"path_id\":\"90001\",\"title\":\"店庆\"}]");
		PostersActivity posters = start(PostersActivity.class, intent);
		Backend.waitUntil(() -> "店庆".contentEquals(((EditText) posters.findViewById(R.id.et1)).getText()));
		for (int id : new int[] { R.id.et2, R.id.et3, R.id.et4, R.id.et5 })
			assertEquals("", ((EditText) posters.findViewById(id)).getText().toString());
		posters.findViewById(R.id.submit).performClick();
		Backend.waitUntil(posters::isFinishing);

		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		String saved = backend.store().getAsJsonObject("profile").get("activity_pic_info").getAsString();
		assertTrue(saved, saved.contains("店庆"));
		// Slots the store has not saved must not be written back with the text null.
		assertFalse(saved, saved.contains("null"));
	}

	private static boolean firstSlotLoaded(PostersActivity posters, Field slots) {
		try {
			// A slot counts as loaded once its path_id is set; get(0) needs the list to already
			// have a first element.
			return ((List<PosterBean>) slots.get(posters)).get(0).getPath_id() != null;
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private OneYuanBuyActivity lotteryList(int rows) {
		OneYuanBuyActivity list = start(OneYuanBuyActivity.class, promotionRow(R.id.scalefun_relat4));
		ListView view = list.findViewById(R.id.onebuy_listview);
		// Rows are counted without header and footer views, and the wait only ends at the exact
		// number expected.
		Backend.waitUntil(() -> view.getAdapter() != null && view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void listsLotteriesShowsParticipantsAndCancelsOne() {
		OneYuanBuyActivity list = lotteryList(1);
		ListView view = list.findViewById(R.id.onebuy_listview);
		// Position 1 is the one listed lottery, activity 70001, and its details list a single
		// participant.
		view.performItemClick(null, 1, 0);
		OneYuan_DetailsActivity details = start(OneYuan_DetailsActivity.class, shadowOf(list).getNextStartedActivity());
		ListView people = details.findViewById(R.id.onebuy_listview);
		Backend.waitUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() - people.getHeaderViewsCount() - people.getFooterViewsCount() == 1);

		// quit opens the cancel form; the remark typed there is stored with the cancelled
		// activity.
		details.findViewById(R.id.quit).performClick();
		type(details, R.id.et_remark, "奖品缺货");
		details.findViewById(R.id.tv_ok_submit).performClick();
		Backend.waitUntil(details::isFinishing);
		JsonObject a = row("ld_activities", "activity_id", "70001");
		assertEquals("cancelled", a.get("status").getAsString());
		assertEquals("奖品缺货", a.get("remark").getAsString());
	}

	@Test
	public void createsScratchShakeAndTimedLotteries() throws Exception {
		OneYuanBuyActivity list = lotteryList(1);
		list.findViewById(R.id.oneyuanbuy_btn1).performClick();
		// ll_ggl, ll_yyy and ll_dsk pick the scratch, shake and timed kinds from the same menu.
		list.findViewById(R.id.ll_ggl).performClick();
		CreateGGLActivity ggl = start(CreateGGLActivity.class, shadowOf(list).getNextStartedActivity());
		type(ggl, R.id.et_activity_name, "周末刮刮乐");
		type(ggl, R.id.et_goods_name, "可乐一瓶");
		type(ggl, R.id.et_goods_price, "3");
		uploadPhoto(ggl, R.id.iv_add_pic);
		ggl.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(ggl::isFinishing);

		list.findViewById(R.id.oneyuanbuy_btn1).performClick();
		list.findViewById(R.id.ll_yyy).performClick();
		CreateYYYActivity yyy = start(CreateYYYActivity.class, shadowOf(list).getNextStartedActivity());
		type(yyy, R.id.et_activity_name, "摇一摇");
		type(yyy, R.id.et_goods_name, "纸巾一包");
		type(yyy, R.id.et_goods_price, "2");
		uploadPhoto(yyy, R.id.iv_add_pic);
		// A real-time sleep before submitting, on the wall clock rather than Robolectric's
		// scheduler.
		Thread.sleep(900);
		yyy.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(yyy::isFinishing);

		list.findViewById(R.id.oneyuanbuy_btn1).performClick();
		list.findViewById(R.id.ll_dsk).performClick();
		OneYuanBuy_CreatActivity dsk = start(OneYuanBuy_CreatActivity.class, shadowOf(list).getNextStartedActivity());
		type(dsk, R.id.oneyb_creat_edit_name, "一元抽大米");
		type(dsk, R.id.oneyb_creat_goodsname, "大米10kg");
		type(dsk, R.id.oneyb_creat_goodsprice, "50");
		type(dsk, R.id.oneyb_creat_person, "60");
		dsk.findViewById(R.id.oneyb_creat_date_btn).performClick();
		// The timed lottery's date dialog is an AlertDialog holding a DatePicker view, not a
		// DatePickerDialog, so pickDate does not fit. The month is zero-based as there.
		AlertDialog when = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) when.findViewById(R.id.DatePicker)).updateDate(2030, 11, 31);
		when.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		pickPhoto(dsk, R.id.oneyb_creat_img);
		Thread.sleep(900);
		dsk.findViewById(R.id.addcoupns1_tv_post).performClick();
		Backend.waitUntil(dsk::isFinishing);

		List<String> types = new ArrayList<String>();
		for (JsonElement e : backend.table("ld_activities"))
			types.add(e.getAsJsonObject().get("activity_type").getAsString() + ":" + e.getAsJsonObject().get("title").getAsString());
		// The seeded scratch lottery comes first, then the three new ones in the order they were
		// created, each tagged with its activity_type.
		assertEquals("[GGL:刮刮乐, GGL:周末刮刮乐, YYY:摇一摇, DSK:一元抽大米]", types.toString());
		JsonObject timed = row("ld_activities", "title", "一元抽大米");
		assertEquals("60", timed.get("person_num").getAsString());
		// Only the day is compared, so whatever time the screen adds to end_date does not matter.
		assertTrue(timed.get("end_date").getAsString().startsWith("2030-12-31"));
		ListView view = list.findViewById(R.id.onebuy_listview);
		Backend.waitUntil(() -> view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == 4);
	}
}
