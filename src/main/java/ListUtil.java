public class ListUtil {
	public static void reset(ListNode node) {
        node.prev = null;
        node.next = null;
    }

    public static void initSelf(ListNode node) {
        node.prev = node;
        node.next = node;
    }

    public static boolean isEmpty(ListNode node) {
        return node.prev == node && node.next == node;
    }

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

    public static void remove(ListNode node) {
        if (node.prev != null)
            node.prev.next = node.next;
        if (node.next != null)
            node.next.prev = node.prev;
        reset(node);
    }

    public static GameObject getSprite(ListNode node) {
        return node.item;
    }

    public static GameObject getPrevSprite(ListNode node) {
        if (node.prev != null)
            return getSprite(node.prev);
        return null;
    }

    public static ListNode getListNode(GameObject data) {
        return (data.node);
    }

    public static void removeFromList(GameObject data) {
        ListUtil.remove(ListUtil.getListNode(data));
    }

	public static void reset(TreeNode node)
	{
		node.parent = null;
		node.nextSibling = null;
	}

	public static void initSelf(TreeNode node)
	{
		node.parent = node;
		node.nextSibling = node;
	}

	public static boolean isEmpty(TreeNode node)
	{
		return node.parent == node && node.nextSibling == node;
	}

	public static void insertBefore(TreeNode anchor, TreeNode node)
	{
		node.nextSibling = anchor;
		node.parent = anchor.parent;
		if(node.nextSibling != null)
			node.nextSibling.parent = node;
		if(node.parent != null)
			node.parent.nextSibling = node;
	}

	public static void insertAfter(TreeNode anchor, TreeNode node)
	{
		node.parent = anchor;
		node.nextSibling = anchor.nextSibling;
		if(node.parent != null)
			node.parent.nextSibling = node;
		if(node.nextSibling != null)
			node.nextSibling.parent = node;
	}

	public static void linkBefore(TreeNode anchor, TreeNode node)
	{
		insertBefore(anchor, node);
	}

	public static void linkAfter(TreeNode anchor, TreeNode node)
	{
		insertAfter(anchor, node);
	}

	public static void remove(TreeNode node)
	{
		if(node.parent != null)
			node.parent.nextSibling = node.nextSibling;
		if(node.nextSibling != null)
			node.nextSibling.parent = node.parent;
		reset(node);
	}

	public static TreeNode getListNode(Data data)
	{
		return data.node;
	}

    public ListUtil() { }
	
	public static void removeFromList(Data data)
	{
		ListUtil.remove(ListUtil.getListNode(data));
	}
}
