// Stand-in for the platform SDK's ExternalDeviceInfoUtil.
package com.ixrorio.hsp.util;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixrorio.hsp.core.HSPServer;

public final class ExternalDeviceInfoUtil {
	private ExternalDeviceInfoUtil() {
	}

	public static boolean isSdcardUsable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether the media store holds any image. */
	public static boolean hasImages() {
		Cursor cursor = HSPServer.context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
