// Stand-in for support-v4's KeyEventCompat (removed in support 28, still called by the AndroidImageSlider AAR's ViewPagerEx).
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

	public static boolean hasModifiers(KeyEvent event, int modifiers) {
		return event.hasModifiers(modifiers);
	}

	public static boolean hasNoModifiers(KeyEvent event) {
		return event.hasNoModifiers();
	}
}
