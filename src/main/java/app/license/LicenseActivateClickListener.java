/*
 * Starts license activation from the key typed into the dialog. A blank key only shows the
 * activation error. Any other key sets the status to checking, disables the activate button, and
 * runs a BackgroundTask of kind 1 on the license manager's executor. That task reports to a
 * LicenseUpdateCallback that is given every dialog view and the activity.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LicenseActivateClickListener implements View.OnClickListener {
    public final Button activateButton;
    public final MainActivity activity;
    public final EditText input;
    public final TextView statusView;
    public final Button deactivateButton;
    public final TextView maskedKeyView;

    public LicenseActivateClickListener(Button activateButton, Button deactivateButton, EditText input, TextView statusView, TextView maskedKeyView, MainActivity mainActivity) {
        this.input = input;
        this.statusView = statusView;
        this.activity = mainActivity;
        this.activateButton = activateButton;
        this.deactivateButton = deactivateButton;
        this.maskedKeyView = maskedKeyView;
    }

    @Override
    public final void onClick(View view) {
        EditText input = this.input;
        TextView statusView = this.statusView;
        MainActivity mainActivity = this.activity;
        Button activateButton = this.activateButton;
        Button deactivateButton = this.deactivateButton;
        TextView maskedKeyView = this.maskedKeyView;
        // Surrounding whitespace is removed, so a key made only of spaces counts as blank.
        String trimmedKey = StringsKt.trim(input.getText().toString()).toString();
        if (StringsKt.isBlank(trimmedKey)) {
            statusView.setText(mainActivity.getString(R.string.license_activation_error));
            return;
        }
        statusView.setText(mainActivity.getString(R.string.license_checking));
        // The button is disabled here and not re-enabled in this method, which blocks repeat
        // requests from this button.
        activateButton.setEnabled(false);
        LicenseManager licenseManager = mainActivity.licenseClient;
        if (licenseManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
            throw null;
        }
        LicenseUpdateCallback activationCallback = new LicenseUpdateCallback(activateButton, deactivateButton, input, statusView, maskedKeyView, mainActivity);
        String key = StringsKt.trim(trimmedKey).toString();
        if (StringsKt.isBlank(key)) {
            // Mask 2046 keeps valid, status and offline from the current state, sets usable to
            // false and sets message to empty_key.
            activationCallback.onResult(LicenseState.copy$default(licenseManager.license, false, null, false, "empty_key", 2046));
        } else {
            // The request goes to the manager's executor instead of running inside the click.
            licenseManager.executor.execute(new BackgroundTask(licenseManager, activationCallback, key, 1));
        }
    }
}
