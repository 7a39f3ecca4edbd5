/*
 * Fetches an image with an HTTP GET and wraps the returned bitmap as a Drawable, optionally
 * rounded.
 */
package com.ixrorio.hsp.ui.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixrorio.hsp.util.BitmapUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

public final class ImageDownloadUtil {
	private static final String TAG = "ImageDownloadUtil";


	private static String result;
	public static String getResult() {
		return result;
	}

	/**
	 * Returns null when there is no HTTP result or its content is null. With isRound set, the
	 * bitmap goes through BitmapUtil.getRoundPicture instead of a plain BitmapDrawable.
	 */
	public static Drawable downloadImage(String url, boolean isRound) {
		Drawable drawable = null;
		Log.d(TAG, "downloadImage: " + url + " : " + isRound);
		HttpUtil.HttpResult httpResult = HttpUtil.queryRESTUrlWithGET(url, null, HttpUtil.ResponseType.BITMAP);
		if (httpResult != null) {
			Bitmap bmp = (Bitmap)httpResult.getContent();
			if(bmp != null) {
				if(isRound) {
					drawable = BitmapUtil.getRoundPicture(bmp);
				} else {
					drawable = new BitmapDrawable(bmp);
				}
			}
		}
		
		return drawable;
	}
}
