package com.store.app.imlife.activity;

import com.hyphenate.easeui.ui.EaseBaseActivity;

/**
 * 视频聊天页面
 * 
 */
public class ChatAndVideoActivity extends EaseBaseActivity {
}
