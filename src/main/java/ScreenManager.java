import javax.microedition.lcdui.Graphics;

public class ScreenManager {
    private static FrameContext sharedArgs = new FrameContext();
    public static int levelTableId;
    public static int world;
    public static boolean busy;
    public static String hintText;
    public static String hintTitle;
    public static SpriteImage hintImage;
    public static int score;
    public static String playerName;
    public static int frameCounter;
    private static int blinkIndex;
    public static boolean loading = false;
    private static int currentScreen = 10;
    public static int argument;

    public static void handleCommand(int command) {
        busy = false;
        switch (command) {
            case 100:
                Panel.active = false;
                SoftKeyBar.setLabelMode(0);
                setScreen(13, 101);
                break;
            case 101:
                if (GameMain.demoPlayLimit > 0 && !GameMain.demoPlayCounted && GameMain.demoPlayLimit > 0) {
                    --GameMain.demoPlaysLeft;
                    byte[] data = new byte[]{(byte)GameMain.demoPlaysLeft};
                    System.out.println(new StringBuffer().append("SAving:::Control.vendorDemoRemainingPlays::").append(GameMain.demoPlaysLeft).toString());
                    Storage.write(2, 1, data);
                    GameMain.demoPlayCounted = true;
                }

                GameMain.inPlay = true;
                Panel.active = false;
                SoftKeyBar.setLabelMode(2);
                break;
        }

    }

    public static int processSelection(int elapsed) {
        elapsed = Math.min(200, elapsed);
        boolean cancelHeld = SoftKeyBar.wasKeyPressed(2097152);
        int result = 0;
        switch (GameStateManager.currentState) {
            case 100:
                if (!loading) {
                    result = argument;
                }
                break;
            case 101:
                GameMain.inPlay = true;
                if (!cancelHeld && !busy && !GameMain.pauseRequested) {
                    if (!cancelHeld && hintText == null) {
                        sharedArgs.elapsed = elapsed;
                        sharedArgs.seconds = FixedMath.multiply(FixedMath.toFixed(elapsed), FixedMath.toFixed(1000));
                        sharedArgs.loadedIndex = 0;
                        sharedArgs.track = null;
                        sharedArgs.headNode = null;
                        GapQueue.processFrame(sharedArgs);
                        GameMain.needsResourceInit = true;
                    } else {
                        result = 57;
                        GameMain.inPlay = false;
                    }
                } else {
                    GameStateManager.pushState();
                    result = 32;
                    GameMain.inPlay = false;
                }
        }

        return result;
    }

    public static void drawLoading(Graphics g) {
        if (frameCounter > 500) {
            frameCounter = 0;
            blinkIndex = ++blinkIndex % 4;
        }

        g.setColor(0);
        g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
        BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
        // Animated dots: show up to three trailing characters depending on blinkIndex
        BitmapFont.drawCharsClipped(g, Texts.loadingChars, 0, Texts.loadingChars.length - 3 + blinkIndex, (GameMain.bufferWidth - BitmapFont.measureCharArray(Texts.loadingChars)) / 2, GameMain.bufferHeight / 2, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.LEFT | Graphics.BASELINE);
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

    public static void setScreen(int screen, int arg) {
        argument = arg;
        if (screen != currentScreen || screen == 13) {
            currentScreen = screen;
            loading = true;
            loadScreen();
        }

    }

    public static void loadScreen() {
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

        loading = false;
    }
}
