package com.rensalix.yelli.swipeablecards;

/**
 * Class containing static utility methods.
 */
public class Utils {

	/**
	 * Given <tt>max, min, x</tt>, this function returns the absolute value
	 * of (x - (max - min)) / (max - min).
	 * 
	 * @param max maximum value.
	 * @param min minimum value.
	 * @param x the desired value to normalize.
	 * @return The normalized value.
	 */
	public static float functionNormalize(int max, int min, int x) {
		// For example, max 10, min 0 and x 4 give |(4 - 10) / 10| = 0.6. When max equals min, the
		// result is Infinity, or NaN if x is also 0.
		int d = max - min;
		int n = x - d;

		return Math.abs((float) n / d);
	}
}
