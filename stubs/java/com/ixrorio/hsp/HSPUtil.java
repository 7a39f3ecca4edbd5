// Stand-in for the platform SDK's HSPUtil.
package com.ixrorio.hsp;

import static com.ixrorio.hsp.core.HSPServer.*;

import android.graphics.Bitmap;

/**
 * Image download: an http(s) URL is fetched, no URL gives no image, any other URL fails.
 */
public final class HSPUtil {
	public interface HSPDownloadImageCB {
		void onImageDownload(Bitmap image, HSPResult result);
	}

	private HSPUtil() {
	}

	public static void downloadImage(final String url, final HSPDownloadImageCB cb) {
		post(() -> {
			Bitmap[] image = new Bitmap[1];
			HSPResult result = fetchImage(url, image);
			cb.onImageDownload(image[0], result);
		});
	}
}
