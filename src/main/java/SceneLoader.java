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
  public static Track[] tracks;

  /** Pool of walls. */
  public static Wall[] walls;

  /** Pool of wheels (cannon mounts and targets). */
  public static BonusWheel[] wheels;

  // High-water marker for entries successfully appended in `load()`.
  private static int trackCount = 0;
  private static int wallCount   = 0;
  private static int wheelCount  = 0;

  private static Position scratchPoint = new Position();

  private static void allocate() {
    tracks = new Track[5];
    walls   = new Wall[10];
    wheels = new BonusWheel[16];
    for (int i = 0; i < tracks.length; i++) {
      tracks[i] = new Track();
    }
    for (int i = 0; i < walls.length; i++) {
      walls[i] = new Wall();
    }
    for (int i = 0; i < wheels.length; i++) {
      wheels[i] = new BonusWheel();
    }
  }

  /**
   * Pools are allocated once and reused by every later level.
   */
  public static void reset() {
    if (tracks == null) {
      allocate();
    }
    // Counts restart at 0 while the pooled objects are reset in place.
    wheelCount = wallCount = trackCount = 0;
    for (int i = 0; i < tracks.length; i++) {
      TrackMotion.reset(tracks[i]);
    }
    for (int i = 0; i < walls.length; i++) {
      walls[i].active = false;
    }
    for (int i = 0; i < wheels.length; i++) {
      wheels[i].stop();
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
      int trackTotal  = dataIn.readInt();
      int wallTotal = dataIn.readInt();
      int wheelTotal  = dataIn.readInt();
      dataIn.readInt(); // unused
      dataIn.readInt(); // unused

      // Loops until all three header totals are reached. Each record advances exactly one count.
      // Totals above the pool sizes (5 tracks, 10 walls, 16 wheels) overrun the arrays.
      while (wheelCount  < wheelTotal
          | wallCount    < wallTotal
          | trackCount  < trackTotal) {
        // A stream that ends early throws EOFException, which is only printed, leaving the pools
        // partly filled.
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
    // Every record starts with four ints: tag, an ignored value, x and y. Walls follow with four
    // more ints.
    int tag    = dataIn.readInt();
    dataIn.readInt(); // unused
    int coordX = dataIn.readInt();
    int coordY = dataIn.readInt();

    switch (tag) {
      case 10:  // wheel
      case 12:
        scratchPoint.setPosition(coordX, coordY);
        wheels[wheelCount].start(tag, scratchPoint, 0);
        wheelCount++;
        break;
      case 20:  // wall
        int x1    = dataIn.readInt();
        int y1   = dataIn.readInt();
        int x2  = dataIn.readInt();
        int y2   = dataIn.readInt();
        walls[wallCount].setEndpoints(x1, y1, x2, y2);
        wallCount++;
        break;
      case 30:  // track
      case 31:
        // The tag (30 or 31) becomes the track type; 31 is the chute type checked elsewhere.
        TrackMotion.load(tag, coordX, dataIn, tracks[trackCount]);
        trackCount++;
        break;
      // An unknown tag aborts the rest of the load through the IOException catch.
      default:
        throw new IOException(
            new StringBuffer().append("invalid structure id: ").append(tag).toString());
    }
  }

  /**
   * Stop the hole of each loaded track (not chutes), then attach
   * the holes again.
   */
  public static void attachHoles() {
    // Two passes: every hole is stopped and every attachedHole cleared before any attach runs. The
    // bound 5 matches the track pool size.
    for (int i = 0; i < 5; i++) {
      if (!tracks[i].loaded || tracks[i].type == 31) continue;
      Hole hole = tracks[i].hole;
      if (hole.isActive()) hole.stop();
      tracks[i].attachedHole = null;
    }
    for (int i = 0; i < 5; i++) {
      if (!tracks[i].loaded || tracks[i].type == 31) continue;
      Track track = tracks[i];
      track.hole.attach(track);
    }
  }
}
