package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Resources of the module's activity, looked up by name. Value names may hold dots
 * ("hsp.common.alert.title"); a name not found as given is tried with '.' replaced by '_'.
 */
public final class ResourceUtil {
	private static Activity sActivity;

	private ResourceUtil() {
	}

	static void setActivity(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	public static Context getContext() {
		return sActivity;
	}

	public static int getResourceId(String name, String type) {
		int id = sActivity.getResources().getIdentifier(name, type, sActivity.getPackageName());
		if (id == 0) {
			id = sActivity.getResources().getIdentifier(name.replace('.', '_'), type, sActivity.getPackageName());
		}
		return id;
	}

	public static View getLayout(String name) {
		return getLayout(name, null, false);
	}

	public static View getLayout(String name, ViewGroup parent, boolean attachToRoot) {
		return LayoutInflater.from(sActivity).inflate(getResourceId(name, "layout"), parent, attachToRoot);
	}

	/**
	 * @param args
	 *            when given, the string is formatted with them (String.format)
	 */
	public static String getString(String name, Object... args) {
		int id = getResourceId(name, "string");
		return args.length == 0 ? sActivity.getString(id) : sActivity.getString(id, args);
	}

	public static int getColor(String name) {
		return sActivity.getResources().getColor(getResourceId(name, "color"));
	}

	public static Drawable getDrawable(String name) {
		return sActivity.getResources().getDrawable(getResourceId(name, "drawable"));
	}
}
