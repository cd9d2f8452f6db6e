// Stand-in for the Umeng share SDK's ShareAction (not served by any registry): hands title, text, link and image URL to Android's ACTION_SEND chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public void share() {
		StringBuilder body = new StringBuilder();
		for (String part : new String[] { text, targetUrl, media == null ? null : media.toUrl() }) {
			if (!TextUtils.isEmpty(part)) {
				if (body.length() > 0) {
					body.append("\n");
				}
				body.append(part);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		try {
			activity.startActivity(Intent.createChooser(send, title));
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		if (listener != null) {
			// Success is reported as soon as the chooser opens, whatever the user then picks or
			// cancels, and onCancel is never called here, whereas Umeng reports only after the
			// chosen platform returns.
			listener.onResult(platform);
		}
	}
}
