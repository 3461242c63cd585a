/*
 * Singly linked node; SENTINEL is the one shared instance casWaiter stores.
 */
package app.audio;

public final class QueueNode {
    public static final QueueNode SENTINEL = new QueueNode();
    public QueueNode next;
}
