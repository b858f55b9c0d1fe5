import javax.microedition.lcdui.Image;

class Assets
{
  public static int baseWidth;

  public static int jumpHeight;

  public static int groundLevel;

  public static int startOffsetY;

  public static int tileHeight;

  public static int hudHeight;

  public static int bannerHeight;

  public static int midScreenY;

  public static int topBoundY;

  public static Image sharedImage;

  public static SpriteImage logoSprite;

  public static SpriteImage menuFrame;

  public static SpriteImage[] ballFrames;

  public static SpriteImage[] titleLetters;

  public static SpriteImage splashSprite;

  public static SpriteImage pauseIcon;

  public static SpriteImage resumeIcon;

  public static SpriteImage panelSprite;

  public static SpriteImage loadingBackdrop;

  public static SpriteImage loadingBar;

  public static SpriteImage[][] playerSprites;

  public static SpriteImage hpBarSprite;

  public static SpriteImage manaBarSprite;

  public static SpriteImage scoreDigits;

  public static SpriteImage livesDigits;

  public static SpriteImage coinDigits;

  public static SpriteImage timeDigits;

  public static int scoreDigitWidth;

  public static int livesDigitWidth;

  public static int coinDigitWidth;

  public static int timeDigitWidth;

  public static SpriteImage rankDigits;

  public static SpriteImage stageDigits;

  public static SpriteImage comboDigits;

  public static SpriteImage healthDigits;

  public static SpriteImage mapDigits;

  public static SpriteImage speedDigits;

  public static int rankDigitWidth;

  public static int stageDigitWidth;

  public static int comboDigitWidth;

  public static int healthDigitHeight;

  public static int mapDigitHeight;

  public static int speedDigitHeight;

  public static SpriteImage hubSprite;

  public static SpriteImage entryScorePalette;

  public static SpriteImage hintImage;

  public static SpriteImage shadowSprite;

  public static SpriteImage pauseButton;

  public static SpriteImage okButton;

  public static SpriteImage cancelButton;

  public static SpriteImage[] numberFrames;

  public static SpriteImage bonusSprite;

  public static SpriteImage coinSprite;

  public static SpriteImage gemSprite;

  public static SpriteImage[] hudNumerals;

  public static SpriteImage[] markerFrames;

  public static SpriteImage heartSprite;

  public static SpriteImage starSprite;

  public static SpriteImage[] wheelFrames;

  public static SpriteImage[] faceFrames;

  public static SpriteImage[][] tileFrames;

  public static SpriteImage[] bumperFrames;

  public static SpriteImage[] flipperFramesA;

  public static SpriteImage[] flipperFramesB;

  public static SpriteImage[][] bumperSets = {bumperFrames, flipperFramesA, flipperFramesB};

  public static SpriteImage[] pegFrames;

  public static SpriteImage[] gateFramesA;

  public static SpriteImage[] gateFramesB;

  public static SpriteImage[] gateFramesC;

  public static SpriteImage[][] gateSets = {gateFramesA, gateFramesB, gateFramesC};

  public static SpriteImage[] smallDigits;

  public static SpriteImage[] hudIcons;

  public static SpriteImage[] slotFramesA;

  public static SpriteImage[] slotFramesB;

  public static SpriteImage[] bigDigits;

  public static SpriteImage[] reelFrames;

  public static void allocateArrays()
  {
    ballFrames = new SpriteImage[8];
    titleLetters = new SpriteImage[3];
    wheelFrames = new SpriteImage[6];
    numberFrames = new SpriteImage[7];
    hudNumerals = new SpriteImage[3];
    markerFrames = new SpriteImage[3];
    faceFrames = new SpriteImage[6];
    tileFrames = new SpriteImage[6][4];
    bumperFrames = new SpriteImage[5];
    flipperFramesA = new SpriteImage[3];
    flipperFramesB = new SpriteImage[3];
    pegFrames = new SpriteImage[3];
    gateFramesA = new SpriteImage[3];
    gateFramesB = new SpriteImage[3];
    gateFramesC = new SpriteImage[3];
    hudIcons = new SpriteImage[1];
    slotFramesA = new SpriteImage[3];
    slotFramesB = new SpriteImage[3];
    smallDigits = new SpriteImage[7];
    bigDigits = new SpriteImage[4];
    reelFrames = new SpriteImage[3];
    playerSprites = new SpriteImage[3][4];
  }

  public static void loadCoreImages()
  {
    byte[] base = ResourceLoader.loadBytes(33555034);
    byte[] patch = ResourceLoader.loadBytes(67109462);
    ballFrames[6] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    base = ResourceLoader.loadBytes(33555028);
    patch = ResourceLoader.loadBytes(67109206);
    menuFrame = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    logoSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555056));
    titleLetters[0] = new SpriteImage(PatchedResourceLoader.loadResource(33554977));
    titleLetters[1] = new SpriteImage(PatchedResourceLoader.loadResource(33555036));
    titleLetters[2] = new SpriteImage(PatchedResourceLoader.loadResource(33555036));
    splashSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554959));
  }

  public static void loadTitleImages()
  {
    loadingBackdrop = new SpriteImage(PatchedResourceLoader.loadResource(33554996));
    loadingBar = new SpriteImage(PatchedResourceLoader.loadResource(33554952));
    topBoundY = loadingBar.getHeight();
    Thread.yield();
    byte[] base = ResourceLoader.loadBytes(33555034);
    byte[] patch = ResourceLoader.loadBytes(67109205);
    ballFrames[7] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    Thread.yield();
    midScreenY = topBoundY + (GameMain.bufferHeight - topBoundY >> 1);
  }

  public static void unloadTitleImages()
  {
    loadingBackdrop = null;
    loadingBar = null;
    ballFrames[7] = null;
    midScreenY = GameMain.bufferHeight >> 1;
  }

  public static void loadLevelImages(int mode)
  {
    if (mode == 0 || mode == 3 || GameMain.dontUseMask)
    {
      playerSprites[0][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554784));
      playerSprites[0][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554785));
      playerSprites[0][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554786));
      playerSprites[0][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554787));
      Thread.yield();
      playerSprites[1][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554788));
      playerSprites[1][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554789));
      playerSprites[1][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554790));
      playerSprites[1][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554791));
      Thread.yield();
      playerSprites[2][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554792));
      playerSprites[2][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554793));
      playerSprites[2][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554794));
      playerSprites[2][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554795));
      Thread.yield();
    }
    else
    {
      int palIndex = 33554784;
      int patchIndex = 67109210 + (mode - 1);
      byte[] base = ResourceLoader.loadBytes(palIndex);
      byte[] patch = ResourceLoader.loadBytes(patchIndex);
      playerSprites[0][0] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      playerSprites[0][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554785), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      playerSprites[0][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554786), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      playerSprites[0][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554787), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      Thread.yield();
      playerSprites[1][0] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554788), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      playerSprites[1][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554789), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      playerSprites[1][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554790), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      playerSprites[1][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554791), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      Thread.yield();
      playerSprites[2][0] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554792), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      playerSprites[2][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554793), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      playerSprites[2][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554794), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      playerSprites[2][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554795), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      Thread.yield();
    }
    pauseIcon = new SpriteImage(PatchedResourceLoader.loadResource(33554949));
    resumeIcon = new SpriteImage(PatchedResourceLoader.loadResource(33554938));
    hpBarSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554796));
    manaBarSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554797));
    Thread.yield();
  }

  public static void unloadLevelImages()
  {
    for (int i = 0; i < 3; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        playerSprites[i][j] = null;
      }
    }
    pauseIcon = null;
    resumeIcon = null;
    hpBarSprite = null;
    manaBarSprite = null;
  }

  public static void loadHudImages()
  {
    rankDigits = new SpriteImage(PatchedResourceLoader.loadResource(33554951));
    stageDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555039));
    comboDigits = new SpriteImage(PatchedResourceLoader.loadResource(33554999));
    healthDigits = new SpriteImage(PatchedResourceLoader.loadResource(33554948));
    mapDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555089));
    speedDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555014));
    rankDigitWidth = rankDigits.getWidth();
    stageDigitWidth = stageDigits.getWidth();
    comboDigitWidth = comboDigits.getWidth();
    healthDigitHeight = healthDigits.getHeight();
    mapDigitHeight = mapDigits.getHeight();
    speedDigitHeight = speedDigits.getHeight();
    Thread.yield();
    scoreDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555024));
    livesDigits = new SpriteImage(PatchedResourceLoader.loadResource(33554962));
    coinDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555015));
    timeDigits = new SpriteImage(PatchedResourceLoader.loadResource(33555059));
    scoreDigitWidth = scoreDigits.getWidth();
    livesDigitWidth = livesDigits.getWidth();
    coinDigitWidth = coinDigits.getWidth();
    timeDigitWidth = timeDigits.getWidth();
    hubSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554986));
    entryScorePalette = hubSprite;
    shadowSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555098));
    int patchType = 105;
    byte[] base = ResourceLoader.loadBytes(33555022);
    pauseButton = new SpriteImage(base, patchType);
    base = ResourceLoader.loadBytes(33555082);
    cancelButton = new SpriteImage(base, patchType);
    base = ResourceLoader.loadBytes(33554973);
    okButton = new SpriteImage(base, patchType | 0x96);
    Thread.yield();
    bonusSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555038));
    coinSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554933));
    gemSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555079));
    Thread.yield();
    heartSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555049));
    starSprite = new SpriteImage(PatchedResourceLoader.loadResource(33554930));
    numberFrames[6] = new SpriteImage(PatchedResourceLoader.loadResource(33555067));
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555067);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      numberFrames[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    }
    Thread.yield();
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555034);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      ballFrames[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    }
    Thread.yield();
    for (int i = 0; i < 6; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        base = ResourceLoader.loadBytes(33554807 + j);
        byte[] patch = ResourceLoader.loadBytes(67109204 + i);
        tileFrames[i][j] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      }
    }
    Thread.yield();
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555068);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      faceFrames[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      if (i == 2)
      {
        wheelFrames[i] = menuFrame;
      }
      else
      {
        base = ResourceLoader.loadBytes(33555028);
        patch = ResourceLoader.loadBytes(67109206 + i - 2);
        wheelFrames[i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      }
    }
    Thread.yield();
    for (int i = 0; i < 7; i++)
    {
      smallDigits[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554829 + i));
    }
    hintImage = smallDigits[0];
    for (int i = 0; i < 3; i++)
    {
      hudNumerals[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554801 + i));
    }
    Thread.yield();
    for (int i = 0; i < 4; i++)
    {
      bigDigits[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554843 + i));
    }
    for (int i = 0; i < 3; i++)
    {
      bumperFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554811 + i));
    }
    bumperFrames[3] = bumperFrames[1];
    bumperFrames[4] = bumperFrames[0];
    Thread.yield();
    for (int i = 0; i < 3; i++)
    {
      flipperFramesA[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554814 + i));
      flipperFramesB[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554817 + i));
      pegFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554804 + i));
      gateFramesA[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554820 + i));
      gateFramesB[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554823 + i));
      gateFramesC[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554826 + i));
      slotFramesA[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554837 + i));
      slotFramesB[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554840 + i));
      reelFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554847 + i));
      markerFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554798 + i));
    }
    Thread.yield();
    gateSets[0] = gateFramesA;
    gateSets[1] = gateFramesB;
    gateSets[2] = gateFramesC;
    bumperSets[0] = bumperFrames;
    bumperSets[1] = flipperFramesA;
    bumperSets[2] = flipperFramesB;
    hudIcons[0] = new SpriteImage(PatchedResourceLoader.loadResource(33554836));
    baseWidth = FixedMath.div(FixedMath.toFixed(wheelFrames[0].getWidth()), FixedMath.toFixed(2));
    jumpHeight = FixedMath.div(FixedMath.toFixed(wheelFrames[0].getWidth()), FixedMath.toFixed(2));
    jumpHeight = jumpHeight * 3 / 5;
    groundLevel = jumpHeight;
    startOffsetY = -(1 + wheelFrames[0].getWidth());
    tileHeight = wheelFrames[0].getWidth();
    hudHeight = faceFrames[0].getWidth();
  }

  public static void unloadHudImages()
  {
    scoreDigits = null;
    livesDigits = null;
    coinDigits = null;
    timeDigits = null;
    rankDigits = null;
    stageDigits = null;
    comboDigits = null;
    healthDigits = null;
    mapDigits = null;
    speedDigits = null;
    hubSprite = null;
    entryScorePalette = null;
    hintImage = null;
    shadowSprite = null;
    pauseButton = null;
    okButton = null;
    cancelButton = null;
    bonusSprite = null;
    coinSprite = null;
    gemSprite = null;
    heartSprite = null;
    starSprite = null;
    numberFrames[6] = null;
    for (int i0 = 0; i0 < 6; i0++)
    {
      numberFrames[i0] = null;
      wheelFrames[i0] = null;
      faceFrames[i0] = null;
      ballFrames[i0] = null;
      for (int i1 = 0; i1 < 4; i1++)
      {
        tileFrames[i0][i1] = null;
      }
    }
    for (int i = 0; i < 7; i++)
    {
      smallDigits[i] = null;
    }
    for (int i = 0; i < 3; i++)
    {
      if (i < 3)
      {
        hudNumerals[i] = null;
      }
      flipperFramesA[i] = null;
      flipperFramesB[i] = null;
      bumperFrames[i] = null;
      pegFrames[i] = null;
      gateFramesA[i] = null;
      gateFramesB[i] = null;
      gateFramesC[i] = null;
      slotFramesA[i] = null;
      slotFramesB[i] = null;
      reelFrames[i] = null;
      bigDigits[i] = null;
      markerFrames[i] = null;
    }
    bigDigits[3] = null;
    bumperFrames[3] = null;
    bumperFrames[4] = null;
    gateSets[0] = null;
    gateSets[1] = null;
    gateSets[2] = null;
    bumperSets[0] = null;
    bumperSets[1] = null;
    bumperSets[2] = null;
    hudIcons[0] = null;
  }
}
