/*
 * Updates the license screen after a deactivation. It hands the captured LicenseState to the
 * activity, shows the success text, empties the key field, clears and hides the masked key line,
 * and disables the deactivate button. All six references are fixed at construction, so the views
 * must belong to the screen that is on display when run executes. Because it touches views, it has
 * to run on the UI thread.
 */
package app.license;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

public final class LicenseDeactivateTask implements Runnable {
    public final MainActivity activity;
    public final LicenseState state;
    public final TextView statusText;
    public final EditText keyInput;
    public final TextView maskedKeyView;
    public final Button deactivateButton;

    public LicenseDeactivateTask(MainActivity mainActivity, LicenseState state, TextView statusText, EditText keyInput, TextView maskedKeyView, Button deactivateButton) {
        this.activity = mainActivity;
        this.state = state;
        this.statusText = statusText;
        this.keyInput = keyInput;
        this.maskedKeyView = maskedKeyView;
        this.deactivateButton = deactivateButton;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // The activity's license state is replaced before any view changes, so the screen never
        // shows success while the old state is still applied.
        activity.applyLicense(this.state);
        String string = activity.getString(R.string.license_deactivation_success);
        statusText.setText(string);
        Editable text = keyInput.getText();
        // A null Editable is skipped, so clearing never fails on an empty field.
        if (text != null) {
            text.clear();
        }
        maskedKeyView.setText("");
        // The masked key line takes no layout space until it is shown again.
        maskedKeyView.setVisibility(View.GONE);
        // Nothing in this task re-enables the button, so it stays disabled until other code turns
        // it back on.
        deactivateButton.setEnabled(false);
    }
}
