package bradezo.bubble.pack.library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoad {
	/**
	 * Decodes a drawable subsampled by the largest power of two that keeps it at least the
	 * requested size, so a large picture for a small cell does not fill the memory.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the picture's size and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int sample = 1;
		// Example: 1024 × 768 for a 200 × 150 request stops at sample 4, since 4 gives 256 × 192
		// and 8 would fall below the request.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;

		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
