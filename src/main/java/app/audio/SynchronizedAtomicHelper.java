/*
 * Implements the same atomic hooks as ReflectionAtomicHelper by locking on the ResolvableFuture
 * instance and reading its queue, value and head fields directly. These operations are atomic only
 * with respect to other code that synchronizes on that same instance.
 */
package app.audio;

public final class SynchronizedAtomicHelper extends FileUtils {
    public SynchronizedAtomicHelper() {
    }

    @Override
    public final boolean casWaiter(ResolvableFuture instance, QueueNode expected) {
        QueueNode SENTINEL = QueueNode.SENTINEL;
        synchronized (instance) {
            ResolvableFuture abstractFuture = instance;
            if (abstractFuture.queue != expected) {
                return false;
            }
            // As in the updater version, expected is compared by reference and the queue is
            // replaced with SENTINEL, never with a caller value.
            abstractFuture.queue = SENTINEL;
            return true;
        }
    }

    @Override
    public final boolean casValue(ResolvableFuture instance, Object expected, Object newValue) {
        synchronized (instance) {
            ResolvableFuture abstractFuture = instance;
            if (abstractFuture.value != expected) {
                return false;
            }
            abstractFuture.value = newValue;
            return true;
        }
    }

    @Override
    public final boolean casHead(ResolvableFuture instance, WaiterNode expected, WaiterNode newValue) {
        synchronized (instance) {
            ResolvableFuture abstractFuture = instance;
            if (abstractFuture.head != expected) {
                return false;
            }
            abstractFuture.head = newValue;
            return true;
        }
    }

    @Override
    public final void setNext(WaiterNode node, WaiterNode newValue) {
        // Plain write with no lock, unlike the three cas methods.
        node.next = newValue;
    }

    @Override
    public final void setThread(WaiterNode node, Thread newValue) {
        node.thread = newValue;
    }
}
