/*
 * Robolectric tests that drive the app's session flows against the StoreBackend that Backend hands
 * out. They cover the update prompt and its APK download, cancelling an update on home,
 * registering a store through a web page that uploads a photo, the help and ad pages, the home
 * tiles and counts, logging out, and a token-expired reply. The shared helpers work on whatever
 * alert dialog is showing and call the page's JavaScript bridge by reflection, then idle the main
 * looper so posted work runs before the asserts. Some checks read static app state
 * (MainActivity.app_token, StoreInfoLoader balances, AppConstants.pendingUrl), so each test sets
 * up its backend through Backend first.
 */
package com.store.app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.activity.AccountCheckingActivity;
import com.store.app.activity.CashierActivity;
import com.store.app.activity.GoodsActivity;
import com.store.app.activity.HomeCaptureActivity;
import com.store.app.activity.MembersActivity;
import com.store.app.activity.MessageDispitchActivity;
import com.store.app.activity.PaymentActivity;
import com.store.app.activity.ScalePromotion_funActivity;
import com.store.app.activity.SetActivity;
import com.store.app.activity.SpecialSell_newActivity;
import com.store.app.activity.StoresActivity;
import com.store.app.activity.TaskActivity;
import com.store.app.activity.TheBuyOrderActivity;
import com.store.app.activity.TheSellOrderActivity;
import com.store.app.activity.WebViewAdActivity;
import com.store.app.activity.WebViewBookedActivity;
import com.store.app.activity.WebViewHYDActivity;
import com.store.app.activity.WebViewLLMActivity;
import com.store.app.activity.WebViewMoreActivity;
import com.store.app.activity.WebViewRegistActivity;
import com.store.app.activity.WebViewTGActivity;
import com.store.app.broadcast.CompleteService;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.AppConstants;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/**
	 * Returns the most recent alert dialog only while it is showing, else null, so waitUntil(() ->
	 * dialog() != null) waits for a visible prompt rather than one already dismissed.
	 */
	private static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/**
	 * Needs a showing dialog, since dialog() returns null otherwise and the click would throw;
	 * idling afterwards lets the click's posted work, such as finishing or starting a service,
	 * happen before the caller asserts.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the bridge object registered under "jsObj" the way the page script would, with one
	 * String argument; getMethod finds only public methods, and setAccessible still lets the call
	 * through when the bridge class itself is not public.
	 */
	private static void callPage(WebView webView, String method, String arg) throws Exception {
		Object jsObj = shadowOf(webView).getJavascriptInterface("jsObj");
		java.lang.reflect.Method m = jsObj.getClass().getMethod(method, String.class);
		m.setAccessible(true);
		m.invoke(jsObj, arg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes version_code 2 and the download path into the backend's version record; the tests
	 * below expect the app to react to this record with an update prompt.
	 */
	private static void offerVersion(StoreBackend backend, String downloadPath) {
		backend.version().addProperty("version_code", 2);
		backend.version().addProperty("download_path", downloadPath);
	}

	@Test
	public void aNewerVersionAsksToUpdateAndOkDownloadsTheApk() {
		StoreBackend backend = Backend.fresh();
		String apk = backend.url() + "/apk/store.apk";
		offerVersion(backend, apk);
		// The device's download manager.
		PackageInfo downloads = new PackageInfo();
		// Only the package name is set; installing it makes the shadow package manager report the
		// downloads provider as present.
		downloads.packageName = "com.android.providers.downloads";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);

		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitUntil(() -> dialog() != null);
		// The prompt cannot be cancelled, so the user has to choose one of its buttons.
		assertFalse(shadowOf(dialog()).isCancelable());
		press(AlertDialog.BUTTON_POSITIVE);

		// OK starts CompleteService instead of enqueueing directly, so the test builds that
		// service from the captured intent and runs startCommand to get the download request.
		Intent service = shadowOf(launcher).getNextStartedService();
		assertEquals(CompleteService.class.getName(), service.getComponent().getClassName());
		CompleteService download = Robolectric.buildService(CompleteService.class, service).create().startCommand(0, 1).get();
		DownloadManager downloadManager = (DownloadManager) launcher.getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request is enqueued, and it points at the URL the backend offered.
		assertEquals(1, shadowOf(downloadManager).getRequestCount());
		assertEquals(apk, shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());

		// Another app's download ends meanwhile: the update goes on waiting for its own APK.
		download.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 4242L));
		// Idling delivers the broadcast for the foreign id 4242; the service must stay running and
		// show no toast, because the id is not that of its own request.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(download).isStoppedBySelf());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheUpdateOnHomeClosesTheApp() {
		Backend.loggedIn();
		// The login screen's own version check is answered before the new version is offered.
		Backend.waitUntil(() -> ShadowLog.getLogsForTag("store_main").stream().anyMatch(l -> l.msg.startsWith("onExecuteSuccess")));
		// The version record changes only now, so the prompt this test waits for comes from the
		// home screen.
		offerVersion(Backend.backend(), Backend.backend().url() + "/apk/store.apk");
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FunctionHighActivity.class)).setup().get();
		Backend.waitUntil(() -> dialog() != null);
		// The negative button of the update prompt finishes home rather than just closing the
		// dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void registeringANewStoreOpensItsPageAndUploadsAPhotoForIt() throws Exception {
		Backend.fresh();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The upload goes with the app token that the launch requests.
		Backend.waitUntil(() -> MainActivity.app_token != null && !MainActivity.app_token.isEmpty());
		launcher.findViewById(R.id.tv_regist_new_store).performClick();
		Intent open = shadowOf(launcher).getNextStartedActivity();
		WebViewRegistActivity regist = Robolectric.buildActivity(WebViewRegistActivity.class, open).setup().get();
		WebView webView = (WebView) regist.findViewById(R.id.onlcon_web);
		// The page URL comes from the static AppConstants.pendingUrl, which the launch sets to a
		// page on the test backend.
		assertEquals(AppConstants.pendingUrl, shadowOf(webView).getLastLoadedUrl());
		assertTrue(AppConstants.pendingUrl.startsWith(Backend.backend().url()));

		// "onUploaded" is the callback name the page passes; the result comes back as a loaded URL
		// of the form javascript:onUploaded({...}).
		callPage(webView, "uploadImg", "onUploaded");
		// The first item of the chooser is the gallery pick, which starts ACTION_PICK for a
		// result.
		shadowOf(dialog()).clickOnItem(0);
		Intent pick = shadowOf(regist).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = jpeg(new File(regist.getCacheDir(), "picked.jpg"));
		shadowOf(regist).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(regist).getNextStartedActivityForResult().intent;
		Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		// No crop screen runs, so the test writes a JPEG at UCrop's output URI itself before
		// returning that URI as the crop result.
		jpeg(new File(cropped.getPath()));
		shadowOf(regist).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

		Backend.waitUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onUploaded("));
		String loaded = shadowOf(webView).getLastLoadedUrl();
		// Strips the "javascript:onUploaded(" prefix and the closing ")" so that, for example,
		// javascript:onUploaded({"doc_id":"d1"}) becomes the JSON {"doc_id":"d1"}.
		JSONObject doc = new JSONObject(loaded.substring("javascript:onUploaded(".length(), loaded.length() - 1));
		assertTrue(doc.getString("doc_id").length() > 0);
		// Fetching doc_path from the backend and reading one byte shows that the uploaded file can
		// be served back.
		try (InputStream in = new URL(doc.getString("doc_path")).openStream()) {
			assertTrue(in.read() >= 0);
		}
	}

	/**
	 * Writes a 40×20 ARGB bitmap as a quality-90 JPEG; the parent directories are created first
	 * because the crop output path may point into a directory that does not exist yet.
	 */
	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void theHelpProblemAgreementAndAdPagesOpenTheirUrls() throws Exception {
		Backend.fresh();
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		launcher.findViewById(R.id.tv_problem).performClick();
		// The problem link opens the ad screen on the backend's /openapi/h5/b/problem page.
		assertEquals(Backend.backend().url() + "/openapi/h5/b/problem", loadedAdPage(shadowOf(launcher).getNextStartedActivity()));
		launcher.findViewById(R.id.ll_user_xieyi).performClick();
		assertEquals(AppConstants.HELP_URL_1007, loadedAdPage(shadowOf(launcher).getNextStartedActivity()));

		launcher.findViewById(R.id.tv_regist_new_store).performClick();
		WebViewRegistActivity page = Robolectric.buildActivity(WebViewRegistActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		// The page asks for an ad layer by passing JSON whose url field names the page to open.
		callPage((WebView) page.findViewById(R.id.onlcon_web), "openAdLayer", "{\"url\":\"" + AppConstants.ADS_URL + "\"}");
		assertEquals(AppConstants.ADS_URL, loadedAdPage(shadowOf(page).getNextStartedActivity()));
	}

	/**
	 * Asserts the intent targets WebViewAdActivity, builds that screen from it, and returns the
	 * last URL its WebView loaded.
	 */
	private static String loadedAdPage(Intent open) {
		assertEquals(WebViewAdActivity.class.getName(), open.getComponent().getClassName());
		WebViewAdActivity page = Robolectric.buildActivity(WebViewAdActivity.class, open).setup().get();
		return shadowOf((WebView) page.findViewById(R.id.onlcon_web)).getLastLoadedUrl();
	}

	@Test
	public void homeShowsTheStoreAndEveryTileOpensItsScreen() {
		Intent fromLogin = Backend.loggedIn();
		StoreBackend backend = Backend.backend();
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, fromLogin).setup().get();
		// The expected badge counts pc_orders rows whose status is "payed" and whose type is not
		// "2"; with three payed rows, one of them type 2, the badge reads "2".
		int payed = 0;
		for (JsonElement e : backend.table("pc_orders")) {
			JsonObject o = e.getAsJsonObject();
			if ("payed".equals(o.get("status").getAsString()) && !"2".equals(o.get("type").getAsString()))
				payed++;
		}
		TextView badge = (TextView) home.findViewById(R.id.tv_sell_number);
		String count = String.valueOf(payed);
		// Waits for the badge, the static gold balance and the task dot together, because the home
		// screen fills them in asynchronously.
		Backend.waitUntil(() -> count.equals(badge.getText().toString()) && StoreInfoLoader.goldBalance != null
				&& home.findViewById(R.id.task_dot).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(backend.store().getAsJsonObject("profile").get("stores_name").getAsString(),
				((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		JsonObject asset = backend.store().getAsJsonObject("asset");
		assertEquals(asset.get("voucher_balance").getAsInt(), StoreInfoLoader.voucherBalance);
		assertEquals(asset.get("gold").getAsString(), StoreInfoLoader.goldBalance);

		// Pairs each tile id with the screen it must start; WebViewTGActivity is the target of two
		// tiles.
		Object[][] tiles = { { R.id.cash_three, CashierActivity.class }, { R.id.type_goods, GoodsActivity.class },
				{ R.id.cash_two, PaymentActivity.class }, { R.id.inventory, WebViewTGActivity.class },
				{ R.id.cash_one, HomeCaptureActivity.class }, { R.id.wallet, AccountCheckingActivity.class },
				{ R.id.cash, TheSellOrderActivity.class }, { R.id.order, TheBuyOrderActivity.class },
				{ R.id.sales_promotion, ScalePromotion_funActivity.class }, { R.id.fun_shequ, SpecialSell_newActivity.class },
				{ R.id.about, StoresActivity.class }, { R.id.ll_family_card, MembersActivity.class },
				{ R.id.ll_task, TaskActivity.class }, { R.id.fun_wyp, WebViewBookedActivity.class },
				{ R.id.ll_shequ, WebViewLLMActivity.class }, { R.id.huiyiding, WebViewHYDActivity.class },
				{ R.id.ll_daiban, WebViewTGActivity.class }, { R.id.exchange, WebViewMoreActivity.class },
				{ R.id.message, MessageDispitchActivity.class }, { R.id.set, SetActivity.class } };
		for (Object[] tile : tiles) {
			home.findViewById((Integer) tile[0]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
			// Each started intent is consumed by getNextStartedActivity, so the next loop pass
			// sees only its own tile's intent; setup() runs the screen's create path to show that
			// it opens from that intent.
			Robolectric.buildActivity((Class<? extends Activity>) tile[1], started).setup();
		}
	}

	@Test
	public void loggingOutClearsTheSessionAndShowsTheForm() {
		Intent fromLogin = Backend.loggedIn();
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, fromLogin).setup().get();
		home.findViewById(R.id.set).performClick();
		SetActivity settings = Robolectric.buildActivity(SetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.quit).performClick();
		// Confirms the quit prompt.
		press(AlertDialog.BUTTON_POSITIVE);

		assertTrue(settings.isFinishing());
		// Logging out empties the local members table.
		assertTrue(new DatabaseDao(new DatabaseHelper(settings)).queryMembers().isEmpty());
		assertLoggedOut(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void aReplyThatTheTokenExpiredLogsOut() {
		Intent fromLogin = Backend.loggedIn();
		// Sessions expire before home is built, so home's first requests get the token-expired
		// reply.
		Backend.backend().expireSessions();
		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, fromLogin).setup().get();
		Backend.waitUntil(home::isFinishing);
		assertLoggedOut(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Logging out writes empty strings to user_token and member_id rather than removing them; a
	 * removed key would return the null default and fail these asserts. The login screen is then
	 * built and given a second of looper time, after which main_img must be gone, meaning the form
	 * is shown.
	 */
	private static void assertLoggedOut(Intent next) {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals("", prefs.getString("user_token", null));
		assertEquals("", prefs.getString("member_id", null));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, login.findViewById(R.id.main_img).getVisibility());
		// Each reply that finds the token expired sends the same log-out; none opens home.
		for (Intent after; (after = shadowOf(login).getNextStartedActivity()) != null;)
			assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
	}
}
