/**
 * Moves Mover bodies (balls, shots, particles): position now (x, y) and at the start of the frame (prevX, prevY),
 * heading (Q10 degrees) and speed (Q10 px/s).
 */
class Motion {

	/** Places the body, with no sweep from its old position. */
	public static void setPosition(Mover m, int x, int y) {
		m.x = m.prevX = x;
		m.y = m.prevY = y;
	}

	/**
	 * Leaves prevX/prevY untouched, so this frame's sweep runs from the old start point to (x, y).
	 */
	public static void moveTo(Mover m, int x, int y) {
		m.x = x;
		m.y = y;
	}

	public static void getPosition(Mover m, Position out) {
		out.setPosition(m.x, m.y);
	}

	public static void fillPosition(Mover m, Position out) {
		getPosition(m, out);
	}

	public static void getEnd(Mover m, Position out) {
		getPosition(m, out);
	}

	public static void getStart(Mover m, Position out) {
		out.setPosition(m.prevX, m.prevY);
	}

	public static void setMotion(Mover m, int angle, int speed) {
		m.heading = angle;
		m.speed = speed;
	}

	public static void setOrientation(Mover m, int angle, int speed) {
		setMotion(m, angle, speed);
	}

	/** Moves the body along its heading for dt (Q10 seconds). */
	public static void step(Mover m, int dt) {
		// In fixed point: 60 px/s (61440) for 0.5 s (512) gives 30 px (30720), split by the
		// heading's cosine and sine.
		int distance = FixedMath.mul(m.speed, dt);
		m.x += FixedMath.mul(FixedMath.cosFixed(m.heading), distance);
		m.y += FixedMath.mul(FixedMath.sinFixed(m.heading), distance);
	}

	public static void advance(Mover m, int dt) {
		step(m, dt);
	}

	/** Ends the frame: the sweep of the next frame starts here. */
	public static void refresh(Mover m) {
		m.prevX = m.x;
		m.prevY = m.y;
	}

	public static void endFrame(Mover m) {
		refresh(m);
	}

	/** Whether the body is wholly off the screen. */
	public static boolean isOutside(Mover m) {
		// radius is in the same fixed-point units as x and y. The screen size is converted to
		// match before comparing.
		return m.x + m.radius < 0 || m.y + m.radius < 0 || m.x - m.radius > FixedMath.toFixed(GameMain.bufferWidth)
				|| m.y - m.radius > FixedMath.toFixed(GameMain.bufferHeight);
	}

	public static boolean isFinished(Mover m) {
		return isOutside(m);
	}
}
