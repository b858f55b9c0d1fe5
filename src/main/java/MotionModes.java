/*
    How a track's chain moves in each motion mode (0 roll, 1 stop, 2 back up, 3 rush into the hole).
*/
class MotionModes
{
    private static int[][] modeParams;

    //Initialises the table, one row of eight values per motion mode.
    public static void initTable()
    {
        // Rows are motion modes 0 to 3. The columns are: duration, target speed, acceleration,
        // highest back speed, back acceleration, back braking, chute highest speed and chute
        // acceleration.
        modeParams = new int[4][8];

        // Column 0 is raw ms and is not converted to fixed point. -1 means the mode has no time
        // limit.
        modeParams[0][0] = -1;
        modeParams[0][1] = FixedMath.toFixed(7);
        modeParams[0][2] = FixedMath.toFixed(2750);
        modeParams[0][3] = FixedMath.toFixed(200);
        modeParams[0][4] = FixedMath.toFixed(2000);
        modeParams[0][5] = FixedMath.toFixed(950);
        modeParams[0][6] = FixedMath.toFixed(225);
        modeParams[0][7] = FixedMath.toFixed(0);

        // The stop mode lasts 3500 ms, with zero target speed and zero acceleration.
        modeParams[1][0] = 3500;
        modeParams[1][1] = 0;
        modeParams[1][2] = 0;
        modeParams[1][3] = FixedMath.toFixed(200);
        modeParams[1][4] = FixedMath.toFixed(2000);
        modeParams[1][5] = FixedMath.toFixed(950);
        modeParams[1][6] = FixedMath.toFixed(225);
        modeParams[1][7] = FixedMath.toFixed(0);

        modeParams[2][0] = 3750;
        // Backing up targets minus twice the rolling speed (-14 against 7) with the rolling
        // acceleration negated.
        modeParams[2][1] = -(FixedMath.toFixed(7) << 1);
        modeParams[2][2] = -FixedMath.toFixed(2750);
        modeParams[2][3] = FixedMath.toFixed(200);
        modeParams[2][4] = FixedMath.toFixed(2000);
        modeParams[2][5] = FixedMath.toFixed(950);
        modeParams[2][6] = FixedMath.toFixed(225);
        modeParams[2][7] = FixedMath.toFixed(0);

        modeParams[3][0] = -1;
        // The rush mode's target speed is 800 against rolling's 7.
        modeParams[3][1] = FixedMath.toFixed(800);
        modeParams[3][2] = FixedMath.toFixed(5500);
        modeParams[3][3] = FixedMath.toFixed(200);
        modeParams[3][4] = FixedMath.toFixed(2000);
        modeParams[3][5] = FixedMath.toFixed(950);
        modeParams[3][6] = FixedMath.toFixed(225);
        modeParams[3][7] = FixedMath.toFixed(0);
    }

    //Sets the track's motion mode.
    public static void setMode(Track track, int mode)
    {
        track.motionMode = mode;
    }

    //Returns the track's motion mode.
    public static int getMode(Track track)
    {
        return track.motionMode;
    }

    //Counts down the mode's timer and switches to mode 0 once it reaches zero; a timer of -1 never runs down.
    public static void tickTimer(Track track, FrameContext ctx)
    {
        // A timer of -1 is never ticked.
        if (track.motionTimer != -1)
        {
            // The timer stays 0 after the switch, so every later tick forces mode 0 again.
            // Entering another mode therefore also needs setTimer.
            if (track.motionTimer == 0)
            {
                setMode(track, 0);
            }
            else
            {
                track.motionTimer -= ctx.elapsed;
                // Clamped so the next frame sees exactly 0 and switches the mode.
                if (track.motionTimer < 0)
                {
                    track.motionTimer = 0;
                }
            }
        }
    }

    //Sets the mode's timer.
    public static void setTimer(Track track, int time)
    {
        track.motionTimer = time;
    }

    //Returns how long the mode lasts.
    public static int getDuration(Track track)
    {
        // Valid only for modes 0 to 3. Any other motionMode is outside the table.
        return modeParams[track.motionMode][0];
    }

    //Returns the target speed scaled by the stage scale limit, plus the survival speed-up in survival (world 3) for modes other than 1 and 2.
    public static int getTargetSpeed(Track track)
    {
        int survivalBoost = 0;
        if (3 == ScreenManager.world)
        {
            if (track.motionMode != 1 && track.motionMode != 2)
            {
                survivalBoost = StageController.getSpeedRamp();
            }
        }
        // The survival boost is added after scaling, so the speed scale does not apply to it. Stop
        // and back-up modes never receive it.
        return FixedMath.multiply(modeParams[track.motionMode][1], StageController.getSpeedScale()) + survivalBoost;
    }

    //Returns the acceleration toward the target speed.
    public static int getAcceleration(Track track)
    {
        return modeParams[track.motionMode][2];
    }

    //Returns the highest backward speed.
    public static int getMaxBackSpeed(Track track)
    {
        return modeParams[track.motionMode][3];
    }

    //Returns the backward acceleration.
    public static int getBackAcceleration(Track track)
    {
        return modeParams[track.motionMode][4];
    }

    //Returns the braking of backward motion.
    public static int getBackDeceleration(Track track)
    {
        return modeParams[track.motionMode][5];
    }

    //Returns the highest speed of a ball riding a chute.
    public static int getChuteMaxSpeed(Track track)
    {
        return modeParams[track.motionMode][6];
    }

    //Returns the acceleration of a ball riding a chute.
    public static int getChuteAcceleration(Track track)
    {
        return modeParams[track.motionMode][7];
    }

    //Per-frame update of the track's motion mode.
    public static void update(Track track, FrameContext ctx)
    {
        tickTimer(track, ctx);
    }
}
