/** Drives the per-stage phase scripts that feed actors into the list. */
public class CannonPhase {
    /** Phase timer in ms; phase 1 ends when it reaches 0. */
    public static int timer;

    /** Number of actors spawned by advanceCounter in the current phase. */
    private static int counter;

    /** Current phase. */
    public static int phase;

    /** Phase-config table [phase][5]. */
    private static int[][] configTable = new int[6][5];

    static {
        configTable[0][0] = -1;
        configTable[0][1] = -1;
        configTable[0][2] = FixedMath.toFixed(225);
        configTable[0][3] = 125;
        configTable[0][4] = 200;
        configTable[1][0] = -1;
        configTable[1][1] = 15000;
        configTable[1][2] = FixedMath.toFixed(325);
        configTable[1][3] = 125;
        configTable[1][4] = 200;
        configTable[3][0] = 0;
        configTable[3][1] = -1;
        configTable[3][2] = FixedMath.toFixed(225);
        configTable[3][3] = 125;
        configTable[3][4] = 200;
        configTable[4][0] = 2;
        configTable[4][1] = 15000;
        configTable[4][2] = FixedMath.toFixed(225);
        configTable[4][3] = 125;
        configTable[4][4] = 200;
        configTable[5][0] = 1;
        configTable[5][1] = -1;
        configTable[5][2] = FixedMath.toFixed(225);
        configTable[5][3] = 125;
        configTable[5][4] = 200;
        configTable[2][0] = -1;
        configTable[2][1] = -1;
        configTable[2][2] = FixedMath.toFixed(225);
        configTable[2][3] = 125;
        configTable[2][4] = 200;
    }


    /** Phase config: palette for newly spawned actors. */
    private static int getRowMin() {
        return configTable[phase][0];
    }

    /** Phase config: initial phase timer. */
    private static int getRowMax() {
        return configTable[phase][1];
    }

    /** Phase config: value handed to the spinner. */
    private static int getRowLabel() {
        return configTable[phase][2];
    }

    /** Phase config: column 3. */
    public static int getDelay() {
        return configTable[phase][3];
    }

    /** Phase config: spawn timer reload. */
    public static int getSpeed() {
        return configTable[phase][4];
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
                GameState.setPendingState(0);
                timer = getRowMax();
                break;
            case 2:
                LoadedBalls.clearList();
                counter = 0;
                timer = 0;
                break;
            case 3:
                GameState.setPendingState(0);
                LoadedBalls.spawnBottom(getRowMin());
                setPhase(0);
                break;
            case 4:
                GameState.setPendingState(0);
                LoadedBalls.clearList();
                LoadedBalls.spawnTop(getRowMin());
                counter = 1;
                LoadedBalls.setSpawnTimer(getSpeed());
                timer = getRowMax();
                break;
            case 5:
                GameState.setPendingState(0);
                LoadedBalls.spawnBottom(getRowMin());
                setPhase(0);
                break;
        }
    }

    /** Hands the head actor to the spinner once its frame counter runs out. */
    public static void updateSpawn() {
        if (phase != 2) {
            ListNode head = LoadedBalls.getListHead();
            if (!ListUtil.isEmpty(head)) {
                ListNode first = head.next;
                if (first.item.timer <= 0) {
                    ListUtil.remove(first);
                    Cannon.fireBall(first.item, getRowLabel());
                    LoadedBalls.setSpawnTimer(getSpeed());
                }
            }
        }
    }

    /** Spawns one more actor when allowed and ends phase 4 after six spawns. */
    public static void advanceCounter() {
        if (phase != 2) {
            if (GameWorld.getTotalHits() > 0 || GameWorld.countActivePlayers() == 0) {
                LoadedBalls.spawnTop(getRowMin());
                ++counter;
            }
            if (phase == 4 && counter >= 6) {
                setPhase(0);
            }
        }
    }

    /** Advances the phase timer. */
    public static void updateTimer(FrameContext ctx) {
        if (phase == 1) {
            if (((timer <= 0 ? 1 : 0) & (!Cannon.active ? 1 : 0)) != 0) {
                setPhase(0);
            } else {
                timer -= ctx.elapsed;
            }
        }
    }
}
