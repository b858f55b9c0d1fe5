import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts the game as the phone does (MicroEmulator's headless device, the project's JAD plus the
 * given properties), and presses keys into the canvas as the phone hands them on.
 */
class Phone {
  /**
   * Key codes passed straight to the canvas's keyPressed and keyReleased.
   */
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

  static void start(String extraJadLines) throws IOException {
    // A temporary copy, so the extra lines never change the project's JAD.
    File jad = File.createTempFile("bonzblast", ".jad");
    jad.deleteOnExit();
    String text = new String(Files.readAllBytes(new File("bonzblast.jad").toPath()), "UTF-8");
    FileWriter out = new FileWriter(jad);
    // extraJadLines is appended as it is, so the project JAD must end with a newline.
    out.write(text + extraJadLines);
    out.close();
    // --usesystemclassloader loads the game in the test's class loader, so tests read and set its
    // statics directly.
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "Game_TST_2P"});
  }

  /** Waits until GameStateManager is in the state and the frame that set it has ended, failing after the time. */
  static void waitState(int state, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (GameStateManager.currentState != state) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("state " + state + " not reached; in state " + GameStateManager.currentState);
      sleep(20);
    }
    // Taking and releasing the lock waits out the frame that set the state, so its other fields
    // have settled.
    synchronized (GameMain.midlet) { // a frame runs under this lock
    }
  }

  /** From the title (any key skips it) to the main menu. */
  static void skipTitle() {
    waitState(9, 20000);
    key(FIRE);
    waitState(22, 20000);
  }

  /** From the mode menu (42) into the first chapter, past its intro (59), to the level select (48). */
  static void toLevelSelect() {
    waitState(42, 5000);
    key(FIRE);
    waitState(59, 5000);
    key(FIRE);
    waitState(48, 5000);
  }

  /** Presses and releases the key, returning once the game has taken it. */
  static void key(int keyCode) {
    // A hold of 0 releases the key as soon as a frame has read it.
    press(keyCode, 0);
  }

  /**
   * Holds the key down for the time and until the game loop has run the frame that reads it (SoftKeyBar.newKeys →
   * frameKeys, then GameStateManager.update, both under the MIDlet's lock), then releases it between two frames.
   */
  static void press(int keyCode, long holdMs) {
    // Fails 20 s after the hold time.
    long held = System.currentTimeMillis() + holdMs, end = held + 20000;
    ((MainCanvas) GameMain.canvas).keyPressed(keyCode);
    // newKeys returns to 0 once a frame has copied it to frameKeys.
    for (; SoftKeyBar.newKeys != 0 || System.currentTimeMillis() < held; sleep(5))
      if (System.currentTimeMillis() > end) throw new AssertionError("the game did not take key " + keyCode);
    // Releasing under the lock keeps the release out of the middle of a frame.
    synchronized (GameMain.midlet) {
      ((MainCanvas) GameMain.canvas).keyReleased(keyCode);
    }
  }

  /** Waits until the game loop has run n more frames (it adds each frame's time to GameMain.totalTime). */
  static void frames(int n) throws Exception {
    java.lang.reflect.Field total = GameMain.class.getDeclaredField("totalTime");
    total.setAccessible(true);
    long end = System.currentTimeMillis() + 20000;
    // Counts changes of totalTime, one per frame; a frame that adds 0 ms is not counted.
    for (long t = total.getLong(null), now; n > 0; sleep(5)) {
      if ((now = total.getLong(null)) != t) {
        t = now;
        n--;
      }
      if (System.currentTimeMillis() > end) throw new AssertionError("the game loop does not run");
    }
  }

  /** Waits until the condition holds, failing with the message after the time. */
  static void waitUntil(String message, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
    for (long end = System.currentTimeMillis() + millis; !condition.call(); sleep(20))
      if (System.currentTimeMillis() > end) throw new AssertionError(message);
  }

  /** Moves the menu cursor down to the item and chooses it. */
  static void choose(String item) {
    // Searches only downward, at most 10 presses.
    for (int i = 0; i < 10 && !item.equals(Panel.getSelected()); i++)
      key(DOWN);
    if (!item.equals(Panel.getSelected()))
      throw new AssertionError(item + " not in the menu; at " + Panel.getSelected());
    key(FIRE);
  }

  /** What the panel shows, a line each: title, subtitle, the menu items or the message (or the level-select lines). */
  static String text() throws Exception {
    StringBuilder s = new StringBuilder();
    if (Panel.title != null) s.append(Panel.title).append('\n');
    if (Panel.subtitle != null) s.append(Panel.subtitle).append('\n');
    // items is private in Panel, so it is read by reflection.
    String[] items = (String[]) field("items");
    if (items != null) s.append(String.join("\n", items));
    // In mode 2 the three line buffers are appended, each up to its stored length.
    for (int n = 1; n <= 3 && Panel.mode == 2; n++)
      s.append((char[]) field("line" + n + "Buf"), 0, (Integer) field("line" + n + "Len")).append('\n');
    return s.toString();
  }

  /** Waits for the state while a level plays, closing the hint pop-ups (state 57) that stop it. */
  static void playUntil(int state, long millis) {
    long end = System.currentTimeMillis() + millis;
    for (int s; (s = GameStateManager.currentState) != state; sleep(20)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("state " + state + " not reached; in state " + s);
      // Hints stop play, so each one is closed as it shows.
      if (s == 57) key(FIRE);
    }
    synchronized (GameMain.midlet) {
    }
  }

  /** Waits until the MIDlet has told the phone it ended (notifyDestroyed). */
  static void waitEnded(long millis) throws Exception {
    // MIDlet's private destroyed flag, read by reflection.
    java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
    destroyed.setAccessible(true);
    long end = System.currentTimeMillis() + millis;
    while (!destroyed.getBoolean(GameMain.midlet))
      if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not end");
      else sleep(20);
  }

  static Object field(String name) throws Exception {
    java.lang.reflect.Field f = Panel.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  /** The states passed through until the state is reached, e.g. " 3 5 6 33". */
  static String trace(int state, long millis) {
    String seen = "";
    long end = System.currentTimeMillis() + millis;
    // Polls every 10 ms, so a state held for less time may be missed.
    for (int last = -1; last != state; sleep(10)) {
      if (GameStateManager.currentState != last) seen += " " + (last = GameStateManager.currentState);
      if (System.currentTimeMillis() > end) throw new AssertionError("state " + state + " not reached:" + seen);
    }
    return seen;
  }

  /**
   * volatile so the listener's write is seen by the polling loop on another thread.
   */
  private static volatile String openedUrl;

  /** From now on, notes the URLs the game hands to the phone (MicroEmulator only reports a platformRequest). */
  static void watchUrls() {
    org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
      public void showMessage(int level, String title, String text, Throwable t) {
        // The URL is taken as the last space-separated word of the message.
        if (text.startsWith("MIDlet requests")) openedUrl = text.substring(text.lastIndexOf(' ') + 1);
      }
    });
  }

  /** Waits for the game to hand the phone a URL to open, and returns it. */
  static String openedUrl(long millis) {
    for (long end = System.currentTimeMillis() + millis; openedUrl == null && System.currentTimeMillis() < end; )
      sleep(20);
    // null if no URL came in time.
    return openedUrl;
  }

  static void sleep(long millis) {
    try {
      // An interruption only cuts the sleep short; callers simply poll again.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  static int digit(int n) {
    // KEY_NUM0 to KEY_NUM9 are consecutive, so n runs from 0 to 9.
    return Canvas.KEY_NUM0 + n;
  }
}
