/*
 * Pairs an action name with parameters in a LinkedHashMap, which keeps insertion order. Setting a
 * key again replaces its value but keeps the key's first position.
 */
package com.ixrorio.hsp.ui;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address of a screen: an action name such as "profile.myprofile" and its parameters.
 */
public class HSPUiUri {
	private final String mAction;
	private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

	public HSPUiUri(String action) {
		mAction = action;
	}

	public String getAction() {
		return mAction;
	}

	public String getParameter(String key) {
		return mParameters.get(key);
	}

	public void setParameter(String key, String value) {
		mParameters.put(key, value);
	}

	/**
	 * getParameter returns null both for a missing key and for a key set to null, and only this
	 * method tells them apart.
	 */
	public boolean containsParameter(String key) {
		return mParameters.containsKey(key);
	}

	@Override
	public String toString() {
		// The map prints in braces, e.g. "profile.userprofile{memberNo=5}", or "{}" when there are
		// no parameters.
		return mAction + mParameters;
	}
}
