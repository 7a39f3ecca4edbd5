// Stand-in for the platform SDK's BitmapUtil.
package com.ixrorio.hsp.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixrorio.hsp.core.HSPServer;

public final class BitmapUtil {
	private BitmapUtil() {
	}

	/** Pixels for dip at the display density of the context given to HSPCore.initialize. */
	public static int dipToPx(float dip) {
		return (int) (dip * HSPServer.context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPx(int dip) {
		return dipToPx((float) dip);
	}

	/** The bitmap with rounded corners; null for null. */
	public static Drawable getRoundPicture(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return new BitmapDrawable(HSPServer.context.getResources(), output);
	}
}
