package callbacks;

/**
 * Receives the result of a background licence request; the return value is not used.
 */
public interface ResultCallback {
    /**
     * The tests pass lambdas that return null, since the returned object is ignored.
     */
    Object onResult(Object result);
}
