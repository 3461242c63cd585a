package app.license;

import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

/**
 * Runnable that resets the license panel after the stored license has been applied, leaving the
 * key field empty, the status line hidden and the deactivate button disabled.
 */
public final class LicenseDeactivateTask implements Runnable {
    public final MainActivity activity;
    public final LicenseState licenseStore;
    public final TextView statusText;
    public final EditText keyInput;
    public final TextView statusView;
    public final Button deactivateButton;

    public LicenseDeactivateTask(MainActivity mainActivity, LicenseState licenseState, TextView textView, EditText editText, TextView textView2, Button button) {
        this.activity = mainActivity;
        this.licenseStore = licenseState;
        this.statusText = textView;
        this.keyInput = editText;
        this.statusView = textView2;
        this.deactivateButton = button;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        activity.applyLicense(this.licenseStore);
        String string = activity.getString(R.string.license_deactivation_success);
        statusText.setText(string);
        Editable text = keyInput.getText();
        // getText can be null, so the field is cleared only when there is text to clear.
        if (text != null) {
            text.clear();
        }
        TextView textView = statusView;
        textView.setText("");
        // 8 is View.GONE, so the status view takes no layout space until it is shown again.
        textView.setVisibility(8);
        deactivateButton.setEnabled(false);
    }
}
