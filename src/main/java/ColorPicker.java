/**
 * Picks the colour of each new ball for ChainFeeder: from the rule's scripted sequence while it lasts, else at random.
 */
class ColorPicker {

	private byte[] script;

	private int step;

	private int picked;

	public void configure(ColorScript rule, int count) {
		script = rule != null ? rule.sequence : null;
		step = 0;
		picked = 0;
	}

	/** The index (1..count) into the wave's colours for the next ball; the same until reset(). */
	public int pickIndex(int count) {
		if (picked == 0) {
			if (script != null && step < script.length) {
				// & 127 makes the byte non-negative before the modulo. For example, byte -3 gives
				// 125, which with 4 colours is index 2. A count of 0 throws ArithmeticException.
				picked = (script[step++] & 127) % count + 1;
			} else {
				picked = MathUtil.randomRange(1, count + 1);
			}
		}
		return picked;
	}

	public void reset() {
		picked = 0;
	}

	/** Whether the scripted sequence is used up. */
	public boolean isScriptDone() {
		// Returns false with no script or an empty one, so trigger 3 never fires in that case.
		return script != null && script.length > 0 && step >= script.length;
	}
}
