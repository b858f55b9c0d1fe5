import javax.microedition.lcdui.Graphics;

public class BallStates {
	private static Position startPoint = new Position();
	private static Position segStart = new Position();
	private static Position segEnd = new Position();
	private static Position headPoint = new Position();
	private static Position tailPoint = new Position();
	private static Position trackPoint = new Position();
	private static Position selfPoint = new Position();
	private static Position nextPoint = new Position();
	private static Position spareOrigin = new Position();
	private static Position spareTarget = new Position();
	private static Position spareDelta = new Position();
	private static Position spareStep = new Position();
	private static Position clearPoint = new Position();
	private static Position spareCenter = new Position();
	private static Position spareAnchor = new Position();
	private static Position nextOrbitTarget = new Position();
	private static Position nextOrbitAnchor = new Position();
	private static Position nextOrbitProjection = new Position();
	private static Position prevOrbitTarget = new Position();
	private static Position prevOrbitAnchor = new Position();
	private static Position prevOrbitProjection = new Position();
	public static int nextSeg;
	public static int nextSegOffset;
	private static Position nextDirection = new Position();
	private static Position nextCenter = new Position();
	public static int prevSeg;
	public static int prevSegOffset;
	private static Position prevDirection = new Position();
	private static Position prevCenter = new Position();
	private static Position leadTarget = new Position();
	private static Position leadAnchor = new Position();
	private static Position leadDelta = new Position();
	private static Position leadStep = new Position();
	private static Position renderNextCenter = new Position();
	private static Position renderNextTarget = new Position();
	private static Position renderNextAnchor = new Position();
	private static Position spareLeft = new Position();
	private static Position spareRight = new Position();
	private static Position trailTarget = new Position();
	private static Position trailAnchor = new Position();
	private static Position trailDelta = new Position();
	private static Position trailStep = new Position();
	private static Position renderPrevCenter = new Position();
	private static Position renderPrevTarget = new Position();
	private static Position renderPrevAnchor = new Position();
	private static Position spareHead = new Position();
	private static Position spareTail = new Position();
	private static Position launchPoint = new Position();
	private static Position exitFrom = new Position();
	private static Position exitPoint = new Position();
	private static Position exitLeft = new Position();
	private static Position exitRight = new Position();
	private static int[] colorCandidates = new int[6];
	private static Position aimOrigin = new Position();
	private static Position aimDirection = new Position();

	public static void changeState(GameObject ship, int state) {
		int previous = ship.state;
		onStateExit(ship, state);
		ship.state = state;
		setMode(ship, ship.mark);
		onStateEnter(ship, previous);
	}

	public static void setMode(GameObject ship, int mode) {
		EntityManager.setValue(ship, 7, mode);
	}

	public static boolean isOnTrack(GameObject ship) {
		return ship.segment >= -1;
	}

	public static boolean isDestroying(GameObject ship) {
		return 11 == ship.state || 12 == ship.state;
	}

	public static void updateTrack(ListNode track, FrameContext context) {
		for (ListNode node = track.prev; node != null && node != track; node = updateState(node.item, context)) {}

	}

	public static void updateTrackReverse(ListNode track, FrameContext context) {
		for (ListNode node = track.prev; node != null && node != track; node = resumeNext(node.item, context)) {}

	}

	public static void renderTrack(ListNode track, Graphics graphics) {
		for (ListNode node = track.prev; node != null && node != track; node = node.prev) {
			resumeMotion(node.item, graphics);
		}

	}

	public static ListNode updateState(GameObject ship, FrameContext context) {
		Object none = null;
		ListNode result;
		switch (ship.state) {
			case 0:
				result = holdState(ship, context);
				break;
			case 1:
				result = boostState(ship, context);
				break;
			case 2:
				result = chargeState(ship, context);
				break;
			case 3:
			case 4:
				result = orbitState(ship, context);
				break;
			case 5:
				result = spiralState(ship, context);
				break;
			case 6:
				result = orbitPrevState(ship, context);
				break;
			case 7:
				result = aimState(ship, context);
				break;
			case 8:
				result = pauseState(ship, context);
				break;
			case 9:
				result = steerState(ship, context);
				break;
			case 10:
				result = passState(ship, context);
				break;
			case 11:
				result = waitState(ship, context);
				break;
			default:
				result = updateOnTrack(ship, context);
		}

		return result;
	}

	public static ListNode resumeNext(GameObject ship, FrameContext context) {
		Object none = null;
		ListNode result;
		switch (ship.state) {
			case 0:
				result = fireState(ship, context);
				break;
			case 1:
				result = fireStateAlt(ship, context);
				break;
			case 2:
				result = burstState(ship, context);
				break;
			case 3:
			case 4:
				result = decayState(ship, context);
				break;
			case 5:
				result = spiralStateAlt(ship, context);
				break;
			case 6:
				result = orbitPrevStateAlt(ship, context);
				break;
			case 7:
			case 8:
				result = resumeState(ship, context);
				break;
			case 9:
				result = coastState(ship, context);
				break;
			case 10:
				result = decelState(ship, context);
				break;
			case 11:
				result = brakeState(ship, context);
				break;
			case 12:
				result = brakeState(ship, context);
				break;
			default:
				result = idleOnTrack(ship, context);
		}

		MarkTimer.updatePhase(ship, context);
		return result;
	}

	public static void resumeMotion(GameObject ship, Graphics graphics) {
		switch (ship.state) {
			case 0:
			case 1:
			case 2:
				renderHold(ship, graphics);
				break;
			case 3:
			case 4:
				renderBurst(ship, graphics);
				break;
			case 5:
				renderOrbitNext(ship, graphics);
				break;
			case 6:
				renderOrbitPrev(ship, graphics);
				break;
			case 7:
				renderAim(ship, graphics);
				break;
			case 8:
				renderPause(ship, graphics);
				break;
			case 9:
				renderCoast(ship, graphics);
				break;
			case 10:
				renderPass(ship, graphics);
				break;
			case 11:
				renderBrake(ship, graphics);
				break;
			case 12:
				renderDying(ship, graphics);
				break;
			default:
				renderIdle(ship, graphics);
		}

	}

	public static boolean SHIP_AI_STATE_IDLEs(GameObject ship, int value) {
		if (ship.passedGaps[0] == value) {
			return true;
		} else if (ship.passedGaps[1] == value) {
			return true;
		} else if (ship.passedGaps[2] == value) {
			return true;
		} else if (ship.passedGaps[3] == value) {
			return true;
		} else {
			return false;
		}
	}

	// Stores the value in the first free of the four slots.
	public static void TILE_START_ANIMATION(GameObject ship, int value) {
		if (ship.passedGaps[0] == -1) {
			ship.passedGaps[0] = (short) value;
			ship.gapCount = (byte) (ship.gapCount + 1);
		} else if (ship.passedGaps[1] == -1) {
			ship.passedGaps[1] = (short) value;
			ship.gapCount = (byte) (ship.gapCount + 1);
		} else if (ship.passedGaps[2] == -1) {
			ship.passedGaps[2] = (short) value;
			ship.gapCount = (byte) (ship.gapCount + 1);
		} else if (ship.passedGaps[3] == -1) {
			ship.passedGaps[3] = (short) value;
			ship.gapCount = (byte) (ship.gapCount + 1);
		}

	}

	private static void onStateEnter(GameObject ship, int previous) {
		switch (ship.state) {
			case 0:
				startSoundAlt(ship, previous);
				break;
			case 1:
			case 2:
				startSound(ship, previous);
				break;
			case 7:
			case 8:
				startProjectileAlt(ship, previous);
				break;
			case 10:
				startProjectile(ship, previous);
				break;
			case 11:
				startSoundLoop(ship, previous);
				break;
			case 12:
				startAnim(ship, previous);
				break;
			default:
				return;
		}
	}

	private static void startSound(GameObject ship, int previous) {
		int slot;
		if (ship.animation == null) {
			slot = GameWorld.acquireEffect();
			if (slot != -1) {
				ship.animation = GameWorld.getEffect(slot);
				ship.animation.setup(Assets.hudNumerals, 200, true, 1);
			}
		} else if (1 != previous && 0 != previous) {
			ship.animation.setup(Assets.hudNumerals, 200, true, 1);
		}
	}

	private static void startSoundAlt(GameObject ship, int previous) {
		int slot;
		if (ship.animation == null) {
			slot = GameWorld.acquireEffect();
			if (slot != -1) {
				ship.animation = GameWorld.getEffect(slot);
				ship.animation.setup(Assets.hudNumerals, 200, true, 1);
			}
		} else if (1 != previous && 0 != previous && 2 != previous) {
			ship.animation.setup(Assets.hudNumerals, 200, true, 1);
		}
	}

	private static void startSoundLoop(GameObject ship, int previous) {
		int slot;
		if (ship.animation == null) {
			slot = GameWorld.acquireEffect();
			if (slot != -1) {
				ship.animation = GameWorld.getEffect(slot);
			}
		}

		if (ship.animation != null) {
			ship.animation.setup(Assets.tileFrames[ship.color], 125, false, 3);
		}

		ship.timer = 125 * Assets.tileFrames[ship.color].length - 125;
	}

	private static void onStateExit(GameObject ship, int next) {
		switch (ship.state) {
			case 0:
				stopSoundAlt(ship, next);
				break;
			case 1:
			case 2:
				stopSound(ship, next);
				break;
			case 7:
			case 8:
				stopProjectile(ship, next);
				break;
			case 10:
				endProjectile(ship, next);
				break;
			case 11:
				stopSoundAll(ship, next);
				break;
			case 12:
				stopSoundAll(ship, next);
				break;
			default:
				return;
		}
	}

	private static void stopSound(GameObject ship, int next) {
		if (1 != next) {
			if (0 != next) {
				if (ship.animation != null) {
					ship.animation.stop();
					ship.animation = null;
				}
			}
		}
	}

	private static void stopSoundAlt(GameObject ship, int next) {
		if (1 != next) {
			if (0 != next) {
				if (2 != next) {
					if (ship.animation != null) {
						ship.animation.stop();
						ship.animation = null;
					}
				}
			}
		}
	}

	private static void stopSoundAll(GameObject ship, int next) {
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}
	}

	public static void applyMove(GameObject ship, Position position, Position direction, Wall renderer, FrameContext context) {
		if (ship.mark != -1) {
			die(ship);
		} else {
			int angle = FixedMath.angleOf(direction);
			ship.heading = FixedMath.addAngle(ship.heading, angle);
			ship.prevX = position.posX;
			ship.prevY = position.posY;
			ship.x = position.posX;
			ship.y = position.posY;
			Drawer.advance(ship, context.seconds);
			ship.bankCount = (byte) (ship.bankCount + 1);
		}
	}

	public static void applyCollision(GameObject ship, GameObject other, Track world, FrameContext context, int value) {
		switch (ship.state) {
			case 0:
			case 1:
			case 2:
			case 7:
			case 11:
				break;
			default:
				if (other.mark == -1) {
					EntityManager.collideShot(other, ship, world, context, value);
				} else {
					EntityManager.collideSpecial(other, ship, world, context, value);
				}
		}
	}

	public static void resetShip(GameObject ship, Track world, int color, int state) {
		changeState(ship, state);
		MarkTimer.setPhase(ship, 0);
		ship.active = true;
		setMode(ship, -1);
		ship.color = color;
		ship.radius = Assets.baseWidth;
		ship.afterGap = 0;
		ship.chainLevel = 0;
		ship.bankCount = 0;
		ship.chuteCount = 0;
		ship.gapCount = 0;
		ship.timer = 0;
		ship.heading = 0;
		ship.speed = 0;
		ship.knockedBack = false;
		ship.segment = 0;
		ship.segmentOffset = 0;
		TrackMotion.getStartPoint(startPoint, world);
		Drawer.setPosition(ship, startPoint.posX, startPoint.posY);
	}

	public static void initDying(GameObject ship, int color, int mode) {
		setMode(ship, mode);
		changeState(ship, 7);
		MarkTimer.setPhase(ship, 2);
		ship.active = true;
		ship.color = color;
		ship.radius = Assets.groundLevel;
		ship.afterGap = 0;
		ship.segment = -7;
		ship.chainLevel = 0;
		ship.bankCount = 0;
		ship.chuteCount = 0;
		ship.gapCount = 0;
		ship.timer = CannonPhase.getDelay();
		ship.heading = 0;
		ship.speed = 0;
		ship.knockedBack = false;
		Drawer.setPosition(ship, 0, 0);

		for (int slot = 0; slot < 4; ++slot) {
			ship.passedGaps[slot] = -1;
		}

	}

	public static void initFlying(GameObject ship, int x, int y, int angle, int turn, int color, int mode) {
		setMode(ship, mode);
		changeState(ship, 8);
		MarkTimer.setPhase(ship, 2);
		ship.active = true;
		ship.color = color;
		ship.radius = Assets.jumpHeight;
		ship.afterGap = 0;
		ship.segment = -6;
		ship.heading = angle;
		ship.chainLevel = 0;
		ship.bankCount = 0;
		ship.gapCount = 0;
		ship.chuteCount = 0;
		ship.timer = 0;
		ship.knockedBack = false;
		Drawer.setPosition(ship, x, y);
		Drawer.setOrientation(ship, angle, turn);

		for (int slot = 0; slot < 4; ++slot) {
			ship.passedGaps[slot] = -1;
		}

	}

	private static void initPrep(GameObject ship, Track world, int state) {
		ship.timer = 425;
		changeState(ship, state);
	}

	public static ListNode tryLaunch(GameObject ship, Track world, int state, boolean chain) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (GameState.getState() != 12) {
			ListNode node = ListUtil.getListNode(ship);
			ListNode next = node.next;
			ListNode prev = node.prev;
			ListNode head = world.owner;
			boolean special = node.item.mark != -1;
			boolean nextSpecial = false;
			boolean nextSpare = false;
			boolean nextOpen = next != head && next.item.afterGap != 1;
			if (nextOpen) {
				nextSpecial = next.item.mark != -1;
				if (chain && nextSpecial && !special) {
					initPrep(next.item, world, 11);
				}
			}

			boolean prevSpecial = false;
			boolean prevSpare = false;
			boolean prevOpen = prev != head && prev.item.afterGap != 1;
			if (prevOpen) {
				prevSpecial = prev.item.mark != -1;
				if (chain && prevSpecial && !special) {
					initPrep(prev.item, world, 11);
				}
			}

			next = node.next;
			prev = node.prev;
			int delay = 0;
			if (ship.mark != -1) {
				SpriteImage digit = Assets.smallDigits[ship.mark];
				ScoreHud.spawnEffect(ship.x, ship.y, FixedMath.toFixed(30), digit, delay);
				delay += 650;
				startPower(ship.mark);
			}
			int points = 10;

			ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, null, 0, points, delay);
			delay += 650;
			ScoreHud.addScore(points);

			result = ListUtil.getListNode(ship).prev;
			initPrep(ship, world, state);

			GameWorld.resetFrame();

			while (next != head && isDestroying(next.item)) {
				next = next.next;
			}

			while (prev != head && isDestroying(prev.item)) {
				prev = prev.prev;
			}

			// the neighbours close the gap when they share a colour
			if (next != head && prev != head && next.item.color == prev.item.color) {
				changeState(prev.item, 3);
				prev.item.chainLevel = 0;
				prev.item.speed = 0;
				prev.item.timer = 300;
			}
		}

		return result;
	}

	// a marked ball pops: kinds 0-2 load a special shot of that kind, 3 stops the chains, 4 backs them up,
	// 5 starts the slow motion and 6 the faster shots
	private static void startPower(int kind) {
		switch (kind) {
			case 0:
				CannonPhase.setPhase(3);
				break;
			case 1:
				CannonPhase.setPhase(5);
				break;
			case 2:
				CannonPhase.setPhase(4);
				break;
			case 3:
				GameWorld.applyToActivePlayers(1);
				GameWorld.activateSpecial();
				break;
			case 4:
				GameWorld.applyToActivePlayers(2);
				GameWorld.activateSpecial();
				break;
			case 5:
				GameWorld.activateBulletTime();
				break;
			default:
				CannonPhase.setPhase(1);
		}
	}

	public static void explode(GameObject ship) {
		ListUtil.removeFromList(ship);
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}

		ship.active = false;
		changeState(ship, -1);
		ship.segment = -5;
		GameWorld.addTransientData(ship);
	}

	public static void idle(GameObject ship) {
	}

	private static void finishPending(GameObject ship, Track world) {
		ListNode next = ListUtil.getListNode(ship).next;
		if (next != world.owner) {
			next.item.afterGap = 1;
		}

		ListUtil.removeFromList(ship);
		changeState(ship, 14);
		changeState(ship, -1);
		ship.active = false;
		ship.segment = -5;
		GameWorld.addTransientData(ship);
	}

	public static void die(GameObject ship) {
		ListUtil.removeFromList(ship);
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}

		ship.active = false;
		changeState(ship, -1);
		ship.segment = -5;
		GameWorld.addTransientData(ship);
	}

	public static void onHit(GameObject ship, int value) {
		ListUtil.removeFromList(ship);
		changeState(ship, 10);
		GameWorld.addDeferredData(ship);
	}

	public static void crash(GameObject ship) {
		ListUtil.removeFromList(ship);
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}

		ship.active = false;
		changeState(ship, -1);
		ship.segment = -5;
		GameWorld.addTransientData(ship);
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}

	}

	public static void addPenalty(GameObject ship, Track world, int amount) {
		ListNode node = ListUtil.getListNode(ship);

		while (node != world.owner && node.item.afterGap != 1) {
			node = node.next;
		}

		ListNode previous = node.prev;
		if (previous != world.owner) {
			previous.item.knockedBack = true;
			previous.item.speed = previous.item.speed + amount;
		}
	}

	private static void checkBonusLock(GameObject ship, FrameContext context) {
		ListNode head = context.track.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (previous != null && previous.item != null && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				GapQueue.enqueue(ListUtil.getListNode(ship), context.track);
			}
		}
	}

	public static boolean canReach(GameObject ship, Position from, Position to, FrameContext context) {
		boolean hit = false;
		Track world = context.track;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (previous.item == null) {
			return hit;
		} else if (isOnTrack(ship) && isOnTrack(previous.item) && ship.active && previous.item.active) {
			if (ship.afterGap == 1 && previous != world.owner) {
				int startSeg = ship.segment;
				int startOffset = ship.segmentOffset;
				TrackMotion.interpolatePoint(headPoint, startOffset, startSeg, world);
				int endSeg = previous.item.segment;
				int endOffset = previous.item.segmentOffset;
				TrackMotion.interpolatePoint(tailPoint, endOffset, endSeg, world);
				if (startSeg >= 0 && startSeg <= TrackMotion.lastSegIndex(world) && endSeg >= 0 && endSeg <= TrackMotion.lastSegIndex(world)) {
					if (startSeg == endSeg) {
						if (SegmentIntersect.intersectSegments(null, headPoint, tailPoint, from, to)) {
							hit = true;
						}
					} else if (startSeg == endSeg - 1) {
						TrackMotion.segmentEndpoints(segStart, segEnd, startSeg, world);
						if (SegmentIntersect.intersectSegments(null, headPoint, segEnd, from, to)) {
							hit = true;
						} else {
							if (SegmentIntersect.intersectSegments(null, segEnd, tailPoint, from, to)) {
								hit = true;
							}

						}
					} else {
						TrackMotion.segmentEndpoints(segStart, segEnd, startSeg, world);
						if (SegmentIntersect.intersectSegments(null, headPoint, segEnd, from, to)) {
							hit = true;
						} else {
							for (int seg = startSeg + 1; seg < endSeg; ++seg) {
								TrackMotion.segmentEndpoints(segStart, segEnd, seg, world);
								if (SegmentIntersect.intersectSegments(null, segStart, segEnd, from, to)) {
									hit = true;
									break;
								}
							}

							if (!hit) {
								TrackMotion.segmentEndpoints(segStart, segEnd, endSeg, world);
								if (SegmentIntersect.intersectSegments(null, segStart, tailPoint, from, to)) {
									hit = true;
								}
							}

							return hit;
						}
					}

					return hit;
				} else {
					return hit;
				}
			} else {
				return hit;
			}
		} else {
			return hit;
		}
	}

	public static ListNode chooseNext(GameObject ship, Blast input, FrameContext context, int value) {
		switch (ship.state) {
			case 0:
			case 1:
			case 2:
			case 11:
			case 12:
				return ListUtil.getListNode(ship).prev;
			default:
				return chooseNextPrivate(ship, input, context, value);
		}
	}

	private static ListNode chooseNextPrivate(GameObject ship, Blast input, FrameContext context, int value) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (!Drawer.isFinished(ship)) {
			if (input.envelope.active) {
				switch (input.getLevel()) {
					case 0:
						result = tryLaunch(ship, context.track, 12, false);
						break;
					case 1:
						if (input.getPhase() == -1) {
							input.setPhase(ship.color);
							result = tryLaunch(ship, context.track, 11, false);
							break;
						}
						if (input.getPhase() == ship.color) {
							result = tryLaunch(ship, context.track, 11, false);
						}
						break;
					default:
						break;
				}
			}
		}

		return result;
	}

	private static void routeState(GameObject ship, Track world) {
		if (ship.state == 9) {
			enterSlide(ship, world);
		} else {
			idle(ship);
		}

	}

	public static void updatePosition(GameObject ship, Track world) {
		if (ship.segment >= -1 && ship.segment < TrackMotion.lastSegIndex(world)) {
			ship.heading = TrackMotion.nodeElevation(ship.segment, world);
			TrackMotion.interpolatePoint(trackPoint, ship.segmentOffset, ship.segment, world);
			Drawer.setPosition(ship, trackPoint.posX, trackPoint.posY);
		}
	}

	public static void computePosition(GameObject ship, Position position, Track world) {
		TrackMotion.interpolatePoint(position, ship.segmentOffset, ship.segment, world);
	}

	public static void moveAlongTrack(GameObject ship, Track world, int segment, int offset, int distance, int unused) {
		if (distance > 0) {
			TrackMotion.locateDistance(segment, offset, distance, world);
			int newSeg = TrackMotion.curSeg;
			int newOffset = TrackMotion.curSegOffset;
			boolean stillOnTrack = true;
			if (newSeg >= TrackMotion.lastSegIndex(world)) {
				ship.segmentOffset = newOffset;
				ship.segment = newSeg;
				routeState(ship, world);
				stillOnTrack = false;
			}

			if (stillOnTrack) {
				ship.segmentOffset = newOffset;
				ship.segment = newSeg;
			}
		}

	}

	public static void moveAlongTrackEnd(GameObject ship, Track world, int segment, int offset, int distance, int unused) {
		if (world.progress <= 0) {
			return;
		}

		if (distance > 0) {
			TrackMotion.locateBackward(segment, offset, distance, world);
			int newSeg = TrackMotion.lookupIndex;
			ship.segmentOffset = TrackMotion.lookupRemainder;
			ship.segment = newSeg;
		}

	}

	public static void launchNext(GameObject ship, Track world, FrameContext context, int value) {
		ListUtil.removeFromList(ship);
		changeState(ship, 9);
		TrackMotion.attachNode(ship, world);
		ship.afterGap = 0;
		ship.chainLevel = 0;
		ship.knockedBack = false;
		ship.chuteCount = (byte) (ship.chuteCount + 1);
		ship.segment = 0;
		ship.segmentOffset = 0;
		TrackMotion.getStartPoint(launchPoint, world);
		Drawer.setPosition(ship, launchPoint.posX, launchPoint.posY);
	}

	public static ListNode updateOnTrack(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ListNode head = world.owner;
		ListNode node = ListUtil.getListNode(ship);
		ListNode next = node.next;
		if (next == head) {
			if (16 == ship.state) {
				changeState(ship, 0);
			}
		} else {
			Drawer.getPosition(ship, selfPoint);
			computePosition(next.item, nextPoint, world);
			int color = node.item.color;
			int nextColor = next.item.color;
			int radius = ship.radius;
			int diameter = radius * 2;
			int nextState = next.item.state;
			boolean nextHolding = nextState == 0;
			boolean nextSpiral = nextState == 5;
			boolean nextLocked = next.item.afterGap == 1;
			boolean sameColor = color == nextColor;
			boolean nextAhead = false;
			if (next.item.segment > ship.segment) {
				nextAhead = true;
			} else if (next.item.segment == ship.segment && next.item.segmentOffset > ship.segmentOffset) {
				nextAhead = true;
			}

			boolean touching = SegmentIntersect.withinRadius(selfPoint.posX, selfPoint.posY, radius, nextPoint.posX, nextPoint.posY, radius);
			boolean handled = false;
			if (nextSpiral) {
				ListNode afterNext = next.next;
				if (afterNext != head && afterNext.item.afterGap == 1) {
					ChainMotion.setState(0);
					ChainMotion.updateByState(ship, context);
					handled = true;
				}
			}

			if (!handled) {
				if (nextLocked) {
					if (!nextAhead && !touching) {
						if (sameColor || nextHolding) {
							ChainMotion.setState(2);
							ChainMotion.updateByState(ship, context);
							ChainMotion.setState(1);
						} else {
							ChainMotion.setState(0);
							ChainMotion.updateByState(ship, context);
							ChainMotion.setState(1);
						}
					} else {
						ship.knockedBack = false;
						next.item.afterGap = 0;
						if (ship.speed != 0) {
							addPenalty(next.item, world, ship.speed);
						}

						ship.speed = 0;
						ChainMotion.updateByState(ship, context);
					}
				} else {
					if (nextAhead || touching) {
						ChainMotion.setState(1);
					}

					ChainMotion.updateByState(ship, context);
				}
			}
		}

		if (ship.active && isOnTrack(ship)) {
			if (ship.afterGap == 1) {
				checkBonusLock(ship, context);
			}
		}

		return result;
	}

	private static ListNode idleOnTrack(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ListNode head = world.owner;

		// occasional random launch while slow motion is running
		if (0 != ship.state && GameWorld.isSlowMotion() && GameWorld.getBonus() <= 0 && MathUtil.randomRange(0, 100) < 4) {
			if (GameWorld.tickBulletTime()) {
				result = tryLaunch(ship, world, 11, false);
			}
		} else {
			if (ListUtil.getListNode(ship).prev == head) {
				if (ship.segment >= 0) {
					int distance = TrackMotion.nodeDistance(ship.segment, world) + ship.segmentOffset;
					world.progress = FixedMath.inverseLerp(0, TrackMotion.trackLength(world), distance);
				} else {
					world.progress = 0;
				}
			}

			ListNode next = ListUtil.getListNode(ship).next;
			if (next != head && next.item.afterGap == 1) {
				world.pusher = ship;
			}
		}

		Drawer.step(ship);
		return result;
	}

	private static void renderIdle(GameObject ship, Graphics graphics) {
		boolean highlighted = false;
		ListNode head = GameHolder.track.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawBoss(graphics, ship);
	}

	private static ListNode holdState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Steering.setMode(0);
		ChainMotion.update(ship, context);
		if (ship.active && isOnTrack(ship)) {
			if (ship.afterGap == 1) {
				checkBonusLock(ship, context);
			}
		}

		return result;
	}

	private static ListNode fireState(GameObject ship, FrameContext context) {
		Track world = context.track;
		world.pusher = ship;
		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		if (FixedMath.mul(world.progress, FixedMath.toFixed(100)) < FixedMath.toFixed(10)) {
			changeState(ship, 2);
			world.ready = true;
		}

		return idleOnTrack(ship, context);
	}

	private static void renderHold(GameObject ship, Graphics graphics) {
		boolean highlighted = false;
		ListNode head = GameHolder.track.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawWithFallback(graphics, ship);
	}

	private static ListNode boostState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Steering.setMode(1);
		ChainMotion.update(ship, context);
		if (ship.active && isOnTrack(ship)) {
			if (ship.afterGap == 1) {
				checkBonusLock(ship, context);
			}
		}

		return result;
	}

	private static ListNode fireStateAlt(GameObject ship, FrameContext context) {
		Track world = context.track;
		world.pusher = ship;
		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		int goal = world.feeder.getSpeed();
		int position = TrackMotion.wrapPosition(ship.segmentOffset, ship.segment, world);
		if (position >= goal) {
			changeState(ship, 0);
		}

		return idleOnTrack(ship, context);
	}

	private static ListNode chargeState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Steering.setMode(2);
		ChainMotion.update(ship, context);
		Track world = context.track;
		if (world.progress > FixedMath.mul(world.feeder.getSpeed(), 614)) {
			changeState(ship, 0);
		}

		if (ship.active && isOnTrack(ship)) {
			if (ship.afterGap == 1) {
				checkBonusLock(ship, context);
			}
		}

		return result;
	}

	private static ListNode burstState(GameObject ship, FrameContext context) {
		Track world = context.track;
		world.pusher = ship;
		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		int threshold = FixedMath.mul(world.feeder.getSpeed(), 614);
		if (world.progress > threshold) {
			changeState(ship, 0);
		}

		return idleOnTrack(ship, context);
	}

	private static ListNode finishHold(GameObject ship, Track world) {
		ListNode result = ListUtil.getListNode(ship).prev;
		ListNode head = world.owner;
		if (4 == ship.state && result != head) {
			changeState(result.item, 16);
			result.item.speed = 0;
			changeState(ship, 0);
			ship.speed = 0;
		} else {
			changeState(ship, 16);
			ship.speed = 0;
		}

		int color = ship.color;
		int count = 1;
		ListNode node = ListUtil.getListNode(ship);
		ListNode first = node.prev;
		ListNode last = node.next;

		// count matching neighbours in front
		ListNode cursor = first;
		while (cursor != head) {
			boolean blocked = false;
			if (cursor.next != head) {
				blocked = cursor.next.item.afterGap == 1;
			}

			if (blocked || cursor.item.color != color) {
				break;
			}

			++count;
			cursor = cursor.prev;
			first = cursor;
		}

		// count matching neighbours behind
		cursor = last;
		while (cursor != head) {
			boolean locked = cursor.item.afterGap == 1;
			boolean holding = cursor.item.state == 0 || cursor.item.state == 1 || cursor.item.state == 2;
			boolean sameColor = cursor.item.color == color;
			if (locked || holding || !sameColor) {
				break;
			}

			++count;
			cursor = cursor.next;
			last = cursor;
		}

		if (count >= 3) {
			int delay = 0;
			result = first;
			ListNode following;

			for (ListNode current = last.prev; current != first; current = following) {
				following = current.prev;
				if (current.item.mark != -1) {
					SpriteImage digit = Assets.smallDigits[current.item.mark];
					Drawer.getPosition(current.item, clearPoint);
					ScoreHud.spawnEffect(clearPoint.posX, clearPoint.posY, FixedMath.toFixed(30), digit, delay);
					delay += 650;
					startPower(current.item.mark);
				}
			}

			GameWorld.incrementFrame();
			int extra = count - 3;
			byte chain = ship.chainLevel;
			int combo = GameWorld.getFrameCounter();
			byte gaps = ship.gapCount;
			byte hits = ship.bankCount;
			byte slides = ship.chuteCount;
			int points = 50 + extra * 10;
			int hundred = FixedMath.toFixed(100);
			int bonus;
			if (chain > 0) {
				int base = FixedMath.toFixed(points);
				int scaled = base;

				switch (chain) {
					case 1:
						GameState.setPendingState(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(150));
						break;
					case 2:
						GameState.setPendingState(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(200));
						break;
					case 3:
						GameState.setPendingState(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(250));
						break;
					case 4:
						GameState.setPendingState(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(300));
						break;
					default:
						GameState.setPendingState(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(350));
				}

				points = FixedMath.toInt(FixedMath.div(scaled, hundred));
				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, Texts.chars42, chain, points, delay);
				delay += 650;
				StageController.addBonusCount(1);
				StageController.updatePeakValue(chain);
			} else {
				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, null, 0, points, delay);
				delay += 650;
				GameState.setPendingState(0);
			}

			if (combo > 5) {
				bonus = 100;
				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, Texts.chars43, combo, bonus, delay);
				delay += 650;
				StageController.addMultiplier(1);
				points += bonus;
			}

			StageController.updateHighestValue(combo);
			if (gaps > 0) {
				System.out.println("scored on gap count " + gaps);
				bonus = 0;
				switch (gaps) {
					case 1:
						bonus = 100;
						break;
					case 2:
						bonus = 200;
						break;
					default:
						bonus = 300;
				}

				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, Texts.chars44, gaps, bonus, delay);
				delay += 650;
				points += bonus;
				StageController.addPickupCount(gaps);
			}

			if (hits > 0) {
				bonus = hits * 100;
				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, Texts.chars45, hits, bonus, delay);
				delay += 650;
				points += bonus;
				StageController.addPendingPoints(hits);
				ship.bankCount = 0;
			}

			if (slides > 0) {
				bonus = slides * 100;
				ScoreHud.spawnFloatingText(ship.x, ship.y, FixedMath.toFixed(30), ship.color, Texts.chars46, slides, bonus, delay);
				delay += 650;
				StageController.addPendingPoints(slides);
				points += bonus;
			}

			ScoreHud.addScore(points);
			if (StageController.rollByType(chain)) {
				StageController.acquireHold();
			}

			// the remaining ends close up and continue the chain when they match
			if (first != head && last != head && first.item.state != 0 && last.item.state != 0 && first.item.color == last.item.color) {
				changeState(first.item, 3);
				first.item.speed = 0;
				first.item.chainLevel = (byte) (chain + 1);
				first.item.bankCount = 0;
				first.item.timer = 300;
			}

			ListNode nextInLine;
			for (ListNode current = last.prev; current != first; current = nextInLine) {
				nextInLine = current.prev;
				if (current.item.state != 0 && current.item.state != 1 && current.item.state != 2) {
					initPrep(current.item, world, 11);
				}
			}
		} else {
			GameWorld.resetFrame();
		}

		return result;
	}

	private static ListNode startOrbit(GameObject ship, Track world) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (GameState.getState() != 12) {
			changeState(ship, 3);
			ship.timer = 300;
		} else {
			changeState(ship, 16);
		}

		ship.speed = 0;
		ship.chainLevel = 0;
		return result;
	}

	private static ListNode startOrbitReverse(GameObject ship, Track world) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (GameState.getState() != 12) {
			changeState(ship, 4);
			ship.timer = 300;
		} else {
			changeState(ship, 16);
		}

		ship.speed = 0;
		ship.chainLevel = 0;
		return result;
	}

	private static ListNode orbitState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ListNode head = world.owner;
		ListNode node = ListUtil.getListNode(ship);
		ListNode next = node.next;
		boolean nextLocked = false;
		if (next != head) {
			nextLocked = next.item.afterGap == 1;
		}

		if (ship.timer > 0) {
			result = updateOnTrack(ship, context);
		} else if (ship.chainLevel > 0 && nextLocked && 4 != ship.state) {
			result = updateOnTrack(ship, context);
			if (!isDestroying(next.item) && next.item.color != ship.color) {
				ListNode previous = node.prev;
				if (previous != head) {
					if (previous.item.color != ship.color) {
						changeState(ship, 16);
						ship.speed = 0;
					}
				} else {
					changeState(ship, 16);
					ship.speed = 0;
				}
			}
		} else if (GameState.getState() != 12) {
			result = finishHold(ship, world);
		}

		return result;
	}

	private static ListNode decayState(GameObject ship, FrameContext context) {
		ListNode head = context.track.owner;
		ListNode next = ListUtil.getListNode(ship).next;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (next == head || !isDestroying(next.item)) {
			boolean nextSameColor = next != head && next.item.color == ship.color;
			boolean nextLockedMatch = nextSameColor && 1 == next.item.afterGap;
			boolean previousSameColor = previous != head && previous.item.color == ship.color;
			boolean previousMoving = 1 == ship.afterGap && previousSameColor && previous.item.state != 0;
			if (!nextLockedMatch && !previousMoving && ship.timer > 0) {
				ship.timer -= context.elapsed;
			}
		}

		return idleOnTrack(ship, context);
	}

	private static void renderBurst(GameObject ship, Graphics graphics) {
		boolean highlighted = false;
		Object none = null;
		ListNode head = GameHolder.track.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.afterGap == 1 && previous != head && previous.item.state != 0) {
			highlighted = true;
		}

		EntityRenderer.drawLarge(graphics, ship);
	}

	public static void orbitNext(GameObject ship, boolean clockwise, Position point, GameObject center, Track world) {
		ship.timer = 300;
		ship.clockwise = clockwise;
		nextOrbitPoint(center, nextOrbitTarget, nextOrbitAnchor, world, ship.clockwise);
		int segment = nextSeg;
		int offset = nextSegOffset;
		int fraction = SegmentIntersect.computeBounce(nextOrbitProjection, nextOrbitTarget, nextOrbitAnchor, point);
		ship.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - fraction));
		ship.segment = segment;
		ship.segmentOffset = offset;
		Drawer.setPosition(ship, nextOrbitProjection.posX, nextOrbitProjection.posY);
	}

	public static void orbitPrev(GameObject ship, boolean clockwise, Position point, GameObject center, Track world) {
		ship.timer = 300;
		ship.clockwise = clockwise;
		prevOrbitPoint(center, prevOrbitTarget, prevOrbitAnchor, world, ship.clockwise);
		int segment = prevSeg;
		int offset = prevSegOffset;
		int fraction = SegmentIntersect.computeBounce(prevOrbitProjection, prevOrbitTarget, prevOrbitAnchor, point);
		ship.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - fraction));
		ship.segment = segment;
		ship.segmentOffset = offset;
		Drawer.setPosition(ship, prevOrbitProjection.posX, prevOrbitProjection.posY);
	}

	// Point beside the ship, half way to the one in front of it, for an orbiter to settle into.
	private static void nextOrbitPoint(GameObject ship, Position target, Position anchor, Track world, boolean clockwise) {
		int diameter = ship.radius * 2;
		int distance = diameter;
		ListNode ahead = ListUtil.getListNode(ship).prev.prev;
		if (ahead != world.owner) {
			int gap = Math.abs(TrackMotion.relativeDistance(ship.segmentOffset, ship.segment, ahead.item.segmentOffset, ahead.item.segment, world));
			if (gap > diameter * 2) {
				distance = diameter;
			} else {
				distance = gap / 2;
			}
		}

		if (distance > 0) {
			TrackMotion.locateDistance(ship.segment, ship.segmentOffset, distance, world);
			nextSeg = TrackMotion.curSeg;
			nextSegOffset = TrackMotion.curSegOffset;
			int overflow = TrackMotion.curDist;
		}

		TrackMotion.interpolatePoint(anchor, nextSegOffset, nextSeg, world);
		int elevation = TrackMotion.nodeElevation(ship.segment, world);
		int angle;
		if (clockwise) {
			angle = FixedMath.wrapAngle(elevation - 92160);
		} else {
			angle = FixedMath.wrapAngle(elevation + 92160);
		}

		nextDirection.setFromIndex(angle);
		Drawer.getPosition(ship, nextCenter);
		target.posX = nextCenter.posX + FixedMath.mul(nextDirection.posX, diameter);
		target.posY = nextCenter.posY + FixedMath.mul(nextDirection.posY, diameter);
	}

	// Point beside the ship, half way to the one behind it, for an orbiter to settle into.
	private static void prevOrbitPoint(GameObject ship, Position target, Position anchor, Track world, boolean clockwise) {
		int diameter = ship.radius * 2;
		int distance = diameter;
		ListNode behind = ListUtil.getListNode(ship).next.next;
		if (behind != world.owner) {
			int gap = Math.abs(TrackMotion.relativeDistance(behind.item.segmentOffset, behind.item.segment, ship.segmentOffset, ship.segment, world));
			if (gap > diameter * 2) {
				distance = diameter;
			} else {
				distance = gap / 2;
			}
		}

		if (distance > 0) {
			TrackMotion.locateBackward(ship.segment, ship.segmentOffset, distance, world);
			prevSeg = TrackMotion.lookupIndex;
			prevSegOffset = TrackMotion.lookupRemainder;
			int overflow = TrackMotion.accumDist;
		}

		TrackMotion.interpolatePoint(anchor, prevSegOffset, prevSeg, world);
		int elevation = TrackMotion.nodeElevation(ship.segment, world);
		int angle;
		if (clockwise) {
			angle = FixedMath.wrapAngle(elevation - 92160);
		} else {
			angle = FixedMath.wrapAngle(elevation + 92160);
		}

		prevDirection.setFromIndex(angle);
		Drawer.getPosition(ship, prevCenter);
		target.posX = prevCenter.posX + FixedMath.mul(prevDirection.posX, diameter);
		target.posY = prevCenter.posY + FixedMath.mul(prevDirection.posY, diameter);
	}

	private static ListNode spiralState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ListNode head = world.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.timer > 0 && previous != head) {
			ship.timer -= context.elapsed;
			prevOrbitPoint(previous.item, leadTarget, leadAnchor, world, ship.clockwise);
			int segment = prevSeg;
			int offset = prevSegOffset;
			FixedMath.subtract(leadDelta, leadTarget, leadAnchor);
			int length = FixedMath2.sqrt(FixedMath.length(leadDelta)) << 5;
			if (length > 0) {
				leadStep.posX = FixedMath.div(leadDelta.posX, length);
				leadStep.posY = FixedMath.div(leadDelta.posY, length);
				int fraction = FixedMath.inverseLerp(0, FixedMath.toFixed(300), FixedMath.toFixed(ship.timer));
				if (fraction > 1024) {
					fraction = 1024;
				}

				if (fraction < 0) {
					fraction = 0;
				}

				int along = FixedMath.lerp(0, length, fraction);
				if (along < 0) {
					along = 0;
				}

				if (along > length) {
					along = length;
				}

				Drawer.setPosition(ship, leadAnchor.posX + FixedMath.mul(leadStep.posX, along), leadAnchor.posY + FixedMath.mul(leadStep.posY, along));
			} else {
				Drawer.setPosition(ship, leadAnchor.posX, leadAnchor.posY);
			}

			ship.segment = segment;
			ship.segmentOffset = offset;
		} else if (previous != head && 0 == previous.item.state) {
			result = startOrbitReverse(ship, context.track);
		} else {
			result = startOrbit(ship, context.track);
		}

		if (ship.active && isOnTrack(ship) && ship.afterGap == 1) {
			checkBonusLock(ship, context);
		}

		return result;
	}

	private static ListNode spiralStateAlt(GameObject ship, FrameContext context) {
		return idleOnTrack(ship, context);
	}

	private static void renderOrbitNext(GameObject ship, Graphics graphics) {
		Drawer.getPosition(ship, renderNextCenter);
		boolean highlighted = false;
		Object none = null;
		Track world = GameHolder.track;
		ListNode head = world.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawTiny(graphics, ship);
		ListNode center = ListUtil.getListNode(ship).prev;
		if (center.item == null) {
			System.out.println("_Render_OrbiterOrbitsNext bailing");
			return;
		}

		prevOrbitPoint(center.item, renderNextTarget, renderNextAnchor, world, ship.clockwise);
	}

	private static ListNode orbitPrevState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ListNode head = world.owner;
		ListNode next = ListUtil.getListNode(ship).next;
		if (ship.timer > 0 && next != head) {
			ship.timer -= context.elapsed;
			nextOrbitPoint(next.item, trailTarget, trailAnchor, world, ship.clockwise);
			int segment = nextSeg;
			int offset = nextSegOffset;
			FixedMath.subtract(trailDelta, trailTarget, trailAnchor);
			int length = FixedMath2.sqrt(FixedMath.length(trailDelta)) << 5;
			if (length > 0) {
				trailStep.posX = FixedMath.div(trailDelta.posX, length);
				trailStep.posY = FixedMath.div(trailDelta.posY, length);
				int fraction = FixedMath.inverseLerp(0, FixedMath.toFixed(300), FixedMath.toFixed(ship.timer));
				if (fraction > 1024) {
					fraction = 1024;
				}

				if (fraction < 0) {
					fraction = 0;
				}

				int along = FixedMath.lerp(0, length, fraction);
				if (along < 0) {
					along = 0;
				}

				if (along > length) {
					along = length;
				}

				Drawer.setPosition(ship, trailAnchor.posX + FixedMath.mul(trailStep.posX, along), trailAnchor.posY + FixedMath.mul(trailStep.posY, along));
			} else {
				Drawer.setPosition(ship, trailAnchor.posX, trailAnchor.posY);
			}

			ship.segment = segment;
			ship.segmentOffset = offset;
		} else {
			result = startOrbit(ship, context.track);
		}

		if (ship.active && isOnTrack(ship) && ship.afterGap == 1) {
			checkBonusLock(ship, context);
		}

		return result;
	}

	private static ListNode orbitPrevStateAlt(GameObject ship, FrameContext context) {
		return idleOnTrack(ship, context);
	}

	private static void renderOrbitPrev(GameObject ship, Graphics graphics) {
		Drawer.getPosition(ship, renderPrevCenter);
		boolean highlighted = false;
		Track world = GameHolder.track;
		ListNode head = world.owner;
		ListNode previous = ListUtil.getListNode(ship).prev;
		if (ship.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawTiny(graphics, ship);
		ListNode center = ListUtil.getListNode(ship).next;
		if (center.item == null) {
			System.out.println("_Render_OrbiterOrbitsPrev bailing");
			return;
		}

		nextOrbitPoint(center.item, renderPrevTarget, renderPrevAnchor, world, ship.clockwise);
	}

	private static void startProjectile(GameObject ship, int previous) {
		int kind = ship.mark;
		ship.timer = 0;
		if (-1 != kind) {
			SpriteImage[] frames = Assets.bumperSets[kind];
			int frameTime = 200;
			if (ship.animation == null) {
				int slot = GameWorld.acquireEffect();
				if (slot != -1) {
					ship.animation = GameWorld.getEffect(slot);
				}
			}

			if (ship.animation != null) {
				ship.animation.setup(frames, frameTime, false, 8);
			}

			ship.timer = frameTime * frames.length;
		}
	}

	private static void endProjectile(GameObject ship, int next) {
		System.out.println("end state explosion for projectile " + ship.index);
		if (ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}
	}

	private static ListNode passState(GameObject ship, FrameContext context) {
		return ListUtil.getListNode(ship).prev;
	}

	private static ListNode decelState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (ship.animation != null) {
			if (ship.animation.isFinished()) {
				die(ship);
			}
		} else {
			die(ship);
		}

		ship.timer -= context.elapsed;
		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderPass(GameObject ship, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ship);
	}

	private static void startProjectileAlt(GameObject ship, int previous) {
		int kind = ship.mark;
		if (-1 != kind) {
			int layer = 0;
			if (kind == 0) {
				layer = 5;
			} else if (kind == 1) {
				layer = 6;
			} else if (kind == 2) {
				layer = 7;
			}

			if (ship.animation == null) {
				SpriteImage[] frames = Assets.gateSets[kind];
				int frameTime = 200;
				int slot = GameWorld.acquireEffect();
				if (slot != -1) {
					ship.animation = GameWorld.getEffect(slot);
					ship.animation.setup(frames, frameTime, true, layer);
				}
			} else if (8 != previous && 9 != previous && 7 != previous) {
				SpriteImage[] frames = Assets.gateSets[kind];
				ship.animation.setup(frames, 200, true, layer);
			}
		}
	}

	private static void stopProjectile(GameObject ship, int next) {
		if (-1 != ship.mark && 8 != next && 9 != next && 7 != next && ship.animation != null) {
			ship.animation.stop();
			ship.animation = null;
		}
	}

	private static ListNode pauseState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Drawer.advance(ship, context.seconds);
		return result;
	}

	private static ListNode resumeState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		if (Drawer.isFinished(ship)) {
			GameWorld.resetFrame();
			die(ship);
		} else {
			Drawer.step(ship);
		}

		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderPause(GameObject ship, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ship);
	}

	private static void enterSlide(GameObject ship, Track world) {
		int segments = TrackMotion.lastSegIndex(world);
		TrackMotion.segmentFrame(exitFrom, exitPoint, exitLeft, exitRight, segments - 1, world);
		int angle = TrackMotion.elevation;
		Drawer.setPosition(ship, exitPoint.posX, exitPoint.posY);
		ship.heading = angle;
		ListUtil.removeFromList(ship);
		changeState(ship, 8);
		GameWorld.addActiveData(ship);
		ship.afterGap = 0;
		ship.segment = -6;
		ship.chainLevel = 0;
		ship.knockedBack = false;

		for (int slot = 0; slot < 4; ++slot) {
			ship.passedGaps[slot] = -1;
		}
	}

	private static ListNode steerState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Track world = context.track;
		ship.speed += FixedMath.mul(MotionModes.getLifetime(world), context.seconds);
		if (ship.speed > MotionModes.getHealth(world)) {
			ship.speed = MotionModes.getHealth(world);
		}

		if (ship.speed < -MotionModes.getHealth(world)) {
			ship.speed = -MotionModes.getHealth(world);
		}

		int distance = FixedMath.mul(ship.speed, context.seconds);
		if (ship.speed >= 0) {
			ChainMotion.setState(1);
			moveAlongTrack(ship, world, ship.segment, ship.segmentOffset, distance, 0);
		}

		if (ship.segment >= -1 && ship.segment < TrackMotion.lastSegIndex(world)) {
			updatePosition(ship, world);
		}

		return result;
	}

	private static ListNode coastState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		Drawer.step(ship);
		return result;
	}

	private static void renderCoast(GameObject ship, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ship);
	}

	private static ListNode waitState(GameObject ship, FrameContext context) {
		return ListUtil.getListNode(ship).prev;
	}

	private static ListNode brakeState(GameObject ship, FrameContext context) {
		ListNode result = ListUtil.getListNode(ship).prev;
		EntityManager.updateDying(ship);
		if (ship.timer <= 0) {
			finishPending(ship, context.track);
		}

		ship.timer -= context.elapsed;
		if (ship.animation != null) {
			ship.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderBrake(GameObject ship, Graphics graphics) {
		EntityRenderer.drawOverlay(graphics, ship);
	}

	private static void startAnim(GameObject ship, int previous) {
		if (ship.animation == null) {
			int slot = GameWorld.acquireEffect();
			if (slot != -1) {
				ship.animation = GameWorld.getEffect(slot);
			}
		}

		if (ship.animation != null) {
			ship.animation.setup(Assets.bumperFrames, 125, false, 4);
		}

		ship.timer = 125 * Assets.bumperFrames.length - 125;
	}

	private static void renderDying(GameObject ship, Graphics graphics) {
		if (ship.animation != null && ship.animation.frameIndex < 3) {
			EntityRenderer.drawBoss(graphics, ship);
		}

		EntityRenderer.drawOverlay(graphics, ship);
	}

	private static ListNode aimState(GameObject ship, FrameContext context) {
		int color = ship.color;
		int originalColor = color;
		int found = 0;
		// switch to a colour that is still in play when the loaded one is gone
		if (GameWorld.getTotalHits() != 0) {
			if (0 == GameWorld.getHitCount(color)) {
				for (int candidate = 5; candidate >= 0; candidate--) {
					color = candidate;
					if (GameWorld.getHitCount(color) > 0) {
						colorCandidates[found] = color;
						found++;
					}
				}

				if (found == 1) {
					color = colorCandidates[0];
				} else if (found > 1) {
					int pick = MathUtil.randomRange(0, found);
					color = colorCandidates[pick];
				}
			}
		} else if (GameWorld.getTotalMisses() != 0 && 0 == GameWorld.getMissCount(color)) {
			for (int candidate = 5; candidate >= 0; candidate--) {
				color = candidate;
				if (GameWorld.getMissCount(color) > 0) {
					colorCandidates[found] = color;
					found++;
				}
			}

			if (found == 1) {
				color = colorCandidates[0];
			} else if (found > 1) {
				int pick = MathUtil.randomRange(0, found);
				color = colorCandidates[pick];
			}
		}

		if (color != originalColor) {
			ship.color = color;
		}

		if (ship.timer > 0) {
			ship.timer -= context.elapsed;
		}

		Cannon.getCenter(aimOrigin);
		ship.heading = Cannon.getSegment();
		aimDirection.setFromIndex(ship.heading);
		int duration = CannonPhase.getDelay();
		int held = Cannon.timeAccum;
		int reach = -(Assets.hudHeight * context.loadedIndex - 16);
		if (context.loadedIndex == 1) {
			int loaded = 1024;
			if (ship.timer > 0) {
				loaded = 1024 - FixedMath.inverseLerp(0, FixedMath.toFixed(duration), FixedMath.toFixed(ship.timer));
			}

			int drawn = 1024;
			if (held < duration) {
				drawn = FixedMath.inverseLerp(0, FixedMath.toFixed(duration), FixedMath.toFixed(held));
			}

			reach = FixedMath.toInt(FixedMath.mul(drawn, FixedMath.toFixed(Assets.tileHeight * 2 / 3))) + FixedMath.toInt(FixedMath.mul(loaded, FixedMath.toFixed(Assets.tileHeight / 3))) - (Assets.tileHeight * context.loadedIndex - 22);
		}

		Drawer.setPosition(ship, aimOrigin.posX + FixedMath.mul(aimDirection.posX, FixedMath.toFixed(reach)), aimOrigin.posY + FixedMath.mul(aimDirection.posY, FixedMath.toFixed(reach)));
		return ListUtil.getListNode(ship).next;
	}

	private static void renderAim(GameObject ship, Graphics graphics) {
		EntityRenderer.draw(graphics, ship);
	}
}
