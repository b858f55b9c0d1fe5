import javax.microedition.lcdui.Graphics;

/**
 * Paint routines for the track layers and the balls of a track.
 * Chute tracks (type 31) use their own sprite pair and their own paint path.
 */
public class Renderer {
  /**
   * Shared scratch positions, so paintLayer must not run on two threads at once.
   */
  private static Position scratchA = new Position();
  private static Position scratchB = new Position();
  private static Position scratchC = new Position();

  /**
   * Paint both sprite layers of the world's track onto the target
   * graphics context.
   */
  public static void paintLayers(Track track, Graphics target) {
    // The outer bed is painted first and the inner bed over it. Chutes swap in their own pair.
    SpriteImage sprite = Assets.trackBedOuter;
    if (track.type == 31) {
      sprite = Assets.chuteBedOuter;
    }
    paintLayer(track, sprite, target);

    sprite = Assets.trackBedInner;
    if (track.type == 31) {
      sprite = Assets.chuteBedInner;
    }
    paintLayer(track, sprite, target);
  }

  /**
   * Paint the world's scene into the target graphics context.
   */
  public static void paintScene(Graphics target, Track track) {
    // Chute tracks (type 31) only render their balls.
    if (track.type == 31) {
      PaintContext.track = track;
      BallStates.renderTrack(track.balls, target);
      PaintContext.track = null;
      return;
    }

    PaintContext.track = track;

    if (track.hole.isActive()) {
      track.hole.paint(target);
    }

    // Skip the nodes at or past the last segment and render the one
    // before the first node that is not.
    ListNode front = track.balls.next;
    // The ball list is circular with track.balls as head. Skips forward past balls at or beyond
    // the last segment and renders the node just before the first one that is not. If all are
    // beyond, that is the tail.
    if (front != null && front != track.balls
        && front.item.segment >= TrackMotion.lastSegIndex(track)) {
      while (front != null
          && front != track.balls
          && front.item.segment >= TrackMotion.lastSegIndex(track)) {
        front = front.next;
      }
      ListNode prev = front != null ? front.prev : null;
      if (prev != null && prev != track.balls) {
        BallStates.render(prev.item, target);
      }
    }

    // Walk the list in the other direction, rendering each node,
    // and stop at the first node at or past the last segment.
    ListNode iter = track.balls.prev;
    // Walks back from the tail. The first ball at or past the last segment has its colour counted
    // but is not rendered, and it ends the walk.
    while (iter != null && iter != track.balls) {
      int state = iter.item.state;
      if (iter.item.segment >= TrackMotion.lastSegIndex(track)) {
        GameWorld.countTrackColor(iter.item.color);
        break;
      }

      // States 0 and 14 count toward the fallback colour, state 11 counts nowhere, and every other
      // state counts as a track colour.
      if (state == 0) {
        GameWorld.countFallbackColor(iter.item.color);
      } else if (state == 14) {
        GameWorld.countFallbackColor(iter.item.color);
      } else if (state != 11) {
        GameWorld.countTrackColor(iter.item.color);
      }

      BallStates.render(iter.item, target);
      iter = iter.prev;
    }

    PaintContext.track = null;
  }

  /**
   * Walk the track one segment at a time and paint the supplied sprite
   * at regular steps along each segment.
   */
  private static void paintLayer(Track track, SpriteImage sprite,
      Graphics target) {
    // Stamps every half sprite width so the stamps overlap. Positions use 10 fractional bits:
    // width 20 gives step 10 and advances the cursor by 10240. A width below 2 gives step 0, so
    // the cursor never advances.
    int step = sprite.getWidth() / 2;
    int seg  = 0;
    // nodeCount nodes make nodeCount - 1 segments.
    while (seg < track.nodeCount - 1) {
      int cursor = 0;
      int length = TrackMotion.segmentLength(seg, track);
      TrackMotion.segmentEndpoints(scratchA, scratchB, seg, track);
      while (cursor < length) {
        TrackMotion.interpolatePoint(scratchC, cursor, seg, track);
        sprite.drawWithAnchor(target,
            scratchC.posX >> 10,
            scratchC.posY >> 10,
            Graphics.HCENTER | Graphics.VCENTER);
        cursor += step << 10;
      }
      seg++;
    }
  }
}
