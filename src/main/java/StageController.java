public class StageController
{
    private static MarkRollDef defaultTier;
    private static MarkTimerDef defaultSpawn;
    private static ChainMarkDef defaultHazard;
    private static DangerCurve defaultPattern;
    private static LevelDef currentStage;
    private static RouteRange currentWave;
    private static MarkRollDef tierRanges;
    private static MarkTimerDef spawnRanges;
    private static ChainMarkDef hazardRanges;
    private static DangerCurve patternRanges;
    private static int spawnTimer;
    private static int holdCount;
    private static int distanceTravelled;
    private static int bonusCounter;
    private static int multiplierCounter;
    private static int pendingPoints;
    private static int pickupCounter;
    private static int peakValue;
    private static int highestValue;
    private static int spareCounter;
    private static int bonusTimer;
    private static int scoreTotal;

    private static void initDefaults()
    {
        defaultTier = new MarkRollDef();
        defaultTier.typeCode = 300;
        defaultTier.rollRange = 1024;

        defaultTier.tier4Limit = 880;
        defaultTier.tier6Limit = 737;
        defaultTier.tier3Limit = 491;
        defaultTier.extraLimit = 491;
        defaultTier.tier5Limit = 368;
        defaultTier.tier0Limit = 245;
        defaultTier.tier2Limit = 122;
        defaultTier.tier1Limit = 0;
        defaultTier.floorLimit = 0;

        defaultSpawn = new MarkTimerDef();
        defaultSpawn.left = 310;
        defaultSpawn.top = 5000;
        defaultSpawn.right = 15000;
        defaultSpawn.bottom = 512;

        defaultHazard = new ChainMarkDef();
        defaultHazard.x = 320;
        defaultHazard.y = 10;
        defaultHazard.width = 40;
        defaultHazard.height = 163;
        defaultHazard.speed = 327;
        defaultHazard.frame = 655;
        defaultHazard.flags = 1024;

        defaultPattern = new DangerCurve();
        defaultPattern.base = 330;
        defaultPattern.values[0] = 512;
        defaultPattern.values[1] = 0;
        defaultPattern.values[2] = 716;
        defaultPattern.values[3] = 512;
        defaultPattern.values[4] = 819;
        defaultPattern.values[5] = 716;
        defaultPattern.values[6] = 921;
        defaultPattern.values[7] = 1024;
        defaultPattern.values[8] = 0;
        defaultPattern.values[9] = 0;
        defaultPattern.values[10] = 0;
        defaultPattern.values[11] = 0;
        defaultPattern.values[12] = 0;
        defaultPattern.values[13] = 0;
        defaultPattern.values[14] = 0;
        defaultPattern.values[15] = 0;
    }

    public static boolean hasActiveEntry()
    {
        Wall[] slots = SceneLoader.slots;
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i].active)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean hasFinishedEntry()
    {
        Track[] objects = SceneLoader.objects;
        for (int i = 0; i < objects.length; i++)
        {
            if (objects[i].loaded && objects[i].type == 31)
            {
                return true;
            }
        }

        return false;
    }

    public static boolean hasMatchingEntry(int state)
    {
        BonusWheel[] entries = SceneLoader.entries;
        int count = 0;
        for (int i = 0; i < entries.length; i++)
        {
            if (entries[i].isActive() && entries[i].state == state)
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
        currentStage = GameWorld.tileDefs[stageIndex];

        if (defaultTier == null)
        {
            initDefaults();
        }

        if (currentStage != null)
        {
            currentWave = GameWorld.rangeDefs[currentStage.posY];
            if (currentStage.width == -1)
                tierRanges = defaultTier;
            else
                tierRanges = GameWorld.objectDefs[currentStage.width];

            if (currentStage.height == -1)
                spawnRanges = defaultSpawn;
            else
                spawnRanges = GameWorld.subDefs[currentStage.height];

            if (currentStage.time == -1)
                StageController.hazardRanges = defaultHazard;
            else
                StageController.hazardRanges = GameWorld.markerDefs[currentStage.time];

            if (currentStage.patternIndex == -1)
                patternRanges = defaultPattern;
            else
                patternRanges = GameWorld.paletteDefs[currentStage.patternIndex];
        }
        else
        {
            currentWave = null;
            tierRanges = defaultTier;
            spawnRanges = defaultSpawn;
            StageController.hazardRanges = defaultHazard;
            patternRanges = defaultPattern;
        }
        spawnTimer = rollInterval();
        resetCounters();
    }

    private static void resetCounters()
    {
        distanceTravelled = 0;
        bonusCounter = 0;
        multiplierCounter = 0;
        pendingPoints = 0;
        pickupCounter = 0;
        peakValue = 0;
        highestValue = 0;
        bonusTimer = 0;
        scoreTotal = 0;
        spareCounter = 0;
        holdCount = 0;
    }

    public static void spawnWave()
    {
        resetCounters();

        if (currentWave != null && currentWave.y >= 0)
        {
            int idx = 0;
            for (int i = 0; i < currentWave.x; i++)
            {
                RouteDef region = GameWorld.regionDefs[currentWave.y + i];

                // skip objects whose count is 31; at most the first five objects are used
                Track target;
                for (target = SceneLoader.objects[idx];
                     target.type == 31;
                     target = SceneLoader.objects[idx])
                {
                    if (++idx >= 5)
                        return;
                }

                TrackMotion.setRoute(region, target);
                if (++idx >= 5)
                    return;
            }
        }
    }

    static int getScaleLimit()
    {
        if (currentStage != null)
        {
            return currentStage.scaleLimit;
        }
        return 1024;
    }

    static int getDefaultDelay()
    {
        if (currentStage != null)
        {
            return currentStage.defaultDelay;
        }
        return 1000;
    }

    public static int getBonusLimit()
    {
        if (currentStage != null)
        {
            return currentStage.bonusLimit;
        }
        return TrackConfig.delayLong;
    }

    public static int getScoreTotal()
    {
        return scoreTotal;
    }

    public static int getDistanceTravelled()
    {
        return distanceTravelled;
    }

    public static void addPendingPoints(int amount)
    {
        pendingPoints += amount;
    }

    public static int getPickupCount()
    {
        return pickupCounter;
    }

    public static void addPickupCount(int amount)
    {
        pickupCounter += amount;
    }

    public static void addBonusCount(int amount)
    {
        bonusCounter += amount;
    }

    public static void addMultiplier(int amount)
    {
        multiplierCounter += amount;
    }

    public static int getPeakValue()
    {
        return peakValue;
    }

    public static void updatePeakValue(int value)
    {
        if (value > peakValue)
        {
            peakValue = value;
        }
    }

    public static int getHighestValue()
    {
        return highestValue;
    }

    public static void updateHighestValue(int value)
    {
        if (value > highestValue)
        {
            highestValue = value;
        }
    }

    static int rollTier()
    {
        int tier = -1;
        if (tierRanges != null)
        {
            int roll = MathUtil.randomRange(0, 1024);
            if (roll > tierRanges.tier4Limit)
            {
                tier = 4;
            }
            else if (roll > tierRanges.tier6Limit)
            {
                tier = 6;
            }
            else if (roll > tierRanges.tier3Limit)
            {
                tier = 3;
            }
            else if (roll > tierRanges.tier5Limit)
            {
                tier = 5;
            }
            else if (roll > tierRanges.tier0Limit)
            {
                tier = 0;
            }
            else if (roll > tierRanges.tier2Limit)
            {
                tier = 2;
            }
            else if (roll > tierRanges.tier1Limit)
            {
                tier = 1;
            }
        }
        return tier;
    }

    static int rollInterval()
    {
        int interval = 0;
        if (spawnRanges != null)
        {
            interval = MathUtil.randomRange(spawnRanges.top, spawnRanges.right);
        }
        return interval;
    }

    static boolean rollChance()
    {
        boolean hit = false;
        if (spawnRanges != null)
        {
            hit = (MathUtil.randomRange(0, 1024) < spawnRanges.bottom);
        }
        return hit;
    }

    static boolean rollByType(int type)
    {
        boolean hit = false;
        if (hazardRanges != null)
        {
            int roll = MathUtil.randomRange(0, 1024);
            if (type < 5)
            {
                switch (type)
                {
                    case 0:
                        hit = (roll < hazardRanges.y);
                        break;
                    case 1:
                        hit = (roll < hazardRanges.width);
                        break;
                    case 2:
                        hit = (roll < hazardRanges.height);
                        break;
                    case 3:
                        hit = (roll < hazardRanges.speed);
                        break;
                    case 4:
                        hit = (roll < hazardRanges.frame);
                        break;
                }
            }
            else
            {
                hit = (roll < hazardRanges.flags);
            }
        }
        return hit;
    }

    // values holds (start, chance) pairs; a start lower than the previous one ends the list
    static boolean rollWeighted(int value)
    {
        boolean hit = false;
        if (patternRanges != null)
        {
            int chance = 0;
            for (int i = 0; i < 14; i += 2)
            {
                if (patternRanges.values[i] > patternRanges.values[i+2])
                {
                    if (patternRanges.values[i] <= value && value < 1024)
                    {
                        chance = patternRanges.values[i+1];
                    }
                    break;
                }
                if (patternRanges.values[i] <= value)
                {
                    if (value < patternRanges.values[i+2])
                    {
                        chance = patternRanges.values[i+1];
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

    static int findSegment(int value)
    {
        int segment = 0;
        if (patternRanges != null)
        {
            if (value >= patternRanges.values[0])
            {
                for (int i = 0; i < 14; i += 2)
                {
                    if (patternRanges.values[i] > patternRanges.values[i+2])
                    {
                        if (patternRanges.values[i] <= value && value < 1024)
                        {
                            segment = i+1;
                            break;
                        }
                        break;
                    }
                    if (patternRanges.values[i] <= value && value < patternRanges.values[i+2])
                    {
                        segment = i+1;
                        break;
                    }
                }
            }
            else
            {
                segment = 0;
            }
        }

        return segment;
    }

    static void acquireHold()
    {
        holdCount++;
    }

    static boolean isHeld()
    {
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
        if (12 != GameState.getState() && 8 != GameState.getState())
        {
            distanceTravelled += ctx.seconds;
        }
        if (3 == ScreenManager.world)
        {
            if (bonusTimer <= 0)
            {
                bonusTimer = 30000;
                scoreTotal += 7 * getScaleLimit() / 10;
            }
            else
            {
                bonusTimer -= ctx.elapsed;
            }
        }
        if (spawnTimer <= 0)
        {
            boolean triggered = rollChance();
            holdCount += (triggered ? 1 : 0);
            spawnTimer = rollInterval();
        }
        else
        {
            spawnTimer -= ctx.elapsed;
        }
    }
}
