/**
 * Doubly linked cell holding one element of a node list.
 */
public class ListNode
{
	public ListNode next;
	public ListNode prev;
	public Object value;
}
