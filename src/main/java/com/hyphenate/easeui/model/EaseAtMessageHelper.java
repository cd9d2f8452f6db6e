/*
 * Holds one process-wide set of group ids behind a static instance; removal is synchronized, and
 * removing an id not in the set changes nothing.
 */
package com.hyphenate.easeui.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the groups that hold an unread "@me" message.
 */
public class EaseAtMessageHelper {

	private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();

	private final Set<String> atMeGroups = new HashSet<String>();

	public static EaseAtMessageHelper get() {
		return instance;
	}

	public synchronized void removeAtMeGroup(String groupId) {
		atMeGroups.remove(groupId);
	}
}
