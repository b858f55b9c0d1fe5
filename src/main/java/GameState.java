/** Top-level gameplay state machine. */
public class GameState {
    /**
     * Millisecond counter shared by several states: it counts down in states 4, 10 and 11, sets
     * the gap between end-bonus steps in state 8, and counts up and wraps at 200 in state 7.
     */
    private static int stateTimer;
    /**
     * Index (0 to 4) of the track the end bonus is walking in state 8; it reaches 5 once every
     * track has been handled or skipped.
     */
    private static int bonusTrack;
    /**
     * Number of bonus steps already awarded on bonusTrack; updateEndBonus multiplies it by the
     * step length to find the next point past the track's progress.
     */
    private static int bonusStep;

    /** Current state id. */
    public static int state;

    /** Sound id queued via queueSound, played after the frame (0 = none). */
    public static int pendingSound = -1;

    /** Scratch Position used during bonus placement to avoid per-step allocation. */
    private static Position bonusPoint = new Position();

    /** Accessor for the current state id. */
    public static int getState() {
        return state;
    }

    /** Performs a state transition, firing onStateLeave / onStateEnter hooks. */
    public static void setState(int newState) {
        // If the state is unchanged, nothing else happens, so asking for the current state never
        // reruns its hooks.
        int current = getState();
        if (current == newState) {
            return;
        }
        // The order matters: onStateLeave switches on the old value of state, and onStateEnter
        // switches on the new one and receives the old one as previous.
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
                // The level is reset and updateIntro gets 300 ms before it moves on to state 5 or
                // 6.
                GameWorld.resetLevel(true);
                stateTimer = 300;
                break;
            case 5:
                GameState.queueSound(0);
                break;
            case 6:
                // The flag is set together with the hint, so this hint appears at most once while
                // the flag stays true.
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
                        TrackMotion.stopFeeding(SceneLoader.tracks[idx]);
                    }
                    GameState.queueSound(0);
                }
                // These three counters are zeroed here because updateTargetReached uses bonusTrack
                // and stateTimer.
                stateTimer = 0;
                bonusTrack = 0;
                bonusStep = 0;
                break;
            case 8:
                ScoreHud.highlightLevel = 0;
                if (ScreenManager.world != -1) {
                    // Status 1 is the default; it becomes 2 only outside world 3 and when play
                    // time is at or under par. For example, play time 90 against par 90 still
                    // gives 2.
                    int status = 1;
                    if (ScreenManager.world != 3 && StageController.getPlayTime() <= StageController.getParTime()) {
                        status = 2;
                    }
                    // In a limited demo, the last allowed slot and any later slot end the demo on
                    // screen 36, and no status is recorded. For example, demoGameLimit 3 triggers
                    // from slot index 2 on.
                    if (GameMain.wapType != 0 && GameMain.demoGameLimit > 0 && Panel.slotIndex >= GameMain.demoGameLimit - 1) {
                        GameMain.demoOver = true;
                        GameStateManager.goToState(36);
                    } else {
                        SaveGame.setStatus(Panel.slotIndex, status);
                    }
                }
                stateTimer = 0;
                bonusTrack = 0;
                bonusStep = 0;
                // The loaded queue is emptied on entry, and updateEndBonus also clears it every
                // frame, so no loaded balls remain while the bonus is counted.
                LoadedBalls.clearList();
                break;
            case 10:
                // This starts a fixed chain: 500 ms in state 10, then 500 ms in state 11, then
                // state 2, which leads back to state 4.
                GameWorld.releaseAllBalls();
                stateTimer = 500;
                bonusTrack = 0;
                bonusStep = 0;
                break;
            case 11:
                stateTimer = 500;
                bonusTrack = 0;
                bonusStep = 0;
                break;
            case 12:
                // In phase 2, fireLoaded and refillQueue do nothing, so the cannon stops firing
                // and loading while the tracks are flushed.
                CannonPhase.setPhase(2);
                LoadedBalls.clearList();
                for (int idx = 0; idx < 5; ++idx) {
                    // All five tracks are pushed to their end; finishStage then waits for
                    // allTracksEmpty before closing the stage.
                    TrackMotion.rushToEnd(SceneLoader.tracks[idx]);
                }
                SoundPlayer.vibrate(2000);
                break;
        }
    }

    /** Called by setState before moving out of the previous state. */
    private static void onStateLeave(int next) {
        switch (state) {
            case 7:
                if (ScreenManager.world != 3) {
                    // The bonus is 1000 only when play time is strictly under par, otherwise 500.
                    // State 8 is less strict and counts equal-to-par as under par.
                    ScoreHud.addScore(StageController.getPlayTime() < StageController.getParTime() ? 1000 : 500);
                }
                break;
            case 8:
                if (ScreenManager.world != 3) {
                    GameState.queueSound(184549797);
                }
                break;
            case 12:
                GameState.queueSound(184549796);
                break;
        }
    }

    /** Queues a sound to play after the frame. */
    public static void queueSound(int soundId) {
        // A later call in the same frame overwrites an earlier one, so only the last sound queued
        // is kept.
        pendingSound = soundId;
    }

    /** Top-level state tick, run once per frame. */
    public static void updateState(FrameContext ctx) {
        // States 1 and 2 each move one step per tick, so 1 to 2 to 4 takes two ticks. Any state
        // without a case here, such as 0 or 9, is sent to 1 on the next tick.
        switch (state) {
            case 1:
                setState(2);
                break;
            case 2:
                setState(4);
                break;
            case 3:
                // Entering state 3 restores the score. The reset here is followed by a second one
                // when state 4's on-enter routine runs.
                GameWorld.resetLevel(true);
                setState(4);
                break;
            case 4:
                updateIntro(ctx);
                break;
            case 5:
                break;
            case 6:
                checkWinCondition();
                break;
            case 7:
                updateTargetReached(ctx);
                break;
            case 8:
                updateEndBonus(ctx);
                break;
            case 10:
                LoadedBalls.clearList();
                // The state changes on the first tick after the timer reaches 0 or goes below it.
                // Any overshoot is dropped, since the next state reloads the timer.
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

    /** Returns true once every track that is not a chute is empty. */
    private static boolean allTracksEmpty() {
        // Only the five track slots are checked. Unloaded tracks and type-31 tracks are ignored,
        // so only loaded tracks of any other type must be empty.
        boolean result = true;
        Track[] tracks = SceneLoader.tracks;
        for (int i = 0; i < 5; ++i) {
            if (tracks[i].loaded && tracks[i].type != 31 && !ListUtil.isEmpty(tracks[i].balls)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** Returns true when no active wheel is in state 2 or 3. */
    private static boolean allTargetsCleared() {
        boolean result = true;
        BonusWheel[] wheels = SceneLoader.wheels;
        // All 16 wheel slots are scanned. An active wheel in state 2 or 3 counts as not yet
        // cleared.
        for (int i = 0; i < 16; ++i) {
            if (wheels[i].isActive() && (2 == wheels[i].getState() || 3 == wheels[i].getState())) {
                result = false;
                break;
            }
        }
        return result;
    }

    /** Shows the first hint that applies, then waits for the state timer. */
    private static void updateIntro(FrameContext ctx) {
        // On each call, only the first hint in this chain whose flag is unset and whose condition
        // holds is applied, and its flag is set. A later hint can therefore appear on a later
        // frame of the intro.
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
        } else if (!SaveGame.wallsHintShown && StageController.hasWalls()) {
            SaveGame.wallsHintShown = true;
            ScreenManager.hintText = Texts.wallsHintText;
            ScreenManager.hintTitle = Texts.wallsHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.chutesHintShown && StageController.hasChutes()) {
            SaveGame.chutesHintShown = true;
            ScreenManager.hintText = Texts.chutesHintText;
            ScreenManager.hintTitle = Texts.chutesHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.targetsHintShown && StageController.hasWheels(2)) {
            SaveGame.targetsHintShown = true;
            ScreenManager.hintText = Texts.targetsHintText;
            ScreenManager.hintTitle = Texts.targetsHintTitle;
            ScreenManager.hintImage = Assets.targetFrames[0];
        } else if (!SaveGame.swapHintShown && Panel.slotIndex == 3) {
            SaveGame.swapHintShown = true;
            ScreenManager.hintText = Texts.swapHintText;
            ScreenManager.hintTitle = Texts.swapHintTitle;
            ScreenManager.hintImage = null;
        } else if (!SaveGame.bonusBallsHintShown && Panel.slotIndex == 6) {
            SaveGame.bonusBallsHintShown = true;
            ScreenManager.hintText = Texts.bonusBallsHintText;
            ScreenManager.hintTitle = Texts.bonusBallsHintTitle;
            ScreenManager.hintImage = Assets.bonusBallsHintImage;
        } else if (!SaveGame.turnAroundHintShown && Panel.slotIndex == 7) {
            SaveGame.turnAroundHintShown = true;
            ScreenManager.hintText = Texts.turnAroundHintText;
            ScreenManager.hintTitle = Texts.turnAroundHintTitle;
            ScreenManager.hintImage = null;
        }
        // Once the intro timer runs out, a stage without normal tracks goes to state 6, which
        // polls checkWinCondition; any other stage goes to state 5.
        if (stateTimer <= 0) {
            if (0 == GameWorld.countNormalTracks()) {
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
        boolean allCleared = allTargetsCleared();
        // The stage ends when time has run out or every target is cleared, and it also waits until
        // no score popup is active. For example, time 0 with two popups still showing keeps
        // polling.
        if (((ScoreHud.getTimeLeft() > 0 && !allCleared) ? 0 : 1) != 0 && ScorePopups.countActive() == 0) {
            SaveGame.updateBestScore(Panel.slotIndex, ScoreHud.getScore());
            SaveGame.updateBestTime(Panel.slotIndex, StageController.getPlayTime());
            int status = 1;
            // Screen 53 is the default outcome; clearing every target switches it to 52 with
            // status 2.
            int screenId = 53;
            if (allCleared) {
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
            // State 9 has no case in updateState, so the next tick sends it to state 1.
            setState(9);
            if (ScreenManager.world != 3) {
                GameState.queueSound(184549797);
            }
        }
    }

    /** Waits until every track is done, then moves on to state 8 or 12. */
    private static void updateTargetReached(FrameContext ctx) {
        if (bonusTrack < 5) {
            stateTimer += ctx.elapsed;
            if (stateTimer >= 200) {
                stateTimer = 0;
            }
        }
        // Outside world 3, the end bonus (state 8) follows; world 3 goes to state 12, which
        // flushes the tracks.
        if (allTracksEmpty()) {
            if (ScreenManager.world != 3) {
                setState(8);
            } else {
                setState(12);
            }
        }
    }

    /** Awards bonus points step by step along each remaining track, then saves. */
    private static void updateEndBonus(FrameContext ctx) {
        LoadedBalls.clearList();
        int ballWidth = FixedMath.toFixed(Assets.ballDiameter);
        if (stateTimer <= 0) {
            Track[] tracks = SceneLoader.tracks;
            int points = 25;
            int spread = FixedMath.toFixed(100);
            // The step is ball width times 200/100, which is two ball diameters. For example, a
            // 10-pixel ball gives a 20-pixel step, in fixed point.
            int stepLength = FixedMath.multiply(ballWidth, FixedMath.divide(FixedMath.toFixed(200), spread));
            // Unloaded and type-31 tracks are skipped, so bonusTrack only stops on a track that
            // can award points, or at 5.
            while (bonusTrack < 5 && (!tracks[bonusTrack].loaded || tracks[bonusTrack].type == 31)) {
                ++bonusTrack;
            }
            if (bonusTrack < 5 && tracks[bonusTrack].loaded && tracks[bonusTrack].type != 31) {
                // The next bonus point is the track's current progress, as a distance, plus
                // bonusStep steps. For example, with progress at 50, a 20 step and bonusStep 3, it
                // lands at 110.
                int distance = TrackMotion.progressToDistance(tracks[bonusTrack].progress, tracks[bonusTrack]) + FixedMath.multiply(stepLength, FixedMath.toFixed(bonusStep));
                // Each step inside the track awards 25 points with a floating text. The first step
                // past the end moves on to the next track with bonusStep reset.
                if (distance < TrackMotion.trackLength(tracks[bonusTrack])) {
                    TrackMotion.positionAt(bonusPoint, distance, tracks[bonusTrack]);
                    ScoreHud.spawnFloatingText(bonusPoint.posX, bonusPoint.posY, FixedMath.toFixed(30), 6, Texts.bonusChars, 0, points, 0);
                    ScoreHud.addScore(points);
                    ++bonusStep;
                } else {
                    ++bonusTrack;
                    bonusStep = 0;
                }
            } else if (ScorePopups.countActive() == 0) {
                SaveGame.updateBestScore(Panel.slotIndex, ScoreHud.getScore());
                SaveGame.updateBestTime(Panel.slotIndex, StageController.getPlayTime());
                SaveGame.save();
                setState(9);
                GameStateManager.goToState(51);
            }
            // Each step, and each idle poll, waits 100 ms before the next.
            stateTimer = 100;
        } else {
            stateTimer -= ctx.elapsed;
        }
    }

    /** Closes out the current stage. */
    private static void finishStage() {
        // Nothing happens until the tracks flushed by state 12 are empty.
        if (allTracksEmpty()) {
            GameWorld.releaseAllBalls();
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
                // The previous best is read before updateBestScore, so the check below compares
                // against the old record and not the one just written.
                int previousBest = SaveGame.slots[slot].bestScore;
                SaveGame.updateBestScore(slot, ScoreHud.getScore());
                SaveGame.updateBestTime(slot, StageController.getPlayTime());
                SaveGame.save();
                // Only a strictly higher score counts as a new best: screen 54 and state 9. An
                // equal or lower score shows screen 55 and enters state 10, which leads back to
                // the start through state 11.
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
