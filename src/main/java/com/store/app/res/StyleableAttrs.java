/*
 * Declares CustomIndicator as an empty attribute array with no indices.
 */
package com.store.app.res;

public class StyleableAttrs {
	public static final int[] CustomIndicator = {};
}
