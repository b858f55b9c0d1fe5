/**
 * Holds per-stage tuning for random marks and danger, plus running stage counters, all in static
 * state. loadStage must run first: it picks the level's roll, timing, chain and danger tables or
 * built-in defaults, seeds the hold timer and clears counters. assignRoutes then hands route
 * definitions to the scene's tracks. tick advances play time, the survival speed ramp and the
 * random hold timer each frame, while the roll methods compare MathUtil.randomRange(0, 1024)
 * against the selected tables.
 */
public class StageController
{
    /**
     * Built-in tables, created once by initDefaults and used when the level gives an index of -1
     * or no level exists.
     */
    private static MarkRollDef defaultMarkRolls;
    private static MarkTimerDef defaultMarkTiming;
    private static ChainMarkDef defaultChainMarks;
    private static DangerCurve defaultDangerCurve;
    private static LevelDef currentLevel;
    private static RouteRange currentRoutes;
    /**
     * Tables in force for the current stage, either GameWorld entries chosen by the level or the
     * defaults above.
     */
    private static MarkRollDef markRolls;
    private static MarkTimerDef markTiming;
    private static ChainMarkDef chainMarks;
    private static DangerCurve dangerCurve;
    /**
     * Countdown in ctx.elapsed units to the next hold roll; holdCount counts outstanding holds,
     * raised by acquireHold or a hit in tick and lowered by releaseHold.
     */
    private static int holdTimer;
    private static int holdCount;
    private static int playTime;
    /**
     * The count fields only grow through their add methods; bestChain and bestCombo keep the
     * largest value reported.
     */
    private static int chainCount;
    private static int comboBonusCount;
    private static int bankChuteCount;
    private static int gapShotCount;
    private static int bestChain;
    private static int bestCombo;
    private static int spareCounter;
    /**
     * speedRampTimer counts down to the next survival step; speedRamp is the accumulated bonus
     * returned by getSpeedRamp.
     */
    private static int speedRampTimer;
    private static int speedRamp;

    private static void initDefaults()
    {
        defaultMarkRolls = new MarkRollDef();
        defaultMarkRolls.typeCode = 300;
        defaultMarkRolls.rollRange = 1024;

        // Descending thresholds tested by rollTier from the top; a roll above a limit picks that
        // tier, so 600 lands in tier 3 (above 491, not above 737).
        defaultMarkRolls.tier4Limit = 880;
        defaultMarkRolls.tier6Limit = 737;
        defaultMarkRolls.tier3Limit = 491;
        defaultMarkRolls.extraLimit = 491;
        defaultMarkRolls.tier5Limit = 368;
        defaultMarkRolls.tier0Limit = 245;
        defaultMarkRolls.tier2Limit = 122;
        defaultMarkRolls.tier1Limit = 0;
        defaultMarkRolls.floorLimit = 0;

        defaultMarkTiming = new MarkTimerDef();
        defaultMarkTiming.typeCode = 310;
        // rollInterval draws the hold delay between these bounds; rollChance compares chance with
        // a 0 to 1024 roll.
        defaultMarkTiming.minInterval = 5000;
        defaultMarkTiming.maxInterval = 15000;
        defaultMarkTiming.chance = 512;

        defaultChainMarks = new ChainMarkDef();
        defaultChainMarks.typeCode = 320;
        // Chances rise with chain level; level 5 and above uses longChainChance.
        defaultChainMarks.chain0Chance = 10;
        defaultChainMarks.chain1Chance = 40;
        defaultChainMarks.chain2Chance = 163;
        defaultChainMarks.chain3Chance = 327;
        defaultChainMarks.chain4Chance = 655;
        defaultChainMarks.longChainChance = 1024;

        defaultDangerCurve = new DangerCurve();
        defaultDangerCurve.typeCode = 330;
        // Pairs of (start, chance): 512 to 0, 716 to 512, 819 to 716, 921 to 1024; the zero start
        // after 921 ends the list, so the last band runs to 1024.
        defaultDangerCurve.values[0] = 512;
        defaultDangerCurve.values[1] = 0;
        defaultDangerCurve.values[2] = 716;
        defaultDangerCurve.values[3] = 512;
        defaultDangerCurve.values[4] = 819;
        defaultDangerCurve.values[5] = 716;
        defaultDangerCurve.values[6] = 921;
        defaultDangerCurve.values[7] = 1024;
        defaultDangerCurve.values[8] = 0;
        defaultDangerCurve.values[9] = 0;
        defaultDangerCurve.values[10] = 0;
        defaultDangerCurve.values[11] = 0;
        defaultDangerCurve.values[12] = 0;
        defaultDangerCurve.values[13] = 0;
        defaultDangerCurve.values[14] = 0;
        defaultDangerCurve.values[15] = 0;
    }

    public static boolean hasWalls()
    {
        Wall[] walls = SceneLoader.walls;
        // Returns at the first active wall; an empty array gives false.
        for (int i = 0; i < walls.length; i++)
        {
            if (walls[i].active)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean hasChutes()
    {
        Track[] tracks = SceneLoader.tracks;
        for (int i = 0; i < tracks.length; i++)
        {
            if (tracks[i].loaded && tracks[i].type == 31)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean hasWheels(int state)
    {
        BonusWheel[] wheels = SceneLoader.wheels;
        int count = 0;
        // State 2 needs one active matching wheel, state 0 needs two, and any other state always
        // gives false.
        for (int i = 0; i < wheels.length; i++)
        {
            if (wheels[i].isActive() && wheels[i].state == state)
            {
                if (state == 2)
                    return true;
                if (state == 0)
                {
                    count++;
                    if (count >= 2)
                        return true;
                }
            }
        }

        return false;
    }

    public static void loadStage(int stageIndex)
    {
        currentLevel = GameWorld.levelDefs[stageIndex];

        // Defaults are built on the first load only; later loads reuse the same objects.
        if (defaultMarkRolls == null)
        {
            initDefaults();
        }

        if (currentLevel != null)
        {
            currentRoutes = GameWorld.routeRanges[currentLevel.routeRangeIndex];
            if (currentLevel.markRollIndex == -1)
                markRolls = defaultMarkRolls;
            else
                markRolls = GameWorld.markRollDefs[currentLevel.markRollIndex];

            if (currentLevel.markTimerIndex == -1)
                markTiming = defaultMarkTiming;
            else
                markTiming = GameWorld.markTimerDefs[currentLevel.markTimerIndex];

            if (currentLevel.chainMarkIndex == -1)
                StageController.chainMarks = defaultChainMarks;
            else
                StageController.chainMarks = GameWorld.chainMarkDefs[currentLevel.chainMarkIndex];

            if (currentLevel.dangerCurveIndex == -1)
                dangerCurve = defaultDangerCurve;
            else
                dangerCurve = GameWorld.dangerCurves[currentLevel.dangerCurveIndex];
        }
        else
        {
            currentRoutes = null;
            markRolls = defaultMarkRolls;
            markTiming = defaultMarkTiming;
            StageController.chainMarks = defaultChainMarks;
            dangerCurve = defaultDangerCurve;
        }
        // Must follow the table choice because rollInterval reads markTiming; resetCounters also
        // zeroes holdCount, so no hold carries into the new stage.
        holdTimer = rollInterval();
        resetCounters();
    }

    private static void resetCounters()
    {
        playTime = 0;
        chainCount = 0;
        comboBonusCount = 0;
        bankChuteCount = 0;
        gapShotCount = 0;
        bestChain = 0;
        bestCombo = 0;
        speedRampTimer = 0;
        speedRamp = 0;
        spareCounter = 0;
        holdCount = 0;
    }

    public static void assignRoutes()
    {
        // Clears the stage counters again, so calling this after loadStage restarts the
        // statistics.
        resetCounters();

        // A null range (no level) or a negative first index assigns nothing.
        if (currentRoutes != null && currentRoutes.first >= 0)
        {
            int trackIndex = 0;
            for (int i = 0; i < currentRoutes.count; i++)
            {
                RouteDef route = GameWorld.routeDefs[currentRoutes.first + i];

                // skip chutes (type 31); at most the first five tracks are used
                Track track;
                // Skips chute tracks; only indices 0 to 4 are read, and reaching 5 stops even with
                // routes left. With tracks 0 and 2 as chutes, two routes go to tracks 1 and 3.
                for (track = SceneLoader.tracks[trackIndex];
                     track.type == 31;
                     track = SceneLoader.tracks[trackIndex])
                {
                    if (++trackIndex >= 5)
                        return;
                }

                TrackMotion.setRoute(route, track);
                if (++trackIndex >= 5)
                    return;
            }
        }
    }

    static int getSpeedScale()
    {
        // The scale feeds MotionModes target speeds and the survival ramp step in tick.
        if (currentLevel != null)
        {
            return currentLevel.speedScale;
        }
        return 1024;
    }

    static int getScoreTarget()
    {
        if (currentLevel != null)
        {
            return currentLevel.scoreTarget;
        }
        return 1000;
    }

    public static int getParTime()
    {
        if (currentLevel != null)
        {
            return currentLevel.parTime;
        }
        return TrackConfig.defaultParTime;
    }

    public static int getSpeedRamp()
    {
        return speedRamp;
    }

    public static int getPlayTime()
    {
        return playTime;
    }

    public static void addBankChuteCount(int amount)
    {
        bankChuteCount += amount;
    }

    public static int getGapShotCount()
    {
        return gapShotCount;
    }

    public static void addGapShotCount(int amount)
    {
        gapShotCount += amount;
    }

    public static void addChainCount(int amount)
    {
        chainCount += amount;
    }

    public static void addComboBonusCount(int amount)
    {
        comboBonusCount += amount;
    }

    public static int getBestChain()
    {
        return bestChain;
    }

    public static void updateBestChain(int value)
    {
        if (value > bestChain)
        {
            bestChain = value;
        }
    }

    public static int getBestCombo()
    {
        return bestCombo;
    }

    public static void updateBestCombo(int value)
    {
        if (value > bestCombo)
        {
            bestCombo = value;
        }
    }

    static int rollTier()
    {
        // Returns -1 without a table or when the roll is not above tier1Limit; with defaults, 900
        // gives tier 4 and 200 gives tier 2.
        int tier = -1;
        if (markRolls != null)
        {
            int roll = MathUtil.randomRange(0, 1024);
            if (roll > markRolls.tier4Limit)
            {
                tier = 4;
            }
            else if (roll > markRolls.tier6Limit)
            {
                tier = 6;
            }
            else if (roll > markRolls.tier3Limit)
            {
                tier = 3;
            }
            else if (roll > markRolls.tier5Limit)
            {
                tier = 5;
            }
            else if (roll > markRolls.tier0Limit)
            {
                tier = 0;
            }
            else if (roll > markRolls.tier2Limit)
            {
                tier = 2;
            }
            else if (roll > markRolls.tier1Limit)
            {
                tier = 1;
            }
        }
        return tier;
    }

    static int rollInterval()
    {
        // Returns 0 without a table, which makes tick roll again on the next frame.
        int interval = 0;
        if (markTiming != null)
        {
            interval = MathUtil.randomRange(markTiming.minInterval, markTiming.maxInterval);
        }
        return interval;
    }

    static boolean rollChance()
    {
        boolean hit = false;
        if (markTiming != null)
        {
            hit = (MathUtil.randomRange(0, 1024) < markTiming.chance);
        }
        return hit;
    }

    static boolean rollChainMark(int chainLevel)
    {
        boolean hit = false;
        // Levels 0 to 4 have their own chance, 5 and up share longChainChance, and a negative
        // level matches no case and returns false; level 2 with defaults hits on a roll below 163.
        if (chainMarks != null)
        {
            int roll = MathUtil.randomRange(0, 1024);
            if (chainLevel < 5)
            {
                switch (chainLevel)
                {
                    case 0:
                        hit = (roll < chainMarks.chain0Chance);
                        break;
                    case 1:
                        hit = (roll < chainMarks.chain1Chance);
                        break;
                    case 2:
                        hit = (roll < chainMarks.chain2Chance);
                        break;
                    case 3:
                        hit = (roll < chainMarks.chain3Chance);
                        break;
                    case 4:
                        hit = (roll < chainMarks.chain4Chance);
                        break;
                }
            }
            else
            {
                hit = (roll < chainMarks.longChainChance);
            }
        }
        return hit;
    }

    // values holds (start, chance) pairs; a start lower than the previous one ends the list
    static boolean rollDangerMark(int progress)
    {
        boolean hit = false;
        if (dangerCurve != null)
        {
            int chance = 0;
            // Finds the band holding progress: a band ends at the next start, except the last,
            // seen when the next start is lower, which runs to 1024. With defaults, progress 750
            // gets chance 512, and below 512 the chance stays 0. Reads values up to index 14.
            for (int i = 0; i < 14; i += 2)
            {
                if (dangerCurve.values[i] > dangerCurve.values[i+2])
                {
                    if (dangerCurve.values[i] <= progress && progress < 1024)
                    {
                        chance = dangerCurve.values[i+1];
                    }
                    break;
                }
                if (dangerCurve.values[i] <= progress)
                {
                    if (progress < dangerCurve.values[i+2])
                    {
                        chance = dangerCurve.values[i+1];
                        break;
                    }
                }
            }
            if (MathUtil.randomRange(0, 1024) < chance)
            {
                hit = true;
            }
            return hit;
        }
        return hit;
    }

    static int findDangerLevel(int progress)
    {
        // Returns the index of the matched band's chance entry (1, 3, 5...), not the chance; 0
        // below the first start or outside every band. With defaults, 750 gives 3 and 950 gives 7.
        int level = 0;
        if (dangerCurve != null)
        {
            if (progress >= dangerCurve.values[0])
            {
                for (int i = 0; i < 14; i += 2)
                {
                    if (dangerCurve.values[i] > dangerCurve.values[i+2])
                    {
                        if (dangerCurve.values[i] <= progress && progress < 1024)
                        {
                            level = i+1;
                            break;
                        }
                        break;
                    }
                    if (dangerCurve.values[i] <= progress && progress < dangerCurve.values[i+2])
                    {
                        level = i+1;
                        break;
                    }
                }
            }
            else
            {
                level = 0;
            }
        }

        return level;
    }

    static void acquireHold()
    {
        holdCount++;
    }

    static boolean isHeld()
    {
        // Holds nest: each acquireHold or successful tick roll needs its own releaseHold before
        // this turns false.
        return 0 < holdCount;
    }

    static void releaseHold()
    {
        if (holdCount > 0)
            holdCount--;
        if (holdCount < 0)
            holdCount = 0;
    }

    static void tick(FrameContext ctx)
    {
        // Play time stands still in states 12 and 8.
        if (12 != GameState.getState() && 8 != GameState.getState())
        {
            playTime += ctx.seconds;
        }
        // In survival the ramp grows by 7/10 of the speed scale every 30000 elapsed units; the
        // timer starts at 0, so the first step lands on the first tick, and scale 1024 adds 716
        // per step.
        if (3 == ScreenManager.world)
        {
            if (speedRampTimer <= 0)
            {
                speedRampTimer = 30000;
                speedRamp += 7 * getSpeedScale() / 10;
            }
            else
            {
                speedRampTimer -= ctx.elapsed;
            }
        }
        // On expiry a hit from rollChance adds one hold (defaults: roll below 512), and a new
        // interval is drawn either way.
        if (holdTimer <= 0)
        {
            boolean triggered = rollChance();
            holdCount += (triggered ? 1 : 0);
            holdTimer = rollInterval();
        }
        else
        {
            holdTimer -= ctx.elapsed;
        }
    }
}
