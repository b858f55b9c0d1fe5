import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the per-scene object pools.  The pools are allocated on the
 * first call of `reset()`; each `load()` pass walks a level resource
 * stream and fills the pools one record at a time until the counts
 * given in the header are reached.
 */
class SceneLoader {
  /** The level's tracks. */
  public static Track[] objects;

  /** Pool of segment slots. */
  public static Wall[] slots;

  /** Pool of entry slots. */
  public static BonusWheel[] entries;

  // High-water marker for entries successfully appended in `load()`.
  private static int objectCount = 0;
  private static int slotCount   = 0;
  private static int entryCount  = 0;

  private static Position scratchPoint = new Position();

  private static void allocate() {
    objects = new Track[5];
    slots   = new Wall[10];
    entries = new BonusWheel[16];
    for (int i = 0; i < objects.length; i++) {
      objects[i] = new Track();
    }
    for (int i = 0; i < slots.length; i++) {
      slots[i] = new Wall();
    }
    for (int i = 0; i < entries.length; i++) {
      entries[i] = new BonusWheel();
    }
  }

  public static void reset() {
    if (objects == null) {
      allocate();
    }
    entryCount = slotCount = objectCount = 0;
    for (int i = 0; i < objects.length; i++) {
      TrackMotion.reset(objects[i]);
    }
    for (int i = 0; i < slots.length; i++) {
      slots[i].active = false;
    }
    for (int i = 0; i < entries.length; i++) {
      entries[i].stop();
    }
    LevelBackground.reset();
  }

  /**
   * Parse a level resource and fill the pools from its records.
   */
  public static void load(int id) {
    ByteArrayInputStream bais = null;
    DataInputStream dataIn   = null;
    try {
      byte[] data = ResourceLoader.loadBytes(id);
      bais = new ByteArrayInputStream(data);
      dataIn = new DataInputStream(bais);

      dataIn.readInt(); // unused
      dataIn.readInt(); // unused
      int objTotal  = dataIn.readInt();
      int slotTotal = dataIn.readInt();
      int entTotal  = dataIn.readInt();
      dataIn.readInt(); // unused
      dataIn.readInt(); // unused

      while (entryCount  < entTotal
          | slotCount    < slotTotal
          | objectCount  < objTotal) {
        readStructure(dataIn);
      }
    } catch (IOException e) {
      System.out.println(e);
    } finally {
      CharCodec.close(dataIn);
      CharCodec.close(bais);
    }
  }

  /**
   * Read one structural tag (object/slot/entry) and dispatch.
   */
  private static void readStructure(DataInputStream dataIn) throws IOException {
    int tag    = dataIn.readInt();
    dataIn.readInt(); // unused
    int coordX = dataIn.readInt();
    int coordY = dataIn.readInt();

    switch (tag) {
      case 10:  // entry
      case 12:
        scratchPoint.setPosition(coordX, coordY);
        entries[entryCount].start(tag, scratchPoint, 0);
        entryCount++;
        break;
      case 20:  // segment slot
        int left    = dataIn.readInt();
        int right   = dataIn.readInt();
        int length  = dataIn.readInt();
        int width   = dataIn.readInt();
        slots[slotCount].setEndpoints(left, right, length, width);
        slotCount++;
        break;
      case 30:  // track
      case 31:
        TrackMotion.load(tag, coordX, dataIn, objects[objectCount]);
        objectCount++;
        break;
      default:
        throw new IOException(
            new StringBuffer().append("invalid structure id: ").append(tag).toString());
    }
  }

  /**
   * Stop the hole of each loaded track (not chutes), then attach
   * the holes again.
   */
  public static void updateObjects() {
    for (int i = 0; i < 5; i++) {
      if (!objects[i].loaded || objects[i].type == 31) continue;
      Hole collider = objects[i].hole;
      if (collider.isActive()) collider.stop();
      objects[i].attachedHole = null;
    }
    for (int i = 0; i < 5; i++) {
      if (!objects[i].loaded || objects[i].type == 31) continue;
      Track track = objects[i];
      track.hole.attach(track);
    }
  }
}
