class MarkTimer {

    public static void setPhase(GameObject f, int phase) {
        f.layer = phase;
        switch (f.layer) {
            case 0:
                f.phaseTimer = 0;
                break;
            case 1:
                f.phaseTimer = 25000;
                break;
        }
    }

    public static void updatePhase(GameObject f, FrameContext s) {
        switch (f.layer) {
            case 0:
                if (f.offsetX == 16 && StageController.isHeld()) {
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
                if (f.phaseTimer <= 0) {
                    EntityManager.setValue(f, 0, -1);
                    setPhase(f, 0);
                } else {
                    f.phaseTimer -= s.elapsed;
                }
                break;
        }
    }
}
