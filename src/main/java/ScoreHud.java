import javax.microedition.lcdui.Graphics;

/*
    Player score display — HUD rendering, score tracking, and pop-up text pool.
*/
public class ScoreHud
{
    private static int scoreBackup;
    private static int score;
    private static int scoreTarget;
    private static int elapsedTime;
    private static char[] timeChars = new char[10];
    private static int timeLeft;
    private static boolean showingTimeLeft;

    public static int flashTimer;

    private static char[] levelChars = new char[3];
    private static char[] signPrefix = {'+','0','0','0'};
    public static int highlightLevel;
    private static char[] scoreDigits = new char[6];
    private static char[] multiplierChars = new char[3];
    private static char[] bonusChars = new char[12];

    //Sets the elapsed play time, shown as m:ss in survival.
    public static void setElapsedTime(int time)
    {
        elapsedTime = time;
    }

    //Resets the score, score target, counters and flash timer so a new round starts fresh.
    public static void reset()
    {
        scoreBackup = 0;
        score = 0;
        scoreTarget = 1000;
        elapsedTime = 0;
        timeLeft = 0;

        showingTimeLeft = false;

        // 2001 is at or above the 2000 cutoff, so the fill bar draws steadily and update leaves
        // the timer alone until a target hit sets it to 0.
        flashTimer = 2001;
    }

    //Renders the HUD strip, the elapsed time or the time left, or the score progress bar, and the score text.
    public static void draw(Graphics g)
    {
        //the bar's background between the two caps
        for (int tileX = Assets.hudLeftCapWidth - Assets.hudBarTileWidth;
             tileX < GameMain.bufferWidth - Assets.hudRightCapWidth + Assets.hudBarTileWidth;
             tileX += Assets.hudBarTileWidth)
        {
            // Tiles run from one tile left of the left cap's inner edge to one tile past the right
            // cap's, so the caps drawn later cover both ends with no gap.
            Assets.hudBarTile.drawWithAnchor(g, tileX, 0, Graphics.LEFT | Graphics.TOP);
        }


        // Centres the text line inside the left cap's height, raised one pixel.
        int textY = (Assets.hudLeftCap.getHeight() - BitmapFont.getLineHeight()) / 2 - 1;

        //score text
        BitmapFont.setSheet(Assets.fontSheets[6], 0xf2b700);

        int textX = Assets.hudLeftCapWidth + Assets.hudFillTileWidth;
        int anchor = Graphics.LEFT;

        //number
        int len;
        // World 3, or a stage showing time left, replaces the progress bar with a right-aligned
        // counter; the score then stays left-aligned after the cap.
        if (3 == ScreenManager.world || showingTimeLeft)
        {
            int value = showingTimeLeft ? timeLeft : elapsedTime;

            len = CharCodec.writeCounter(timeChars, value);
            BitmapFont.drawCharsClipped(g, timeChars, 0, len,
                    GameMain.bufferWidth - Assets.hudRightCapWidth,
                    textY, g.getClipX(), g.getClipY(),
                    g.getClipWidth(), g.getClipHeight(),
                    Graphics.RIGHT);
        }
        else
        {
            int barStart = Assets.hudLeftCapWidth;
            int barEnd = GameMain.bufferWidth - Assets.hudRightCapWidth;
            // Integer percent of the target, not capped at 100; scoreTarget must be non-zero.
            // Example: score 250, target 1000 gives 25, and on a 200-pixel bar fillEnd is barStart
            // + 50.
            int percent = score * 100 / scoreTarget;

            int fillEnd = barStart + (barEnd - barStart) * percent / 100;

            int fillX = barStart;
            textX = GameMain.bufferWidth / 2;
            anchor = Graphics.HCENTER;
            if (percent > 0)
            {
                // A started bar begins one tile under the left cap, and a full one runs one tile
                // further; the caps drawn afterwards hide the overhang.
                fillX -= Assets.hudFillTileWidth;
            }
            if (percent >= 100)
            {
                fillEnd += Assets.hudFillTileWidth;
            }
            // For 2000 units after the target is reached the fill blinks in 250-unit phases: shown
            // at 0 to 249, hidden at 250 to 499, and so on; from 2000 on it stays shown.
            if ((flashTimer < 2000
                && flashTimer / 250 % 2 == 0)
                || flashTimer >= 2000)
            {
                for (; fillX < fillEnd; fillX += Assets.hudFillTileWidth)
                {
                    Assets.hudFillTile.drawWithAnchor(g, fillX,
                            Assets.hudLeftCap.getHeight() / 2 - 1,
                            Graphics.VCENTER | Graphics.LEFT);
                }
            }
        }

        Assets.hudLeftCap.drawWithAnchor(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        Assets.hudRightCap.drawWithAnchor(g, GameMain.bufferWidth, 0, Graphics.RIGHT | Graphics.TOP);

        // A zero or negative score draws no digits.
        if (score > 0)
        {
            len = CharCodec.writeNumber(scoreDigits, score);
            BitmapFont.drawCharsClipped(g, scoreDigits, 0, len,
                    textX, textY,
                    g.getClipX(), g.getClipY(),
                    g.getClipWidth(), g.getClipHeight(),
                    anchor | Graphics.TOP);
        }
    }

    //Returns the player's current score.
    public static int getScore()
    {
        return score;
    }

    //Sets the score to a specific value.
    public static void setScore(int value)
    {
        score = value;
    }

    //Adds a given number of points to the player's score and checks unlock conditions.
    public static void addScore(int points)
    {
        score += points;

        // Each hint is shown only once per save, guarded by its flag.
        if (!SaveGame.cannonsHintShown && StageController.hasWheels(0) && score >= 500)
        {
            SaveGame.cannonsHintShown = true;
            ScreenManager.hintText = Texts.cannonsHintText;
            ScreenManager.hintTitle = Texts.cannonsHintTitle;
            ScreenManager.hintImage = Assets.cannonsHintImage;
        }

        if (!SaveGame.gapShotsHintShown && Panel.slotIndex == 8 && score >= 500)
        {
            SaveGame.gapShotsHintShown = true;
            ScreenManager.hintText = Texts.gapShotsHintText;
            ScreenManager.hintTitle = Texts.gapShotsHintTitle;
            ScreenManager.hintImage = null;
        }

        // Reaching the target acts only in state 5: it moves to state 7 and restarts the bar's
        // blink.
        if (score >= scoreTarget)
        {
            if (GameState.getState() == 5)
            {
                flashTimer = 0;
                GameState.setState(7);
            }
        }
    }

    //Spawns a floating score pop-up at the given position with an optional label and multiplier.
    public static void spawnFloatingText(int posX, int posY, int riseSpeed, int color,
                                         char[] label, int count, int points, int delay)
    {
        ScorePopup popup = null;
        int idx = ScorePopups.acquireActor();
        // With no free pool entry the pop-up is dropped.
        if (idx != -1)
        {
            popup = ScorePopups.getActor(idx);
            if (label != null)
            {
                System.arraycopy(label, 0, popup.label, 0, label.length);
                popup.labelLength = (short)label.length;
                // A count above 1 appends " x" and the count, so label COMBO with count 3 reads
                // "COMBO x3"; popup.label must hold it all.
                if (count > 1)
                {
                    int len = CharCodec.writeNumber(multiplierChars, count);
                    popup.label[label.length] = ' ';
                    popup.label[label.length + 1] = 'x';
                    popup.labelLength = (short)(popup.labelLength + 2);
                    System.arraycopy(multiplierChars, 0, popup.label, label.length + 2, len);
                    popup.labelLength = (short)(popup.labelLength + len);
                }
            }
            
            // The value always reads '+' then the digits: 150 gives "+150", length 4.
            int len = CharCodec.writeNumber(bonusChars, points);
            popup.valueText[0] = '+';
            System.arraycopy(bonusChars, 0, popup.valueText, 1, len);
            popup.valueLength = (short)(len + 1);

            popup.startText(posX, posY, riseSpeed, delay, color);
        }
    }

    //Spawns a sprite pop-up at the given position.
    public static void spawnEffect(int posX, int posY, int riseSpeed, SpriteImage image, int delay)
    {
        ScorePopup popup = null;
        int idx = ScorePopups.acquireActor();
        if (idx != -1)
        {
            popup = ScorePopups.getActor(idx);
            popup.startSprite(posX, posY, riseSpeed, delay, image);
        }
    }

    //Delegates per-frame update to all active effect pool entries.
    public static void updateEffects(FrameContext ctx)
    {
        ScorePopups.tickActors(ctx);
    }

    //Per-frame update of the flash timer, the distance and decay counters, and the pop-up pool.
    public static void update(FrameContext ctx)
    {
        // The timer stops near 2000, the point where the bar stops blinking.
        if (flashTimer < 2000)
        {
            flashTimer += ctx.elapsed;
        }

        // Elapsed time does not grow in states 12 and 8.
        if (12 != GameState.getState() && 8 != GameState.getState())
        {
            elapsedTime += ctx.seconds;
        }

        // Counts down by whole seconds and never goes below 0.
        timeLeft = Math.max(timeLeft - ctx.seconds, 0);

        ScorePopups.releaseFinished();
    }

    //Saves the current score so it can be restored later.
    public static void backupScore()
    {
        scoreBackup = score;
    }

    //Returns the previously backed-up score value.
    public static int getScoreBackup()
    {
        return scoreBackup;
    }

    //Restores the score from the backup, reverting to the previously saved value.
    public static void restoreScore()
    {
        score = scoreBackup;
    }

    //Sets the score target used for stage completion.
    public static void setScoreTarget(int target)
    {
        scoreTarget = target;
    }

    //Returns the target stage's time left.
    public static int getTimeLeft()
    {
        return timeLeft;
    }

    //Sets the target stage's time left.
    public static void setTimeLeft(int time)
    {
        timeLeft = time;
    }

    //Sets whether the time left is shown in the score area.
    public static void setShowingTimeLeft(boolean showing)
    {
        showingTimeLeft = showing;
    }
}
