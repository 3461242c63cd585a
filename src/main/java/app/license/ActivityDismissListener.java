/*
 * Calls updateButtons on the held activity whenever a dialog this listener is attached to is
 * dismissed, so the main screen's buttons match the state left by that dialog.
 */
package app.license;

import android.content.DialogInterface;

import com.obmeren.app.MainActivity;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public ActivityDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.updateButtons();
    }
}
