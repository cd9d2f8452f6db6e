package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat and live screens, which host support fragments.
 */
public class EaseBaseActivity extends FragmentActivity {
}
