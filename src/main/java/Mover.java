/**
 * A pooled point body: where it is now (x, y), where it was at the start of the frame (prevX, prevY),
 * its heading (Q10 degrees) and speed (Q10 px/s). Driven by Motion.
 */
class Mover {

	public boolean active;

	public int x, y, prevX, prevY;

	/**
	 * Same fixed-point units as x and y, since Motion.isOutside compares them directly.
	 */
	public int radius;

	public int heading, speed;

}
