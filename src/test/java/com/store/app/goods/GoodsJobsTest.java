/*
 * Drives the goods screens end to end against an in-process StoreBackend: each test logs in, opens
 * the home screen and taps through to the goods list, add, detail, edit, restock and web pages,
 * then checks both the views and the rows in the backend's tables. The helpers must run in a fixed
 * order. home() comes first because it sets the backend field that addGoods and storedGoods read.
 * Each screen is built from the intent the previous screen started, after waiting for its
 * asynchronous loads. Table entries are live JSON objects, so editing one changes what the app is
 * served next.
 */
package com.store.app.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.R;
import com.store.app.activity.AddGoodNewActivity;
import com.store.app.activity.GoodDetailsNewActivity;
import com.store.app.activity.GoodEditActivity;
import com.store.app.activity.GoodReplenishmentActivity;
import com.store.app.activity.GoodsActivity;
import com.store.app.activity.GoodsCaptureActivity;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.widget.AutoListView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

/** Goods jobs from Home 商品: list, add by barcode, view, edit, restock, and the stock-take pages. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
	/**
	 * Set by home() and null until then, so the table helpers must not run before it.
	 */
	private StoreBackend backend;

	private FunctionHighActivity home() {
		Intent next = Backend.loggedIn();
		backend = Backend.backend();
		// The home screen is built from the intent the login step returns, not from a bare intent.
		return Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
	}

	private GoodsActivity openGoods(FunctionHighActivity home) {
		// Taps the goods tile and asserts that it started GoodsActivity, then builds that screen
		// from the same intent so any extras the tile adds reach the list.
		home.findViewById(R.id.type_goods).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GoodsActivity.class, intent).setup().get();
	}

	private static ListAdapter rows(AutoListView list) {
		// The cast relies on the list wrapping its adapter for header views. Unwrapping it makes
		// counts and indexes cover data rows only, so one goods item gives a count of 1.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The text a row of the list shows in the given view, null past the end. */
	private static String row(AutoListView list, int index, int view) {
		// Guards reads made while the list is still loading: with one row, index 1 returns null,
		// and the equals checks inside waitUntil lambdas treat that as not yet true.
		if (rows(list).getCount() <= index)
			return null;
		// Builds a fresh row view with no recycled view, so the text reflects the adapter's
		// current data.
		return ((TextView) rows(list).getView(index, null, list).findViewById(view)).getText().toString();
	}

	private static String name(AutoListView list, int index) {
		return row(list, index, R.id.tv_name);
	}

	private JsonObject addGoods(String id, String name, String barcode) {
		// Deep-copies the first stored row so the new item keeps all its other fields and differs
		// only in id, name and barcode.
		JsonObject g = backend.table("goods").get(0).getAsJsonObject().deepCopy();
		g.addProperty("stores_goods_id", id);
		g.addProperty("goods_name", name);
		g.addProperty("barcode", barcode);
		// The stored entry is the returned object itself, so callers can set more fields on it and
		// the backend serves them, as the filter test does with its discount flag.
		backend.table("goods").add(g);
		return g;
	}

	/** Taps the row at the index in the loaded list; returns the detail screen it opens, loaded. */
	private GoodDetailsNewActivity openDetail(GoodsActivity goods, int index) {
		AutoListView list = goods.findViewById(R.id.lv_goods);
		// Position index + 1 is clicked because position 0 is the header. Waiting for more than
		// index data rows keeps the click from landing on a list that has not loaded yet.
		Backend.waitUntil(() -> rows(list).getCount() > index);
		list.performItemClick(null, index + 1, 0);
		Intent intent = shadowOf(goods).getNextStartedActivity();
		GoodDetailsNewActivity detail = Robolectric.buildActivity(GoodDetailsNewActivity.class, intent).setup().get();
		// A non-empty name marks the detail data as loaded, and callers read the other fields as
		// soon as this returns.
		Backend.waitUntil(() -> text(detail, R.id.tv_name).length() > 0);
		return detail;
	}

	/** 编辑 on the detail screen; returns the edit form once its unit and category lists are filled. */
	private static GoodEditActivity openEdit(GoodDetailsNewActivity detail) {
		detail.findViewById(R.id.public_tv_right).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		GoodEditActivity edit = Robolectric.buildActivity(GoodEditActivity.class, intent).setup().get();
		// Both spinners fill asynchronously, so tests type and submit only after both have
		// entries.
		Backend.waitUntil(() -> ((Spinner) edit.findViewById(R.id.spinner_select_sale_unit)).getCount() > 0
				&& ((Spinner) edit.findViewById(R.id.spinner)).getCount() > 0);
		return edit;
	}

	private JsonObject storedGoods(String id) {
		// Linear scan by stores_goods_id that returns the live stored object, or null when no row
		// matches. Removing a field on the result changes what the backend serves.
		for (JsonElement e : backend.table("goods"))
			if (id.equals(e.getAsJsonObject().get("stores_goods_id").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	/** Scans the barcode on the scan screen opened from the list; returns the add form it opens, set up. */
	private AddGoodNewActivity scanToAdd(GoodsActivity goods, String barcode) {
		goods.findViewById(R.id.iv_scan).performClick();
		Intent scan = shadowOf(goods).getNextStartedActivity();
		GoodsCaptureActivity capture = Robolectric.buildActivity(GoodsCaptureActivity.class, scan).setup().get();
		// Hands the decode result straight to handleDecode, with no camera frame.
		capture.handleDecode(new Result(barcode, null, null, BarcodeFormat.EAN_13), null);
		// The capture screen finishes after handing off, so the add form's intent is read only
		// after it has closed.
		Backend.waitUntil(capture::isFinishing);
		Intent add = shadowOf(capture).getNextStartedActivity();
		AddGoodNewActivity form = Robolectric.buildActivity(AddGoodNewActivity.class, add).setup().get();
		// Waits for the own-code field and both spinners to be filled. A test that clears the
		// codes must do so after this point, or the form's late fill would overwrite the cleared
		// fields.
		Backend.waitUntil(() -> text(form, R.id.et_own_code).length() > 0
				&& ((Spinner) form.findViewById(R.id.spinner_select_sale_unit)).getCount() > 0
				&& ((Spinner) form.findViewById(R.id.spinner)).getCount() > 0);
		return form;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String value) {
		((TextView) screen.findViewById(id)).setText(value);
	}

	/** Sets the conversion 1 purchase unit = sale units = pack units in its dialog. */
	private static void setConversion(Activity screen, String sale, String pack) {
		screen.findViewById(R.id.ll_conversion).performClick();
		// The conversion dialog is taken as the newest dialog shown, so nothing else may open a
		// dialog between the click and this read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.diasetgoodtype_tv10)).setText(sale);
		((TextView) dialog.findViewById(R.id.diasetgoodtype_tv11)).setText(pack);
		// Pressing OK applies the values. A zero sale count is refused at this step and leaves the
		// conversion text unchanged, as the refusal tests check.
		dialog.findViewById(R.id.tv_ok_submit).performClick();
	}

	/** Picks a picture from the gallery for the clicked slot, as the chooser and the crop screen give it back. */
	private static void pickPicture(Activity screen, int slot) throws Exception {
		screen.findViewById(slot).performClick();
		// The slot click must come first so the screen has asked for a picture before
		// Backend.pickPicture answers the chooser and crop results.
		Backend.pickPicture(screen);
	}


	@Test
	public void listsFiltersSearchesAndDeletesGoods() {
		FunctionHighActivity home = home();
		// Only this added item is flagged as discounted, so the discount filter should keep it
		// alone.
		JsonObject noodles = addGoods("50002", "方便面 红烧牛肉", "6920000000017");
		noodles.addProperty("is_discount", "Y");
		noodles.addProperty("product_source", "woyaopi");
		GoodsActivity goods = openGoods(home);
		AutoListView list = goods.findViewById(R.id.lv_goods);
		// Two rows: the stored item plus the added one.
		Backend.waitUntil(() -> rows(list).getCount() == 2);

		goods.findViewById(R.id.ll_cuxiao_goods).performClick();
		Backend.waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("方便面 红烧牛肉", name(list, 0));
		goods.findViewById(R.id.rl_sjx).performClick();
		// The popup option switches the list so that only the first stored item shows. The wait is
		// on the name because the count stays at 1 across the switch.
		shadowOf(goods.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_zdy).performClick();
		Backend.waitUntil(() -> "矿泉水 550ml".equals(name(list, 0)));
		assertEquals(1, rows(list).getCount());

		// Returns to all goods before searching, so the search runs over both rows.
		goods.findViewById(R.id.ll_all_goods).performClick();
		Backend.waitUntil(() -> rows(list).getCount() == 2);
		EditText search = goods.findViewById(R.id.et_search);
		search.setText("方便面");
		// The search is triggered by the keyboard's search action, not by a button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Backend.waitUntil(() -> rows(list).getCount() == 1);
		assertEquals("方便面 红烧牛肉", name(list, 0));

		// Position 1 is the first data row after the header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete must reach both the backend table and the list. The search result empties,
		// and the item with id 50001 stays stored.
		Backend.waitUntil(() -> backend.table("goods").size() == 1 && rows(list).getCount() == 0);
		assertEquals("50001", backend.table("goods").get(0).getAsJsonObject().get("stores_goods_id").getAsString());
	}

	@Test
	public void scrollingToTheEndLoadsThePageAfter() {
		FunctionHighActivity home = home();
		// Adds fifteen more items for 16 in total, each with a distinct id and barcode: i = 2
		// gives id 51002 and a barcode ending in 12.
		for (int i = 2; i <= 16; i++)
			addGoods("5" + (1000 + i), "商品" + i, "69000000000" + (10 + i));
		GoodsActivity goods = openGoods(home);
		AutoListView list = goods.findViewById(R.id.lv_goods);
		// Only 15 rows arrive on the first load; the test relies on that page size.
		Backend.waitUntil(() -> rows(list).getCount() == 15);

		// getCount here includes the header and footer views, so getCount() - 1 is the last
		// position. Idling the main looper lets the selection settle before the idle scroll state
		// is reported, and that report is what asks for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The 16th item comes from the following page and is appended to the 15.
		Backend.waitUntil(() -> rows(list).getCount() == 16);
	}

	@Test
	public void addsAScannedKnownBarcodeAndTheListShowsIt() throws Exception {
		GoodsActivity goods = openGoods(home());
		AutoListView list = goods.findViewById(R.id.lv_goods);
		Backend.waitUntil(() -> rows(list).getCount() == 1);

		// This barcode is matched by the backend's lookup, so the form comes prefilled with name,
		// price and shelf life.
		AddGoodNewActivity form = scanToAdd(goods, "6920000000017");
		assertEquals("方便面 红烧牛肉", text(form, R.id.et_name));
		assertEquals("6920000000017", text(form, R.id.et_barcode));
		assertEquals("4.50", text(form, R.id.et_price));
		assertEquals("180", text(form, R.id.et_shelf_life));
		setConversion(form, "24", "24");
		pickPicture(form, R.id.iv_add_pic);
		RecyclerView pics = form.findViewById(R.id.rv_show_goods_pic);
		// Waits until the picked picture is in the picture list, so the submit includes it.
		Backend.waitUntil(() -> pics.getAdapter().getItemCount() == 1);
		form.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, backend.table("goods").size());
		JsonObject created = backend.table("goods").get(1).getAsJsonObject();
		assertEquals("方便面 红烧牛肉", created.get("goods_name").getAsString());
		assertEquals("0002", created.get("quick_code").getAsString());
		Backend.waitUntil(() -> rows(list).getCount() == 2);
		// The new item is listed first, ahead of the existing one.
		assertEquals("方便面 红烧牛肉", name(list, 0));
		assertEquals("6920000000017", row(list, 0, R.id.tv_barcode));
		// In this list row, tv_category shows the price.
		assertEquals("4.50", row(list, 0, R.id.tv_category));
		assertEquals("包", row(list, 0, R.id.tv_spec));

		// Opens the new item's detail from the first row to read back what was saved.
		GoodDetailsNewActivity detail = openDetail(goods, 0);
		assertEquals("方便面 红烧牛肉", text(detail, R.id.tv_name));
		assertEquals("1箱=24包=24瓶", text(detail, R.id.tv_conversion));
		assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_show_goods_pic)).getAdapter().getItemCount());
	}

	@Test
	public void anUnknownBarcodePrefillsOnlyTheBarcodeAndAnEmptyNameIsRefused() {
		GoodsActivity goods = openGoods(home());
		// This barcode has no match, so only the barcode field is filled.
		AddGoodNewActivity form = scanToAdd(goods, "6911111111110");
		assertEquals("6911111111110", text(form, R.id.et_barcode));
		assertEquals("", text(form, R.id.et_name));
		assertEquals("", text(form, R.id.et_price));
		form.findViewById(R.id.tv_submit).performClick();
		// The refusal happens before any save: the toast is read at once and the table still holds
		// one row.
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.table("goods").size());
	}

	@Test
	public void clearedCodesReachTheFormsChecksAndASecondSubmitSendsThePictureOnce() throws Exception {
		AddGoodNewActivity form = scanToAdd(openGoods(home()), "6911111111110");
		// Clears the codes the form filled in, so the submit reaches the form's checks with both
		// codes empty.
		type(form, R.id.et_own_code, "");
		type(form, R.id.et_mnemonic_code, "");
		setConversion(form, "24", "24");
		pickPicture(form, R.id.iv_add_pic);
		RecyclerView pics = form.findViewById(R.id.rv_show_goods_pic);
		Backend.waitUntil(() -> pics.getAdapter().getItemCount() == 1);
		// The first submit is refused for the missing name, and the picture picked above stays on
		// the form.
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

		type(form, R.id.et_name, "散装花生");
		type(form, R.id.et_price, "9.90");
		// The second submit, now with a name and price, succeeds.
		form.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, backend.table("goods").size());
		JsonObject created = backend.table("goods").get(1).getAsJsonObject();
		assertEquals("散装花生", created.get("goods_name").getAsString());
		// pic_detail_info is stored as a JSON array inside a string. A single entry shows the
		// picture was sent once across both submits.
		assertEquals(1, new JsonParser().parse(created.get("pic_detail_info").getAsString()).getAsJsonArray().size());
	}

	@Test
	public void theAddFormRefusesAZeroSaleCountAndDecimalStockWarningsAndDiscounts() {
		AddGoodNewActivity form = scanToAdd(openGoods(home()), "6920000000017");
		// "00" parses to zero, so the sale count is refused and the conversion text stays empty.
		setConversion(form, "00", "24");
		assertEquals("销售单位数量不能为0", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.tv_conversion));

		setConversion(form, "24", "24");
		type(form, R.id.et_stock_call, "1.5");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("库存预警需为整数", ShadowToast.getTextOfLatestToast());
		// Clearing the stock warning lets the check move on to the discount.
		type(form, R.id.et_stock_call, "");
		type(form, R.id.et_discount, "8.5");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("折扣需为整数", ShadowToast.getTextOfLatestToast());
		// Each refusal keeps the form open and adds nothing to the table.
		assertFalse(form.isFinishing());
		assertEquals(1, backend.table("goods").size());
	}

	@Test
	public void showsAGoodsItemAndStopsAndStartsSellingIt() {
		// With only one stored item, index 0 opens that item.
		GoodDetailsNewActivity detail = openDetail(openGoods(home()), 0);
		assertEquals("矿泉水 550ml", text(detail, R.id.tv_name));
		assertEquals("6901234567892", text(detail, R.id.tv_barcode));
		assertEquals("2.00", text(detail, R.id.tv_price));
		assertEquals("48", text(detail, R.id.tv_stock));
		assertEquals("1箱=24瓶=24瓶", text(detail, R.id.tv_conversion));
		assertEquals("开售", text(detail, R.id.tv_kaishou));

		// Each tap flips both the button text and the stored is_offline flag: the first tap sets
		// it to Y and the second to N.
		detail.findViewById(R.id.tv_kaishou).performClick();
		Backend.waitUntil(() -> "停售".equals(text(detail, R.id.tv_kaishou)));
		assertEquals("Y", storedGoods("50001").get("is_offline").getAsString());
		detail.findViewById(R.id.tv_kaishou).performClick();
		Backend.waitUntil(() -> "开售".equals(text(detail, R.id.tv_kaishou)));
		assertEquals("N", storedGoods("50001").get("is_offline").getAsString());
	}

	@Test
	public void editsAGoodsItemAndTheDetailShowsTheChange() throws Exception {
		GoodsActivity goods = openGoods(home());
		GoodEditActivity edit = openEdit(openDetail(goods, 0));
		assertEquals("矿泉水 550ml", text(edit, R.id.et_name));
		assertEquals("2.00", text(edit, R.id.et_price));
		assertEquals("1箱=24瓶=24瓶", text(edit, R.id.tv_conversion));

		type(edit, R.id.et_name, "矿泉水 1.5L");
		type(edit, R.id.et_price, "3.50");
		setConversion(edit, "12", "12");
		// The picked picture is added to the item's one stored picture, which is why two are
		// expected.
		pickPicture(edit, R.id.iv_add_pic);
		RecyclerView pics = edit.findViewById(R.id.rv_show_goods_pic);
		Backend.waitUntil(() -> pics.getAdapter().getItemCount() == 2);
		edit.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// The detail is reopened from the same goods list, so the changes are read back from the
		// backend.
		GoodDetailsNewActivity again = openDetail(goods, 0);
		assertEquals("矿泉水 1.5L", text(again, R.id.tv_name));
		assertEquals("3.50", text(again, R.id.tv_price));
		assertEquals("1箱=12瓶=12瓶", text(again, R.id.tv_conversion));
		// The edit does not touch the category, so it keeps its stored value.
		assertEquals("drink", storedGoods("50001").get("category").getAsString());
	}

	@Test
	public void anEditThatLeavesTheConversionAloneKeepsIt() {
		GoodEditActivity edit = openEdit(openDetail(openGoods(home()), 0));
		RecyclerView pics = edit.findViewById(R.id.rv_show_goods_pic);
		// Waits for the stored picture to load before saving.
		Backend.waitUntil(() -> pics.getAdapter().getItemCount() == 1);
		type(edit, R.id.et_name, "矿泉水 1.5L");
		edit.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(edit::isFinishing);
		// conversion_relation is stored as a JSON string. When the dialog is never opened, both
		// counts keep their stored value of 24.
		JsonObject conversion = new JsonParser().parse(storedGoods("50001").get("conversion_relation").getAsString())
				.getAsJsonObject();
		assertEquals("24", conversion.get("sale_unit").getAsString());
		assertEquals("24", conversion.get("min_pack_unit").getAsString());
	}

	@Test
	public void anItemSavedWithoutPicturesOrStockWarningStillFillsTheEditForm() {
		GoodsActivity goods = openGoods(home());
		// Removes the fields from the live stored object, so the detail and edit screens are
		// served an item without them.
		storedGoods("50001").remove("pic_detail_info");
		storedGoods("50001").remove("stock_warning");
		GoodEditActivity edit = openEdit(openDetail(goods, 0));
		assertEquals("矿泉水 550ml", text(edit, R.id.et_name));
		assertEquals("2.00", text(edit, R.id.et_price));
		assertEquals("1箱=24瓶=24瓶", text(edit, R.id.tv_conversion));
		// A missing stock warning leaves the field empty.
		assertEquals("", text(edit, R.id.et_stock_call));
	}

	@Test
	public void theEditFormRefusesAZeroSaleCountAndDecimalStockWarningsAndDiscounts() {
		GoodEditActivity edit = openEdit(openDetail(openGoods(home()), 0));
		setConversion(edit, "00", "12");
		assertEquals("销售单位数量不能为0", ShadowToast.getTextOfLatestToast());
		// After the refusal, the conversion loaded from storage is still shown.
		assertEquals("1箱=24瓶=24瓶", text(edit, R.id.tv_conversion));

		type(edit, R.id.et_stock_call, "1.5");
		edit.findViewById(R.id.tv_submit).performClick();
		assertEquals("库存预警需为整数", ShadowToast.getTextOfLatestToast());
		// A whole-number stock warning passes, so the check moves on to the discount.
		type(edit, R.id.et_stock_call, "10");
		type(edit, R.id.et_discount, "8.5");
		edit.findViewById(R.id.tv_submit).performClick();
		assertEquals("折扣需为整数", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Nothing was saved: the stored stock warning and discount keep their earlier values.
		assertEquals("0.1", storedGoods("50001").get("stock_warning").getAsString());
		assertEquals("0.00", storedGoods("50001").get("discount").getAsString());
	}

	@Test
	public void restocksAGoodsItem() {
		GoodsActivity goods = openGoods(home());
		GoodDetailsNewActivity detail = openDetail(goods, 0);
		detail.findViewById(R.id.tv_buhuo).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		GoodReplenishmentActivity restock = Robolectric.buildActivity(GoodReplenishmentActivity.class, intent).setup().get();
		assertEquals("矿泉水 550ml", text(restock, R.id.tv_goods_name));
		assertEquals("6901234567892", text(restock, R.id.tv_barcode));

		type(restock, R.id.et_purchase_price, "1.10");
		type(restock, R.id.et_number, "24");
		restock.findViewById(R.id.tv_expiration_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 appears as the third month in the log's
		// production_date.
		picker.updateDate(2025, 2, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's date callback before saving, so the chosen date is already on
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		type(restock, R.id.et_jxs, "城南批发");
		restock.findViewById(R.id.tv_save).performClick();
		Backend.waitUntil(restock::isFinishing);
		assertEquals("补货成功！", ShadowToast.getTextOfLatestToast());
		JsonObject stored = storedGoods("50001");
		// Stock rises from 48 by the 24 restocked, giving 72, and the cost price takes the
		// purchase price entered.
		assertEquals("72", stored.get("sale_qty").getAsString());
		assertEquals("1.10", stored.get("cost_price").getAsString());
		JsonObject log = backend.table("stock_logs").get(0).getAsJsonObject();
		assertEquals("2025-03-01", log.get("production_date").getAsString());
		assertEquals("城南批发", log.get("supplier").getAsString());
		// The reopened detail reads the new stock back from the backend.
		assertEquals("72", text(openDetail(goods, 0), R.id.tv_stock));
	}

	/** Calls a method of the page's jsObj bridge as the page's script does. */
	private static void callPage(WebViewTGActivity page, String method, String arg) throws Exception {
		// The page registers its bridge under the name jsObj, and the shadow returns that object.
		Object jsObj = shadowOf((WebView) page.findViewById(R.id.onlcon_web)).getJavascriptInterface("jsObj");
		// Looks up the one-String-parameter method by name and opens access to it, so the call
		// works whatever the bridge class's visibility.
		Method m = jsObj.getClass().getDeclaredMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(jsObj, arg);
		// Idling the main looper runs any work the bridge posted to the UI thread before the test
		// reads the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastUrl(WebViewTGActivity page) {
		// Every loadUrl call appears here, including the javascript: calls the page receives.
		return shadowOf((WebView) page.findViewById(R.id.onlcon_web)).getLastLoadedUrl();
	}

	@Test
	public void stockTakePageOpensForTheStoreAndUploadsAndSharesForIt() throws Exception {
		FunctionHighActivity home = home();
		home.findViewById(R.id.inventory).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		WebViewTGActivity page = Robolectric.buildActivity(WebViewTGActivity.class, intent).setup().get();
		assertEquals("盘点", text(page, R.id.tvTitle));
		// The stock-take page is addressed by the logged-in store's member id.
		assertEquals(backend.url() + "/openapi/h5/b/inventory?member_id=10001", lastUrl(page));

		// uploadImg takes the name of the page's callback. The picked picture's result comes back
		// as a javascript: URL that calls that callback with JSON.
		callPage(page, "uploadImg", "onUploaded");
		Backend.pickPicture(page);
		Backend.waitUntil(() -> lastUrl(page).startsWith("javascript:onUploaded("));
		JsonObject uploaded = new JsonParser()
				.parse(lastUrl(page).replaceAll("^javascript:onUploaded\\((.*)\\)$", "$1")).getAsJsonObject();
		// doc_path is the backend's storage path ending in the returned doc_id.
		assertEquals(backend.url() + "/ops-storage/storage/file/" + uploaded.get("doc_id").getAsString(),
				uploaded.get("doc_path").getAsString());

		// share takes a JSON string with title, desc, imgPath and url, and shows a dialog of share
		// targets.
		callPage(page, "share", "{\"title\":\"盘点结果\",\"desc\":\"本月盘点\",\"imgPath\":\"http://x/a.png\",\"url\":\"http://x/p\"}");
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.btn_weixin_friend).performClick();
		// The share target starts a chooser. The actual send intent is in its EXTRA_INTENT, with
		// the title as subject and the page url inside the text.
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("盘点结果", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://x/p"));
	}

	@Test
	public void purchaseHistoryPageOpensForTheGoodsItem() {
		GoodDetailsNewActivity detail = openDetail(openGoods(home()), 0);
		detail.findViewById(R.id.tv_pandian).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		WebViewTGActivity page = Robolectric.buildActivity(WebViewTGActivity.class, intent).setup().get();
		// The per-item page is addressed by the store id and the item's goods id.
		assertEquals(backend.url() + "/openapi/h5/b/inventory/goodsInventory?stores_id=10001&goods_id=50001", lastUrl(page));
	}
}
