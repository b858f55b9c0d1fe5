import javax.microedition.lcdui.Graphics;

/** Diagnostics: log lines go to the console; the trace text and the overlay are empty in release builds. */
public class Debug {

  public static String trace = "";

  public static String getTrace() {
    return trace;
  }

  public static void log(String msg, boolean always) {
    System.out.println(msg);
  }

  public static void log(String msg) {
    log(msg, false);
  }

  /** Draws the debug overlay over the frame (nothing in release builds). */
  public static void drawOverlay(Graphics g) {
  }
}
