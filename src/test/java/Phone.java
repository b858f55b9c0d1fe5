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
  static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

  static void start(String extraJadLines) throws IOException {
    File jad = File.createTempFile("bonzblast", ".jad");
    jad.deleteOnExit();
    String text = new String(Files.readAllBytes(new File("bonzblast.jad").toPath()), "UTF-8");
    FileWriter out = new FileWriter(jad);
    out.write(text + extraJadLines);
    out.close();
    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad.getPath(), "Game_TST_2P"});
  }

  /** Waits until GameStateManager is in the state, failing after the time. */
  static void waitState(int state, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (GameStateManager.currentState != state) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("state " + state + " not reached; in state " + GameStateManager.currentState);
      sleep(20);
    }
  }

  static void key(int keyCode) {
    ((MainCanvas) GameMain.canvas).keyPressed(keyCode);
    sleep(250);
    ((MainCanvas) GameMain.canvas).keyReleased(keyCode);
    sleep(250);
  }

  static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
    }
  }

  static int digit(int n) {
    return Canvas.KEY_NUM0 + n;
  }
}
