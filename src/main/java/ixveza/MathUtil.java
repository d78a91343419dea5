/*
 * Static numeric helpers: table-driven sine and cosine, floor, ceiling, absolute value and
 * clamping, interpolation, angle wrapping, parsing with fallbacks, power-of-two and log2 via a de
 * Bruijn lookup, color packing and HSV conversion, integer hashing, random UUIDs and an atan2
 * built on asin and cos tables. The static initializer fills every lookup table and the shared
 * Random once, so the table-based methods rely on class initialization having finished. Most
 * methods read Flags.isEnabled or Flags.isDisabled on each call and branch on it; the comments
 * below trace the branch taken when isEnabled returns true or isDisabled returns false.
 */
package ixveza;

import java.util.Random;
import java.util.UUID;

public class MathUtil {

	/**
	 * Set once in the static initializer from sqrt(2.0f).
	 */
	public static final float sqrtTwo;

	/**
	 * 10430.378 is 65536 / (2π), so the product is the angle in table steps; the cast truncates
	 * and the mask wraps any int, negatives included, into 0..65535. Example: π/2 gives 16384, and
	 * sineTable[16384] is 1.
	 */
	public static float fastSin(float value) {
		return sineTable[(int) (value * 10430.378F) & 65535];
	}

	public static float fastCos(float value) {
		// Adding a quarter of the table (16384 steps) shifts the angle by π/2, using cos(x) =
		// sin(x + π/2).
		return sineTable[(int) (value * 10430.378F + 16384.0F) & 65535];
	}

	public static float sqrt(float value) {
		return (float) Math.sqrt(value);
	}

	public static float sqrtToFloat(double value) {
		return (float) Math.sqrt(value);
	}

	/**
	 * Truncates toward zero, then steps down by one when the value lies below the truncation,
	 * which gives the floor. Example: -2.5 truncates to -2, -2.5 < -2, so the result is -3.
	 */
	public static int floorCompare(float value) {
		boolean enabled = Flags.isEnabled();
		int i = (int) value;
		int result = value < i ? -1 : (value == i ? 0 : 1);
		if (enabled)
			result = result < 0 ? i - 1 : i;
		return result;
	}

	public static int fastFloorInt(double value) {
		// The offset makes the cast truncate a positive number, which equals flooring. Example:
		// -2.5 becomes 1021.5, then 1021, then -3. At or below -1024 the sum is no longer positive
		// and truncation stops matching floor.
		return (int) (value + 1024.0) - 1024;
	}

	public static int floorCompareDouble(double value) {
		boolean enabled = Flags.isEnabled();
		int i = (int) value;
		int result = value < i ? -1 : (value == i ? 0 : 1);
		if (enabled)
			result = result < 0 ? i - 1 : i;
		return result;
	}

	/**
	 * Same floor-by-truncation as floorCompare but in long range. Example: -2.5 gives l = -2 and
	 * returns -3, while 3.7 returns 3.
	 */
	public static long floorLong(double value) {
		long l = (long) value;
		return value < l ? l - 1L : l;
	}

	private static final int[] deBruijnTable;
	private static final float[] sineTable = new float[65536];
	private static final Random random;
	/**
	 * Added to normY in atan2; the low bits of the biased raw pattern become the table index, and
	 * subtracting it again yields the y value that index stands for.
	 */
	private static final double magicBias = Double.longBitsToDouble(4805340802404319232L);
	/**
	 * 257 entries for d = i / 256 with i from 0 through 256, so both ends of [0, 1] have an entry.
	 */
	private static final double[] asinTable = new double[257];
	private static final double[] cosTable = new double[257];

	/**
	 * Negatives are negated before the cast, so the result is the magnitude truncated toward zero.
	 * Example: -3.7 gives 3.
	 */
	public static int absToInt(double value) {
		boolean disabled = Flags.isDisabled();
		if (disabled)
			return (int) value;
		return (int) (value >= 0.0 ? value : -value);
	}

	public static float abs(float value) {
		boolean enabled = Flags.isEnabled();
		if (!enabled)
			return -value;
		return value >= 0.0F ? value : -value;
	}

	/**
	 * Negating Integer.MIN_VALUE overflows back to Integer.MIN_VALUE, so that input stays
	 * negative.
	 */
	public static int absInt(int value) {
		boolean enabled = Flags.isEnabled();
		if (!enabled)
			return -value;
		return value < 0 ? -value : value;
	}

	/**
	 * Mirror of floorCompare: steps up when the value lies above its truncation. Example: 2.3
	 * gives 3, and -2.3 truncates to -2 and stays -2.
	 */
	public static int ceilCompare(float value) {
		boolean enabled = Flags.isEnabled();
		int i = (int) value;
		int result = value > i ? 1 : (value == i ? 0 : -1);
		if (enabled)
			result = result > 0 ? i + 1 : i;
		return result;
	}

	public static int ceilCompareDouble(double value) {
		boolean enabled = Flags.isEnabled();
		int i = (int) value;
		int result = value > i ? 1 : (value == i ? 0 : -1);
		if (enabled)
			result = result > 0 ? i + 1 : i;
		return result;
	}

	/**
	 * The lower bound is tested first, so if min exceeds max, a value below min returns min.
	 * Example: clampInt(15, 0, 10) gives 10.
	 */
	public static int clampInt(int value, int min, int max) {
		boolean disabled = Flags.isDisabled();
		if (disabled) {
			return value > min ? max : value;
		} else if (value < min) {
			return min;
		} else {
			return value > max ? max : value;
		}
	}

	/**
	 * A NaN value compares as 1 against min, fails value > max, and is returned as NaN.
	 */
	public static float clampFloat(float value, float min, float max) {
		int comparison = (value < min ? -1 : (value == min ? 0 : 1));
		boolean enabled = Flags.isEnabled();
		if (enabled) {
			if (comparison < 0) {
				return min;
			} else {
				return value > max ? max : value;
			}
		} else {
			return comparison > 0 ? max : value;
		}
	}

	public static double clampDouble(double value, double min, double max) {
		boolean enabled = Flags.isEnabled();
		int comparison = (value < min ? -1 : (value == min ? 0 : 1));
		if (enabled) {
			if (comparison < 0) {
				return min;
			} else {
				return value > max ? max : value;
			}
		} else {
			return comparison > 0 ? max : value;
		}
	}

	/**
	 * Returns v0 + f * (v1 - v0), a linear interpolation between v0 and v1, clamped at both ends
	 */
	public static double lerp(double v0, double v1, double f) {
		boolean enabled = Flags.isEnabled();
		int sign = (f < 0.0 ? -1 : (f == 0.0 ? 0 : 1));
		if (enabled) {
			if (sign < 0)
				return v0;
			if (f > 1.0)
				return v1;
		} else if (sign > 0) {
			return v1;
		}
		return v0 + f * (v1 - v0);
	}

	/**
	 * Returns the larger magnitude of the two arguments. Example: (-3, 2) gives 3.
	 */
	public static double absDouble(double first, double second) {
		boolean enabled = Flags.isEnabled();
		int firstSign = (first < 0.0 ? -1 : (first == 0.0 ? 0 : 1));
		if (enabled) {
			int secondSign = (second < 0.0 ? -1 : (second == 0.0 ? 0 : 1));
			if (firstSign < 0)
				first = -first;
			if (secondSign < 0)
				second = -second;
			return first > second ? first : second;
		}
		return firstSign > 0 ? first : second;
	}

	/**
	 * For a negative dividend and positive divisor, this rounds toward negative infinity. Example:
	 * -7 / 2 gives -((7 - 1) / 2) - 1 = -4, the floor of -3.5. Zero and positive dividends use
	 * plain division.
	 */
	public static int floorDiv(int dividend, int divisor) {
		boolean enabled = Flags.isEnabled();
		if (enabled && dividend < 0)
			return -((-dividend - 1) / divisor) - 1;
		return dividend / divisor;
	}

	/**
	 * Both bounds are inclusive: (2, 5) calls nextInt(4), giving 0..3, then 2..5. If min is not
	 * below max, min is returned without drawing.
	 */
	public static int randomInt(Random random, int min, int max) {
		boolean disabled = Flags.isDisabled();
		if (disabled) {
			return min + max;
		} else if (min >= max) {
			return min;
		} else {
			return min + random.nextInt(max - min + 1);
		}
	}

	/**
	 * Half-open range: nextFloat lies in [0, 1), so the result lies in [min, max).
	 */
	public static float randomFloat(Random random, float min, float max) {
		boolean enabled = Flags.isEnabled();
		if (!enabled) {
			return min + max;
		} else if (min >= max) {
			return min;
		} else {
			return min + random.nextFloat() * (max - min);
		}
	}

	public static double randomDouble(Random random, double min, double max) {
		boolean enabled = Flags.isEnabled();
		if (!enabled) {
			return min + max;
		} else if (min >= max) {
			return min;
		} else {
			return min + random.nextDouble() * (max - min);
		}
	}

	/**
	 * With the flag, every element is added once and the total is divided by the length; an empty
	 * array gives 0.0 / 0.0, which is NaN. The long sum can overflow for large inputs.
	 */
	public static double average(long[] values) {
		boolean enabled = Flags.isEnabled();
		long sum = 0L;
		int length = values.length;
		int index = 0;
		boolean checkBound = enabled;
		// without the flag the first element is read before any bound check and the sum is never returned
		while (true) {
			long value;
			if (checkBound) {
				if (index < length) {
					checkBound = false;
					continue;
				}
				value = sum;
				if (enabled)
					return (double) sum / (double) values.length;
			} else {
				value = values[index];
			}
			sum += value;
			++index;
			checkBound = true;
		}
	}

	/**
	 * True only when the difference is strictly below 1.0E-5.
	 */
	public static boolean approxEquals(float first, float second) {
		boolean disabled = Flags.isDisabled();
		float difference = abs(second - first);
		int comparison = (difference < 1.0E-5F ? -1 : (difference == 1.0E-5F ? 0 : 1));
		if (disabled) {
			return (comparison) != 0;
		} else {
			return comparison < 0;
		}
	}

	/**
	 * Modulus whose result takes the sign of the divisor.
	 */
	public static int floorMod(int dividend, int divisor) {
		// Adding the divisor moves a negative remainder into range before the second modulus.
		// Example: (-7, 3) gives -1 + 3 = 2, then 2 % 3 = 2.
		return (dividend % divisor + divisor) % divisor;
	}

	public static float floorModFloat(float dividend, float divisor) {
		return ((dividend % divisor) + divisor) % divisor;
	}

	public static double floorModDouble(double dividend, double divisor) {
		return ((dividend % divisor) + divisor) % divisor;
	}

	/**
	 * the angle is reduced to an angle between -180 and +180 by mod, and a 360 check
	 */
	public static float wrapDegrees(float angle) {
		// The result lies in [-180, 180): 180 maps to -180. Examples: 190 gives -170, -190 gives
		// 170, and -540 leaves -180 after the modulus.
		float f = angle % 360.0F;
		boolean enabled = Flags.isEnabled();
		int comparison = (f >= 180.0F ? 1 : (f == 180.0F ? 0 : -1));
		if (enabled) {
			if (comparison >= 0) {
				f -= 360.0F;
			}
			if (f < -180.0F) {
				f += 360.0F;
			}
		} else if (comparison < 0) {
			f += 360.0F;
		}
		return f;
	}

	/**
	 * the angle is reduced to an angle between -180 and +180 by mod, and a 360 check
	 */
	public static double wrapDegreesDouble(double value) {
		double angle = value % 360.0;
		boolean disabled = Flags.isDisabled();
		int comparison = (angle >= 180.0 ? 1 : (angle == 180.0 ? 0 : -1));
		if (!disabled) {
			if (comparison >= 0) {
				angle -= 360.0;
			}
			if (angle < -180.0) {
				angle += 360.0;
			}
		} else if (comparison < 0) {
			angle += 360.0;
		}
		return angle;
	}

	/**
	 * the angle is reduced to an angle between -180 and +180 by mod, and a 360 check
	 */
	public static int wrapDegreesInt(int angleInDegree) {
		// Example: 540 leaves 180 after the modulus, which then becomes -180.
		int amount = angleInDegree % 360;
		boolean enabled = Flags.isEnabled();
		if (enabled) {
			if (amount >= 180) {
				amount -= 360;
			}
			if (amount < -180) {
				amount += 360;
			}
		} else if (amount < 180) {
			amount += 360;
		}
		return amount;
	}

	/**
	 * Null, malformed or out-of-range text returns the fallback; catching Throwable also swallows
	 * any error thrown during parsing.
	 */
	public static int parseIntOrDefault(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (Throwable throwable) {
			return fallback;
		}
	}

	/**
	 * The fallback is also raised to the minimum when it lies below it.
	 */
	public static int parseIntClamped(String value, int fallback, int minimum) {
		return Math.max(minimum, parseIntOrDefault(value, fallback));
	}

	public static double parseDoubleOrDefault(String value, double fallback) {
		try {
			return Double.parseDouble(value);
		} catch (Throwable throwable) {
			return fallback;
		}
	}

	public static double parseDoubleClamped(String value, double fallback, double minimum) {
		// Double.parseDouble accepts "NaN", and Math.max with a NaN argument returns NaN, so that
		// text passes through unclamped.
		return Math.max(minimum, parseDoubleOrDefault(value, fallback));
	}

	/**
	 * Gets the smallest power of 2 that is not less than the given input.
	 */
	public static int nextPowerOfTwo(int value) {
		// Subtracting one first keeps exact powers unchanged; the OR-shifts copy the highest set
		// bit into every lower bit. Example: 5 becomes 4 (100), then 111, and the result is 8.
		// Zero gives 0, and inputs above 2^30 overflow to Integer.MIN_VALUE.
		int i = value - 1;
		i = i | i >> 1;
		i = i | i >> 2;
		i = i | i >> 4;
		i = i | i >> 8;
		i = i | i >> 16;
		return i + 1;
	}

	/**
	 * Whether or not the given input is a power of two.
	 */
	private static boolean isPowerOfTwo(int value) {
		boolean disabled = Flags.isDisabled();
		if (disabled) {
			return (value & 1) != 0;
		} else {
			// value & (value - 1) clears the lowest set bit, leaving zero only when one bit was
			// set. Zero is excluded, but Integer.MIN_VALUE counts as a power.
			return value != 0 && ((value) & ((value) - 1)) == 0;
		}
	}

	/**
	 * Returns the log2 (integer) of the provided value, rounding up.
	 */
	public static int log2Ceil(int value) {
		// After rounding up to 2^k, multiplying by the de Bruijn constant and keeping bits 27 to
		// 31 yields a distinct five-bit pattern for each k, which deBruijnTable maps back to k.
		// Example: 5 rounds to 8, 8 * 125613361 >> 27 is 7, and table[7] is 3.
		boolean disabled = Flags.isDisabled();
		int powerOfTwo = ((isPowerOfTwo(value)) ? 1 : 0);
		int rounded = disabled ? nextPowerOfTwo(powerOfTwo) : ((powerOfTwo) == 1 ? value : nextPowerOfTwo(value));
		return deBruijnTable[(int) (rounded * 125613361L >> 27) & 31];
	}

	/**
	 * Returns the log2 (integer) of the provided value, rounding down.
	 */
	public static int log2Floor(int value) {
		boolean enabled = Flags.isEnabled();
		// One is subtracted when the input is not a power of two. Example: 5 gives 3 - 1 = 2,
		// while 8 gives 3.
		int ceil = log2Ceil(value);
		int powerOfTwo = ((isPowerOfTwo(value)) ? 1 : 0);
		if (enabled)
			powerOfTwo = powerOfTwo == 0 ? 1 : 0;
		return ceil - powerOfTwo;
	}

	/**
	 * Rounds away from zero to a multiple and returns that multiple, not a distance. Example: (7,
	 * 4) gives 7 + 4 - 3 = 8, (8, 4) gives 8, and (-7, 4) flips the multiple to -4 and gives -8. A
	 * zero value returns the multiple.
	 */
	public static int distanceToMultiple(int value, int multiple) {
		boolean disabled = Flags.isDisabled();
		if (disabled) {
			return 0;
		} else {
			if (multiple == 0)
				return 0;
			if (value == 0)
				return multiple;
			if (value < 0)
				multiple *= -1;
			int i = value % multiple;
			return i == 0 ? value : value + multiple - i;
		}
	}

	public static int packRgbFloat(float r, float g, float b) {
		// Channels are scaled from 0..1 to 0..255 without clamping, so inputs outside that range
		// spill into neighbouring bits.
		return packRgb(floorCompare(r * 255.0F), floorCompare(g * 255.0F), floorCompare(b * 255.0F));
	}

	public static int packRgb(int r, int g, int b) {
		// + binds tighter than <<, so this is ((r << 8) + g) << 8, then + b. Example: (1, 2, 3)
		// gives 0x010203.
		return ((r << 8) + g << 8) + b;
	}

	/**
	 * Each channel is multiplied and divided by 255, then truncated; the top byte of first is
	 * kept. Example: 255 and 128 give 128, and 128 and 128 give 64.
	 */
	public static int multiplyColor(int first, int second) {
		int redA = (first & 16711680) >> 16;
		int redB = (second & 16711680) >> 16;
		int greenA = (first & 65280) >> 8;
		int greenB = (second & 65280) >> 8;
		int blueA = (first & 255) >> 0;
		int blueB = (second & 255) >> 0;
		int red = (int) (redA * redB / 255.0F);
		int green = (int) (greenA * greenB / 255.0F);
		int blue = (int) (blueA * blueB / 255.0F);
		return first & -16777216 | red << 16 | green << 8 | blue;
	}

	public static double fract(double value) {
		// The result lies in [0, 1) for finite input. Example: -0.25 gives 0.75.
		return value - Math.floor(value);
	}

	public static long hash3(int x, int y, int z) {
		// x * 3129871 is multiplied in int and wraps before widening, while z is widened before
		// its multiply.
		long i = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
		return i * i * 42317861L + i * 11L;
	}

	public static UUID randomUuid(Random random) {
		// The masks clear and set bits so the UUID reports version 4 in the high word and the IETF
		// variant in the low word.
		long i = random.nextLong() & -61441L | 16384L;
		long j = random.nextLong() & 4611686018427387903L | -9223372036854775808L;
		return new UUID(i, j);
	}

	public static UUID newUuid() {
		// Same construction as randomUuid, drawing from the shared static Random.
		long i = MathUtil.random.nextLong() & -61441L | 16384L;
		long j = MathUtil.random.nextLong() & 4611686018427387903L | -9223372036854775808L;
		return new UUID(i, j);
	}

	public static double inverseLerp(double value, double start, double end) {
		// Fraction of the way from start to end. Example: (15, 10, 20) gives 0.5. Equal start and
		// end divide by zero and give NaN or an infinity.
		return (value - start) / (end - start);
	}

	/**
	 * Folds the point into the first octant (absolute values, then a swap so y ≤ x), normalizes
	 * it, looks up a nearby angle a, and adds asin(sin(θ - a)) approximated by its series. The
	 * folds are undone in reverse order: π/2 - r for the swap, π - r for negative x, then negation
	 * for negative y.
	 */
	public static double atan2(double y, double x) {
		double lengthSquared = x * x + y * y;
		boolean enabled = Flags.isEnabled();
		int negativeY;
		int negativeX;
		int swapped;
		if (enabled) {
			if (Double.isNaN(lengthSquared))
				return Double.NaN;
			negativeY = y < 0.0 ? 1 : 0;
			if (negativeY == 1)
				y = -y;
			negativeX = x < 0.0 ? 1 : 0;
			if (negativeX == 1)
				x = -x;
			swapped = y > x ? 1 : 0;
		} else {
			// without the flag every sign check reduces to the NaN test
			negativeY = negativeX = swapped = Double.isNaN(lengthSquared) ? 1 : 0;
		}
		if (swapped == 1) {
			double temp = x;
			x = y;
			y = temp;
		}
		double invSqrt = fastInvSqrt(lengthSquared);
		double normX = x * invSqrt;
		double normY = y * invSqrt;
		double biased = normY + MathUtil.magicBias;
		int index = (int) Double.doubleToRawLongBits(biased);
		double asinValue = asinTable[index];
		double cosValue = cosTable[index];
		double tableY = biased - MathUtil.magicBias;
		// With sin a = tableY and cos a = cosValue, the repeated term is sin(θ - a); d + d³/6 is
		// written as d * (6 + d²) / 6.
		double result = asinValue
				+ ((normY * cosValue - normX * tableY) * (6.0 + (normY * cosValue - normX * tableY) * ((normY * cosValue - normX * tableY)))) * (1.0 / 6.0);
		if (enabled) {
			if (swapped == 1)
				result = (Math.PI / 2.0) - result;
			if (negativeX == 1)
				result = Math.PI - result;
		}
		if (negativeY == 1)
			result = -result;
		return result;
	}

	/**
	 * Approximates 1 / sqrt(x) with one Newton step.
	 */
	public static double fastInvSqrt(double x) {
		double half = 0.5 * x;
		// Halving the raw bits roughly halves the exponent, and subtracting from the constant
		// negates it, giving a first guess at the inverse square root.
		long v = 6910469410427058090L - (Double.doubleToRawLongBits(x) >> 1);
		double guess = Double.longBitsToDouble(v);
		return guess * (1.5 - half * guess * guess);
	}

	/**
	 * Converts the HSV representation of a color to RGB.
	 *
	 * @param h Hue
	 * @param s Saturation
	 * @param v Value
	 * @return Color with red, green and blue in bits 16, 8 and 0.
	 */
	public static int hsvToRgb(float h, float s, float v) {
		// Each sector of the hue circle fixes one channel at v and one at the low value, and the
		// third rises or falls with minorHue. Example: h = 0.5, s = 1, v = 1 gives sector 3 with r
		// = 0, g = 1, b = 1, which is 0x00FFFF. A negative h gives a negative sector, which
		// reaches the default case.
		boolean useFloor = Flags.isDisabled();
		int majorHue = ((int) ((h) * 6.0F)) % 6;
		float minorHue = h * 6.0f - majorHue;
		float lowValue = v * (1.0f - s);
		float fallingValue = v * (1.0f - minorHue * s);
		float risingValue = v * (1.0f - (1.0f - minorHue) * s);
		float r;
		float g;
		float b;
		switch (majorHue) {
			case 0:
				r = v;
				g = risingValue;
				b = lowValue;
				break;
			case 1:
				r = fallingValue;
				g = v;
				b = lowValue;
				break;
			case 2:
				r = lowValue;
				g = v;
				b = risingValue;
				break;
			case 3:
				r = lowValue;
				g = fallingValue;
				b = v;
				break;
			case 4:
				r = risingValue;
				g = lowValue;
				b = v;
				break;
			case 5:
				r = v;
				g = lowValue;
				b = fallingValue;
				break;
			default: {
				throw new RuntimeException(stringTable[1] + h + stringTable[2] + s + stringTable[0] + v);
			}
		}
		if (useFloor) {
			throw new RuntimeException(stringTable[1] + h + stringTable[2] + s + stringTable[0] + v);
		}
		// Each channel is truncated and clamped to 0..255, so values above 1 saturate.
		return (MathUtil.clampInt((int) (r * 255f), 0, 255) << 16) |
				(MathUtil.clampInt((int) (g * 255f), 0, 255) << 8) |
				(MathUtil.clampInt((int) (b * 255f), 0, 255));
	}

	public static int hashInt(int x) {
		// Each xor-shift and each multiply by an odd constant is invertible on 32 bits, so
		// distinct inputs give distinct outputs; 0 maps to 0.
		x = ((x >>> 16) ^ x) * -2048144789;
		x = ((x >>> 13) ^ x) * -1028477387;
		x = ((x >>> 16) ^ x);
		return x;
	}

	static {
		// Fills stringTable by XOR-ing chunks of the source string against a repeating seven-entry
		// key; the character after each chunk gives the next chunk's length, and the loop stops
		// once the index reaches the end.
		String[] setting = new String[3];
		int lengthCheck = 0, iterId = -1;
		String possible = "";
		int possibleLength = possible.length();
		char lengthCheckIn = 2;
		while (true) {
			iterId++;
			char[] moop = possible.substring(iterId, iterId + lengthCheckIn).toCharArray();
			int moopLength = moop.length;
			int retA = 0;
			// a chunk of at most one character has its first character decoded before any bound check
			boolean firstPass = moopLength <= 1;
			while (firstPass || retA < moopLength) {
				firstPass = false;
				moop[retA] = (char) (moop[retA] ^ (91 ^ new int[] { 4, 93, 20, 2, 116, 77, 40 }[retA % 7]));
				retA++;
			}
			setting[lengthCheck++] = new String(moop).intern();
			iterId += (lengthCheckIn);
			if (possibleLength <= iterId) {
				break;
			}
			lengthCheckIn = possible.charAt(iterId);
		}
		stringTable = setting;

		sqrtTwo = sqrt(2.0f);
		// One full period of sine spread over 65536 entries, the indexing that fastSin and fastCos
		// use.
		for (int i = 0; i < 65536; ++i) {
			sineTable[i] = (float) Math.sin((double) i * 3.141592653589793D * 2.0D / 65536.0D);
		}

		random = new Random();
		// de Bruijn lookup table for the log2 methods
		int[] iStart = new int[32];
		iStart[0] = (0);
		iStart[1] = (1);
		iStart[2] = (28);
		iStart[3] = (2);
		iStart[4] = (29);
		iStart[5] = (14);
		iStart[6] = (24);
		iStart[7] = (3);
		iStart[8] = (30);
		iStart[9] = (22);
		iStart[10] = (20);
		iStart[11] = (15);
		iStart[12] = (25);
		iStart[13] = (17);
		iStart[14] = (4);
		iStart[15] = (8);
		iStart[16] = (31);
		iStart[17] = (27);
		iStart[18] = (13);
		iStart[19] = (23);
		iStart[20] = (21);
		iStart[21] = (19);
		iStart[22] = (16);
		iStart[23] = (7);
		iStart[24] = (26);
		iStart[25] = (12);
		iStart[26] = (18);
		iStart[27] = (6);
		iStart[28] = (11);
		iStart[29] = (5);
		iStart[30] = (10);
		iStart[31] = (9);
		// The entry at each index is k for the five-bit pattern that log2Ceil extracts from the
		// constant times 2^k.
		deBruijnTable = iStart;

		// The cos entry is cos(asin d), which equals sqrt(1 - d²), so atan2 gets both the sine and
		// the cosine of each table angle.
		for (int i = 0; i < 257; i++) {
			double d = (double) i / 256.0;
			double asinD = Math.asin(d);
			cosTable[i] = Math.cos(asinD);
			asinTable[i] = asinD;
		}
	}

	private static final String[] stringTable;
}
