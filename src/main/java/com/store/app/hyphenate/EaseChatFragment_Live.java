/*
 * Live-room chat screen that reuses the base chat fragment with a fixed chat type.
 */
package com.store.app.hyphenate;

import android.os.Bundle;

/**
 * The chat of a live room, shown over the live camera.
 */
public class EaseChatFragment_Live extends EaseChatFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Written before super.onCreate so the base setup reads this value; the fragment must be
		// created with an arguments bundle, or getArguments() is null here.
		getArguments().putInt("chatType", 3);
		super.onCreate(savedInstanceState);
	}
}
