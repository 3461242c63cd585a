package app.audio;

/**
 * The fields that the atomic helpers compare and set.
 */
public final class ResolvableFuture {
    public static boolean useCancellationCauses;
    /**
     * Volatile, so a value set by one thread is seen by the next read on another thread.
     */
    public volatile Object value;
    public volatile WaiterNode head;
    public volatile QueueNode queue;
}
