// Stand-in for the platform SDK's HttpUtil.
package com.ixrorio.hsp.util;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP requests through HttpURLConnection.
 */
public final class HttpUtil {
	private static final String TAG = "HttpUtil";

	public enum ResponseType {
		BITMAP
	}

	public static class HttpResult {
		private final Object mContent;

		HttpResult(Object content) {
			mContent = content;
		}

		public Object getContent() {
			return mContent;
		}
	}

	private HttpUtil() {
	}

	/** GETs the URL with the parameters; null when the request fails or answers no 2xx status. */
	public static HttpResult queryRESTUrlWithGET(String url, Map<String, String> params, ResponseType type) {
		try {
			StringBuilder query = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					query.append(query.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			try {
				if (connection.getResponseCode() / 100 != 2) {
					Log.w(TAG, "GET " + query + ": " + connection.getResponseCode());
					return null;
				}
				InputStream in = connection.getInputStream();
				try {
					return new HttpResult(BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "GET " + url, e);
			return null;
		}
	}
}
