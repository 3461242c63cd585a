/*
 * Shows a checking status, then either queues a BackgroundTask with mode 2 on the license
 * manager's executor for the stored key, or, with no usable key, reports a copied license state at
 * once. Either way the result reaches a LicenseCallback, which posts the view update to the UI
 * thread. The index of the clicked button is not read.
 */
package app.license;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Handles the confirm button of the deactivation dialog: deactivates the stored license key in the
 * background.
 */
public final class LicenseDeactivateConfirmListener implements DialogInterface.OnClickListener {

    public final TextView statusView;

    public final MainActivity activity;

    public final EditText keyInput;

    public final TextView maskedKeyView;

    public final Button deactivateButton;

    public LicenseDeactivateConfirmListener(Button deactivateButton, EditText keyInput, TextView statusView, TextView maskedKeyView, MainActivity mainActivity) {
        this.statusView = statusView;
        this.activity = mainActivity;
        this.keyInput = keyInput;
        this.maskedKeyView = maskedKeyView;
        this.deactivateButton = deactivateButton;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TextView statusView = this.statusView;
        MainActivity mainActivity = this.activity;
        EditText keyInput = this.keyInput;
        TextView maskedKeyView = this.maskedKeyView;
        Button deactivateButton = this.deactivateButton;
        // The status is set before any work starts, so the checking text shows even while the
        // result is still pending on the executor.
        statusView.setText(mainActivity.getString(R.string.license_checking));
        LicenseManager licenseManager = mainActivity.licenseClient;
        if (licenseManager != null) {
            LicenseCallback licenseCallback = new LicenseCallback(deactivateButton, keyInput, statusView, maskedKeyView, mainActivity);
            String licenseKey = licenseManager.getLicenseKey();
            // A null, empty or whitespace-only key skips the background call.
            if (licenseKey != null && !StringsKt.isBlank(licenseKey)) {
                // execute hands the task to the manager's executor, so onClick returns at once and
                // the result comes back later through licenseCallback.
                licenseManager.executor.execute(new BackgroundTask(licenseManager, licenseCallback, licenseKey, 2));
                return;
            } else {
                // Without a stored key, report the current state as requiring a license
                licenseCallback.onResult(LicenseState.copy$default(licenseManager.license, false, "required", false, null, 4088));
                return;
            }
        }
        // Reached only when licenseClient is unset; the exception ends the click handler before
        // any callback is made.
        Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
        throw null;
    }
}
