/** One node of a track: position, distance from the track start and heading to the next node (1/16 units). */
class TrackNode {
	/**
	 * Divide by 16.0 to compare with fixed-point positions divided by 1024.0.
	 */
	short x;
	short y;
	short distance;
	short angle;
}
