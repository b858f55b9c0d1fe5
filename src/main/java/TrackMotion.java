import java.io.DataInputStream;
import java.io.IOException;

public class TrackMotion
{
	private static Position tmpA = new Position();
	private static Position tmpB = new Position();
	private static Position tmpC = new Position();
	public static int gradient;
	public static int elevation;
	private static Position tmpD = new Position();
	private static Position tmpE = new Position();
	public static int curSeg;
	public static int curSegOffset;
	public static int curDist;
	public static int lookupIndex;
	public static int lookupRemainder;
	public static int accumDist;
	private static Position tmpF = new Position();
	private static Position tmpG = new Position();
	private static Position tmpH = new Position();
	private static Position tmpI = new Position();
	private static Position tmpJ = new Position();
	private static Position tmpK = new Position();
	public static int segRemainder;
	public static int segIndex;
	public static int lastSegIndex(Track track)
	{
		return track.nodeCount - 1;
	}

	public static void attachNode(GameObject ball, Track track)
	{
		ListNode node = ListUtil.getListNode(ball);
		ListUtil.linkBefore(track.owner, node);
	}

	private static void setState(int newCount, Track track)
	{
		track.type = newCount;
		switch (track.type)
		{
			case 31:
				track.feeder.setMode(3);
				break;
			default:
				break;
		}
	}

	public static void update(FrameContext frame, Track track)
	{
		switch (track.type)
		{
			case 31:
				drawCurrent(frame, track);
				break;
			default:
				stepPath(frame, track);
				break;
		}
	}

	public static void load(int state, int newCursor, DataInputStream stream, Track track) throws IOException
	{
		releaseNodes(track);
		seekTo(0, track);
		track.nodeCount = newCursor;
		if (state == 31)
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
			TrackNode tile = track.nodes[i];
			tile.x = stream.readShort();
			tile.y = stream.readShort();
			tile.distance = stream.readShort();
			tile.angle = stream.readShort();
		}
		setState(state, track);
		track.loaded = true;
		track.progress = 0;
		track.dangerSegment = 0;
		track.visible = false;
		track.ready = false;
		MotionModes.setTimer(track, 0);
	}

	public static void setRoute(RouteDef route, Track track)
	{
		seekTo(0, track);
		track.route = route;
		WaveDef image = GameWorld.barDefs[track.route.id];
		if (track.route.count > 0)
		{
			track.schedule.setIndex(track.route.first);
			image = GameWorld.barDefs[track.schedule.getCurrentValue()];
		}
		else
		{
			track.schedule.setIndex(-1);
		}
		track.feeder.loadWave(image);
		track.progress = 0;
		track.dangerSegment = 0;
		track.visible = false;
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

	public static void seekTo(int index, Track track)
	{
		MotionModes.setKind(track, index);
		MotionModes.setTimer(track, MotionModes.getBaseCost(track));
	}

	public static void stop(Track track)
	{
		track.feeder.setMode(3);
		seekTo(3, track);
	}

	public static void halt(Track track)
	{
		track.feeder.setMode(3);
	}

	private static void selectTile(Track track)
	{
		WaveDef image = GameWorld.barDefs[track.schedule.advance(track.route.first, track.route.last)];
		track.feeder.loadWave(image);
	}

	private static boolean needsAdvance(Track track)
	{
		switch (track.schedule.getCurrentFirst())
		{
			case 1:
			{
				int threshold = ScoreHud.getScore();
				return track.schedule.getCurrentSecond() < threshold;
			}
			case 2:
			{
				int threshold = track.schedule.getCount();
				return track.schedule.getCurrentSecond() < threshold;
			}
			default:
				return false;
		}
	}

	private static void tickAdvance(FrameContext frame, Track track)
	{
		if (track.route != null && track.route.count > 0)
		{
			track.schedule.addCount(frame.elapsed);
			if (needsAdvance(track))
			{
				selectTile(track);
			}
		}
	}

	private static void updatePeak(Track track)
	{
		int value = StageController.findSegment(track.progress);
		if (value == 0 && track.dangerSegment != 0)
		{
			track.dangerSegment = 0;
		}
		else if (value > 0 && value > track.dangerSegment)
		{
			track.dangerSegment = value;
			if (StageController.rollWeighted(track.progress))
			{
				StageController.acquireHold();
			}
		}
	}

	public static void releaseNodes(Track track)
	{
		ListNode next;
		for (ListNode node = track.owner.prev; node != null && node != track.owner; node = next)
		{
			next = node.prev;
			BallStates.crash(node.item);
		}
		ListUtil.initSelf(track.owner);
	}

	public static void stepPath(FrameContext frame, Track track)
	{
		if (!track.loaded)
		{
			return;
		}
		frame.track = track;
		int count = 0;
		ListNode cursorNode = track.owner.prev;
		while (cursorNode != null && cursorNode != track.owner)
		{
			ListNode current = cursorNode;
			cursorNode = BallStates.updateState(current.item, frame);
			if (current.item.state == 14)
			{
				BallStates.explode(current.item);
				continue;
			}
			if (current.item.segment < lastSegIndex(track))
			{
				continue;
			}
			if (12 != GameState.getState())
			{
				getEndPoint(tmpA, track);
				Drawer.moveTo(current.item, tmpA.posX, tmpA.posY);
				track.progress = 1024;
				count++;
				continue;
			}
			BallStates.changeState(current.item, 14);
			BallStates.explode(current.item);
			ListNode prevNode;
			for (; cursorNode != null && cursorNode != track.owner; cursorNode = prevNode)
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
			if (count > 0)
			{
				track.holeTime += frame.elapsed;
				if (track.holeTime > 1500 || count > 4)
				{
					ListNode bNode = track.owner.next;
					while (bNode != null && bNode != track.owner)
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
				track.holeTime = 0;
			}
		}
		if (!ListUtil.isEmpty(track.owner) && track.attachedHole != null)
		{
			track.attachedHole.setLevel(track.progress);
		}
		frame.track = null;
	}

	public static void draw(FrameContext frame, Track track)
	{
		switch (track.type)
		{
			case 31:
				drawNodes(frame, track);
				break;
			default:
				drawFrame(frame, track);
				break;
		}
	}

	private static void drawFrame(FrameContext frame, Track track)
	{
		if (!track.loaded)
		{
			return;
		}
		if (track.nodes == null)
		{
			return;
		}
		if (track.holeTime > 0)
		{
			track.progress = 1024;
		}
		MotionModes.updateEntity(track, frame);
		ChainMotion.setState(1);
		frame.track = track;
		if (track.hole.isActive())
		{
			track.hole.update(frame);
		}
		BallStates.updateTrackReverse(track.owner, frame);
		if (track.holeTime > 0)
		{
			track.progress = 1024;
		}
		tickAdvance(frame, track);
		track.feeder.update(frame);
		updatePeak(track);
		frame.track = null;
	}

	private static void drawCurrent(FrameContext frame, Track track)
	{
		stepPath(frame, track);
	}

	private static void drawNodes(FrameContext frame, Track track)
	{
		frame.track = track;
		BallStates.updateTrackReverse(track.owner, frame);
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

	public static int wrapDistance(int distance, Track track)
	{
		return FixedMath.lerp(0, trackLength(track), distance);
	}

	public static void positionAt(Position out, int distance, Track track)
	{
		locateSegment(distance, track);
		interpolatePoint(out, segRemainder, segIndex, track);
	}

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
			int height = track.nodes[0].angle << 6;
			int jitter = FixedMath.toFixed(1000);
			tmpB.setFromIndex(FixedMath.wrapAngle(height - 184320));
			tmpC.setPosition(FixedMath.mul(tmpB.posX, jitter), FixedMath.mul(tmpB.posY, jitter));
			to.posX = track.nodes[0].x << 6;
			to.posY = track.nodes[0].y << 6;
			from.posX = to.posX + tmpC.posX;
			from.posY = to.posY + tmpC.posY;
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
			gradient = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
			elevation = track.nodes[track.nodeCount - 1].angle << 6;
		}
		else if (index < 0)
		{
			elevation = track.nodes[0].angle << 6;
			gradient = FixedMath.toFixed(1000);
			tmpD.setFromIndex(FixedMath.wrapAngle(elevation - 184320));
			tmpE.setPosition(FixedMath.mul(tmpD.posX, gradient), FixedMath.mul(tmpD.posY, gradient));
			to.posX = track.nodes[0].x << 6;
			to.posY = track.nodes[0].y << 6;
			from.posX = to.posX + tmpE.posX;
			from.posY = to.posY + tmpE.posY;
		}
		else
		{
			from.posX = track.nodes[index].x << 6;
			from.posY = track.nodes[index].y << 6;
			to.posX = track.nodes[index + 1].x << 6;
			to.posY = track.nodes[index + 1].y << 6;
			gradient = (short) (track.nodes[index + 1].distance - track.nodes[index].distance) << 6;
			elevation = track.nodes[index].angle << 6;
		}
		delta.posX = to.posX - from.posX;
		delta.posY = to.posY - from.posY;
		dir.setFromIndex(elevation);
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

	static int nodeElevation(int index, Track track)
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

	public static void locateDistance(int index, int offset, int remaining, Track track)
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
				curSeg = track.nodeCount - 1;
				curSegOffset = (short) (track.nodes[track.nodeCount - 1].distance - track.nodes[track.nodeCount - 2].distance) << 6;
				TrackMotion.curDist = 0;
			}
			return;
		}
	}

	static void locateBackward(int index, int offset, int remaining, Track track)
	{
		if (remaining <= 0)
		{
			return;
		}
		if (index >= -1 && index < track.nodeCount)
		{
			int seg = index;
			accumDist = 0;
			for (; remaining >= offset; offset = segmentLength(seg, track))
			{
				accumDist += offset;
				remaining -= offset;
				if (seg <= -1)
				{
					lookupIndex = -1;
					lookupRemainder = 0;
					return;
				}
				seg--;
			}
			lookupIndex = seg;
			lookupRemainder = offset - remaining;
			accumDist += remaining;
			return;
		}
	}

	static void interpolatePoint(Position out, int angle, int segment, Track track)
	{
		if (segment >= track.nodeCount)
		{
			tmpF.posX = track.nodes[track.nodeCount - 2].x << 6;
			tmpF.posY = track.nodes[track.nodeCount - 2].y << 6;
			tmpG.setFromIndex(track.nodes[track.nodeCount - 1].angle << 6);
		}
		else if (segment < 0)
		{
			int height = track.nodes[0].angle << 6;
			int jitter = FixedMath.toFixed(1000);
			tmpH.setFromIndex(FixedMath.wrapAngle(height - 184320));
			tmpI.setPosition(FixedMath.mul(tmpH.posX, jitter), FixedMath.mul(tmpH.posY, jitter));
			tmpJ.posX = track.nodes[0].x << 6;
			tmpJ.posY = track.nodes[0].y << 6;
			tmpF.posX = tmpJ.posX + tmpI.posX;
			tmpF.posY = tmpJ.posY + tmpI.posY;
			tmpG.setFromIndex(height);
		}
		else
		{
			tmpF.posX = track.nodes[segment].x << 6;
			tmpF.posY = track.nodes[segment].y << 6;
			tmpG.setFromIndex(track.nodes[segment].angle << 6);
		}
		tmpK.setPosition(FixedMath.mul(tmpG.posX, angle), FixedMath.mul(tmpG.posY, angle));
		out.posX = tmpF.posX + tmpK.posX;
		out.posY = tmpF.posY + tmpK.posY;
	}

	static int wrapPosition(int offset, int index, Track track)
	{
		int pos = nodeDistance(index, track) + offset;
		return FixedMath.inverseLerp(0, trackLength(track), pos);
	}

	public static int relativeDistance(int offsetA, int indexA, int offsetB, int indexB, Track track)
	{
		int startA = nodeDistance(indexA, track) + offsetA;
		return nodeDistance(indexB, track) + offsetB - startA;
	}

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
