import javax.microedition.lcdui.Graphics;

/** Payload of the 20 pooled effect-sprite slots: a drifting point body and the sprite drawn at it. */
class Particle {
	public ParticleNode node;
	public int index;
	public int type;
	public Mover mover = new Mover();
	public SpriteImage image;

	public static void setType(Particle particle, int type) {
		particle.type = type;
	}

	/** Unlinks this slot, stops its body and hands it back to the free list. */
	public void release() {
		// Unlinks the node first, then marks the body inactive, then returns the slot to the free
		// pool.
		ListUtil.remove(node);
		mover.active = false;
		GameWorld.recycleParticle(this);
	}

	/** Second pass: commits each body's position for the next frame. */
	public static void updateAll(ParticleNode list) {
		// Walks from the tail back to the sentinel. A null link also ends the walk.
		for (ParticleNode node = list.prev; node != null && node != list; node = node.getPrev()) {
			Motion.refresh(node.getPayload().mover);
		}
	}

	public static void drawAll(ParticleNode list, Graphics g) {
		for (ParticleNode node = list.prev; node != null && node != list; node = node.getPrev()) {
			Particle particle = node.getPayload();
			// Body positions are fixed point and are converted to whole pixels for drawing.
			particle.image.drawWithAnchor(g, FixedMath.toInt(particle.mover.x), FixedMath.toInt(particle.mover.y), Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
