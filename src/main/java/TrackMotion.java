/*
 * Moves balls along a track of nodes that each hold a position, a cumulative distance and a
 * heading, read from a stream and shifted left by 6 wherever they are used. update and lateUpdate
 * dispatch on track type: the chain path advances balls and handles balls reaching the last node,
 * then runs motion modes, the hole, ball late updates, wave scheduling, the feeder and danger
 * tracking. Geometry helpers convert between progress, distance, segment index plus offset, and
 * world positions, returning several results through public static fields that callers must read
 * right after the call. Node distances must ascend for the binary search in findNodeIndex.
 */
import java.io.DataInputStream;
import java.io.IOException;

public class TrackMotion
{
	private static Position endPoint = new Position();
	private static Position leadDir = new Position();
	private static Position leadOffset = new Position();
	/**
	 * Results of segmentFrame for the segment last requested.
	 */
	public static int frameSegLength;
	public static int frameHeading;
	private static Position frameLeadDir = new Position();
	private static Position frameLeadOffset = new Position();
	/**
	 * Results of locateForward: segment reached, offset inside it and distance travelled.
	 */
	public static int curSeg;
	public static int curSegOffset;
	public static int curDist;
	/**
	 * Results of locateBackward, with the same meaning as the cur fields.
	 */
	public static int backSeg;
	public static int backSegOffset;
	public static int backDist;
	private static Position pointBase = new Position();
	private static Position pointDir = new Position();
	private static Position pointLeadDir = new Position();
	private static Position pointLeadOffset = new Position();
	private static Position pointFirstNode = new Position();
	private static Position pointAlong = new Position();
	/**
	 * Results of locateSegment, consumed by positionAt right after it runs.
	 */
	public static int segRemainder;
	public static int segIndex;
	public static int lastSegIndex(Track track)
	{
		return track.nodeCount - 1;
	}

	public static void attachNode(GameObject ball, Track track)
	{
		ListNode node = ListUtil.getListNode(ball);
		ListUtil.linkBefore(track.balls, node);
	}

	/**
	 * Type 31 also puts the feeder in mode 3, the mode stopFeeding and rushToEnd set.
	 */
	private static void setType(int type, Track track)
	{
		track.type = type;
		switch (track.type)
		{
			case 31:
				track.feeder.setMode(3);
				break;
			default:
				break;
		}
	}

	/**
	 * Type 31 runs updateChute, which performs the same chain update; the types differ only in
	 * lateUpdate.
	 */
	public static void update(FrameContext frame, Track track)
	{
		switch (track.type)
		{
			case 31:
				updateChute(frame, track);
				break;
			default:
				updateChain(frame, track);
				break;
		}
	}

	/**
	 * Reads, in order, six ints for type 31 only, then four shorts per node: x, y, distance,
	 * angle; the stream must follow exactly this layout. track.nodes must already hold at least
	 * nodeCount entries.
	 */
	public static void load(int type, int nodeCount, DataInputStream stream, Track track) throws IOException
	{
		releaseNodes(track);
		setMotionMode(0, track);
		track.nodeCount = nodeCount;
		if (type == 31)
		{
			track.entranceA.posX = stream.readInt();
			track.entranceA.posY = stream.readInt();
			track.entranceB.posX = stream.readInt();
			track.entranceB.posY = stream.readInt();
			track.posC.posX = stream.readInt();
			track.posC.posY = stream.readInt();
		}
		for (int i = 0; i < track.nodeCount; i++)
		{
			TrackNode node = track.nodes[i];
			node.x = stream.readShort();
			node.y = stream.readShort();
			node.distance = stream.readShort();
			node.angle = stream.readShort();
		}
		setType(type, track);
		track.loaded = true;
		track.progress = 0;
		track.dangerLevel = 0;
		track.rolledIn = false;
		track.rushing = false;
		MotionModes.setTimer(track, 0);
	}

	/**
	 * The wave comes from route.waveIndex unless the route has steps; then the schedule starts at
	 * firstStep and its value picks the wave.
	 */
	public static void setRoute(RouteDef route, Track track)
	{
		setMotionMode(0, track);
		track.route = route;
		WaveDef wave = GameWorld.waveDefs[track.route.waveIndex];
		if (track.route.stepCount > 0)
		{
			track.schedule.setIndex(track.route.firstStep);
			wave = GameWorld.waveDefs[track.schedule.getCurrentValue()];
		}
		else
		{
			track.schedule.setIndex(-1);
		}
		track.feeder.loadWave(wave);
		track.progress = 0;
		track.dangerLevel = 0;
		track.rolledIn = false;
		MotionModes.setTimer(track, 0);
	}

	public static void reset(Track track)
	{
		releaseNodes(track);
		track.loaded = false;
		track.nodeCount = 0;
		track.hole.clear();
		track.attachedHole = null;
	}

	/**
	 * The timer restarts from getDuration(track), read after the mode change.
	 */
	public static void setMotionMode(int mode, Track track)
	{
		MotionModes.setMode(track, mode);
		MotionModes.setTimer(track, MotionModes.getDuration(track));
	}

	public static void rushToEnd(Track track)
	{
		track.feeder.setMode(3);
		setMotionMode(3, track);
	}

	public static void stopFeeding(Track track)
	{
		track.feeder.setMode(3);
	}

	private static void advanceWave(Track track)
	{
		WaveDef wave = GameWorld.waveDefs[track.schedule.advance(track.route.firstStep, track.route.lastStep)];
		track.feeder.loadWave(wave);
	}

	/**
	 * Both triggers need a value strictly above the threshold, and any other trigger never
	 * advances. Example: threshold 500 and score 500 gives no advance; score 501 advances.
	 */
	private static boolean needsAdvance(Track track)
	{
		switch (track.schedule.getTrigger())
		{
			case 1:
			{
				int threshold = ScoreHud.getScore();
				return track.schedule.getThreshold() < threshold;
			}
			case 2:
			{
				int threshold = track.schedule.getElapsed();
				return track.schedule.getThreshold() < threshold;
			}
			default:
				return false;
		}
	}

	private static void tickAdvance(FrameContext frame, Track track)
	{
		if (track.route != null && track.route.stepCount > 0)
		{
			// Elapsed time is added before the check, so the frame that crosses the threshold
			// advances at once.
			track.schedule.addElapsed(frame.elapsed);
			if (needsAdvance(track))
			{
				advanceWave(track);
			}
		}
	}

	/**
	 * dangerLevel only rises while findDangerLevel is positive and falls straight to 0 when it
	 * returns 0. Example: level 1, found 3 sets 3 and rolls; found 2 keeps 3; found 0 resets to 0.
	 */
	private static void updatePeak(Track track)
	{
		int dangerSeg = StageController.findDangerLevel(track.progress);
		if (dangerSeg == 0 && track.dangerLevel != 0)
		{
			track.dangerLevel = 0;
		}
		else if (dangerSeg > 0 && dangerSeg > track.dangerLevel)
		{
			track.dangerLevel = dangerSeg;
			if (StageController.rollDangerMark(track.progress))
			{
				StageController.acquireHold();
			}
		}
	}

	/**
	 * The following node is saved before each crash, and the sentinel is re-initialised
	 * afterwards, leaving the list empty.
	 */
	public static void releaseNodes(Track track)
	{
		ListNode next;
		for (ListNode node = track.balls.prev; node != null && node != track.balls; node = next)
		{
			next = node.prev;
			BallStates.crash(node.item);
		}
		ListUtil.initSelf(track.balls);
	}

	/**
	 * Balls are visited from track.balls.prev through the nodes that updateState returns;
	 * frame.track is set meanwhile so callees can reach the track, and cleared on exit.
	 */
	public static void updateChain(FrameContext frame, Track track)
	{
		if (!track.loaded)
		{
			return;
		}
		frame.track = track;
		int endCount = 0;
		ListNode cursorNode = track.balls.prev;
		while (cursorNode != null && cursorNode != track.balls)
		{
			ListNode current = cursorNode;
			cursorNode = BallStates.updateState(current.item, frame);
			// A ball that reached state 14 during its own update explodes and is skipped.
			if (current.item.state == 14)
			{
				BallStates.explode(current.item);
				continue;
			}
			if (current.item.segment < lastSegIndex(track))
			{
				continue;
			}
			// Outside state 12, a ball on the last segment is pinned to the end point and counted,
			// and progress is forced to 1024.
			if (12 != GameState.getState())
			{
				getEndPoint(endPoint, track);
				Motion.moveTo(current.item, endPoint.posX, endPoint.posY);
				track.progress = 1024;
				endCount++;
				continue;
			}
			// Already in state 12, this ball and every remaining ball along the visit order
			// explode, and the walk stops.
			BallStates.changeState(current.item, 14);
			BallStates.explode(current.item);
			ListNode prevNode;
			for (; cursorNode != null && cursorNode != track.balls; cursorNode = prevNode)
			{
				prevNode = cursorNode.prev;
				BallStates.idle(cursorNode.item);
				BallStates.changeState(cursorNode.item, 14);
				BallStates.explode(cursorNode.item);
			}
			break;
		}
		if (12 != GameState.getState())
		{
			if (endCount > 0)
			{
				track.holeTime += frame.elapsed;
				// Switches to state 12 once balls have stayed at the end for more than 1500
				// accumulated elapsed units, or when more than four reach it in one frame.
				// Example: elapsed 100 per frame and one ball at the end for 16 frames gives 1600.
				if (track.holeTime > 1500 || endCount > 4)
				{
					// From the head side, explodes the run of balls already on the last segment,
					// stopping at the first one that is not.
					ListNode bNode = track.balls.next;
					while (bNode != null && bNode != track.balls)
					{
						ListNode current = bNode;
						bNode = bNode.next;
						if (current.item.segment < lastSegIndex(track))
						{
							break;
						}
						BallStates.changeState(current.item, 14);
						BallStates.explode(current.item);
					}
					GameState.setState(12);
				}
			}
			else
			{
				// A frame with no ball at the end resets the timer, so only consecutive frames
				// accumulate.
				track.holeTime = 0;
			}
		}
		if (!ListUtil.isEmpty(track.balls) && track.attachedHole != null)
		{
			track.attachedHole.setLevel(track.progress);
		}
		frame.track = null;
	}

	public static void lateUpdate(FrameContext frame, Track track)
	{
		switch (track.type)
		{
			case 31:
				lateUpdateChute(frame, track);
				break;
			default:
				lateUpdateChain(frame, track);
				break;
		}
	}

	private static void lateUpdateChain(FrameContext frame, Track track)
	{
		if (!track.loaded)
		{
			return;
		}
		if (track.nodes == null)
		{
			return;
		}
		// While holeTime is positive, progress is pinned to 1024 before and after the motion and
		// ball updates, so those updates cannot leave it lower.
		if (track.holeTime > 0)
		{
			track.progress = 1024;
		}
		MotionModes.update(track, frame);
		ChainMotion.setMode(1);
		frame.track = track;
		if (track.hole.isActive())
		{
			track.hole.update(frame);
		}
		BallStates.lateUpdateTrack(track.balls, frame);
		if (track.holeTime > 0)
		{
			track.progress = 1024;
		}
		tickAdvance(frame, track);
		track.feeder.update(frame);
		updatePeak(track);
		frame.track = null;
	}

	private static void updateChute(FrameContext frame, Track track)
	{
		updateChain(frame, track);
	}

	/**
	 * Chutes only run ball late updates: no motion modes, hole, schedule, feeder or danger
	 * tracking.
	 */
	private static void lateUpdateChute(FrameContext frame, Track track)
	{
		frame.track = track;
		BallStates.lateUpdateTrack(track.balls, frame);
		frame.track = null;
	}

	public static int trackLength(Track track)
	{
		return track.nodes[track.nodeCount - 1].distance << 6;
	}

	public static void getStartPoint(Position out, Track track)
	{
		out.posX = track.nodes[0].x << 6;
		out.posY = track.nodes[0].y << 6;
	}

	public static void getEndPoint(Position out, Track track)
	{
		out.posX = track.nodes[track.nodeCount - 1].x << 6;
		out.posY = track.nodes[track.nodeCount - 1].y << 6;
	}

	/**
	 * progress 1024 is the value updateChain sets at the end of the track.
	 */
	public static int progressToDistance(int progress, Track track)
	{
		return FixedMath.lerp(0, trackLength(track), progress);
	}

	/**
	 * Another locateSegment call between these two would replace segIndex and segRemainder.
	 */
	public static void positionAt(Position out, int distance, Track track)
	{
		locateSegment(distance, track);
		interpolatePoint(out, segRemainder, segIndex, track);
	}

	/**
	 * An index at or past nodeCount clamps to the last segment and needs nodeCount of at least 2.
	 * A negative index gives a lead-in segment ending at node 0 and starting a toFixed(1000)-long
	 * vector away, at node 0's heading minus 184320, wrapped.
	 */
	static void segmentEndpoints(Position from, Position to, int index, Track track)
	{
		if (index >= track.nodeCount)
		{
			from.posX = track.nodes[track.nodeCount - 2].x << 6;
			from.posY = track.nodes[track.nodeCount - 2].y << 6;
			to.posX = track.nodes[track.nodeCount - 1].x << 6;
			to.posY = track.nodes[track.nodeCount - 1].y << 6;
		}
		else if (index < 0)
		{
			int startHeading = track.nodes[0].angle << 6;
			int leadLength = FixedMath.toFixed(1000);
			leadDir.setFromAngle(FixedMath.wrapAngle(startHeading - 184320));
			leadOffset.setPosition(FixedMath.mul(leadDir.posX, leadLength), FixedMath.mul(leadDir.posY, leadLength));
			to.posX = track.nodes[0].x << 6;
			to.posY = track.nodes[0].y << 6;
			from.posX = to.posX + leadOffset.posX;
			from.posY = to.posY + leadOffset.posY;
		}
		else
		{
			from.posX = track.nodes[index].x << 6;
			from.posY = track.nodes[index].y << 6;
			to.posX = track.nodes[index + 1].x << 6;
			to.posY = track.nodes[index + 1].y << 6;
		}
	}

	static void segmentFrame(Position from, Position to, Position delta, Position dir, int index, Track track)
	{
		if (index >= track.nodeCount)
		{
			from.posX = track.nodes[track.nodeCount - 2].x << 6;
			from.posY = track.nodes[track.nodeCount - 2].y << 6;
			to.posX = track.nodes[track.nodeCount - 1].x << 6;
			to.posY = track.nodes[track.nodeCount - 1].y << 6;
			// The distance difference is narrowed to short before the shift, so it wraps to 16
			// bits.
			frameSegLength = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
			frameHeading = track.nodes[track.nodeCount - 1].angle << 6;
		}
		else if (index < 0)
		{
			frameHeading = track.nodes[0].angle << 6;
			frameSegLength = FixedMath.toFixed(1000);
			frameLeadDir.setFromAngle(FixedMath.wrapAngle(frameHeading - 184320));
			frameLeadOffset.setPosition(FixedMath.mul(frameLeadDir.posX, frameSegLength), FixedMath.mul(frameLeadDir.posY, frameSegLength));
			to.posX = track.nodes[0].x << 6;
			to.posY = track.nodes[0].y << 6;
			from.posX = to.posX + frameLeadOffset.posX;
			from.posY = to.posY + frameLeadOffset.posY;
		}
		else
		{
			from.posX = track.nodes[index].x << 6;
			from.posY = track.nodes[index].y << 6;
			to.posX = track.nodes[index + 1].x << 6;
			to.posY = track.nodes[index + 1].y << 6;
			frameSegLength = (short) (track.nodes[index + 1].distance - track.nodes[index].distance) << 6;
			frameHeading = track.nodes[index].angle << 6;
		}
		delta.posX = to.posX - from.posX;
		delta.posY = to.posY - from.posY;
		dir.setFromAngle(frameHeading);
	}

	static int nodeDistance(int index, Track track)
	{
		if (index >= track.nodeCount)
		{
			return track.nodes[track.nodeCount - 1].distance << 6;
		}
		if (index < 0)
		{
			return 0;
		}
		return track.nodes[index].distance << 6;
	}

	/**
	 * The lead-in always has length toFixed(1000); past the end, the last segment's length
	 * repeats.
	 */
	static int segmentLength(int index, Track track)
	{
		if (index >= track.nodeCount)
		{
			return (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
		}
		if (index < 0)
		{
			return FixedMath.toFixed(1000);
		}
		return (short) (track.nodes[index + 1].distance - track.nodes[index].distance) << 6;
	}

	static int nodeHeading(int index, Track track)
	{
		if (index >= track.nodeCount)
		{
			return track.nodes[track.nodeCount - 1].angle << 6;
		}
		if (index < 0)
		{
			return track.nodes[0].angle << 6;
		}
		return track.nodes[index].angle << 6;
	}

	/**
	 * Writes nothing when remaining is 0 or less, or index is outside -1..nodeCount-1, so the
	 * fields keep earlier values. Example with nodeCount of at least 4, segments 0 and 1 of length
	 * 100 and 200, index 0, offset 0, remaining 150: segment 0 is consumed (curDist 100, remaining
	 * 50), then 50 < 200 stops, giving curSeg 1, curSegOffset 50, curDist 150.
	 */
	public static void locateForward(int index, int offset, int remaining, Track track)
	{
		if (remaining <= 0)
		{
			return;
		}
		if (index >= -1 && index < track.nodeCount)
		{
			if (index < 0)
			{
				int seg = index;
				TrackMotion.curDist = 0;
				for (int segLen = segmentLength(seg, track) - offset; remaining >= segLen; segLen = segmentLength(seg, track))
				{
					if (seg >= track.nodeCount - 1)
					{
						curSeg = track.nodeCount - 1;
						curSegOffset = segmentLength(curSeg, track);
						TrackMotion.curDist += curSegOffset;
						return;
					}
					TrackMotion.curDist += segLen;
					remaining -= segLen;
					seg++;
					offset = 0;
				}
				curSeg = seg;
				curSegOffset = offset + remaining;
				TrackMotion.curDist += remaining;
				return;
			}
			if (index < track.nodeCount - 1)
			{
				int seg = index;
				TrackMotion.curDist = 0;
				for (int segLen = ((short) (track.nodes[seg + 1].distance - track.nodes[seg].distance) << 6) - offset; remaining >= segLen; segLen = (short) (track.nodes[seg + 1].distance
						- track.nodes[seg].distance) << 6)
				{
					// Passing the second-to-last node stops at the last node with offset 0, adding
					// no further distance.
					if (seg >= track.nodeCount - 2)
					{
						curSeg = track.nodeCount - 1;
						curSegOffset = 0;
						TrackMotion.curDist += curSegOffset;
						return;
					}
					TrackMotion.curDist += segLen;
					remaining -= segLen;
					seg++;
					offset = 0;
				}
				curSeg = seg;
				curSegOffset = offset + remaining;
				TrackMotion.curDist += remaining;
				return;
			}
			if (index < track.nodeCount - 1)
			{
				TrackMotion.curDist = 0;
				int segLen = ((short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6) - offset;
				curSeg = track.nodeCount - 1;
				if (remaining >= segLen)
				{
					curSegOffset = track.nodes[track.nodeCount - 1].distance << 6;
					TrackMotion.curDist = segLen;
				}
				else
				{
					curSegOffset = offset + remaining;
					TrackMotion.curDist = remaining;
				}
			}
			else
			{
				// index is nodeCount-1 here: the last node with the last segment's full length and
				// nothing travelled.
				curSeg = track.nodeCount - 1;
				curSegOffset = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
				TrackMotion.curDist = 0;
			}
			return;
		}
	}

	/**
	 * offset is first the distance already into segment index, then each earlier segment's full
	 * length. Example: index 2, offset 30, remaining 50, segment 1 of length 100: 30 is consumed
	 * (remaining 20), then 20 < 100 stops, giving backSeg 1, backSegOffset 80, backDist 50.
	 */
	static void locateBackward(int index, int offset, int remaining, Track track)
	{
		if (remaining <= 0)
		{
			return;
		}
		if (index >= -1 && index < track.nodeCount)
		{
			int seg = index;
			backDist = 0;
			for (; remaining >= offset; offset = segmentLength(seg, track))
			{
				backDist += offset;
				remaining -= offset;
				// Consuming the lead-in clamps to segment -1 with offset 0.
				if (seg <= -1)
				{
					backSeg = -1;
					backSegOffset = 0;
					return;
				}
				seg--;
			}
			backSeg = seg;
			backSegOffset = offset - remaining;
			backDist += remaining;
			return;
		}
	}

	/**
	 * The point is the segment's start plus offset along its start node's heading, not along the
	 * line to the next node. Past the end it starts at node nodeCount-2 with the last node's
	 * heading; the lead-in uses its own start with node 0's unrotated heading.
	 */
	static void interpolatePoint(Position out, int offset, int segment, Track track)
	{
		if (segment >= track.nodeCount)
		{
			pointBase.posX = track.nodes[track.nodeCount - 2].x << 6;
			pointBase.posY = track.nodes[track.nodeCount - 2].y << 6;
			pointDir.setFromAngle(track.nodes[track.nodeCount - 1].angle << 6);
		}
		else if (segment < 0)
		{
			int startHeading = track.nodes[0].angle << 6;
			int leadLength = FixedMath.toFixed(1000);
			pointLeadDir.setFromAngle(FixedMath.wrapAngle(startHeading - 184320));
			pointLeadOffset.setPosition(FixedMath.mul(pointLeadDir.posX, leadLength), FixedMath.mul(pointLeadDir.posY, leadLength));
			pointFirstNode.posX = track.nodes[0].x << 6;
			pointFirstNode.posY = track.nodes[0].y << 6;
			pointBase.posX = pointFirstNode.posX + pointLeadOffset.posX;
			pointBase.posY = pointFirstNode.posY + pointLeadOffset.posY;
			pointDir.setFromAngle(startHeading);
		}
		else
		{
			pointBase.posX = track.nodes[segment].x << 6;
			pointBase.posY = track.nodes[segment].y << 6;
			pointDir.setFromAngle(track.nodes[segment].angle << 6);
		}
		pointAlong.setPosition(FixedMath.mul(pointDir.posX, offset), FixedMath.mul(pointDir.posY, offset));
		out.posX = pointBase.posX + pointAlong.posX;
		out.posY = pointBase.posY + pointAlong.posY;
	}

	static int progressAt(int offset, int index, Track track)
	{
		int pos = nodeDistance(index, track) + offset;
		return FixedMath.inverseLerp(0, trackLength(track), pos);
	}

	/**
	 * Signed: negative when point B lies before point A along the track.
	 */
	public static int relativeDistance(int offsetA, int indexA, int offsetB, int indexB, Track track)
	{
		int startA = nodeDistance(indexA, track) + offsetA;
		return nodeDistance(indexB, track) + offsetB - startA;
	}

	/**
	 * With lo -1 and hi count, returns the first index whose distance is at least key. Example:
	 * distances 0, 100, 200 and key 150 end with lo 1, hi 2, returning 2.
	 */
	static int findNodeIndex(short key, TrackNode[] nodes, int count)
	{
		int lo = -1;
		int hi = count;
		int mid = (lo + hi) / 2;
		while (lo + 1 < hi)
		{
			mid = (lo + hi) / 2;
			if (nodes[mid].distance < key)
			{
				lo = mid;
				continue;
			}
			hi = mid;
		}
		if (nodes[hi].distance > key)
		{
			return hi;
		}
		return hi;
	}

	/**
	 * Steps back one when the node found lies past the target, so segIndex is the node at or
	 * before the distance. Example: distances 0, 100, 200, 300 and target 150: search gives 2, 200
	 * > 150, so segIndex 1 and segRemainder = distance - (100 << 6).
	 */
	static void locateSegment(int distance, Track track)
	{
		short target = FixedMath.toUnits(distance);
		int seg = findNodeIndex(target, track.nodes, track.nodeCount);
		if (seg != -1)
		{
			if (seg >= 0)
			{
				if (seg < track.nodeCount - 1)
				{
					if (track.nodes[seg].distance > target)
					{
						seg--;
					}
					else if (track.nodes[seg].distance < target)
					{
						seg++;
					}
					int base = track.nodes[seg].distance << 6;
					segIndex = seg;
					segRemainder = distance - base;
				}
				else if (distance < track.nodes[track.nodeCount - 1].distance << 6)
				{
					if (distance >= track.nodes[track.nodeCount - 2].distance << 6)
					{
						int base = track.nodeCount - 2;
						int base2 = track.nodes[base].distance << 6;
						segIndex = base;
						segRemainder = distance - base2;
					}
					else if (distance >= track.nodes[track.nodeCount - 3].distance << 6)
					{
						int base = track.nodeCount - 3;
						int base2 = track.nodes[base].distance << 6;
						segIndex = base;
						segRemainder = distance - base2;
					}
					else
					{
						segIndex = track.nodeCount - 2;
						segRemainder = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
					}
				}
				else
				{
					// A distance at or past the end clamps to the last segment at its full length.
					segIndex = track.nodeCount - 2;
					segRemainder = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
				}
			}
			else
			{
				segIndex = 0;
				segRemainder = 0;
			}
		}
		else
		{
			segIndex = track.nodeCount - 2;
			segRemainder = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
		}
	}
}
