import javax.microedition.lcdui.Graphics;

/**
 * Paint routines for the track layers and the objects of a game world.
 * Worlds of type 31 use their own sprite pair and their own paint path.
 */
public class Renderer {
  private static Position scratchA = new Position();
  private static Position scratchB = new Position();
  private static Position scratchC = new Position();

  /**
   * Paint both sprite layers of the world's track onto the target
   * graphics context.
   */
  public static void paintLayers(Track world, Graphics target) {
    int colour = 0x8C8C8C; // baseline layer colour
    if (world.type == 31) {
      colour = 0x8000FF;
    }

    SpriteImage sprite = Assets.bonusSprite;
    if (world.type == 31) {
      sprite = Assets.heartSprite;
    }
    paintLayer(world, sprite, target);

    sprite = Assets.coinSprite;
    if (world.type == 31) {
      sprite = Assets.starSprite;
    }
    paintLayer(world, sprite, target);
  }

  /**
   * Paint the world's scene into the target graphics context.
   */
  public static void paintScene(Graphics target, Track world) {
    // Type 31 worlds only render their owner node.
    if (world.type == 31) {
      GameHolder.track = world;
      BallStates.renderTrack(world.owner, target);
      GameHolder.track = null;
      return;
    }

    GameHolder.track = world;

    if (world.hole.isActive()) {
      world.hole.paint(target);
    }

    // Skip the nodes at or past the last segment and render the one
    // before the first node that is not.
    ListNode front = world.owner.next;
    if (front != null && front != world.owner
        && front.item.segment >= TrackMotion.lastSegIndex(world)) {
      while (front != null
          && front != world.owner
          && front.item.segment >= TrackMotion.lastSegIndex(world)) {
        front = front.next;
      }
      ListNode prev = front != null ? front.prev : null;
      if (prev != null && prev != world.owner) {
        BallStates.resumeMotion(prev.item, target);
      }
    }

    // Walk the list in the other direction, rendering each node,
    // and stop at the first node at or past the last segment.
    ListNode iter = world.owner.prev;
    while (iter != null && iter != world.owner) {
      int state = iter.item.state;
      if (iter.item.segment >= TrackMotion.lastSegIndex(world)) {
        GameWorld.recordHit(iter.item.color);
        break;
      }

      if (state == 0) {
        GameWorld.recordMiss(iter.item.color);
      } else if (state == 14) {
        GameWorld.recordMiss(iter.item.color);
      } else if (state != 11) {
        GameWorld.recordHit(iter.item.color);
      }

      BallStates.resumeMotion(iter.item, target);
      iter = iter.prev;
    }

    GameHolder.track = null;
  }

  /**
   * Walk the track one segment at a time and paint the supplied sprite
   * at regular steps along each segment.
   */
  private static void paintLayer(Track world, SpriteImage sprite,
      Graphics target) {
    int step = sprite.getWidth() / 2;
    int seg  = 0;
    while (seg < world.nodeCount - 1) {
      int cursor = 0;
      int length = TrackMotion.segmentLength(seg, world);
      TrackMotion.segmentEndpoints(scratchA, scratchB, seg, world);
      while (cursor < length) {
        TrackMotion.interpolatePoint(scratchC, cursor, seg, world);
        sprite.drawWithAnchor(target,
            scratchC.posX >> 10,
            scratchC.posY >> 10,
            3);
        cursor += step << 10;
      }
      seg++;
    }
  }
}
