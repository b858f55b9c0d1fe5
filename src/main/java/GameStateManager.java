/*
 * Drives every screen outside active play as an integer state machine held in static fields.
 * update runs once per frame. In play states (100 and up) it hands off to ScreenManager; otherwise
 * it turns back and select presses into a next state, applies timed or automatic transitions, and
 * passes the result to goToState. goToState runs exit work for the current state, may redirect the
 * target, sets up Panel and the soft-key labels, and only then stores the new currentState, which
 * paint reads to decide what to draw. A small stack of packed state-and-cursor entries lets back
 * presses and yes/no dialogs return to the screen and menu position they came from.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameStateManager {

    /**
     * String ids for the help page. They are set when a help menu entry is selected in update and
     * read when state 58 is entered.
     */
    private static int helpTitleId;
    private static int helpMessageId;


    /**
     * Title and message string ids for the popup shown in state 59. They are set either on
     * entering a world (states 43 to 45) or after finishing certain slots in state 51.
     */
    private static int popupTitleId;

    private static int popupMessageId;

    /**
     * Set once the splash sequence in state 14 has switched to the menu music, so later entries
     * into 14 skip the stop, release and play calls.
     */
    private static boolean menuMusicStarted = false;

    /**
     * Set while the title intro (state 9) runs and cleared on entering 12. With playLater it lets
     * update start the title music once the title is on screen.
     */
    private static boolean titleShown = false;

    /**
     * Guards the deferred title music so update starts it at most once per intro.
     */
    private static boolean titleMusicStarted = false;

    /**
     * Set when a result screen is accepted. State 61 consumes it to drop any saved cursor and open
     * the level list at its first entry.
     */
    private static boolean levelFinished = false;

    /**
     * Starts at 2, whose only step in update is moving straight to 3, where configuration and
     * settings are loaded.
     */
    public static int currentState = 2;

    /**
     * Result of the last yes/no dialog. It is true only when the selected item equals the yes
     * text; states 7 and 8 read it to set the sound.
     */
    public static boolean confirmed;

    /**
     * Targets of the yes/no dialog (state 33). noState defaults to 1, the pop pseudo-state, so
     * answering no returns to whatever pushState saved. Leaving 33 restores these defaults.
     */
    public static int yesState;

    public static int noState = 1;

    /**
     * Question shown by state 33; a '|' in it splits it into a title and a subtitle.
     */
    public static String messageText;

    private static int lastChoice;

    /**
     * URL shown by state 37 or handed to GameMain.pendingUrl from state 38. It is cleared whenever
     * the main menu is entered.
     */
    private static String linkUrl;

    /**
     * Scratch vector shared by all the menu builders; each builder empties it before filling it.
     */
    private static Vector menuItems;

    /**
     * Return stack of ten packed entries, with the state in the low 16 bits and the Panel cursor
     * in the high 16 bits. For example, state 27 with cursor 2 is stored as 27 + (2 << 16) =
     * 131099. stackSize counts the used entries and doubles as the next free index.
     */
    public static int[] stateStack = new int[10];

    public static int stackSize = 0;


    private static String[] mainMenuItems;

    private static String[] optionLabels;

    private static String[] scoreItems;

    private static String[] yesNoOptions;

    private static String[] pauseMenuItems;

    /**
     * Milliseconds accumulated during play. Every 500 of them take one step off the soft-key bar,
     * as long as its height is above zero.
     */
    private static int barShrinkTimer;

    /**
     * Per-frame draw position of the title sprite. update resets it to titleX/titleY each frame,
     * and the state-9 animation overrides it.
     */
    private static int drawX;

    private static int drawY;

    /**
     * Horizontal travel of the title slide and the peak height of its bounce, both computed on
     * entering state 9.
     */
    private static int slideDistance;

    private static int bounceHeight;

    /**
     * Counter whose meaning depends on the state: elapsed milliseconds in 9 and 13, and a frame
     * index into spriteFrames in 10. Each of these states resets it to zero on entry.
     */
    private static int animFrame;

    /**
     * Resting position of the centred title sprite.
     */
    private static int titleX;

    private static int titleY;

    private static SpriteImage titleSprite;

    /**
     * Sprite drawn by paint in states 9 to 11, and the splash image handed to Panel in state 14.
     */
    private static SpriteImage currentSprite;

    /**
     * Holds the three title reveal frames built in state 9, and later the splash images that state
     * 14 steps through with splashIndex.
     */
    private static SpriteImage[] spriteFrames;

    /**
     * Inputs for the state-12 progress bar, which shows (loadedCount + ResourceLoader.loadIndex) *
     * 100 / (totalCount + 1).
     */
    private static int loadedCount;

    private static int totalCount;

    /**
     * Index of the next splash image that entering state 14 will show.
     */
    private static int splashIndex;


    /**
     * Cursor carried across the loading states 60 to 62 and applied once the next ordinary menu
     * state is entered; -1 means there is none.
     */
    public static int savedCursor = 0;
    /**
     * Set when state 14 starts the menu music, so the first entry to the main menu (22) does not
     * restart it.
     */
    public static boolean skipMenuMusicStart = false;
    private static int unusedCounter = 0;


    public static void setMenuMusicStarted(boolean value) {
        menuMusicStarted = value;
    }



    /**
     * Switches states in three stages: exit work for currentState, redirection of pseudo-states to
     * the state actually shown, then entry work. currentState is updated only at the very end, so
     * entry code can still test the state being left (see states 24 and 61). For example,
     * goToState(1) after the main menu was pushed pops 60 with its saved cursor, runs the state-60
     * entry and sets currentState to 60.
     */
    public static void goToState(int state) {
        // Exit actions: leaving the settings screen saves them, and leaving a yes/no dialog resets
        // its message and targets to their defaults.
        switch(currentState) {
            case 27:
                GameMain.saveSettings();
                break;
            case 33:
                messageText = null;
                yesState = 0;
                noState = 1;
        }

        // softKeyLabels collects soft-key bit values for the new screen. cursor, when not -1, is
        // applied to the panel after the entry work.
        int softKeyLabels = 0;
        int cursor = -1;
        switch(state) {
            case 1:
                // stack entries hold the state in the low 16 bits and the cursor in the high 16 bits
                int entry = stateStack[--stackSize];
                // Zeroing the popped slot keeps unused entries at 0, as clearStateStack leaves
                // them.
                stateStack[stackSize] = 0;
                // Example: entry 65596 gives state 65596 & 0xffff = 60 and cursor 65596 >>> 16 =
                // 1.
                state = entry & '\uffff';
                cursor = entry >>> 16;
                break;
            // State 6 becomes a sound question whose yes and no lead to 7 and 8. When settings are
            // disabled, sound stays off and the title intro starts at 9 instead.
            case 6:
                if(!GameMain.noSettings) {
                    yesState = 7;
                    noState = 8;
                    messageText = Texts.soundQuestion;
                    state = 33;
                } else {
                    SoundPlayer.soundEnabled = false;
                    state = 9;
                }
                break;
            // Each entry into 14 shows the next splash image; update re-enters 14 while the panel
            // reports mode 8. Once every image has been shown, the frames are released and the
            // target becomes 21.
            case 14:
                // The switch from title music to menu music happens on the first splash entry
                // only.
                if(!menuMusicStarted) {
                    menuMusicStarted = true;
                    SoundPlayer.stopPlayer();
                    SoundPlayer.releaseSlot(184549794);
                    SoundPlayer.playThrottled(184549795, false);
                    skipMenuMusicStart = true;
                }

                if(splashIndex < spriteFrames.length) {
                    currentSprite = spriteFrames[splashIndex];
                    if(GameMain.wapType != 0 && splashIndex == spriteFrames.length - 1) {
                        GameMain.wapNote = ResourceLoader.loadString(570360429);
                    } else {
                        GameMain.wapNote = null;
                    }

                    ++splashIndex;
                    break;
                }

                spriteFrames = null;
                splashIndex = 0;
                GameMain.wapNote = null;
                currentSprite = null;
                state = 21;
                break;
            // With soft-key type "2", the link is first confirmed through a yes/no dialog whose
            // yes leads to 38. Otherwise state 37 itself shows the link.
            case 37:
                linkUrl = GameMain.upsellUrl;
                if("2".equals(GameMain.softkeyType)) {
                    messageText = ResourceLoader.loadString(570360418);
                    yesState = 38;
                    state = 33;
                }
                break;
            // Reset confirmation. The current screen is pushed so that no returns to it through
            // state 1. The two strings joined by '|' become the dialog's title and subtitle, and
            // yes leads to 50, which resets and saves the game.
            case 49:
                pushState();
                StringBuffer message = new StringBuffer(50);
                message.append(ResourceLoader.loadString(570360426)).append("|").append(ResourceLoader.loadString(570360409));
                yesState = 50;
                noState = 1;
                messageText = message.toString();
                state = 33;
                break;
            // States 51 to 55 are result screens that differ only in title and body text; update
            // decides where each one goes next.
            case 51:
                Panel.showLevelResult(Texts.levelCompleteTitle, Panel.buildInfoText());
                softKeyLabels = 1;
                break;
            case 52:
                Panel.showLevelResult(Texts.perfectTitle, Panel.buildScoreText());
                softKeyLabels = 1;
                break;
            case 53:
                Panel.showLevelResult(Texts.levelCompleteTitle, Panel.buildScoreText());
                softKeyLabels = 1;
                break;
            case 54:
                Panel.showLevelResult(Texts.newBestScoreTitle, Panel.buildInfoText());
                softKeyLabels = 1;
                break;
            case 55:
                Panel.showLevelResult(Texts.survivalOverTitle, Panel.buildInfoText());
                softKeyLabels = 1;
                break;
            // Game-over question: yes leads to 30, which restarts play, and no leads to 60. The
            // dialog preselects yes (see state 33).
            case 56:
                yesState = 30;
                noState = 60;
                messageText = Texts.gameOverQuestion;
                softKeyLabels = 1;
                state = 33;
        }

        // Play states skip Panel setup entirely and always start with an empty stack.
        if(state >= 100) {
            clearStateStack();
            currentState = state;
            ScreenManager.enterPlayState(state);
        } else {
            switch(state) {
                // Locale picker, reached when no locale is stored. Core images and the bitmap font
                // are loaded first, then ResourceLoader.localeNames is listed.
                case 4:
                    Assets.allocateArrays();
                    Assets.loadCoreImages();
                    BitmapFont.load(33555034, 50332211);
                    Panel.showMenu(ResourceLoader.localeNames, null, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, GameMain.bufferWidth - 2, 0, 432);
                    softKeyLabels = 1;
                    break;
                // Prepares the title intro. Two left-hand crops, 60 and 79 pixels wide, plus the
                // full sprite give the three-step reveal used by state 10. slideDistance parses as
                // (bufferWidth + titleWidth) >> 1 because + binds tighter than >>; with a
                // 240-pixel buffer and a 120-pixel title it is 180, and titleX is 60.
                case 9:
                    Panel.active = false;
                    int titleHeight = titleSprite.getHeight();
                    spriteFrames = new SpriteImage[3];
                    spriteFrames[0] = new SpriteImage(titleSprite, 0, 0, 60, titleHeight);
                    spriteFrames[1] = new SpriteImage(titleSprite, 0, 0, 79, titleHeight);
                    spriteFrames[2] = titleSprite;
                    animFrame = 0;
                    slideDistance = GameMain.bufferWidth + titleSprite.getWidth() >> 1;
                    bounceHeight = (GameMain.bufferHeight - titleHeight) / 2;
                    titleX = (GameMain.bufferWidth - titleSprite.getWidth()) / 2;
                    titleY = bounceHeight;
                    // When playLater is set, the title music waits until update sees titleShown.
                    if(!GameMain.playLater) {
                        SoundPlayer.playThrottled(184549794, false);
                    }
                    break;
                // Reveal step: the timer fires every 250 and each tick moves animFrame to the next
                // crop.
                case 10:
                    animFrame = 0;
                    drawX = titleX;
                    drawY = titleY;
                    FlagTimers.startWithReload(1, 250);
                    break;
                // The full title is held until the 800 timer fires or a key is pressed.
                case 11:
                    currentSprite = titleSprite;
                    FlagTimers.start(1, 800);
                    break;
                // Starts loader thread 0. update stays in 12 while GameMain.threads[0] is
                // non-null, refreshing the progress bar.
                case 12:
                    titleShown = false;
                    titleMusicStarted = false;
                    if(GameMain.simpleIntro) {
                        Panel.showProgress(String.valueOf(Texts.loadingChars), null);
                        Panel.setBounds(GameMain.bufferWidth / 2, titleY + titleSprite.getHeight() + BitmapFont.getLineHeight() + 20, titleSprite.getWidth(), 20, 16);
                    }

                    GameMain.startThread(0, null);
                    break;
                // One-second wipe; animFrame counts milliseconds so paint can thicken the bands.
                case 13:
                    animFrame = 0;
                    Panel.active = false;
                    FlagTimers.start(1, 1000);
                    break;
                case 14:
                    // Shows the splash image picked in the redirect step of this method.
                    if(currentSprite != null) {
                        Panel.showSplash(currentSprite, 3000);
                        Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    }
                    break;
                // Builds the main and pause menu label arrays. Optional entries depend on flags:
                // the buy entry comes first when wapType is nonzero, more games appears only with
                // an enabled upsell URL, and settings appears unless noSettings is set. update
                // matches selections by label text, so these arrays and its comparisons must use
                // the same strings.
                case 21:
                    SaveGame.initialize();
                    menuItems = new Vector(20);
                    if(GameMain.wapType != 0) {
                        GameMain.buyGameLabel = ResourceLoader.loadString(570360448);
                        menuItems.addElement(GameMain.buyGameLabel);
                    }

                    menuItems.addElement(Texts.playLabel);
                    menuItems.addElement(Texts.survivalLabel);
                    if(GameMain.upsellUrl != null && GameMain.upsellEnabled) {
                        menuItems.addElement(Texts.moreGamesLabel);
                    }

                    if(!GameMain.noSettings) {
                        menuItems.addElement(Texts.settingsLabel);
                    }

                    menuItems.addElement(Texts.helpLabel);
                    menuItems.addElement(Texts.aboutLabel);
                    menuItems.addElement(Texts.quitLabel);
                    mainMenuItems = StringUtil.toArray(menuItems);
                    optionLabels = new String[]{ResourceLoader.loadString(0), ResourceLoader.loadString(0)};
                    scoreItems = new String[]{"Scores"};
                    menuItems = new Vector(5);
                    menuItems.addElement(Texts.resumeLabel);
                    menuItems.addElement(Texts.helpLabel);
                    if(!GameMain.noSettings) {
                        menuItems.addElement(Texts.settingsLabel);
                    }

                    menuItems.addElement(Texts.mainMenuLabel);
                    pauseMenuItems = StringUtil.toArray(menuItems);
                    break;
                case 22:
                    // Main menu, the root screen, so the stack is cleared. Menu music starts
                    // unless it is already playing or was just started by the splash sequence; the
                    // skip flag is consumed here.
                    Panel.showMenu(mainMenuItems, null, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY, 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    linkUrl = null;
                    softKeyLabels = 3;
                    clearStateStack();
                    menuMusicStarted = false;
                    menuMusicStarted = true;
                    if(!SoundPlayer.isPlaying(184549795) && !skipMenuMusicStart) {
                        SoundPlayer.playThrottled(184549795, false);
                    } else {
                        skipMenuMusicStart = false;
                    }
                    break;
                case 24:
                    // High score table. Arriving from score entry (31) clears the stack and uses
                    // soft-key value 1.
                    Panel.showHighScores(ScoreTable.names, ScoreTable.scores, null, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, GameMain.bufferWidth * 3 / 4, 0, 176);
                    if(currentState == 31) {
                        clearStateStack();
                        softKeyLabels = 1;
                    }
                    break;
                case 27:
                    // Settings, built from the current sound state and the stack (see
                    // buildOptionsMenu).
                    Panel.showMenu(buildOptionsMenu(), Texts.settingsLabel, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Math.max(Assets.belowLogoCenterY, GameMain.bufferHeight >> 1), 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    softKeyLabels = 4;
                    break;
                case 28:
                    Panel.showMenu(buildHelpMenu(), Texts.helpLabel, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + 0, 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    softKeyLabels = 1;
                    break;
                case 29:
                    String buildInfo;
                    // About text assembled from several localised strings and the MIDlet version.
                    // The build line is appended only when cheatsEnable is set.
                    if(GameMain.cheatsEnable) {
                        buildInfo = (new StringBuffer()).append("\n").append(ResourceLoader.loadString(570360388)).append("\n\n$Name: BONZBLAST_20100917-1222_J $").toString();
                    } else {
                        buildInfo = " ";
                    }

                    Panel.showMessage((new StringBuffer()).append(ResourceLoader.loadString(570360392)).append(GameMain.midletVersion).append(ResourceLoader.loadString(570360386)).append(ResourceLoader.loadString(570360370)).append("\n\n").append(ResourceLoader.loadString(570360405)).append("\n\n").append(ResourceLoader.loadString(570360417)).append("\n\n").append(buildInfo).toString(), Texts.aboutLabel, null, false, true, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + BitmapFont.getLineHeight() + 0, 0, GameMain.bufferHeight - Assets.logoHeight - BitmapFont.getLineHeight(), 304);
                    break;
                case 30:
                    // Clears the stack and held keys; update then moves on to 100 to start play.
                    clearStateStack();
                    SoftKeyBar.heldKeys = 0;
                    break;
                case 32:
                    // Pause menu: sound stops, then a blank message and the pause menu are each
                    // set up and bounded. update re-applies the menu bounds every frame while
                    // paused.
                    SoundPlayer.stopPlayer();
                    Panel.showMessage("", Texts.aboutLabel, null, false, true, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + BitmapFont.getLineHeight() + 0, 0, GameMain.bufferHeight - (SoftKeyBar.barHeight + SoftKeyBar.barHeight / 2) - Assets.logoHeight - BitmapFont.getLineHeight(), 304);
                    Panel.showMenu(pauseMenuItems, Texts.pausedTitle, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Math.max(Assets.belowLogoCenterY, GameMain.bufferHeight >> 1), 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    softKeyLabels = 1;
                    break;
                case 33:
                    // the message may carry a second line after a '|'
                    String title = messageText;
                    String subtitle = null;
                    if(messageText != null) {
                        int separatorIndex = messageText.indexOf(124);
                        if(separatorIndex != -1) {
                            title = messageText.substring(0, separatorIndex);
                            subtitle = messageText.substring(separatorIndex + 1);
                        }
                    }

                    Panel.showMessage("", Texts.aboutLabel, null, false, true, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + BitmapFont.getLineHeight() + 0, 0, GameMain.bufferHeight - (SoftKeyBar.barHeight + SoftKeyBar.barHeight / 2) - Assets.logoHeight - BitmapFont.getLineHeight(), 304);
                    // yesNoOptions is ordered no, yes, so the dialog starts on no unless a cursor
                    // is set.
                    Panel.showMenu(yesNoOptions, title, subtitle);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Math.max(Assets.belowLogoCenterY + BitmapFont.getLineHeight() + BitmapFont.spacing + 0, GameMain.bufferHeight >> 1), 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    // Cursor 1 selects yes for the game-over question, so a single select
                    // continues.
                    if(title.equals(Texts.gameOverQuestion)) {
                        cursor = 1;
                    }

                    softKeyLabels = 1;
                    break;
                case 34:
                    // Demo summary with one line for each limit that is set. The time line shows
                    // remaining seconds: a 90000 limit with 30000 played shows (90000 - 30000) /
                    // 1000 = 60.
                    String summary = (new StringBuffer()).append(ResourceLoader.loadString(570360429)).append("\n").toString();
                    if(GameMain.demoGameLimit > 0) {
                        String[] args = new String[]{String.valueOf(GameMain.demoGameLimit)};
                        summary = (new StringBuffer()).append(summary).append("\n").append(StringUtil.format(ResourceLoader.loadString(570360332), args)).toString();
                    }

                    if(GameMain.demoTimeLimit > 0) {
                        String[] args = new String[]{String.valueOf((GameMain.demoTimeLimit - GameMain.demoTimePlayed) / 1000)};
                        summary = (new StringBuffer()).append(summary).append("\n").append(StringUtil.format(ResourceLoader.loadString(570360427), args)).toString();
                    }

                    if(GameMain.demoPlayLimit > 0) {
                        String[] args = new String[]{String.valueOf(GameMain.demoPlaysLeft)};
                        summary = (new StringBuffer()).append(summary).append("\n").append(StringUtil.format(ResourceLoader.loadString(570360369), args)).toString();
                    }

                    Panel.showMessage(summary, null, null, true, false, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    clearStateStack();
                    softKeyLabels = 10;
                    break;
                case 35:
                    String offerText = (new StringBuffer()).append(ResourceLoader.loadString(570360429)).append("\n\n").append(ResourceLoader.loadString(570360468)).append("\n\n").toString();
                    // States 35 and 36 build the same text. wapType 2 gets its own closing string
                    // and soft-key value 96; other types get 32.
                    if(GameMain.wapType == 2) {
                        offerText = (new StringBuffer()).append(offerText).append(ResourceLoader.loadString(570360401)).toString();
                    } else {
                        offerText = (new StringBuffer()).append(offerText).append(ResourceLoader.loadString(570360307)).toString();
                    }

                    Panel.showMessage(offerText, null, null, true, false, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    clearStateStack();
                    if(GameMain.wapType == 2) {
                        softKeyLabels = 96;
                    } else {
                        softKeyLabels = 32;
                    }
                    break;
                case 36:
                    String expiredText = (new StringBuffer()).append(ResourceLoader.loadString(570360429)).append("\n\n").append(ResourceLoader.loadString(570360468)).append("\n\n").toString();
                    if(GameMain.wapType == 2) {
                        expiredText = (new StringBuffer()).append(expiredText).append(ResourceLoader.loadString(570360401)).toString();
                    } else {
                        expiredText = (new StringBuffer()).append(expiredText).append(ResourceLoader.loadString(570360307)).toString();
                    }

                    Panel.showMessage(expiredText, null, null, true, false, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    clearStateStack();
                    if(GameMain.wapType == 2) {
                        softKeyLabels = 96;
                    } else {
                        softKeyLabels = 32;
                    }
                    break;
                case 37:
                    // Each '|' in the template becomes a line break and %0s is replaced with
                    // linkUrl.
                    Panel.showMessage(StringUtil.replace(StringUtil.replace(ResourceLoader.loadString(570360472), "|", "\n"), "%0s", linkUrl), null, null, true, false, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    break;
                case 38:
                case 39:
                    // Both end on an inactive panel with no stack and no sound; 38 hands the URL
                    // off in update before moving to 39.
                    Panel.active = false;
                    clearStateStack();
                    SoundPlayer.stopPlayer();
                    break;
                case 42:
                    Panel.showMenu(buildWorldMenu(), Texts.chooseWorldTitle, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + 0, 0, GameMain.bufferHeight - Assets.logoHeight, 432);
                    softKeyLabels = 1;
                    break;
                case 43:
                    // Choosing a world from state 42 stores index 0 to 2, and state 46 selects
                    // world 3. update then routes through that world's first-time popup or
                    // straight to the level list.
                    ScreenManager.world = 0;
                    softKeyLabels = 1;
                    break;
                case 44:
                    ScreenManager.world = 1;
                    softKeyLabels = 1;
                    break;
                case 45:
                    ScreenManager.world = 2;
                    softKeyLabels = 1;
                    break;
                case 46:
                    ScreenManager.world = 3;
                    softKeyLabels = 1;
                    break;
                case 48:
                    // Level select, titled with the string at the base id plus
                    // ScreenManager.world. The cursor starts at the last unlocked slot unless a
                    // pending savedCursor overrides it further down.
                    Panel.showLevelSelect(null, ResourceLoader.loadString(570360269 + ScreenManager.world));
                    Panel.setBounds(0, GameMain.bufferHeight / 4, 0, 0, 416);
                    softKeyLabels = 1;
                    cursor = SaveGame.lastUnlockedIndex(ScreenManager.world);
                    break;
                case 57:
                    // Hint message. hintText is cleared once shown, and select from 57 resumes
                    // play at 101.
                    Panel.showMessage(ScreenManager.hintText, ScreenManager.hintTitle, null, true, false, ScreenManager.hintImage);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight - 3, 0, 0, 408);
                    softKeyLabels = 1;
                    ScreenManager.hintText = null;
                    break;
                case 58:
                    // currentState is still the help menu (28) here, so pushState saves it with
                    // its cursor and back returns to it.
                    pushState();
                    Panel.showMessage(ResourceLoader.loadString(helpMessageId), ResourceLoader.loadString(helpTitleId), null, false, true, null);
                    Panel.setBounds(GameMain.bufferWidth >> 1, Assets.belowLogoCenterY + BitmapFont.getLineHeight() + 0, 0, GameMain.bufferHeight - Assets.logoHeight - BitmapFont.getLineHeight(), 304);
                    break;
                case 59:
                    Panel.showMessage(ResourceLoader.loadString(popupMessageId), ResourceLoader.loadString(popupTitleId), null, false, true, null);
                    // The three popups set in update's state-51 branch start three line heights
                    // from the top and leave the same gap below. All other popups start below the
                    // logo and title.
                    if(popupMessageId != 570360274 && popupMessageId != 570360278 && popupMessageId != 570360276) {
                        Panel.setBounds(0, Assets.logoAndTitleHeight, 0, GameMain.bufferHeight - SoftKeyBar.barHeight / 2 - Assets.logoAndTitleHeight, 260);
                    } else {
                        int top = BitmapFont.getLineHeight() * 3;
                        Panel.setBounds(0, top, 0, GameMain.bufferHeight - SoftKeyBar.barHeight / 2 - top * 2, 260);
                    }

                    softKeyLabels = 1;
                    break;
                case 60:
                    // Loading transition back to the main menu. The popped cursor (or -1) is kept
                    // in savedCursor and applied once state 22 is entered.
                    SoftKeyBar.setSoftKeyLabels(0);
                    savedCursor = cursor;
                    ScreenManager.setScreen(11, 22);
                    break;
                case 61:
                    // Loading transition to the level list. After a finished level, any saved
                    // cursor is dropped and the list starts at 0; otherwise the popped cursor is
                    // kept. Panel.cursor is zeroed unless the transition comes from survival (46).
                    if(levelFinished) {
                        levelFinished = false;
                        savedCursor = -1;
                        cursor = -1;
                        Panel.cursor = 0;
                    } else {
                        savedCursor = cursor;
                    }

                    if(currentState != 46) {
                        Panel.cursor = 0;
                    }

                    // push state 60 so that going back returns to the main menu
                    int previousState = currentState;
                    // pushState records currentState, so it is swapped to 60 just for the push and
                    // restored right after.
                    currentState = 60;
                    pushState();
                    currentState = previousState;
                    SoftKeyBar.setSoftKeyLabels(0);
                    ScreenManager.setScreen(12, 48);
                    break;
                case 62:
                    // Loading transition to the world menu (42), keeping the popped cursor for it.
                    SoftKeyBar.setSoftKeyLabels(0);
                    savedCursor = cursor;
                    ScreenManager.setScreen(11, 42);
                    break;
                case 63:
                    // Offer screen for wapType 1, shown with an empty stack.
                    Panel.showMessage((new StringBuffer()).append(ResourceLoader.loadString(570360429)).append("\n\n").append(ResourceLoader.loadString(570360307)).toString(), null, null, true, false, null);
                    Panel.setBounds(GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, 0, 0, 240);
                    clearStateStack();
                    softKeyLabels = 32;
            }

            // This cursor comes from a popped entry, the game-over default or the level list's
            // last unlocked slot.
            if(cursor != -1) {
                Panel.setCursor(cursor);
            }

            // Loading states clear the soft keys. Every other menu state applies any pending
            // savedCursor, which overrides the cursor set just above. It also gets bit value 2
            // whenever the stack holds an entry, matching update's rule that back pops in that
            // case.
            if(state == 60 || state == 61 || state == 62 || state == 100) {
                if(state == 60 || state == 61 || state == 62 || state == 100) {
                    SoftKeyBar.setSoftKeyLabels(0);
                }
            } else {
                if(savedCursor != -1) {
                    Panel.setCursor(savedCursor);
                    savedCursor = -1;
                }

                if(stackSize > 0) {
                    softKeyLabels |= 2;
                }

                SoftKeyBar.setSoftKeyLabels(softKeyLabels);
            }

            Panel.ready = true;
        }

        // Stored last, so the next update sees the redirected state; after a pop this is the
        // popped state, not 1.
        currentState = state;
    }

    /**
     * Per-frame step. Input and play first decide nextState, the automatic switch handles states
     * that move on without input, and at most one goToState call follows before Panel.handleKeys.
     */
    public static void update(int elapsed) {
        if(ScreenManager.loading) {
            ScreenManager.dotsTimer += elapsed;
        }

        if(currentState == 32) {
            Panel.setBounds(GameMain.bufferWidth >> 1, Math.max(Assets.belowLogoCenterY, GameMain.bufferHeight >> 1), 0, GameMain.bufferHeight - Assets.logoHeight, 432);
        }

        boolean anyKey;
        boolean backPressed;
        boolean selectPressed;
        // Deferred title music, started on the first frame after the title is shown, at most once
        // per intro.
        if(GameMain.playLater && titleShown && !titleMusicStarted) {
            SoundPlayer.playThrottled(184549794, false);
            titleMusicStarted = true;
        }

        anyKey = SoftKeyBar.frameKeys != 0;
        int panelMode = Panel.mode;
        // Back and select are single-bit masks, and the third mask also counts as select.
        backPressed = SoftKeyBar.wasKeyPressed(8388608);
        selectPressed = SoftKeyBar.wasKeyPressed(16777216);
        if(SoftKeyBar.wasKeyPressed(32768)) {
            selectPressed = true;
        }

        int nextState = 0;
        drawX = titleX;
        drawY = titleY;
        if(currentState >= 100) {
            // While playing and not loading, the bar shrinks one step per 500 ms, by decrementing
            // barMidX when altSoftkeyLabel is set and barHeight otherwise. At most one step
            // happens per frame: a 1200 ms frame leaves 700 in the timer, so another step follows
            // on the next frame.
            if(SoftKeyBar.barHeight > 0 && !ScreenManager.loading) {
                barShrinkTimer += elapsed;
                if(barShrinkTimer > 500) {
                    barShrinkTimer -= 500;
                    if(GameMain.altSoftkeyLabel) {
                        --SoftKeyBar.barMidX;
                    } else {
                        --SoftKeyBar.barHeight;
                    }
                }
            }

            nextState = ScreenManager.updatePlay(elapsed);
            // Demo time counts only while inPlay. Passing the limit marks the demo over and
            // replaces the play result with the expired screen 36.
            if(GameMain.wapType != 0 && GameMain.inPlay) {
                GameMain.demoTimePlayed += elapsed;
                if(GameMain.demoTimeLimit > 0 && GameMain.demoTimePlayed > GameMain.demoTimeLimit) {
                    GameMain.demoOver = true;
                    nextState = 36;
                }
            }
        } else {
            String selected;
            // Back counts only without select. With a stacked entry it pops. Otherwise the listed
            // screens map to fixed targets, and the main menu asks to quit after pushing itself so
            // that no returns to it. Other screens ignore back when the stack is empty.
            if(backPressed && !selectPressed) {
                if(stackSize > 0) {
                    nextState = 1;
                } else if(currentState == 22) {
                    messageText = Texts.quitQuestion;
                    yesState = 39;
                    nextState = 33;
                    pushState();
                } else if(currentState == 37) {
                    nextState = 22;
                } else if(currentState == 36) {
                    nextState = 60;
                } else if(currentState == 63) {
                    nextState = 60;
                } else if(currentState == 35) {
                    nextState = 22;
                } else if(currentState == 34) {
                    nextState = 22;
                }
            }

            // The first switch handles menus that lead to a fresh screen and so push the current
            // one; the second handles screens that do not push. The two cover different states, so
            // at most one of them sets nextState.
            if(selectPressed && !backPressed) {
                selected = Panel.getSelected();
                switch(currentState) {
                    case 22:
                        if(selected.equals(Texts.playLabel)) {
                            if(GameMain.wapType != 0) {
                                // With a play limit and no plays left, demoOver is set before it
                                // is checked.
                                if(GameMain.demoPlayLimit > 0 && GameMain.demoPlaysLeft <= 0) {
                                    GameMain.demoOver = true;
                                }

                                if(GameMain.demoOver) {
                                    nextState = 36;
                                } else {
                                    nextState = 34;
                                }
                            } else {
                                nextState = 62;
                            }
                        } else if(selected.equals(Texts.survivalLabel)) {
                            nextState = 46;
                        } else if(selected.equals(ResourceLoader.loadString(570360342))) {
                            nextState = 24;
                        } else if(selected.equals(Texts.settingsLabel)) {
                            nextState = 27;
                        } else if(selected.equals(Texts.helpLabel)) {
                            nextState = 28;
                        } else if(selected.equals(Texts.aboutLabel)) {
                            nextState = 29;
                        } else if(selected.equals(Texts.moreGamesLabel)) {
                            nextState = 37;
                        } else if(GameMain.wapType == 2 && selected.equals(GameMain.buyGameLabel)) {
                            lastChoice = 1;
                            nextState = 35;
                        } else if(GameMain.wapType == 1 && selected.equals(GameMain.buyGameLabel)) {
                            nextState = 63;
                        } else {
                            // Any main-menu selection not matched above is treated as quit and
                            // asks for confirmation.
                            messageText = Texts.quitQuestion;
                            yesState = 39;
                            nextState = 33;
                        }
                        break;
                    case 32:
                        if(selected.equals(Texts.helpLabel)) {
                            nextState = 28;
                        } else if(selected.equals(Texts.settingsLabel)) {
                            nextState = 27;
                        } else if(selected.equals(Texts.mainMenuLabel)) {
                            messageText = Texts.leaveLevelQuestion;
                            yesState = 60;
                            nextState = 33;
                        } else {
                            // Resume, the remaining pause entry, returns to play at 101.
                            nextState = 101;
                        }

                        // Keys are cleared so this select press does not reach the next screen.
                        SoftKeyBar.clearKeys(-1);
                        break;
                    case 42:
                        if(selected.equals(Texts.jungleLabel)) {
                            nextState = 43;
                        } else if(selected.equals(Texts.templeLabel)) {
                            nextState = 44;
                        } else if(selected.equals(Texts.volcanoLabel)) {
                            nextState = 45;
                        }
                        break;
                    case 48:
                        // In world 3 a slot with status 0 does not start play; in the other worlds
                        // any slot does.
                        if(ScreenManager.world != 3 || SaveGame.slots[Panel.slotIndex].status != 0) {
                            nextState = 100;
                        }
                }

                if(nextState != 0) {
                    // Saves the menu with its cursor. pushState maps 22, 42 and 48 to their
                    // loading states 60, 62 and 61, so a later pop reloads the screen.
                    pushState();
                }

                switch(currentState) {
                    case 4:
                        // The picker's cursor indexes localeCodes in the same order as the
                        // localeNames listed in state 4.
                        ResourceLoader.selectLocale(ResourceLoader.localeCodes[Panel.cursor]);
                        Texts.initCore();
                        nextState = 5;
                        break;
                    case 24:
                        nextState = 60;
                        break;
                    case 27:
                        // startsWith is used because the sound label carries an on/off suffix. The
                        // options are rebuilt after every select so the suffix shows the new
                        // value.
                        if(selected.startsWith(Texts.soundLabel)) {
                            toggleSetting(0);
                        } else if(selected.startsWith(Texts.vibrationLabel)) {
                            toggleSetting(1);
                        } else if(selected.equals(Texts.resetGameLabel)) {
                            nextState = 49;
                        }

                        Panel.setItems(buildOptionsMenu());
                        break;
                    case 28:
                        // 58 follows any selection; the help ids keep their previous values if
                        // none of the four labels matches.
                        nextState = 58;
                        if(selected.equals(Texts.howToPlayLabel)) {
                            helpTitleId = 570360460;
                            helpMessageId = 570360344;
                        } else if(selected.equals(Texts.controlsLabel)) {
                            helpTitleId = 570360413;
                            helpMessageId = 570360316;
                        } else if(selected.equals(Texts.bonusesLabel)) {
                            helpTitleId = 570360330;
                            helpMessageId = 570360365;
                        } else if(selected.equals(Texts.scoringLabel)) {
                            helpTitleId = 570360438;
                            helpMessageId = 570360423;
                        }
                        break;
                    case 33:
                        // Only the exact yes text confirms. Anything else takes noState, which is
                        // 1 (pop) unless the code that opened the dialog set another target.
                        confirmed = Texts.yesText.equals(Panel.getSelected());
                        nextState = confirmed ? yesState : noState;
                        break;
                    case 34:
                        nextState = 62;
                        // Pushes 65596, which is 60 | (1 << 16), so back from the world menu
                        // returns to the main-menu transition with cursor 1.
                        stateStack[stackSize++] = 65596;
                        break;
                    case 35:
                    case 36:
                        // Only wapType 2 has a link to follow; other types stay on this screen
                        // until back is pressed.
                        if(GameMain.wapType == 2) {
                            linkUrl = GameMain.demoUrl;
                            nextState = 38;
                        }
                        break;
                    case 51:
                        Panel.active = false;
                        levelFinished = true;
                        // Finishing slot 29, 59 or 89 shows a one-time popup tracked at flag
                        // indices 1, 3 and 5, while world-entry popups use 0, 2 and 4. Select on
                        // the popup (59) then leads to 61.
                        if(Panel.slotIndex == 29 && !SaveGame.worldPopupShown[1]) {
                            popupTitleId = 570360269;
                            popupMessageId = 570360274;
                            nextState = 59;
                            SaveGame.worldPopupShown[1] = true;
                        } else if(Panel.slotIndex == 59 && !SaveGame.worldPopupShown[3]) {
                            popupTitleId = 570360270;
                            popupMessageId = 570360276;
                            nextState = 59;
                            SaveGame.worldPopupShown[3] = true;
                        } else if(Panel.slotIndex == 89 && !SaveGame.worldPopupShown[5]) {
                            popupTitleId = 570360271;
                            popupMessageId = 570360278;
                            nextState = 59;
                            SaveGame.worldPopupShown[5] = true;
                        } else {
                            nextState = 61;
                        }
                        break;
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                        if(selectPressed) {
                            Panel.active = false;
                            levelFinished = true;
                            nextState = 61;
                        }
                        break;
                    case 57:
                        nextState = 101;
                        SoftKeyBar.clearKeys(-1);
                        break;
                    case 59:
                        nextState = 61;
                }
            }

            // Automatic transitions, checked every frame whether or not a key was pressed.
            switch(currentState) {
                case 2:
                    currentState = 3;
                    break;
                case 3:
                    // Startup order: the resource index first, then configuration, buffer size and
                    // saved settings. A locale of -1 sends the user to the picker (4).
                    ResourceLoader.readIndex();
                    GameMain.loadConfig();
                    GameMain.setBufferSize(GameMain.bufferWidth, GameMain.bufferHeight);
                    GameMain.loadSettings();
                    Panel.setMode(0);
                    BitmapFont.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 15906560, 0);
                    if(ResourceLoader.selectedLocale == -1) {
                        nextState = 4;
                    } else {
                        nextState = 5;
                    }
                    break;
                case 5:
                    // Case 5 continues into 6, which does nothing, so only nextState 6 is added.
                    initResources();
                    nextState = 6;
                case 6:
                default:
                    break;
                case 7:
                case 8:
                    // Sound follows the answer to the question asked in state 6; turning it on
                    // also turns vibration off.
                    SoundPlayer.soundEnabled = confirmed;
                    if(confirmed) {
                        SoundPlayer.vibrationEnabled = false;
                    }

                    nextState = 9;
                    break;
                case 9:
                    titleShown = true;
                    if(GameMain.simpleIntro) {
                        nextState = 10;
                    } else {
                        // elapsed is capped at 200 per frame so a slow frame cannot skip most of
                        // the slide. After 1500 the reveal (10) starts, and any key jumps to
                        // loading (12).
                        animFrame += Math.min(elapsed, 200);
                        if(anyKey) {
                            nextState = 12;
                        } else if(animFrame > 1500) {
                            nextState = 10;
                        } else {
                            // title slides in from the right while bouncing vertically
                            int bounce = animFrame % 500 - 250;
                            // bounce runs from -250 to 249 in every 500-long period, so drawY =
                            // bounceHeight * bounce² / 62500 is bounceHeight at ±250 and 0 at 0.
                            // At animFrame 125, bounce is -125 and drawY is a quarter of
                            // bounceHeight.
                            drawY = bounceHeight * (bounce * bounce) / 62500;
                            // drawX moves linearly from bufferWidth at 0 to bufferWidth -
                            // slideDistance at 1500. With the 240/120 example that is 240 down to
                            // 60, which equals titleX.
                            drawX = GameMain.bufferWidth - slideDistance + slideDistance * (1500 - animFrame) / 1500;
                            currentSprite = spriteFrames[0];
                        }
                    }
                    break;
                case 10:
                    if(anyKey) {
                        nextState = 12;
                    } else {
                        // Each timer tick shows the next frame; once animFrame passes the last of
                        // the three frames, the full title is held in state 11.
                        if(FlagTimers.tick(1, elapsed)) {
                            ++animFrame;
                        }

                        if(animFrame < spriteFrames.length) {
                            currentSprite = spriteFrames[animFrame];
                        } else {
                            nextState = 11;
                        }
                    }
                    break;
                case 11:
                    if(anyKey || FlagTimers.tick(1, elapsed)) {
                        nextState = 12;
                    }
                    break;
                case 12:
                    if(GameMain.threads[0] == null) {
                        nextState = 13;
                    } else {
                        // Example: loadedCount 1 and loadIndex 15 with totalCount 31 give 16 * 100
                        // / 32 = 50 percent.
                        Panel.progressPercent = (loadedCount + ResourceLoader.loadIndex) * 100 / (totalCount + 1);
                    }
                    break;
                case 13:
                    if(anyKey || FlagTimers.tick(1, elapsed)) {
                        // titleSprite is released when the wipe ends; paint for state 14 and later
                        // does not use it.
                        titleSprite = null;
                        nextState = 14;
                    } else {
                        animFrame += elapsed;
                    }
                    break;
                case 14:
                    // Re-entering 14 advances the splash sequence in goToState.
                    if(panelMode == 8) {
                        nextState = 14;
                    }
                    break;
                case 21:
                    nextState = 60;
                    break;
                case 30:
                    // Entering 30 has already cleared the stack; play now starts at 100.
                    nextState = 100;
                    break;
                case 31:
                    // Stores the score under the player's name, saves, then shows the table.
                    ScoreTable.addScore(ScreenManager.score, ScreenManager.playerName);
                    GameMain.saveSettings();
                    nextState = 24;
                    break;
                case 38:
                    GameMain.pendingUrl = linkUrl;
                    nextState = 39;
                    break;
                case 43:
                    // Entering a world goes to the level list, or to that world's popup the first
                    // time, which is marked as shown here.
                    nextState = 61;
                    popupTitleId = 570360269;
                    popupMessageId = 570360273;
                    if(!SaveGame.worldPopupShown[0]) {
                        nextState = 59;
                        SaveGame.worldPopupShown[0] = true;
                    }
                    break;
                case 44:
                    nextState = 61;
                    popupTitleId = 570360270;
                    popupMessageId = 570360275;
                    if(!SaveGame.worldPopupShown[2]) {
                        nextState = 59;
                        SaveGame.worldPopupShown[2] = true;
                    }
                    break;
                case 45:
                    nextState = 61;
                    popupTitleId = 570360271;
                    popupMessageId = 570360277;
                    if(!SaveGame.worldPopupShown[4]) {
                        nextState = 59;
                        SaveGame.worldPopupShown[4] = true;
                    }
                    break;
                case 46:
                    nextState = 61;
                    break;
                case 50:
                    SaveGame.reset();
                    SaveGame.save();
                    nextState = 60;
                    break;
                case 60:
                case 61:
                case 62:
                    if(!ScreenManager.loading) {
                        // Loading transitions wait until ScreenManager finishes, then move to the
                        // state it holds in stateAfterLoad.
                        nextState = ScreenManager.stateAfterLoad;
                    }
                    break;
            }
        }

        if(nextState != 0) {
            goToState(nextState);
        }

        // Panel key handling runs after any transition, on the panel as the new state set it up.
        Panel.handleKeys(elapsed);
    }

    /**
     * Draws the current state. Play states go to ScreenManager, intro states draw the title
     * directly, and most menu states rely on Panel.paint at the end. Loading transitions 60 to 62
     * return early, skipping Panel and the debug overlay.
     */
    public static void paint(Graphics graphics) {
        if(currentState >= 100) {
            ScreenManager.paint(graphics);
        } else {
            switch(currentState) {
                case 2:
                case 3:
                case 5:
                    ScreenPainter.clipScreen(graphics);
                    ScreenPainter.fillScreen(graphics, 0);
                    // The loading characters are centred at (bufferWidth - their width) / 2. Until
                    // they and the font exist, a system-font "..." is drawn instead.
                    if(Texts.loadingChars != null && BitmapFont.loaded) {
                        BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
                        BitmapFont.drawCharsClipped(graphics, Texts.loadingChars, 0, Texts.loadingChars.length, (GameMain.bufferWidth - BitmapFont.measureCharArray(Texts.loadingChars)) / 2, GameMain.bufferHeight / 2, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), Graphics.LEFT | Graphics.BASELINE);
                    } else {
                        graphics.setColor(15906560);
                        graphics.drawString("...", GameMain.bufferWidth / 2, GameMain.bufferHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 9:
                case 10:
                case 11:
                    // Intro states set clearScreenPending on every frame they draw.
                    GameMain.clearScreenPending = true;
                    if(currentSprite != null) {
                        currentSprite.draw(graphics, drawX, drawY);
                    }
                    break;
                case 12:
                    GameMain.clearScreenPending = true;
                    titleSprite.draw(graphics, titleX, titleY);
                    if(GameMain.simpleIntro) {
                        // A random colour is picked on every frame for the loading text.
                        graphics.setColor(MathUtil.randomRange(0, 16777215));
                        graphics.drawString(String.valueOf(Texts.loadingChars), GameMain.bufferWidth / 2, titleY + titleSprite.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 13:
                    GameMain.clearScreenPending = true;
                    graphics.setColor(0);
                    titleSprite.draw(graphics, titleX, titleY);
                    // ten horizontal bands that thicken over time to blank out the title
                    int lineThickness = titleSprite.getHeight() * animFrame * 4 / 1000 / 10 / 3 + 1;

                    // For a 60-pixel title at animFrame 750, the thickness is 60 * 750 * 4 / 1000
                    // / 10 / 3 + 1 = 7 lines. Each band starts 60 / 10 = 6 pixels below the
                    // previous one and is drawn in black across the title width.
                    for(int row = 0; row < 10; ++row) {
                        int titleWidth = titleSprite.getWidth();
                        int rowY = drawY + titleSprite.getHeight() * row / 10;

                        for(int offset = 0; offset < lineThickness; ++offset) {
                            graphics.drawLine(drawX, rowY + offset, drawX + titleWidth, rowY + offset);
                        }
                    }
                    break;
                case 60:
                case 61:
                case 62:
                    if(ScreenManager.loading) {
                        ScreenManager.drawLoading(graphics);
                    }

                    return;
            }
        }

        // State 5 loads resources and does not paint the panel.
        if(currentState != 5) {
            Panel.paint(graphics);
        }

        Debug.drawOverlay(graphics);
    }

    /**
     * Saves currentState with Panel.cursor. The main menu, world menu and level list are saved as
     * their loading transitions 60, 62 and 61, so popping them goes back through ScreenManager
     * loading instead of entering the menu directly.
     */
    public static void pushState() {
        int state = currentState;
        if(currentState == 22) {
            state = 60;
        } else if(currentState == 42) {
            state = 62;
        } else if(currentState == 48) {
            state = 61;
        }

        // low 16 bits: state, high 16 bits: cursor position
        stateStack[stackSize++] = state | Panel.cursor << 16;
    }

    // 0 toggles the sound, any other value toggles the vibration
    private static void toggleSetting(int setting) {
        if(setting == 0) {
            // Sound and vibration are kept exclusive: each branch switches the other off. Turning
            // sound on plays a sound, and turning vibration on vibrates for 500.
            SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
            SoundPlayer.vibrationEnabled = false;
            if(SoundPlayer.soundEnabled) {
                SoundPlayer.playThrottled(184549794, false);
            } else {
                SoundPlayer.stopPlayer();
            }
        } else {
            SoundPlayer.soundEnabled = false;
            SoundPlayer.vibrationEnabled = !SoundPlayer.vibrationEnabled;
            if(SoundPlayer.vibrationEnabled) {
                SoundPlayer.vibrate(500);
            }
        }

    }

    /**
     * The sound label carries its on/off word. Reset is offered only when the entry below on the
     * stack is the main menu (22 or its transition 60), so settings opened from the pause menu
     * lack it.
     */
    private static String[] buildOptionsMenu() {
        menuItems.removeAllElements();
        menuItems.addElement((new StringBuffer()).append(Texts.soundLabel).append(" ").append(SoundPlayer.soundEnabled ? Texts.onLabel : Texts.offLabel).toString());
        if(!GameMain.noVibration) {
            ;
        }

        if(stackSize > 0) {
            int previousState = stateStack[stackSize - 1] & '\uffff';
            if(previousState == 22 || previousState == 60) {
                menuItems.addElement(Texts.resetGameLabel);
            }
        }

        return StringUtil.toArray(menuItems);
    }

    /**
     * stackSize is zeroed first, so the loop clears every slot.
     */
    private static void clearStateStack() {
        stackSize = 0;

        for(int index = stackSize; index < stateStack.length; ++index) {
            stateStack[index] = 0;
        }

    }

    /**
     * These labels must match the ones tested in update's state-42 branch.
     */
    private static String[] buildWorldMenu() {
        menuItems.removeAllElements();
        menuItems.addElement(Texts.jungleLabel);
        menuItems.addElement(Texts.templeLabel);
        menuItems.addElement(Texts.volcanoLabel);
        return StringUtil.toArray(menuItems);
    }

    /**
     * These labels must match the ones tested in update's state-28 branch.
     */
    private static String[] buildHelpMenu() {
        menuItems.removeAllElements();
        menuItems.addElement(Texts.howToPlayLabel);
        menuItems.addElement(Texts.controlsLabel);
        menuItems.addElement(Texts.bonusesLabel);
        menuItems.addElement(Texts.scoringLabel);
        return StringUtil.toArray(menuItems);
    }

    /**
     * Runs from state 5. It loads the listed resources and builds the yes/no array in no-then-yes
     * order, which the dialog's cursor default relies on. It then loads the title sprite, evicts
     * that resource id, clears sound slots and reads the soft-key labels into char arrays. Core
     * images are loaded here only with a locale index of 0 or more, the same calls state 4 makes
     * on the picker path.
     */
    public static void initResources() {
        ResourceLoader.loadAll(ResourceLoader.loadIntArray(621347310));
        yesNoOptions = new String[]{Texts.noText, Texts.yesText};
        titleSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554958));
        ResourceLoader.evict(33554958);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(184549794);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(184549796);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(184549795);
        SoundPlayer.clearSlot(0);
        SoundPlayer.clearSlot(184549797);
        SoundPlayer.clearSlot(0);
        SoftKeyBar.okLabel = ResourceLoader.loadString(570360403).toCharArray();
        SoftKeyBar.backLabel = ResourceLoader.loadString(570360376).toCharArray();
        SoftKeyBar.changeLabel = ResourceLoader.loadString(570360446).toCharArray();
        SoftKeyBar.buyLabel = ResourceLoader.loadString(570360387).toCharArray();
        SoftKeyBar.menuLabel = ResourceLoader.loadString(570360384).toCharArray();
        SoftKeyBar.laterLabel = ResourceLoader.loadString(570360473).toCharArray();
        SoftKeyBar.startLabel = ResourceLoader.loadString(570360442).toCharArray();
        if(ResourceLoader.selectedLocale >= 0) {
            Assets.allocateArrays();
            Assets.loadCoreImages();
        }

        BitmapFont.load(33555034, 50332211);
    }

    /**
     * Loads the logo and the single splash image that state 14 steps through, then computes the
     * layout values the menu states read. belowLogoCenterY is the middle of the space under the
     * logo, because - binds before >>; a 320-pixel buffer and an 80-pixel logo give 80 + 120 =
     * 200. totalCount and loadedCount feed the state-12 progress bar.
     */
    public static void initGameAssets() {
        int[] coreIds = ResourceLoader.loadIntArray(621347309);
        ResourceLoader.loadIntArray(621347312);

        totalCount = 31;
        loadedCount = 0;
        ResourceLoader.loadAll(coreIds);
        ResourceLoader.noCache = true;
        Assets.logo = new SpriteImage(PatchedResourceLoader.loadResource(33554952));
        Assets.logoHeight = Assets.logo.getHeight();
        spriteFrames = new SpriteImage[1];
        spriteFrames[0] = new SpriteImage(PatchedResourceLoader.loadResource(33554996));
        Assets.logoAndTitleHeight = Assets.logoHeight + BitmapFont.getLineHeight();
        Assets.belowLogoCenterY = Assets.logoHeight + (GameMain.bufferHeight - Assets.logoHeight >> 1);
        loadedCount += spriteFrames.length;
        ResourceLoader.noCache = true;
        GameMain.defaultPlayerName = ResourceLoader.loadString(570360337);
        Texts.initOptions();
    }
}
