/*
 * Implements the FileUtils atomic hooks for ResolvableFuture and WaiterNode fields through five
 * AtomicReferenceFieldUpdater instances given to the constructor. Each cas method returns false
 * only once the field no longer holds the expected value. setNext and setThread use lazySet, an
 * ordered write that other threads may see later.
 */
package app.audio;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class ReflectionAtomicHelper extends FileUtils {
    public final AtomicReferenceFieldUpdater<ResolvableFuture, WaiterNode> headUpdater;
    public final AtomicReferenceFieldUpdater<WaiterNode, WaiterNode> nextUpdater;
    public final AtomicReferenceFieldUpdater<WaiterNode, Thread> threadUpdater;
    public final AtomicReferenceFieldUpdater<ResolvableFuture, Object> valueUpdater;
    public final AtomicReferenceFieldUpdater<ResolvableFuture, QueueNode> waiterUpdater;

    /**
     * Parameters arrive in the order thread, next, head, waiter, value, unlike the field
     * declarations, so callers must match this order rather than the field list.
     */
    public ReflectionAtomicHelper(AtomicReferenceFieldUpdater<WaiterNode, Thread> threadUpdater, AtomicReferenceFieldUpdater<WaiterNode, WaiterNode> nextUpdater, AtomicReferenceFieldUpdater<ResolvableFuture, WaiterNode> headUpdater, AtomicReferenceFieldUpdater<ResolvableFuture, QueueNode> waiterUpdater, AtomicReferenceFieldUpdater<ResolvableFuture, Object> valueUpdater) {
        super();
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.waiterUpdater = waiterUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final boolean casWaiter(ResolvableFuture instance, QueueNode node) {
        QueueNode SENTINEL = QueueNode.SENTINEL;
        AtomicReferenceFieldUpdater<ResolvableFuture, QueueNode> atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.waiterUpdater;
            // Here node is the expected current queue, not a new one: on success the queue becomes
            // SENTINEL.
            if (atomicReferenceFieldUpdater.compareAndSet(instance, node, SENTINEL)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(instance) == node);
        return false;
    }

    @Override
    public final boolean casValue(ResolvableFuture instance, Object obj, Object obj2) {
        AtomicReferenceFieldUpdater<ResolvableFuture, Object> atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.valueUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(instance, obj, obj2)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(instance) == obj);
        return false;
    }

    @Override
    public final boolean casHead(ResolvableFuture instance, WaiterNode node, WaiterNode node2) {
        AtomicReferenceFieldUpdater<ResolvableFuture, WaiterNode> atomicReferenceFieldUpdater;
        do {
            atomicReferenceFieldUpdater = this.headUpdater;
            if (atomicReferenceFieldUpdater.compareAndSet(instance, node, node2)) {
                return true;
            }
        } while (atomicReferenceFieldUpdater.get(instance) == node);
        return false;
    }

    @Override
    public final void setNext(WaiterNode node, WaiterNode node2) {
        this.nextUpdater.lazySet(node, node2);
    }

    @Override
    public final void setThread(WaiterNode node, Thread thread) {
        this.threadUpdater.lazySet(node, thread);
    }
}
