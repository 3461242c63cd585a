package app.license;

import com.obmeren.app.MainActivity;

import callback.ResultCallback;
import result.UnitValue;
import runtime.Intrinsics;

/**
 * Passes a license result to the UI thread; kind 0 and any other value choose the display mode of
 * ShowResultRunnable.
 */
public final class ResultDispatcher implements ResultCallback {
    public final int kind;
    public final MainActivity activity;

    public ResultDispatcher(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object onResult(Object value) {
        MainActivity mainActivity = this.activity;
        LicenseState licenseState = (LicenseState) value;
        switch (this.kind) {
            case 0:
                // A null result fails here, before anything is posted to the UI thread.
                Intrinsics.checkNotNullParameter(licenseState, "result");
                mainActivity.runOnUiThread(new ShowResultRunnable(mainActivity, licenseState, 0));
                return UnitValue.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(licenseState, "result");
                mainActivity.runOnUiThread(new ShowResultRunnable(mainActivity, licenseState, 1));
                return UnitValue.INSTANCE;
        }
    }
}
