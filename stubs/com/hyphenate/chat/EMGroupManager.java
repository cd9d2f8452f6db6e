// Stand-in for the Hyphenate (Easemob) IM SDK class com.hyphenate.chat.EMGroupManager.
package com.hyphenate.chat;

public class EMGroupManager {
	/** Groups live on the app's own server here; the IM side keeps none to load. */
	public void loadAllGroups() {
	}
}
