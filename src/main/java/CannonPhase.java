/** Drives the cannon's power phases (special shots, faster shots) and the refill of its queue of loaded balls. */
public class CannonPhase {
    /** Phase timer in ms; phase 1 ends when it reaches 0. */
    public static int timer;

    /** Number of balls loaded by refillQueue in the current phase. */
    private static int loadedCount;

    /** Current phase. */
    public static int phase;

    /** Phase-config table [phase][5]. */
    private static int[][] phaseTable = new int[6][5];

    static {
        // Only phase 1 fires faster (325 against 225); phases 1 and 4 carry 15000 ms timers.
        phaseTable[0][0] = -1;
        phaseTable[0][1] = -1;
        phaseTable[0][2] = FixedMath.toFixed(225);
        phaseTable[0][3] = 125;
        phaseTable[0][4] = 200;
        phaseTable[1][0] = -1;
        phaseTable[1][1] = 15000;
        phaseTable[1][2] = FixedMath.toFixed(325);
        phaseTable[1][3] = 125;
        phaseTable[1][4] = 200;
        phaseTable[3][0] = 0;
        phaseTable[3][1] = -1;
        phaseTable[3][2] = FixedMath.toFixed(225);
        phaseTable[3][3] = 125;
        phaseTable[3][4] = 200;
        phaseTable[4][0] = 2;
        phaseTable[4][1] = 15000;
        phaseTable[4][2] = FixedMath.toFixed(225);
        phaseTable[4][3] = 125;
        phaseTable[4][4] = 200;
        phaseTable[5][0] = 1;
        phaseTable[5][1] = -1;
        phaseTable[5][2] = FixedMath.toFixed(225);
        phaseTable[5][3] = 125;
        phaseTable[5][4] = 200;
        phaseTable[2][0] = -1;
        phaseTable[2][1] = -1;
        phaseTable[2][2] = FixedMath.toFixed(225);
        phaseTable[2][3] = 125;
        phaseTable[2][4] = 200;
    }


    /** Phase config: mark of the balls loaded. */
    private static int getShotMark() {
        return phaseTable[phase][0];
    }

    /** Phase config: initial phase timer. */
    private static int getDuration() {
        return phaseTable[phase][1];
    }

    /** Phase config: shot speed handed to the cannon. */
    private static int getShotSpeed() {
        return phaseTable[phase][2];
    }

    /** Phase config: load time (ms) before the next shot. */
    public static int getLoadTime() {
        return phaseTable[phase][3];
    }

    /** Phase config: spawn timer reload. */
    public static int getRefillDelay() {
        return phaseTable[phase][4];
    }


    /** Sets the current phase and runs its on-enter routine. */
    public static void setPhase(int newPhase) {
        phase = newPhase;
        applyPhase();
    }

    /** Runs the on-enter routine of the phase currently in {@link #phase}. */
    private static void applyPhase() {
        switch (phase) {
            case 1:
                GameState.queueSound(0);
                timer = getDuration();
                break;
            case 2:
                // fireLoaded and refillQueue do nothing while this phase lasts, so the emptied
                // queue stays empty.
                LoadedBalls.clearList();
                loadedCount = 0;
                timer = 0;
                break;
            case 3:
                GameState.queueSound(0);
                // Phases 3 and 5 are one-shot: add a ball, then return to phase 0, which has no
                // on-enter routine.
                LoadedBalls.spawnBottom(getShotMark());
                setPhase(0);
                break;
            case 4:
                GameState.queueSound(0);
                LoadedBalls.clearList();
                LoadedBalls.spawnTop(getShotMark());
                // Counts the ball just spawned, so phase 4 ends after five refills.
                loadedCount = 1;
                LoadedBalls.setSpawnTimer(getRefillDelay());
                // updateTimer counts down only phase 1, so phase 4 ends by count, not by this
                // timer.
                timer = getDuration();
                break;
            case 5:
                GameState.queueSound(0);
                LoadedBalls.spawnBottom(getShotMark());
                setPhase(0);
                break;
        }
    }

    /** Hands the head ball to the cannon once its load timer has run out. */
    public static void fireLoaded() {
        if (phase != 2) {
            ListNode head = LoadedBalls.getListHead();
            if (!ListUtil.isEmpty(head)) {
                ListNode first = head.next;
                // A ball still loading stays queued and nothing fires.
                if (first.item.timer <= 0) {
                    // Unlinked first so the fired ball leaves the queue.
                    ListUtil.remove(first);
                    Cannon.fireBall(first.item, getShotSpeed());
                    LoadedBalls.setSpawnTimer(getRefillDelay());
                }
            }
        }
    }

    /** Spawns one more actor when allowed and ends phase 4 after six spawns. */
    public static void refillQueue() {
        if (phase != 2) {
            // Loads only while a track holds balls, or once no normal track remains.
            if (GameWorld.getTrackBallCount() > 0 || GameWorld.countNormalTracks() == 0) {
                LoadedBalls.spawnTop(getShotMark());
                ++loadedCount;
            }
            // Checked even when nothing spawned this call.
            if (phase == 4 && loadedCount >= 6) {
                setPhase(0);
            }
        }
    }

    /** Advances the phase timer. */
    public static void updateTimer(FrameContext ctx) {
        if (phase == 1) {
            // Phase 1 also waits for Cannon.active to clear, so the timer can run below zero.
            if (((timer <= 0 ? 1 : 0) & (!Cannon.active ? 1 : 0)) != 0) {
                setPhase(0);
            } else {
                timer -= ctx.elapsed;
            }
        }
    }
}
