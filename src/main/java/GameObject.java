public class GameObject {

	public int target;
	
	public int offsetX, offsetY;
	
	public int direction;
	
	public int priority;
	
	public int frame;
	
	public byte animState, animTick, animIndex, animLoop;
	
	public short frameSequence[];
	
	public boolean visible;
	
	boolean dirty;
	
	public int layer;
	
	public int alpha = 0;
	
	public int width, height;
	
	public Shape shape;
	
	public int drawX, drawY;
	
	public int boundMin, boundMax;
	
	public int speed, moveX, moveY;
	
	public int mask;
	
	public boolean active;
	
	public Controller owner;
	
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
		visible = false;
		dirty = false;
		mask = Assets.baseWidth;
		frameSequence = new short[4];
		for (int i = 0; i < frameSequence.length; i++) {
			frameSequence[i] = -1;
		}
	}

}
