class MarkTimer {

    public static void setPhase(GameObject f, int phase) {
        f.markPhase = phase;
        switch (f.markPhase) {
            case 0:
                f.markTimer = 0;
                break;
            case 1:
                f.markTimer = 25000;
                break;
        }
    }

    public static void updatePhase(GameObject f, FrameContext s) {
        switch (f.markPhase) {
            case 0:
                if (f.state == 16 && StageController.isHeld()) {
                    int total = GameWorld.getTotalHits();
                    int roll = total > 0 ? MathUtil.randomRange(0, total) : 0;
                    if (roll == total - 1) {
                        int tier = StageController.rollTier();
                        EntityManager.setValue(f, 7, tier);
                        setPhase(f, 1);
                        StageController.releaseHold();
                    }
                }
                break;
            case 1:
                // count down until the timed phase expires
                if (f.markTimer <= 0) {
                    EntityManager.setValue(f, 0, -1);
                    setPhase(f, 0);
                } else {
                    f.markTimer -= s.elapsed;
                }
                break;
        }
    }
}
