package qnext.external.services.lib.math.util;

/**
 * Number helpers of the image code.
 */
public class MathUtil {

	/** value limited to the range min..max. */
	public static double clamp(double min, double max, double value) {
		return Math.max(min, Math.min(max, value));
	}

	public static int clamp(int min, int max, int value) {
		return Math.max(min, Math.min(max, value));
	}

	public static double log10(double value) {
		return Math.log10(value);
	}
}
