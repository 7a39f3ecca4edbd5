/*
 * Holds one static map from action to a class name and an optional fixed parameter string.
 * getUiUri turns an action into an HSPUiUri carrying those fixed parameters, and HSPUiLauncher
 * calls getClassName to pick the class it builds for that action.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of actions: the screen class of each action and its fixed parameters.
 */
public final class HSPUiFactory {
	private static final Map<String, String[]> sEntries = new HashMap<String, String[]>();

	private HSPUiFactory() {
	}

	public static void registerUiUri(String action, String className) {
		registerUiUri(action, className, null);
	}

	/**
	 * @param parameters
	 *            fixed parameters, "k=v&k2=v2"
	 */
	public static void registerUiUri(String action, String className, String parameters) {
		// Registering the same action again replaces its earlier class and parameters.
		sEntries.put(action, new String[] { className, parameters });
	}

	public static HSPUiUri getUiUri(String action) {
		// An action that was never registered still gives a uri, only without parameters.
		HSPUiUri uri = new HSPUiUri(action);
		String[] entry = sEntries.get(action);
		if (entry != null && entry[1] != null) {
			for (String pair : entry[1].split("&")) {
				// The limit of 2 keeps any later '=' in the value: "a=1&b&q=x=y" gives a=1, b=""
				// and q="x=y".
				String[] kv = pair.split("=", 2);
				uri.setParameter(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return uri;
	}

	public static String getClassName(String action) {
		String[] entry = sEntries.get(action);
		return entry == null ? null : entry[0];
	}

	public static void clear() {
		sEntries.clear();
	}
}
