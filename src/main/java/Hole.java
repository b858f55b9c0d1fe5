import javax.microedition.lcdui.Graphics;

/**
 * The hole at the end of a track. Attached to the track's last node; its animation runs faster the
 * closer the head of the chain (the level, a Q10 fraction of the track) comes to it.
 */
class Hole {
	public int posX, posY;

	private boolean active;
	private int level;
	private int frame;
	private int time;

	private static Position endPoint = new Position();

	public boolean isActive() {
		return active;
	}

	public boolean isPlaying() {
		return active;
	}

	/**
	 * Snaps the hole to the track's end point in whole pixels and links the track back to this
	 * hole.
	 */
	public void attach(Track track) {
		TrackMotion.getEndPoint(endPoint, track);
		posX = FixedMath.toInt(endPoint.posX);
		posY = FixedMath.toInt(endPoint.posY);
		track.attachedHole = this;
		// clear() also sets active to false, so active must be set after it.
		clear();
		active = true;
	}

	public void stop() {
		active = false;
	}

	public void clear() {
		active = false;
		level = 0;
		frame = 0;
		time = 0;
	}

	public void setLevel(int value) {
		level = value;
	}

	public void update(FrameContext context) {
		time += context.elapsed;
		// The frame period in ms shrinks with the level: level 0 gives 400, 512 (half) gives 250,
		// and 1024 gives 100.
		int period = 400 - FixedMath.mul(300, level);
		// Levels above 1024 would push the period below 100 ms, so it is held at 100.
		if (period < 100) {
			period = 100;
		}
		if (time >= period) {
			time = 0;
			frame = (frame + 1) % Assets.holeFrames.length;
		}
	}

	public void paint(Graphics g) {
		Assets.holeFrames[frame].drawWithAnchor(g, posX, posY, Graphics.HCENTER | Graphics.VCENTER);
	}
}
