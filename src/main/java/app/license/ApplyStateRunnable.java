/*
 * Carries one license state and hands it to the activity's applyLicense when run; every mode value
 * leads to that same call.
 */
package app.license;

import com.obmeren.app.MainActivity;

public final class ApplyStateRunnable implements Runnable {
    public final int mode;

    public final LicenseState state;

    public final MainActivity activity;

    public ApplyStateRunnable(MainActivity mainActivity, LicenseState licenseState, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.state = licenseState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The mode only picks a branch: case 0 and default make the same call, so any int passed
        // to the constructor gives the same result.
        switch (this.mode) {
            case 0:
                this.activity.applyLicense(this.state);
                return;
            default:
                this.activity.applyLicense(this.state);
                return;
        }
    }
}
