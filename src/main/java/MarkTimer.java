/**
 * Drives a two-phase mark cycle on a ball. Phase 0 waits for a random chance while the stage is
 * held. Phase 1 runs a countdown, and its expiry clears the mark and returns the ball to phase 0.
 */
class MarkTimer {

    public static void setPhase(GameObject ball, int phase) {
        ball.markPhase = phase;
        // Phase 1 loads the countdown and phase 0 clears it, while any other value leaves
        // markTimer unchanged.
        switch (ball.markPhase) {
            case 0:
                ball.markTimer = 0;
                break;
            case 1:
                ball.markTimer = 25000;
                break;
        }
    }

    public static void updatePhase(GameObject ball, FrameContext ctx) {
        switch (ball.markPhase) {
            case 0:
                if (ball.state == 16 && StageController.isHeld()) {
                    int total = GameWorld.getTrackBallCount();
                    int roll = total > 0 ? MathUtil.randomRange(0, total) : 0;
                    // With no track balls, total is 0, so roll is 0 and never equals -1, and the
                    // ball stays unmarked.
                    if (roll == total - 1) {
                        int tier = StageController.rollTier();
                        EntityManager.setMark(ball, 7, tier);
                        setPhase(ball, 1);
                        StageController.releaseHold();
                    }
                }
                break;
            case 1:
                // count down until the timed phase expires
                if (ball.markTimer <= 0) {
                    // Expiry is detected on the update after the timer reaches zero or below, so
                    // one extra frame passes before the mark is cleared.
                    EntityManager.setMark(ball, 0, -1);
                    setPhase(ball, 0);
                } else {
                    ball.markTimer -= ctx.elapsed;
                }
                break;
        }
    }
}
