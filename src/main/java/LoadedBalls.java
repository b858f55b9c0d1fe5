import javax.microedition.lcdui.Graphics;

/** Circular linked list of actors: spawning, stepping and rendering. */
public class LoadedBalls {
    /** Sentinel of the circular doubly-linked list. */
    private static ListNode listHead;
    /** Number of actors counted during the last update. */
    private static int count;
    /** Ms until the next spawn while fewer than three actors remain. */
    private static int spawnTimer;

    /** Accessor for the list sentinel. */
    public static ListNode getListHead() {
        return listHead;
    }

    /** Sets the ms-until-next-spawn counter. */
    public static void setSpawnTimer(int ms) {
        spawnTimer = ms;
    }

    /** Empties the list, returning every actor to the free pool. */
    public static void clearList() {
        // The sentinel is created on the first call, so clearList must run before any other method
        // here dereferences listHead.
        if (listHead == null) {
            listHead = new ListNode();
            ListUtil.initSelf(listHead);
            count = 0;
            spawnTimer = 0;
        }
        // Walks from the tail back to the sentinel. prev is saved before remove() unlinks n.
        ListNode n = listHead.prev;
        while (n != null && n != listHead) {
            FrameAnimation animation = n.item.animation;
            // The animation is stopped and dropped before the node is recycled, so a pooled ball
            // never keeps it.
            if (animation != null) {
                animation.stop();
                n.item.animation = null;
            }
            ListNode prev = n.prev;
            ListUtil.remove(n);
            GameWorld.recycleBallNode(n);
            n = prev;
        }
        ListUtil.initSelf(listHead);
    }

    /** Loads a new ball at the top of the list as a plain ball (no mark). */
    public static void spawnDefault() {
        spawnTop(-1);
    }

    /** Loads a new ball at the top of the list with mark {@code mark}. */
    public static void spawnTop(int mark) {
        int freeIdx = GameWorld.acquireBall();
        if (freeIdx != -1) {
            int color = MathUtil.randomRange(0, 6);
            GameObject ball = GameWorld.getBall(freeIdx);
            BallStates.initLoaded(ball, color, mark);
            // Linking before the sentinel makes this the last node (listHead.prev). The head,
            // listHead.next, changes only if the list was empty.
            ListUtil.linkBefore(listHead, ListUtil.getListNode(ball));
        }
    }

    /** Loads a new ball at the bottom of the list with mark {@code mark}. */
    public static void spawnBottom(int mark) {
        int freeIdx = GameWorld.acquireBall();
        if (freeIdx != -1) {
            int color = MathUtil.randomRange(0, 6);
            GameObject ball = GameWorld.getBall(freeIdx);
            BallStates.initLoaded(ball, color, mark);
            // Linking after the sentinel makes this the new head, the one renderHead draws.
            ListUtil.linkAfter(listHead, ListUtil.getListNode(ball));
        }
    }

    /** Steps every actor in the list and refills it when it runs low. */
    public static void updateList(FrameContext ctx) {
        int i = 0;
        ListNode n = listHead.next;
        while (n != null && n != listHead) {
            // loadedIndex is 1-based while stepping a ball and 0 outside the loop.
            ctx.loadedIndex = i + 1;
            // The state update returns the node to visit next, and the walk follows that rather
            // than n.next.
            n = BallStates.updateState(n.item, ctx);
            ++i;
        }
        count = i;
        ctx.loadedIndex = 0;
        // Refills happen only below three balls. With the timer at 0 the refill is immediate. The
        // timer may go negative, which triggers the refill on the next frame.
        if (count < 3) {
            if (spawnTimer > 0) {
                spawnTimer -= ctx.elapsed;
            } else {
                CannonPhase.refillQueue();
                spawnTimer = CannonPhase.getRefillDelay();
            }
        }
    }

    /** Advances every actor in the list. */
    public static void lateUpdateList(FrameContext ctx) {
        BallStates.lateUpdateTrack(listHead, ctx);
    }

    /** Renders up to two actors that follow the head of the list. */
    public static void renderList(Graphics g) {
        // Steps up to two nodes past the head. With A B C D this stops on C; with A B it falls off
        // onto the sentinel.
        ListNode p = listHead.next;
        int i = 0;
        while (i < 2 && p != listHead) {
            p = p.next;
            ++i;
        }
        // For short lists, this steps back to the last real node (B for A B).
        if (p == listHead) {
            p = p.prev;
        }
        // Draws p, then its predecessor, but never the sentinel or the head. A B C D draws C then
        // B, A B draws only B, and A alone draws nothing.
        if (p != null && p != listHead && p != listHead.next) {
            EntityRenderer.drawIcon(g, p.item);
            p = p.prev;
        }
        if (p != null && p != listHead && p != listHead.next) {
            EntityRenderer.drawIcon(g, p.item);
        }
    }

    /** Renders the head (front) actor of the list. */
    public static void renderHead(Graphics g) {
        ListNode head = listHead.next;
        if (head != null && head != listHead) {
            EntityRenderer.draw(g, head.item);
        }
    }

    /** Swaps the first two positions in the list. */
    public static void swapFirstTwo() {
        if (!ListUtil.isEmpty(listHead)) {
            ListNode first = listHead.next;
            ListNode second = first.next;
            // A single ball links back to the sentinel, so nothing is swapped.
            if (second != first && second != listHead) {
                ListUtil.remove(first);
                ListUtil.remove(second);
                // Linking first and then second after the sentinel leaves second in front, which
                // swaps the pair.
                ListUtil.linkAfter(listHead, first);
                ListUtil.linkAfter(listHead, second);
            }
        }
    }
}
