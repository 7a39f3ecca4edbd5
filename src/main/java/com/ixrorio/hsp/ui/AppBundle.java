/*
 * Keeps values by key in one static map that every caller shares, and setBundle replaces any value
 * already stored under the same key.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Values handed between screens by name.
 */
public final class AppBundle {
	private static final Map<String, Object> sBundle = new HashMap<String, Object>();

	private AppBundle() {
	}

	public static void setBundle(String key, Object value) {
		sBundle.put(key, value);
	}
}
