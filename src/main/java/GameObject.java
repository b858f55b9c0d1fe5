/**
 * Extends Mover with public per-object state: colour, segment position, timers, byte counters,
 * flags, draw and move coordinates, bounds, an animation and a list node. The constructor sets
 * colour -1, segment -5 and the radius from Assets.ballRadius, and fills four passedGaps slots
 * with -1.
 */
public class GameObject extends Mover {

	public int color;
	
	public int state, afterGap;
	
	public int segmentOffset;
	
	public int segment;
	
	public int timer;
	
	public byte chainLevel, bankCount, chuteCount, gapCount;
	
	public short passedGaps[];
	
	public boolean knockedBack;

	public boolean clockwise;
	
	boolean dirty;
	
	public int markPhase;

	public int markTimer;
	
	public int alpha = 0;
	
	public int width, mark;
	
	public int drawX, drawY;
	
	public int boundMin, boundMax;
	
	public int moveX, moveY;
	
	public FrameAnimation animation;

	public ListNode node;

	public int index;
	
	public GameObject() {
		color = -1;
		segment = -5;
		segmentOffset = 0;
		afterGap = 0;
		timer = 0;
		chainLevel = 0;
		bankCount = 0;
		chuteCount = 0;
		gapCount = 0;
		knockedBack = false;
		dirty = false;
		radius = Assets.ballRadius;
		passedGaps = new short[4];
		for (int i = 0; i < passedGaps.length; i++) {
			passedGaps[i] = -1;
		}
	}

}
