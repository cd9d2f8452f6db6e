/*
 * Immutable event whose single int type is fixed at construction and read back with getType.
 */
package com.hyphenate.easeui.model;

/**
 * EventBus event from the chat screen; type 1 asks to open the radar (members nearby) of the group.
 */
public class LeidaEventBean {

	private final int type;

	public LeidaEventBean(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
