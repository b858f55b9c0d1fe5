import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import net.rim.blackberry.api.browser.BrowserSession;

// the game's full-screen canvas: runs the game loop, paints frames and hands keys to SoftKeyBar
public class MainCanvas extends Canvas implements Runnable {

  public MainCanvas() {
    setFullScreenMode(true);
  }

  public void run() {
    GameMain.runLoop();
  }

  protected void paint(Graphics g) {
    GameMain.paintFrame(g);
  }

  protected void keyPressed(int keyCode) {
    SoftKeyBar.handleKey(keyCode, true);
  }

  protected void keyReleased(int keyCode) {
    SoftKeyBar.handleKey(keyCode, false);
  }

  protected void showNotify() {
    if (!GameMain.ignoreNotify) GameMain.resume();
  }

  protected void hideNotify() {
    if (!GameMain.ignoreNotify) GameMain.pause(false);
  }

  protected void sizeChanged(int w, int h) {
    GameMain.setBufferSize(w, h);
  }

  // the browser session on a BlackBerry, null on other phones
  static BrowserSession getBrowserSession() {
    String platform = System.getProperty("microedition.platform");
    return platform != null && platform.startsWith("RIM") ? new BrowserSession() : null;
  }

  // opens the URL on its own thread; UrlOpener exits the game afterwards
  public static void launch(MIDlet midlet, String url) {
    new Thread(new UrlOpener(midlet, url)).start();
  }
}
