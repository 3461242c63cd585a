package result;

/**
 * A caught failure, kept in place of a result.
 */
public final class LicenseFailure {
    public final Throwable exception;

    public LicenseFailure(Throwable exception) {
        // Stored as given; a null exception here makes failureOf return null too.
        this.exception = exception;
    }
}
