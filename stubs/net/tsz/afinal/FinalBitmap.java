// Stand-in for the afinal library's FinalBitmap (not served by any registry): the app only creates it.
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private static FinalBitmap instance;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}
}
