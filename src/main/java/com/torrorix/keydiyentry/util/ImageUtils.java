/*
 * Two bitmap helpers: one decodes a drawable resource at a lower colour depth, the other snapshots
 * an activity's current window by drawing its decor view onto a canvas.
 */
package com.torrorix.keydiyentry.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ImageUtils {

	/** Decodes a drawable resource in RGB_565, which halves its memory, as a BitmapDrawable. */
	public static Drawable loadDrawable(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 has no alpha channel, so transparent areas of the resource are not kept.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, options);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Draws the activity's window content into a new bitmap. */
	public static Bitmap captureScreen(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// The window must already be laid out, because a width or height of 0 makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
