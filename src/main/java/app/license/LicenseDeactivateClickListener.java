/*
 * Asks for confirmation before a license is deactivated. The click only shows a dialog.
 * Deactivation starts from LicenseDeactivateConfirmListener when the positive button is pressed,
 * and that listener receives the deactivate button, key input, status view, masked-key view and
 * activity. Cancel passes a null listener, so the dialog just closes and nothing changes.
 */
package app.license;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

public final class LicenseDeactivateClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final Button deactivateButton;
    public final EditText input;
    public final TextView maskedKeyView;
    public final TextView statusText;

    public LicenseDeactivateClickListener(Button deactivateButton, EditText input, TextView statusText, TextView maskedKeyView, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.statusText = statusText;
        this.input = input;
        this.maskedKeyView = maskedKeyView;
        this.deactivateButton = deactivateButton;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        TextView statusText = this.statusText;
        EditText input = this.input;
        TextView maskedKeyView = this.maskedKeyView;
        Button deactivateButton = this.deactivateButton;
        // Only the deactivate button is handed on, not an activate button.
        new AlertDialog.Builder(mainActivity).setMessage(mainActivity.getString(R.string.license_confirm_deactivate)).setPositiveButton(mainActivity.getString(R.string.deactivate_license), new LicenseDeactivateConfirmListener(deactivateButton, input, statusText, maskedKeyView, mainActivity)).setNegativeButton(mainActivity.getString(R.string.cancel), null).show();
    }
}
