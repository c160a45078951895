/*
 * Walks a node list from its head. It counts down the size captured by reset instead of testing
 * for a null next link, so reset must run before the first call.
 */
import java.util.Enumeration;

public class ListEnumerator implements Enumeration
{
	private int remaining;
	private ListNode current;

	public void reset(NodeList list)
	{
		current = list.getHead();
		remaining = list.getSize();
	}

	public boolean hasMoreElements()
	{
		if (remaining > 0)
			return true;
		return false;
	}

	public Object nextElement()
	{
		Object result = current.value;
		current = current.next;
		remaining--;
		return result;
	}
}
