import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameWorld {
	// effect units
	private static PowerEffect[] units;

	// particle actors
	private static ParticleNode[] slots;
	private static ParticleNode freeParticles;

	private static FrameAnimation[] effects;
	private static ListNode[] particles;
	private static ListNode deferredList;
	private static ListNode activeList;
	private static ListNode transientList;

	// emitters
	private static Blast[] emitters;

	// hit tracking by category
	private static int[] categoryHits;
	private static int[] categoryMisses;
	private static int totalHits;
	private static int totalMisses;

	// runtime counters
	private static int frameCounter;

	private static int hitsAtStart;
	private static int phaseTicks;
	public static int timer; // remaining duration of bullet-time (ms)
	private static int bonus; // accumulated bonus while in bullet-time
	private static int idleTimer; // idle timeout for special mode
	private static boolean slowMotion;
	private static boolean specialActive;

	// --- parsed level data ---
	private static int loadedBlockCount = 0;
	private static int loadedTileCount = 0;
	private static int loadedSpriteCount = 0;
	private static int loadedRangeCount = 0;
	private static int loadedRegionCount = 0;
	private static int loadedBarCount = 0;
	private static int loadedFrameCount = 0;
	private static int loadedObjectCount = 0;
	private static int loadedSubCount = 0;
	private static int loadedMarkerCount = 0;
	private static int loadedPaletteCount = 0;
	private static int loadedVertexCount = 0;
	public static GroupDef[] groupDefs; /* [BlockCount] */
	public static LevelDef[] tileDefs; /* [TileCount] */
	public static LevelDef[] spriteDefs; /* [SpriteCount] */
	public static RouteRange[] rangeDefs; /* [RangeCount] */
	public static RouteDef[] regionDefs; /* [RegionCount] */
	public static WaveDef[] barDefs; /* [BarCount] */
	public static ColorScript[] ruleDefs; /* [FrameCount] */
	public static MarkRollDef[] objectDefs; /* [ObjectCount] */
	public static MarkTimerDef[] subDefs; /* [SubCount] */
	public static ChainMarkDef[] markerDefs; /* [MarkerCount] */
	public static DangerCurve[] paletteDefs; /* [PaletteCount] */
	public static ScheduleStep[] vertexDefs; /* [VertexCount] */

	// --- parse offset and currently loaded level ---
	private static int regionBase;
	private static int currentLevel = -1;

	// scratch arrays for sweep collision tests
	public static int[] positionA = new int[2];
	public static int[] sizeA = new int[2];
	public static int[] positionB = new int[2];
	public static int[] sizeB = new int[2];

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
	private static Position tempVecE = new Position();
	private static Position spareVec = new Position();

	public static FrameAnimation getEffect(int index) {
		return effects[index];
	}

	/**
	 * Acquire the next free effect slot; returns index or -1.
	 */
	public static int acquireEffect() {
		for (int i = 0; i < 40; i++) {
			if (effects[i].isStopped()) {
				effects[i].play();
				return i;
			}
		}
		return -1;
	}

	public static PowerEffect getUnit(int index) {
		return units[index];
	}

	public static Particle getSlotNode(int index) {
		return slots[index].getPayload();
	}

	public static Blast getEmitter(int index) {
		return emitters[index];
	}

	public static GameObject getParticleData(int index) {
		return particles[index].item;
	}

	public static int getFrameCounter() {
		return frameCounter;
	}

	public static void incrementFrame() {
		frameCounter++;
	}

	public static void resetFrame() {
		frameCounter = 0;
	}

	public static boolean isSlowMotion() {
		return slowMotion;
	}

	public static int getBonus() {
		return bonus;
	}

	public static boolean isSpecialActive() {
		return specialActive;
	}

	/**
	 * Allocate and initialize all dynamic game data.
	 */
	public static void resetGame() {
		MotionModes.initTable();
		GapQueue.initPool();

		frameCounter = 0;
		specialActive = false;
		slowMotion = false;
		phaseTicks = 0;
		bonus = 0;
		hitsAtStart = 0;
		timer = 0;

		deferredList = new ListNode();
		activeList = new ListNode();
		transientList = new ListNode();
		freeParticles = new ParticleNode();

		units = new PowerEffect[8];
		slots = new ParticleNode[20];
		effects = new FrameAnimation[40];
		particles = new ListNode[90];
		emitters = new Blast[4];
		categoryHits = new int[6];
		categoryMisses = new int[6];

		ScorePopups.initActors();

		for (int i = 0; i < units.length; i++) {
			units[i] = new PowerEffect();
			units[i].slotIndex = i;
		}
		for (int i = 0; i < effects.length; i++) {
			effects[i] = new FrameAnimation();
			effects[i].slotIndex = i;
		}
		for (int i = 0; i < particles.length; i++) {
			GameObject ball = new GameObject();
			ListNode node = new ListNode();
			node.item = ball;
			ball.node = node;
			ball.index = i;
			particles[i] = node;
		}
		for (int i = 0; i < slots.length; i++) {
			Particle data = new Particle();
			ParticleNode node = new ParticleNode();
			node.setPayload(data);
			data.node = node;
			data.index = i;
			slots[i] = node;
		}
		for (int i = 0; i < emitters.length; i++) {
			emitters[i] = new Blast();
		}
	}

	/**
	 * (Re)load a level and reset all runtime state.
	 */
	public static void loadLevel() {
		if (activeList == null) {
			resetGame();
		}
		Thread.yield();

		// Reload structures only if the selected level changed
		if (currentLevel != ScreenManager.levelTableId) {
			currentLevel = ScreenManager.levelTableId;
			loadStructures(currentLevel);
		}
		Thread.yield();

		SceneLoader.reset();
		ScoreHud.reset();
		LoadedBalls.clearList();
		resetParticleLists();
		Thread.yield();
		resetSlots();
		LoadedBalls.spawnDefault();
		StageController.loadStage(0);
		deactivateSpecial();
		deactivateBulletTime();
		Thread.yield();
		Assets.sharedImage = null;

		// Resource ids derived from the selected tile's sprite definition
		int spriteBase = spriteDefs[tileDefs[Panel.slotIndex].posX].posX;
		int idxStatic = ScreenManager.levelTableId == 50332107 ? 50331954 + spriteBase - 1 : 50332090 + spriteBase;
		int idxDynamic = ScreenManager.levelTableId == 50332107 ? 50331924 + spriteBase - 1 : 50332098 + spriteBase;
		LevelBackground.setup(spriteDefs[tileDefs[Panel.slotIndex].posX].posY - 1, ScreenManager.world % 3);
		LevelBackground.load(idxDynamic);
		Thread.yield();

		SceneLoader.load(idxStatic);
		SceneLoader.updateObjects();
		Cannon.init();
		Cannon.reset();
		frameCounter = 0;
		Thread.yield();
		resetLevel(true);

		// enter state 0, passing the previous state
		int previousState = GameState.state;
		GameState.state = 0;
		GameState.onStateEnter(previousState);
		StageController.loadStage(Panel.slotIndex);
		StageController.spawnWave();
		Thread.yield();
	}

	/**
	 * Reset in-level dynamic data: lists, timers, counters and actors.
	 */
	public static void resetLevel(boolean spawn) {
		deactivateSpecial();
		deactivateBulletTime();
		if (spawn) {
			StageController.spawnWave();
		}

		frameCounter = 0;
		ScoreHud.backupScore();
		if (ScreenManager.world != 3) {
			ScoreHud.setScoreTarget(StageController.getDefaultDelay());
		} else {
			ScoreHud.setScore(0);
			ScoreHud.setScoreTarget(StageController.getDefaultDelay());
		}

		ScoreHud.setScore(0);
		ScoreHud.setDistanceCounter(0);
		CannonPhase.setPhase(0);
		LoadedBalls.clearList();
		ScoreHud.setDecay(StageController.getBonusLimit());
		if (countActivePlayers() == 0) {
			ScoreHud.setShowingDecay(true);
		} else {
			ScoreHud.setShowingDecay(false);
		}
		releaseRenderLists();

		ScorePopups.releaseFinished();
	}

	/** Reserve the next free emitter or return -1 if none. */
	public static int releaseNextParticle() {
		for (int i = 0; i < 4; i++) {
			if (!emitters[i].circle.active) {
				emitters[i].circle.active = true;
				return i;
			}
		}
		return -1;
	}

	public static int acquireUnit() {
		for (int i = 0; i < 8; i++) {
			if (!units[i].emitter.active) {
				units[i].emitter.active = true;
				return i;
			}
		}
		return -1;
	}

	public static int getParticleIndex(ListNode node) {
		return node.item.index;
	}

	public static int getSlotIndex(ParticleNode node) {
		return node.getPayload().index;
	}

	/**
	 * Take an available particle for transient visuals, cleaning up inactive ones
	 * if needed.
	 */
	public static int releaseFreeParticle() {
		if (transientList.prev != null && transientList.prev != transientList) {
			ListNode node = transientList.prev;
			ListUtil.remove(node);
			return getParticleIndex(node);
		}
		for (int i = 0; i < particles.length; i++) {
			if (!particles[i].item.active && particles[i].prev != null && particles[i].next != null) {
				ListUtil.remove(particles[i]);
				return i;
			}
		}
		return -1;
	}

	public static int releaseFreeTreeNode() {
		if (freeParticles.prev != freeParticles) {
			ParticleNode node = freeParticles.prev;
			ListUtil.remove(node);
			return getSlotIndex(node);
		}
		return -1;
	}

	public static void addTransientParticle(ListNode node) {
		ListUtil.linkAfter(transientList, node);
	}

	public static void addFreeSlot(ParticleNode node) {
		ListUtil.linkAfter(freeParticles, node);
	}

	public static void addTransientData(GameObject ball) {
		addTransientParticle(ListUtil.getListNode(ball));
	}

	public static void addFreeSlotNode(Particle data) {
		addFreeSlot(ListUtil.getListNode(data));
	}

	/**
	 * Activate a particle for gameplay update loop.
	 */
	public static void addActiveParticle(ListNode node) {
		ListUtil.linkAfter(activeList, node);
	}

	public static void addActiveData(GameObject ball) {
		addActiveParticle(ListUtil.getListNode(ball));
	}

	/**
	 * Activate a deferred particle.
	 */
	public static void addDeferredParticle(ListNode node) {
		ListUtil.linkAfter(deferredList, node);
	}

	public static void addDeferredData(GameObject ball) {
		addDeferredParticle(ListUtil.getListNode(ball));
	}

	public static void recordHit(int category) {
		if (category >= 0 && category < 6) {
			categoryHits[category]++;
			totalHits++;
		} else {
			totalMisses++;
		}
	}

	public static void recordMiss(int category) {
		if (category >= 0 && category < 6) {
			categoryMisses[category]++;
			totalMisses++;
		} else {
			totalMisses++;
		}
	}

	public static int getHitCount(int category) {
		return categoryHits[category];
	}

	public static int getMissCount(int category) {
		return categoryMisses[category];
	}

	public static int getTotalHits() {
		return totalHits;
	}

	public static int getTotalMisses() {
		return totalMisses;
	}

	/**
	 * Reset particle lists and attach all particles to the transient list.
	 */
	private static void resetParticleLists() {
		ListUtil.initSelf(deferredList);
		ListUtil.initSelf(activeList);
		ListUtil.initSelf(transientList);
		for (int i = 0; i < particles.length; i++) {
			particles[i].item.active = false;
			ListUtil.reset(particles[i]);
			ListUtil.insertBefore(transientList, particles[i]);
		}
	}

	/**
	 * Reset tree slots and move all entries back into free list.
	 */
	private static void resetSlots() {
		ListUtil.initSelf(freeParticles);
		for (int i = 0; i < units.length; i++) {
			ListUtil.initSelf(units[i].getParticles());
		}
		for (int i = 0; i < slots.length; i++) {
			slots[i].getPayload().mover.active = false;
			ListUtil.reset(slots[i]);
			ListUtil.insertBefore(freeParticles, slots[i]);
		}
		CharCodec.debugList("free particles", freeParticles);
	}

	// Parses the raw structure blob into tables and links ranges/regions
	private static void loadStructures(int index) {
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		regionBase = 0;
		loadedBlockCount = loadedTileCount = loadedSpriteCount = loadedRangeCount = loadedRegionCount = loadedBarCount = 0;
		loadedFrameCount = loadedObjectCount = loadedSubCount = loadedMarkerCount = loadedPaletteCount = loadedVertexCount = 0;
		try {
			byte[] bytes = ResourceLoader.loadBytes(index);
			byteStream = new ByteArrayInputStream(bytes);
			dataStream = new DataInputStream(byteStream);
			dataStream.readInt();
			dataStream.readInt();
			groupDefs = new GroupDef[dataStream.readInt()];
			tileDefs = new LevelDef[dataStream.readInt()];
			spriteDefs = new LevelDef[dataStream.readInt()];
			rangeDefs = new RouteRange[dataStream.readInt()];
			regionDefs = new RouteDef[dataStream.readInt()];
			barDefs = new WaveDef[dataStream.readInt()];
			ruleDefs = new ColorScript[dataStream.readInt()];
			objectDefs = new MarkRollDef[dataStream.readInt()];
			subDefs = new MarkTimerDef[dataStream.readInt()];
			markerDefs = new ChainMarkDef[dataStream.readInt()];
			paletteDefs = new DangerCurve[dataStream.readInt()];
			vertexDefs = new ScheduleStep[40];
			while (((loadedBlockCount < groupDefs.length ? 1 : 0) | (loadedTileCount < tileDefs.length ? 1 : 0)
					| (loadedSpriteCount < spriteDefs.length ? 1 : 0)
					| (loadedRangeCount < rangeDefs.length ? 1 : 0) | (loadedRegionCount < regionDefs.length ? 1 : 0)
					| (loadedBarCount < barDefs.length ? 1 : 0) | (loadedFrameCount < ruleDefs.length ? 1 : 0)
					| (loadedObjectCount < objectDefs.length ? 1 : 0) | (loadedSubCount < subDefs.length ? 1 : 0)
					| (loadedMarkerCount < markerDefs.length ? 1 : 0)
					| (loadedPaletteCount < paletteDefs.length ? 1 : 0)) != 0) {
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
		int readInt = stream.readInt();
		switch (readInt) {
		case 110:
			tileDefs[loadedTileCount] = new LevelDef();
			tileDefs[loadedTileCount].posX = stream.readInt();
			tileDefs[loadedTileCount].posY = stream.readInt();
			tileDefs[loadedTileCount].width = stream.readInt();
			tileDefs[loadedTileCount].height = stream.readInt();
			tileDefs[loadedTileCount].time = stream.readInt();
			tileDefs[loadedTileCount].patternIndex = stream.readInt();
			tileDefs[loadedTileCount].scaleLimit = stream.readInt();
			tileDefs[loadedTileCount].defaultDelay = stream.readInt();
			tileDefs[loadedTileCount].bonusLimit = stream.readInt();
			loadedTileCount++;
			break;
		case 120:
			spriteDefs[loadedSpriteCount] = new LevelDef();
			spriteDefs[loadedSpriteCount].posX = stream.readInt();
			spriteDefs[loadedSpriteCount].posY = stream.readInt();
			spriteDefs[loadedSpriteCount].width = stream.readInt();
			spriteDefs[loadedSpriteCount].height = stream.readInt();
			loadedSpriteCount++;
			break;
		case 130:
			rangeDefs[loadedRangeCount] = new RouteRange();
			rangeDefs[loadedRangeCount].y = stream.readInt();
			rangeDefs[loadedRangeCount].z = stream.readInt();
			rangeDefs[loadedRangeCount].x = rangeDefs[loadedRangeCount].z - rangeDefs[loadedRangeCount].y + 1;
			loadedRangeCount++;
			break;
		case 140:
			regionDefs[loadedRegionCount] = new RouteDef();
			regionDefs[loadedRegionCount].id = stream.readInt();
			regionDefs[loadedRegionCount].count = stream.readInt();
			if (regionDefs[loadedRegionCount].count > 0) {
				regionDefs[loadedRegionCount].first = loadedVertexCount;
				regionDefs[loadedRegionCount].last = loadedVertexCount + regionDefs[loadedRegionCount].count - 1;
				regionBase = regionDefs[loadedRegionCount].first;
			} else {
				regionDefs[loadedRegionCount].first = -1;
				regionDefs[loadedRegionCount].last = -1;
			}
			loadedRegionCount++;
			break;
		case 150: {
			barDefs[loadedBarCount] = new WaveDef();
			barDefs[loadedBarCount].id = stream.readInt();
			byte[] buf = new byte[6];
			int count = 0;
			for (int j = 0; j < buf.length; j++) {
				byte readByte = stream.readByte();
				if (readByte > 0) {
					buf[count] = (byte) (readByte - 1);
					count++;
				}
			}
			barDefs[loadedBarCount].bytes = new byte[count];
			System.arraycopy(buf, 0, barDefs[loadedBarCount].bytes, 0, count);
			stream.readByte();
			stream.readByte();
			barDefs[loadedBarCount].width = stream.readInt();
			barDefs[loadedBarCount].height = stream.readInt();
			barDefs[loadedBarCount].originX = stream.readInt();
			barDefs[loadedBarCount].originY = stream.readInt();
			barDefs[loadedBarCount].frameCount = stream.readInt();
			if (barDefs[loadedBarCount].frameCount > 0) {
				barDefs[loadedBarCount].frameWidth = loadedVertexCount;
				barDefs[loadedBarCount].frameHeight = loadedVertexCount + barDefs[loadedBarCount].frameCount - 1;
				regionBase = barDefs[loadedBarCount].frameWidth;
			} else {
				barDefs[loadedBarCount].frameWidth = -1;
				barDefs[loadedBarCount].frameHeight = -1;
			}
			loadedBarCount++;
			break;
		}
		case 160: {
			vertexDefs[loadedVertexCount] = new ScheduleStep();
			vertexDefs[loadedVertexCount].x = stream.readInt();
			vertexDefs[loadedVertexCount].y = stream.readInt();
			vertexDefs[loadedVertexCount].kind = stream.readInt();
			int edge = stream.readInt();
			if (edge != -1) {
				edge += regionBase;
			}
			vertexDefs[loadedVertexCount].edge = edge;
			vertexDefs[loadedVertexCount].value = stream.readInt();
			vertexDefs[loadedVertexCount].index = loadedVertexCount;
			loadedVertexCount++;
			break;
		}
		case 170:
		case 171:
		case 172:
			ruleDefs[loadedFrameCount] = new ColorScript();
			ruleDefs[loadedFrameCount].format = readInt;
			ruleDefs[loadedFrameCount].height = stream.readInt();
			ruleDefs[loadedFrameCount].frameCount = stream.readInt();
			ruleDefs[loadedFrameCount].duration = stream.readInt();
			if (readInt == 170) {
				ruleDefs[loadedFrameCount].pixels = new byte[ruleDefs[loadedFrameCount].frameCount];
				for (int i = 0; i < ruleDefs[loadedFrameCount].frameCount; i++) {
					ruleDefs[loadedFrameCount].pixels[i] = stream.readByte();
				}
				for (int i = 0; i < (4 - ruleDefs[loadedFrameCount].frameCount % 4) % 4; i++) {
					stream.readByte();
				}
			} else {
				int count = 0;
				byte[] buf = new byte[ruleDefs[loadedFrameCount].duration];
				for (int j = 0; j < buf.length; j++) {
					buf[count] = stream.readByte();
					if (buf[count] != -125) {
						if (buf[count] >= 0) {
							ruleDefs[loadedFrameCount].format = 171;
						} else {
							ruleDefs[loadedFrameCount].format = 172;
							buf[count] = (byte) (-buf[count] - 1);
						}
						count++;
					}
					ruleDefs[loadedFrameCount].pixels = new byte[count];
					System.arraycopy(buf, 0, ruleDefs[loadedFrameCount].pixels, 0, count);
				}
			}
			loadedFrameCount++;
			break;
		case 180:
			groupDefs[loadedBlockCount] = new GroupDef();
			groupDefs[loadedBlockCount].id = stream.readInt();
			groupDefs[loadedBlockCount].count = stream.readInt();
			loadedBlockCount++;
			break;
		case 300:
			objectDefs[loadedObjectCount] = new MarkRollDef();
			objectDefs[loadedObjectCount].typeCode = readInt;
			objectDefs[loadedObjectCount].rollRange = stream.readInt();
			objectDefs[loadedObjectCount].tier4Limit = stream.readInt();
			objectDefs[loadedObjectCount].tier6Limit = stream.readInt();
			objectDefs[loadedObjectCount].tier3Limit = stream.readInt();
			objectDefs[loadedObjectCount].extraLimit = stream.readInt();
			objectDefs[loadedObjectCount].tier5Limit = stream.readInt();
			objectDefs[loadedObjectCount].tier0Limit = stream.readInt();
			objectDefs[loadedObjectCount].tier2Limit = stream.readInt();
			objectDefs[loadedObjectCount].tier1Limit = stream.readInt();
			objectDefs[loadedObjectCount].floorLimit = stream.readInt();
			loadedObjectCount++;
			break;
		case 310:
			subDefs[loadedSubCount] = new MarkTimerDef();
			subDefs[loadedSubCount].left = readInt;
			subDefs[loadedSubCount].top = stream.readInt();
			subDefs[loadedSubCount].right = stream.readInt();
			subDefs[loadedSubCount].bottom = stream.readInt();
			loadedSubCount++;
			break;
		case 320:
			markerDefs[loadedMarkerCount] = new ChainMarkDef();
			markerDefs[loadedMarkerCount].x = readInt;
			markerDefs[loadedMarkerCount].y = stream.readInt();
			markerDefs[loadedMarkerCount].width = stream.readInt();
			markerDefs[loadedMarkerCount].height = stream.readInt();
			markerDefs[loadedMarkerCount].speed = stream.readInt();
			markerDefs[loadedMarkerCount].frame = stream.readInt();
			markerDefs[loadedMarkerCount].flags = stream.readInt();
			loadedMarkerCount++;
			break;
		case 330:
			paletteDefs[loadedPaletteCount] = new DangerCurve();
			paletteDefs[loadedPaletteCount].base = readInt;
			paletteDefs[loadedPaletteCount].values = new int[16];
			for (int i = 0; i < paletteDefs[loadedPaletteCount].values.length; i++) {
				paletteDefs[loadedPaletteCount].values[i] = stream.readInt();
			}
			loadedPaletteCount++;
			break;
		default:
			throw new IOException(new StringBuffer().append("invalid structure id: ").append(readInt).toString());
		}
	}

	/** Release player nodes and retire every active and deferred particle. */
	public static void releaseRenderLists() {
		for (int i = 0; i < 5; i++) {
			TrackMotion.releaseNodes(SceneLoader.objects[i]);
		}
		ListNode next;
		for (ListNode node = activeList.prev; node != activeList; node = next) {
			next = node.prev;
			BallStates.die(node.item);
		}
		ListNode nextDeferred;
		for (ListNode deferred = deferredList.prev; deferred != deferredList; deferred = nextDeferred) {
			nextDeferred = deferred.prev;
			BallStates.die(deferred.item);
		}
	}

	/** Count paused players whose count is not 31. */
	public static int countActivePlayers() {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.objects[i].loaded && SceneLoader.objects[i].type != 31) {
				count++;
			}
		}
		return count;
	}

	/** Seek each counted player to the given value. */
	public static void applyToActivePlayers(int value) {
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.objects[i].loaded && SceneLoader.objects[i].type != 31) {
				TrackMotion.setMotionMode(value, SceneLoader.objects[i]);
			}
		}
	}

	/**
	 * Activate special mode and restart a free effect unit.
	 */
	public static void activateSpecial() {
		if (!specialActive) {
			GameState.setPendingState(0);
			specialActive = true;
			idleTimer = 7500;
			int slot = acquireUnit();
			if (slot != -1) {
				getUnit(slot).startSmoke();
			}
		}
	}

	private static void deactivateSpecial() {
		specialActive = false;
		idleTimer = 0;
		for (int i = 0; i < 8; i++) {
			if (units[i].emitter.active && 1 == units[i].getState()) {
				units[i].stop();
			}
		}
	}

	/**
	 * Start bullet-time if not running and reset a free effect unit.
	 */
	public static void activateBulletTime() {
		if (!slowMotion) {
			GameState.setPendingState(0);
			slowMotion = true;
			phaseTicks = 0;
			hitsAtStart = totalHits;
			timer = 3000;
			bonus = 0;
		}
		int slot = acquireUnit();
		if (slot != -1) {
			getUnit(slot).startDebris();
		}
	}

	private static void deactivateBulletTime() {
		slowMotion = false;
		phaseTicks = 0;
		hitsAtStart = 0;
		timer = 0;
		bonus = 0;
		for (int i = 0; i < 8; i++) {
			if (units[i].emitter.active && 0 == units[i].getState()) {
				units[i].stop();
			}
		}
	}

	/*===========================================================================*/
	/*=== Gameplay loop =========================================================*/
	/*===========================================================================*/
	/**
	 * Advance the bullet-time phase; returns false when the tick was rolled back.
	 */
	public static boolean tickBulletTime() {
		boolean advanced = true;
		phaseTicks++;
		bonus += 100;
		if (hitsAtStart > 0) {
			if (FixedMath.ratio(0, FixedMath.toFixed(hitsAtStart), FixedMath.toFixed(phaseTicks)) >= 307) {
				if (timer <= 0) {
					deactivateBulletTime();
				} else {
					advanced = false;
					phaseTicks--;
				}
			}
		} else {
			deactivateBulletTime();
		}
		return advanced;
	}

	/**
	 * Update all active particle and player actors.
	 */
	private static void updateWorld(FrameContext frame) {
		Cannon.update(frame);
		BallStates.updateTrack(deferredList, frame);
		BallStates.updateTrack(activeList, frame);
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.objects[i].loaded) {
				TrackMotion.update(frame, SceneLoader.objects[i]);
			}
		}
		for (int i = 0; i < 16; i++) {
			if (SceneLoader.entries[i].isActive() && 0 != SceneLoader.entries[i].getState()) {
				SceneLoader.entries[i].updateShake(frame);
			}
		}
		for (int i = 0; i < 4; i++) {
			if (emitters[i].circle.active) {
				emitters[i].advance(frame);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (units[i].emitter.active) {
				units[i].update(frame);
			}
		}
		ScoreHud.updateEffects(frame);
	}

	/**
	 * Sweep test between two particles; returns the hit time or Integer.MIN_VALUE.
	 */
	public static int testParticleCollision(GameObject ball, GameObject other, int elapsed) {
		positionA[0] = ball.prevX;
		positionA[1] = ball.prevY;
		sizeA[0] = ball.x;
		sizeA[1] = ball.y;
		positionB[0] = other.prevX;
		positionB[1] = other.prevY;
		sizeB[0] = other.x;
		sizeB[1] = other.y;
		if (CollisionMath.sweepCollide(positionA, sizeA, positionB, sizeB, ball.radius, other.radius, elapsed)) {
			return CollisionMath.hitTime;
		}
		return Integer.MIN_VALUE;
	}

	private static boolean emitterHits(Blast emitter, GameObject ball, int elapsed) {
		return SegmentIntersect.withinRadius(emitter.circle.x, emitter.circle.y, emitter.circle.radius, ball.x,
				ball.y, ball.radius);
	}

	private static int emitterCollision(BonusWheel wheel, GameObject ball, int elapsed) {
		positionA[0] = wheel.getPos().posX;
		positionA[1] = wheel.getPos().posY;
		sizeA[0] = wheel.getPos().posX;
		sizeA[1] = wheel.getPos().posY;
		positionB[0] = ball.prevX;
		positionB[1] = ball.prevY;
		sizeB[0] = ball.x;
		sizeB[1] = ball.y;
		return CollisionMath.sweepCollide(positionA, sizeA, positionB, sizeB, wheel.getRadius(), ball.radius,
				elapsed) ? CollisionMath.hitTime : Integer.MIN_VALUE;
	}

	/**
	 * Perform particle-versus-player and particle-versus-wheel intersection tests.
	 */
	private static void handleCollisions(FrameContext frame) {
		int found = 0;
		ListNode node = activeList.prev;
		ListNode activeHead = activeList;
		while (node != activeList) {
			ListNode next = node.prev;
			int hitAny = 0;
			Wall seg = null;
			int bestDist = 0;
			int spare = 0;
			int startNext = frame.elapsed;
			for (int i = 0; i < 10; i++) {
				if (SceneLoader.slots[i].active) {
					Drawer.getStart(node.item, startPos);
					Drawer.getEnd(node.item, endPos);
					Position[] segs = new Position[] { SceneLoader.slots[i].start, SceneLoader.slots[i].end };
					if (SegmentIntersect.intersectPath(tempVecA, tempVecB, segs, 1, startPos, endPos)) {
						if (hitAny != 0) {
							Drawer.getStart(node.item, tempVecC);
							FixedMath.subtract(deltaVec, tempVecA, tempVecC);
							int dist = FixedMath.length(deltaVec);
							if (dist < bestDist) {
								hitPoint.copyFrom(tempVecA);
								hitNormal.copyFrom(tempVecB);
								bestDist = dist;
								seg = SceneLoader.slots[i];
							}
						} else {
							hitAny = 1;
							hitPoint.copyFrom(tempVecA);
							hitNormal.copyFrom(tempVecB);
							Drawer.getStart(node.item, tempVecC);
							FixedMath.subtract(deltaVec, tempVecA, tempVecC);
							bestDist = FixedMath.length(deltaVec);
							seg = SceneLoader.slots[i];
						}
					}
				}
			}
			if (hitAny != 0) {
				FixedMath.normalize(hitNormal);
				BallStates.bounceOffWall(node.item, hitPoint, hitNormal, seg, frame);
			}
			if (node.item.active) {
				Track unusedPlayer = null;
				ListNode bestNode = null;
				Track bestPlayer = null;
				int hits = 0;
				int bestValue = frame.elapsed;
				// stops at the first player that is not paused
				for (int p = 0; p < 5 && SceneLoader.objects[p].loaded; p++) {
					frame.track = SceneLoader.objects[p];
					if (frame.track.type != 31) {
						int limit = TrackMotion.lastSegIndex(frame.track);
						ListNode owner = frame.track.owner;
						ListNode head = owner.prev;
						while (head != owner) {
							ListNode nextWalk = head.prev;
							if (14 != head.item.state && head.item.segment < limit) {
								int hitValue = testParticleCollision(node.item, head.item, frame.elapsed);
								if (hitValue != Integer.MIN_VALUE) {
									if (++hits == 1) {
										bestNode = head;
										bestPlayer = SceneLoader.objects[p];
										bestValue = hitValue;
									} else if (hitValue < bestValue) {
										bestNode = head;
										bestPlayer = SceneLoader.objects[p];
										bestValue = hitValue;
									}
								}
							}
							head = nextWalk;
						}
						continue;
					}
					Drawer.getStart(node.item, tempVecC);
					Drawer.getEnd(node.item, tempVecD);
					if (SegmentIntersect.intersectSegments(tempVecA, frame.track.entranceA, frame.track.entranceB,
							tempVecC, tempVecD)) {
						unusedPlayer = frame.track;
					}
				}
				frame.track = null;
				if (bestNode != null) {
					BallStates.applyCollision(bestNode.item, node.item, bestPlayer, frame, bestValue);
				} else if (unusedPlayer != null) {
					BallStates.sendIntoChute(node.item, unusedPlayer, frame, frame.elapsed);
				} else {
					if (GapQueue.poolIndex != 0) {
						for (int entryIdx = 0; entryIdx < GapQueue.poolIndex; entryIdx++) {
							Gap entry = GapQueue.pool[entryIdx];
							int particleIndex = getParticleIndex(entry.ball);
							if (!BallStates.hasPassedGap(node.item, particleIndex)) {
								frame.track = entry.track;
								if (entry.ball.item.afterGap == 1) {
									Drawer.getEnd(node.item, tempVecD);
									Cannon.getCenter(tempVecE);
									if (BallStates.crossesGap(entry.ball.item, tempVecE, tempVecD, frame)) {
										BallStates.addPassedGap(node.item, particleIndex);
									}
								}
							}
							frame.track = null;
						}
					}
					if (node.item.active) {
						BonusWheel wheel = null;
						int wheelHits = 0;
						for (int w = 0; w < 16; w++) {
							if (SceneLoader.entries[w].isActive()
									&& (2 == SceneLoader.entries[w].getState() || 3 == SceneLoader.entries[w].getState())) {
								int hitDist = emitterCollision(SceneLoader.entries[w], node.item, frame.elapsed);
								if (hitDist != Integer.MIN_VALUE) {
									if (++wheelHits == 1) {
										wheel = SceneLoader.entries[w];
										bestValue = hitDist;
									} else if (hitDist < bestValue) {
										wheel = SceneLoader.entries[w];
										bestValue = hitDist;
									}
								}
							}
						}
						if (wheelHits > 0) {
							FixedMath.normalize(hitNormal);
							wheel.onHit(node.item);
						}
					}
				}
			}
			node = next;
		}
		for (int i = 0; i < 4; i++) {
			Blast emitter = emitters[i];
			if (emitter.circle.active && emitter.circle.radius > 0) {
				for (int j = 0; j < 5 && SceneLoader.objects[j].loaded; j++) {
					frame.track = SceneLoader.objects[j];
					if (frame.track.type != 31) {
						ListNode owner = frame.track.owner;
						ListNode head = owner.prev;
						while (head != owner) {
							ListNode nextHead = head.prev;
							if (emitterHits(emitter, head.item, frame.elapsed)) {
								nextHead = BallStates.hitByBlast(head.item, emitter, frame, 0);
							}
							head = nextHead;
						}
					}
				}
				frame.track = null;
			}
		}
	}

	/**
	 * Second update pass over spinner, players, particles, wheels and units.
	 */
	private static void updateAttachments(FrameContext frame) {
		Cannon.updateAll(frame);
		for (int i = 0; i < 5; i++) {
			TrackMotion.lateUpdate(frame, SceneLoader.objects[i]);
		}
		BallStates.lateUpdateTrack(deferredList, frame);
		BallStates.lateUpdateTrack(activeList, frame);
		BonusWheel[] wheels = SceneLoader.entries;
		for (int i = 0; i < 16; i++) {
			if (wheels[i].isActive() && 0 != wheels[i].getState()) {
				wheels[i].onUpdate(frame);
			}
		}
		for (int i = 0; i < 8; i++) {
			if (units[i].emitter.active) {
				units[i].updateParticles();
			}
		}
	}

	/**
	 * Check that no paused player has a positive speed limit.
	 */
	private static boolean allPlayersIdle(Track[] players) {
		boolean idle = true;
		for (int i = 0; i < players.length; i++) {
			if (players[i].loaded && players[i].progress > 0) {
				idle = false;
				break;
			}
		}
		return idle;
	}

	public static void update(FrameContext frame) {
		frame.seconds = FixedMath.div(FixedMath.toFixed(frame.elapsed), FixedMath.toFixed(1000));
		updateWorld(frame);
		handleCollisions(frame);
		updateAttachments(frame);
		StageController.tick(frame);
		if (isSlowMotion()) {
			if (timer > 0) {
				timer -= frame.elapsed;
			} else {
				deactivateBulletTime();
			}
			if (bonus > 0) {
				bonus -= frame.elapsed;
			}
		}
		if (isSpecialActive()) {
			if (allPlayersIdle(SceneLoader.objects)) {
				applyToActivePlayers(0);
				deactivateSpecial();
			} else if (idleTimer > 0) {
				idleTimer -= frame.elapsed;
			} else {
				deactivateSpecial();
			}
		}
		ScoreHud.update(frame);
	}

	/**
	 * Compose the full world snapshot and display to the screen.
	 */
	public static void render(Graphics graphics) {
		Graphics screen = graphics;
		if (Assets.sharedImage == null) {
			Assets.sharedImage = Image.createImage(GameMain.bufferWidth, GameMain.bufferHeight);
			Graphics offscreen = Assets.sharedImage.getGraphics();
			offscreen.setColor(0);
			offscreen.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
			LevelBackground.paint(offscreen);
			for (int i = 0; i < 10; i++) {
				if (SceneLoader.slots[i].active) {
					SceneLoader.slots[i].render(offscreen);
				}
			}
			for (int i = 0; i < 5; i++) {
				if (SceneLoader.objects[i].loaded) {
					Renderer.paintLayers(SceneLoader.objects[i], offscreen);
				}
			}
			for (int i = 0; i < 16; i++) {
				if (SceneLoader.entries[i].state == 0) {
					SceneLoader.entries[i].drawHub(offscreen);
				}
			}
			for (int i = 0; i < 5; i++) {
				if (SceneLoader.objects[i].loaded) {
					Hole anim = SceneLoader.objects[i].hole;
					if (anim.isPlaying()) {
						Assets.gemSprite.drawWithAnchor(offscreen, anim.posX, anim.posY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
		}
		for (int i = 0; i < 6; i++) {
			categoryHits[i] = 0;
			categoryMisses[i] = 0;
		}
		totalHits = 0;
		totalMisses = 0;
		graphics.drawImage(Assets.sharedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < 16; i++) {
			if (SceneLoader.entries[i].isActive() && 0 != SceneLoader.entries[i].getState()) {
				SceneLoader.entries[i].draw(graphics);
			}
		}
		for (int i = 0; i < 5; i++) {
			if (SceneLoader.objects[i].loaded) {
				Renderer.paintScene(graphics, SceneLoader.objects[i]);
			}
		}
		BallStates.renderTrack(activeList, graphics);
		BallStates.renderTrack(deferredList, graphics);
		Cannon.render(graphics);
		for (int i = 0; i < 8; i++) {
			if (units[i].emitter.active) {
				units[i].drawParticles(graphics);
			}
		}
		ScoreHud.draw(graphics);
		ScorePopups.renderActors(graphics);
	}
}
