/**
 * What happens to balls when shots hit them (BallStates.applyCollision) and while they die.
 */
class EntityManager {

	private static Position hitPoint = new Position();

	private static Position center = new Position();

	private static Position offset = new Position();

	private static Position heading = new Position();

	/** Sets the ball's special kind (-1 = plain). */
	public static void setMark(GameObject ball, int key, int mark) {
		ball.mark = mark;
	}

	/**
	 * A plain shot hits a track ball: it joins the chain beside the ball, ahead of or behind it as it came, and
	 * slides into place (state 6 ahead, state 5 behind) while the chain makes room.
	 */
	public static void collideShot(GameObject shot, GameObject ball, Track track, FrameContext context, int hitTime) {
		// This is where in the frame the hit fell, in Q10. For example, elapsed 20 and hitTime 5
		// give 256, a quarter of the way from the previous position. Zero elapsed uses the current
		// position.
		int t = context.elapsed > 0 ? FixedMath.inverseLerp(0, context.elapsed, hitTime) : 1024;
		hitPoint.setPosition(FixedMath.lerp(shot.prevX, shot.x, t), FixedMath.lerp(shot.prevY, shot.y, t));
		Motion.getPosition(ball, center);
		FixedMath.sub(offset, hitPoint, center);
		heading.setFromAngle(TrackMotion.nodeHeading(ball.segment, track));
		// the side of the track it came from: clockwise is the side at heading - 90 degrees
		boolean clockwise = FixedMath.mul(offset.posX, heading.posY) - FixedMath.mul(offset.posY, heading.posX) > 0;
		// The shot must leave its own list before it joins the chain.
		ListUtil.removeFromList(shot);
		MarkTimer.setPhase(shot, 0);
		shot.radius = Assets.ballRadius;
		shot.speed = 0;
		shot.knockedBack = false;
		shot.afterGap = 0;
		// A positive dot product means the hit point lies ahead of the ball along the track.
		if (FixedMath.dot(offset, heading) > 0) {
			// the gap in front of the ball is now in front of the shot
			shot.afterGap = ball.afterGap;
			ball.afterGap = 0;
			ListUtil.insertBefore(ListUtil.getListNode(ball), ListUtil.getListNode(shot));
			BallStates.changeState(shot, 6);
			BallStates.startInsertAhead(shot, clockwise, hitPoint, ball, track);
		} else {
			ListUtil.insertAfter(ListUtil.getListNode(ball), ListUtil.getListNode(shot));
			BallStates.changeState(shot, 5);
			BallStates.startInsertBehind(shot, clockwise, hitPoint, ball, track);
		}
	}

	/**
	 * A special shot hits: it explodes and starts a blast (kind 0 kills every ball it reaches, kind 1 one colour); kind 2,
	 * which no blast reads, kills the ball it hits.
	 */
	public static void collideSpecial(GameObject shot, GameObject ball, Track track, FrameContext context, int hitTime) {
		// The shot detonates before any kind check, so it is used up even for kind 2 or when no
		// blast slot is free.
		BallStates.detonate(shot, hitTime);
		if (shot.mark == 2) {
			BallStates.popBall(ball, track, 12, false);
			return;
		}
		int slot = GameWorld.acquireBlast();
		if (slot != -1) {
			Blast blast = GameWorld.getBlast(slot);
			// Only kind 0 gets a radius, three ball diameters in Q10; other kinds pass -1.
			blast.reset(shot.mark == 0 ? FixedMath.toFixed(Assets.ballDiameter * 3) : -1, shot.timer);
			blast.setKind(shot.mark);
			blast.circle.x = shot.x;
			blast.circle.y = shot.y;
		}
	}

	/** Per frame for a ball that is popping (states 11, 12): it stays where it is. */
	public static void updateDying(GameObject ball) {
		Motion.endFrame(ball);
	}
}
