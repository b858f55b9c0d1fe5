/**
 * Moves one ball of a chain along its track each frame, measured against the ball linked after it.
 * update uses the list neighbours and their positions to decide whether the ball may move, applies
 * Steering to its speed, and steps it forward or back along the track. It records the kind of
 * movement in the static mode and crashes the ball when neighbour states call for it. updateByMode
 * then reads that same static mode to choose a placement routine, so update or setMode must run
 * first. Because mode and the two scratch Positions are static, every ball shares them.
 */
class ChainMotion {

	/**
	 * Movement kind set by update: 1 forward, 3 backward while knocked back, 4 backward otherwise;
	 * updateByMode also dispatches 0 and 2.
	 */
	private static int mode;

	/**
	 * Scratch buffers for this ball's and the next ball's positions, overwritten on each call;
	 * being static, calls must not overlap.
	 */
	private static Position selfPoint = new Position();

	private static Position nextPoint = new Position();

	public ChainMotion() {
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static void update(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode head = track.balls;
		boolean moving = true;
		int radius = ball.radius;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		// The first ball in the list, whose predecessor is the head, does not move here.
		if (node.prev == head) {
			moving = false;
		} else if (next != head && next.item.state != 5) {
			Motion.getPosition(ball, ChainMotion.selfPoint);
			BallStates.computePosition(next.item, ChainMotion.nextPoint, track);
			// The ball is held when its successor is already further along (a higher segment, or
			// the same segment with a larger offset) or when withinRadius reports the two circles
			// close; every branch marks the successor with afterGap = 1.
			if (next.item.segment > ball.segment) {
				moving = false;
				next.item.afterGap = 1;
			} else if (next.item.segment == ball.segment && next.item.segmentOffset > ball.segmentOffset) {
				moving = false;
				next.item.afterGap = 1;
			} else if (SegmentIntersect.withinRadius(ChainMotion.selfPoint.posX, ChainMotion.selfPoint.posY, radius, ChainMotion.nextPoint.posX, ChainMotion.nextPoint.posY, radius)) {
				moving = false;
				next.item.afterGap = 1;
			} else {
				next.item.afterGap = 1;
			}
		}
		// A ball moves only when it is not held and its successor is absent, is not in state 5, or
		// this ball is knocked back.
		if ((next.item == null || next.item.state != 5 || ball.knockedBack) && moving) {
			// A knockback ends as soon as the speed turns positive again.
			if (ball.knockedBack && ball.speed > 0)
				ball.knockedBack = false;
			Steering.update(ball, gameContext);
			int step = FixedMath.mul(ball.speed, gameContext.seconds);
			if (ball.speed >= 0) {
				setMode(1);
				BallStates.moveAlongTrack(ball, track, ball.segment, ball.segmentOffset, step, 0);
			} else {
				if (ball.knockedBack)
					setMode(3);
				else
					setMode(4);
				// Moving back takes a positive distance, so the step is negated, and a zero step
				// skips the call.
				if (-step > 0)
					BallStates.moveBackAlongTrack(ball, track, ball.segment, ball.segmentOffset, -step, 10);
			}
			// Any negative segment is clamped to -1, the lowest value the position update below
			// accepts.
			if (ball.segment < 0)
				ball.segment = -1;
			if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
				BallStates.updatePosition(ball, track);
		}
		// Crash test: if the ball was held or is first, it crashes unless it is in state 14;
		// otherwise it crashes when its predecessor is in state 0 or 1.
		if ((!moving || node.prev == head ? ball.state != 14 : node.prev.item.state == 0 || node.prev.item.state == 1)) {
			BallStates.crash(ball);
		}
	}

	/**
	 * Values of mode outside 0..4 do nothing.
	 */
	public static void updateByMode(GameObject ball, FrameContext gameContext) {
		switch (mode) {
		case 0:
			updateIdle(ball, gameContext);
			break;

		case 1:
			updateMove(ball, gameContext);
			break;

		case 2:
			updateRecoil(ball, gameContext);
			break;

		case 3:
			updateLanding(ball, gameContext);
			break;

		case 4:
			updateSettle(ball, gameContext);
			break;
		}
	}

	/**
	 * When the track's MotionModes mode is 2, forces cruise steering and moves the ball as update
	 * does, leaving mode 1, 3 or 4. Otherwise a knocked-back ball slows its reverse motion, and a
	 * resting ball is stopped and set to mode 1.
	 */
	private static void updateIdle(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		if (MotionModes.getMode(gameContext.track) == 2) {
			setMode(4);
			Steering.setMode(0);
			Steering.update(ball, gameContext);
			int step = FixedMath.mul(ball.speed, gameContext.seconds);
			if (ball.speed >= 0) {
				setMode(1);
				BallStates.moveAlongTrack(ball, track, ball.segment, ball.segmentOffset, step, 0);
			} else {
				if (ball.knockedBack)
					setMode(3);
				else
					setMode(4);
				if (-step > 0)
					BallStates.moveBackAlongTrack(ball, track, ball.segment, ball.segmentOffset, -step, 10);
			}
			if (ball.segment < 0)
				ball.segment = -1;
		} else if (ball.knockedBack) {
			// Knockback ends once speed is no longer negative, and the speed is zeroed rather than
			// carried forward.
			if (ball.speed >= 0) {
				ball.knockedBack = false;
				ball.speed = 0;
			}
			if (ball.speed < 0) {
				// Back deceleration is added to the negative speed, which is then clamped at
				// -maxBackSpeed.
				ball.speed = ball.speed + FixedMath.mul(MotionModes.getBackDeceleration(track), gameContext.seconds);
				if (ball.speed < -MotionModes.getMaxBackSpeed(track))
					ball.speed = -MotionModes.getMaxBackSpeed(track);
				int step = FixedMath.mul(ball.speed, gameContext.seconds);
				setMode(3);
				if (-step > 0)
					BallStates.moveBackAlongTrack(ball, track, ball.segment, ball.segmentOffset, -step, 0);
			}
		} else {
			ball.speed = 0;
			setMode(1);
		}
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	/**
	 * Places the ball a set distance ahead of its successor's segment and offset instead of
	 * integrating speed; that distance is normally one diameter.
	 */
	private static void updateMove(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		int radius = ball.radius;
		int diameter = radius * 2;
		int distance = diameter;
		// When the successor is in state 5 or 6, the gap follows its timer: the timer is mapped
		// over 0..300 to a blend, inverted against 1024, and used to interpolate between one
		// radius and the diameter, so timer 0 gives the full diameter and timer 300 a single
		// radius.
		if (next.item.state == 5 || next.item.state == 6) {
			int start = 0;
			int span = FixedMath.toFixed(300);
			int insertTimer = next.item.timer;
			int blend = FixedMath.inverseLerp(start, span, FixedMath.toFixed(insertTimer));
			blend = 1024 - blend;
			distance = FixedMath.lerp(radius, diameter, blend);
		}
		BallStates.moveAlongTrack(ball, track, next.item.segment, next.item.segmentOffset, distance, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	/**
	 * Accelerates the ball backward by the back acceleration, caps it at max back speed, and moves
	 * it back by that frame's step.
	 */
	private static void updateRecoil(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ball.speed -= FixedMath.mul(MotionModes.getBackAcceleration(track), gameContext.seconds);
		if (ball.speed < -MotionModes.getMaxBackSpeed(track))
			ball.speed = -MotionModes.getMaxBackSpeed(track);
		// step uses the magnitude of speed, so the ball moves back whatever the sign.
		int step = FixedMath.mul(Math.abs(ball.speed), gameContext.seconds);
		if (step > 0)
			BallStates.moveBackAlongTrack(ball, track, ball.segment, ball.segmentOffset, step, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	/**
	 * Snaps the ball one diameter ahead of its successor, the same placement as updateSettle.
	 */
	private static void updateLanding(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode next = ListUtil.getListNode(ball).next;
		int distance = ball.radius * 2;
		BallStates.moveAlongTrack(ball, track, next.item.segment, next.item.segmentOffset, distance, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	private static void updateSettle(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode next = ListUtil.getListNode(ball).next;
		int distance = ball.radius * 2;
		BallStates.moveAlongTrack(ball, track, next.item.segment, next.item.segmentOffset, distance, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}
	

}
