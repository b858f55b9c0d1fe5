/*
 * Stores every sprite the game draws, plus a few sizes measured from those sprites once they load.
 * allocateArrays must run first, because each loader writes into the arrays it creates.
 * loadCoreImages must run before loadPlayImages, which reuses menuCursorBall. Title, level-select
 * and play images each have a load and an unload method, and the unload methods only set
 * references to null. Many sprites come from one base resource combined with a per-variant patch
 * through PatchedResourceLoader.applyPatch, and Thread.yield between batches gives other threads
 * time during long loads.
 */
import javax.microedition.lcdui.Image;

class Assets
{
  /**
   * Half the width of ballSprites[0] in fixed point, set at the end of loadPlayImages.
   */
  public static int ballRadius;

  /**
   * Three fifths of ballRadius in fixed point, set by loadPlayImages; loadedBallRadius copies this
   * value.
   */
  public static int shotRadius;

  public static int loadedBallRadius;

  /**
   * Whole pixels, not fixed point: minus one more than the ball sprite width.
   */
  public static int startOffsetY;

  /**
   * Width of ballSprites[0] in whole pixels; Cannon.renderAimDots spaces its dots by this value.
   */
  public static int ballDiameter;

  public static int queuedBallSize;

  public static int logoAndTitleHeight;

  /**
   * Vertical centre of the area below the logo while title images are loaded, and the buffer
   * centre after unloadTitleImages.
   */
  public static int belowLogoCenterY;

  public static int logoHeight;

  public static Image staticLayer;

  public static SpriteImage markDot;

  public static SpriteImage menuCursorBall;

  /**
   * Eight slots: 0 to 5 are filled in loadPlayImages, 6 in loadCoreImages and 7 in
   * loadTitleImages, each from the same base resource with a different patch.
   */
  public static SpriteImage[] fontSheets;

  public static SpriteImage[] levelIcons;

  public static SpriteImage levelCursor;

  public static SpriteImage leftArrow;

  public static SpriteImage rightArrow;

  public static SpriteImage downArrow;

  public static SpriteImage logoBackdrop;

  public static SpriteImage logo;

  /**
   * Three rows of four pieces, filled by loadLevelSelectImages and cleared by
   * unloadLevelSelectImages.
   */
  public static SpriteImage[][] levelSelectBackdrops;

  public static SpriteImage levelSelectTopEdge;

  public static SpriteImage levelSelectBottomEdge;

  public static SpriteImage hudLeftCap;

  public static SpriteImage hudRightCap;

  public static SpriteImage hudBarTile;

  public static SpriteImage hudFillTile;

  /**
   * The HUD widths are cached in loadPlayImages right after the sprites load, and unloadPlayImages
   * leaves them as they are.
   */
  public static int hudLeftCapWidth;

  public static int hudRightCapWidth;

  public static int hudBarTileWidth;

  public static int hudFillTileWidth;

  public static SpriteImage wallLeftEnd;

  public static SpriteImage wallHorizontalBody;

  public static SpriteImage wallRightEnd;

  public static SpriteImage wallTopEnd;

  public static SpriteImage wallVerticalBody;

  public static SpriteImage wallBottomEnd;

  /**
   * The wall widths and heights are read once after the wall sprites load; unloadPlayImages does
   * not reset them.
   */
  public static int wallLeftEndWidth;

  public static int wallHorizontalBodyWidth;

  public static int wallRightEndWidth;

  public static int wallTopEndHeight;

  public static int wallVerticalBodyHeight;

  public static int wallBottomEndHeight;

  public static SpriteImage cannonMount;

  /**
   * Alias of cannonMount, not a separate image.
   */
  public static SpriteImage cannonsHintImage;

  /**
   * Alias of powerIcons[0].
   */
  public static SpriteImage bonusBallsHintImage;

  public static SpriteImage cannonShadow;

  public static SpriteImage cannonBody0;

  public static SpriteImage cannonBody22;

  public static SpriteImage cannonBody45;

  /**
   * Slots 0 to 5 are patched per ball colour index; slot 6 is the unpatched dot that
   * Cannon.renderAimDots uses by default.
   */
  public static SpriteImage[] aimDots;

  public static SpriteImage trackBedOuter;

  public static SpriteImage trackBedInner;

  public static SpriteImage holeSprite;

  public static SpriteImage[] pusherFrames;

  public static SpriteImage[] holeFrames;

  public static SpriteImage chuteBedOuter;

  public static SpriteImage chuteBedInner;

  /**
   * Slot 2 holds the same object as menuCursorBall.
   */
  public static SpriteImage[] ballSprites;

  public static SpriteImage[] queuedBallSprites;

  /**
   * Six colour variants of four frames each.
   */
  public static SpriteImage[][] popFrames;

  /**
   * Five slots but three distinct images: slots 3 and 4 repeat slots 1 and 0.
   */
  public static SpriteImage[] explosionFrames;

  public static SpriteImage[] explosionFrames1;

  public static SpriteImage[] explosionFrames2;

  /**
   * Built at class initialisation, while the three arrays are still null, so loadPlayImages must
   * store the allocated arrays into it again.
   */
  public static SpriteImage[][] shotExplosionSets = {explosionFrames, explosionFrames1, explosionFrames2};

  public static SpriteImage[] queuedMarkIcons;

  public static SpriteImage[] markedShotFrames0;

  public static SpriteImage[] markedShotFrames1;

  public static SpriteImage[] markedShotFrames2;

  /**
   * Holds nulls until loadPlayImages reassigns its entries, for the same reason as
   * shotExplosionSets.
   */
  public static SpriteImage[][] markedShotSets = {markedShotFrames0, markedShotFrames1, markedShotFrames2};

  public static SpriteImage[] powerIcons;

  public static SpriteImage[] debrisParticles;

  public static SpriteImage[] smokeParticles;

  public static SpriteImage[] burstParticles;

  public static SpriteImage[] targetFrames;

  public static SpriteImage[] prizeSprites;

  /**
   * Creates empty arrays only. Calling it again drops every array already filled, so it must come
   * before any load call.
   */
  public static void allocateArrays()
  {
    fontSheets = new SpriteImage[8];
    levelIcons = new SpriteImage[3];
    ballSprites = new SpriteImage[6];
    aimDots = new SpriteImage[7];
    pusherFrames = new SpriteImage[3];
    holeFrames = new SpriteImage[3];
    queuedBallSprites = new SpriteImage[6];
    popFrames = new SpriteImage[6][4];
    explosionFrames = new SpriteImage[5];
    explosionFrames1 = new SpriteImage[3];
    explosionFrames2 = new SpriteImage[3];
    queuedMarkIcons = new SpriteImage[3];
    markedShotFrames0 = new SpriteImage[3];
    markedShotFrames1 = new SpriteImage[3];
    markedShotFrames2 = new SpriteImage[3];
    debrisParticles = new SpriteImage[1];
    smokeParticles = new SpriteImage[3];
    burstParticles = new SpriteImage[3];
    powerIcons = new SpriteImage[7];
    targetFrames = new SpriteImage[4];
    prizeSprites = new SpriteImage[3];
    levelSelectBackdrops = new SpriteImage[3][4];
  }

  /**
   * Loads images that live across screens. fontSheets[6] and menuCursorBall are built from a base
   * resource plus a patch; the others load directly.
   */
  public static void loadCoreImages()
  {
    byte[] base = ResourceLoader.loadBytes(33555034);
    byte[] patch = ResourceLoader.loadBytes(67109462);
    fontSheets[6] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    base = ResourceLoader.loadBytes(33555028);
    patch = ResourceLoader.loadBytes(67109206);
    menuCursorBall = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    markDot = new SpriteImage(PatchedResourceLoader.loadResource(33555056));
    levelIcons[0] = new SpriteImage(PatchedResourceLoader.loadResource(33554977));
    levelIcons[1] = new SpriteImage(PatchedResourceLoader.loadResource(33555036));
    levelIcons[2] = new SpriteImage(PatchedResourceLoader.loadResource(33555036));
    levelCursor = new SpriteImage(PatchedResourceLoader.loadResource(33554959));
  }

  /**
   * Fills the logo, its backdrop and fontSheets[7], then derives belowLogoCenterY from the logo
   * height.
   */
  public static void loadTitleImages()
  {
    logoBackdrop = new SpriteImage(PatchedResourceLoader.loadResource(33554996));
    logo = new SpriteImage(PatchedResourceLoader.loadResource(33554952));
    logoHeight = logo.getHeight();
    Thread.yield();
    byte[] base = ResourceLoader.loadBytes(33555034);
    byte[] patch = ResourceLoader.loadBytes(67109205);
    fontSheets[7] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    Thread.yield();
    // Example: a buffer 320 high and a logo 100 high give 100 + (220 >> 1) = 210.
    belowLogoCenterY = logoHeight + (GameMain.bufferHeight - logoHeight >> 1);
  }

  public static void unloadTitleImages()
  {
    logoBackdrop = null;
    logo = null;
    fontSheets[7] = null;
    // With no logo loaded, layouts centre on the whole buffer.
    belowLogoCenterY = GameMain.bufferHeight >> 1;
  }

  /**
   * Mode 0 or 3, or GameMain.dontUseMask, loads the twelve backdrop pieces unchanged. Any other
   * mode patches each piece with a per-row patch whose id is a row base plus mode - 1.
   */
  public static void loadLevelSelectImages(int mode)
  {
    if (mode == 0 || mode == 3 || GameMain.dontUseMask)
    {
      levelSelectBackdrops[0][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554784));
      levelSelectBackdrops[0][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554785));
      levelSelectBackdrops[0][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554786));
      levelSelectBackdrops[0][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554787));
      Thread.yield();
      levelSelectBackdrops[1][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554788));
      levelSelectBackdrops[1][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554789));
      levelSelectBackdrops[1][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554790));
      levelSelectBackdrops[1][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554791));
      Thread.yield();
      levelSelectBackdrops[2][0] = new SpriteImage(PatchedResourceLoader.loadResource(33554792));
      levelSelectBackdrops[2][1] = new SpriteImage(PatchedResourceLoader.loadResource(33554793));
      levelSelectBackdrops[2][2] = new SpriteImage(PatchedResourceLoader.loadResource(33554794));
      levelSelectBackdrops[2][3] = new SpriteImage(PatchedResourceLoader.loadResource(33554795));
      Thread.yield();
    }
    else
    {
      // Example: mode 1 uses patch ids 67109210, 67109212 and 67109214 for rows 0, 1 and 2; mode 2
      // uses each of these ids plus one.
      int quarterId = 33554784;
      int worldPatchId = 67109210 + (mode - 1);
      byte[] base = ResourceLoader.loadBytes(quarterId);
      byte[] patch = ResourceLoader.loadBytes(worldPatchId);
      levelSelectBackdrops[0][0] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      levelSelectBackdrops[0][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554785), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      levelSelectBackdrops[0][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554786), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      levelSelectBackdrops[0][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554787), ResourceLoader.loadBytes(67109210 + (mode - 1))));
      Thread.yield();
      levelSelectBackdrops[1][0] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554788), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      levelSelectBackdrops[1][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554789), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      levelSelectBackdrops[1][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554790), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      levelSelectBackdrops[1][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554791), ResourceLoader.loadBytes(67109212 + (mode - 1))));
      Thread.yield();
      levelSelectBackdrops[2][0] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554792), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      levelSelectBackdrops[2][1] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554793), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      levelSelectBackdrops[2][2] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554794), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      levelSelectBackdrops[2][3] = new SpriteImage(PatchedResourceLoader.applyPatch(
          ResourceLoader.loadBytes(33554795), ResourceLoader.loadBytes(67109214 + (mode - 1))));
      Thread.yield();
    }
    // The arrows and edges load the same way in every mode.
    leftArrow = new SpriteImage(PatchedResourceLoader.loadResource(33554949));
    rightArrow = new SpriteImage(PatchedResourceLoader.loadResource(33554938));
    levelSelectTopEdge = new SpriteImage(PatchedResourceLoader.loadResource(33554796));
    levelSelectBottomEdge = new SpriteImage(PatchedResourceLoader.loadResource(33554797));
    Thread.yield();
  }

  /**
   * Clears every reference loadLevelSelectImages set; the backdrop arrays themselves stay
   * allocated.
   */
  public static void unloadLevelSelectImages()
  {
    for (int i = 0; i < 3; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        levelSelectBackdrops[i][j] = null;
      }
    }
    leftArrow = null;
    rightArrow = null;
    levelSelectTopEdge = null;
    levelSelectBottomEdge = null;
  }

  /**
   * Loads every play-screen sprite in batches, then derives the ball sizes from ballSprites[0] and
   * queuedBallSprites[0]. Requires allocateArrays and loadCoreImages to have run.
   */
  public static void loadPlayImages()
  {
    wallLeftEnd = new SpriteImage(PatchedResourceLoader.loadResource(33554951));
    wallHorizontalBody = new SpriteImage(PatchedResourceLoader.loadResource(33555039));
    wallRightEnd = new SpriteImage(PatchedResourceLoader.loadResource(33554999));
    wallTopEnd = new SpriteImage(PatchedResourceLoader.loadResource(33554948));
    wallVerticalBody = new SpriteImage(PatchedResourceLoader.loadResource(33555089));
    wallBottomEnd = new SpriteImage(PatchedResourceLoader.loadResource(33555014));
    // Sizes are read right after loading so later drawing can use the cached ints.
    wallLeftEndWidth = wallLeftEnd.getWidth();
    wallHorizontalBodyWidth = wallHorizontalBody.getWidth();
    wallRightEndWidth = wallRightEnd.getWidth();
    wallTopEndHeight = wallTopEnd.getHeight();
    wallVerticalBodyHeight = wallVerticalBody.getHeight();
    wallBottomEndHeight = wallBottomEnd.getHeight();
    Thread.yield();
    hudLeftCap = new SpriteImage(PatchedResourceLoader.loadResource(33555024));
    hudRightCap = new SpriteImage(PatchedResourceLoader.loadResource(33554962));
    hudBarTile = new SpriteImage(PatchedResourceLoader.loadResource(33555015));
    hudFillTile = new SpriteImage(PatchedResourceLoader.loadResource(33555059));
    hudLeftCapWidth = hudLeftCap.getWidth();
    hudRightCapWidth = hudRightCap.getWidth();
    hudBarTileWidth = hudBarTile.getWidth();
    hudFillTileWidth = hudFillTile.getWidth();
    cannonMount = new SpriteImage(PatchedResourceLoader.loadResource(33554986));
    // Both names point at one image, so unloadPlayImages nulls both.
    cannonsHintImage = cannonMount;
    cannonShadow = new SpriteImage(PatchedResourceLoader.loadResource(33555098));
    // All three cannon bodies take raw bytes and the same flag value; the 22 body also has extra
    // bits ORed in.
    int frameFlags = 105;
    byte[] base = ResourceLoader.loadBytes(33555022);
    cannonBody0 = new SpriteImage(base, frameFlags);
    base = ResourceLoader.loadBytes(33555082);
    cannonBody45 = new SpriteImage(base, frameFlags);
    base = ResourceLoader.loadBytes(33554973);
    cannonBody22 = new SpriteImage(base, frameFlags | 0x96);
    Thread.yield();
    trackBedOuter = new SpriteImage(PatchedResourceLoader.loadResource(33555038));
    trackBedInner = new SpriteImage(PatchedResourceLoader.loadResource(33554933));
    holeSprite = new SpriteImage(PatchedResourceLoader.loadResource(33555079));
    Thread.yield();
    chuteBedOuter = new SpriteImage(PatchedResourceLoader.loadResource(33555049));
    chuteBedInner = new SpriteImage(PatchedResourceLoader.loadResource(33554930));
    // The unpatched dot goes into slot 6; the loop fills slots 0 to 5 from the same base patched
    // with 67109204 + i.
    aimDots[6] = new SpriteImage(PatchedResourceLoader.loadResource(33555067));
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555067);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      aimDots[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    }
    Thread.yield();
    // Font sheets 0 to 5 use the same patch series as the aim dots.
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555034);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      fontSheets[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
    }
    Thread.yield();
    // Frame j comes from base 33554807 + j, and colour i takes patch 67109204 + i, giving 24
    // images.
    for (int i = 0; i < 6; i++)
    {
      for (int j = 0; j < 4; j++)
      {
        base = ResourceLoader.loadBytes(33554807 + j);
        byte[] patch = ResourceLoader.loadBytes(67109204 + i);
        popFrames[i][j] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      }
    }
    Thread.yield();
    for (int i = 0; i < 6; i++)
    {
      base = ResourceLoader.loadBytes(33555068);
      byte[] patch = ResourceLoader.loadBytes(67109204 + i);
      queuedBallSprites[0 + i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      // Slot 2 reuses menuCursorBall, which loadCoreImages built from base 33555028 with patch
      // 67109206. That is the id this loop computes for i = 2 (67109206 + 2 - 2); other slots load
      // fresh, for example i = 0 uses 67109204.
      if (i == 2)
      {
        ballSprites[i] = menuCursorBall;
      }
      else
      {
        base = ResourceLoader.loadBytes(33555028);
        patch = ResourceLoader.loadBytes(67109206 + i - 2);
        ballSprites[i] = new SpriteImage(PatchedResourceLoader.applyPatch(base, patch));
      }
    }
    Thread.yield();
    for (int i = 0; i < 7; i++)
    {
      powerIcons[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554829 + i));
    }
    // The bonus-ball hint shares the first power icon.
    bonusBallsHintImage = powerIcons[0];
    for (int i = 0; i < 3; i++)
    {
      pusherFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554801 + i));
    }
    Thread.yield();
    for (int i = 0; i < 4; i++)
    {
      targetFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554843 + i));
    }
    for (int i = 0; i < 3; i++)
    {
      explosionFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554811 + i));
    }
    // Repeating frames 1 and 0 makes the five-step sequence run 0, 1, 2, 1, 0.
    explosionFrames[3] = explosionFrames[1];
    explosionFrames[4] = explosionFrames[0];
    Thread.yield();
    for (int i = 0; i < 3; i++)
    {
      explosionFrames1[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554814 + i));
      explosionFrames2[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554817 + i));
      queuedMarkIcons[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554804 + i));
      markedShotFrames0[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554820 + i));
      markedShotFrames1[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554823 + i));
      markedShotFrames2[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554826 + i));
      smokeParticles[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554837 + i));
      burstParticles[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554840 + i));
      prizeSprites[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554847 + i));
      holeFrames[i] = new SpriteImage(PatchedResourceLoader.loadResource(33554798 + i));
    }
    Thread.yield();
    // The set arrays need these entries because their initializers captured nulls.
    markedShotSets[0] = markedShotFrames0;
    markedShotSets[1] = markedShotFrames1;
    markedShotSets[2] = markedShotFrames2;
    shotExplosionSets[0] = explosionFrames;
    shotExplosionSets[1] = explosionFrames1;
    shotExplosionSets[2] = explosionFrames2;
    debrisParticles[0] = new SpriteImage(PatchedResourceLoader.loadResource(33554836));
    // Example: a 20 px ball gives ballRadius = toFixed(10) and shotRadius = toFixed(10) * 3 / 5,
    // which is 6 px in fixed point; startOffsetY is -21.
    ballRadius = FixedMath.div(FixedMath.toFixed(ballSprites[0].getWidth()), FixedMath.toFixed(2));
    shotRadius = FixedMath.div(FixedMath.toFixed(ballSprites[0].getWidth()), FixedMath.toFixed(2));
    shotRadius = shotRadius * 3 / 5;
    loadedBallRadius = shotRadius;
    startOffsetY = -(1 + ballSprites[0].getWidth());
    ballDiameter = ballSprites[0].getWidth();
    queuedBallSize = queuedBallSprites[0].getWidth();
  }

  /**
   * Drops every reference loadPlayImages set, including aliases and the entries of the set arrays.
   * The arrays themselves, the cached sizes and fontSheets[6] and [7] are kept. Nulling
   * ballSprites[2] leaves the menuCursorBall field intact.
   */
  public static void unloadPlayImages()
  {
    hudLeftCap = null;
    hudRightCap = null;
    hudBarTile = null;
    hudFillTile = null;
    wallLeftEnd = null;
    wallHorizontalBody = null;
    wallRightEnd = null;
    wallTopEnd = null;
    wallVerticalBody = null;
    wallBottomEnd = null;
    cannonMount = null;
    cannonsHintImage = null;
    bonusBallsHintImage = null;
    cannonShadow = null;
    cannonBody0 = null;
    cannonBody22 = null;
    cannonBody45 = null;
    trackBedOuter = null;
    trackBedInner = null;
    holeSprite = null;
    chuteBedOuter = null;
    chuteBedInner = null;
    aimDots[6] = null;
    for (int i0 = 0; i0 < 6; i0++)
    {
      aimDots[i0] = null;
      ballSprites[i0] = null;
      queuedBallSprites[i0] = null;
      fontSheets[i0] = null;
      for (int i1 = 0; i1 < 4; i1++)
      {
        popFrames[i0][i1] = null;
      }
    }
    for (int i = 0; i < 7; i++)
    {
      powerIcons[i] = null;
    }
    for (int i = 0; i < 3; i++)
    {
      if (i < 3)
      {
        pusherFrames[i] = null;
      }
      explosionFrames1[i] = null;
      explosionFrames2[i] = null;
      explosionFrames[i] = null;
      queuedMarkIcons[i] = null;
      markedShotFrames0[i] = null;
      markedShotFrames1[i] = null;
      markedShotFrames2[i] = null;
      smokeParticles[i] = null;
      burstParticles[i] = null;
      prizeSprites[i] = null;
      targetFrames[i] = null;
      holeFrames[i] = null;
    }
    // These slots lie past the three-slot loop above: targetFrames has four slots and
    // explosionFrames has five.
    targetFrames[3] = null;
    explosionFrames[3] = null;
    explosionFrames[4] = null;
    markedShotSets[0] = null;
    markedShotSets[1] = null;
    markedShotSets[2] = null;
    shotExplosionSets[0] = null;
    shotExplosionSets[1] = null;
    shotExplosionSets[2] = null;
    debrisParticles[0] = null;
  }
}
