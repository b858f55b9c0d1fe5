/**
 * Feeds new balls onto a track for the loaded wave. Each frame, update dispatches on mode to a
 * per-mode routine. That routine asks the matching canSpawn check whether the newest ball has left
 * room; if so, spawn adds a ball and a pusher in a given state. Colors come from wave.colors
 * through a ColorPicker configured with a color script, and when the wave has schedule steps,
 * tickRules advances that script by score, elapsed time or script completion. loadWave must run
 * before any spawn, since picking a color reads wave.colors; mode 3 neither checks nor spawns.
 */
public class ChainFeeder {
    private ColorPicker colorPicker;
    /**
     * Balls spawned since the last loadWave; the checks use it to split spawns into groups.
     */
    private int spawnCount;
    /**
     * Counts down by frame time in the default and mode-1 updates and may go below zero; each
     * spawn refills it to wave.groupInterval, or to 25000 without a wave.
     */
    private int spawnTimeout;
    private int colorCount;
    private WaveDef wave;
    /**
     * Walks the wave's color-script indexes between firstStep and lastStep; its index is -1 when
     * the wave has no steps.
     */
    private Schedule ruleSchedule;
    private int mode;
    /**
     * Scratch points reused by every spacing check, so no objects are allocated per frame.
     */
    private Position startPoint = new Position();
    private Position lastBallPoint = new Position();
    private Position gap = new Position();

    public ChainFeeder() {
        this.spawnCount = 0;
        this.colorCount = 0;
        this.wave = null;
        this.ruleSchedule = new Schedule();
        this.colorPicker = new ColorPicker();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getRollInLimit() {
        // Falls back to 153 when no wave is loaded; mode 2 multiplies this limit by 614 to decide
        // when rushing stops.
        return this.wave != null ? this.wave.rollInProgress : 153;
    }

    private boolean canSpawn(Track track) {
        switch (this.mode) {
            case 1:
                return this.canSpawnTimed(track);
            case 2:
                return this.canSpawnSimple(track);
            case 3:
                return false;
            default:
                return this.canSpawnDefault(track);
        }
    }

    private void trySpawn(Track track, int state) {
        if (this.mode != 3) {
            this.spawn(track, state);
        }

    }

    public void update(FrameContext ctx) {
        switch (this.mode) {
            case 1:
                this.updateMode1(ctx);
                break;
            case 2:
                this.updateMode2(ctx);
            // Mode 2 falls through into the mode 3 break, so it runs only updateMode2, while mode
            // 3 does nothing at all.
            case 3:
                break;
            default:
                this.updateDefault(ctx);
        }

    }

    public void loadWave(WaveDef wave) {
        this.wave = wave;
        this.setMode(this.wave.feederMode);
        this.spawnCount = 0;
        this.spawnTimeout = 0;
        this.colorCount = this.wave.colors.length;
        // Without schedule steps the wave's own colorScriptIndex stays in use; otherwise the
        // script at firstStep replaces it.
        ColorScript rules = GameWorld.colorScripts[this.wave.colorScriptIndex];
        if (this.wave.stepCount > 0) {
            this.ruleSchedule.setIndex(this.wave.firstStep);
            rules = GameWorld.colorScripts[this.ruleSchedule.getCurrentValue()];
        } else {
            this.ruleSchedule.setIndex(-1);
        }

        this.colorPicker.configure(rules, this.colorCount);
    }

    private int pickColor() {
        // The picker's result is used as 1-based: a result of 1 selects wave.colors[0], so valid
        // results run from 1 to colorCount.
        int index = this.colorPicker.pickIndex(this.colorCount) - 1;
        return this.wave.colors[index];
    }

    private void advanceRule() {
        // advance moves the schedule within firstStep..lastStep and returns the next script index,
        // which reconfigures the picker with the same color count.
        ColorScript rules = GameWorld.colorScripts[this.ruleSchedule.advance(this.wave.firstStep, this.wave.lastStep)];
        this.colorPicker.configure(rules, this.colorCount);
    }

    private boolean isRuleDue() {
        switch (this.ruleSchedule.getTrigger()) {
            case 1:
                int score = ScoreHud.getScore();
                // Strictly greater: with a threshold of 500, a score of 500 does not trigger but
                // 501 does.
                return this.ruleSchedule.getThreshold() < score;
            case 2:
                int count = this.ruleSchedule.getElapsed();
                return this.ruleSchedule.getThreshold() < count;
            case 3:
                return this.colorPicker.isScriptDone();
            default:
                return false;
        }
    }

    private void tickRules(FrameContext ctx) {
        if (this.wave != null && this.wave.stepCount > 0) {
            // Time is added before the check, so this frame counts toward a time trigger; at most
            // one step advances per frame.
            this.ruleSchedule.addElapsed(ctx.elapsed);
            if (this.isRuleDue()) {
                this.advanceRule();
            }
        }

    }

    private boolean canSpawnDefault(Track track) {
        if (ListUtil.isEmpty(track.balls)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevItem(track.balls);
            // While the newest ball's segment is -1, none of the checks allows a spawn.
            if (-1 == last.segment) {
                return false;
            } else if (this.spawnCount < 17) {
                return true;
            } else if (this.spawnTimeout <= 0) {
                return true;
            } else if (this.spawnCount % 17 == 0) {
                return false;
            } else {
                // Spawn only once the previous object has moved far enough away
                TrackMotion.getStartPoint(this.startPoint, track);
                Motion.fillPosition(last, this.lastBallPoint);
                FixedMath.difference(this.gap, this.lastBallPoint, this.startPoint);
                // The square root of the gap's magnitude, shifted left by 5, must exceed the last
                // ball's diameter before another ball enters.
                return FixedMath.sqrt(FixedMath.magnitude(this.gap)) << 5 > last.radius * 2;
            }
        }
    }

    private void spawn(Track track, int state) {
        // The color is drawn and the picker reset before any ball is acquired, so a failed
        // acquisition still uses up a pick.
        int color = this.pickColor();
        this.colorPicker.reset();
        int first = GameWorld.acquireBall();
        if (first != -1) {
            int second = GameWorld.acquireBall();
            if (second != -1) {
                // Both indexes must be valid and distinct; otherwise the first is deactivated and
                // recycled below, and neither the count nor the timeout changes.
                if (first != second) {
                    int pusherSpeed = 0;
                    ListNode owner = track.balls;
                    ListNode prev = owner.prev;
                    // When owner.prev is the owner itself, the pusher speed stays 0; otherwise it
                    // copies the track's last item.
                    if (prev != owner) {
                        pusherSpeed = prev.item.speed;
                    }

                    GameObject newBall = GameWorld.getBall(first);
                    // The ball always starts in state 16. The pusher takes the caller's state: 0
                    // from the default update and normal mode-2 spawns, 1 from mode 1 and before
                    // roll-in, and 2 while rushing.
                    BallStates.initTrackBall(newBall, track, color, 16);
                    TrackMotion.attachNode(newBall, track);
                    GameObject newPusher = GameWorld.getBall(second);
                    BallStates.initTrackBall(newPusher, track, color, state);
                    TrackMotion.attachNode(newPusher, track);
                    newPusher.speed = pusherSpeed;
                    ++this.spawnCount;
                    if (this.wave != null) {
                        this.spawnTimeout = this.wave.groupInterval;
                    } else {
                        this.spawnTimeout = 25000;
                    }
                } else {
                    GameObject ball = GameWorld.getBall(first);
                    ball.active = false;
                    GameWorld.recycleBall(ball);
                }
            } else {
                GameObject ball = GameWorld.getBall(first);
                ball.active = false;
                GameWorld.recycleBall(ball);
            }
        }

    }

    private void updateDefault(FrameContext ctx) {
        // The timeout drops before the check so this frame's time counts; mode 2 never lowers it.
        this.spawnTimeout -= ctx.elapsed;
        if (this.canSpawn(ctx.track)) {
            this.trySpawn(ctx.track, 0);
        }

        this.tickRules(ctx);
    }

    private boolean canSpawnSimple(Track track) {
        if (ListUtil.isEmpty(track.balls)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevItem(track.balls);
            if (-1 == last.segment) {
                return false;
            } else {
                TrackMotion.getStartPoint(this.startPoint, track);
                Motion.fillPosition(last, this.lastBallPoint);
                FixedMath.difference(this.gap, this.startPoint, this.lastBallPoint);
                return FixedMath.sqrt(FixedMath.magnitude(this.gap)) << 5 > last.radius * 2;
            }
        }
    }

    private void updateMode2(FrameContext ctx) {
        Track track = ctx.track;
        if (this.canSpawn(track)) {
            if (track.rolledIn) {
                if (track.rushing) {
                    // Rushing ends once progress passes the roll-in limit of the track's own
                    // feeder, multiplied by 614 through FixedMath.mul.
                    if (track.progress > FixedMath.mul(track.feeder.getRollInLimit(), 614)) {
                        track.rushing = false;
                        this.trySpawn(track, 0);
                    } else {
                        this.trySpawn(track, 2);
                    }
                } else {
                    this.trySpawn(track, 0);
                    // Rushing starts right after a normal spawn while progress multiplied by 100
                    // is still below 10 in fixed point.
                    if (FixedMath.mul(track.progress, FixedMath.toFixed(100)) < FixedMath.toFixed(10)) {
                        track.rushing = true;
                    }
                }
            } else {
                this.trySpawn(track, 1);
            }
        }

        // This is checked after spawning, so the frame where progress first passes rollInProgress
        // still spawns in state 1. It reads wave directly, so mode 2 needs a loaded wave.
        if (track.progress > this.wave.rollInProgress) {
            track.rolledIn = true;
        }

        this.tickRules(ctx);
    }

    private boolean canSpawnTimed(Track track) {
        if (ListUtil.isEmpty(track.balls)) {
            return true;
        } else {
            GameObject last = ListUtil.getPrevItem(track.balls);
            if (-1 == last.segment) {
                return false;
            } else if (this.spawnTimeout <= 0) {
                return true;
            } else if (this.wave != null && this.spawnCount % this.wave.groupSize == 0) {
                return false;
            } else {
                TrackMotion.getStartPoint(this.startPoint, track);
                Motion.fillPosition(last, this.lastBallPoint);
                FixedMath.difference(this.gap, this.lastBallPoint, this.startPoint);
                return FixedMath.sqrt(FixedMath.magnitude(this.gap)) << 5 > last.radius * 2;
            }
        }
    }

    private void updateMode1(FrameContext ctx) {
        // Like the default update, except that the timed check applies and pushers start in state
        // 1.
        this.spawnTimeout -= ctx.elapsed;
        if (this.canSpawn(ctx.track)) {
            this.trySpawn(ctx.track, 1);
        }

        this.tickRules(ctx);
    }
}
