/*
 * Drives the loading and play states of the game screen. enterPlayState either sets up state 100,
 * which loads screen 13 and then hands over to 101, or enters 101 itself. updatePlay runs each
 * frame and returns the next state, or 0 to stay. In play it fills one shared FrameContext for
 * GapQueue.processFrame. paint shows a loading text with a growing tail while loading, or the game
 * world in play, while setScreen and loadScreen swap the image sets.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenManager {
    private static FrameContext frameContext = new FrameContext();
    public static int levelTableId;
    public static int world;
    public static boolean pausePending;
    public static String hintText;
    public static String hintTitle;
    public static SpriteImage hintImage;
    public static int score;
    public static String playerName;
    public static int dotsTimer;
    private static int dotCount;
    public static boolean loading = false;
    private static int currentScreen = 10;
    public static int stateAfterLoad;

    public static void enterPlayState(int state) {
        pausePending = false;
        switch (state) {
            case 100:
                Panel.active = false;
                SoftKeyBar.setSoftKeyLabels(0);
                setScreen(13, 101);
                break;
            case 101:
                // While demoPlayCounted stays true, no further play is counted; the remaining
                // count is stored as one byte in record 2.
                if (GameMain.demoPlayLimit > 0 && !GameMain.demoPlayCounted && GameMain.demoPlayLimit > 0) {
                    --GameMain.demoPlaysLeft;
                    byte[] data = new byte[]{(byte)GameMain.demoPlaysLeft};
                    System.out.println(new StringBuffer().append("SAving:::Control.vendorDemoRemainingPlays::").append(GameMain.demoPlaysLeft).toString());
                    Storage.write(2, 1, data);
                    GameMain.demoPlayCounted = true;
                }

                GameMain.inPlay = true;
                Panel.active = false;
                SoftKeyBar.setSoftKeyLabels(2);
                break;
        }

    }

    public static int updatePlay(int elapsed) {
        // The cap means a single long frame advances the game by at most 200.
        elapsed = Math.min(200, elapsed);
        boolean backPressed = SoftKeyBar.wasKeyPressed(2097152);
        int nextState = 0;
        switch (GameStateManager.currentState) {
            case 100:
                // Stays in state 100 until loadScreen clears loading, then moves to the stored
                // stateAfterLoad.
                if (!loading) {
                    nextState = stateAfterLoad;
                }
                break;
            case 101:
                GameMain.inPlay = true;
                // The back key, a pending pause or a pause request saves the current state and
                // goes to 32. An open hint goes to 57, and only otherwise does the game advance.
                if (!backPressed && !pausePending && !GameMain.pauseRequested) {
                    if (!backPressed && hintText == null) {
                        frameContext.elapsed = elapsed;
                        frameContext.seconds = FixedMath.multiply(FixedMath.toFixed(elapsed), FixedMath.toFixed(1000));
                        frameContext.loadedIndex = 0;
                        // track and headNode are cleared every frame, so processing never starts
                        // with a track left from the previous frame.
                        frameContext.track = null;
                        frameContext.headNode = null;
                        GapQueue.processFrame(frameContext);
                        GameMain.clearScreenPending = true;
                    } else {
                        nextState = 57;
                        GameMain.inPlay = false;
                    }
                } else {
                    GameStateManager.pushState();
                    nextState = 32;
                    GameMain.inPlay = false;
                }
        }

        return nextState;
    }

    public static void drawLoading(Graphics g) {
        // dotsTimer is only reset here. Each time it passes 500, dotCount steps through 0, 1, 2
        // and 3, then wraps.
        if (dotsTimer > 500) {
            dotsTimer = 0;
            dotCount = ++dotCount % 4;
        }

        g.setColor(0);
        g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
        // The text is centred on the width of the whole array, so it does not shift as its tail
        // appears: dotCount 0 draws all but three characters, 3 draws all.
        BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
        // Animated dots: show up to three trailing characters depending on dotCount
        BitmapFont.drawCharsClipped(g, Texts.loadingChars, 0, Texts.loadingChars.length - 3 + dotCount, (GameMain.bufferWidth - BitmapFont.measureCharArray(Texts.loadingChars)) / 2, GameMain.bufferHeight / 2, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.LEFT | Graphics.BASELINE);
    }

    public static void paint(Graphics g) {
        if (GameStateManager.currentState == 100 && loading) {
            drawLoading(g);
        } else {
            if (GameStateManager.currentState == 101) {
                PaintContext.track = null;
                GameWorld.render(g);
            }

        }
    }

    public static void setScreen(int screen, int nextState) {
        stateAfterLoad = nextState;
        // Screen 13 reloads even when it is already current, so the level loads again; other
        // screens reload only on a change.
        if (screen != currentScreen || screen == 13) {
            currentScreen = screen;
            loading = true;
            loadScreen();
        }

    }

    public static void loadScreen() {
        // Every image set is unloaded and memory collected before the new set loads.
        Assets.unloadTitleImages();
        Assets.unloadLevelSelectImages();
        Assets.unloadPlayImages();
        System.gc();
        switch (currentScreen) {
            case 11:
                Assets.loadTitleImages();
                break;
            case 12:
                Assets.loadLevelSelectImages(world);
                break;
            case 13:
                Assets.loadPlayImages();
                GameWorld.loadLevel();
        }

        // loading is cleared only after the loads return.
        loading = false;
    }
}
