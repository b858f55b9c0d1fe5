class ChainMotion {

	private static int state;

	private static Position probeA = new Position();

	private static Position probeB = new Position();

	public ChainMotion() {
	}

	public static void setState(int i) {
		state = i;
	}

	public static void update(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode owner = track.owner;
		boolean moving = true;
		int size = ball.radius;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		if (node.prev == owner) {
			moving = false;
		} else if (next != owner && next.item.state != 5) {
			Drawer.getPosition(ball, ChainMotion.probeA);
			BallStates.computePosition(next.item, ChainMotion.probeB, track);
			if (next.item.segment > ball.segment) {
				moving = false;
				next.item.afterGap = 1;
			} else if (next.item.segment == ball.segment && next.item.segmentOffset > ball.segmentOffset) {
				moving = false;
				next.item.afterGap = 1;
			} else if (SegmentIntersect.withinRadius(ChainMotion.probeA.posX, ChainMotion.probeA.posY, size, ChainMotion.probeB.posX, ChainMotion.probeB.posY, size)) {
				moving = false;
				next.item.afterGap = 1;
			} else {
				next.item.afterGap = 1;
			}
		}
		if ((next.item == null || next.item.state != 5 || ball.knockedBack) && moving) {
			if (ball.knockedBack && ball.speed > 0)
				ball.knockedBack = false;
			Steering.update(ball, gameContext);
			int step = FixedMath.mul(ball.speed, gameContext.seconds);
			if (ball.speed >= 0) {
				setState(1);
				BallStates.moveAlongTrack(ball, track, ball.segment, ball.segmentOffset, step, 0);
			} else {
				if (ball.knockedBack)
					setState(3);
				else
					setState(4);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(ball, track, ball.segment, ball.segmentOffset, -step, 10);
			}
			if (ball.segment < 0)
				ball.segment = -1;
			if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
				BallStates.updatePosition(ball, track);
		}
		if ((!moving || node.prev == owner ? ball.state != 14 : node.prev.item.state == 0 || node.prev.item.state == 1)) {
			BallStates.crash(ball);
		}
	}

	public static void updateByState(GameObject ball, FrameContext gameContext) {
		switch (state) {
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

	private static void updateIdle(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		if (MotionModes.getKind(gameContext.track) == 2) {
			setState(4);
			Steering.setMode(0);
			Steering.update(ball, gameContext);
			int step = FixedMath.mul(ball.speed, gameContext.seconds);
			if (ball.speed >= 0) {
				setState(1);
				BallStates.moveAlongTrack(ball, track, ball.segment, ball.segmentOffset, step, 0);
			} else {
				if (ball.knockedBack)
					setState(3);
				else
					setState(4);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(ball, track, ball.segment, ball.segmentOffset, -step, 10);
			}
			if (ball.segment < 0)
				ball.segment = -1;
		} else if (ball.knockedBack) {
			if (ball.speed >= 0) {
				ball.knockedBack = false;
				ball.speed = 0;
			}
			if (ball.speed < 0) {
				ball.speed = ball.speed + FixedMath.mul(MotionModes.getCooldown(track), gameContext.seconds);
				if (ball.speed < -MotionModes.getSpeed(track))
					ball.speed = -MotionModes.getSpeed(track);
				int step = FixedMath.mul(ball.speed, gameContext.seconds);
				setState(3);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(ball, track, ball.segment, ball.segmentOffset, -step, 0);
			}
		} else {
			ball.speed = 0;
			setState(1);
		}
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	private static void updateMove(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		int size = ball.radius;
		int doubled = size * 2;
		int distance = doubled;
		if (next.item.state == 5 || next.item.state == 6) {
			int start = 0;
			int span = FixedMath.toFixed(300);
			int frame = next.item.timer;
			int blend = FixedMath.inverseLerp(start, span, FixedMath.toFixed(frame));
			blend = 1024 - blend;
			distance = FixedMath.lerp(size, doubled, blend);
		}
		BallStates.moveAlongTrack(ball, track, next.item.segment, next.item.segmentOffset, distance, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

	private static void updateRecoil(GameObject ball, FrameContext gameContext) {
		Track track = gameContext.track;
		ball.speed -= FixedMath.mul(MotionModes.getRadius(track), gameContext.seconds);
		if (ball.speed < -MotionModes.getSpeed(track))
			ball.speed = -MotionModes.getSpeed(track);
		int step = FixedMath.mul(Math.abs(ball.speed), gameContext.seconds);
		if (step > 0)
			BallStates.moveAlongTrackEnd(ball, track, ball.segment, ball.segmentOffset, step, 0);
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track))
			BallStates.updatePosition(ball, track);
	}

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
