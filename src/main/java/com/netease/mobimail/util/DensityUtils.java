package com.netease.mobimail.util;

/**
 * Converts dp to pixels with the screen density, which is read once and read again after reset().
 */
public final class DensityUtils {
	private static float density = -1f;

	public static int dpToPx(int dp) {
		if (density < 0) {
			density = MailUtils.getContext().getResources().getDisplayMetrics().density;
		}
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Forgets the density, for after a configuration change.
	 */
	public static void reset() {
		density = -1f;
	}
}
