// Stand-in for the Hyphenate (Easemob) IM SDK error codes com.hyphenate.EMError.
package com.hyphenate;

public class EMError {
	public static final int INVALID_USER_NAME = 101;
	public static final int INVALID_PASSWORD = 102;
	public static final int USER_ALREADY_LOGIN = 200;
	public static final int USER_NOT_LOGIN = 201;
}
