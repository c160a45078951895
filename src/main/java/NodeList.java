// Circular doubly linked list whose nodes come from a shared static pool of 80.
public class NodeList {
  
  private ListNode head;
  private ListEnumerator enumerator = new ListEnumerator();
  /**
   * Both arrays hold the same 80 shared nodes; freeNodes is used as a stack whose top is at
   * freeCount - 1.
   */
  private static ListNode[] allNodes = new ListNode[80];
  public static int freeCount = 0;
  private static ListNode[] freeNodes = new ListNode[80];
  private int size;
  
  private static void initPool() {
    freeCount = 0;
    while (freeCount < 80) {
      allNodes[freeCount] = freeNodes[freeCount] = new ListNode();
      freeCount++;
    }
  }
  
  public NodeList() {
    // The pool is rebuilt whenever freeCount is zero when a list is constructed.
    if (freeCount == 0) initPool();
    head = null;
    size = 0;
  }
  
  public ListNode add(Object value) { 
    // Pops the top free node; with freeCount at zero this index is -1 and throws.
    ListNode addend = freeNodes[--freeCount];
    addend.value = value;
    size++;
    if (head != null) {    
      // With two or more nodes, the new node goes just before head, at the tail of the circle.
      if (head.prev != head) {
        addend.prev = head.prev;
        addend.next = head;
        head.prev.next = addend;
        head.prev = addend;  
      } else {
        addend.prev = addend.next = head;
        head.prev = addend;
        head.next = addend;
      }
    } else {
      addend.prev = addend;
      addend.next = addend;
      head = addend;
    }
    return addend;
  }
  
  // Unlinks the node and returns it to the pool.
  public void remove(ListNode node) {
    size--;
    if (head == node) {
      // Removing a sole node leaves the list empty; otherwise head moves to the next node.
      head = (head.next != head)
          ? head.next 
          : null;
    }
    if (node.next != node) {
      node.next.prev = node.prev;
      node.prev.next = node.next;
    }
    // Pushes the node back onto the free stack; its next and prev links are left as they were.
    freeNodes[freeCount++] = node;
    node.value = null;
  }
  
  public ListNode getHead() {
    return head;
  }
  
  public int getSize() {
    return size;
  }
  
  public void clear() {
    while (head != null) remove(head);
  }
  
  public void setHead(ListNode head) {
    this.head = head;
  }
  
  public ListEnumerator elements() {      
    // Every call resets and returns the same enumerator, so a list supports one traversal at a
    // time.
    enumerator.reset(this);
    return enumerator;
  }
}
