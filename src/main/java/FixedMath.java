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
		return (short) (f >> 6);
	}

	public static int mul(int a, int b) {
		return (int) (((long) a * b) >> 10);
	}

	public static int multiply(int a, int b) {
		return mul(a, b);
	}

	public static int div(int a, int b) {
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
		return a < 0 ? a + 368640 : a;
	}

	/** The angle of v (0 = +x, 90 = +y, down the screen), the inverse of Position.setFromIndex. */
	public static int angleOf(Position v) {
		int len = FixedMath2.sqrt(lengthSq(v)) << 5;
		if (len == 0) {
			return 0;
		}
		int a = toFixed(FixedMath2.tanFixed(div(v.posY, len)));
		return wrapAngle(v.posX < 0 ? 184320 - a : a);
	}

	/** Reflects a heading off a surface with the given normal angle. */
	public static int addAngle(int heading, int normal) {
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
		return lengthSq(v);
	}

	public static int magnitude(Position v) {
		return lengthSq(v);
	}

	/** Scales v to unit length. */
	public static void normalize(Position v) {
		int len = FixedMath2.sqrt(lengthSq(v)) << 5;
		if (len != 0) {
			v.setPosition(div(v.posX, len), div(v.posY, len));
		}
	}
}
