// Stand-in for the Umeng share SDK's UMImage (not served by any registry): the image of a share, by URL or drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resourceId) {
		// The resource id is dropped, so toUrl gives null, unlike Umeng, which uses the drawable
		// as the image.
		this.url = null;
	}

	public String toUrl() {
		return url;
	}
}
