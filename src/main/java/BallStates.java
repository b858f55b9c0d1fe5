/*
 * Runs each ball through a numbered state machine. The state value picks the routines for
 * per-frame update, late update and drawing, and changeState runs exit and entry hooks that start,
 * keep or stop the ball's pooled animation. Track balls sit in a linked list whose head is
 * track.balls. The walkers start at track.prev and take the next node from whatever each state
 * routine returns, which lets a routine unlink its own ball safely. Chain balls roll, settle, find
 * runs of one colour, score them and start popping, while shots are loaded, fly, bank off walls,
 * ride the chute, explode or slide into a slot beside a neighbour. Many static Position objects
 * and the slot fields are scratch space shared by every call, so a result such as slotAheadSeg
 * must be read straight after the call that writes it.
 */
import javax.microedition.lcdui.Graphics;

public class BallStates {
	/**
	 * Scratch points reused by the methods below in place of per-frame allocation; a value here
	 * lasts only until the next call that writes the same field.
	 */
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
	private static Position insertAheadTarget = new Position();
	private static Position insertAheadAnchor = new Position();
	private static Position insertAheadProjection = new Position();
	private static Position insertBehindTarget = new Position();
	private static Position insertBehindAnchor = new Position();
	private static Position insertBehindProjection = new Position();
	/**
	 * Written by findSlotAhead and read by its caller straight after. renderInsertAhead also calls
	 * findSlotAhead, so drawing overwrites these fields as well.
	 */
	public static int slotAheadSeg;
	public static int slotAheadOffset;
	private static Position aheadDirection = new Position();
	private static Position aheadCenter = new Position();
	/**
	 * Written by findSlotBehind and read straight after by startInsertBehind and
	 * insertBehindState; renderInsertBehind overwrites them too.
	 */
	public static int slotBehindSeg;
	public static int slotBehindOffset;
	private static Position behindDirection = new Position();
	private static Position behindCenter = new Position();
	private static Position leadTarget = new Position();
	private static Position leadAnchor = new Position();
	private static Position leadDelta = new Position();
	private static Position leadStep = new Position();
	private static Position renderBehindCenter = new Position();
	private static Position renderBehindTarget = new Position();
	private static Position renderBehindAnchor = new Position();
	private static Position spareLeft = new Position();
	private static Position spareRight = new Position();
	private static Position trailTarget = new Position();
	private static Position trailAnchor = new Position();
	private static Position trailDelta = new Position();
	private static Position trailStep = new Position();
	private static Position renderAheadCenter = new Position();
	private static Position renderAheadTarget = new Position();
	private static Position renderAheadAnchor = new Position();
	private static Position spareHead = new Position();
	private static Position spareTail = new Position();
	private static Position launchPoint = new Position();
	private static Position exitFrom = new Position();
	private static Position exitPoint = new Position();
	private static Position exitLeft = new Position();
	private static Position exitRight = new Position();
	/**
	 * One entry per colour 0 to 5; loadedState fills it with the colours still in play before
	 * picking one.
	 */
	private static int[] colorCandidates = new int[6];
	private static Position aimOrigin = new Position();
	private static Position aimDirection = new Position();

	/**
	 * Order matters: the exit hook runs while ball.state still holds the old value and receives
	 * the new one, and the entry hook runs after the switch and receives the old one. This is how
	 * the hooks decide whether to keep a running animation.
	 */
	public static void changeState(GameObject ball, int state) {
		int previous = ball.state;
		onStateExit(ball, state);
		ball.state = state;
		// Reapplies the ball's current mark through EntityManager after the state is set and
		// before the entry hook runs.
		setMark(ball, ball.mark);
		onStateEnter(ball, previous);
	}

	public static void setMark(GameObject ball, int mark) {
		EntityManager.setMark(ball, 7, mark);
	}

	public static boolean isOnTrack(GameObject ball) {
		// Segment -1 and above count as on the track; loaded shots use -7, flying shots -6 and
		// recycled balls -5, so all of those fail this test.
		return ball.segment >= -1;
	}

	public static boolean isDestroying(GameObject ball) {
		// 11 is the popping state and 12 the blasted state, as their entry and draw hooks show.
		return 11 == ball.state || 12 == ball.state;
	}

	public static void updateTrack(ListNode track, FrameContext context) {
		// Each state routine returns the node to visit next, normally the ball's prev captured
		// before any change, so a ball that unlinks itself does not break the walk. resolveMatch
		// returns the node past a matched run, which skips the balls it has just set popping.
		for (ListNode node = track.prev; node != null && node != track; node = updateState(node.item, context)) {}

	}

	public static void lateUpdateTrack(ListNode track, FrameContext context) {
		for (ListNode node = track.prev; node != null && node != track; node = lateUpdate(node.item, context)) {}

	}

	public static void renderTrack(ListNode track, Graphics graphics) {
		// Drawing never unlinks a ball, so this walker can follow node.prev directly.
		for (ListNode node = track.prev; node != null && node != track; node = node.prev) {
			render(node.item, graphics);
		}

	}

	public static ListNode updateState(GameObject ball, FrameContext context) {
		ListNode result;
		// State 12 and any value not listed here, such as 16, fall through to updateOnTrack.
		switch (ball.state) {
			case 0:
				result = pushState(ball, context);
				break;
			case 1:
				result = rollInState(ball, context);
				break;
			case 2:
				result = rushState(ball, context);
				break;
			case 3:
			case 4:
				result = settleState(ball, context);
				break;
			case 5:
				result = insertBehindState(ball, context);
				break;
			case 6:
				result = insertAheadState(ball, context);
				break;
			case 7:
				result = loadedState(ball, context);
				break;
			case 8:
				result = flyState(ball, context);
				break;
			case 9:
				result = chuteState(ball, context);
				break;
			case 10:
				result = explosionState(ball, context);
				break;
			case 11:
				result = poppingState(ball, context);
				break;
			default:
				result = updateOnTrack(ball, context);
		}

		return result;
	}

	public static ListNode lateUpdate(GameObject ball, FrameContext context) {
		ListNode result;
		switch (ball.state) {
			case 0:
				result = pushLate(ball, context);
				break;
			case 1:
				result = rollInLate(ball, context);
				break;
			case 2:
				result = rushLate(ball, context);
				break;
			case 3:
			case 4:
				result = settleLate(ball, context);
				break;
			case 5:
				result = insertBehindLate(ball, context);
				break;
			case 6:
				result = insertAheadLate(ball, context);
				break;
			case 7:
			case 8:
				result = shotLate(ball, context);
				break;
			case 9:
				result = chuteLate(ball, context);
				break;
			case 10:
				result = explosionLate(ball, context);
				break;
			case 11:
				result = poppingLate(ball, context);
				break;
			case 12:
				result = poppingLate(ball, context);
				break;
			default:
				result = onTrackLate(ball, context);
		}

		// The mark timer phase advances for every ball after its state's late update, whatever
		// that state is.
		MarkTimer.updatePhase(ball, context);
		return result;
	}

	public static void render(GameObject ball, Graphics graphics) {
		// States 0 to 2 share the pusher drawing, and unlisted states such as 16 are drawn as
		// rolling balls.
		switch (ball.state) {
			case 0:
			case 1:
			case 2:
				renderPusher(ball, graphics);
				break;
			case 3:
			case 4:
				renderSettling(ball, graphics);
				break;
			case 5:
				renderInsertBehind(ball, graphics);
				break;
			case 6:
				renderInsertAhead(ball, graphics);
				break;
			case 7:
				renderLoaded(ball, graphics);
				break;
			case 8:
				renderFlying(ball, graphics);
				break;
			case 9:
				renderInChute(ball, graphics);
				break;
			case 10:
				renderExplosion(ball, graphics);
				break;
			case 11:
				renderPopping(ball, graphics);
				break;
			case 12:
				renderBlasted(ball, graphics);
				break;
			default:
				renderRolling(ball, graphics);
		}

	}

	public static boolean hasPassedGap(GameObject ball, int gapBallIndex) {
		// Unused slots hold -1, so a query for -1 returns true while any slot is still free.
		if (ball.passedGaps[0] == gapBallIndex) {
			return true;
		} else if (ball.passedGaps[1] == gapBallIndex) {
			return true;
		} else if (ball.passedGaps[2] == gapBallIndex) {
			return true;
		} else if (ball.passedGaps[3] == gapBallIndex) {
			return true;
		} else {
			return false;
		}
	}

	// Stores the value in the first free of the four slots.
	public static void addPassedGap(GameObject ball, int gapBallIndex) {
		// gapCount rises only when a free slot is taken. Once all four are full, further gaps are
		// dropped, and a value already stored is stored again in another slot.
		if (ball.passedGaps[0] == -1) {
			ball.passedGaps[0] = (short) gapBallIndex;
			ball.gapCount = (byte) (ball.gapCount + 1);
		} else if (ball.passedGaps[1] == -1) {
			ball.passedGaps[1] = (short) gapBallIndex;
			ball.gapCount = (byte) (ball.gapCount + 1);
		} else if (ball.passedGaps[2] == -1) {
			ball.passedGaps[2] = (short) gapBallIndex;
			ball.gapCount = (byte) (ball.gapCount + 1);
		} else if (ball.passedGaps[3] == -1) {
			ball.passedGaps[3] = (short) gapBallIndex;
			ball.gapCount = (byte) (ball.gapCount + 1);
		}

	}

	private static void onStateEnter(GameObject ball, int previous) {
		// States without an entry hook, such as 3 to 6, 9, 16 and -1, need no setup when entered.
		switch (ball.state) {
			case 0:
				enterPush(ball, previous);
				break;
			case 1:
			case 2:
				enterRollInOrRush(ball, previous);
				break;
			case 7:
			case 8:
				enterLoadedOrFlying(ball, previous);
				break;
			case 10:
				enterExplosion(ball, previous);
				break;
			case 11:
				enterPopping(ball, previous);
				break;
			case 12:
				enterBlasted(ball, previous);
				break;
			default:
				return;
		}
	}

	private static void enterRollInOrRush(GameObject ball, int previous) {
		int slot;
		// The animation pool can be empty. When acquireAnimation returns -1 the ball simply has no
		// animation, and every later use checks for null.
		if (ball.animation == null) {
			slot = GameWorld.acquireAnimation();
			if (slot != -1) {
				ball.animation = GameWorld.getAnimation(slot);
				ball.animation.setup(Assets.pusherFrames, 200, true, 1);
			}
		} else if (1 != previous && 0 != previous) {
			ball.animation.setup(Assets.pusherFrames, 200, true, 1);
		}
	}

	private static void enterPush(GameObject ball, int previous) {
		int slot;
		if (ball.animation == null) {
			slot = GameWorld.acquireAnimation();
			if (slot != -1) {
				ball.animation = GameWorld.getAnimation(slot);
				ball.animation.setup(Assets.pusherFrames, 200, true, 1);
			}
		} else if (1 != previous && 0 != previous && 2 != previous) {
			ball.animation.setup(Assets.pusherFrames, 200, true, 1);
		}
	}

	private static void enterPopping(GameObject ball, int previous) {
		int slot;
		if (ball.animation == null) {
			slot = GameWorld.acquireAnimation();
			if (slot != -1) {
				ball.animation = GameWorld.getAnimation(slot);
			}
		}

		// Checked again because acquisition above may have failed.
		if (ball.animation != null) {
			ball.animation.setup(Assets.popFrames[ball.color], 125, false, 3);
		}

		// The timer covers every frame but the last; with 4 pop frames it is 125 * 4 - 125 = 375.
		ball.timer = 125 * Assets.popFrames[ball.color].length - 125;
	}

	private static void onStateExit(GameObject ball, int next) {
		switch (ball.state) {
			case 0:
				exitPush(ball, next);
				break;
			case 1:
			case 2:
				exitRollInOrRush(ball, next);
				break;
			case 7:
			case 8:
				exitLoadedOrFlying(ball, next);
				break;
			case 10:
				exitExplosion(ball, next);
				break;
			case 11:
				exitDestroying(ball, next);
				break;
			case 12:
				exitDestroying(ball, next);
				break;
			default:
				return;
		}
	}

	private static void exitRollInOrRush(GameObject ball, int next) {
		// The animation is kept only when the next state is 0 or 1. A change from 1 to 2 therefore
		// drops it, and enterRollInOrRush acquires a fresh one.
		if (1 != next) {
			if (0 != next) {
				if (ball.animation != null) {
					ball.animation.stop();
					ball.animation = null;
				}
			}
		}
	}

	private static void exitPush(GameObject ball, int next) {
		// Mirrors enterPush: the animation is kept whenever the next state is 0, 1 or 2.
		if (1 != next) {
			if (0 != next) {
				if (2 != next) {
					if (ball.animation != null) {
						ball.animation.stop();
						ball.animation = null;
					}
				}
			}
		}
	}

	private static void exitDestroying(GameObject ball, int next) {
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}
	}

	public static void bounceOffWall(GameObject ball, Position position, Position normal, Wall wall, FrameContext context) {
		// A marked shot that hits a wall is removed instead of bouncing.
		if (ball.mark != -1) {
			die(ball);
		} else {
			// The heading is turned by the angle of the wall normal.
			int angle = FixedMath.angleOf(normal);
			ball.heading = FixedMath.addAngle(ball.heading, angle);
			// Both the previous and current coordinates move to the contact point, so the rest of
			// this frame's advance starts at the wall.
			ball.prevX = position.posX;
			ball.prevY = position.posY;
			ball.x = position.posX;
			ball.y = position.posY;
			Motion.advance(ball, context.seconds);
			// bankCount later pays 100 points per bank in resolveMatch.
			ball.bankCount = (byte) (ball.bankCount + 1);
		}
	}

	public static void applyCollision(GameObject ball, GameObject shot, Track track, FrameContext context, int hitTime) {
		// Pusher states, loaded shots and popping balls ignore shots. A plain shot (mark -1) goes
		// to collideShot and a marked one to collideSpecial.
		switch (ball.state) {
			case 0:
			case 1:
			case 2:
			case 7:
			case 11:
				break;
			default:
				if (shot.mark == -1) {
					EntityManager.collideShot(shot, ball, track, context, hitTime);
				} else {
					EntityManager.collideSpecial(shot, ball, track, context, hitTime);
				}
		}
	}

	public static void initTrackBall(GameObject ball, Track track, int color, int state) {
		// The state changes first, so the hooks see the old mark; the mark is then cleared to -1
		// and every counter is reset.
		changeState(ball, state);
		MarkTimer.setPhase(ball, 0);
		ball.active = true;
		setMark(ball, -1);
		ball.color = color;
		ball.radius = Assets.ballRadius;
		ball.afterGap = 0;
		ball.chainLevel = 0;
		ball.bankCount = 0;
		ball.chuteCount = 0;
		ball.gapCount = 0;
		ball.timer = 0;
		ball.heading = 0;
		ball.speed = 0;
		ball.knockedBack = false;
		ball.segment = 0;
		ball.segmentOffset = 0;
		// The ball starts at segment 0, offset 0, at the track's start point.
		TrackMotion.getStartPoint(startPoint, track);
		Motion.setPosition(ball, startPoint.posX, startPoint.posY);
	}

	public static void initLoaded(GameObject ball, int color, int mark) {
		// The mark is set before changeState so that enterLoadedOrFlying picks the animation set
		// and layer for this mark.
		setMark(ball, mark);
		changeState(ball, 7);
		MarkTimer.setPhase(ball, 2);
		ball.active = true;
		ball.color = color;
		ball.radius = Assets.loadedBallRadius;
		ball.afterGap = 0;
		// -7 keeps isOnTrack false, so track-only logic skips the loaded shot.
		ball.segment = -7;
		ball.chainLevel = 0;
		ball.bankCount = 0;
		ball.chuteCount = 0;
		ball.gapCount = 0;
		// loadedState counts this timer down and uses it to slide the shot forward in the cannon.
		ball.timer = CannonPhase.getLoadTime();
		ball.heading = 0;
		ball.speed = 0;
		ball.knockedBack = false;
		Motion.setPosition(ball, 0, 0);

		for (int slot = 0; slot < 4; ++slot) {
			ball.passedGaps[slot] = -1;
		}

	}

	public static void initFlying(GameObject ball, int x, int y, int angle, int speed, int color, int mark) {
		// Same ordering as initLoaded: the mark first, so the flying entry hook sees it.
		setMark(ball, mark);
		changeState(ball, 8);
		MarkTimer.setPhase(ball, 2);
		ball.active = true;
		ball.color = color;
		ball.radius = Assets.shotRadius;
		ball.afterGap = 0;
		// -6 marks a free-flying shot that is off the track.
		ball.segment = -6;
		ball.heading = angle;
		ball.chainLevel = 0;
		ball.bankCount = 0;
		ball.gapCount = 0;
		ball.chuteCount = 0;
		ball.timer = 0;
		ball.knockedBack = false;
		Motion.setPosition(ball, x, y);
		Motion.setOrientation(ball, angle, speed);

		for (int slot = 0; slot < 4; ++slot) {
			ball.passedGaps[slot] = -1;
		}

	}

	private static void startPopping(GameObject ball, Track track, int state) {
		ball.timer = 425;
		changeState(ball, state);
	}

	public static ListNode popBall(GameObject ball, Track track, int state, boolean popMarkedNeighbours) {
		// The prev node is captured before the ball changes state, so the caller's walk continues
		// past this ball.
		ListNode result = ListUtil.getListNode(ball).prev;
		// When GameState reports 12, nothing changes and only the prev node is returned.
		if (GameState.getState() != 12) {
			ListNode node = ListUtil.getListNode(ball);
			ListNode next = node.next;
			ListNode prev = node.prev;
			ListNode head = track.balls;
			boolean special = node.item.mark != -1;
			boolean nextSpecial = false;
			// A neighbour counts only when no gap flag sits on the next ball, meaning the two are
			// joined.
			boolean nextOpen = next != head && next.item.afterGap != 1;
			if (nextOpen) {
				nextSpecial = next.item.mark != -1;
				// Marked neighbours pop along with the ball only when the caller asks for it and
				// the ball itself is unmarked.
				if (popMarkedNeighbours && nextSpecial && !special) {
					startPopping(next.item, track, 11);
				}
			}

			boolean prevSpecial = false;
			boolean prevOpen = prev != head && prev.item.afterGap != 1;
			if (prevOpen) {
				prevSpecial = prev.item.mark != -1;
				if (popMarkedNeighbours && prevSpecial && !special) {
					startPopping(prev.item, track, 11);
				}
			}

			next = node.next;
			prev = node.prev;
			int delay = 0;
			// A marked ball shows its power icon and triggers its power before the score popup.
			if (ball.mark != -1) {
				SpriteImage digit = Assets.powerIcons[ball.mark];
				ScoreHud.spawnEffect(ball.x, ball.y, FixedMath.toFixed(30), digit, delay);
				// Each popup starts 650 later than the one before it, so an icon and its score
				// appear one after the other.
				delay += 650;
				startPower(ball.mark);
			}
			int points = 10;

			ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, null, 0, points, delay);
			delay += 650;
			ScoreHud.addScore(points);

			result = ListUtil.getListNode(ball).prev;
			startPopping(ball, track, state);

			// A single pop breaks the run of consecutive matches.
			GameWorld.resetCombo();

			// Neighbours that are already popping or blasted are skipped, to find the nearest
			// surviving ball on each side.
			while (next != head && isDestroying(next.item)) {
				next = next.next;
			}

			while (prev != head && isDestroying(prev.item)) {
				prev = prev.prev;
			}

			// the neighbours close the gap when they share a colour
			if (next != head && prev != head && next.item.color == prev.item.color) {
				// The prev-side survivor settles with chain level 0 and a 300 timer, then runs its
				// own match check through settleState.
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
				GameWorld.setTracksMotionKind(1);
				GameWorld.startTrackPower();
				break;
			case 4:
				GameWorld.setTracksMotionKind(2);
				GameWorld.startTrackPower();
				break;
			case 5:
				GameWorld.activateBulletTime();
				break;
			// Kind 6 and any higher value reach this default.
			default:
				CannonPhase.setPhase(1);
		}
	}

	public static void explode(GameObject ball) {
		// Unlinks the ball, frees its animation, marks it inactive with state -1 and off-track
		// segment -5, and returns it to the ball pool. die and crash follow the same steps.
		ListUtil.removeFromList(ball);
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}

		ball.active = false;
		changeState(ball, -1);
		ball.segment = -5;
		GameWorld.recycleBall(ball);
	}

	public static void idle(GameObject ball) {
	}

	private static void finishPopping(GameObject ball, Track track) {
		// The ball behind the removed one is flagged as starting a gap before the removed ball is
		// unlinked.
		ListNode next = ListUtil.getListNode(ball).next;
		if (next != track.balls) {
			next.item.afterGap = 1;
		}

		ListUtil.removeFromList(ball);
		// Passing through 14 makes exitDestroying stop the popping animation; the step to -1 then
		// finds no hooks.
		changeState(ball, 14);
		changeState(ball, -1);
		ball.active = false;
		ball.segment = -5;
		GameWorld.recycleBall(ball);
	}

	public static void die(GameObject ball) {
		ListUtil.removeFromList(ball);
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}

		ball.active = false;
		changeState(ball, -1);
		ball.segment = -5;
		GameWorld.recycleBall(ball);
	}

	public static void detonate(GameObject ball, int value) {
		// The ball leaves the track list and joins the exploding shots; enterExplosion sets its
		// animation and timer.
		ListUtil.removeFromList(ball);
		changeState(ball, 10);
		GameWorld.addExplodingShot(ball);
	}

	public static void crash(GameObject ball) {
		ListUtil.removeFromList(ball);
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}

		ball.active = false;
		changeState(ball, -1);
		ball.segment = -5;
		GameWorld.recycleBall(ball);
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}

	}

	public static void applyKnockBack(GameObject ball, Track track, int amount) {
		// Walks next-ward to the first ball flagged afterGap, or to the head, and speeds up the
		// ball just before it, which is the last ball of this joined run. For the run B, C, D, E
		// with E flagged, a call on B stops at E and pushes D.
		ListNode node = ListUtil.getListNode(ball);

		while (node != track.balls && node.item.afterGap != 1) {
			node = node.next;
		}

		ListNode previous = node.prev;
		if (previous != track.balls) {
			previous.item.knockedBack = true;
			previous.item.speed = previous.item.speed + amount;
		}
	}

	private static void enqueueGap(GameObject ball, FrameContext context) {
		ListNode head = context.track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		// Only a ball that follows another ball enqueues. A prev in state 0 or 4 does not count.
		if (previous != null && previous.item != null && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				GapQueue.enqueue(ListUtil.getListNode(ball), context.track);
			}
		}
	}

	/**
	 * Reports whether the line from->to crosses the stretch of track between this ball and its
	 * prev across a flagged gap. The stretch is traced along the track's segments from the ball's
	 * position to the prev's position.
	 */
	public static boolean crossesGap(GameObject ball, Position from, Position to, FrameContext context) {
		boolean hit = false;
		Track track = context.track;
		ListNode previous = ListUtil.getListNode(ball).prev;
		// The head sentinel carries no item, so a ball at the front never tests a gap.
		if (previous.item == null) {
			return hit;
		} else if (isOnTrack(ball) && isOnTrack(previous.item) && ball.active && previous.item.active) {
			if (ball.afterGap == 1 && previous != track.balls) {
				int startSeg = ball.segment;
				int startOffset = ball.segmentOffset;
				TrackMotion.interpolatePoint(headPoint, startOffset, startSeg, track);
				int endSeg = previous.item.segment;
				int endOffset = previous.item.segmentOffset;
				TrackMotion.interpolatePoint(tailPoint, endOffset, endSeg, track);
				// Both ends must lie on real segments, from 0 to lastSegIndex.
				if (startSeg >= 0 && startSeg <= TrackMotion.lastSegIndex(track) && endSeg >= 0 && endSeg <= TrackMotion.lastSegIndex(track)) {
					// When both balls share a segment, one straight piece joins them.
					if (startSeg == endSeg) {
						if (SegmentIntersect.intersectSegments(null, headPoint, tailPoint, from, to)) {
							hit = true;
						}
					} else if (startSeg == endSeg - 1) {
						TrackMotion.segmentEndpoints(segStart, segEnd, startSeg, track);
						if (SegmentIntersect.intersectSegments(null, headPoint, segEnd, from, to)) {
							hit = true;
						} else {
							if (SegmentIntersect.intersectSegments(null, segEnd, tailPoint, from, to)) {
								hit = true;
							}

						}
					} else {
						// Further apart, the path runs from the ball to the end of its segment,
						// along every whole segment in between, then from the start of the prev's
						// segment to the prev, and the first crossing ends the search.
						TrackMotion.segmentEndpoints(segStart, segEnd, startSeg, track);
						if (SegmentIntersect.intersectSegments(null, headPoint, segEnd, from, to)) {
							hit = true;
						} else {
							for (int seg = startSeg + 1; seg < endSeg; ++seg) {
								TrackMotion.segmentEndpoints(segStart, segEnd, seg, track);
								if (SegmentIntersect.intersectSegments(null, segStart, segEnd, from, to)) {
									hit = true;
									break;
								}
							}

							if (!hit) {
								TrackMotion.segmentEndpoints(segStart, segEnd, endSeg, track);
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

	public static ListNode hitByBlast(GameObject ball, Blast blast, FrameContext context, int value) {
		// Pushers and balls already popping or blasted are unaffected and are just stepped past.
		switch (ball.state) {
			case 0:
			case 1:
			case 2:
			case 11:
			case 12:
				return ListUtil.getListNode(ball).prev;
			default:
				return applyBlast(ball, blast, context, value);
		}
	}

	private static ListNode applyBlast(GameObject ball, Blast blast, FrameContext context, int value) {
		ListNode result = ListUtil.getListNode(ball).prev;
		// Nothing happens when the ball's motion has finished or the blast circle is inactive.
		if (!Motion.isFinished(ball)) {
			if (blast.circle.active) {
				switch (blast.getKind()) {
					case 0:
						// Kind 0 blasts any ball it touches into state 12.
						result = popBall(ball, context.track, 12, false);
						break;
					case 1:
						// Kind 1 takes the colour of the first ball it hits and afterwards pops
						// only balls of that colour.
						if (blast.getColor() == -1) {
							blast.setColor(ball.color);
							result = popBall(ball, context.track, 11, false);
							break;
						}
						if (blast.getColor() == ball.color) {
							result = popBall(ball, context.track, 11, false);
						}
						break;
					default:
						break;
				}
			}
		}

		return result;
	}

	private static void onTrackEnd(GameObject ball, Track track) {
		// Only a ball riding the chute reacts to reaching the end; for any other ball idle does
		// nothing.
		if (ball.state == 9) {
			leaveChute(ball, track);
		} else {
			idle(ball);
		}

	}

	public static void updatePosition(GameObject ball, Track track) {
		// Position and heading follow the track only from segment -1 up to, but not including, the
		// last segment index.
		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track)) {
			ball.heading = TrackMotion.nodeHeading(ball.segment, track);
			TrackMotion.interpolatePoint(trackPoint, ball.segmentOffset, ball.segment, track);
			Motion.setPosition(ball, trackPoint.posX, trackPoint.posY);
		}
	}

	public static void computePosition(GameObject ball, Position position, Track track) {
		TrackMotion.interpolatePoint(position, ball.segmentOffset, ball.segment, track);
	}

	public static void moveAlongTrack(GameObject ball, Track track, int segment, int offset, int distance, int unused) {
		if (distance > 0) {
			// locateForward leaves its result in the static fields TrackMotion.curSeg and
			// curSegOffset, which must be read straight away.
			TrackMotion.locateForward(segment, offset, distance, track);
			int newSeg = TrackMotion.curSeg;
			int newOffset = TrackMotion.curSegOffset;
			boolean stillOnTrack = true;
			// Reaching or passing the last segment stores the final position and hands the ball to
			// onTrackEnd, which can unlink it. A distance of zero or less moves nothing.
			if (newSeg >= TrackMotion.lastSegIndex(track)) {
				ball.segmentOffset = newOffset;
				ball.segment = newSeg;
				onTrackEnd(ball, track);
				stillOnTrack = false;
			}

			if (stillOnTrack) {
				ball.segmentOffset = newOffset;
				ball.segment = newSeg;
			}
		}

	}

	public static void moveBackAlongTrack(GameObject ball, Track track, int segment, int offset, int distance, int unused) {
		// Backward moves are refused while the track's progress is zero or less. The result comes
		// from TrackMotion.backSeg and backSegOffset.
		if (track.progress <= 0) {
			return;
		}

		if (distance > 0) {
			TrackMotion.locateBackward(segment, offset, distance, track);
			int newSeg = TrackMotion.backSeg;
			ball.segmentOffset = TrackMotion.backSegOffset;
			ball.segment = newSeg;
		}

	}

	public static void sendIntoChute(GameObject ball, Track track, FrameContext context, int value) {
		// The ball is unlinked, switched to state 9 and attached to the track node, then restarted
		// at segment 0 from the start point.
		ListUtil.removeFromList(ball);
		changeState(ball, 9);
		TrackMotion.attachNode(ball, track);
		ball.afterGap = 0;
		ball.chainLevel = 0;
		ball.knockedBack = false;
		// Each chute ride adds 100 points to a later match through resolveMatch.
		ball.chuteCount = (byte) (ball.chuteCount + 1);
		ball.segment = 0;
		ball.segmentOffset = 0;
		TrackMotion.getStartPoint(launchPoint, track);
		Motion.setPosition(ball, launchPoint.posX, launchPoint.posY);
	}

	public static ListNode updateOnTrack(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		ListNode head = track.balls;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		// With no ball behind it, a ball in state 16 becomes the pusher.
		if (next == head) {
			if (16 == ball.state) {
				changeState(ball, 0);
			}
		} else {
			Motion.getPosition(ball, selfPoint);
			computePosition(next.item, nextPoint, track);
			int color = node.item.color;
			int nextColor = next.item.color;
			int radius = ball.radius;
			int nextState = next.item.state;
			boolean nextIsPusher = nextState == 0;
			boolean nextInserting = nextState == 5;
			boolean gapBehind = next.item.afterGap == 1;
			boolean sameColor = color == nextColor;
			boolean nextAhead = false;
			// Set when the next ball has moved further along the track than this one, by segment
			// first and then by offset.
			if (next.item.segment > ball.segment) {
				nextAhead = true;
			} else if (next.item.segment == ball.segment && next.item.segmentOffset > ball.segmentOffset) {
				nextAhead = true;
			}

			// Touching means the two centres lie within the sum of the two radii.
			boolean touching = SegmentIntersect.withinRadius(selfPoint.posX, selfPoint.posY, radius, nextPoint.posX, nextPoint.posY, radius);
			boolean handled = false;
			// An inserting next ball that has a gap just behind it gets chain mode 0, and no other
			// rule applies.
			if (nextInserting) {
				ListNode afterNext = next.next;
				if (afterNext != head && afterNext.item.afterGap == 1) {
					ChainMotion.setMode(0);
					ChainMotion.updateByMode(ball, context);
					handled = true;
				}
			}

			if (!handled) {
				if (gapBehind) {
					// Across an open gap, the ball moves in mode 2 when the next ball matches its
					// colour or is the pusher, and in mode 0 otherwise. Mode 1 is set again
					// afterwards because ChainMotion's mode is shared static state read by the
					// following balls.
					if (!nextAhead && !touching) {
						if (sameColor || nextIsPusher) {
							ChainMotion.setMode(2);
							ChainMotion.updateByMode(ball, context);
							ChainMotion.setMode(1);
						} else {
							ChainMotion.setMode(0);
							ChainMotion.updateByMode(ball, context);
							ChainMotion.setMode(1);
						}
					} else {
						// Once the next ball catches up or touches, the gap closes: its flag is
						// cleared, this ball's speed is passed on as knock-back to the run behind,
						// and this ball stops.
						ball.knockedBack = false;
						next.item.afterGap = 0;
						if (ball.speed != 0) {
							applyKnockBack(next.item, track, ball.speed);
						}

						ball.speed = 0;
						ChainMotion.updateByMode(ball, context);
					}
				} else {
					// When joined, mode 1 is forced only on contact or overtaking; otherwise the
					// mode already set is used.
					if (nextAhead || touching) {
						ChainMotion.setMode(1);
					}

					ChainMotion.updateByMode(ball, context);
				}
			}
		}

		// A ball still on the track that begins a gap registers that gap with the gap queue.
		if (ball.active && isOnTrack(ball)) {
			if (ball.afterGap == 1) {
				enqueueGap(ball, context);
			}
		}

		return result;
	}

	private static ListNode onTrackLate(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		ListNode head = track.balls;

		// occasional random pop while slow motion is running
		if (0 != ball.state && GameWorld.isSlowMotion() && GameWorld.getZapCooldown() <= 0 && MathUtil.randomRange(0, 100) < 4) {
			if (GameWorld.tryZap()) {
				result = popBall(ball, track, 11, false);
			}
		} else {
			// The ball right after the head sets the track's progress as a fraction of the track
			// length; a ball before segment 0 gives 0.
			if (ListUtil.getListNode(ball).prev == head) {
				if (ball.segment >= 0) {
					int distance = TrackMotion.nodeDistance(ball.segment, track) + ball.segmentOffset;
					track.progress = FixedMath.inverseLerp(0, TrackMotion.trackLength(track), distance);
				} else {
					track.progress = 0;
				}
			}

			ListNode next = ListUtil.getListNode(ball).next;
			// The ball just ahead of a gap is recorded as the track's pusher.
			if (next != head && next.item.afterGap == 1) {
				track.pusher = ball;
			}
		}

		// Each on-track ball closes its frame here after the late logic.
		Motion.endFrame(ball);
		return result;
	}

	private static void renderRolling(GameObject ball, Graphics graphics) {
		boolean highlighted = false;
		ListNode head = PaintContext.track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		if (ball.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawBoss(graphics, ball);
	}

	private static ListNode pushState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		// Steering modes 0, 1 and 2 go with the push, roll-in and rush states, and set shared
		// static state before the chain motion runs.
		Steering.setMode(0);
		ChainMotion.update(ball, context);
		if (ball.active && isOnTrack(ball)) {
			if (ball.afterGap == 1) {
				enqueueGap(ball, context);
			}
		}

		return result;
	}

	private static ListNode pushLate(GameObject ball, FrameContext context) {
		Track track = context.track;
		track.pusher = ball;
		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		// Progress times 100 below 10, that is under a tenth of the track, switches the pusher to
		// rush and flags the track as rushing.
		if (FixedMath.mul(track.progress, FixedMath.toFixed(100)) < FixedMath.toFixed(10)) {
			changeState(ball, 2);
			track.rushing = true;
		}

		return onTrackLate(ball, context);
	}

	private static void renderPusher(GameObject ball, Graphics graphics) {
		boolean highlighted = false;
		ListNode head = PaintContext.track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		if (ball.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawWithFallback(graphics, ball);
	}

	private static ListNode rollInState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Steering.setMode(1);
		ChainMotion.update(ball, context);
		if (ball.active && isOnTrack(ball)) {
			if (ball.afterGap == 1) {
				enqueueGap(ball, context);
			}
		}

		return result;
	}

	private static ListNode rollInLate(GameObject ball, FrameContext context) {
		Track track = context.track;
		track.pusher = ball;
		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		// Once the ball's position along the track reaches the feeder's roll-in limit, the roll-in
		// ends and pushing begins.
		int goal = track.feeder.getRollInLimit();
		int position = TrackMotion.progressAt(ball.segmentOffset, ball.segment, track);
		if (position >= goal) {
			changeState(ball, 0);
		}

		return onTrackLate(ball, context);
	}

	private static ListNode rushState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Steering.setMode(2);
		ChainMotion.update(ball, context);
		Track track = context.track;
		// Rushing ends once track progress passes the roll-in limit scaled by 614 through
		// FixedMath.mul. rushLate repeats this test, so the switch can happen in either pass.
		if (track.progress > FixedMath.mul(track.feeder.getRollInLimit(), 614)) {
			changeState(ball, 0);
		}

		if (ball.active && isOnTrack(ball)) {
			if (ball.afterGap == 1) {
				enqueueGap(ball, context);
			}
		}

		return result;
	}

	private static ListNode rushLate(GameObject ball, FrameContext context) {
		Track track = context.track;
		track.pusher = ball;
		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		int threshold = FixedMath.mul(track.feeder.getRollInLimit(), 614);
		if (track.progress > threshold) {
			changeState(ball, 0);
		}

		return onTrackLate(ball, context);
	}

	private static ListNode resolveMatch(GameObject ball, Track track) {
		ListNode result = ListUtil.getListNode(ball).prev;
		ListNode head = track.balls;
		// A state 4 ball, which settled behind the pusher, swaps roles with it: the old pusher
		// goes idle in 16 and this ball becomes the pusher.
		if (4 == ball.state && result != head) {
			changeState(result.item, 16);
			result.item.speed = 0;
			changeState(ball, 0);
			ball.speed = 0;
		} else {
			changeState(ball, 16);
			ball.speed = 0;
		}

		int color = ball.color;
		int count = 1;
		ListNode node = ListUtil.getListNode(ball);
		ListNode first = node.prev;
		// first and last end as the first non-matching nodes on each side, so the run lies
		// strictly between them.
		ListNode last = node.next;

		// count matching neighbours in front
		ListNode cursor = first;
		while (cursor != head) {
			boolean gapBehind = false;
			// The walk toward prev stops at a gap between cursor and cursor.next, or at a
			// different colour.
			if (cursor.next != head) {
				gapBehind = cursor.next.item.afterGap == 1;
			}

			if (gapBehind || cursor.item.color != color) {
				break;
			}

			++count;
			cursor = cursor.prev;
			first = cursor;
		}

		// count matching neighbours behind
		cursor = last;
		while (cursor != head) {
			boolean gapAhead = cursor.item.afterGap == 1;
			// The walk toward next also stops at any pusher state, so pushers never count toward a
			// match.
			boolean isPusher = cursor.item.state == 0 || cursor.item.state == 1 || cursor.item.state == 2;
			boolean sameColor = cursor.item.color == color;
			if (gapAhead || isPusher || !sameColor) {
				break;
			}

			++count;
			cursor = cursor.next;
			last = cursor;
		}

		// Returning first lets the caller's walk jump past the whole run that is about to pop.
		if (count >= 3) {
			int delay = 0;
			result = first;
			ListNode following;

			// Every marked ball in the run fires its power, each icon delayed 650 after the one
			// before.
			for (ListNode current = last.prev; current != first; current = following) {
				following = current.prev;
				if (current.item.mark != -1) {
					SpriteImage digit = Assets.powerIcons[current.item.mark];
					Motion.getPosition(current.item, clearPoint);
					ScoreHud.spawnEffect(clearPoint.posX, clearPoint.posY, FixedMath.toFixed(30), digit, delay);
					delay += 650;
					startPower(current.item.mark);
				}
			}

			GameWorld.incrementCombo();
			int extra = count - 3;
			byte chain = ball.chainLevel;
			int combo = GameWorld.getComboCount();
			byte gaps = ball.gapCount;
			byte banks = ball.bankCount;
			byte chutes = ball.chuteCount;
			// The base score is 50 plus 10 for each ball past three; a run of 5 scores 70.
			int points = 50 + extra * 10;
			int hundred = FixedMath.toFixed(100);
			int bonus;
			if (chain > 0) {
				int base = FixedMath.toFixed(points);
				int scaled = base;

				// Chain levels 1 to 4 scale the score by 150, 200, 250 or 300 over 100, and higher
				// levels by 350. Four balls at chain 2 give 60 * 200 / 100 = 120.
				switch (chain) {
					case 1:
						GameState.queueSound(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(150));
						break;
					case 2:
						GameState.queueSound(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(200));
						break;
					case 3:
						GameState.queueSound(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(250));
						break;
					case 4:
						GameState.queueSound(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(300));
						break;
					default:
						GameState.queueSound(0);
						scaled = FixedMath.mul(base, FixedMath.toFixed(350));
				}

				points = FixedMath.toInt(FixedMath.div(scaled, hundred));
				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, Texts.chainChars, chain, points, delay);
				delay += 650;
				StageController.addChainCount(1);
				StageController.updateBestChain(chain);
			} else {
				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, null, 0, points, delay);
				delay += 650;
				GameState.queueSound(0);
			}

			// More than five consecutive matches add a flat 100 bonus.
			if (combo > 5) {
				bonus = 100;
				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, Texts.comboChars, combo, bonus, delay);
				delay += 650;
				StageController.addComboBonusCount(1);
				points += bonus;
			}

			StageController.updateBestCombo(combo);
			// The gap bonus is 100 for one gap, 200 for two and 300 for three or more.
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

				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, Texts.gapChars, gaps, bonus, delay);
				delay += 650;
				points += bonus;
				StageController.addGapShotCount(gaps);
			}

			// Each bank off a wall adds 100, and the bank counter is cleared afterwards.
			if (banks > 0) {
				bonus = banks * 100;
				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, Texts.bankChars, banks, bonus, delay);
				delay += 650;
				points += bonus;
				StageController.addBankChuteCount(banks);
				ball.bankCount = 0;
			}

			if (chutes > 0) {
				bonus = chutes * 100;
				ScoreHud.spawnFloatingText(ball.x, ball.y, FixedMath.toFixed(30), ball.color, Texts.chuteChars, chutes, bonus, delay);
				delay += 650;
				StageController.addBankChuteCount(chutes);
				points += bonus;
			}

			ScoreHud.addScore(points);
			// Whether this match grants a hold is decided by StageController from the chain level.
			if (StageController.rollChainMark(chain)) {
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
			// The run pops from the next-ward end toward first, leaving any pusher-state ball in
			// place.
			for (ListNode current = last.prev; current != first; current = nextInLine) {
				nextInLine = current.prev;
				if (current.item.state != 0 && current.item.state != 1 && current.item.state != 2) {
					startPopping(current.item, track, 11);
				}
			}
		} else {
			// Fewer than three of one colour breaks the combo.
			GameWorld.resetCombo();
		}

		return result;
	}

	private static ListNode startSettle(GameObject ball, Track track) {
		ListNode result = ListUtil.getListNode(ball).prev;
		// Settling sets a 300 timer for the match check; under GameState 12 the ball goes straight
		// to idle state 16. The version behind the pusher below uses state 4 instead of 3.
		if (GameState.getState() != 12) {
			changeState(ball, 3);
			ball.timer = 300;
		} else {
			changeState(ball, 16);
		}

		ball.speed = 0;
		ball.chainLevel = 0;
		return result;
	}

	private static ListNode startSettleBehindPusher(GameObject ball, Track track) {
		ListNode result = ListUtil.getListNode(ball).prev;
		if (GameState.getState() != 12) {
			changeState(ball, 4);
			ball.timer = 300;
		} else {
			changeState(ball, 16);
		}

		ball.speed = 0;
		ball.chainLevel = 0;
		return result;
	}

	private static ListNode settleState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		ListNode head = track.balls;
		ListNode node = ListUtil.getListNode(ball);
		ListNode next = node.next;
		boolean gapBehind = false;
		if (next != head) {
			gapBehind = next.item.afterGap == 1;
		}

		// While the timer runs, the ball moves like any other track ball.
		if (ball.timer > 0) {
			result = updateOnTrack(ball, context);
		} else if (ball.chainLevel > 0 && gapBehind && 4 != ball.state) {
			result = updateOnTrack(ball, context);
			if (!isDestroying(next.item) && next.item.color != ball.color) {
				ListNode previous = node.prev;
				if (previous != head) {
					if (previous.item.color != ball.color) {
						changeState(ball, 16);
						ball.speed = 0;
					}
				} else {
					changeState(ball, 16);
					ball.speed = 0;
				}
			}
		} else if (GameState.getState() != 12) {
			// Once the wait is over, the match check runs, except under GameState 12.
			result = resolveMatch(ball, track);
		}

		return result;
	}

	private static ListNode settleLate(GameObject ball, FrameContext context) {
		ListNode head = context.track.balls;
		ListNode next = ListUtil.getListNode(ball).next;
		ListNode previous = ListUtil.getListNode(ball).prev;
		// The settle timer holds while the ball behind is popping or blasted.
		if (next == head || !isDestroying(next.item)) {
			boolean nextSameColor = next != head && next.item.color == ball.color;
			boolean nextMatchAcrossGap = nextSameColor && 1 == next.item.afterGap;
			boolean previousSameColor = previous != head && previous.item.color == ball.color;
			boolean prevMatchAcrossGap = 1 == ball.afterGap && previousSameColor && previous.item.state != 0;
			// It also holds while a same-colour ball sits across a gap on either side, since
			// closing that gap could still complete a match. A pusher ahead does not count.
			if (!nextMatchAcrossGap && !prevMatchAcrossGap && ball.timer > 0) {
				ball.timer -= context.elapsed;
			}
		}

		return onTrackLate(ball, context);
	}

	private static void renderSettling(GameObject ball, Graphics graphics) {
		boolean highlighted = false;
		ListNode head = PaintContext.track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		if (ball.afterGap == 1 && previous != head && previous.item.state != 0) {
			highlighted = true;
		}

		EntityRenderer.drawLarge(graphics, ball);
	}

	/**
	 * Starts a shot sliding in ahead of center. The closer the hit point lies to the track slot,
	 * the shorter the slide timer.
	 */
	public static void startInsertAhead(GameObject ball, boolean clockwise, Position point, GameObject center, Track track) {
		ball.timer = 300;
		ball.clockwise = clockwise;
		findSlotAhead(center, insertAheadTarget, insertAheadAnchor, track, ball.clockwise);
		int segment = slotAheadSeg;
		int offset = slotAheadOffset;
		// The fraction runs from 0 at the side point to 1024 at the slot. With fraction 512 the
		// timer becomes 150 of the 300.
		int fraction = SegmentIntersect.closestPointOnSegment(insertAheadProjection, insertAheadTarget, insertAheadAnchor, point);
		ball.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - fraction));
		ball.segment = segment;
		ball.segmentOffset = offset;
		Motion.setPosition(ball, insertAheadProjection.posX, insertAheadProjection.posY);
	}

	public static void startInsertBehind(GameObject ball, boolean clockwise, Position point, GameObject center, Track track) {
		ball.timer = 300;
		ball.clockwise = clockwise;
		findSlotBehind(center, insertBehindTarget, insertBehindAnchor, track, ball.clockwise);
		int segment = slotBehindSeg;
		int offset = slotBehindOffset;
		int fraction = SegmentIntersect.closestPointOnSegment(insertBehindProjection, insertBehindTarget, insertBehindAnchor, point);
		ball.timer = FixedMath.toInt(FixedMath.lerp(0, FixedMath.toFixed(300), 1024 - fraction));
		ball.segment = segment;
		ball.segmentOffset = offset;
		Motion.setPosition(ball, insertBehindProjection.posX, insertBehindProjection.posY);
	}

	// The slot one diameter in front of the ball (half way to the ball there when it is nearer) and the point beside the ball, for an inserted shot to settle into.
	private static void findSlotAhead(GameObject ball, Position target, Position anchor, Track track, boolean clockwise) {
		int diameter = ball.radius * 2;
		int distance = diameter;
		// Looks two nodes toward prev, skipping the inserting ball that already sits between the
		// ball and that neighbour.
		ListNode ahead = ListUtil.getListNode(ball).prev.prev;
		if (ahead != track.balls) {
			int gap = Math.abs(TrackMotion.relativeDistance(ball.segmentOffset, ball.segment, ahead.item.segmentOffset, ahead.item.segment, track));
			if (gap > diameter * 2) {
				distance = diameter;
			} else {
				distance = gap / 2;
			}
		}

		// When the distance is zero or less, the slot fields keep their previous values.
		if (distance > 0) {
			TrackMotion.locateForward(ball.segment, ball.segmentOffset, distance, track);
			slotAheadSeg = TrackMotion.curSeg;
			slotAheadOffset = TrackMotion.curSegOffset;
		}

		TrackMotion.interpolatePoint(anchor, slotAheadOffset, slotAheadSeg, track);
		int elevation = TrackMotion.nodeHeading(ball.segment, track);
		int angle;
		if (clockwise) {
			// The side point lies off the track heading by the fixed angle, on the side chosen by
			// clockwise.
			angle = FixedMath.wrapAngle(elevation - 92160);
		} else {
			angle = FixedMath.wrapAngle(elevation + 92160);
		}

		aheadDirection.setFromAngle(angle);
		Motion.getPosition(ball, aheadCenter);
		// The side point is one diameter from the ball's centre in that direction.
		target.posX = aheadCenter.posX + FixedMath.mul(aheadDirection.posX, diameter);
		target.posY = aheadCenter.posY + FixedMath.mul(aheadDirection.posY, diameter);
	}

	// The slot one diameter behind the ball (half way to the ball there when it is nearer) and the point beside the ball, for an inserted shot to settle into.
	private static void findSlotBehind(GameObject ball, Position target, Position anchor, Track track, boolean clockwise) {
		int diameter = ball.radius * 2;
		int distance = diameter;
		// Mirror of findSlotAhead: it looks two nodes toward next and steps back along the track.
		ListNode behind = ListUtil.getListNode(ball).next.next;
		if (behind != track.balls) {
			int gap = Math.abs(TrackMotion.relativeDistance(behind.item.segmentOffset, behind.item.segment, ball.segmentOffset, ball.segment, track));
			if (gap > diameter * 2) {
				distance = diameter;
			} else {
				distance = gap / 2;
			}
		}

		if (distance > 0) {
			TrackMotion.locateBackward(ball.segment, ball.segmentOffset, distance, track);
			slotBehindSeg = TrackMotion.backSeg;
			slotBehindOffset = TrackMotion.backSegOffset;
		}

		TrackMotion.interpolatePoint(anchor, slotBehindOffset, slotBehindSeg, track);
		int elevation = TrackMotion.nodeHeading(ball.segment, track);
		int angle;
		if (clockwise) {
			angle = FixedMath.wrapAngle(elevation - 92160);
		} else {
			angle = FixedMath.wrapAngle(elevation + 92160);
		}

		behindDirection.setFromAngle(angle);
		Motion.getPosition(ball, behindCenter);
		target.posX = behindCenter.posX + FixedMath.mul(behindDirection.posX, diameter);
		target.posY = behindCenter.posY + FixedMath.mul(behindDirection.posY, diameter);
	}

	private static ListNode insertBehindState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		ListNode head = track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		// Each frame the slot beside the ball ahead is recomputed, so the slide follows a moving
		// chain.
		if (ball.timer > 0 && previous != head) {
			ball.timer -= context.elapsed;
			findSlotBehind(previous.item, leadTarget, leadAnchor, track, ball.clockwise);
			int segment = slotBehindSeg;
			int offset = slotBehindOffset;
			FixedMath.subtract(leadDelta, leadTarget, leadAnchor);
			int length = FixedMath.sqrt(FixedMath.length(leadDelta)) << 5;
			if (length > 0) {
				leadStep.posX = FixedMath.div(leadDelta.posX, length);
				leadStep.posY = FixedMath.div(leadDelta.posY, length);
				// The remaining time over 300 gives the share of the path still to travel, clamped
				// to 0..1024. At timer 300 the ball sits at the side point, and at 0 or below in
				// the slot.
				int fraction = FixedMath.inverseLerp(0, FixedMath.toFixed(300), FixedMath.toFixed(ball.timer));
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

				Motion.setPosition(ball, leadAnchor.posX + FixedMath.mul(leadStep.posX, along), leadAnchor.posY + FixedMath.mul(leadStep.posY, along));
			} else {
				Motion.setPosition(ball, leadAnchor.posX, leadAnchor.posY);
			}

			ball.segment = segment;
			ball.segmentOffset = offset;
		} else if (previous != head && 0 == previous.item.state) {
			result = startSettleBehindPusher(ball, context.track);
		} else {
			result = startSettle(ball, context.track);
		}

		if (ball.active && isOnTrack(ball) && ball.afterGap == 1) {
			enqueueGap(ball, context);
		}

		return result;
	}

	private static ListNode insertBehindLate(GameObject ball, FrameContext context) {
		return onTrackLate(ball, context);
	}

	private static void renderInsertBehind(GameObject ball, Graphics graphics) {
		Motion.getPosition(ball, renderBehindCenter);
		boolean highlighted = false;
		Track track = PaintContext.track;
		ListNode head = track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		if (ball.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawTiny(graphics, ball);
		ListNode center = ListUtil.getListNode(ball).prev;
		if (center.item == null) {
			System.out.println("_Render_OrbiterOrbitsNext bailing");
			return;
		}

		// The result is not drawn, but the call still rewrites slotBehindSeg and slotBehindOffset.
		findSlotBehind(center.item, renderBehindTarget, renderBehindAnchor, track, ball.clockwise);
	}

	private static ListNode insertAheadState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		ListNode head = track.balls;
		ListNode next = ListUtil.getListNode(ball).next;
		// Same slide as insertBehindState, toward the slot ahead of the next ball.
		if (ball.timer > 0 && next != head) {
			ball.timer -= context.elapsed;
			findSlotAhead(next.item, trailTarget, trailAnchor, track, ball.clockwise);
			int segment = slotAheadSeg;
			int offset = slotAheadOffset;
			FixedMath.subtract(trailDelta, trailTarget, trailAnchor);
			int length = FixedMath.sqrt(FixedMath.length(trailDelta)) << 5;
			if (length > 0) {
				trailStep.posX = FixedMath.div(trailDelta.posX, length);
				trailStep.posY = FixedMath.div(trailDelta.posY, length);
				int fraction = FixedMath.inverseLerp(0, FixedMath.toFixed(300), FixedMath.toFixed(ball.timer));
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

				Motion.setPosition(ball, trailAnchor.posX + FixedMath.mul(trailStep.posX, along), trailAnchor.posY + FixedMath.mul(trailStep.posY, along));
			} else {
				Motion.setPosition(ball, trailAnchor.posX, trailAnchor.posY);
			}

			ball.segment = segment;
			ball.segmentOffset = offset;
		} else {
			result = startSettle(ball, context.track);
		}

		if (ball.active && isOnTrack(ball) && ball.afterGap == 1) {
			enqueueGap(ball, context);
		}

		return result;
	}

	private static ListNode insertAheadLate(GameObject ball, FrameContext context) {
		return onTrackLate(ball, context);
	}

	private static void renderInsertAhead(GameObject ball, Graphics graphics) {
		Motion.getPosition(ball, renderAheadCenter);
		boolean highlighted = false;
		Track track = PaintContext.track;
		ListNode head = track.balls;
		ListNode previous = ListUtil.getListNode(ball).prev;
		if (ball.afterGap == 1 && previous != head) {
			int state = previous.item.state;
			if (state != 0 && state != 4) {
				highlighted = true;
			}
		}

		EntityRenderer.drawTiny(graphics, ball);
		ListNode center = ListUtil.getListNode(ball).next;
		if (center.item == null) {
			System.out.println("_Render_OrbiterOrbitsPrev bailing");
			return;
		}

		// Also rewrites slotAheadSeg and slotAheadOffset during drawing.
		findSlotAhead(center.item, renderAheadTarget, renderAheadAnchor, track, ball.clockwise);
	}

	private static void enterExplosion(GameObject ball, int previous) {
		int kind = ball.mark;
		ball.timer = 0;
		// Only marked shots get an explosion animation. An unmarked one keeps timer 0 and has no
		// animation set here, so explosionLate removes it unless it still holds one.
		if (-1 != kind) {
			SpriteImage[] frames = Assets.shotExplosionSets[kind];
			int frameTime = 200;
			if (ball.animation == null) {
				int slot = GameWorld.acquireAnimation();
				if (slot != -1) {
					ball.animation = GameWorld.getAnimation(slot);
				}
			}

			if (ball.animation != null) {
				ball.animation.setup(frames, frameTime, false, 8);
			}

			// The timer spans all frames; 6 frames at 200 give 1200.
			ball.timer = frameTime * frames.length;
		}
	}

	private static void exitExplosion(GameObject ball, int next) {
		System.out.println("end state explosion for projectile " + ball.index);
		if (ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}
	}

	private static ListNode explosionState(GameObject ball, FrameContext context) {
		return ListUtil.getListNode(ball).prev;
	}

	private static ListNode explosionLate(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		// The ball dies once its animation finishes, or at once when it has none. After die the
		// animation is null, so the advance below is skipped.
		if (ball.animation != null) {
			if (ball.animation.isFinished()) {
				die(ball);
			}
		} else {
			die(ball);
		}

		ball.timer -= context.elapsed;
		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderExplosion(GameObject ball, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ball);
	}

	private static void enterLoadedOrFlying(GameObject ball, int previous) {
		int kind = ball.mark;
		// Marked kinds 0, 1 and 2 draw on layers 5, 6 and 7; any other kind uses layer 0.
		if (-1 != kind) {
			int layer = 0;
			if (kind == 0) {
				layer = 5;
			} else if (kind == 1) {
				layer = 6;
			} else if (kind == 2) {
				layer = 7;
			}

			if (ball.animation == null) {
				SpriteImage[] frames = Assets.markedShotSets[kind];
				int frameTime = 200;
				int slot = GameWorld.acquireAnimation();
				if (slot != -1) {
					ball.animation = GameWorld.getAnimation(slot);
					ball.animation.setup(frames, frameTime, true, layer);
				}
			} else if (8 != previous && 9 != previous && 7 != previous) {
				SpriteImage[] frames = Assets.markedShotSets[kind];
				ball.animation.setup(frames, 200, true, layer);
			}
		}
	}

	private static void exitLoadedOrFlying(GameObject ball, int next) {
		// The animation is freed only when a marked shot leaves those three states.
		if (-1 != ball.mark && 8 != next && 9 != next && 7 != next && ball.animation != null) {
			ball.animation.stop();
			ball.animation = null;
		}
	}

	private static ListNode flyState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Motion.advance(ball, context.seconds);
		return result;
	}

	private static ListNode shotLate(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		// A shot whose motion has finished is a miss: the combo resets and the shot is removed.
		if (Motion.isFinished(ball)) {
			GameWorld.resetCombo();
			die(ball);
		} else {
			Motion.endFrame(ball);
		}

		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderFlying(GameObject ball, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ball);
	}

	private static void leaveChute(GameObject ball, Track track) {
		int segments = TrackMotion.lastSegIndex(track);
		// The shot leaves from the frame of the segment before the last, using the heading that
		// segmentFrame leaves in TrackMotion.frameHeading.
		TrackMotion.segmentFrame(exitFrom, exitPoint, exitLeft, exitRight, segments - 1, track);
		int angle = TrackMotion.frameHeading;
		Motion.setPosition(ball, exitPoint.posX, exitPoint.posY);
		ball.heading = angle;
		ListUtil.removeFromList(ball);
		changeState(ball, 8);
		// The ball becomes a flying shot again. Its bank and chute counters are kept for later
		// bonuses, and its passed gaps are cleared.
		GameWorld.addShot(ball);
		ball.afterGap = 0;
		ball.segment = -6;
		ball.chainLevel = 0;
		ball.knockedBack = false;

		for (int slot = 0; slot < 4; ++slot) {
			ball.passedGaps[slot] = -1;
		}
	}

	private static ListNode chuteState(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Track track = context.track;
		// Speed grows by acceleration times frame seconds and is clamped to plus or minus the
		// chute's top speed.
		ball.speed += FixedMath.mul(MotionModes.getChuteAcceleration(track), context.seconds);
		if (ball.speed > MotionModes.getChuteMaxSpeed(track)) {
			ball.speed = MotionModes.getChuteMaxSpeed(track);
		}

		if (ball.speed < -MotionModes.getChuteMaxSpeed(track)) {
			ball.speed = -MotionModes.getChuteMaxSpeed(track);
		}

		int distance = FixedMath.mul(ball.speed, context.seconds);
		// Only forward speed moves the ball, and reaching the end sends it into leaveChute.
		if (ball.speed >= 0) {
			ChainMotion.setMode(1);
			moveAlongTrack(ball, track, ball.segment, ball.segmentOffset, distance, 0);
		}

		if (ball.segment >= -1 && ball.segment < TrackMotion.lastSegIndex(track)) {
			updatePosition(ball, track);
		}

		return result;
	}

	private static ListNode chuteLate(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		Motion.endFrame(ball);
		return result;
	}

	private static void renderInChute(GameObject ball, Graphics graphics) {
		EntityRenderer.drawPlain(graphics, ball);
	}

	private static ListNode poppingState(GameObject ball, FrameContext context) {
		return ListUtil.getListNode(ball).prev;
	}

	private static ListNode poppingLate(GameObject ball, FrameContext context) {
		ListNode result = ListUtil.getListNode(ball).prev;
		EntityManager.updateDying(ball);
		// When the timer runs out, the ball is unlinked, its gap is marked and it is recycled; the
		// decrement and advance after that have no lasting effect.
		if (ball.timer <= 0) {
			finishPopping(ball, context.track);
		}

		ball.timer -= context.elapsed;
		if (ball.animation != null) {
			ball.animation.advance(context.elapsed);
		}

		return result;
	}

	private static void renderPopping(GameObject ball, Graphics graphics) {
		EntityRenderer.drawOverlay(graphics, ball);
	}

	private static void enterBlasted(GameObject ball, int previous) {
		if (ball.animation == null) {
			int slot = GameWorld.acquireAnimation();
			if (slot != -1) {
				ball.animation = GameWorld.getAnimation(slot);
			}
		}

		if (ball.animation != null) {
			ball.animation.setup(Assets.explosionFrames, 125, false, 4);
		}

		// With 6 explosion frames the timer is 125 * 6 - 125 = 625.
		ball.timer = 125 * Assets.explosionFrames.length - 125;
	}

	private static void renderBlasted(GameObject ball, Graphics graphics) {
		// The ball itself stays visible under the blast for the first three frames only.
		if (ball.animation != null && ball.animation.frameIndex < 3) {
			EntityRenderer.drawBoss(graphics, ball);
		}

		EntityRenderer.drawOverlay(graphics, ball);
	}

	private static ListNode loadedState(GameObject ball, FrameContext context) {
		int color = ball.color;
		int originalColor = color;
		int found = 0;
		// switch to a colour that is still in play when the loaded one is gone
		if (GameWorld.getTrackBallCount() != 0) {
			if (0 == GameWorld.getTrackColorCount(color)) {
				// The loop walks colours 5 down to 0; if none is found, color is left at 0 from
				// its last pass.
				for (int candidate = 5; candidate >= 0; candidate--) {
					color = candidate;
					if (GameWorld.getTrackColorCount(color) > 0) {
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
		} else if (GameWorld.getFallbackBallCount() != 0 && 0 == GameWorld.getFallbackColorCount(color)) {
			for (int candidate = 5; candidate >= 0; candidate--) {
				color = candidate;
				if (GameWorld.getFallbackColorCount(color) > 0) {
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
			ball.color = color;
		}

		if (ball.timer > 0) {
			ball.timer -= context.elapsed;
		}

		Cannon.getCenter(aimOrigin);
		ball.heading = Cannon.getSnappedAngle();
		aimDirection.setFromAngle(ball.heading);
		int duration = CannonPhase.getLoadTime();
		int held = Cannon.timeSinceShot;
		// Queued shots behind the first sit at a fixed offset from the cannon centre; with
		// queuedBallSize 10 and index 2 the offset is -(20 - 16) = -4.
		int reach = -(Assets.queuedBallSize * context.loadedIndex - 16);
		// The first shot moves forward with two fractions, 1024 being whole: time since the last
		// shot covers two thirds of a diameter and load progress covers one third. With diameter
		// 24 and both complete, that gives 16 + 8 - 2 = 22.
		if (context.loadedIndex == 1) {
			int loaded = 1024;
			if (ball.timer > 0) {
				loaded = 1024 - FixedMath.inverseLerp(0, FixedMath.toFixed(duration), FixedMath.toFixed(ball.timer));
			}

			int drawn = 1024;
			if (held < duration) {
				drawn = FixedMath.inverseLerp(0, FixedMath.toFixed(duration), FixedMath.toFixed(held));
			}

			reach = FixedMath.toInt(FixedMath.mul(drawn, FixedMath.toFixed(Assets.ballDiameter * 2 / 3))) + FixedMath.toInt(FixedMath.mul(loaded, FixedMath.toFixed(Assets.ballDiameter / 3))) - (Assets.ballDiameter * context.loadedIndex - 22);
		}

		Motion.setPosition(ball, aimOrigin.posX + FixedMath.mul(aimDirection.posX, FixedMath.toFixed(reach)), aimOrigin.posY + FixedMath.mul(aimDirection.posY, FixedMath.toFixed(reach)));
		// Unlike the track states, this one returns the next node.
		return ListUtil.getListNode(ball).next;
	}

	private static void renderLoaded(GameObject ball, Graphics graphics) {
		EntityRenderer.draw(graphics, ball);
	}
}
