package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Validates the entered key and starts activation in the background, disabling the button until
 * the callback arrives.
 */
public final class LicenseActivateClickListener implements View.OnClickListener {
    public final Button activateButton;
    public final MainActivity activity;
    public final EditText input;
    public final TextView messageView;
    public final Button secondaryButton;
    public final TextView statusView;

    public LicenseActivateClickListener(Button activateButton, Button secondaryButton, EditText input, TextView messageView, TextView statusView, MainActivity mainActivity) {
        this.input = input;
        this.messageView = messageView;
        this.activity = mainActivity;
        this.activateButton = activateButton;
        this.secondaryButton = secondaryButton;
        this.statusView = statusView;
    }

    @Override
    public final void onClick(View view) {
        EditText input = this.input;
        TextView messageView = this.messageView;
        MainActivity mainActivity = this.activity;
        Button activateButton = this.activateButton;
        Button secondaryButton = this.secondaryButton;
        TextView statusView = this.statusView;
        String trimmedKey = StringsKt.trim(input.getText().toString()).toString();
        // A blank key is rejected in place, without disabling the button or contacting the
        // manager.
        if (StringsKt.isBlank(trimmedKey)) {
            messageView.setText(mainActivity.getString(R.string.license_activation_error));
            return;
        }
        messageView.setText(mainActivity.getString(R.string.license_checking));
        activateButton.setEnabled(false);
        LicenseManager licenseManager = mainActivity.licenseClient;
        if (licenseManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
            throw null;
        }
        LicenseUpdateCallback activationCallback = new LicenseUpdateCallback(activateButton, secondaryButton, input, messageView, statusView, mainActivity);
        String key = StringsKt.trim(trimmedKey).toString();
        // Always false after the blank check above; if reached, mask 2046 would report the cached
        // state with usable false and its old message kept, not "empty_key".
        if (StringsKt.isBlank(key)) {
            activationCallback.onResult(LicenseState.copy$default(licenseManager.license, false, null, false, "empty_key", 2046));
        } else {
            // Activation runs on the manager's executor, so the callback runs on that thread, not
            // on the UI thread.
            licenseManager.executor.execute(new BackgroundTask(licenseManager, activationCallback, key, 1));
        }
    }
}
