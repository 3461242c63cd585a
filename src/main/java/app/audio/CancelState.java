/*
 * Pairs an optional CancellationException with two shared instances, which the static block builds
 * only when ResolvableFuture.useCancellationCauses is false and otherwise leaves null.
 */
package app.audio;

import java.util.concurrent.CancellationException;

public final class CancelState {
    public static CancelState CANCELLED;
    public static CancelState NOT_CANCELLED;
    public final CancellationException cause;

    static {
        if (ResolvableFuture.useCancellationCauses) {
            CANCELLED = null;
            NOT_CANCELLED = null;
        } else {
            NOT_CANCELLED = new CancelState(false, null);
            CANCELLED = new CancelState(true, null);
        }
    }

    public CancelState(boolean isInternal, CancellationException cause) {
        this.cause = cause;
    }
}
