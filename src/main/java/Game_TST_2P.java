import javax.microedition.midlet.MIDlet;

// the MIDlet: joins the phone's life cycle to GameMain and runs its worker threads
public class Game_TST_2P extends MIDlet implements Runnable {

  public String getProperty(String key, String def) {
    String value = getAppProperty(key);
    return value == null ? def : value;
  }

  protected void startApp() {
    if (GameMain.midlet == null) {
      GameMain.midlet = this;
      GameMain.createCanvas();
    }
    GameMain.display.setCurrent(GameMain.canvas);
    GameMain.resume();
  }

  protected void pauseApp() {
    GameMain.pause(true);
  }

  protected void destroyApp(boolean unconditional) {
    GameMain.pause(true);
  }

  // worker thread started by GameMain.startThread; thread 0 loads the game's assets
  public void run() {
    int id = GameMain.threadIndex;
    try {
      if (id == 0) GameStateManager.initGameAssets();
    } finally {
      GameMain.threads[id] = null;
    }
  }
}
