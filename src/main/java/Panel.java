import javax.microedition.lcdui.Graphics;

public class Panel {
    
    private static SpriteImage splashImage;
    private static String[] items;
    private static int[] scores;
    
    public static int splashDuration;
    public static int score;
    public static int mode;
    public static int progressPercent;
    public static char[] title;
    public static char[] subtitle;
    public static boolean[] flags;
    public static int left;
    public static int top;
    public static int width;
    public static int height;
    public static int layout;
    public static boolean active;
    private static int[] placement = new int[2];
    public static int cursor;
    private static char[][] lines;
    private static int visibleLines;
    private static int scrollRange;
    private static int scrollOffset;
    public static boolean ready = true;
    private static char[] elapsedText = new char[6];
    private static char[] bestTimeText = new char[6];
    private static boolean outlined;
    private static boolean framed;
    private static SpriteImage icon;
    private static char[] timeText = new char[10];
    private static char[] line1Buf = new char[25];
    private static int line1Len;
    private static char[] line2Buf = new char[25];
    private static int line2Len;
    private static char[] line3Buf = new char[25];
    private static int line3Len;
    private static char[] numBuf = new char[2];
    private static char[] bestScoreBuf = new char[7];
    private static int levelCount;
    private static int perRow;
    private static int page;
    public static int slotIndex;
    private static int blinkTick = 0;

    public static void setMode(int modeValue) {
        mode = modeValue;
        active = false;
        left = 0;
        top = 0;
        width = GameMain.bufferWidth;
        height = GameMain.bufferHeight;
        layout = 0;
        splashImage = null;
        items = null;
        lines = null;
        setTitles(null, null);
    }

    public static void showMenu(String[] menuItems, String titleText, String subtitleText) {
        outlined = false;
        framed = false;
        setMode(1);
        items = menuItems;
        cursor = 0;
        flags = null;
        setTitles(titleText, subtitleText);
        rebuildText();
    }

    public static void showLevelSelect(String titleText, String subtitleText) {
        ScreenManager.levelTableId = 50332107;
        setMode(2);
        flags = null;
        setTitles(titleText, subtitleText);
        rebuildText();
    }

    public static void setTitles(String titleText, String subtitleText) {
        title = null;
        subtitle = null;
        if (titleText != null) {
            title = titleText.toCharArray();
        }
        if (subtitleText != null) {
            subtitle = subtitleText.toCharArray();
        }
    }

    public static void showMessage(String message, String titleText, String subtitleText, boolean outlinedFlag, boolean framedFlag, SpriteImage iconImage) {
        outlined = outlinedFlag;
        framed = framedFlag;
        icon = iconImage;
        setMode(3);
        items = new String[]{message};
        setTitles(titleText, subtitleText);
        rebuildText();
    }

    public static void showProgress(String titleText, String subtitleText) {
        setMode(4);
        splashDuration = 0;
        setTitles(titleText, subtitleText);
        rebuildText();
    }

    public static void showSplash(SpriteImage image, int duration) {
        setMode(5);
        splashImage = image;
        if (duration < 0) {
            duration = Integer.MAX_VALUE;
        }
        splashDuration = duration;
        rebuildText();
    }

    public static void showHighScores(String[] names, int[] values, String titleText, String subtitleText) {
        setMode(6);
        items = names;
        scores = values;
        setTitles(titleText, subtitleText);
        rebuildText();
    }

    public static String buildInfoText() {
        int timeLen = CharCodec.formatTime(elapsedText, StageController.getPlayTime());
        int bestTimeLen = CharCodec.formatTime(bestTimeText, SaveGame.slots[slotIndex].bestTime);
        String text = "";
        text = text + Texts.scoreLabel + " " + ScoreHud.getScore() + "\n";
        text = text + Texts.timeLabel + " " + String.valueOf(elapsedText, 0, timeLen) + "\n"
             + Texts.bestTimeLabel + " " + String.valueOf(bestTimeText, 0, bestTimeLen) + "\n\n";
        text = text + Texts.gapShotsLabel + " " + StageController.getGapShotCount() + "\n";
        text = text + Texts.bestChainLabel + " " + StageController.getBestChain() + "\n";
        text = text + Texts.bestComboLabel + " " + StageController.getBestCombo();
        return text;
    }

    public static String buildScoreText() {
        int delta = ScoreHud.getScore() - ScoreHud.getScoreBackup();
        int charCount = CharCodec.formatTime(timeText, StageController.getPlayTime());
        String text = "";
        text = text + Texts.pointsLabel + " " + delta + "\n";
        text = text + Texts.timeLabel + " " + String.valueOf(timeText, 0, charCount);
        return text;
    }

    public static void showLevelResult(String titleText, String messageText) {
        active = true;
        showMessage(messageText, titleText, null, true, false, null);
        int midX = GameMain.bufferWidth >> 1;
        int midY = GameMain.bufferHeight >> 1;
        int contentHeight = GameMain.bufferHeight - BitmapFont.getLineHeight() - SoftKeyBar.barImage.getHeight();
        setBounds(midX, midY, 0, (contentHeight * 9) / 10, 304);
        SoftKeyBar.setSoftKeyLabels(0);
        GameMain.clearScreenPending = true;
    }

    private static void rebuildText() {
        String text = null;
        switch (mode) {
            case 1:
                text = buildMenuText();
                break;
            case 2:
                text = buildLevelText();
                break;
            case 3:
                text = items[0];
                break;
            case 4:
                relayout(width, height);
                break;
            case 5:
                relayout(splashImage.getWidth(), splashImage.getHeight());
                break;
            case 6:
                text = buildHighScoreText();
                break;
        }
        if (text != null) {
            layoutText(text);
        }
        active = true;
    }

    private static String buildMenuText() {
        StringBuffer sb = new StringBuffer(500);
        for (int i = 0; i < items.length; i++) {
            sb.append('\u000b').append(items[i]).append('\n');
        }
        return sb.toString();
    }

    private static String buildLevelText() {
        StringBuffer sb = new StringBuffer(500);
        sb.append('\u000b').append("level ").append(splashDuration).append('\n')
          .append('\u000b').append("score ").append(score);
        return sb.toString();
    }

    private static String buildHighScoreText() {
        int spaceW = BitmapFont.charWidth(' ');
        StringBuffer sb = new StringBuffer(500);
        String suffix = ". ";
        String[] ranks = new String[scores.length];
        int maxRankW = 0;
        for (int i = 0; i < scores.length; i++) {
            ranks[i] = String.valueOf(i + 1);
            maxRankW = Math.max(maxRankW, BitmapFont.measureString(ranks[i]));
        }
        int prefixW = maxRankW + BitmapFont.measureString(suffix);
        for (int i = 0; i < scores.length; i++) {
            String valueStr = String.valueOf(scores[i]);
            int slack = innerWidth() - 1 - prefixW - BitmapFont.measureString(items[i]) - BitmapFont.measureString(valueStr);
            int gap = maxRankW - BitmapFont.measureString(ranks[i]);
            while (--gap >= 0) {
                sb.append('\u0002');
            }
            sb.append(ranks[i]).append(". ").append(items[i]);
            int spacesToAdd = slack / spaceW;
            int pixelsToAdd = slack - spacesToAdd * spaceW;
            while (--spacesToAdd >= 0) {
                sb.append(' ');
            }
            while (--pixelsToAdd >= 0) {
                sb.append('\u0002');
            }
            sb.append(valueStr).append('\n');
        }
        return sb.toString();
    }

    private static void layoutText(String text) {
        if (text != null) {
            lines = BitmapFont.wrapText(text, innerWidth());
            int totalLines = lines[1].length;
            visibleLines = Math.min(totalLines, innerHeight() / BitmapFont.getLineHeight());
            scrollRange = totalLines - visibleLines + 1;
            scrollOffset = 0;
            int neededWidth = 0;
            if ((layout & 64) != 0) {
                for (int i = 0; i < lines[3].length; i++) {
                    neededWidth = Math.max(lines[3][i], neededWidth);
                }
            } else {
                neededWidth = width;
            }
            int neededHeight = visibleLines * BitmapFont.getLineHeight();
            if (icon != null) {
                neededHeight += icon.getHeight();
            }
            relayout(neededWidth + 4 + 4, neededHeight + 4);
        }
    }

    public static String getSelected() {
        String selected = null;
        if (mode == 1) {
            selected = items[cursor];
        }
        return selected;
    }

    public static void setCursor(int index) {
        if (mode == 1) {
            cursor = (index + items.length) % items.length;
            if (cursor < scrollOffset) {
                scrollOffset = cursor;
            } else if (cursor >= scrollOffset + visibleLines) {
                scrollOffset = cursor - visibleLines + 1;
            }
        } else if (mode == 2) {
            levelCount = (ScreenManager.world == 3) ? 24 : 30;
            perRow = levelCount / 3;
            int clamped = Math.min(Math.max(index, 0), levelCount - 1);
            if (ScreenManager.world != 3 && SaveGame.slots[getSlotIndex(clamped)].status == 0) {
                // not actually unlocked
            } else {
                cursor = clamped;
                page = cursor / perRow + 1;
                slotIndex = getSlotIndex(cursor);
            }
            
            char[] levelLabel = Texts.levelChars;
            System.arraycopy(levelLabel, 0, line1Buf, 0, levelLabel.length);
            line1Buf[levelLabel.length] = ' ';
            int digitsA = CharCodec.formatNumber(numBuf, cursor + 1);
            System.arraycopy(numBuf, 0, line1Buf, levelLabel.length + 1, digitsA);
            line1Len = levelLabel.length + 1 + digitsA;
            
            char[] scoreLabel = Texts.bestScoreChars;
            System.arraycopy(scoreLabel, 0, line2Buf, 0, scoreLabel.length);
            line2Buf[scoreLabel.length] = ' ';
            int bestScore = SaveGame.slots[slotIndex].bestScore;
            if (bestScore > 0) {
                int digitsB = CharCodec.formatNumber(bestScoreBuf, bestScore);
                System.arraycopy(bestScoreBuf, 0, line2Buf, scoreLabel.length + 1, digitsB);
                line2Len = scoreLabel.length + 1 + digitsB;
            } else {
                char[] none = Texts.noValueChars;
                System.arraycopy(none, 0, line2Buf, scoreLabel.length + 1, none.length);
                line2Len = scoreLabel.length + 1 + none.length;
            }
            
            if (ScreenManager.world == 3) {
                if (SaveGame.slots[slotIndex].status == 0) {
                    char[] locked = Texts.lockedChars;
                    System.arraycopy(locked, 0, line2Buf, 0, locked.length);
                    line2Len = locked.length;
                    char[] lockedRow = Texts.notUnlockedChars;
                    System.arraycopy(lockedRow, 0, line3Buf, 0, lockedRow.length);
                    line3Len = lockedRow.length;
                    SoftKeyBar.setSoftKeyLabels(2);
                } else {
                    int bestTime = SaveGame.slots[slotIndex].bestTime;
                    char[] timeLabel = Texts.bestTimeChars;
                    System.arraycopy(timeLabel, 0, line3Buf, 0, timeLabel.length);
                    line3Buf[timeLabel.length] = ' ';
                    SoftKeyBar.setSoftKeyLabels(3);
                    if (bestTime > 0) {
                        int digitsC = CharCodec.formatTime(elapsedText, bestTime);
                        int digitsDummy = CharCodec.formatTime(elapsedText, bestTime);
                        System.arraycopy(elapsedText, 0, line3Buf, timeLabel.length + 1, digitsC);
                        line3Len = timeLabel.length + 1 + digitsC;
                    } else {
                        char[] noneTime = Texts.noValueChars;
                        System.arraycopy(noneTime, 0, line3Buf, timeLabel.length + 1, noneTime.length);
                        line3Len = timeLabel.length + 1 + noneTime.length;
                    }
                }
            }
        }
    }

    private static int getSlotIndex(int index) {
        int offset = 0;
        for (int i = 0; i < ScreenManager.world; i++) {
            offset += 30;
        }
        return offset + index;
    }

    public static void setItems(String[] menuItems) {
        items = menuItems;
        rebuildText();
    }

    private static int findSelectable(int start, int direction) {
        int pos = start;
        boolean search = true;
        while (search) {
            pos = ((pos + direction) + items.length) % items.length;
            search = (items[pos] == Texts.volcanoLabel && !SaveGame.isUnlocked(2))
                      || (items[pos] == Texts.templeLabel && !SaveGame.isUnlocked(1));
            if (pos == start) {
                break;
            }
        }
        return pos;
    }

    public static void handleKeys(int deltaTime) {
        if (!active) return;
        boolean anyKey = SoftKeyBar.frameKeys != 0;
        boolean upPressed = SoftKeyBar.wasKeyPressed(256);
        boolean downPressed = SoftKeyBar.wasKeyPressed(128);
        boolean leftPressed = SoftKeyBar.wasKeyPressed(64);
        boolean rightPressed = SoftKeyBar.wasKeyPressed(32);
        
        switch (mode) {
            case 1:
                blinkTick++;
                if (blinkTick > 75) {
                    blinkTick = 0;
                }
                int target = cursor;
                if (upPressed) {
                    target--;
                    if (GameStateManager.currentState == 42) {
                        target = findSelectable(target + 1, -1);
                    }
                    if (GameMain.wapType != 0 && GameStateManager.currentState == 22
                            && target >= 0 && items[target].equals(Texts.survivalLabel)) {
                        target--;
                    }
                    setCursor(target);
                } else if (downPressed) {
                    target++;
                    if (GameStateManager.currentState == 42) {
                        target = findSelectable(target - 1, 1);
                    }
                    if (GameMain.wapType != 0 && GameStateManager.currentState == 22
                            && target < items.length && items[target].equals(Texts.survivalLabel)) {
                        target++;
                    }
                    setCursor(target);
                }
                return;
            case 2:
                if (leftPressed) {
                    setCursor(cursor - 1);
                } else if (rightPressed) {
                    setCursor(cursor + 1);
                }
                break;
            case 3:
            case 6:
            case 7:
                break;
            case 5:
                if (!FlagTimers.isActive(0)) {
                    FlagTimers.start(0, splashDuration);
                } else if (FlagTimers.tick(0, deltaTime) || anyKey) {
                    mode = 8;
                }
                return;
            default:
                return;
        }
        int step = (mode == 7) ? 3 : 1;
        if (upPressed) {
            scrollOffset = Math.max(0, scrollOffset - step);
        } else if (downPressed) {
            scrollOffset = Math.min(scrollOffset + step, scrollRange - 1);
        }
    }

    public static void paint(Graphics g) {
        if (!active) return;
        if (!ready) {
            MathUtil.sleep(85L);
            return;
        }
        
        int origLeft = left;
        int origTop = top;
        int origWidth = width;
        int origHeight = height;
        
        if (GameStateManager.currentState == 57) {
            GameWorld.render(g);
        }
        
        int titleTop = origTop;
        int subTop = origTop;
        int shiftDelta = BitmapFont.getLineHeight() + 2;
        int maxW = origWidth;
        if (subtitle != null) {
            subTop -= shiftDelta;
            maxW = Math.max(maxW, BitmapFont.measureCharArray(subtitle));
            origHeight -= shiftDelta;
        }
        if (title != null) {
            titleTop = subTop - shiftDelta;
            maxW = Math.max(maxW, BitmapFont.measureCharArray(title));
            origHeight -= shiftDelta;
        }
        int extraW = maxW - origWidth;
        
        if (GameStateManager.currentState != 57 && GameStateManager.currentState != 12) {
            g.setColor(0);
            g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
        }
        
        g.setClip(origLeft - extraW / 2, titleTop, origWidth + extraW, origHeight + (origTop - titleTop));
        if (mode != 4) {
            ScreenPainter.fillScreen(g, 0);
        }
        boolean showTitles = true;
        if (showTitles) {
            paintTitles(g, titleTop, subTop);
        }
        
        switch (mode) {
            case 1:
                paintMenu(g, origLeft, origTop, origWidth, origHeight);
                break;
            case 3:
            case 6:
            case 7:
                break;
            case 2:
                g.setClip(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
                paintLevelSelect(g);
                return;
            case 4:
                g.setColor(15906560);
                g.drawRect(origLeft, origTop, origWidth - 1, origHeight - 1);
                g.fillRect(origLeft + 2, origTop + 2, (origWidth - 4) * progressPercent / 100, origHeight - 4);
                ready = true;
                return;
            case 5:
                splashImage.draw(g, origLeft, origTop);
                Assets.logo.drawWithAnchor(g, GameMain.bufferWidth >> 1, GameMain.bufferHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                if (GameMain.wapNote != null) {
                    int noteW = BitmapFont.measureString(GameMain.wapNote);
                    int noteY = GameMain.bufferHeight - BitmapFont.getLineHeight() * 2;
                    ScreenPainter.clipScreen(g);
                    BitmapFont.drawString(g, GameMain.wapNote, GameMain.bufferWidth - noteW >> 1, noteY);
                }
                return;
            default:
                return;
        }
        paintLines(g, origLeft, origTop, origWidth, origHeight);
    }

    private static void paintTitles(Graphics g, int titleTop, int subTop) {
        BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
        if (title != null) {
            BitmapFont.drawChars(g, title, GameMain.bufferWidth / 2, titleTop + 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (subtitle != null) {
            BitmapFont.drawChars(g, subtitle, GameMain.bufferWidth / 2, subTop, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void paintFrame(Graphics g) {
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        g.setClip(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
        if (Assets.logoBackdrop != null) {
            Assets.logoBackdrop.drawWithAnchor(g, GameMain.bufferWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
        if (Assets.logo != null) {
            Assets.logo.drawWithAnchor(g, GameMain.bufferWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    private static void paintMenu(Graphics g, int x, int y, int w, int h) {
        paintFrame(g);
        int selectedIdx = cursor - scrollOffset;
        int halfTextW = BitmapFont.measureString(items[cursor]) / 2;
        int dotW = Assets.markDot.getWidth();
        int dist = halfTextW + dotW;
        int screenMid = GameMain.bufferWidth / 2;
        int rowH = BitmapFont.getLineHeight();
        int yPos = y + 2 + (rowH >> 1);
        yPos += selectedIdx * rowH;
        
        // Left side
        int cursorX = screenMid - dist;
        Assets.menuCursorBall.drawWithAnchor(g, cursorX, yPos, Graphics.HCENTER | Graphics.VCENTER);
        Assets.markDot.drawWithAnchor(g, cursorX, yPos, Graphics.HCENTER | Graphics.VCENTER);
        
        // Right side
        cursorX = screenMid + dist + 0;
        Assets.menuCursorBall.drawWithAnchor(g, cursorX, yPos, Graphics.HCENTER | Graphics.VCENTER);
        Assets.markDot.drawWithAnchor(g, cursorX, yPos, Graphics.HCENTER | Graphics.VCENTER);
    }

    private static int slotOffset(int world, int page) {
        int offset = 0;
        for (int i = 0; i < world; i++) {
            if (i != 3) offset += 30;
        }
        return offset + (page - 1) * perRow;
    }

    private static void paintLevelSelect(Graphics g) {
        if (Assets.leftArrow == null) return;
        
        int x = 0;
        int y = 0;
        int pageIndex = cursor / perRow;
        
        Assets.levelSelectBackdrops[pageIndex][0].drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
        x += Assets.levelSelectBackdrops[pageIndex][0].getWidth();
        
        Assets.levelSelectBackdrops[pageIndex][1].drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
        x = 0;
        y = Assets.levelSelectBackdrops[pageIndex][0].getHeight();
        
        Assets.levelSelectBackdrops[pageIndex][2].drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
        x += Assets.levelSelectBackdrops[pageIndex][2].getWidth();
        
        Assets.levelSelectBackdrops[pageIndex][3].drawWithAnchor(g, x, y, Graphics.TOP | Graphics.LEFT);
        
        Assets.levelSelectTopEdge.draw(g, 0, 0);
        
        Assets.levelSelectBottomEdge.drawWithAnchor(g, GameMain.bufferWidth, Assets.levelSelectBackdrops[0][0].getHeight() + Assets.levelSelectBackdrops[0][2].getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        
        int titleY = GameMain.bufferHeight / 50;
        int subY = titleY + BitmapFont.getLineHeight() + 2;
        paintTitles(g, titleY, subY);
        
        int panelH = Math.max(3 * (BitmapFont.getLineHeight() + BitmapFont.spacing) + Assets.levelCursor.getHeight(),
                GameMain.bufferHeight - 2 * Assets.levelSelectBackdrops[0][0].getHeight() - Assets.downArrow.getHeight());
        int panelY = GameMain.bufferHeight - Assets.downArrow.getHeight() - panelH;
        
        // Panel background
        g.setColor(47, 1, 1);
        g.fillRect(0, panelY, GameMain.bufferWidth, panelH);
        g.setColor(234, 152, 12);
        g.drawRect(0, panelY, GameMain.bufferWidth - 1, panelH);
        g.drawLine(0, panelY + panelH - 1, GameMain.bufferWidth - 1, panelY + panelH - 1);
        
        // Level indicators
        int spacing = (GameMain.bufferWidth - 1 - perRow * Assets.levelIcons[2].getWidth()) / perRow;
        x = Math.max(spacing / 2, 2) + Assets.levelCursor.getWidth() / 2;
        y = 2 + panelY + Assets.levelCursor.getHeight() / 2;
        
        for (int i = 0; i < perRow; i++) {
            int idx = SaveGame.slots[slotOffset(ScreenManager.world, page) + i].status;
            Assets.levelIcons[idx].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
            if (i == cursor % perRow) {
                Assets.levelCursor.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
            x += Assets.levelIcons[idx].getWidth() + spacing;
        }
        
        // Navigation arrows
        y = GameMain.bufferHeight - Assets.downArrow.getHeight() - (Assets.leftArrow.getHeight() >> 1);
        if (cursor > 0) {
            Assets.leftArrow.drawWithAnchor(g, Assets.leftArrow.getWidth(), y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (ScreenManager.world == 3 && cursor < perRow * 3 - 1) {
            Assets.rightArrow.drawWithAnchor(g, GameMain.bufferWidth - Assets.rightArrow.getWidth(), y, Graphics.BOTTOM | Graphics.HCENTER);
        } else if (ScreenManager.world != 3 && cursor < SaveGame.lastUnlockedIndex(ScreenManager.world)) {
            Assets.rightArrow.drawWithAnchor(g, GameMain.bufferWidth - Assets.rightArrow.getWidth(), y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        
        // Info text
        y = GameMain.bufferHeight - Assets.downArrow.getHeight() - BitmapFont.getLineHeight();
        if (ScreenManager.world == 3) {
            BitmapFont.drawCharsClipped(g, line3Buf, 0, line3Len, 
                GameMain.bufferWidth / 2, y - GameMain.mapSelectYOffset, 
                g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.HCENTER);
        }
        y -= BitmapFont.getLineHeight();
        BitmapFont.drawCharsClipped(g, line2Buf, 0, line2Len, 
            GameMain.bufferWidth / 2, y - GameMain.mapSelectYOffset, 
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.HCENTER);
        y -= BitmapFont.getLineHeight();
        BitmapFont.drawCharsClipped(g, line1Buf, 0, line1Len, 
            GameMain.bufferWidth / 2, y - GameMain.mapSelectYOffset, 
            g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.BASELINE | Graphics.HCENTER);
    }

    private static void paintLines(Graphics g, int x, int y, int w, int h) {
        if (lines == null) return;
        if (framed) {
            paintFrame(g);
        }
        if (outlined) {
            g.setColor(15906560);
            g.drawRect(g.getClipX(), g.getClipY(), g.getClipWidth() - 1, g.getClipHeight() - 1);
            g.setColor(16777215);
        }
        
        boolean hasIcon = GameStateManager.currentState == 57 && icon != null;
        if (hasIcon) {
            icon.drawWithAnchor(g, GameMain.bufferWidth >> 1, g.getClipY() + BitmapFont.getLineHeight() + 2, Graphics.TOP | Graphics.HCENTER);
            y += icon.getHeight();
        }
        
        int titleTop = g.getClipY();
        int subTop = titleTop + BitmapFont.getLineHeight() + 2;
        paintTitles(g, titleTop, subTop);
        
        int scrollBarWidth = 3;
        if (scrollRange > 1) {
            int barAreaH = innerHeight();
            int handleH = Math.max(10, barAreaH / scrollRange);
            int barLeft = x + w - 2 - 4 + 1;
            int handleOffset = (barAreaH - handleH) * 100 * Panel.scrollOffset / (scrollRange - 1) / 100;
            
            g.setColor(128, 128, 128);
            g.fillRect(barLeft, g.getClipY() + BitmapFont.getLineHeight() + 4, scrollBarWidth, barAreaH);
            g.setColor(15906560);
            g.fillRect(barLeft, y + 2 + handleOffset, scrollBarWidth, handleH);
        } else {
            x += 2;
        }
        
        int rowY = y + 2;
        for (int i = Panel.scrollOffset; i < Panel.scrollOffset + visibleLines; i++) {
            int anchor = Graphics.TOP | Graphics.LEFT;
            int prefixLen = 0;
            int rowX = x + 2;
            char[] text = lines[0];
            char[] lineStarts = lines[1];
            char[] lineLengths = lines[2];
            
            // Check for prefix characters
            switch (text[lineStarts[i]]) {
                case 11: // CENTER
                    anchor = Graphics.TOP | Graphics.HCENTER;
                    rowX = x + w / 2 - 2 * (w % 2);
                    prefixLen = 1;
                    break;
                case 12: // RIGHT_ALIGNED
                    anchor = Graphics.TOP | Graphics.RIGHT;
                    rowX += innerWidth();
                    prefixLen = 1;
                    break;
            }
            
            BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
            
            String lineStr = String.valueOf(text, lineStarts[i] + prefixLen, lineLengths[i] - prefixLen);
            if (Texts.templeLabel != null && Texts.volcanoLabel != null) {
                if (lineStr.startsWith(Texts.templeLabel) && !SaveGame.isUnlocked(1)) {
                    BitmapFont.setSheet(Assets.fontSheets[7], 8421504);
                } else if (lineStr.startsWith(Texts.volcanoLabel) && !SaveGame.isUnlocked(2)) {
                    BitmapFont.setSheet(Assets.fontSheets[7], 8421504);
                }
            }
            
            if (GameMain.wapType != 0 && Texts.survivalLabel != null && lineStr.startsWith(Texts.survivalLabel)) {
                BitmapFont.setSheet(Assets.fontSheets[7], 8421504);
            }
            
            boolean skipLine = false;
            if (Texts.moreGamesLabel != null && lineStr.startsWith(Texts.moreGamesLabel) && blinkTick < 7) {
                skipLine = true;
            }
            
            if (!skipLine) {
                BitmapFont.drawCharsClipped(g, text, lineStarts[i] + prefixLen, lineLengths[i] - prefixLen, rowX, rowY, x, y, w, h, anchor);
            }
            rowY += BitmapFont.getLineHeight();
        }
    }

    private static int innerWidth() {
        return width - 4 - 4;
    }

    private static int innerHeight() {
        int result = height - 4;
        if (title != null) {
            result -= BitmapFont.getLineHeight() + 2;
        }
        if (subtitle != null) {
            result -= BitmapFont.getLineHeight() + 2;
        }
        return result;
    }

    public static void setBounds(int x, int y, int w, int h, int layoutFlags) {
        left = x;
        top = y;
        width = w;
        height = h;
        layout = layoutFlags;
        
        computeAxis(left, width, GameMain.bufferWidth,
                (layout & 16) != 0, (layout & 2) != 0, (layout & 256) != 0, (layout & 64) != 0);
        left = placement[0];
        width = placement[1];
        
        computeAxis(top, height, GameMain.bufferHeight,
                (layout & 32) != 0, (layout & 8) != 0, (layout & 512) != 0, (layout & 128) != 0);
        top = placement[0];
        height = placement[1];
        
        rebuildText();
    }

    private static void relayout(int contentW, int contentH) {
        if (title != null) {
            contentH += BitmapFont.getLineHeight() + 2;
        }
        if (subtitle != null) {
            contentH += BitmapFont.getLineHeight() + 2;
        }
        computeSize(left, width, contentW, (layout & 16) != 0, (layout & 2) != 0, (layout & 64) != 0);
        left = placement[0];
        width = placement[1];
        computeSize(top, height, contentH, (layout & 32) != 0, (layout & 8) != 0, (layout & 128) != 0);
        top = placement[0];
        height = placement[1];
        layout = 0;
    }

    private static void computeAxis(int origin, int size, int parentSize,
            boolean center, boolean far, boolean expandSize, boolean fitContent) {
        if (expandSize || fitContent) {
            if (center) {
                size = parentSize;
            } else if (far) {
                size = origin;
            } else {
                size = parentSize - origin;
            }
        }
        
        if (center) {
            origin -= size / 2;
        } else if (far) {
            origin -= size;
        }
        
        placement[0] = origin;
        placement[1] = size;
    }

    private static void computeSize(int origin, int size, int contentSize,
            boolean center, boolean far, boolean fitContent) {
        if (fitContent) {
            if (center) {
                origin += (size - contentSize) / 2;
            } else if (far) {
                origin = size - contentSize;
            }
            size = contentSize;
        }
        placement[0] = origin;
        placement[1] = size;
    }

}
