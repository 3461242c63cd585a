/*
 * Re-checks the license when clicked. The status shows the checking text and the button is
 * disabled before LicenseManager.checkLicense starts. A LicenseResultHandler built with the same
 * button, status view and activity receives the result.
 */
package app.license;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseCheckClickListener implements View.OnClickListener {
    public final Button checkButton;
    public final MainActivity activity;
    public final TextView statusText;

    public LicenseCheckClickListener(Button checkButton, TextView statusText, MainActivity mainActivity) {
        this.statusText = statusText;
        this.activity = mainActivity;
        this.checkButton = checkButton;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        String checking = mainActivity.getString(R.string.license_checking);
        TextView statusText = this.statusText;
        statusText.setText(checking);
        Button checkButton = this.checkButton;
        // The button is disabled before the call, and this method never re-enables it.
        checkButton.setEnabled(false);
        LicenseManager licenseManager = mainActivity.licenseClient;
        // A licenseClient that was never set throws instead of starting a check.
        if (licenseManager != null) {
            licenseManager.checkLicense(new LicenseResultHandler(checkButton, statusText, mainActivity), true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
            throw null;
        }
    }
}
