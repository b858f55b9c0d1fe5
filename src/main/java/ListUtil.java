/**
 * Doubly linked ring operations for ball nodes (ListNode) and particle nodes (ParticleNode), with
 * identical code for each type. A list is a sentinel node that initSelf makes empty by pointing it
 * at itself. Inserting before the sentinel appends at the tail, and walking prev from the sentinel
 * visits the newest node first. Insert and remove patch only neighbours that are not null, and
 * remove resets the node's links to null so it can be inserted again. getListNode and
 * removeFromList go from an item to the node it stores.
 */
public class ListUtil {
	public static void reset(ListNode node) {
        node.prev = null;
        node.next = null;
    }

    public static void initSelf(ListNode node) {
        node.prev = node;
        node.next = node;
    }

    /**
     * True only for a self-linked sentinel; a reset node with null links does not count as empty.
     */
    public static boolean isEmpty(ListNode node) {
        return node.prev == node && node.next == node;
    }

    /**
     * Links node between anchor.prev and anchor, which appends when anchor is the sentinel. The
     * node's old links are overwritten, so it must be removed first or its old neighbours keep
     * pointing at it.
     */
    public static void insertBefore(ListNode anchor, ListNode node) {
        node.next = anchor;
        node.prev = anchor.prev;
        if (node.next != null)
            node.next.prev = node;
        if (node.prev != null)
            node.prev.next = node;
    }

    public static void insertAfter(ListNode anchor, ListNode node) {
        node.prev = anchor;
        node.next = anchor.next;
        if (node.prev != null)
            node.prev.next = node;
        if (node.next != null)
            node.next.prev = node;
    }

    public static void linkBefore(ListNode anchor, ListNode node) {
        insertBefore(anchor, node);
    }

    public static void linkAfter(ListNode anchor, ListNode node) {
        insertAfter(anchor, node);
    }

    /**
     * Bridges the neighbours over the node, then nulls its links; a node that is already reset is
     * left as it is.
     */
    public static void remove(ListNode node) {
        if (node.prev != null)
            node.prev.next = node.next;
        if (node.next != null)
            node.next.prev = node.prev;
        reset(node);
    }

    public static GameObject getItem(ListNode node) {
        return node.item;
    }

    /**
     * Returns null when the node has no predecessor.
     */
    public static GameObject getPrevItem(ListNode node) {
        if (node.prev != null)
            return getItem(node.prev);
        return null;
    }

    public static ListNode getListNode(GameObject ball) {
        return (ball.node);
    }

    public static void removeFromList(GameObject ball) {
        ListUtil.remove(ListUtil.getListNode(ball));
    }

	public static void reset(ParticleNode node)
	{
		node.prev = null;
		node.next = null;
	}

	public static void initSelf(ParticleNode node)
	{
		node.prev = node;
		node.next = node;
	}

	public static boolean isEmpty(ParticleNode node)
	{
		return node.prev == node && node.next == node;
	}

	public static void insertBefore(ParticleNode anchor, ParticleNode node)
	{
		node.next = anchor;
		node.prev = anchor.prev;
		if(node.next != null)
			node.next.prev = node;
		if(node.prev != null)
			node.prev.next = node;
	}

	public static void insertAfter(ParticleNode anchor, ParticleNode node)
	{
		node.prev = anchor;
		node.next = anchor.next;
		if(node.prev != null)
			node.prev.next = node;
		if(node.next != null)
			node.next.prev = node;
	}

	public static void linkBefore(ParticleNode anchor, ParticleNode node)
	{
		insertBefore(anchor, node);
	}

	public static void linkAfter(ParticleNode anchor, ParticleNode node)
	{
		insertAfter(anchor, node);
	}

	public static void remove(ParticleNode node)
	{
		if(node.prev != null)
			node.prev.next = node.next;
		if(node.next != null)
			node.next.prev = node.prev;
		reset(node);
	}

	public static ParticleNode getListNode(Particle data)
	{
		return data.node;
	}

    public ListUtil() { }
	
	public static void removeFromList(Particle data)
	{
		ListUtil.remove(ListUtil.getListNode(data));
	}
}
