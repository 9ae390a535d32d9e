/*
 * Converts between Bitmap and Drawable; bitmapToDrawable reads resources through Tool.context,
 * which LoadingActivity sets at startup.
 */
package Tookit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtil {

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(Tool.context.getResources(), bitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1, so Math.max keeps the bitmap at least 1x1,
		// because createBitmap rejects sizes of 0 or less.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
