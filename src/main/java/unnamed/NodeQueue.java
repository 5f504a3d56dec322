/*
 * Synchronized singly linked FIFO of QueueNode: enqueue appends at the tail and wakes waiters,
 * dequeue takes from the head or returns null.
 */
package unnamed;

public final class NodeQueue
{
	public QueueNode tail;
	public QueueNode head;

	public synchronized void enqueue(QueueNode node)
	{
		if(node == null)
		{
			throw new NullPointerException("null cannot be enqueued");
		}
		if(tail != null)
		{
			tail.next = node;
			tail = node;
		}
		else
		{
			if(head != null)
			{
				throw new IllegalStateException("Head present, but no tail");
			}
			tail = node;
			head = node;
		}
		notifyAll();
	}

	public synchronized QueueNode dequeue()
	{
		QueueNode node = head;
		if(node != null)
		{
			head = node.next;
			if(head == null)
			{
				tail = null;
			}
		}
		return node;
	}

	public synchronized QueueNode pollWait(int timeout) throws InterruptedException
	{
		if(head == null)
		{
			// Waits once, for up to timeout ms (0 means no limit), so a timeout or a wake-up
			// without a node returns null.
			wait(timeout);
		}
		return dequeue();
	}

}
