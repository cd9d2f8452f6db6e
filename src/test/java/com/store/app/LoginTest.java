/*
 * Robolectric tests of the launcher's SMS login against StoreBackend, each starting from
 * Backend.fresh(). requestCode and submit are the two halves of the form: typing the phone and
 * asking for a code, then typing a code, ticking the agreement and tapping 登录. The tests cover a
 * full login and the remembered login that follows it, an empty phone, a wrong code, the heartbeat
 * renewing the app token, and a server that cannot be reached.
 */
package com.store.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.store.app.http.StoreInfoLoader;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StoreBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The phone the tests log in with; StoreBackend.lastSmsCode is looked up by it.
	 */
	static final String PHONE = "13800000001";
	private StoreBackend backend;

	@Before
	public void setUp() {
		backend = Backend.fresh();
	}

	private MainActivity requestCode() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText(PHONE);
		login.findViewById(R.id.describe).performClick();
		// requestCode returns only once StoreBackend has issued a code for PHONE.
		Backend.waitUntil(() -> backend.lastSmsCode(PHONE) != null);
		return login;
	}

	private void submit(MainActivity login, String code) {
		((EditText) login.findViewById(R.id.verification)).setText(code);
		((CheckBox) login.findViewById(R.id.cb_xieyi)).setChecked(true);
		login.findViewById(R.id.register).performClick();
	}

	/** Runs the main looper until no request thread of the launcher is left running. */
	private static void finishRequests() {
		// Done when no live thread's class is declared inside MainActivity. A plain Thread has no
		// enclosing class and is not counted.
		Backend.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getEnclosingClass() == MainActivity.class);
		});
	}

	@Test
	public void logsInWithTheSmsCodeAndOpensHome() {
		MainActivity login = requestCode();
		submit(login, backend.lastSmsCode(PHONE));
		Backend.waitUntil(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(FunctionHighActivity.class.getName(), next.getComponent().getClassName());

		FunctionHighActivity home = Robolectric.buildActivity(FunctionHighActivity.class, next).setup().get();
		assertEquals("便民小店", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
		// fresh() set cashBalance to 0, so a positive value means this test's home reply has
		// arrived.
		Backend.waitUntil(() -> StoreInfoLoader.cashBalance > 0);
		assertEquals(backend.store().getAsJsonObject("asset").get("cash_balance").getAsDouble(),
				StoreInfoLoader.cashBalance, 0.001);

		// The login is remembered: the next start skips the form and opens home after a second.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the looper clock by one second so the delayed start of home runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(FunctionHighActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anEmptyPhoneIsRefusedBeforeAnyRequest() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		login.findViewById(R.id.describe).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// A null code shows that no code request reached StoreBackend.
		assertNull(backend.lastSmsCode(PHONE));
	}

	@Test
	public void aWrongSmsCodeShowsTheServersErrorAndStays() {
		MainActivity login = requestCode();
		// Picks a six-digit code sure to differ from the issued one: 111111 if the issued code is
		// 000000, otherwise 000000.
		String wrong = backend.lastSmsCode(PHONE).equals("000000") ? "111111" : "000000";
		submit(login, wrong);
		Backend.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void theHeartbeatRenewsTheAppTokenWithoutSendingAnotherCode() {
		MainActivity login = requestCode();
		// Lets the launcher's first requests finish, so the token read next is settled before the
		// heartbeat runs.
		finishRequests();
		String code = backend.lastSmsCode(PHONE);
		String token = MainActivity.app_token;

		// Runs the heartbeat directly instead of waiting for its schedule.
		login.heartbeatTask.run();
		finishRequests();
		assertNotEquals(token, MainActivity.app_token);
		// The same last code shows that the heartbeat asked for no new SMS.
		assertEquals(code, backend.lastSmsCode(PHONE));
	}

	@Test
	public void aCodeRequestThatCannotReachTheServerLetsTheUserTapAgain() {
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitUntil(() -> MainActivity.security_code != null);
		TextView sendCode = (TextView) login.findViewById(R.id.describe);
		String server = StoreInfoLoader.serverUrl;
		// serverUrl is static, so the finally block below puts it back for the tests that follow.
		StoreInfoLoader.serverUrl = "http://127.0.0.1:1"; // the server can't be reached
		try {
			((EditText) login.findViewById(R.id.phone)).setText(PHONE);
			sendCode.performClick();
			// The button is disabled as soon as it is tapped. Waiting until it is enabled and
			// shows 获取验证码 again shows that the failed request hands it back.
			assertFalse(sendCode.isEnabled());
			Backend.waitUntil(sendCode::isEnabled);
			assertEquals("获取验证码", sendCode.getText().toString());
		} finally {
			StoreInfoLoader.serverUrl = server;
		}
	}
}
