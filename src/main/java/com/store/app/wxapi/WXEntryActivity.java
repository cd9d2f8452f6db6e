/*
 * Takes all WeChat callback handling from the Umeng library's WXCallbackActivity unchanged.
 */
package com.store.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
