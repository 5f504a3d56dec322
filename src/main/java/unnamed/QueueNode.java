package unnamed;

/** A link of NodeQueue. */
public class QueueNode {
    public QueueNode next;
}
