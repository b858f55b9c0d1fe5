/** Record 330, (start, chance) pairs of the danger to special-ball chance curve. */
class DangerCurve {
	int typeCode;
	/**
	 * The sixteen slots hold eight (start, chance) pairs.
	 */
	int[] values = new int[16];
}
