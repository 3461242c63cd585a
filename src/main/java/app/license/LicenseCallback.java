/*
 * Holds the license screen's views so they can be passed unchanged into the UI task. onResult may
 * be called from the manager's executor or directly on the click thread, as
 * LicenseDeactivateConfirmListener shows; runOnUiThread makes both cases update the views the same
 * way.
 */
package app.license;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import callbacks.ResultCallback;

/**
 * Receives the result of a deactivation and posts a LicenseDeactivateTask to the UI thread.
 */
public final class LicenseCallback implements ResultCallback {

    public final MainActivity activity;

    public final TextView statusView;

    public final EditText keyInput;

    public final Button deactivateButton;

    public final TextView maskedKeyView;

    public LicenseCallback(Button deactivateButton, EditText keyInput, TextView statusView, TextView maskedKeyView, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.statusView = statusView;
        this.keyInput = keyInput;
        this.maskedKeyView = maskedKeyView;
        this.deactivateButton = deactivateButton;
    }

    @Override // callbacks.ResultCallback
    public final Object onResult(Object obj) {
        LicenseState licenseState = (LicenseState) obj;
        // A null result fails here with an exception, so nothing is posted.
        Intrinsics.checkNotNullParameter(licenseState, "result");
        this.activity.runOnUiThread(new LicenseDeactivateTask(this.activity, licenseState, this.statusView, this.keyInput, this.maskedKeyView, this.deactivateButton));
        // The return value carries nothing; all the work happens in the posted task.
        return Unit.INSTANCE;
    }
}
