public class GameObject extends Mover {

	public int target;
	
	public int offsetX, offsetY;
	
	public int direction;
	
	public int priority;
	
	public int frame;
	
	public byte animState, animTick, animIndex, animLoop;
	
	public short frameSequence[];
	
	public boolean hasPenalty;

	public boolean clockwise;
	
	boolean dirty;
	
	public int layer;

	public int phaseTimer;
	
	public int alpha = 0;
	
	public int width, height;
	
	public int drawX, drawY;
	
	public int boundMin, boundMax;
	
	public int moveX, moveY;
	
	public FrameAnimation owner;

	public ListNode sprite;

	public int index;
	
	public GameObject() {
		target = -1;
		priority = -5;
		direction = 0;
		offsetY = 0;
		frame = 0;
		animState = 0;
		animTick = 0;
		animIndex = 0;
		animLoop = 0;
		hasPenalty = false;
		dirty = false;
		radius = Assets.baseWidth;
		frameSequence = new short[4];
		for (int i = 0; i < frameSequence.length; i++) {
			frameSequence[i] = -1;
		}
	}

}
