class ChainMotion {

	private static int state;

	private static Position probeA = new Position();

	private static Position probeB = new Position();

	public ChainMotion() {
	}

	public static void setState(int i) {
		state = i;
	}

	public static void update(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		ListNode owner = gameWorld.owner;
		boolean moving = true;
		int size = data.radius;
		ListNode node = ListUtil.getListNode(data);
		ListNode next = node.next;
		if (node.prev == owner) {
			moving = false;
		} else if (next != owner && next.item.state != 5) {
			Drawer.getPosition(data, ChainMotion.probeA);
			BallStates.computePosition(next.item, ChainMotion.probeB, gameWorld);
			if (next.item.segment > data.segment) {
				moving = false;
				next.item.afterGap = 1;
			} else if (next.item.segment == data.segment && next.item.segmentOffset > data.segmentOffset) {
				moving = false;
				next.item.afterGap = 1;
			} else if (SegmentIntersect.withinRadius(ChainMotion.probeA.posX, ChainMotion.probeA.posY, size, ChainMotion.probeB.posX, ChainMotion.probeB.posY, size)) {
				moving = false;
				next.item.afterGap = 1;
			} else {
				next.item.afterGap = 1;
			}
		}
		if ((next.item == null || next.item.state != 5 || data.knockedBack) && moving) {
			if (data.knockedBack && data.speed > 0)
				data.knockedBack = false;
			Steering.update(data, gameContext);
			int step = FixedMath.mul(data.speed, gameContext.seconds);
			if (data.speed >= 0) {
				setState(1);
				BallStates.moveAlongTrack(data, gameWorld, data.segment, data.segmentOffset, step, 0);
			} else {
				if (data.knockedBack)
					setState(3);
				else
					setState(4);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(data, gameWorld, data.segment, data.segmentOffset, -step, 10);
			}
			if (data.segment < 0)
				data.segment = -1;
			if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
				BallStates.updatePosition(data, gameWorld);
		}
		if ((!moving || node.prev == owner ? data.state != 14 : node.prev.item.state == 0 || node.prev.item.state == 1)) {
			BallStates.crash(data);
		}
	}

	public static void updateByState(GameObject data, FrameContext gameContext) {
		switch (state) {
		case 0:
			updateIdle(data, gameContext);
			break;

		case 1:
			updateMove(data, gameContext);
			break;

		case 2:
			updateRecoil(data, gameContext);
			break;

		case 3:
			updateLanding(data, gameContext);
			break;

		case 4:
			updateSettle(data, gameContext);
			break;
		}
	}

	private static void updateIdle(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		if (MotionModes.getKind(gameContext.track) == 2) {
			setState(4);
			Steering.setMode(0);
			Steering.update(data, gameContext);
			int step = FixedMath.mul(data.speed, gameContext.seconds);
			if (data.speed >= 0) {
				setState(1);
				BallStates.moveAlongTrack(data, gameWorld, data.segment, data.segmentOffset, step, 0);
			} else {
				if (data.knockedBack)
					setState(3);
				else
					setState(4);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(data, gameWorld, data.segment, data.segmentOffset, -step, 10);
			}
			if (data.segment < 0)
				data.segment = -1;
		} else if (data.knockedBack) {
			if (data.speed >= 0) {
				data.knockedBack = false;
				data.speed = 0;
			}
			if (data.speed < 0) {
				data.speed = data.speed + FixedMath.mul(MotionModes.getCooldown(gameWorld), gameContext.seconds);
				if (data.speed < -MotionModes.getSpeed(gameWorld))
					data.speed = -MotionModes.getSpeed(gameWorld);
				int step = FixedMath.mul(data.speed, gameContext.seconds);
				setState(3);
				if (-step > 0)
					BallStates.moveAlongTrackEnd(data, gameWorld, data.segment, data.segmentOffset, -step, 0);
			}
		} else {
			data.speed = 0;
			setState(1);
		}
		if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
			BallStates.updatePosition(data, gameWorld);
	}

	private static void updateMove(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		ListNode node = ListUtil.getListNode(data);
		ListNode next = node.next;
		int size = data.radius;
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
		BallStates.moveAlongTrack(data, gameWorld, next.item.segment, next.item.segmentOffset, distance, 0);
		if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
			BallStates.updatePosition(data, gameWorld);
	}

	private static void updateRecoil(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		data.speed -= FixedMath.mul(MotionModes.getRadius(gameWorld), gameContext.seconds);
		if (data.speed < -MotionModes.getSpeed(gameWorld))
			data.speed = -MotionModes.getSpeed(gameWorld);
		int step = FixedMath.mul(Math.abs(data.speed), gameContext.seconds);
		if (step > 0)
			BallStates.moveAlongTrackEnd(data, gameWorld, data.segment, data.segmentOffset, step, 0);
		if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
			BallStates.updatePosition(data, gameWorld);
	}

	private static void updateLanding(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		ListNode next = ListUtil.getListNode(data).next;
		int distance = data.radius * 2;
		BallStates.moveAlongTrack(data, gameWorld, next.item.segment, next.item.segmentOffset, distance, 0);
		if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
			BallStates.updatePosition(data, gameWorld);
	}

	private static void updateSettle(GameObject data, FrameContext gameContext) {
		Track gameWorld = gameContext.track;
		ListNode next = ListUtil.getListNode(data).next;
		int distance = data.radius * 2;
		BallStates.moveAlongTrack(data, gameWorld, next.item.segment, next.item.segmentOffset, distance, 0);
		if (data.segment >= -1 && data.segment < TrackMotion.lastSegIndex(gameWorld))
			BallStates.updatePosition(data, gameWorld);
	}
	

}
