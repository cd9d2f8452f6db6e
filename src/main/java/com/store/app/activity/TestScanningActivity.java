/*
 * Declares an Activity subclass with no members, so it keeps only Activity's inherited behavior.
 */
package com.store.app.activity;

import android.app.Activity;

public class TestScanningActivity extends Activity {

}
