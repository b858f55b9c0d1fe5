/*
 * Runs one particle effect at a time: debris (state 0), smoke (state 1) or a timed burst from a
 * point (state 3). A start method picks the state, resets the spawn timers and empties the
 * sentinel list particles. In states 0 and 1, update spawns pooled particles on a random interval,
 * steps each one and releases those that leave the screen. updateParticles and drawParticles pass
 * the same list to Particle. Particles come from GameWorld's pool, and a full pool just skips that
 * spawn.
 */
import javax.microedition.lcdui.Graphics;

class PowerEffect
{

	public int getState()
	{
		return state;
	}

	public ParticleNode getParticles()
	{
		return particles;
	}

	/**
	 * state stays 0 here, so calling update before any start method runs the debris spawner.
	 */
	public PowerEffect()
	{
		particles = new ParticleNode();
		ListUtil.initSelf(particles);
		sinceSpawn = 0;
		spawnInterval = 0;
		emitter = new Mover();
	}

	private void setState(int i)
	{
		state = i;
	}

	/**
	 * With spawnInterval 0, the first update spawns as soon as the accumulated elapsed is zero or
	 * more.
	 */
	public void startDebris()
	{
		setState(0);
		emitter.active = true;
		ListUtil.initSelf(particles);
		sinceSpawn = 0;
		spawnInterval = 0;
	}

	/**
	 * Walks back from the tail, reading each predecessor before release so the walk does not
	 * depend on the released node's links, then empties the ring.
	 */
	private void clearSprites()
	{
		ParticleNode next;
		for(ParticleNode node = particles.prev; node != null && node != particles; node = next)
		{
			next = node.getPrev();
			node.getPayload().release();
		}

		ListUtil.initSelf(particles);
	}

	public void stop()
	{
		clearSprites();
		emitter.active = false;
	}

	/**
	 * Debris uses angle toFixed(130) on the same scale as spawnAt's 0..360 range, a random speed
	 * of 45..70, and a random on-screen pixel start converted to fixed point.
	 */
	private void spawnDebris(ParticleNode list)
	{
		int angle = FixedMath.toFixed(130);
		int speed = FixedMath.toFixed(MathUtil.randomRange(45, 70));
		int x = MathUtil.randomRange(0, GameMain.bufferWidth);
		int y = MathUtil.randomRange(0, GameMain.bufferHeight);
		int slot = GameWorld.acquireParticle();
		// acquireParticle returns -1 when no slot is free, and the spawn is then dropped.
		if(slot != -1)
		{
			Particle data = GameWorld.getParticle(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.debrisParticles[MathUtil.randomRange(0, Assets.debrisParticles.length)];
			Motion.setPosition(data.mover, FixedMath.toFixed(x), FixedMath.toFixed(y));
			Motion.setMotion(data.mover, angle, speed);
			// Linking before the sentinel appends the particle at the tail.
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	/**
	 * State 2 and unknown states do nothing; startDebris sets 0, startSmoke 1 and start 3.
	 */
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
		// Example: with an interval of 25 and an elapsed of 16 per frame, the spawn comes on the
		// second frame (32 ≥ 25), after which the counter resets and a new interval of 10..40 is
		// drawn.
		sinceSpawn += gameContext.elapsed;
		if(sinceSpawn >= spawnInterval)
		{
			spawnDebris(particles);
			spawnInterval = MathUtil.randomRange(10, 40);
			sinceSpawn = 0;
		}
		ParticleNode next;
		for(ParticleNode node = particles.prev; node != null && node != particles; node = next)
		{
			next = node.getPrev();
			Motion.step(node.getPayload().mover, gameContext.seconds);
			// Debris is released once Motion.isOutside reports it; otherwise its mover is
			// refreshed.
			if(Motion.isOutside(node.getPayload().mover))
				node.getPayload().release();
			else
				Motion.refresh(node.getPayload().mover);
		}

	}

	private void updateSmoke(FrameContext gameContext)
	{
		sinceSpawn += gameContext.elapsed;
		if(sinceSpawn >= spawnInterval)
		{
			spawnSmoke(particles);
			spawnInterval = MathUtil.randomRange(20, 75);
			sinceSpawn = 0;
		}
		ParticleNode next;
		for(ParticleNode node = particles.prev; node != null && node != particles; node = next)
		{
			next = node.getPrev();
			Motion.step(node.getPayload().mover, gameContext.seconds);
			// Smoke enters at the right edge and is released when its integer x drops below 0.
			if(FixedMath.toInt(node.getPayload().mover.x) < 0)
				node.getPayload().release();
			else
				Motion.refresh(node.getPayload().mover);
		}

	}

	public void updateParticles()
	{
		Particle.updateAll(particles);
	}

	public void drawParticles(Graphics g)
	{
		Particle.drawAll(particles, g);
	}

	public void startSmoke()
	{
		setState(1);
		emitter.active = true;
		ListUtil.initSelf(particles);
		sinceSpawn = 0;
		spawnInterval = 0;
	}

	/**
	 * Smoke starts at x = bufferWidth with a random y and a speed of 35..50; every smoke particle
	 * shares the same angle constant.
	 */
	private void spawnSmoke(ParticleNode list)
	{
		int angle = 184320;
		int speed = FixedMath.toFixed(MathUtil.randomRange(35, 50));
		int x = GameMain.bufferWidth;
		int y = MathUtil.randomRange(0, GameMain.bufferHeight);
		int slot = GameWorld.acquireParticle();
		if(slot != -1)
		{
			Particle data = GameWorld.getParticle(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.smokeParticles[MathUtil.randomRange(0, Assets.smokeParticles.length)];
			Motion.setPosition(data.mover, FixedMath.toFixed(x), FixedMath.toFixed(y));
			Motion.setMotion(data.mover, angle, speed);
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	/**
	 * Unlike the other spawners, x and y must already be fixed point (start passes emitter.x and
	 * emitter.y), and the angle is random over 0..360.
	 */
	public void spawnAt(ParticleNode list, int x, int y)
	{
		int angle = FixedMath.toFixed(MathUtil.randomRange(0, 360));
		int speed = FixedMath.toFixed(MathUtil.randomRange(55, 75));
		int slot = GameWorld.acquireParticle();
		if(slot != -1)
		{
			Particle data = GameWorld.getParticle(slot);
			Particle.setType(data, 19);
			data.mover.active = true;
			data.image = Assets.burstParticles[MathUtil.randomRange(0, Assets.burstParticles.length)];
			Motion.setPosition(data.mover, x, y);
			Motion.setMotion(data.mover, angle, speed);
			ListUtil.linkBefore(list, ListUtil.getListNode(data));
		}
	}

	/**
	 * Spawns all 20 particles at once; in state 3 update spawns no more and only counts life down.
	 */
	public void start(Position position, int duration)
	{
		setState(3);
		Motion.setPosition(emitter, position.posX, position.posY);
		emitter.active = true;
		ListUtil.initSelf(particles);
		sinceSpawn = 0;
		spawnInterval = 0;
		life = duration;
		for(int j = 0; j < 20; j++)
			spawnAt(particles, emitter.x, emitter.y);

	}

	private void updateFade(FrameContext gameContext)
	{
		ParticleNode next;
		for(ParticleNode node = particles.prev; node != null && node != particles; node = next)
		{
			next = node.getPrev();
			Motion.step(node.getPayload().mover, gameContext.seconds);
			if(FixedMath.toInt(node.getPayload().mover.x) < 0)
				node.getPayload().release();
			else
				Motion.refresh(node.getPayload().mover);
		}

		// life falls by elapsed each frame, and at zero or below stop releases every particle and
		// deactivates the emitter.
		life -= gameContext.elapsed;
		if(life <= 0)
			stop();
	}

	private int state;
	private ParticleNode particles;
	/**
	 * Time since the last spawn and the randomly chosen wait before the next, both in elapsed
	 * units.
	 */
	private int sinceSpawn;
	private int spawnInterval;
	/**
	 * Remaining burst time in state 3, set by start.
	 */
	private int life;
	public int slotIndex;
	public Mover emitter;
}
