/** Top-level gameplay state machine. */
public class GameState {
    private static int stateTimer;
    private static int stageCounter;
    private static int hitCount;

    /** Current state id. */
    public static int state;

    /** Value queued via setPendingState. */
    public static int pendingState = -1;

    /** Scratch Position used during bonus placement to avoid per-step allocation. */
    private static Position dialog = new Position();

    /** Accessor for the current state id. */
    public static int getState() {
        return state;
    }

    /** Performs a state transition, firing onStateLeave / onStateEnter hooks. */
    public static void setState(int newState) {
        int current = getState();
        if (current == newState) {
            return;
        }
        onStateLeave(newState);
        state = newState;
        onStateEnter(current);
    }

    /** Runs the on-enter routine of the state just switched to. */
    public static void onStateEnter(int previous) {
        switch (state) {
            case 3:
                ScoreHud.restoreScore();
                break;
            case 4:
                GameWorld.resetLevel(true);
                stateTimer = 300;
                break;
            case 5:
                GameState.setPendingState(0);
                break;
            case 6:
                if (!SaveGame.targetLevelHintShown) {
                    SaveGame.targetLevelHintShown = true;
                    ScreenManager.hintText = Texts.targetLevelHintText;
                    ScreenManager.hintTitle = Texts.targetLevelHintTitle;
                    ScreenManager.hintImage = null;
                }
                break;
            case 7:
                if (ScreenManager.world != 3) {
                    for (int idx = 0; idx < 5; ++idx) {
                        TrackMotion.stopFeeding(SceneLoader.objects[idx]);
                    }
                    GameState.setPendingState(0);
                }
                stateTimer = 0;
                stageCounter = 0;
                hitCount = 0;
                break;
            case 8:
                ScoreHud.highlightLevel = 0;
                if (ScreenManager.world != -1) {
                    int status = 1;
                    if (ScreenManager.world != 3 && StageController.getDistanceTravelled() <= StageController.getBonusLimit()) {
                        status = 2;
                    }
                    if (GameMain.wapType != 0 && GameMain.demoGameLimit > 0 && Panel.slotIndex >= GameMain.demoGameLimit - 1) {
                        GameMain.demoOver = true;
                        GameStateManager.goToState(36);
                    } else {
                        SaveGame.setStatus(Panel.slotIndex, status);
                    }
                }
                stateTimer = 0;
                stageCounter = 0;
                hitCount = 0;
                LoadedBalls.clearList();
                break;
            case 10:
                GameWorld.releaseRenderLists();
                stateTimer = 500;
                stageCounter = 0;
                hitCount = 0;
                break;
            case 11:
                stateTimer = 500;
                stageCounter = 0;
                hitCount = 0;
                break;
            case 12:
                CannonPhase.setPhase(2);
                LoadedBalls.clearList();
                for (int idx = 0; idx < 5; ++idx) {
                    TrackMotion.rushToEnd(SceneLoader.objects[idx]);
                }
                SoundPlayer.stopSlot(2000);
                break;
        }
    }

    /** Called by setState before moving out of the previous state. */
    private static void onStateLeave(int next) {
        switch (state) {
            case 7:
                if (ScreenManager.world != 3) {
                    ScoreHud.addScore(StageController.getDistanceTravelled() < StageController.getBonusLimit() ? 1000 : 500);
                }
                break;
            case 8:
                if (ScreenManager.world != 3) {
                    GameState.setPendingState(184549797);
                }
                break;
            case 12:
                GameState.setPendingState(184549796);
                break;
        }
    }

    /** Stores a value in pendingState. */
    public static void setPendingState(int sceneId) {
        pendingState = sceneId;
    }

    /** Top-level state tick, run once per frame. */
    public static void updateState(FrameContext ctx) {
        switch (state) {
            case 1:
                setState(2);
                break;
            case 2:
                setState(4);
                break;
            case 3:
                GameWorld.resetLevel(true);
                setState(4);
                break;
            case 4:
                updateMenu(ctx);
                break;
            case 5:
                break;
            case 6:
                checkWinCondition();
                break;
            case 7:
                updatePlaying(ctx);
                break;
            case 8:
                updateSpawning(ctx);
                break;
            case 10:
                LoadedBalls.clearList();
                if (stateTimer <= 0) {
                    setState(11);
                    break;
                }
                stateTimer -= ctx.elapsed;
                break;
            case 11:
                LoadedBalls.clearList();
                if (stateTimer <= 0) {
                    setState(2);
                    break;
                }
                stateTimer -= ctx.elapsed;
                break;
            case 12:
                finishStage();
                break;
            default:
                setState(1);
                break;
        }
    }

    /** Returns true once every track has stopped advancing and is empty. */
    private static boolean allSlotsDone() {
        boolean result = true;
        Track[] objects = SceneLoader.objects;
        for (int i = 0; i < 5; ++i) {
            if (objects[i].loaded && objects[i].type != 31 && !ListUtil.isEmpty(objects[i].owner)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** Returns true when no active wheel is in state 2 or 3. */
    private static boolean hasActiveUnits() {
        boolean result = true;
        BonusWheel[] wheels = SceneLoader.entries;
        for (int i = 0; i < 16; ++i) {
            if (wheels[i].isActive() && (2 == wheels[i].getState() || 3 == wheels[i].getState())) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** Shows the first hint that applies, then waits for the state timer. */
    private static void updateMenu(FrameContext ctx) {
        if (3 == ScreenManager.world) {
            if (!SaveGame.survivalHintShown) {
                SaveGame.survivalHintShown = true;
                ScreenManager.hintText = Texts.survivalHintText;
                ScreenManager.hintTitle = Texts.survivalHintTitle;
                ScreenManager.hintImage = null;
            }
        } else if (!SaveGame.welcomeHintShown) {
            SaveGame.welcomeHintShown = true;
            ScreenManager.hintText = Texts.welcomeHintText;
            ScreenManager.hintTitle = Texts.welcomeHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.wallsHintShown && StageController.hasActiveEntry()) {
            SaveGame.wallsHintShown = true;
            ScreenManager.hintText = Texts.wallsHintText;
            ScreenManager.hintTitle = Texts.wallsHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.chutesHintShown && StageController.hasFinishedEntry()) {
            SaveGame.chutesHintShown = true;
            ScreenManager.hintText = Texts.chutesHintText;
            ScreenManager.hintTitle = Texts.chutesHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.targetsHintShown && StageController.hasMatchingEntry(2)) {
            SaveGame.targetsHintShown = true;
            ScreenManager.hintText = Texts.targetsHintText;
            ScreenManager.hintTitle = Texts.targetsHintTitle;
            ScreenManager.hintImage = Assets.bigDigits[0];
        } else if (!SaveGame.swapHintShown && Panel.slotIndex == 3) {
            SaveGame.swapHintShown = true;
            ScreenManager.hintText = Texts.swapHintText;
            ScreenManager.hintTitle = Texts.swapHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.bonusBallsHintShown && Panel.slotIndex == 6) {
            SaveGame.bonusBallsHintShown = true;
            ScreenManager.hintText = Texts.bonusBallsHintText;
            ScreenManager.hintTitle = Texts.bonusBallsHintTitle;
            ScreenManager.hintImage = Assets.hintImage;
        } else if (!SaveGame.turnAroundHintShown && Panel.slotIndex == 7) {
            SaveGame.turnAroundHintShown = true;
            ScreenManager.hintText = Texts.turnAroundHintText;
            ScreenManager.hintTitle = Texts.turnAroundHintTitle;
            ScreenManager.hintImage = null;
        }
        if (stateTimer <= 0) {
            if (0 == GameWorld.countActivePlayers()) {
                setState(6);
            } else {
                setState(5);
            }
        } else {
            stateTimer -= ctx.elapsed;
        }
    }

    /** Polls for stage completion. */
    private static void checkWinCondition() {
        boolean active = hasActiveUnits();
        if (((ScoreHud.getDecay() > 0 && !active) ? 0 : 1) != 0 && ScorePopups.countActive() == 0) {
            SaveGame.updateBestScore(Panel.slotIndex, ScoreHud.getScore());
            SaveGame.updateBestTime(Panel.slotIndex, StageController.getDistanceTravelled());
            int status = 1;
            int screenId = 53;
            if (active) {
                status = 2;
                screenId = 52;
            }
            if (GameMain.wapType != 0 && GameMain.demoGameLimit > 0 && Panel.slotIndex >= GameMain.demoGameLimit - 1) {
                GameMain.demoOver = true;
                screenId = 36;
            } else {
                SaveGame.setStatus(Panel.slotIndex, status);
            }
            GameStateManager.goToState(screenId);
            ScorePopups.releaseAll();
            SaveGame.save();
            setState(9);
            if (ScreenManager.world != 3) {
                GameState.setPendingState(184549797);
            }
        }
    }

    /** Waits until every track is done, then moves on to state 8 or 12. */
    private static void updatePlaying(FrameContext ctx) {
        if (stageCounter < 5) {
            stateTimer += ctx.elapsed;
            if (stateTimer >= 200) {
                stateTimer = 0;
            }
        }
        if (allSlotsDone()) {
            if (ScreenManager.world != 3) {
                setState(8);
            } else {
                setState(12);
            }
        }
    }

    /** Awards bonus points step by step along each remaining track, then saves. */
    private static void updateSpawning(FrameContext ctx) {
        LoadedBalls.clearList();
        int baseValue = FixedMath.toFixed(Assets.tileHeight);
        if (stateTimer <= 0) {
            Track[] objects = SceneLoader.objects;
            int points = 25;
            int spread = FixedMath.toFixed(100);
            int offset = FixedMath.multiply(baseValue, FixedMath.divide(FixedMath.toFixed(200), spread));
            while (stageCounter < 5 && (!objects[stageCounter].loaded || objects[stageCounter].type == 31)) {
                ++stageCounter;
            }
            if (stageCounter < 5 && objects[stageCounter].loaded && objects[stageCounter].type != 31) {
                int target = TrackMotion.progressToDistance(objects[stageCounter].progress, objects[stageCounter]) + FixedMath.multiply(offset, FixedMath.toFixed(hitCount));
                if (target < TrackMotion.trackLength(objects[stageCounter])) {
                    TrackMotion.positionAt(dialog, target, objects[stageCounter]);
                    ScoreHud.spawnFloatingText(dialog.posX, dialog.posY, FixedMath.toFixed(30), 6, Texts.bonusChars, 0, points, 0);
                    ScoreHud.addScore(points);
                    ++hitCount;
                } else {
                    ++stageCounter;
                    hitCount = 0;
                }
            } else if (ScorePopups.countActive() == 0) {
                SaveGame.updateBestScore(Panel.slotIndex, ScoreHud.getScore());
                SaveGame.updateBestTime(Panel.slotIndex, StageController.getDistanceTravelled());
                SaveGame.save();
                setState(9);
                GameStateManager.goToState(51);
            }
            stateTimer = 100;
        } else {
            stateTimer -= ctx.elapsed;
        }
    }

    /** Closes out the current stage. */
    private static void finishStage() {
        if (allSlotsDone()) {
            GameWorld.releaseRenderLists();
            SoundPlayer.stopPlayer();
            if (ScreenManager.world != 3) {
                setState(3);
                if (GameMain.wapType != 0) {
                    GameStateManager.goToState(36);
                } else {
                    GameStateManager.goToState(56);
                }
            } else {
                int slot = Panel.slotIndex;
                int previousBest = SaveGame.slots[slot].bestScore;
                SaveGame.updateBestScore(slot, ScoreHud.getScore());
                SaveGame.updateBestTime(slot, StageController.getDistanceTravelled());
                SaveGame.save();
                if (ScoreHud.getScore() > previousBest) {
                    GameStateManager.goToState(54);
                    setState(9);
                } else {
                    GameStateManager.goToState(55);
                    setState(10);
                }
            }
        }
    }
}
