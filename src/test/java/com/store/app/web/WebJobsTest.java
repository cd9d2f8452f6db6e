/*
 * Robolectric tests for the screens that show web pages. Each screen is opened from the home
 * screen with the OpenScreens helpers. A test checks the URL its WebView loaded, built from
 * AppConstants, and then plays the page's part, either by calling the registered jsObj bridge
 * through reflection or by passing a link to the WebViewClient. The intents that start are built
 * into the next screen, and the results are read from views, toasts, the javascript: URLs loaded
 * back into the page, and the backend's JSON tables.
 */
package com.store.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.OpenScreens;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.activity.FreeDetailsWebViewActivity;
import com.store.app.activity.FreeScanActivity;
import com.store.app.activity.WebViewLLMActivity;
import com.store.app.activity.HuoPingCreateActivity;
import com.store.app.activity.OrderDetailsActivity;
import com.store.app.activity.TheSingleOrderActivity;
import com.store.app.activity.WebViewBookedDetailsActivity;
import com.store.app.activity.HYDCaptureActivity;
import com.store.app.activity.WebViewHYDActivity;
import com.store.app.activity.RechargePayActivity;
import com.store.app.activity.ShoppingCarActivity;
import com.store.app.activity.WebViewBookedActivity;
import com.store.app.activity.WebViewWYPSearchActivity;
import com.store.app.activity.WebViewMoreActivity;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.bean.ShoppingInfo;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.AppConstants;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends OpenScreens {

	/** Calls a jsObj bridge method of the screen's web view as the page's script does. */
	private static void callPage(WebView web, String method, String arg) throws Exception {
		// The bridge is the object the screen registered under the name jsObj, fetched from the
		// WebView's shadow.
		Object bridge = shadowOf(web).getJavascriptInterface("jsObj");
		// Only a declared method taking one String is found; a missing name throws
		// NoSuchMethodException.
		Method m = bridge.getClass().getDeclaredMethod(method, String.class);
		// Access is forced so the call works whatever the method's visibility.
		m.setAccessible(true);
		m.invoke(bridge, arg);
		// Running the main looper's queued work means any dialog, started screen or loaded URL the
		// bridge posted is in place before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void promotesTheStoreAndSharesItsPage() throws Exception {
		WebViewTGActivity promote = open(home(), R.id.ll_daiban, WebViewTGActivity.class);
		WebView web = (WebView) promote.findViewById(R.id.onlcon_web);
		// The promotion page is addressed by the store's member id.
		assertEquals(AppConstants.baseUrl + "/openapi/h5/b/generalize?stores_id=" + MainActivity.member_id,
				shadowOf(web).getLastLoadedUrl());
		// The app's base URL lies on the test backend, so the pages' data calls reach it.
		assertTrue(AppConstants.baseUrl.startsWith(Backend.backend().url()));

		callPage(web, "share", "{\"title\":\"便民小店\",\"desc\":\"社区便利店\",\"imgPath\":\"http://img/1.jpg\",\"url\":\"http://shop/10001\"}");
		Dialog share = ShadowDialog.getLatestDialog();
		// Sharing to WeChat friends goes through a system chooser, whose EXTRA_INTENT carries the
		// actual send intent with the title as subject and the page URL in the text.
		share.findViewById(R.id.btn_weixin_friend).performClick();
		Intent chooser = shadowOf(promote).getNextStartedActivity();
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("便民小店", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://shop/10001"));
		// The expected toast text begins with a space.
		assertEquals(" 分享成功啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topsUpAPhoneFromTheBalance() throws Exception {
		WebViewMoreActivity more = open(home(), R.id.exchange, WebViewMoreActivity.class);
		WebView web = (WebView) more.findViewById(R.id.onlcon_web);
		assertEquals(AppConstants.baseUrl + AppConstants.MORE_URL + MainActivity.member_id, shadowOf(web).getLastLoadedUrl());

		// The page hands over the number, the product and its discounted price.
		callPage(web, "mobileFeeRecharge", "{\"mobile\":\"13912345678\",\"title\":\"话费50元\",\"discount_price\":\"49.50\",\"goods_id\":\"98001\",\"market_price\":\"50.00\"}");
		Intent next = shadowOf(more).getNextStartedActivity();
		RechargePayActivity pay = build(RechargePayActivity.class, next);
		TextView usable = (TextView) pay.findViewById(R.id.tv_usable_money);
		// The usable balance loads asynchronously; paying is checked only once it shows.
		Backend.waitUntil(() -> usable.getText().toString().equals("1200.00元"));
		// The pay button shows the discounted price, 49.50, not the market price of 50.00.
		assertEquals("确认支付 ¥49.50", ((TextView) pay.findViewById(R.id.bt_pay)).getText().toString());
		pay.findViewById(R.id.bt_pay).performClick();
		Backend.waitUntil(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The balance drops from 1200.00 by 49.50 to 1150.50.
		assertEquals("1150.50", Backend.backend().store().getAsJsonObject("asset").get("cash_balance").getAsString());
	}

	@Test
	public void browsesTheWholesaleMarketByCategoryAndSearch() throws Exception {
		WebViewBookedActivity market = open(home(), R.id.fun_wyp, WebViewBookedActivity.class);
		WebView web = (WebView) market.findViewById(R.id.onlcon_web);
		String area = StoreInfoLoader.areaId;
		assertEquals(AppConstants.baseUrl + AppConstants.WHOLESALE_INDEX_URL + area, shadowOf(web).getLastLoadedUrl());

		market.findViewById(R.id.ll_type).performClick();
		GridView grid = (GridView) market.findViewById(R.id.bookedclassify_gridview);
		// The category grid is filled asynchronously and is expected to hold three categories.
		Backend.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The second category, 零食, opens the search screen with a category URL for this area.
		shadowOf(grid).performItemClick(1);
		Intent category = shadowOf(market).getNextStartedActivity();
		assertEquals(WebViewWYPSearchActivity.class.getName(), category.getComponent().getClassName());
		String url = AppConstants.baseUrl + AppConstants.WHOLESALE_CATEGORY_URL + area + "&category=零食";
		assertEquals(url, category.getStringExtra("url"));
		WebViewWYPSearchActivity page = build(WebViewWYPSearchActivity.class, category);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.onlcon_web)).getLastLoadedUrl());

		EditText search = (EditText) market.findViewById(R.id.et_search);
		search.setText("矿泉水");
		// The search action opens a search URL that carries the area, the android channel and the
		// raw keyword.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(AppConstants.baseUrl + "/openapi/h5/b/wholesale/search?area_id=" + area + "&channel=android&keyword=矿泉水",
				shadowOf(market).getNextStartedActivity().getStringExtra("url"));

		// The page's scan call starts the scan screen with the goods code taken from the JSON.
		callPage(web, "scan", "{\"goods_code\":\"G1\",\"goods_url\":\"http://goods/1\",\"amount\":\"1\"}");
		Intent scan = shadowOf(market).getNextStartedActivity();
		assertEquals(FreeScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("G1", scan.getStringExtra("goods_code"));
	}

	@Test
	public void opensHuiYiDingWithItsCodeScanAndPosition() throws Exception {
		// A fixed GPS position is set before the screen opens, so the later GPS call can report
		// it.
		Backend.placeDeviceAt(LocationManager.GPS_PROVIDER, 22.54, 113.94);
		FunctionHighActivity home = home();
		home.findViewById(R.id.huiyiding).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		String url = next.getStringExtra("url");
		// The login-check URL is built on serverHost, not baseUrl, and carries the admin flag.
		assertEquals(AppConstants.serverHost + "/checklogin?channel=android&isAdmin=" + MainActivity.is_admin, url);
		WebViewHYDActivity hyd = build(WebViewHYDActivity.class, next);
		WebView web = (WebView) hyd.findViewById(R.id.onlcon_web);
		Backend.waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));

		// getCode makes the backend issue one code, which the screen passes back by loading
		// javascript:callback with that code.
		callPage(web, "getCode", url);
		Backend.waitUntil(() -> Backend.backend().table("hyd_codes").size() == 1);
		String code = Backend.backend().table("hyd_codes").get(0).getAsJsonObject().get("code").getAsString();
		Backend.waitUntil(() -> ("javascript:callback(\"" + code + "\")").equals(shadowOf(web).getLastLoadedUrl()));

		// The argument is the name of the page function that receives the scan result.
		callPage(web, "startScanActivity", "onScan");
		Intent scan = shadowOf(hyd).getNextStartedActivity();
		HYDCaptureActivity capture = build(HYDCaptureActivity.class, scan);
		// Decoding on the capture screen loads that function with the decoded text as its
		// argument.
		capture.handleDecode(new Result("6901234567892", null, null, BarcodeFormat.QR_CODE), null);
		assertEquals("javascript:onScan(\"6901234567892\")", shadowOf(web).getLastLoadedUrl());

		callPage(web, "getGPSInfo", "onGps");
		String gps = shadowOf(web).getLastLoadedUrl();
		// The GPS reply calls the named function with the position's latitude and longitude.
		assertTrue(gps, gps.startsWith("javascript:onGps(") && gps.contains("22.54") && gps.contains("113.94"));
	}

	/** The wholesale market's detail page for the given URL, opened as the page navigates to it. */
	private WebViewBookedDetailsActivity wholesaleDetail(String detailUrl) {
		// Opens a fresh market screen from home first.
		return wholesaleDetail(open(home(), R.id.fun_wyp, WebViewBookedActivity.class), detailUrl);
	}

	private WebViewBookedDetailsActivity wholesaleDetail(WebViewBookedActivity market, String detailUrl) {
		WebView web = (WebView) market.findViewById(R.id.onlcon_web);
		// Returning true means the market screen handles the detail link itself by starting the
		// detail screen, rather than loading it in its own WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, detailUrl));
		Intent next = shadowOf(market).getNextStartedActivity();
		// The detail screen receives the same URL as an extra.
		assertEquals(detailUrl, next.getStringExtra("url"));
		return build(WebViewBookedDetailsActivity.class, next);
	}

	@Test
	public void startsAGroupBuyFromAWholesaleItem() throws Exception {
		WebViewBookedDetailsActivity detail = wholesaleDetail(AppConstants.baseUrl + "/openapi/h5/b/wholesale/detail?goods_id=94001");
		callPage((WebView) detail.findViewById(R.id.onlcon_web), "initiateGroup", "94001");
		Intent next = shadowOf(detail).getNextStartedActivity();
		HuoPingCreateActivity create = build(HuoPingCreateActivity.class, next);
		// The goods data loads asynchronously; the name shows once it has arrived.
		Backend.waitUntil(() -> "东北大米 10kg".equals(((TextView) create.findViewById(R.id.huoping_tv_name)).getText().toString()));
		EditText num = (EditText) create.findViewById(R.id.huoping_relat3_num);
		// The quantity starts at 5 for this goods item.
		assertEquals("5", num.getText().toString());
		// A cleared quantity box counts as 0: plus makes it 1, minus leaves it as it is.
		num.setText("");
		create.findViewById(R.id.huoping_relat3_add).performClick();
		assertEquals("1", num.getText().toString());
		num.setText("");
		create.findViewById(R.id.huoping_relat3_min).performClick();
		assertEquals("", num.getText().toString());
		num.setText("5");

		EditText price = (EditText) create.findViewById(R.id.huoping_edit_money);
		price.setText("70");
		create.findViewById(R.id.huoping_tv_post).performClick();
		// A price of 70 is refused as not below the suggested retail price; 60 is accepted.
		assertEquals("请输入小于建议零售价的团购价！", ShadowToast.getTextOfLatestToast());
		price.setText("60");
		// One plus press takes the quantity from 5 to 6, which is stored as qty_limit.
		create.findViewById(R.id.huoping_relat3_add).performClick();
		// The closing time is now plus 24 hours (24 × 3600000 ms), formatted as the stored
		// closing_time.
		String closing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 24 * 3600000L));
		((TextView) create.findViewById(R.id.huoping_relat4_date)).setText(closing);
		create.findViewById(R.id.huoping_tv_post).performClick();
		Backend.waitUntil(create::isFinishing);
		Intent orders = shadowOf(create).getNextStartedActivity();
		assertEquals(TheSingleOrderActivity.class.getName(), orders.getComponent().getClassName());
		// Index 3 selects the tab of the order list where the new group buy is shown.
		assertEquals("3", orders.getStringExtra("showFragmentIndex"));
		JsonArray groups = Backend.backend().table("group_orders");
		JsonObject group = groups.get(groups.size() - 1).getAsJsonObject();
		assertEquals("94001", group.get("goods_id").getAsString());
		assertEquals("activing", group.get("status").getAsString());
		assertEquals(closing, group.get("closing_time").getAsString());
		assertEquals(6, group.get("qty_limit").getAsInt());
		assertEquals(60, group.get("retail_price").getAsDouble(), 0.001);
	}

	@Test
	public void givesAFreeItemToAConsumerByCard() throws Exception {
		WebViewLLMActivity free = open(home(), R.id.ll_shequ, WebViewLLMActivity.class);
		WebView list = (WebView) free.findViewById(R.id.onlcon_web);
		// The free-item page URL begins with the free path and the store's area id.
		assertTrue(shadowOf(list).getLastLoadedUrl().startsWith(AppConstants.baseUrl + AppConstants.FREE_URL + StoreInfoLoader.areaId));
		String detailUrl = AppConstants.baseUrl + "/openapi/h5/b/free/detail?goods_id=FG1";
		assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, detailUrl));
		FreeDetailsWebViewActivity detail = build(FreeDetailsWebViewActivity.class,
				shadowOf(free).getNextStartedActivity());
		WebView web = (WebView) detail.findViewById(R.id.onlcon_web);

		// The bridge answers through the named page function, and its reply includes shop_taobao.
		callPage(web, "getTaobaoMemberName", "onTaobao");
		Backend.waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onTaobao("));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("shop_taobao"));

		callPage(web, "scan", "{\"goods_code\":\"FG1\",\"goods_url\":\"http://item/FG1\",\"amount\":\"1\"}");
		FreeScanActivity scan = build(FreeScanActivity.class, shadowOf(detail).getNextStartedActivity());
		// The code is a consumer's card code; the backend ties it to consumer 30002 and records
		// the free item for them.
		scan.handleDecode(new Result("MTH000002", null, null, BarcodeFormat.QR_CODE), null);
		Backend.waitUntil(scan::isFinishing);
		assertEquals("已发送短信!", ShadowToast.getTextOfLatestToast());
		JsonArray records = Backend.backend().table("free_get_records");
		JsonObject record = records.get(records.size() - 1).getAsJsonObject();
		assertEquals("30002", record.get("consumer_id").getAsString());
		assertEquals("FG1", record.get("goods_code").getAsString());
	}

	@Test
	public void putsWholesaleGoodsInTheCartAndOrdersThem() throws Exception {
		WebViewBookedActivity market = open(home(), R.id.fun_wyp, WebViewBookedActivity.class);
		// Two goods from one supplier are put in the cart, each through its own detail screen.
		putInCart(market, "91001");
		WebViewBookedDetailsActivity detail = putInCart(market, "91002");
		// The detail screen's cart counter shows 2 after the second item is added.
		assertEquals("2", ((TextView) detail.findViewById(R.id.tv_sell_number)).getText().toString());

		detail.findViewById(R.id.tv_shopping_car).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		ShoppingCarActivity cart = build(ShoppingCarActivity.class, next);
		ListView groups = (ListView) cart.findViewById(R.id.lv);
		// Both goods sit under one supplier group.
		assertEquals(1, groups.getAdapter().getCount());
		ShoppingInfo supplier = (ShoppingInfo) groups.getAdapter().getItem(0);
		// The supplier's starting price loads asynchronously, and ordering is attempted only after
		// it shows.
		Backend.waitUntil(() -> "100.00".equals(supplier.getStarting_price()));
		// The order count taken before paying shows that exactly one order is added.
		int before = Backend.backend().table("wyp_orders").size();
		cart.findViewById(R.id.btnPay).performClick();
		Backend.waitUntil(cart::isFinishing);
		Intent orders = shadowOf(cart).getNextStartedActivity();
		assertEquals(TheSingleOrderActivity.class.getName(), orders.getComponent().getClassName());
		// Index 1 selects the wholesale orders tab.
		assertEquals("1", orders.getStringExtra("showFragmentIndex"));
		JsonArray all = Backend.backend().table("wyp_orders");
		assertEquals(before + 1, all.size());
		JsonObject order = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("90001", order.get("supplier_id").getAsString());
		assertEquals("86.80", order.get("total_fee").getAsString());
		assertTrue(order.get("goods").toString().contains("\"goods_stock_id\":\"93002\""));

		TheSingleOrderActivity wholesaleOrders = build(TheSingleOrderActivity.class, orders);
		ListView list = (ListView) wholesaleOrders.findViewById(R.id.lv_goods);
		// The list's adapter is wrapped for header views, so the wait reads the wrapped adapter's
		// count.
		Backend.waitUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		// Positions in the wrapping adapter count header views first; row 1 opens the order's
		// details.
		list.getAdapter().getView(1, null, list).findViewById(R.id.ll_contain).performClick();
		ListView goods = (ListView) build(OrderDetailsActivity.class,
				shadowOf(wholesaleOrders).getNextStartedActivity()).findViewById(R.id.lv);
		// The order's two goods are listed in the order they were added.
		Backend.waitUntil(() -> goods.getAdapter().getCount() == 2);
		assertEquals("矿泉水 550ml*24", goodsName(goods, 0));
		assertEquals("食用油 5L", goodsName(goods, 1));
	}

	@Test
	public void aFailedOrderKeepsTheUncheckedGoodsInTheCart() throws Exception {
		WebViewBookedActivity market = open(home(), R.id.fun_wyp, WebViewBookedActivity.class);
		putInCart(market, "91001");
		WebViewBookedDetailsActivity detail = putInCart(market, "91002");
		detail.findViewById(R.id.tv_shopping_car).performClick();
		ShoppingCarActivity cart = build(ShoppingCarActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView groups = (ListView) cart.findViewById(R.id.lv);
		// The goods of the first supplier group, built from a fresh group row.
		ListView goods = (ListView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.lv);
		// Clicking the second item's check box changes its checked state before ordering.
		goods.getAdapter().getView(1, null, goods).findViewById(R.id.c_check_lin).performClick();
		// The checked item leaves the market before the order is sent, so the order is refused.
		Backend.backend().table("wyp_goods").remove(0);
		cart.findViewById(R.id.btnPay).performClick();
		// The backend refuses the order and names the goods id it could not find.
		Backend.waitUntil(() -> "记录不存在:goods_id=91001".equals(ShadowToast.getTextOfLatestToast()));

		// After the refusal the group and both items are still in the cart, the second one being
		// 食用油 5L.
		assertEquals(1, groups.getAdapter().getCount());
		ListView shown = (ListView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.lv);
		assertEquals(2, shown.getAdapter().getCount());
		assertEquals("食用油 5L", ((TextView) shown.getAdapter().getView(1, null, shown).findViewById(R.id.txt_name)).getText().toString());
	}

	@Test
	public void aWholesaleItemWithoutAMinimumIsCountedAndPutInTheCart() throws Exception {
		WebViewBookedActivity market = open(home(), R.id.fun_wyp, WebViewBookedActivity.class);
		// With no minimum quantity on the first goods item, the counts below start and step by
		// one.
		Backend.backend().table("wyp_goods").get(0).getAsJsonObject().remove("min_buy_qty");
		WebViewBookedDetailsActivity detail = wholesaleDetail(market,
				AppConstants.baseUrl + "/openapi/h5/b/wholesale/detail?goods_id=91001");
		detail.findViewById(R.id.tv_join_car).performClick();
		// The quantity picker is a popup window; its content view holds the count and the buttons.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's button gets its label once the goods data has arrived.
		Backend.waitUntil(() -> "加入购物车".equals(((TextView) popup.findViewById(R.id.bt_submit)).getText().toString()));
		// The count starts at 1 and steps by one.
		popup.findViewById(R.id.tv_add).performClick();
		popup.findViewById(R.id.tv_add).performClick();
		popup.findViewById(R.id.tv_reduce).performClick();
		// 1 + 1 + 1 − 1 = 2.
		assertEquals("2", ((TextView) popup.findViewById(R.id.tv_buy_count)).getText().toString());
		popup.findViewById(R.id.bt_submit).performClick();

		// In the cart, plus and minus step by one.
		detail.findViewById(R.id.tv_shopping_car).performClick();
		ShoppingCarActivity cart = build(ShoppingCarActivity.class, shadowOf(detail).getNextStartedActivity());
		ListView groups = (ListView) cart.findViewById(R.id.lv);
		// The cart row starts at the 2 chosen, goes to 3 after plus and back to 2 after minus.
		assertEquals("2", ((TextView) cartRow(groups).findViewById(R.id.btnContent)).getText().toString());
		cartRow(groups).findViewById(R.id.btnAdd).performClick();
		assertEquals("3", ((TextView) cartRow(groups).findViewById(R.id.btnContent)).getText().toString());
		cartRow(groups).findViewById(R.id.btnJian).performClick();
		assertEquals("2", ((TextView) cartRow(groups).findViewById(R.id.btnContent)).getText().toString());
	}

	/** The cart's first goods row, as shown. */
	private static View cartRow(ListView groups) {
		// A new row view is built on each call, so the counts read reflect the adapter's current
		// data.
		ListView goods = (ListView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.lv);
		return goods.getAdapter().getView(0, null, goods);
	}

	/** Opens the wholesale item's detail page from the market and puts one of it in the cart. */
	private WebViewBookedDetailsActivity putInCart(WebViewBookedActivity market, String goodsId) {
		WebViewBookedDetailsActivity detail = wholesaleDetail(market,
				AppConstants.baseUrl + "/openapi/h5/b/wholesale/detail?goods_id=" + goodsId);
		detail.findViewById(R.id.tv_join_car).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The item is added with the popup's starting count, once the popup is ready.
		Backend.waitUntil(() -> "加入购物车".equals(((TextView) popup.findViewById(R.id.bt_submit)).getText().toString()));
		popup.findViewById(R.id.bt_submit).performClick();
		return detail;
	}

	private static String goodsName(ListView goods, int row) {
		// A fresh row view is built for the given position to read its goods name.
		return ((TextView) goods.getAdapter().getView(row, null, goods).findViewById(R.id.order_details_goods_name))
				.getText().toString();
	}
}
