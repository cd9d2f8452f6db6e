/*
 * Checks the member rows a DatabaseDao keeps in a fresh DatabaseHelper database: one test inserts
 * a login row and then refreshes its tokens, and the other refreshes only the app token and
 * security code on that row.
 */
package com.store.app.database;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseDaoTest {

	@Test
	public void loginRowIsStoredAndItsTokensRefreshed() {
		DatabaseDao dao = new DatabaseDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		dao.insertMemberTokens(0, "user-1", "app-1", "sec-1", "13800000000", "", "m-1");
		// Each queryColumn call returns a one-element list, so the insert must leave exactly one
		// member row.
		assertEquals(Arrays.asList("user-1"), dao.queryColumn("member", "user_token"));

		// Passes the same member id and phone as the insert, and the assertions expect that single
		// row to hold the new values rather than a second row.
		dao.updateMemberTokens("user-2", "app-2", "sec-2", "m-1", "13800000000");
		assertEquals(Arrays.asList("user-2"), dao.queryColumn("member", "user_token"));
		assertEquals(Arrays.asList("sec-2"), dao.queryColumn("member", "security_code"));
	}

	@Test
	public void appTokenAndSecurityCodeAreRefreshedOnTheLoginRow() {
		DatabaseDao dao = new DatabaseDao(new DatabaseHelper(RuntimeEnvironment.getApplication()));
		dao.insertMemberTokens(0, "user-1", "app-1", "sec-1", "13800000000", "", "m-1");

		// Takes no member key, so the lone row inserted above is the one expected to change.
		dao.updateMemberSecurity("app-2", "sec-2");
		assertEquals(Arrays.asList("app-2"), dao.queryColumn("member", "app_token"));
		assertEquals(Arrays.asList("sec-2"), dao.queryColumn("member", "security_code"));
	}
}
