import javax.microedition.lcdui.Graphics;

/** Fixed-size pool of 32 actors: acquire / release / tick / render. */
public class ScorePopups {
    private static ScorePopup[] actors;

    /** Allocates the 32 actor slots */
    public static void initActors() {
        // A fixed 32 slots. acquireActor returns -1 when all are busy.
        actors = new ScorePopup[32];
        for (int i = 0; i < actors.length; ++i) {
            actors[i] = new ScorePopup();
        }
    }

    /** Counts currently busy slots. */
    public static int countActive() {
        int count = 0;
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].entity.active) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the first free slot index, or -1 if the pool is full. */
    public static int acquireActor() {
        int slot = -1;
        for (int i = 0; i < actors.length; ++i) {
            if (!actors[i].entity.active) {
                // The slot is marked busy at once, so it cannot be handed out twice before start()
                // runs.
                actors[i].entity.active = true;
                slot = i;
                break;
            }
        }
        return slot;
    }

    /** Gets a slot by index. */
    public static ScorePopup getActor(int index) {
        return actors[index];
    }

    /** Frees every busy actor. */
    public static void releaseAll() {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].entity.active) {
                actors[i].release();
            }
        }
    }

    /** Advances every busy actor one frame. */
    public static void tickActors(FrameContext ctx) {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].entity.active) {
                actors[i].tick(ctx);
            }
        }
    }

    /** Frees every busy actor whose time is over. */
    public static void releaseFinished() {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].entity.active) {
                actors[i].releaseIfDone();
            }
        }
    }

    /** Draws every busy actor. */
    public static void renderActors(Graphics g) {
        for (int i = 0; i < actors.length; ++i) {
            if (actors[i].entity.active) {
                actors[i].render(g);
            }
        }
    }
}
