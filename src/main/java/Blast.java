/**
 * Eases the value of an envelope over a fixed duration.
 */
class Blast {
	
	private static final int maxDimension =
			(GameMain.bufferWidth > GameMain.bufferHeight ?
				GameMain.bufferWidth : GameMain.bufferHeight);
	
	private int phase, level;
	
	/** The target value, or -1 to use twice the larger screen dimension. */
	private int period;
	
	/** The duration and the time elapsed so far. */
	private int total, elapsed;
	
	public Mover envelope;
	
	public Blast() {
		envelope = new Mover();
	}
	
	/** Gets the phase value. */
	public int getPhase() {
		return phase;
	}
	
	/** Sets the phase value. */
	public void setPhase(int value) {
		this.phase = value;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	public int getLevel() {
		return level;
	}
	
	/**
	 * Resets this blast.
	 * @param period The target value, or -1
	 * @param total The duration
	 */
	public void reset(int period, int total) {
		this.phase = -1;
		this.envelope.radius = 0;
		this.elapsed = 0;
		this.period = period;
		this.total = total;
	}
	
	/**
	 * Updates this blast.
	 */
	public void advance(FrameContext ctx) {
		if(elapsed < total) {
			elapsed += ctx.elapsed;
			int f = FixedMath.fraction(0, total, elapsed);
			int value = scale(f);
			if(period == -1) {
				envelope.radius = FixedMath.lerp(0,
						FixedMath.toFixed(maxDimension << 1), value);
			} else {
				envelope.radius = FixedMath.lerp(0,
						period * 1, value);
			}
		} else {
			// Turn off the envelope.
			envelope.active = false;
			envelope.radius = 0;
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
		int y = curve(FixedMath.mul(p, 512));
		return FixedMath.mul(y, FixedMath.toFixed(2));
	}
	
}
