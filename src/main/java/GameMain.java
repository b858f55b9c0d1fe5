/*
 * Reads the application's descriptor properties into static switches, stores and restores settings
 * in storage record 0 (demo plays in record 2), and runs one game loop thread that updates the
 * state manager and requests repaints. paintFrame draws a frame only when the loop has set
 * needsPaint. The loop and painting share needsPaint, paused and gameThread: clearing gameThread
 * ends the loop, and pause and resume flip paused and restart the thread. Update and paint both
 * lock the midlet, so game state and key state do not change mid-frame. The static midlet must be
 * set before createCanvas or loadConfig run, since both read its properties.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// overview: entry point of all game, handles thread, lcdui, paint...etc
public class GameMain {
  public static MainCanvas canvas;
  public static Game_TST_2P midlet;

  /**
   * Milliseconds; 0 disables the idle check, otherwise a frame gap longer than this calls
   * pause(false).
   */
  public static int idleThreshold = 0;
  public static boolean ignoreVolumeKey;
  public static int volumeLevel = 0;

  /**
   * Delay in ms taken right before each repaint request; 0 skips it.
   */
  public static long sleepBeforeRepaint = 0L;
  /**
   * Worker threads indexed by the id given to startThread; each runs the midlet as its Runnable.
   */
  public static Thread[] threads = new Thread[5];
  public static int threadIndex;
  public static int softkeyXOffset = 0;
  public static boolean playLater;
  public static boolean simpleIntro;
  public static boolean playReqWithSleep;
  public static Object[] threadArgs;
  public static int mapSelectYOffset;

  public static boolean needsPaint = true; // true if need paint
  /**
   * Starts true, so the loop does no updates or repaints until resume() clears it and starts the
   * game thread.
   */
  public static boolean paused = true;

  public static Display display;
  public static int bufferHeight;
  public static int bufferWidth;
  public static boolean useDoubleBuffer;
  public static Image buffer = null;
  public static Graphics bufferGraphics = null;

  public static String pendingUrl = null;

  /** last system time seen by the loop */
  private static long lastTime;
  /** duration of the previous frame */
  private static long frameTime;
  private static long totalTime; // accumulated frame time
  private static long lastSleep = 0L;
  public static boolean releaseAllKeys = false;
  public static boolean dontUseMask = false;
  public static boolean pauseRequested = false;
  private static boolean suspended;
  public static int runCount = 0; // if = 0, the loop sleeps at least 100 ms
  public static Thread gameThread; // the thread that runs the game loop
  /**
   * Thread currently inside runLoop's main loop; a new loop thread waits until this is null, so at
   * most one loop runs at a time.
   */
  public static Thread runningThread;

  public static String demoUrl;
  public static String buyGameLabel;
  public static int demoTimeLimit;
  public static int demoGameLimit;
  public static int demoTimePlayed;
  public static int demoPlayLimit;
  public static int demoPlaysLeft;
  public static boolean demoOver;
  public static boolean demoPlayCounted = false;
  public static boolean demoEnabled = false;
  public static boolean inPlay = false;
  public static int wapType;
  public static String wapNote = null;
  public static String defaultPlayerName;
  public static String wapTypeString;
  public static String softkeyType;
  public static String upsellUrl;
  public static boolean upsellEnabled;
  public static boolean cheatsEnable;
  public static boolean soundCpet;
  public static boolean noVibration = false;
  public static boolean noSettings = false;
  public static boolean altSoftkeyLabel = false;
  public static boolean ignoreNotify = true;

  public static int canvasVariance;
  public static String midletVersion;
  public static boolean clearScreenPending = true;
  public static Graphics screenGraphics;

  public static MainCanvas createCanvas() {
    canvas = new MainCanvas();
    display = Display.getDisplay(midlet);
    // Extra pixels added to every height passed to setBufferSize.
    canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
    // setBufferSize only creates the off-screen image if useDoubleBuffer is already true, and
    // loadConfig is what sets it.
    setBufferSize(canvas.getWidth(), canvas.getHeight());
    return canvas;
  }

  /**
   * load some config
   */
  public static void loadConfig() {
    midletVersion = midlet.getProperty("MIDlet-Version", "0.0.0");
    altSoftkeyLabel = StringUtil.toBoolean(midlet.getProperty("Glu-Alternative-Label-Softkey", null));
    soundCpet = StringUtil.toBoolean(midlet.getProperty("Glu-Sound-CPET", null));
    playReqWithSleep = StringUtil.toBoolean(midlet.getProperty("Glu-PlatReq-With-Sleep", "0"));
    playLater = StringUtil.toBoolean(midlet.getProperty("Glu-Glutheme-Play-Later", "false"));
    simpleIntro = StringUtil.toBoolean(midlet.getProperty("Glu-Simple-Intro", "false"));
    // Each Integer.parseInt or Long.parseLong here throws on a non-numeric property, which aborts
    // the rest of loadConfig.
    mapSelectYOffset = Integer.parseInt(midlet.getProperty("Glu-MapSelect-Text-Y-Offset", "0"));
    sleepBeforeRepaint = Long.parseLong(midlet.getProperty("Glu-Sleep-Before-Repaint", "0"));
    ignoreVolumeKey = StringUtil.toBoolean(midlet.getProperty("Glu-Ignore-Volume-Key", "false"));
    SoftKeyBar.leftSoftKey = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(-9998)));
    SoftKeyBar.rightSoftKey = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(-9997)));
    SoftKeyBar.cancelKey = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-9999)));
    SoftKeyBar.init(StringUtil.toBoolean(midlet.getProperty("Glu-Softkey-Reverse", null)));
    wapTypeString = midlet.getProperty("Glu-Wap-Type", "0");
    demoEnabled = StringUtil.toBoolean(midlet.getProperty("Glu-Demo-Enabled", null));
    // With demo off, wapType is forced to 0 whatever the property says, which makes saveSettings
    // store the score table.
    if (!demoEnabled) {
      wapType = 0;
    } else {
      wapType = Integer.parseInt(wapTypeString);
      // Type 2 needs a demo URL; without one it falls back to type 1.
      if (wapType == 2) {
        demoUrl = midlet.getProperty("Glu-Demo-URL", null);
        if (demoUrl == null) wapType = 1;
      }
      demoGameLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Game-Limit", "0"));
      demoTimeLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0"));
      demoPlayLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
      // All three limits at zero means none was configured, so fixed defaults apply: one game,
      // 60000 ms and three plays.
      if ((demoGameLimit == 0) && (demoTimeLimit == 0) && (demoPlayLimit == 0)) {
        demoGameLimit = 1;
        demoTimeLimit = 60000;  // 1 minute
        demoPlayLimit = 3;
      }
    }
    ignoreNotify = StringUtil.toBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
    softkeyXOffset = Integer.parseInt(midlet.getProperty("Glu-SoftkeyXOffset", "0"));

    // softkeyType starts as the raw wap type string even when the demo is off, and drops from 2 to
    // 0 unless upsell is enabled and has a URL.
    softkeyType = wapTypeString;
    upsellEnabled = StringUtil.toBoolean(midlet.getProperty("Glu-Upsell-Enabled", null));
    upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
    if (softkeyType.equals("2")
   && ((upsellUrl == null) || (!upsellEnabled))) {
      softkeyType = "0";
    }
    noVibration = StringUtil.toBoolean(midlet.getProperty("Glu-No-Vibration", null));
    noSettings = StringUtil.toBoolean(midlet.getProperty("Glu-No-Settings", null));
    useDoubleBuffer = StringUtil.toBoolean(midlet.getProperty("Glu-Use-Double-Buffer", "false"));
    cheatsEnable = StringUtil.toBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
    ResourceLoader.showStringIds = StringUtil.toBoolean(midlet.getProperty("Glu-Test-Localisation", null));
    volumeLevel = Integer.parseInt(midlet.getProperty("Glu-Volume-Level", "0"));
    idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
    // A missing locale, or any code not in the list, becomes multi before selectLocale is called.
    String locale = midlet.getProperty("Glu-Locale", null);
    if (locale == null) {
      locale = "multi";
    } else {
      if (locale.equals("multi")) {
        locale = "multi";
      } else if (locale.equals("en")) {
        locale = "en";
      } else if (locale.equals("fr")) {
        locale = "fr";
      } else if (locale.equals("it")) {
        locale = "it";
      } else if (locale.equals("de")) {
        locale = "de";
      } else if (locale.equals("es")) {
        locale = "es";
      } else if (locale.equals("pt")) {
        locale = "pt";
      } else if (locale.equals("ptbr")) {
        locale = "ptbr";
      } else {
        locale = "multi";
      }
    }
    ResourceLoader.selectLocale(locale);
    // Core texts are initialised only when selectLocale leaves a non-negative selectedLocale.
    if (ResourceLoader.selectedLocale >= 0) {
      Texts.initCore();
    }
    releaseAllKeys = StringUtil.toBoolean(midlet.getProperty("Glu-Release-All-Keys", null));
    dontUseMask = StringUtil.toBoolean(midlet.getProperty("Glu-Dont-Use-Mask", null));
    // The value is a space-separated list of integers, accepted only with an even count: 4 numbers
    // give a 4-entry keyRemap, while 3 numbers or any non-integer leave keyRemap unchanged.
    String keyTrans = midlet.getProperty("Glu-Key-Trans", null);
    if ((keyTrans != null) && (!keyTrans.equals(""))) {
      try {
        String[] parts = StringUtil.split(keyTrans, ' ');
        if ((parts.length & 0x1) == 0) {
          int[] keyRemap = new int[parts.length];
          for (int i = 0; i < keyRemap.length; i++) {
            keyRemap[i] = Integer.parseInt(parts[i]);
          }
          SoftKeyBar.keyRemap = keyRemap;
        }
      }
      catch (Exception ex) {
      }
    }
  }

  /**
   * Restores vibration and the score table from record 0, or uses defaults when the record is
   * absent; a read failure deletes the record and throws.
   */
  public static void loadSettings() {
    boolean loadDefaultSettings = true;
    if (Storage.exists(0)) {
      try {
        // Reads in the order saveSettings writes: a boolean, then the score table.
        byte[] data = Storage.read(0, 1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        SoundPlayer.vibrationEnabled = in.readBoolean();
        ScoreTable.load(in);
        loadDefaultSettings = false;
      } catch (IOException e) {
        e.printStackTrace();
        Storage.delete(0);
        throw new RuntimeException("Control:  Could not load settings");
      }
    }
    if (loadDefaultSettings) {
      SoundPlayer.vibrationEnabled = false;
      ScoreTable.fillDefaults(defaultPlayerName);
    }
    if ((demoEnabled) && (demoPlayLimit > 0)) {
      // Record 2 holds the remaining demo plays in its first byte; without it the full play limit
      // is granted.
      if (Storage.exists(2))
        demoPlaysLeft = Storage.read(2, 1)[0];
      else
        demoPlaysLeft = demoPlayLimit;
    }
  }

  /**
   * Writes the vibration flag, then the score table only when wapType is 0, and zero-pads up to
   * 512 bytes. For example, a 1-byte flag plus a 200-byte table leaves 311 zero bytes, and content
   * already past 512 bytes is written unpadded.
   */
  public static void saveSettings() {
    try {
      int maxSize = 512;
      ByteArrayOutputStream buf = new ByteArrayOutputStream(maxSize);
      DataOutputStream out = new DataOutputStream(buf);
      out.writeBoolean(SoundPlayer.vibrationEnabled);
      if (wapType == 0) ScoreTable.save(out);
      int bytesRemaining = maxSize - buf.size();
      while (bytesRemaining-- > 0) {
        buf.write(0);
      }
      buf.close();
      Storage.write(0, 1, buf.toByteArray());
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Control:  Could not save settings");
    }
  }

  /**
   * Adds canvasVariance to the height, then replaces the off-screen image only when double
   * buffering is on and the image is missing or too small in either dimension. A smaller request
   * keeps the larger image but still records the smaller size: with variance 0, 240x320 followed
   * by 240x300 keeps the 320-high image.
   */
  public static void setBufferSize(int width, int height) {
    height += canvasVariance;
    if ((useDoubleBuffer) && 
        ((buffer == null) || (height > bufferHeight) || (width > bufferWidth))) {
      buffer = null;
      buffer = Image.createImage(width, height);
    }
    bufferWidth = width;
    bufferHeight = height;
  }

  /**
   * Resets lastTime so the first dt is measured from here, and seeds frameTime with 1000 as the
   * fallback for an overlong first gap.
   */
  public static void startGameThread() {
    lastTime = System.currentTimeMillis();
    frameTime = 1000L;
    gameThread = new Thread(canvas);
    gameThread.start();
  }
  
  // runs on the game thread: advances the game state and requests repaints
  public static void runLoop() {
    // A new loop thread claims runningThread under the canvas lock. If another loop still holds
    // it, the new thread polls every 50 ms and returns once it is no longer the current
    // gameThread.
    Thread thisThread = Thread.currentThread();
    synchronized (canvas) {
      do {
        if (runningThread == null) {
          runningThread = thisThread;
          break;
        }
        if (gameThread != thisThread) return;
        MathUtil.sleep(50L);
      } while (true);
    }
    // Runs while gameThread still names this thread; clearing it (pause, the exit state or a
    // caught failure) or starting a newer thread ends the loop.
    while (gameThread == runningThread) {
      try {
        long newTime;
        long dt;
        // Busy-waits until at least 10 ms have passed, so dt is never below 10.
        do {
          newTime = System.currentTimeMillis();
          dt = newTime - lastTime;
        } while (dt < 10L);
        lastTime = newTime;
        // Without an idle threshold, a gap over one second is replaced by the previous frame time:
        // a 3000 ms gap after a 40 ms frame counts as 40 ms.
        if ((idleThreshold == 0) && (dt > 1000L)) {
          dt = frameTime;
        }
        frameTime = dt;
        // With a threshold, the long gap is kept and also triggers pause(false), which stops sound
        // and clears keys but leaves paused unset and the loop running.
        if ((idleThreshold > 0) && (dt > idleThreshold))
          pause(false);
        if ((!paused) && (!suspended)) {
          synchronized (midlet) {
            // Keys gathered since the last frame become this frame's keys, and the collector is
            // cleared before the update, all under the midlet lock that paintFrame also holds.
            SoftKeyBar.frameKeys = SoftKeyBar.newKeys;
            SoftKeyBar.newKeys = 0;
            GameStateManager.update((int) dt);
          }
          // State 39 ends the app: the loop is stopped, then either the pending URL is launched or
          // the midlet is destroyed.
          if (GameStateManager.currentState == 39) {
            gameThread = null;
            if (pendingUrl != null) {
              MainCanvas.launch(midlet, pendingUrl);
              pendingUrl = null;
            } else {
              midlet.notifyDestroyed();
            }
          }
        } else {
          MathUtil.sleep(50L);
        }
        // needsPaint gates paintFrame, so a repaint from anywhere else draws nothing until this
        // loop marks a new frame.
        if (!paused) {
          needsPaint = true;
          if (sleepBeforeRepaint > 0L) MathUtil.sleep(sleepBeforeRepaint);
          canvas.repaint();
        }

        long sleepTime = 100L;
        // Since dt is at least 10, 0 - dt is negative, so the max yields 100 and every pass sleeps
        // 100 ms.
        if (runCount == 0) sleepTime = Math.max(0L - dt, 100L);
        totalTime += dt;
        if (sleepTime > 0L) MathUtil.sleep(sleepTime);
      } catch (Exception ex) {
        ex.printStackTrace();
        Debug.log(new StringBuffer().append("Ex in Control.run() (trace=\"").append(
        Debug.trace).append("\"): ").append(
        ex.toString()).toString(), true);
        gameThread = null;
      } catch (Error er) {
        er.printStackTrace();
        Debug.log(new StringBuffer().append("ERROR in Control.run() (trace=\"").append(
        Debug.trace).append("\"): ").append(
        er.toString()).toString(), true);
        gameThread = null;
        MathUtil.sleep(5000L);
      }
    }
    // Released outside the canvas lock, so a waiting loop thread can claim it on its next poll.
    runningThread = null;
  }

  /**
   * Draws only when the loop has flagged a new frame. With double buffering it draws into buffer
   * and then copies it to the screen graphics at 0,0. After a pause the first frame fills the
   * screen before drawing. A failure clears gameThread, which stops the loop, and leaves
   * needsPaint set.
   */
  public static void paintFrame(Graphics g) {
    if (!needsPaint) return;
    try {
      if (useDoubleBuffer) {
          screenGraphics = g;
          g = buffer.getGraphics();
      }
      if (clearScreenPending) {
          ScreenPainter.clipScreen(g);
          ScreenPainter.fillScreen(g, 0);
          clearScreenPending = false;
      }
      synchronized (midlet) {
          GameStateManager.paint(g);
        SoftKeyBar.paint(g);
        if ((useDoubleBuffer) && 
          (buffer != null)) {
            screenGraphics.drawImage(buffer, 0, 0, 0);
        }
      }
      needsPaint = false;
    }
    catch (Exception ex) {
      ex.printStackTrace();
      Debug.log(new StringBuffer().append("Ex in Control.paint() (trace=\"").append(
        Debug.getTrace()).append("\"): ").append(ex.toString()).toString(), true);
      gameThread = null;
    } catch (Error er) {
      er.printStackTrace();
      Debug.log(new StringBuffer().append("ERROR in Control.paint() (trace=\"").append(
        Debug.trace).append("\"): ").append(er.toString()).toString(), true);
      gameThread = null;
      MathUtil.sleep(5000L);
    }
  }

  /**
   * Does nothing when already paused. stopLoop also clears gameThread and sets paused, so the loop
   * exits and resume() can later restart it; without it only sound, keys and screen flags are
   * reset.
   */
  protected static void pause(boolean stopLoop) {
    if (!paused) {
      if (stopLoop) {
        gameThread = null;
        paused = true;
        ResourceLoader.paused = true;
      }
      SoundPlayer.stopPlayer();
      GameStateManager.setMenuMusicStarted(false);
      ScreenManager.pausePending = true;
      SoftKeyBar.clearKeys(-1);
      clearScreenPending = true;
      Panel.ready = true;
    }
  }

  /**
   * Starts a fresh game thread only when paused; that thread waits in runLoop until any previous
   * loop has released runningThread.
   */
  protected static void resume() {
    Panel.ready = true;
    if (paused) {
      paused = false;
      ResourceLoader.paused = false;
      startGameThread();
    }
  }

  /**
   * threadIndex and threadArgs are single shared fields, so each call replaces the values left by
   * the previous call.
   */
  public static void startThread(int id, Object[] parameters) {
    threadIndex = id;
    threadArgs = parameters;
    threads[id] = new Thread(midlet);
    threads[id].start();
  }
}
