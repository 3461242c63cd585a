package result;

public final class LicenseResults {
    private LicenseResults() {
    }

    /**
     * The exception of a failure, or null for any other result.
     */
    public static Throwable failureOf(Object result) {
        // A null result is not a LicenseFailure, so it also gives null.
        return result instanceof LicenseFailure ? ((LicenseFailure) result).exception : null;
    }
}
