import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource the code names is there and reads through the game's own loaders. The ids are the literals in
 * src/main/java (strings, images, palette patches, sounds, int arrays; "literal + i" in a for loop names the loop's
 * range); the data files are loaded as the game loads them: the font, the level table and each of its scenes.
 */
public class ResourcesTest {
  /**
   * An 8 to 10 digit decimal or an 8-digit hex literal, optionally followed by "+ var" or "+ (var
   * - n)". Group 2 is var, group 3 is n.
   */
  static final Pattern ID = Pattern.compile(
      "\\b(\\d{8,10}|0x[0-9A-Fa-f]{8})\\b(?:\\s*\\+\\s*\\(?([\\w.]+)(?:\\s*-\\s*(\\d+))?)?");

  @Test
  public void everyResourceTheCodeNamesLoads() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.skipTitle(); // index read, bank selected, loader thread done
    GameMain.paused = true; // no frames while the test uses the loaders' shared pack stream
    Phone.frames(1);
    int checked = 0;
    for (File f : new File("src/main/java").listFiles()) {
      String src = new String(Files.readAllBytes(f.toPath()), "UTF-8");
      Matcher m = ID.matcher(src);
      while (m.find()) {
        // Long.decode takes 10-digit decimals past int range; the cast keeps the low 32 bits. The
        // type is the top byte.
        int base = (int) Long.decode(m.group(1)).longValue(), type = base >>> 24;
        // Ids with zero low 15 bits are skipped, and so are types other than 02, 04, 0b, 20, 21
        // and 25. The spaces keep "2" from matching "20" or "21".
        if ((base & 0x7FFF) == 0 || " 2 4 b 20 21 25 ".indexOf(" " + Integer.toHexString(type) + " ") < 0)
          continue;
        int[] offsets = m.group(2) == null ? new int[] {0} : values(m.group(2), src.substring(0, m.start()));
        for (int k = 0; k < offsets.length; k++) {
          // E.g. "literal + (i - 1)" in a loop over 1..3 checks literal + 0 and literal + 1.
          int id = base + offsets[k] - (m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
          check(id, f.getName() + ": 0x" + Integer.toHexString(id));
          checked++;
        }
      }
    }
    // Guards against the pattern quietly matching almost nothing.
    assertTrue(checked > 300);

    ByteArrayOutputStream printed = new ByteArrayOutputStream(); // the data readers print the exception they fail on
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    try {
      BitmapFont.loaded = false;
      BitmapFont.load(0x0200025A, 0x03000233);
      assertTrue("font /233", BitmapFont.loaded);
      Method structures = GameWorld.class.getDeclaredMethod("loadStructures", int.class);
      structures.setAccessible(true);
      structures.invoke(null, new Integer(0x030001CB)); // the level table Panel.showLevelSelect selects
      assertNotNull("level table /1cb", GameWorld.levelDefs[GameWorld.levelDefs.length - 1]);
      Assets.loadPlayImages(); // as ScreenManager.loadScreen and GameWorld.loadLevel, before the scenes
      GameWorld.resetGame();
      for (int i = 0; i < GameWorld.sceneDefs.length; i++) { // scene n: /132+n-1, background /114+n-1
        int n = GameWorld.sceneDefs[i].sceneIndex;
        SceneLoader.reset();
        SceneLoader.load(0x03000132 + n - 1);
        assertNotNull("background of scene " + n, ResourceLoader.loadBytes(0x03000114 + n - 1));
        LevelBackground.load(0x03000114 + n - 1);
      }
    } finally {
      System.setOut(out);
    }
    // The readers print their exception rather than throw it, so the captured output is searched.
    assertTrue(printed.toString(), printed.toString().indexOf("Exception") < 0);
  }

  /** The values a literal is offset by: the enclosing for loop's range, or the modes/worlds the code passes. */
  static int[] values(String var, String before) {
    int from = -1, to = -1;
    Matcher loop = Pattern.compile("for\\s*\\(\\s*int\\s+" + var + "\\s*=\\s*(\\d+)\\s*;\\s*" + var + "\\s*<\\s*(\\d+)")
        .matcher(before);
    // The last match in the text before the literal is the nearest loop.
    while (loop.find()) { // the nearest loop over var
      from = Integer.parseInt(loop.group(1));
      to = Integer.parseInt(loop.group(2));
    }
    if (var.equals("mode")) { // Assets.loadLevelSelectImages patches modes 1 and 2
      from = 1;
      to = 3;
    } else if (var.equals("ScreenManager.world")) { // worlds 0..3 (GameStateManager states 43-46)
      from = 0;
      to = 4;
    }
    assertTrue("id offset by " + var, from >= 0);
    // The range is from inclusive, to exclusive.
    int[] r = new int[to - from];
    for (int i = 0; i < r.length; i++)
      r[i] = from + i;
    return r;
  }

  static void check(int id, String name) throws Exception {
    int type = id >>> 24;
    if (type == 0x21) {
      String s = ResourceLoader.loadString(id);
      assertTrue(name, s != null && s.length() > 0);
      return;
    }
    if (type == 0x0B) { // SoundPlayer hands this stream to the MIDI player
      DataInputStream in = ResourceLoader.openStream(id);
      assertNotNull(name, in);
      assertEquals(name, 0x4D546864, in.readInt()); // "MThd"
      return;
    }
    byte[] bytes = ResourceLoader.loadBytes(id);
    assertNotNull(name, bytes);
    if (type == 0x25) {
      int[] a = ResourceLoader.loadIntArray(id);
      // An array holding only its own id counts as not loaded.
      assertTrue(name, a.length != 1 || a[0] != id);
    } else if (type == 0x02 || type == 0x04) { // a patch is laid over the font sheet, as Assets.loadCoreImages does
      // Type 02 goes through the patching loader; type 04 is a patch applied to the font sheet's
      // bytes.
      byte[] png = type == 0x02 ? PatchedResourceLoader.loadResource(id)
          : PatchedResourceLoader.applyPatch(ResourceLoader.loadBytes(0x0200025A), bytes);
      assertTrue(name, new SpriteImage(png).getWidth() > 0);
    }
  }
}
