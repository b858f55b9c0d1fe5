/**
 * Node in a doubly-linked list used to organize GameObject entities.
 */
class ListNode
{
	/**
	 * Lists are circular: walks stop on reaching the head node again.
	 */
	public ListNode prev;
	public ListNode next;
	public GameObject item;
}
