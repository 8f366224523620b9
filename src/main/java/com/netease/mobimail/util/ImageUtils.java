/*
 * Decodes an image file scaled to a pixel budget in two passes: the first reads only the bounds,
 * and the second decodes with the computed sample size; maxSize is a maximum pixel count.
 */
package com.netease.mobimail.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageUtils {
	static public Bitmap decodeSampledBitmap(final String filePath, final int maxSize) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = computePowerOfTwoSampleSize(options, -1, maxSize);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	private static int calculateSampleSize(BitmapFactory.Options options, int minSide, int maxNumOfPixels) {
		int initialSize;
		double w = options.outWidth;
		double h = options.outHeight;
		if (maxNumOfPixels == -1) {
			initialSize = 1;
		} else {
			// decodeSampledBitmap passes minSide -1, so lowerBound is 128 and every branch returns
			// initialSize; for example, 4000x3000 with a budget of 1,000,000 gives ceil(sqrt(12))
			// = 4.
			initialSize = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		int lowerBound;
		if (minSide == -1) {
			lowerBound = 128;
		} else {
			lowerBound = (int) Math.min(Math.floor(w / minSide), Math.floor(h / minSide));
		}
		if (lowerBound >= initialSize) {
			if ((maxNumOfPixels == -1) && (minSide == -1)) {
				return 1;
			} else if (minSide == -1) {
				return initialSize;
			} else {
				return lowerBound;
			}
		}
		return initialSize;
	}
		
	private static int computePowerOfTwoSampleSize(BitmapFactory.Options options, 
			int minSide, int decodeSize) {
		int size = calculateSampleSize(options, minSide, decodeSize);
		int currSize = 1;
		// Sizes up to 8 round up to a power of two (3 to 4, 5 to 8); larger sizes round up to a
		// multiple of 8 (10 to 16).
		if (size <= 8) {
			while (currSize < size) {
				currSize <<= 1;
			}
		} else {
			currSize = (size + 7) / 8 * 8;
		}
		return currSize;
	}
}
