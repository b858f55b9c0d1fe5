import javax.microedition.lcdui.Graphics;

/*
    Player score display — HUD rendering, score tracking, and pop-up text pool.
*/
public class ScoreHud
{
    private static int scoreBackup;
    private static int score;
    private static int scoreTarget;
    private static int distanceCounter;
    private static char[] scoreChars = new char[10];
    private static int decayValue;
    private static boolean showingDecay;

    public static int flashTimer;

    private static char[] levelChars = new char[3];
    private static char[] signPrefix = {'+','0','0','0'};
    public static int highlightLevel;
    private static char[] scoreDigits = new char[6];
    private static char[] multiplierChars = new char[3];
    private static char[] bonusChars = new char[12];

    //Sets the total distance traveled, used for the distance score display.
    public static void setDistanceCounter(int distance)
    {
        distanceCounter = distance;
    }

    //Resets the score, score target, counters and flash timer so a new round starts fresh.
    public static void reset()
    {
        scoreBackup = 0;
        score = 0;
        scoreTarget = 1000;
        distanceCounter = 0;
        decayValue = 0;

        showingDecay = false;

        flashTimer = 2001;
    }

    //Renders the HUD strip, the distance/decay number or the score progress bar, and the score text.
    public static void draw(Graphics g)
    {
        //coins
        for (int i = Assets.scoreDigitWidth - Assets.coinDigitWidth;
             i < GameMain.bufferWidth - Assets.livesDigitWidth + Assets.coinDigitWidth;
             i += Assets.coinDigitWidth)
        {
            Assets.coinDigits.drawWithAnchor(g, i, 0, Graphics.LEFT | Graphics.TOP);
        }


        int textY = (Assets.scoreDigits.getHeight() - BitmapFont.getLineHeight()) / 2 - 1;

        //score text
        BitmapFont.setSheet(Assets.ballFrames[6], 0xf2b700);

        int textX = Assets.scoreDigitWidth + Assets.timeDigitWidth;
        int anchor = Graphics.LEFT;

        //number
        int len;
        if (3 == ScreenManager.world || showingDecay)
        {
            int value = showingDecay ? decayValue : distanceCounter;

            len = CharCodec.writeCounter(scoreChars, value);
            BitmapFont.drawCharsClipped(g, scoreChars, 0, len,
                    GameMain.bufferWidth - Assets.livesDigitWidth,
                    textY, g.getClipX(), g.getClipY(),
                    g.getClipWidth(), g.getClipHeight(),
                    Graphics.RIGHT);
        }
        else
        {
            int barStart = Assets.scoreDigitWidth;
            int barEnd = GameMain.bufferWidth - Assets.livesDigitWidth;
            int percent = score * 100 / scoreTarget;

            int fillEnd = barStart + (barEnd - barStart) * percent / 100;

            int tickX = barStart;
            textX = GameMain.bufferWidth / 2;
            anchor = Graphics.HCENTER;
            if (percent > 0)
            {
                tickX -= Assets.timeDigitWidth;
            }
            if (percent >= 100)
            {
                fillEnd += Assets.timeDigitWidth;
            }
            if ((flashTimer < 2000
                && flashTimer / 250 % 2 == 0)
                || flashTimer >= 2000)
            {
                for (; tickX < fillEnd; tickX += Assets.timeDigitWidth)
                {
                    Assets.timeDigits.drawWithAnchor(g, tickX,
                            Assets.scoreDigits.getHeight() / 2 - 1,
                            Graphics.VCENTER | Graphics.LEFT);
                }
            }
        }

        Assets.scoreDigits.drawWithAnchor(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        Assets.livesDigits.drawWithAnchor(g, GameMain.bufferWidth, 0, Graphics.RIGHT | Graphics.TOP);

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

        if (!SaveGame.cannonsHintShown && StageController.hasWheels(0) && score >= 500)
        {
            SaveGame.cannonsHintShown = true;
            ScreenManager.hintText = Texts.cannonsHintText;
            ScreenManager.hintTitle = Texts.cannonsHintTitle;
            ScreenManager.hintImage = Assets.entryScorePalette;
        }

        if (!SaveGame.gapShotsHintShown && Panel.slotIndex == 8 && score >= 500)
        {
            SaveGame.gapShotsHintShown = true;
            ScreenManager.hintText = Texts.gapShotsHintText;
            ScreenManager.hintTitle = Texts.gapShotsHintTitle;
            ScreenManager.hintImage = null;
        }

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
    public static void spawnFloatingText(int posX, int posY, int offsetX, int offsetY,
                                         char[] label, int chainIfLt1, int chainIfStart0, int velocityY)
    {
        ScorePopup actor = null;
        int idx = ScorePopups.acquireActor();
        if (idx != -1)
        {
            actor = ScorePopups.getActor(idx);
            if (label != null)
            {
                System.arraycopy(label, 0, actor.label, 0, label.length);
                actor.labelLength = (short)label.length;
                if (chainIfLt1 > 1)
                {
                    int len = CharCodec.writeNumber(multiplierChars, chainIfLt1);
                    actor.label[label.length] = ' ';
                    actor.label[label.length + 1] = 'x';
                    actor.labelLength = (short)(actor.labelLength + 2);
                    System.arraycopy(multiplierChars, 0, actor.label, label.length + 2, len);
                    actor.labelLength = (short)(actor.labelLength + len);
                }
            }
            
            int len = CharCodec.writeNumber(bonusChars, chainIfStart0);
            actor.valueText[0] = '+';
            System.arraycopy(bonusChars, 0, actor.valueText, 1, len);
            actor.valueLength = (short)(len + 1);

            actor.startText(posX, posY, offsetX, velocityY, offsetY);
        }
    }

    //Spawns a sprite pop-up at the given position.
    public static void spawnEffect(int posX, int posY, int velocityY, SpriteImage image, int time)
    {
        ScorePopup actor = null;
        int idx = ScorePopups.acquireActor();
        if (idx != -1)
        {
            actor = ScorePopups.getActor(idx);
            actor.startSprite(posX, posY, velocityY, time, image);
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
        if (flashTimer < 2000)
        {
            flashTimer += ctx.elapsed;
        }

        if (12 != GameState.getState() && 8 != GameState.getState())
        {
            distanceCounter += ctx.seconds;
        }

        decayValue = Math.max(decayValue - ctx.seconds, 0);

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

    //Returns the current decay display value.
    public static int getDecay()
    {
        return decayValue;
    }

    //Sets the decay display value.
    public static void setDecay(int decay)
    {
        decayValue = decay;
    }

    //Sets whether the decay value is shown in the score area.
    public static void setShowingDecay(boolean showing)
    {
        showingDecay = showing;
    }
}
