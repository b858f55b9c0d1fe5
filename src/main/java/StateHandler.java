class StateHandler {

    public static void setPhase(Actor f, int phase) {
        f.phase = phase;
        switch (f.phase) {
            case 0:
                f.phaseTimer = 0;
                break;
            case 1:
                f.phaseTimer = 25000;
                break;
        }
    }

    public static void updatePhase(Actor f, GameTimer s) {
        switch (f.phase) {
            case 0:
                if (f.type == 16 && BonusHold.isHeld()) {
                    int total = HitCounter.getTotalHits();
                    int roll = total > 0 ? RandomUtil.randomRange(0, total) : 0;
                    if (roll == total - 1) {
                        int tier = BonusHold.rollTier();
                        ActorStates.setState(f, 7, tier);
                        setPhase(f, 1);
                        BonusHold.releaseHold();
                    }
                }
                break;
            case 1:
                // count down until the timed phase expires
                if (f.phaseTimer <= 0) {
                    ActorStates.setState(f, 0, -1);
                    setPhase(f, 0);
                } else {
                    f.phaseTimer -= s.delta;
                }
                break;
        }
    }
}
