package app.audio;

/**
 * A waiting thread in a future's list of waiters.
 */
public final class WaiterNode {
    /**
     * Volatile, so a thread stored here by one thread is visible to others.
     */
    public volatile Thread thread;
    public volatile WaiterNode next;
}
