/*
 * Refreshes the license screen from one LicenseState on the UI thread: the activity applies the
 * state, the status view shows its text and the primary button is re-enabled. It then asks the
 * license client whether a key is stored and for a masked form of it, enabling the key button and
 * showing or hiding the masked key line to match. A usable state also clears the key input.
 */
package app.license;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class LicenseViewRunnable implements Runnable {

    public final Button primaryButton;

    public final TextView statusView;

    public final MainActivity activity;

    public final LicenseState state;

    public final Button keyButton;

    public final TextView maskedKeyView;

    public final EditText keyInput;

    public LicenseViewRunnable(MainActivity mainActivity, LicenseState licenseState, TextView textView, Button button, Button button2, TextView textView2, EditText editText) {
        this.activity = mainActivity;
        this.state = licenseState;
        this.statusView = textView;
        this.primaryButton = button;
        this.keyButton = button2;
        this.maskedKeyView = textView2;
        this.keyInput = editText;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        LicenseState licenseState = this.state;
        mainActivity.applyLicense(licenseState);
        String licenseText = mainActivity.licenseText(licenseState);
        TextView textView = this.statusView;
        textView.setText(licenseText);
        // The primary button is re-enabled whatever the result, including an unusable state.
        this.primaryButton.setEnabled(true);
        LicenseManager licenseManager = mainActivity.licenseClient;
        if (licenseManager != null) {
            boolean hasLicenseKey = licenseManager.hasLicenseKey();
            Button button = this.keyButton;
            // The key button is enabled only when the client reports a stored key.
            button.setEnabled(hasLicenseKey);
            LicenseManager licenseManager2 = mainActivity.licenseClient;
            // Starts empty, so a blank masked key leaves the view with no text.
            String str = "";
            if (licenseManager2 != null) {
                String maskedKey = licenseManager2.getMaskedKey();
                if (!StringsKt.isBlank(maskedKey)) {
                    // The masked key is formatted into the license_masked string resource.
                    String string = mainActivity.getString(R.string.license_masked, maskedKey);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    str = string;
                }
                TextView textView2 = this.maskedKeyView;
                textView2.setText(str);
                // The masked key line is hidden when there is no key, and shown otherwise.
                textView2.setVisibility(StringsKt.isBlank(maskedKey) ? View.GONE : View.VISIBLE);
                // Only a usable state clears what the user typed; otherwise the typed key is kept.
                if (licenseState.usable) {
                    Editable text = this.keyInput.getText();
                    if (text != null) {
                        text.clear();
                        return;
                    }
                    return;
                }
                return;
            }
            // licenseClient is read twice, and each read is checked on its own.
            Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
        throw null;
    }
}
