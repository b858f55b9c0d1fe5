/*
    Per-kind item stat table.
*/
class MotionModes
{
    private static int[][] statTable;

    //Initialises the item stats table, one row of eight values per item kind.
    public static void initTable()
    {
        statTable = new int[4][8];

        statTable[0][0] = -1;
        statTable[0][1] = FixedMath.toFixed(7);
        statTable[0][2] = FixedMath.toFixed(2750);
        statTable[0][3] = FixedMath.toFixed(200);
        statTable[0][4] = FixedMath.toFixed(2000);
        statTable[0][5] = FixedMath.toFixed(950);
        statTable[0][6] = FixedMath.toFixed(225);
        statTable[0][7] = FixedMath.toFixed(0);

        statTable[1][0] = 3500;
        statTable[1][1] = 0;
        statTable[1][2] = 0;
        statTable[1][3] = FixedMath.toFixed(200);
        statTable[1][4] = FixedMath.toFixed(2000);
        statTable[1][5] = FixedMath.toFixed(950);
        statTable[1][6] = FixedMath.toFixed(225);
        statTable[1][7] = FixedMath.toFixed(0);

        statTable[2][0] = 3750;
        statTable[2][1] = -(FixedMath.toFixed(7) << 1);
        statTable[2][2] = -FixedMath.toFixed(2750);
        statTable[2][3] = FixedMath.toFixed(200);
        statTable[2][4] = FixedMath.toFixed(2000);
        statTable[2][5] = FixedMath.toFixed(950);
        statTable[2][6] = FixedMath.toFixed(225);
        statTable[2][7] = FixedMath.toFixed(0);

        statTable[3][0] = -1;
        statTable[3][1] = FixedMath.toFixed(800);
        statTable[3][2] = FixedMath.toFixed(5500);
        statTable[3][3] = FixedMath.toFixed(200);
        statTable[3][4] = FixedMath.toFixed(2000);
        statTable[3][5] = FixedMath.toFixed(950);
        statTable[3][6] = FixedMath.toFixed(225);
        statTable[3][7] = FixedMath.toFixed(0);
    }

    //Sets the item kind index on an entity.
    public static void setKind(Track track, int kind)
    {
        track.motionMode = kind;
    }

    //Returns the item kind index for an entity.
    public static int getKind(Track track)
    {
        return track.motionMode;
    }

    //Counts down the item timer and switches to kind 0 once it reaches zero; a timer of -1 never runs down.
    public static void tickTimer(Track track, FrameContext ctx)
    {
        if (track.motionTimer != -1)
        {
            if (track.motionTimer == 0)
            {
                setKind(track, 0);
            }
            else
            {
                track.motionTimer -= ctx.elapsed;
                if (track.motionTimer < 0)
                {
                    track.motionTimer = 0;
                }
            }
        }
    }

    //Sets the item timer.
    public static void setTimer(Track track, int time)
    {
        track.motionTimer = time;
    }

    //Returns the base cost for an item kind.
    public static int getBaseCost(Track track)
    {
        return statTable[track.motionMode][0];
    }

    //Returns the cost increment scaled by the stage scale limit, plus the stage score total in screen state 3 for kinds other than 1 and 2.
    public static int getCost(Track track)
    {
        int score = 0;
        if (3 == ScreenManager.world)
        {
            if (track.motionMode != 1 && track.motionMode != 2)
            {
                score = StageController.getScoreTotal();
            }
        }
        return FixedMath.multiply(statTable[track.motionMode][1], StageController.getScaleLimit()) + score;
    }

    //Returns the impact damage for an item kind.
    public static int getDamage(Track track)
    {
        return statTable[track.motionMode][2];
    }

    //Returns the move speed for an item kind.
    public static int getSpeed(Track track)
    {
        return statTable[track.motionMode][3];
    }

    //Returns the hit-detection radius for an item kind.
    public static int getRadius(Track track)
    {
        return statTable[track.motionMode][4];
    }

    //Returns the cooldown period for an item kind.
    public static int getCooldown(Track track)
    {
        return statTable[track.motionMode][5];
    }

    //Returns the hit-point value for an item kind.
    public static int getHealth(Track track)
    {
        return statTable[track.motionMode][6];
    }

    //Returns the lifetime for an item kind.
    public static int getLifetime(Track track)
    {
        return statTable[track.motionMode][7];
    }

    //Per-frame update tick for an item entity.
    public static void updateEntity(Track track, FrameContext ctx)
    {
        tickTimer(track, ctx);
    }
}
