import javax.microedition.lcdui.Graphics;

class PowerEffect
{

	public int getState()
	{
		return state;
	}

	public ParticleNode getSprites()
	{
		return sprites;
	}

	public PowerEffect()
	{
		sprites = new ParticleNode();
		ListUtil.initSelf(sprites);
		elapsed = 0;
		interval = 0;
		timer = new Mover();
	}

	private void setState(int i)
	{
		state = i;
	}

	public void reset()
	{
		setState(0);
		timer.active = true;
		ListUtil.initSelf(sprites);
		elapsed = 0;
		interval = 0;
	}

	private void clearSprites()
	{
		ParticleNode next;
		for(ParticleNode node = sprites.prev; node != null && node != sprites; node = next)
		{
			next = node.getPrev();
			node.getPayload().release();
		}

		ListUtil.initSelf(sprites);
	}

	public void stop()
	{
		clearSprites();
		timer.active = false;
	}

	private void spawnDebris(ParticleNode list)
	{
		int angle = FixedMath.toFixed(130);
		int speed = FixedMath.toFixed(MathUtil.randomRange(45, 70));
		int x = MathUtil.randomRange(0, GameMain.bufferWidth);
		int y = MathUtil.randomRange(0, GameMain.bufferHeight);
		int slot = GameWorld.releaseFreeTreeNode();
		if(slot != -1)
		{
			Particle data = GameWorld.getSlotNode(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.hudIcons[MathUtil.randomRange(0, Assets.hudIcons.length)];
			Drawer.setPosition(data.mover, FixedMath.toFixed(x), FixedMath.toFixed(y));
			Drawer.setMotion(data.mover, angle, speed);
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	public void update(FrameContext gameContext)
	{
		switch(state)
		{
		case 0:
			updateSparks(gameContext);
			break;

		case 1:
			updateSmoke(gameContext);
			break;

		case 2:
		default:
			break;

		case 3:
			updateFade(gameContext);
			break;
		}
	}

	private void updateSparks(FrameContext gameContext)
	{
		elapsed += gameContext.elapsed;
		if(elapsed >= interval)
		{
			spawnDebris(sprites);
			interval = MathUtil.randomRange(10, 40);
			elapsed = 0;
		}
		ParticleNode next;
		for(ParticleNode node = sprites.prev; node != null && node != sprites; node = next)
		{
			next = node.getPrev();
			Drawer.step(node.getPayload().mover, gameContext.seconds);
			if(Drawer.isOutside(node.getPayload().mover))
				node.getPayload().release();
			else
				Drawer.refresh(node.getPayload().mover);
		}

	}

	private void updateSmoke(FrameContext gameContext)
	{
		elapsed += gameContext.elapsed;
		if(elapsed >= interval)
		{
			spawnSmoke(sprites);
			interval = MathUtil.randomRange(20, 75);
			elapsed = 0;
		}
		ParticleNode next;
		for(ParticleNode node = sprites.prev; node != null && node != sprites; node = next)
		{
			next = node.getPrev();
			Drawer.step(node.getPayload().mover, gameContext.seconds);
			if(FixedMath.toInt(node.getPayload().mover.x) < 0)
				node.getPayload().release();
			else
				Drawer.refresh(node.getPayload().mover);
		}

	}

	public void updateSprites()
	{
		Particle.updateAll(sprites);
	}

	public void drawSprites(Graphics g)
	{
		Particle.drawAll(sprites, g);
	}

	public void restart()
	{
		setState(1);
		timer.active = true;
		ListUtil.initSelf(sprites);
		elapsed = 0;
		interval = 0;
	}

	private void spawnSmoke(ParticleNode list)
	{
		int angle = 184320;
		int speed = FixedMath.toFixed(MathUtil.randomRange(35, 50));
		int x = GameMain.bufferWidth;
		int y = MathUtil.randomRange(0, GameMain.bufferHeight);
		int slot = GameWorld.releaseFreeTreeNode();
		if(slot != -1)
		{
			Particle data = GameWorld.getSlotNode(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.slotFramesA[MathUtil.randomRange(0, Assets.slotFramesA.length)];
			Drawer.setPosition(data.mover, FixedMath.toFixed(x), FixedMath.toFixed(y));
			Drawer.setMotion(data.mover, angle, speed);
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	public void spawnAt(ParticleNode list, int x, int y)
	{
		int angle = FixedMath.toFixed(MathUtil.randomRange(0, 360));
		int speed = FixedMath.toFixed(MathUtil.randomRange(55, 75));
		int slot = GameWorld.releaseFreeTreeNode();
		if(slot != -1)
		{
			Particle data = GameWorld.getSlotNode(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.slotFramesB[MathUtil.randomRange(0, Assets.slotFramesB.length)];
			Drawer.setPosition(data.mover, x, y);
			Drawer.setMotion(data.mover, angle, speed);
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	public void start(Position position, int i)
	{
		setState(3);
		Drawer.setPosition(timer, position.posX, position.posY);
		timer.active = true;
		ListUtil.initSelf(sprites);
		elapsed = 0;
		interval = 0;
		life = i;
		for(int j = 0; j < 20; j++)
			spawnAt(sprites, timer.x, timer.y);

	}

	private void updateFade(FrameContext gameContext)
	{
		ParticleNode next;
		for(ParticleNode node = sprites.prev; node != null && node != sprites; node = next)
		{
			next = node.getPrev();
			Drawer.step(node.getPayload().mover, gameContext.seconds);
			if(FixedMath.toInt(node.getPayload().mover.x) < 0)
				node.getPayload().release();
			else
				Drawer.refresh(node.getPayload().mover);
		}

		life -= gameContext.elapsed;
		if(life <= 0)
			stop();
	}

	private int state;
	private ParticleNode sprites;
	private int elapsed;
	private int interval;
	private int life;
	public int delay;
	public Mover timer;
}
