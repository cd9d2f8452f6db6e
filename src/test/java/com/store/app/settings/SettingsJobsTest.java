/*
 * Runs the settings screen flows against the test backend: the store's QR code, changing or
 * binding the Taobao account, rating the store assistant, sending feedback with photos, and the
 * About screen. Each test logs in and opens home, taps 设置 to reach SetActivity, and follows the
 * activities the app starts through open(). Results are checked in the UI, in toasts, in the
 * backend's tables and in default shared preferences. Asynchronous replies are awaited with
 * Backend.waitUntil.
 */
package com.store.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.store.app.Backend;
import com.store.app.FunctionHighActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.activity.AboutUsActivity;
import com.store.app.activity.AdviceActivity;
import com.store.app.activity.BindTaoBaoAccountActivity;
import com.store.app.activity.ContactHelperActivity;
import com.store.app.activity.EditTaoBaoAccountActivity;
import com.store.app.activity.EvaluateServiceActivity;
import com.store.app.activity.SetActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Logs in on the backend and builds home from the intent a login would send.
	 */
	private static FunctionHighActivity home() {
		return Robolectric.buildActivity(FunctionHighActivity.class, Backend.loggedIn()).setup().get();
	}

	/** Taps 设置 on home; without a stored account_id the screen asks the server for the bound account. */
	private static SetActivity openSettings(FunctionHighActivity home, boolean accountKnown) {
		// Both keys are removed, and commit writes them at once, so the settings screen has no
		// account stored when it starts.
		if (!accountKnown)
			PreferenceManager.getDefaultSharedPreferences(home).edit().remove("account_id").remove("account_no").commit();
		home.findViewById(R.id.set).performClick();
		return Robolectric.buildActivity(SetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/**
	 * Takes the next activity that from started, checks it is screen, and builds and sets it up.
	 */
	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Scans external_accounts for the row of the logged-in member; returns null when none matches.
	 */
	private static JsonObject storeAccount() {
		for (JsonElement e : Backend.backend().table("external_accounts"))
			if (MainActivity.member_id.equals(e.getAsJsonObject().get("member_id").getAsString()))
				return e.getAsJsonObject();
		return null;
	}

	@Test
	public void settingsShowTheStoreQrCodeAndChangeTheTaobaoAccount() throws Exception {
		SetActivity settings = openSettings(home(), false);
		Bitmap qr = ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.iv_erweima)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// Decodes the QR image's pixels with ZXing; the code must hold the member id.
		assertEquals(MainActivity.member_id, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

		String bound = storeAccount().get("account_no").getAsString();
		// The bound account comes from the server because account_id was cleared, so the name
		// appears only after that reply.
		Backend.waitUntil(() -> bound.equals(text(settings, R.id.tv_taobao_name)));
		EditTaoBaoAccountActivity edit = open(settings, EditTaoBaoAccountActivity.class);
		assertEquals(bound, text(edit, R.id.et_taobao_account));
		edit.findViewById(R.id.submit).performClick();
		// The confirm dialog's tv_ok leads on to the bind screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
		BindTaoBaoAccountActivity bind = open(edit, BindTaoBaoAccountActivity.class);
		((EditText) bind.findViewById(R.id.et_taobao_account)).setText("new_taobao_name");
		bind.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(bind::isFinishing);
		assertEquals("new_taobao_name", storeAccount().get("account_no").getAsString());
		// The new name must reach both the backend row and the account_no kept in preferences.
		assertEquals("new_taobao_name", PreferenceManager.getDefaultSharedPreferences(bind).getString("account_no", ""));
	}

	@Test
	public void aStoreWithoutTaobaoAccountBindsOne() {
		FunctionHighActivity home = home();
		// With the member's account row gone, the settings screen finds no bound account and
		// starts the bind screen for a result.
		Backend.backend().table("external_accounts").remove(storeAccount());
		SetActivity settings = openSettings(home, false);
		// A one-slot array lets the lambda store the intent it found, since a lambda can only
		// assign to an element, not to a local.
		Intent[] started = new Intent[1];
		Backend.waitUntil(() -> (started[0] = Backend.startedForResult(settings, BindTaoBaoAccountActivity.class)) != null);
		Intent bindIntent = started[0];
		BindTaoBaoAccountActivity bind = Robolectric.buildActivity(BindTaoBaoAccountActivity.class, bindIntent).setup().get();
		((EditText) bind.findViewById(R.id.et_taobao_account)).setText("my_taobao");
		bind.findViewById(R.id.tv_submit).performClick();
		Backend.waitUntil(bind::isFinishing);
		// The bind screen's result is handed back to settings by hand, so settings can show the
		// new name.
		shadowOf(settings).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("my_taobao", text(settings, R.id.tv_taobao_name));
		assertEquals("my_taobao", storeAccount().get("account_no").getAsString());
		assertEquals("taobao", storeAccount().get("account_type_key").getAsString());
	}

	@Test
	public void theStoresAssistantIsShownAndRated() {
		SetActivity settings = openSettings(home(), true);
		settings.findViewById(R.id.ll_helper).performClick();
		ContactHelperActivity helper = open(settings, ContactHelperActivity.class);
		Backend.waitUntil(() -> !text(helper, R.id.tv_name).isEmpty());
		assertEquals("赵助理", text(helper, R.id.tv_name));
		helper.findViewById(R.id.submit).performClick();
		EvaluateServiceActivity evaluate = open(helper, EvaluateServiceActivity.class);
		// Ticks one box in each of the five rating groups before submitting.
		for (int id : new int[] { R.id.eva_speed_accept, R.id.eva_skill_common, R.id.eva_behaviour_accept, R.id.eva_active_bad,
				R.id.eva_work_accept })
			((CheckBox) evaluate.findViewById(id)).setChecked(true);
		evaluate.findViewById(R.id.eva_submit).performClick();
		Backend.waitUntil(evaluate::isFinishing);
		assertEquals("感谢您的评价！", ShadowToast.getTextOfLatestToast());
		JsonArray rated = Backend.backend().table("assistant_evaluations");
		assertEquals(1, rated.size());
		JsonObject rating = rated.get(0).getAsJsonObject();
		// The stored rating must hold the values for the ticked boxes: criteria_val1 3,
		// criteria_val2 2 and criteria_val4 1.
		assertEquals("3", rating.get("criteria_val1").getAsString());
		assertEquals("2", rating.get("criteria_val2").getAsString());
		assertEquals("1", rating.get("criteria_val4").getAsString());
	}

	/**
	 * Adds one photo: answers the picker with a new JPEG, then answers the crop request by writing
	 * a JPEG at the output URI the crop screen was given.
	 */
	private static void addPhoto(AdviceActivity advice) throws Exception {
		advice.findViewById(R.id.iv_addPhoto).performClick();
		Intent pick = shadowOf(advice).getNextStartedActivityForResult().intent;
		shadowOf(advice).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(jpeg(new File(advice.getCacheDir(), "picked.jpg")))));
		Intent crop = shadowOf(advice).getNextStartedActivityForResult().intent;
		Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		jpeg(new File(cropped.getPath()));
		shadowOf(advice).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
	}

	/**
	 * Writes a 40x40 JPEG at quality 90, creating parent folders, and returns the file.
	 */
	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static AdviceActivity openAdvice() {
		SetActivity settings = openSettings(home(), true);
		settings.findViewById(R.id.ll_advice).performClick();
		return open(settings, AdviceActivity.class);
	}

	@Test
	public void feedbackIsSentWithItsPhotos() throws Exception {
		AdviceActivity advice = openAdvice();
		addPhoto(advice);
		// Waiting until the first slot shows the photo makes sure the second photo goes to iv_two.
		Backend.waitUntil(() -> advice.findViewById(R.id.iv_one).getVisibility() == View.VISIBLE);
		addPhoto(advice);
		Backend.waitUntil(() -> advice.findViewById(R.id.iv_two).getVisibility() == View.VISIBLE);
		((EditText) advice.findViewById(R.id.et_content)).setText("收银页面希望能显示会员余额");
		advice.findViewById(R.id.bt_submit).performClick();
		Backend.waitUntil(advice::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

		JsonArray sent = Backend.backend().table("feedback");
		assertEquals(1, sent.size());
		JsonObject feedback = sent.get(0).getAsJsonObject();
		assertEquals("收银页面希望能显示会员余额", feedback.get("desc1").getAsString());
		// The contact sent is the store's mobile number from the backend.
		assertEquals(Backend.backend().store().get("mobile").getAsString(), feedback.get("contact").getAsString());
		// Attachments are sent as one comma-separated string, so two photos give two entries.
		assertEquals(2, feedback.get("attchment").getAsString().split(",").length);
		assertEquals(MainActivity.member_id, feedback.get("member_id").getAsString());
	}

	@Test
	public void feedbackWithoutTextIsRefused() {
		AdviceActivity advice = openAdvice();
		advice.findViewById(R.id.bt_submit).performClick();
		// Empty text is refused on the device: a toast, the screen stays open and no feedback row
		// is written.
		assertEquals("意见反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(advice.isFinishing());
		assertEquals(0, Backend.backend().table("feedback").size());
	}

	@Test
	public void aboutShowsTheAppVersion() {
		SetActivity settings = openSettings(home(), true);
		settings.findViewById(R.id.ll_about_us).performClick();
		AboutUsActivity about = open(settings, AboutUsActivity.class);
		// The About screen shows the version name with a "V " prefix.
		assertEquals("V 1.0", text(about, R.id.tv_version_name));
	}
}
