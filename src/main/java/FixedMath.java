/**
 * Q10 fixed point (1.0 = 1024); angles are degrees in Q10 (360 degrees = 368640).
 */
class FixedMath {

	public static int toFixed(int n) {
		return n << 10;
	}

	public static int toInt(int f) {
		return f >> 10;
	}

	public static int toPixels(int f) {
		return toInt(f);
	}

	/** Q10 to the 4-fractional-bit units of the track tiles. */
	public static short toUnits(int f) {
		// For example, 1024 (1.0) becomes 16.
		return (short) (f >> 6);
	}

	public static int mul(int a, int b) {
		// The long product keeps results exact beyond 32 bits. For example, mul(1536, 2048) =
		// 3072, which is 1.5 times 2.0.
		return (int) (((long) a * b) >> 10);
	}

	public static int multiply(int a, int b) {
		return mul(a, b);
	}

	public static int div(int a, int b) {
		// b == 0 throws ArithmeticException.
		return (int) (((long) a << 10) / b);
	}

	public static int divide(int a, int b) {
		return div(a, b);
	}

	/** a + (b - a) * t, t in Q10. */
	public static int lerp(int a, int b, int t) {
		return a + mul(b - a, t);
	}

	/** Where v lies between lo and hi, in Q10 (unclamped). */
	public static int inverseLerp(int lo, int hi, int v) {
		// hi == lo throws ArithmeticException. For example, inverseLerp(0, 307200, 153600) = 512.
		return (int) (((long) (v - lo) << 10) / (hi - lo));
	}

	public static int fraction(int lo, int hi, int v) {
		return inverseLerp(lo, hi, v);
	}

	public static int ratio(int lo, int hi, int v) {
		return inverseLerp(lo, hi, v);
	}

	/** Wraps an angle into one full turn [0, 360). */
	public static int wrapAngle(int a) {
		a %= 368640;
		// Java's % keeps the sign, so negative angles get one turn added: -92160 becomes 276480.
		return a < 0 ? a + 368640 : a;
	}

	/** The angle of v (0 = +x, 90 = +y, down the screen), the inverse of Position.setFromAngle. */
	public static int angleOf(Position v) {
		int len = sqrt(lengthSq(v)) << 5;
		if (len == 0) {
			return 0;
		}
		// asinDegrees gives -90 to 90 degrees. For negative x, the angle is mirrored through 180
		// degrees (184320).
		int a = toFixed(asinDegrees(div(v.posY, len)));
		return wrapAngle(v.posX < 0 ? 184320 - a : a);
	}

	/** Reflects a heading off a surface with the given normal angle. */
	public static int addAngle(int heading, int normal) {
		// Computes 2 * normal + 180 - heading. For example, heading 30 degrees against normal 0
		// gives 150.
		return wrapAngle(2 * normal + 184320 - heading);
	}

	public static void sub(Position out, Position a, Position b) {
		out.setPosition(a.posX - b.posX, a.posY - b.posY);
	}

	public static void subtract(Position out, Position a, Position b) {
		sub(out, a, b);
	}

	public static void difference(Position out, Position a, Position b) {
		sub(out, a, b);
	}

	public static void add(Position out, Position a, Position b) {
		out.setPosition(a.posX + b.posX, a.posY + b.posY);
	}

	public static void scale(Position out, Position v, int s) {
		out.setPosition(mul(v.posX, s), mul(v.posY, s));
	}

	public static int dot(Position a, Position b) {
		return mul(a.posX, b.posX) + mul(a.posY, b.posY);
	}

	/** The squared length of v. */
	public static int lengthSq(Position v) {
		return dot(v, v);
	}

	public static int length(Position v) {
		// Returns the squared length, as magnitude does.
		return lengthSq(v);
	}

	public static int magnitude(Position v) {
		return lengthSq(v);
	}

	/** Scales v to unit length. */
	public static void normalize(Position v) {
		int len = sqrt(lengthSq(v)) << 5;
		if (len != 0) {
			v.setPosition(div(v.posX, len), div(v.posY, len));
		}
	}

	public static byte[] sineTable;
	public static int[] asinTable;

	private static final long[] scratchA = new long[2];
	private static final long[] scratchB = new long[2];
	private static final long[] scratchC = new long[2];

	public static void initSineTable() {
		// Sine of each degree from 0 to 90, times 256, stored as unsigned bytes.
		sineTable = new byte[] {0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100,
				104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85,
				-82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28,
				-26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1,
				-1, -1, -1, -1};
	}

	private static void initAsinTable() {
		asinTable = new int[] {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31,
				32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70, 73, 78, 90};
	}

	/**
	 * Clamps the value to the range [-1024, 1024].
	 */
	public static final int clamp(int value){

		if(value < -1024) {
			value = -1024;
		} else if(value > 1024){
			value = 1024;
		}
		return value;
	}

	/**
	 * Takes whole degrees and returns Q10. Any angle is folded into 0..90 and the sign restored
	 * afterwards, so 270 gives -1024.
	 */
	public static final int sinDegrees(int value) {
		int signSin = 0;
		int signExp = 0;
		if(value < 0) {
			value *= -1;
			signExp = 1;
		}

		while(value >= 360) {
			value -= 360;
		}
		if(value > 180){
			value = 360 - value;
			signSin = 1;
		}
		if(value > 90 && value <= 180) {
			value = 180 - value;
		}

		int result = (value * 90) / 90;

		// 90 is past the table's last entry, so it maps to exactly 256.
		if(result < 90) {
			if(sineTable == null) {
				initSineTable();
			}

			result = unsignedByte(sineTable[result]);
		} else {
			result = 256;
		}

		if(signSin == 1) {
			result *= -1;
		}

		if(signExp == 1) {
			result *= -1;
		}

		// Table values are scaled by 256, so << 2 makes them Q10.
		return (result << 2);
	}
	/**
	 * Sine of a fixed point angle in degrees.
	 */
	public static final int sinFixed(int value) {
		// The fractional degree is dropped.
		int angle = value >> 10;
		return sinDegrees(angle);
	}

	public static final int cosFixed(int angle) {
		// 90 degrees in fixed point
		return sinFixed(angle + 92160);
	}

	public static final int asinDegrees(int value) {
		int sign = 0;
		value = clamp(value);
		if(value < 0) {
			value *= -1;
			sign = 1;
		}

		if(asinTable == null) {
			initAsinTable();
		}

		// Maps 0..1024 onto the table's 51 entries, so 512 gives index 25. The result is in whole
		// degrees.
		int index = (value * (asinTable.length-1)) >> 10;
		int result = asinTable[index];

		if(sign == 1) {
			result *= -1;
		}

		return result;
	}

	public static final int sqrt(int value) {
		long sqrt1;
		long sqrt2;

		// sqrt not defined for neg numbers
		if(value < 0) {
			// Negative input returns 65535.
			return 65535;
		}

		// if the value is zero, skip the calculation
		if(value == 0) {
			return 0;
		}

		// preset the sqrts
		sqrt1 = (long) value<<2;
		sqrt2 = 1;

		// Newton iteration until the estimate stops decreasing.
		do {
			// This iterates on 4 * value, so the root found is doubled and halved at the end. For
			// example, value 16 runs 64, 32, 17, 10, 8, 8 and returns 4.
			sqrt1 = ((sqrt2 = sqrt1) + (((long) value<<2) / sqrt1)) / 2;
		} while(sqrt2 > sqrt1);

		return (int) (sqrt1 >>> 1);
	}

	public static final void add(int[] result, int[] v1, int[] v2) {
		result[0] = v1[0] + v2[0];
		result[1] = v1[1] + v2[1];
	}

	public static final void subtract(int[] result, int[] v1, int[] v2) {
		result[0] = v1[0] - v2[0];
		result[1] = v1[1] - v2[1];
	}

	public static final void scale(int[] result, int[] v1, int value) {
		result[0] = (v1[0] * value) >> 10;
		result[1] = (v1[1] * value) >> 10;
	}

	public static final int unsignedByte(byte b) {
		int s =  b;

		// Bytes above 127 are stored negative, so -128 reads as 128.
		if(s < 0)
			s += 256;

		return s;
	}
}
