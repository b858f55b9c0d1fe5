/**
 * A special shot's blast: a circle whose radius eases out to its maximum over a fixed duration.
 */
class Blast {
	
	/**
	 * Used when the radius is -1: twice the larger side, so the circle covers the screen from any
	 * centre on it.
	 */
	private static final int maxDimension =
			(GameMain.bufferWidth > GameMain.bufferHeight ?
				GameMain.bufferWidth : GameMain.bufferHeight);
	
	private int color, kind;
	
	/** The target value, or -1 to use twice the larger screen dimension. */
	private int maxRadius;
	
	/** The duration and the time elapsed so far. */
	private int duration, elapsed;
	
	public Mover circle;
	
	public Blast() {
		circle = new Mover();
	}
	
	/** Gets the colour the blast pops (-1 until one is chosen). */
	public int getColor() {
		return color;
	}
	
	/** Sets the colour the blast pops. */
	public void setColor(int value) {
		this.color = value;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	public int getKind() {
		return kind;
	}
	
	/**
	 * Resets this blast.
	 * @param period The target value, or -1
	 * @param total The duration
	 */
	public void reset(int maxRadius, int duration) {
		this.color = -1;
		this.circle.radius = 0;
		this.elapsed = 0;
		this.maxRadius = maxRadius;
		this.duration = duration;
	}
	
	/**
	 * Updates this blast.
	 */
	public void advance(FrameContext ctx) {
		// A zero duration skips growth and turns the circle off on the first call; the last
		// growing frame may use an elapsed past duration.
		if(elapsed < duration) {
			elapsed += ctx.elapsed;
			int f = FixedMath.fraction(0, duration, elapsed);
			// scale maps 0 to 0 and 1024 to 1024; at half time f = 512 gives 320, so the radius is
			// 31.25% of its maximum.
			int value = scale(f);
			if(maxRadius == -1) {
				circle.radius = FixedMath.lerp(0,
						FixedMath.toFixed(maxDimension << 1), value);
			} else {
				// Any other maxRadius is used as given, in the same fixed-point units as the
				// radius.
				circle.radius = FixedMath.lerp(0,
						maxRadius, value);
			}
		} else {
			// Turn off the circle.
			circle.active = false;
			circle.radius = 0;
		}
	}
	
	
	
	/** Smoothstep curve: 3p^2 - 2p^3. */
	static int curve(int p) {
		int p2 = FixedMath.mul(p, p);
		int p3 = FixedMath.mul(p2, p);
		return (-FixedMath.mul(FixedMath.toFixed(2), p3) +
				FixedMath.mul(FixedMath.toFixed(3), p2));
	}
	
	private static int scale(int p) {
		// Uses only the first half of the curve (p/2), where curve(512) = 512, so doubling ends at
		// exactly 1024.
		int y = curve(FixedMath.mul(p, 512));
		return FixedMath.mul(y, FixedMath.toFixed(2));
	}
	
}
