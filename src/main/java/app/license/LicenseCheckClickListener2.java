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
 * Handles the dialog button that rechecks the stored license key in the background.
 */
public final class LicenseCheckClickListener2 implements DialogInterface.OnClickListener {

    public final TextView statusView;

    public final MainActivity activity;

    public final EditText keyInput;

    public final TextView detailView;

    public final Button button;

    public LicenseCheckClickListener2(Button button, EditText editText, TextView textView, TextView textView2, MainActivity mainActivity) {
        this.statusView = textView;
        this.activity = mainActivity;
        this.keyInput = editText;
        this.detailView = textView2;
        this.button = button;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        TextView textView = this.statusView;
        MainActivity mainActivity = this.activity;
        EditText editText = this.keyInput;
        TextView textView2 = this.detailView;
        Button button = this.button;
        // The checking message is shown before any work starts, so it stays visible until the
        // callback replaces it.
        textView.setText(mainActivity.getString(R.string.license_checking));
        LicenseManager licenseManager = mainActivity.licenseClient;
        if (licenseManager != null) {
            LicenseCallback licenseCallback = new LicenseCallback(button, editText, textView, textView2, mainActivity);
            String licenseKey = licenseManager.getLicenseKey();
            // A null or blank key is never sent for checking.
            if (licenseKey != null && !StringsKt.isBlank(licenseKey)) {
                // The check runs on the manager's executor so the dialog click does not block the
                // UI thread.
                licenseManager.executor.execute(new BackgroundTask(licenseManager, licenseCallback, licenseKey, 2));
                return;
            } else {
                // Without a stored key, report the current state as requiring a license
                licenseCallback.onResult(LicenseState.copy$default(licenseManager.license, false, "required", false, null, 4088));
                return;
            }
        }
        // Reached only when licenseClient was never assigned; the click then fails with an
        // exception.
        Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
        throw null;
    }
}
