/*
 * Keeps the whole live state of one level in static fields: fixed pools of balls, particles,
 * animations, blasts and power effects, plus the level tables parsed from a tagged binary
 * resource. resetGame allocates the pools. loadLevel calls resetGame first if the pools have never
 * been built, reparses the tables only when the level table id changes, then rebuilds the free
 * lists and resets timers, score and routes. Each frame, update runs updateWorld, then
 * handleCollisions, then updateSecondPass, then the stage tick and the bullet-time and track-power
 * timers. render draws a cached static layer and then the moving actors on top. The collision
 * tests share scratch arrays and vectors, so each result must be used before the next test
 * overwrites it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameWorld {
	// power effects
	private static PowerEffect[] powerEffects;

	// particle slots
	private static ParticleNode[] particleSlots;
	/**
	 * Sentinel head of the circular list of unused particle slots; acquireParticle takes the node
	 * at its prev end.
	 */
	private static ParticleNode freeParticles;

	/**
	 * Pool of 40 reusable frame animations; a slot counts as free when its animation is stopped.
	 */
	private static FrameAnimation[] animations;
	/**
	 * Pool of 90 nodes, each permanently paired with one GameObject whose index equals its slot
	 * number.
	 */
	private static ListNode[] ballNodes;
	/**
	 * Sentinel heads for the exploding-shot, flying-shot and free-ball lists; they only become
	 * self-linked in resetBallLists.
	 */
	private static ListNode explodingShots;
	private static ListNode shots;
	private static ListNode freeBalls;

	// blasts
	private static Blast[] blasts;

	// ball counts per colour
	private static int[] trackColorCounts;
	/**
	 * Per-colour counts recorded through countFallbackColor; balls with an out-of-range category
	 * raise only fallbackBallCount.
	 */
	private static int[] fallbackColorCounts;
	private static int trackBallCount;
	private static int fallbackBallCount;

	// runtime counters
	private static int comboCount;

	/**
	 * Snapshot of trackBallCount taken when bullet time starts; tryZap compares zapCount against
	 * it.
	 */
	private static int ballsAtStart;
	/**
	 * Zaps allowed in the current bullet-time phase; tryZap undoes an increment when the zap is
	 * refused.
	 */
	private static int zapCount;
	public static int slowMotionTimer; // remaining duration of bullet-time (ms)
	private static int zapCooldown; // cooldown (ms) between slow-motion zaps
	private static int trackPowerTimer; // remaining time of the stop/reverse power
	private static boolean slowMotion;
	private static boolean trackPowerActive;

	// --- parsed level data ---
	private static int loadedGroupCount = 0;
	/**
	 * Per-table fill counts used during loadStructures; each one is also the write index for the
	 * next record of its type.
	 */
	private static int loadedLevelCount = 0;
	private static int loadedSceneCount = 0;
	private static int loadedRouteRangeCount = 0;
	private static int loadedRouteCount = 0;
	private static int loadedWaveCount = 0;
	private static int loadedColorScriptCount = 0;
	private static int loadedMarkRollCount = 0;
	private static int loadedMarkTimerCount = 0;
	private static int loadedChainMarkCount = 0;
	private static int loadedDangerCurveCount = 0;
	private static int loadedScheduleStepCount = 0;
	/**
	 * Level tables filled by readStructure; each array is sized from the resource header.
	 */
	public static GroupDef[] groupDefs;
	public static LevelDef[] levelDefs;
	/**
	 * Scene records reuse LevelDef, but readStructure fills only its first four fields.
	 */
	public static LevelDef[] sceneDefs;
	public static RouteRange[] routeRanges;
	public static RouteDef[] routeDefs;
	public static WaveDef[] waveDefs;
	public static ColorScript[] colorScripts;
	public static MarkRollDef[] markRollDefs;
	public static MarkTimerDef[] markTimerDefs;
	public static ChainMarkDef[] chainMarkDefs;
	public static DangerCurve[] dangerCurves;
	/**
	 * Schedule steps are not sized from the header; the table has a fixed 40 entries.
	 */
	public static ScheduleStep[] scheduleSteps;

	// --- parse offset and currently loaded level ---
	private static int scheduleBase;
	/**
	 * Starts at -1 so that the first loadLevel always parses the structure resource.
	 */
	private static int loadedLevelTableId = -1;

	// scratch arrays for sweep collision tests
	public static int[] startA = new int[2];
	/**
	 * Endpoint buffers shared by testBallCollision and wheelCollision; every call overwrites all
	 * four.
	 */
	public static int[] endA = new int[2];
	public static int[] startB = new int[2];
	public static int[] endB = new int[2];

	// scratch vectors for collision tests
	private static Position hitPoint = new Position();
	private static Position hitNormal = new Position();
	private static Position tempVecA = new Position();
	private static Position tempVecB = new Position();
	private static Position startPos = new Position();
	private static Position endPos = new Position();
	private static Position deltaVec = new Position();
	private static Position tempVecC = new Position();
	private static Position tempVecD = new Position();
	/**
	 * Filled by Cannon.getCenter during the gap-crossing test in handleCollisions.
	 */
	private static Position cannonCenter = new Position();
	private static Position spareVec = new Position();

	/**
	 * The index must lie in 0–39, as returned by acquireAnimation; it is not range-checked.
	 */
	public static FrameAnimation getAnimation(int index) {
		return animations[index];
	}

	/**
	 * Acquire the next free effect slot; returns index or -1.
	 */
	public static int acquireAnimation() {
		// Scans the 40 slots in order and claims the first stopped one by calling play on it;
		// returns -1 while every slot is busy.
		for (int i = 0; i < 40; i++) {
			if (animations[i].isStopped()) {
				animations[i].play();
				return i;
			}
		}
		return -1;
	}

	public static PowerEffect getPowerEffect(int index) {
		return powerEffects[index];
	}

	/**
	 * Slots 0–19; returns the Particle carried by that slot's list node.
	 */
	public static Particle getParticle(int index) {
		return particleSlots[index].getPayload();
	}

	public static Blast getBlast(int index) {
		return blasts[index];
	}

	/**
	 * Slots 0–89, matching the indices returned by acquireBall.
	 */
	public static GameObject getBall(int index) {
		return ballNodes[index].item;
	}

	public static int getComboCount() {
		return comboCount;
	}

	public static void incrementCombo() {
		comboCount++;
	}

	public static void resetCombo() {
		comboCount = 0;
	}

	public static boolean isSlowMotion() {
		return slowMotion;
	}

	public static int getZapCooldown() {
		return zapCooldown;
	}

	public static boolean isTrackPowerActive() {
		return trackPowerActive;
	}

	/**
	 * Allocate and initialize all dynamic game data.
	 */
	public static void resetGame() {
		// Resets the motion table and the gap pool in their own classes before this class
		// allocates its pools.
		MotionModes.initTable();
		GapQueue.initPool();

		comboCount = 0;
		trackPowerActive = false;
		slowMotion = false;
		zapCount = 0;
		zapCooldown = 0;
		ballsAtStart = 0;
		slowMotionTimer = 0;

		// Fresh sentinel nodes are left unlinked here; resetBallLists and resetParticles self-link
		// them. acquireBall therefore checks prev for null.
		explodingShots = new ListNode();
		shots = new ListNode();
		freeBalls = new ListNode();
		freeParticles = new ParticleNode();

		// Pool sizes are 8, 20, 40, 90 and 4. The loops elsewhere hard-code 8, 40 and 4, and the
		// colour arrays use 6, so a size change here must be matched in those loops.
		powerEffects = new PowerEffect[8];
		particleSlots = new ParticleNode[20];
		animations = new FrameAnimation[40];
		ballNodes = new ListNode[90];
		blasts = new Blast[4];
		trackColorCounts = new int[6];
		fallbackColorCounts = new int[6];

		ScorePopups.initActors();

		for (int i = 0; i < powerEffects.length; i++) {
			powerEffects[i] = new PowerEffect();
			powerEffects[i].slotIndex = i;
		}
		for (int i = 0; i < animations.length; i++) {
			animations[i] = new FrameAnimation();
			animations[i].slotIndex = i;
		}
		// Each ball and its node point at each other, and ball.index is the slot number that
		// getBallIndex returns when the node is taken back off a list.
		for (int i = 0; i < ballNodes.length; i++) {
			GameObject ball = new GameObject();
			ListNode node = new ListNode();
			node.item = ball;
			ball.node = node;
			ball.index = i;
			ballNodes[i] = node;
		}
		// Same pairing for particles: node and payload reference each other, and the payload's
		// index is the slot used by getSlotIndex.
		for (int i = 0; i < particleSlots.length; i++) {
			Particle data = new Particle();
			ParticleNode node = new ParticleNode();
			node.setPayload(data);
			data.node = node;
			data.index = i;
			particleSlots[i] = node;
		}
		for (int i = 0; i < blasts.length; i++) {
			blasts[i] = new Blast();
		}
	}

	/**
	 * (Re)load a level and reset all runtime state.
	 */
	public static void loadLevel() {
		// A null shots head means resetGame has never run, so the first load allocates every pool.
		if (shots == null) {
			resetGame();
		}
		// Yields between loading stages so other threads can run during the long load.
		Thread.yield();

		// Reload structures only if the level table changed
		if (loadedLevelTableId != ScreenManager.levelTableId) {
			// The cached id means returning to a level that uses the same table skips reparsing
			// the structure resource.
			loadedLevelTableId = ScreenManager.levelTableId;
			loadStructures(loadedLevelTableId);
		}
		Thread.yield();

		// Resets the HUD and the loaded-ball list, then rebuilds the ball and particle free lists.
		// This must happen before spawnDefault and the stage load take balls from those lists.
		SceneLoader.reset();
		ScoreHud.reset();
		LoadedBalls.clearList();
		resetBallLists();
		Thread.yield();
		resetParticles();
		LoadedBalls.spawnDefault();
		StageController.loadStage(0);
		stopTrackPower();
		deactivateBulletTime();
		Thread.yield();
		// Dropping the cached layer makes the next render rebuild the background, walls, track
		// layers, hubs and holes for the new scene.
		Assets.staticLayer = null;

		// Resource ids derived from the level's scene record
		int sceneNumber = sceneDefs[levelDefs[Panel.slotIndex].sceneIndex].sceneIndex;
		// Both resource ids offset a base by the scene number. Scene 2 gives 50331954+1 = 50331955
		// under table 50332107, and 50332090+2 = 50332092 under any other table.
		int sceneResourceId = ScreenManager.levelTableId == 50332107 ? 50331954 + sceneNumber - 1 : 50332090 + sceneNumber;
		int backgroundResourceId = ScreenManager.levelTableId == 50332107 ? 50331924 + sceneNumber - 1 : 50332098 + sceneNumber;
		// Passes the scene's route-range index minus one and world mod 3; world 4, for example,
		// gives 1.
		LevelBackground.setup(sceneDefs[levelDefs[Panel.slotIndex].sceneIndex].routeRangeIndex - 1, ScreenManager.world % 3);
		LevelBackground.load(backgroundResourceId);
		Thread.yield();

		// The scene is loaded after the background, and holes are attached before the cannon is
		// set up.
		SceneLoader.load(sceneResourceId);
		SceneLoader.attachHoles();
		Cannon.init();
		Cannon.reset();
		comboCount = 0;
		Thread.yield();
		// Resets counters and the HUD and assigns routes. The state change and a second stage load
		// plus route assignment for Panel.slotIndex follow.
		resetLevel(true);

		// enter state 0, passing the previous state
		int previousState = GameState.state;
		// The state is switched before onStateEnter runs, and onStateEnter receives the state
		// being left.
		GameState.state = 0;
		GameState.onStateEnter(previousState);
		StageController.loadStage(Panel.slotIndex);
		StageController.assignRoutes();
		Thread.yield();
	}

	/**
	 * Reset in-level dynamic data: lists, timers, counters and actors.
	 */
	public static void resetLevel(boolean reassignRoutes) {
		// Ends both powers and their effects before routes are reassigned or the score is reset.
		stopTrackPower();
		deactivateBulletTime();
		if (reassignRoutes) {
			StageController.assignRoutes();
		}

		comboCount = 0;
		// The score is backed up before the setScore(0) calls below clear it.
		ScoreHud.backupScore();
		// World 3 also zeroes the score before setting the target. Every path then zeroes it again
		// just below, so the score always ends at 0.
		if (ScreenManager.world != 3) {
			ScoreHud.setScoreTarget(StageController.getScoreTarget());
		} else {
			ScoreHud.setScore(0);
			ScoreHud.setScoreTarget(StageController.getScoreTarget());
		}

		ScoreHud.setScore(0);
		ScoreHud.setElapsedTime(0);
		CannonPhase.setPhase(0);
		LoadedBalls.clearList();
		ScoreHud.setTimeLeft(StageController.getParTime());
		// The time-left display is shown only when no non-chute track is loaded.
		if (countNormalTracks() == 0) {
			ScoreHud.setShowingTimeLeft(true);
		} else {
			ScoreHud.setShowingTimeLeft(false);
		}
		// Returns every track's balls and kills all shots, using the tracks the scene loader has
		// just set up.
		releaseAllBalls();

		ScorePopups.releaseFinished();
	}

	/** Reserve the next free blast or return -1 if none. */
	public static int acquireBlast() {
		// Claims a blast by setting its circle's active flag; clearing that flag is what frees the
		// slot again.
		for (int i = 0; i < 4; i++) {
			if (!blasts[i].circle.active) {
				blasts[i].circle.active = true;
				return i;
			}
		}
		return -1;
	}

	/**
	 * Claims one of the 8 power effects by marking its emitter active; returns -1 if all 8 are in
	 * use.
	 */
	public static int acquirePowerEffect() {
		for (int i = 0; i < 8; i++) {
			if (!powerEffects[i].emitter.active) {
				powerEffects[i].emitter.active = true;
				return i;
			}
		}
		return -1;
	}

	public static int getBallIndex(ListNode node) {
		return node.item.index;
	}

	public static int getSlotIndex(ParticleNode node) {
		return node.getPayload().index;
	}

	/**
	 * Take a free ball: from the free list first, else an inactive linked ball
	 * if needed.
	 */
	public static int acquireBall() {
		// A null prev means the list was never initialised, and prev == freeBalls means it is
		// empty. Otherwise the node at the prev end is unlinked and returned.
		if (freeBalls.prev != null && freeBalls.prev != freeBalls) {
			ListNode node = freeBalls.prev;
			ListUtil.remove(node);
			return getBallIndex(node);
		}
		// Fallback: takes an inactive ball that is still linked into some list (both links
		// non-null), unlinking it first so it can be reused.
		for (int i = 0; i < ballNodes.length; i++) {
			if (!ballNodes[i].item.active && ballNodes[i].prev != null && ballNodes[i].next != null) {
				ListUtil.remove(ballNodes[i]);
				return i;
			}
		}
		return -1;
	}

	public static int acquireParticle() {
		// Assumes resetParticles has self-linked the head; a prev equal to the head means no
		// particle is free.
		if (freeParticles.prev != freeParticles) {
			ParticleNode node = freeParticles.prev;
			ListUtil.remove(node);
			return getSlotIndex(node);
		}
		return -1;
	}

	/**
	 * Returns a node to the free list. acquireBall finds it again through the node's item index.
	 */
	public static void recycleBallNode(ListNode node) {
		ListUtil.linkAfter(freeBalls, node);
	}

	public static void recycleParticleNode(ParticleNode node) {
		ListUtil.linkAfter(freeParticles, node);
	}

	public static void recycleBall(GameObject ball) {
		recycleBallNode(ListUtil.getListNode(ball));
	}

	public static void recycleParticle(Particle data) {
		recycleParticleNode(ListUtil.getListNode(data));
	}

	/**
	 * Add a flying shot.
	 */
	public static void addShotNode(ListNode node) {
		ListUtil.linkAfter(shots, node);
	}

	public static void addShot(GameObject ball) {
		addShotNode(ListUtil.getListNode(ball));
	}

	/**
	 * Add an exploding shot.
	 */
	public static void addExplodingShotNode(ListNode node) {
		ListUtil.linkAfter(explodingShots, node);
	}

	public static void addExplodingShot(GameObject ball) {
		addExplodingShotNode(ListUtil.getListNode(ball));
	}

	/**
	 * In-range categories 0–5 raise that colour's count and trackBallCount. Any other value, such
	 * as 7, raises only fallbackBallCount and leaves the track totals unchanged.
	 */
	public static void countTrackColor(int category) {
		if (category >= 0 && category < 6) {
			trackColorCounts[category]++;
			trackBallCount++;
		} else {
			fallbackBallCount++;
		}
	}

	/**
	 * Every call raises fallbackBallCount; only categories 0–5 also raise a per-colour entry.
	 */
	public static void countFallbackColor(int category) {
		if (category >= 0 && category < 6) {
			fallbackColorCounts[category]++;
			fallbackBallCount++;
		} else {
			fallbackBallCount++;
		}
	}

	/**
	 * The category must be 0–5; it is not range-checked.
	 */
	public static int getTrackColorCount(int category) {
		return trackColorCounts[category];
	}

	public static int getFallbackColorCount(int category) {
		return fallbackColorCounts[category];
	}

	public static int getTrackBallCount() {
		return trackBallCount;
	}

	public static int getFallbackBallCount() {
		return fallbackBallCount;
	}

	/**
	 * Reset the ball lists and put every ball on the free list.
	 */
	private static void resetBallLists() {
		// The heads are self-linked first, so each list is empty before the balls are re-inserted.
		ListUtil.initSelf(explodingShots);
		ListUtil.initSelf(shots);
		ListUtil.initSelf(freeBalls);
		// Every ball is marked inactive, unlinked from whatever list held it, and placed before
		// the free-list head, so all 90 become available.
		for (int i = 0; i < ballNodes.length; i++) {
			ballNodes[i].item.active = false;
			ListUtil.reset(ballNodes[i]);
			ListUtil.insertBefore(freeBalls, ballNodes[i]);
		}
	}

	/**
	 * Reset the particle slots and move them all back into the free list.
	 */
	private static void resetParticles() {
		// Each power effect's particle list is emptied too; the particles it held are recovered
		// below because every slot is reset and relinked into the free list.
		ListUtil.initSelf(freeParticles);
		for (int i = 0; i < powerEffects.length; i++) {
			ListUtil.initSelf(powerEffects[i].getParticles());
		}
		for (int i = 0; i < particleSlots.length; i++) {
			particleSlots[i].getPayload().mover.active = false;
			ListUtil.reset(particleSlots[i]);
			ListUtil.insertBefore(freeParticles, particleSlots[i]);
		}
		// Prints the free particle list for debugging.
		CharCodec.debugList("free particles", freeParticles);
	}

	// Parses the raw structure blob into tables and links ranges/regions
	private static void loadStructures(int resourceId) {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		// Counts and scheduleBase restart at 0, so a reparse overwrites the tables from index 0.
		scheduleBase = 0;
		loadedGroupCount = loadedLevelCount = loadedSceneCount = loadedRouteRangeCount = loadedRouteCount = loadedWaveCount = 0;
		loadedColorScriptCount = loadedMarkRollCount = loadedMarkTimerCount = loadedChainMarkCount = loadedDangerCurveCount = loadedScheduleStepCount = 0;
		try {
			byte[] bytes = ResourceLoader.loadBytes(resourceId);
			byteStream = new ByteArrayInputStream(bytes);
			dataStream = new DataInputStream(byteStream);
			// The first two header ints are read and ignored.
			dataStream.readInt();
			dataStream.readInt();
			// The next eleven ints give the table sizes in this fixed order, and every record that
			// follows must fit them.
			groupDefs = new GroupDef[dataStream.readInt()];
			levelDefs = new LevelDef[dataStream.readInt()];
			sceneDefs = new LevelDef[dataStream.readInt()];
			routeRanges = new RouteRange[dataStream.readInt()];
			routeDefs = new RouteDef[dataStream.readInt()];
			waveDefs = new WaveDef[dataStream.readInt()];
			colorScripts = new ColorScript[dataStream.readInt()];
			markRollDefs = new MarkRollDef[dataStream.readInt()];
			markTimerDefs = new MarkTimerDef[dataStream.readInt()];
			chainMarkDefs = new ChainMarkDef[dataStream.readInt()];
			dangerCurves = new DangerCurve[dataStream.readInt()];
			scheduleSteps = new ScheduleStep[40];
			// Reads tagged records until each header-sized table is full; the records may arrive
			// in any order. Schedule steps do not count toward this condition, so steps placed
			// after the last counted record are never read. A short stream throws an EOFException
			// from readInt, and the catch below handles it.
			while (((loadedGroupCount < groupDefs.length ? 1 : 0) | (loadedLevelCount < levelDefs.length ? 1 : 0)
					| (loadedSceneCount < sceneDefs.length ? 1 : 0)
					| (loadedRouteRangeCount < routeRanges.length ? 1 : 0) | (loadedRouteCount < routeDefs.length ? 1 : 0)
					| (loadedWaveCount < waveDefs.length ? 1 : 0) | (loadedColorScriptCount < colorScripts.length ? 1 : 0)
					| (loadedMarkRollCount < markRollDefs.length ? 1 : 0) | (loadedMarkTimerCount < markTimerDefs.length ? 1 : 0)
					| (loadedChainMarkCount < chainMarkDefs.length ? 1 : 0)
					| (loadedDangerCurveCount < dangerCurves.length ? 1 : 0)) != 0) {
				readStructure(dataStream);
			}
		} catch (IOException e) {
			System.out.println(e);
			return;
		} finally {
			CharCodec.closeQuietly(dataStream);
			CharCodec.closeQuietly(byteStream);
		}
	}

	// Reads a tagged structure node and fills the matching table
	private static void readStructure(DataInputStream stream) throws IOException {
		// The tag picks the table, and the new record is stored at that table's current count.
		int tag = stream.readInt();
		switch (tag) {
		// Level record: nine ints in the order shown.
		case 110:
			levelDefs[loadedLevelCount] = new LevelDef();
			levelDefs[loadedLevelCount].sceneIndex = stream.readInt();
			levelDefs[loadedLevelCount].routeRangeIndex = stream.readInt();
			levelDefs[loadedLevelCount].markRollIndex = stream.readInt();
			levelDefs[loadedLevelCount].markTimerIndex = stream.readInt();
			levelDefs[loadedLevelCount].chainMarkIndex = stream.readInt();
			levelDefs[loadedLevelCount].dangerCurveIndex = stream.readInt();
			levelDefs[loadedLevelCount].speedScale = stream.readInt();
			levelDefs[loadedLevelCount].scoreTarget = stream.readInt();
			levelDefs[loadedLevelCount].parTime = stream.readInt();
			loadedLevelCount++;
			break;
		// Scene record: four ints in the same field order as the start of a level record.
		case 120:
			sceneDefs[loadedSceneCount] = new LevelDef();
			sceneDefs[loadedSceneCount].sceneIndex = stream.readInt();
			sceneDefs[loadedSceneCount].routeRangeIndex = stream.readInt();
			sceneDefs[loadedSceneCount].markRollIndex = stream.readInt();
			sceneDefs[loadedSceneCount].markTimerIndex = stream.readInt();
			loadedSceneCount++;
			break;
		// The range is inclusive, so first 3 and last 7 give a count of 5.
		case 130:
			routeRanges[loadedRouteRangeCount] = new RouteRange();
			routeRanges[loadedRouteRangeCount].first = stream.readInt();
			routeRanges[loadedRouteRangeCount].last = stream.readInt();
			routeRanges[loadedRouteRangeCount].count = routeRanges[loadedRouteRangeCount].last - routeRanges[loadedRouteRangeCount].first + 1;
			loadedRouteRangeCount++;
			break;
		// A route's steps are the next stepCount step records. With 12 steps already loaded and
		// stepCount 3, firstStep is 12 and lastStep is 14, and scheduleBase becomes 12 so that
		// those steps' jump targets are rebased.
		case 140:
			routeDefs[loadedRouteCount] = new RouteDef();
			routeDefs[loadedRouteCount].waveIndex = stream.readInt();
			routeDefs[loadedRouteCount].stepCount = stream.readInt();
			if (routeDefs[loadedRouteCount].stepCount > 0) {
				routeDefs[loadedRouteCount].firstStep = loadedScheduleStepCount;
				routeDefs[loadedRouteCount].lastStep = loadedScheduleStepCount + routeDefs[loadedRouteCount].stepCount - 1;
				scheduleBase = routeDefs[loadedRouteCount].firstStep;
			} else {
				// With no steps, both bounds are -1 and scheduleBase keeps its previous value.
				routeDefs[loadedRouteCount].firstStep = -1;
				routeDefs[loadedRouteCount].lastStep = -1;
			}
			loadedRouteCount++;
			break;
		// Wave record. Six colour bytes follow; zero bytes are skipped and the others are stored
		// minus one, so 1,0,3,0,0,2 gives colours {0,2,1}.
		case 150: {
			waveDefs[loadedWaveCount] = new WaveDef();
			waveDefs[loadedWaveCount].feederMode = stream.readInt();
			byte[] buf = new byte[6];
			int count = 0;
			for (int j = 0; j < buf.length; j++) {
				byte readByte = stream.readByte();
				if (readByte > 0) {
					buf[count] = (byte) (readByte - 1);
					count++;
				}
			}
			waveDefs[loadedWaveCount].colors = new byte[count];
			System.arraycopy(buf, 0, waveDefs[loadedWaveCount].colors, 0, count);
			// Two bytes are read and discarded after the six colour bytes, keeping the following
			// ints on a 4-byte boundary.
			stream.readByte();
			stream.readByte();
			waveDefs[loadedWaveCount].groupSize = stream.readInt();
			waveDefs[loadedWaveCount].groupInterval = stream.readInt();
			waveDefs[loadedWaveCount].rollInProgress = stream.readInt();
			waveDefs[loadedWaveCount].colorScriptIndex = stream.readInt();
			waveDefs[loadedWaveCount].stepCount = stream.readInt();
			// Steps are reserved the same way as for routes, with scheduleBase moved to this
			// wave's first step.
			if (waveDefs[loadedWaveCount].stepCount > 0) {
				waveDefs[loadedWaveCount].firstStep = loadedScheduleStepCount;
				waveDefs[loadedWaveCount].lastStep = loadedScheduleStepCount + waveDefs[loadedWaveCount].stepCount - 1;
				scheduleBase = waveDefs[loadedWaveCount].firstStep;
			} else {
				waveDefs[loadedWaveCount].firstStep = -1;
				waveDefs[loadedWaveCount].lastStep = -1;
			}
			loadedWaveCount++;
			break;
		}
		// A step's jumpTo is stored relative to its owner's first step and rebased here unless it
		// is -1. With scheduleBase 12, a jumpTo of 2 becomes 14. At most 40 step records fit in
		// the fixed table.
		case 160: {
			scheduleSteps[loadedScheduleStepCount] = new ScheduleStep();
			scheduleSteps[loadedScheduleStepCount].trigger = stream.readInt();
			scheduleSteps[loadedScheduleStepCount].threshold = stream.readInt();
			scheduleSteps[loadedScheduleStepCount].kind = stream.readInt();
			int jumpTo = stream.readInt();
			if (jumpTo != -1) {
				jumpTo += scheduleBase;
			}
			scheduleSteps[loadedScheduleStepCount].jumpTo = jumpTo;
			scheduleSteps[loadedScheduleStepCount].value = stream.readInt();
			scheduleSteps[loadedScheduleStepCount].index = loadedScheduleStepCount;
			loadedScheduleStepCount++;
			break;
		}
		// Colour script. Tag 170 stores its sequence raw and then skips padding to a multiple of
		// four: a length of 5 skips 3 bytes, a length of 8 skips none.
		case 170:
		case 171:
		case 172:
			colorScripts[loadedColorScriptCount] = new ColorScript();
			colorScripts[loadedColorScriptCount].format = tag;
			colorScripts[loadedColorScriptCount].height = stream.readInt();
			colorScripts[loadedColorScriptCount].sequenceLength = stream.readInt();
			colorScripts[loadedColorScriptCount].packedLength = stream.readInt();
			if (tag == 170) {
				colorScripts[loadedColorScriptCount].sequence = new byte[colorScripts[loadedColorScriptCount].sequenceLength];
				for (int i = 0; i < colorScripts[loadedColorScriptCount].sequenceLength; i++) {
					colorScripts[loadedColorScriptCount].sequence[i] = stream.readByte();
				}
				for (int i = 0; i < (4 - colorScripts[loadedColorScriptCount].sequenceLength % 4) % 4; i++) {
					stream.readByte();
				}
			} else {
				// Tags 171 and 172 read packedLength bytes. Bytes equal to -125 are dropped,
				// non-negative bytes are kept as they are, and a negative byte b is stored as
				// -b-1, so -3 becomes 2. The format ends up set by the last kept byte, and no
				// padding is read afterwards.
				int count = 0;
				byte[] buf = new byte[colorScripts[loadedColorScriptCount].packedLength];
				for (int j = 0; j < buf.length; j++) {
					buf[count] = stream.readByte();
					if (buf[count] != -125) {
						if (buf[count] >= 0) {
							colorScripts[loadedColorScriptCount].format = 171;
						} else {
							colorScripts[loadedColorScriptCount].format = 172;
							buf[count] = (byte) (-buf[count] - 1);
						}
						count++;
					}
					// The sequence array is reallocated and copied on every pass, so after the
					// loop it holds all kept bytes. With packedLength 0 it is never assigned.
					colorScripts[loadedColorScriptCount].sequence = new byte[count];
					System.arraycopy(buf, 0, colorScripts[loadedColorScriptCount].sequence, 0, count);
				}
			}
			loadedColorScriptCount++;
			break;
		// Group record: an id and a count.
		case 180:
			groupDefs[loadedGroupCount] = new GroupDef();
			groupDefs[loadedGroupCount].id = stream.readInt();
			groupDefs[loadedGroupCount].count = stream.readInt();
			loadedGroupCount++;
			break;
		// Ten ints stored in the file's field order; typeCode keeps the tag.
		case 300:
			markRollDefs[loadedMarkRollCount] = new MarkRollDef();
			markRollDefs[loadedMarkRollCount].typeCode = tag;
			markRollDefs[loadedMarkRollCount].rollRange = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier4Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier6Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier3Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].extraLimit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier5Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier0Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier2Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].tier1Limit = stream.readInt();
			markRollDefs[loadedMarkRollCount].floorLimit = stream.readInt();
			loadedMarkRollCount++;
			break;
		// Mark timer: a minimum interval, a maximum interval and a chance.
		case 310:
			markTimerDefs[loadedMarkTimerCount] = new MarkTimerDef();
			markTimerDefs[loadedMarkTimerCount].typeCode = tag;
			markTimerDefs[loadedMarkTimerCount].minInterval = stream.readInt();
			markTimerDefs[loadedMarkTimerCount].maxInterval = stream.readInt();
			markTimerDefs[loadedMarkTimerCount].chance = stream.readInt();
			loadedMarkTimerCount++;
			break;
		// Six chance values, for chains 0 to 4 and for longer chains.
		case 320:
			chainMarkDefs[loadedChainMarkCount] = new ChainMarkDef();
			chainMarkDefs[loadedChainMarkCount].typeCode = tag;
			chainMarkDefs[loadedChainMarkCount].chain0Chance = stream.readInt();
			chainMarkDefs[loadedChainMarkCount].chain1Chance = stream.readInt();
			chainMarkDefs[loadedChainMarkCount].chain2Chance = stream.readInt();
			chainMarkDefs[loadedChainMarkCount].chain3Chance = stream.readInt();
			chainMarkDefs[loadedChainMarkCount].chain4Chance = stream.readInt();
			chainMarkDefs[loadedChainMarkCount].longChainChance = stream.readInt();
			loadedChainMarkCount++;
			break;
		// A danger curve is always exactly 16 ints.
		case 330:
			dangerCurves[loadedDangerCurveCount] = new DangerCurve();
			dangerCurves[loadedDangerCurveCount].typeCode = tag;
			dangerCurves[loadedDangerCurveCount].values = new int[16];
			for (int i = 0; i < dangerCurves[loadedDangerCurveCount].values.length; i++) {
				dangerCurves[loadedDangerCurveCount].values[i] = stream.readInt();
			}
			loadedDangerCurveCount++;
			break;
		// Any other tag aborts the whole parse through the IOException handler in loadStructures.
		default:
			throw new IOException(new StringBuffer().append("invalid structure id: ").append(tag).toString());
		}
	}

	/** Release every track's balls and kill all shots. */
	public static void releaseAllBalls() {
		// Releases the nodes of all five tracks without checking the loaded flag.
		for (int i = 0; i < 5; i++) {
			TrackMotion.releaseNodes(SceneLoader.tracks[i]);
		}
		ListNode next;
		// The neighbour is read before die is called, so the walk can continue even if die unlinks
		// the current node.
		for (ListNode node = shots.prev; node != shots; node = next) {
			next = node.prev;
			BallStates.die(node.item);
		}
		ListNode nextDeferred;
		for (ListNode deferred = explodingShots.prev; deferred != explodingShots; deferred = nextDeferred) {
			nextDeferred = deferred.prev;
			BallStates.die(deferred.item);
		}
	}

	/** Count loaded tracks that are not chutes (type 31). */
	public static int countNormalTracks() {
		// Chute tracks have type 31 and are excluded, as are unloaded slots.
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.tracks[i].loaded && SceneLoader.tracks[i].type != 31) {
				count++;
			}
		}
		return count;
	}

	/** Set the motion mode of each loaded track that is not a chute. */
	public static void setTracksMotionKind(int motionKind) {
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.tracks[i].loaded && SceneLoader.tracks[i].type != 31) {
				TrackMotion.setMotionMode(motionKind, SceneLoader.tracks[i]);
			}
		}
	}

	/**
	 * Start the stop/reverse-chains power and a free power effect.
	 */
	public static void startTrackPower() {
		// Does nothing while the power is already active, so a repeat call neither extends the
		// 7500 ms timer nor starts another effect.
		if (!trackPowerActive) {
			GameState.queueSound(0);
			trackPowerActive = true;
			trackPowerTimer = 7500;
			int slot = acquirePowerEffect();
			if (slot != -1) {
				getPowerEffect(slot).startSmoke();
			}
		}
	}

	/**
	 * Stops only the active power effects whose state is 1; deactivateBulletTime handles those in
	 * state 0.
	 */
	private static void stopTrackPower() {
		trackPowerActive = false;
		trackPowerTimer = 0;
		for (int i = 0; i < 8; i++) {
			if (powerEffects[i].emitter.active && 1 == powerEffects[i].getState()) {
				powerEffects[i].stop();
			}
		}
	}

	/**
	 * Start bullet-time if not running and reset a free effect unit.
	 */
	public static void activateBulletTime() {
		// The timer and counters reset only when bullet time was off. A new debris effect is still
		// requested on every call, if a slot is free.
		if (!slowMotion) {
			GameState.queueSound(0);
			slowMotion = true;
			zapCount = 0;
			ballsAtStart = trackBallCount;
			slowMotionTimer = 3000;
			zapCooldown = 0;
		}
		int slot = acquirePowerEffect();
		if (slot != -1) {
			getPowerEffect(slot).startDebris();
		}
	}

	private static void deactivateBulletTime() {
		slowMotion = false;
		zapCount = 0;
		ballsAtStart = 0;
		slowMotionTimer = 0;
		zapCooldown = 0;
		for (int i = 0; i < 8; i++) {
			if (powerEffects[i].emitter.active && 0 == powerEffects[i].getState()) {
				powerEffects[i].stop();
			}
		}
	}

	/*===========================================================================*/
	/*=== Gameplay loop =========================================================*/
	/*===========================================================================*/
	/**
	 * Advance the bullet-time phase; returns false when the tick was rolled back.
	 */
	public static boolean tryZap() {
		// Each call counts a zap and adds 100 ms of cooldown. Once the ratio test reaches 307,
		// bullet time ends if its timer has run out; otherwise the zap is taken back and false is
		// returned. With ballsAtStart at 0, bullet time ends at once and the call still returns
		// true.
		boolean allowed = true;
		zapCount++;
		zapCooldown += 100;
		if (ballsAtStart > 0) {
			if (FixedMath.ratio(0, FixedMath.toFixed(ballsAtStart), FixedMath.toFixed(zapCount)) >= 307) {
				if (slowMotionTimer <= 0) {
					deactivateBulletTime();
				} else {
					allowed = false;
					zapCount--;
				}
			}
		} else {
			deactivateBulletTime();
		}
		return allowed;
	}

	/**
	 * Update the cannon, the shots, the tracks, the wheels and the effects.
	 */
	private static void updateWorld(FrameContext frame) {
		// Order: cannon, exploding shots, flying shots, loaded tracks, non-idle wheels, active
		// blasts, active power effects, HUD effects. Collisions are tested after all of these have
		// moved.
		Cannon.update(frame);
		BallStates.updateTrack(explodingShots, frame);
		BallStates.updateTrack(shots, frame);
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.tracks[i].loaded) {
				TrackMotion.update(frame, SceneLoader.tracks[i]);
			}
		}
		// Wheels in state 0 are skipped here; render paints their hubs once into the cached static
		// layer.
		for (int i = 0; i < 16; i++) {
			if (SceneLoader.wheels[i].isActive() && 0 != SceneLoader.wheels[i].getState()) {
				SceneLoader.wheels[i].updateShake(frame);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (blasts[i].circle.active) {
				blasts[i].advance(frame);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (powerEffects[i].emitter.active) {
				powerEffects[i].update(frame);
			}
		}
		ScoreHud.updateEffects(frame);
	}

	/**
	 * Sweep test between two balls; returns the hit time or Integer.MIN_VALUE.
	 */
	public static int testBallCollision(GameObject ball, GameObject other, int elapsed) {
		// Copies both balls' previous and current positions into the shared buffers. The hit time
		// is read from CollisionMath's static field right after the test.
		startA[0] = ball.prevX;
		startA[1] = ball.prevY;
		endA[0] = ball.x;
		endA[1] = ball.y;
		startB[0] = other.prevX;
		startB[1] = other.prevY;
		endB[0] = other.x;
		endB[1] = other.y;
		if (CollisionMath.sweepCollide(startA, endA, startB, endB, ball.radius, other.radius, elapsed)) {
			return CollisionMath.hitTime;
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Tests only the current positions for overlap with the blast circle; no movement sweep is
	 * done.
	 */
	private static boolean blastReaches(Blast blast, GameObject ball, int elapsed) {
		return SegmentIntersect.withinRadius(blast.circle.x, blast.circle.y, blast.circle.radius, ball.x,
				ball.y, ball.radius);
	}

	/**
	 * The wheel does not move during the sweep, so its start and end points are the same.
	 */
	private static int wheelCollision(BonusWheel wheel, GameObject ball, int elapsed) {
		startA[0] = wheel.getPos().posX;
		startA[1] = wheel.getPos().posY;
		endA[0] = wheel.getPos().posX;
		endA[1] = wheel.getPos().posY;
		startB[0] = ball.prevX;
		startB[1] = ball.prevY;
		endB[0] = ball.x;
		endB[1] = ball.y;
		return CollisionMath.sweepCollide(startA, endA, startB, endB, wheel.getRadius(), ball.radius,
				elapsed) ? CollisionMath.hitTime : Integer.MIN_VALUE;
	}

	/**
	 * Test shots against walls, track balls, chute entrances, gaps and wheels, and blasts against track balls.
	 */
	private static void handleCollisions(FrameContext frame) {
		// Walks the shots from the prev end, saving the next node first because a bounce, hit or
		// chute can unlink the current shot.
		ListNode shotNode = shots.prev;
		while (shotNode != shots) {
			ListNode nextShotNode = shotNode.prev;
			int wallHit = 0;
			Wall wall = null;
			int bestDist = 0;
			// Of all active walls the shot's path crosses, keeps the one whose hit point is
			// closest to the shot's start. With distances 30 and then 12, the second wall wins.
			for (int i = 0; i < 10; i++) {
				if (SceneLoader.walls[i].active) {
					Motion.getStart(shotNode.item, startPos);
					Motion.getEnd(shotNode.item, endPos);
					Position[] wallLine = new Position[] { SceneLoader.walls[i].start, SceneLoader.walls[i].end };
					if (SegmentIntersect.intersectPath(tempVecA, tempVecB, wallLine, 1, startPos, endPos)) {
						if (wallHit != 0) {
							Motion.getStart(shotNode.item, tempVecC);
							FixedMath.subtract(deltaVec, tempVecA, tempVecC);
							int dist = FixedMath.length(deltaVec);
							if (dist < bestDist) {
								hitPoint.copyFrom(tempVecA);
								hitNormal.copyFrom(tempVecB);
								bestDist = dist;
								wall = SceneLoader.walls[i];
							}
						} else {
							wallHit = 1;
							hitPoint.copyFrom(tempVecA);
							hitNormal.copyFrom(tempVecB);
							Motion.getStart(shotNode.item, tempVecC);
							FixedMath.subtract(deltaVec, tempVecA, tempVecC);
							bestDist = FixedMath.length(deltaVec);
							wall = SceneLoader.walls[i];
						}
					}
				}
			}
			// Only the nearest wall bounces the shot, with the normal made unit length first.
			if (wallHit != 0) {
				FixedMath.normalize(hitNormal);
				BallStates.bounceOffWall(shotNode.item, hitPoint, hitNormal, wall, frame);
			}
			// A shot made inactive by the bounce skips every remaining test.
			if (shotNode.item.active) {
				Track chuteTrack = null;
				ListNode hitBallNode = null;
				Track hitTrack = null;
				int ballHits = 0;
				// Starts at the frame's elapsed time, but the first ball hit replaces it whatever
				// its value.
				int bestTime = frame.elapsed;
				// stops at the first track that is not loaded
				for (int p = 0; p < 5 && SceneLoader.tracks[p].loaded; p++) {
					frame.track = SceneLoader.tracks[p];
					if (frame.track.type != 31) {
						int lastSegment = TrackMotion.lastSegIndex(frame.track);
						ListNode balls = frame.track.balls;
						ListNode ballNode = balls.prev;
						while (ballNode != balls) {
							ListNode nextBallNode = ballNode.prev;
							// Balls in state 14 and balls on or past the track's last segment
							// cannot be hit.
							if (14 != ballNode.item.state && ballNode.item.segment < lastSegment) {
								int hitTime = testBallCollision(shotNode.item, ballNode.item, frame.elapsed);
								if (hitTime != Integer.MIN_VALUE) {
									if (++ballHits == 1) {
										hitBallNode = ballNode;
										hitTrack = SceneLoader.tracks[p];
										bestTime = hitTime;
									} else if (hitTime < bestTime) {
										hitBallNode = ballNode;
										hitTrack = SceneLoader.tracks[p];
										bestTime = hitTime;
									}
								}
							}
							ballNode = nextBallNode;
						}
						// Normal tracks skip the chute test; for chute tracks only the entrance
						// segment is tested, and the last chute crossed is the one used.
						continue;
					}
					Motion.getStart(shotNode.item, tempVecC);
					Motion.getEnd(shotNode.item, tempVecD);
					if (SegmentIntersect.intersectSegments(tempVecA, frame.track.entranceA, frame.track.entranceB,
							tempVecC, tempVecD)) {
						chuteTrack = frame.track;
					}
				}
				frame.track = null;
				// A ball hit takes priority over a chute entrance, which in turn takes priority
				// over the gap and wheel checks.
				if (hitBallNode != null) {
					BallStates.applyCollision(hitBallNode.item, shotNode.item, hitTrack, frame, bestTime);
				} else if (chuteTrack != null) {
					BallStates.sendIntoChute(shotNode.item, chuteTrack, frame, frame.elapsed);
				} else {
					// For each pooled gap this shot has not yet passed, if the gap's ball has
					// afterGap set to 1 and the line from the cannon centre to the shot's end
					// crosses the gap, the gap is marked as passed.
					if (GapQueue.poolIndex != 0) {
						for (int entryIdx = 0; entryIdx < GapQueue.poolIndex; entryIdx++) {
							Gap gap = GapQueue.pool[entryIdx];
							int gapBallIndex = getBallIndex(gap.ball);
							if (!BallStates.hasPassedGap(shotNode.item, gapBallIndex)) {
								frame.track = gap.track;
								if (gap.ball.item.afterGap == 1) {
									Motion.getEnd(shotNode.item, tempVecD);
									Cannon.getCenter(cannonCenter);
									if (BallStates.crossesGap(gap.ball.item, cannonCenter, tempVecD, frame)) {
										BallStates.addPassedGap(shotNode.item, gapBallIndex);
									}
								}
							}
							frame.track = null;
						}
					}
					// Among active wheels in state 2 or 3, the one with the earliest sweep hit
					// receives the shot.
					if (shotNode.item.active) {
						BonusWheel wheel = null;
						int wheelHits = 0;
						for (int w = 0; w < 16; w++) {
							if (SceneLoader.wheels[w].isActive()
									&& (2 == SceneLoader.wheels[w].getState() || 3 == SceneLoader.wheels[w].getState())) {
								int wheelHitTime = wheelCollision(SceneLoader.wheels[w], shotNode.item, frame.elapsed);
								if (wheelHitTime != Integer.MIN_VALUE) {
									if (++wheelHits == 1) {
										wheel = SceneLoader.wheels[w];
										bestTime = wheelHitTime;
									} else if (wheelHitTime < bestTime) {
										wheel = SceneLoader.wheels[w];
										bestTime = wheelHitTime;
									}
								}
							}
						}
						if (wheelHits > 0) {
							FixedMath.normalize(hitNormal);
							wheel.onHit(shotNode.item);
						}
					}
				}
			}
			shotNode = nextShotNode;
		}
		// Each active blast with a positive radius is tested against the balls of loaded normal
		// tracks. hitByBlast returns the node to visit next, because it may change the list.
		for (int i = 0; i < 4; i++) {
			Blast blast = blasts[i];
			if (blast.circle.active && blast.circle.radius > 0) {
				for (int j = 0; j < 5 && SceneLoader.tracks[j].loaded; j++) {
					frame.track = SceneLoader.tracks[j];
					if (frame.track.type != 31) {
						ListNode balls = frame.track.balls;
						ListNode ballNode = balls.prev;
						while (ballNode != balls) {
							ListNode nextBallNode = ballNode.prev;
							if (blastReaches(blast, ballNode.item, frame.elapsed)) {
								nextBallNode = BallStates.hitByBlast(ballNode.item, blast, frame, 0);
							}
							ballNode = nextBallNode;
						}
					}
				}
				frame.track = null;
			}
		}
	}

	/**
	 * Second update pass over the cannon, tracks, shots, wheels and power effects.
	 */
	private static void updateSecondPass(FrameContext frame) {
		// lateUpdate runs on all five track slots whether loaded or not, then shots, non-idle
		// wheels and the particles of active power effects are updated.
		Cannon.updateAll(frame);
		for (int i = 0; i < 5; i++) {
			TrackMotion.lateUpdate(frame, SceneLoader.tracks[i]);
		}
		BallStates.lateUpdateTrack(explodingShots, frame);
		BallStates.lateUpdateTrack(shots, frame);
		BonusWheel[] wheels = SceneLoader.wheels;
		for (int i = 0; i < 16; i++) {
			if (wheels[i].isActive() && 0 != wheels[i].getState()) {
				wheels[i].onUpdate(frame);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (powerEffects[i].emitter.active) {
				powerEffects[i].updateParticles();
			}
		}
	}

	/**
	 * Check that no loaded track's chain has progress past the start.
	 */
	private static boolean allTracksAtStart(Track[] tracks) {
		// Returns false as soon as any loaded track's progress is above 0; with no loaded tracks
		// it returns true.
		boolean atStart = true;
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i].loaded && tracks[i].progress > 0) {
				atStart = false;
				break;
			}
		}
		return atStart;
	}

	public static void update(FrameContext frame) {
		// Converts the frame's elapsed milliseconds to fixed-point seconds, so 50 ms becomes the
		// fixed value of 0.05.
		frame.seconds = FixedMath.div(FixedMath.toFixed(frame.elapsed), FixedMath.toFixed(1000));
		updateWorld(frame);
		handleCollisions(frame);
		updateSecondPass(frame);
		StageController.tick(frame);
		// Bullet time ends on the first frame that finds its timer at or below 0, one frame after
		// the timer runs out. The zap cooldown counts down only while bullet time lasts.
		if (isSlowMotion()) {
			if (slowMotionTimer > 0) {
				slowMotionTimer -= frame.elapsed;
			} else {
				deactivateBulletTime();
			}
			if (zapCooldown > 0) {
				zapCooldown -= frame.elapsed;
			}
		}
		// The track power ends early, resetting the tracks to motion kind 0, once every loaded
		// chain is back at the start; otherwise it runs until its timer is spent.
		if (isTrackPowerActive()) {
			if (allTracksAtStart(SceneLoader.tracks)) {
				setTracksMotionKind(0);
				stopTrackPower();
			} else if (trackPowerTimer > 0) {
				trackPowerTimer -= frame.elapsed;
			} else {
				stopTrackPower();
			}
		}
		ScoreHud.update(frame);
	}

	/**
	 * Compose the full world snapshot and display to the screen.
	 */
	public static void render(Graphics graphics) {
		// Built once per level after loadLevel clears it. Holes are painted only if they are
		// playing at build time, and wheel hubs only for wheels in state 0.
		if (Assets.staticLayer == null) {
			Assets.staticLayer = Image.createImage(GameMain.bufferWidth, GameMain.bufferHeight);
			Graphics offscreen = Assets.staticLayer.getGraphics();
			offscreen.setColor(0);
			offscreen.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
			LevelBackground.paint(offscreen);
			for (int i = 0; i < 10; i++) {
				if (SceneLoader.walls[i].active) {
					SceneLoader.walls[i].render(offscreen);
				}
			}
			for (int i = 0; i < 5; i++) {
				if (SceneLoader.tracks[i].loaded) {
					Renderer.paintLayers(SceneLoader.tracks[i], offscreen);
				}
			}
			for (int i = 0; i < 16; i++) {
				if (SceneLoader.wheels[i].state == 0) {
					SceneLoader.wheels[i].drawHub(offscreen);
				}
			}
			for (int i = 0; i < 5; i++) {
				if (SceneLoader.tracks[i].loaded) {
					Hole hole = SceneLoader.tracks[i].hole;
					if (hole.isPlaying()) {
						Assets.holeSprite.drawWithAnchor(offscreen, hole.posX, hole.posY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
		// The colour and ball counts are cleared every frame before the moving layers are drawn,
		// so they hold only what is counted after this point.
		for (int i = 0; i < 6; i++) {
			trackColorCounts[i] = 0;
			fallbackColorCounts[i] = 0;
		}
		trackBallCount = 0;
		fallbackBallCount = 0;
		// Draws back to front: static layer, active wheels, tracks, shots, exploding shots,
		// cannon, power-effect particles, HUD and score popups.
		graphics.drawImage(Assets.staticLayer, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 16; i++) {
			if (SceneLoader.wheels[i].isActive() && 0 != SceneLoader.wheels[i].getState()) {
				SceneLoader.wheels[i].draw(graphics);
			}
		}
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.tracks[i].loaded) {
				Renderer.paintScene(graphics, SceneLoader.tracks[i]);
			}
		}
		BallStates.renderTrack(shots, graphics);
		BallStates.renderTrack(explodingShots, graphics);
		Cannon.render(graphics);
		for (int i = 0; i < 8; i++) {
			if (powerEffects[i].emitter.active) {
				powerEffects[i].drawParticles(graphics);
			}
		}
		ScoreHud.draw(graphics);
		ScorePopups.renderActors(graphics);
	}
}
