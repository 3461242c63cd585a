/*
 * Takes a license result and posts a LibraryTaskRunnable in its mode 0 to the UI thread; that
 * runnable applies the state, shows the state's text in the status view and re-enables the button.
 */
package app.license;

import android.widget.Button;
import android.widget.TextView;

import com.obmeren.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import callbacks.ResultCallback;

public final class LicenseResultHandler implements ResultCallback {

    public final TextView statusView;

    public final Button button;

    public final MainActivity activity;

    public LicenseResultHandler(Button button, TextView textView, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.statusView = textView;
        this.button = button;
    }

    @Override // s.ResultCallback
    public final Object onResult(Object obj) {
        LicenseState licenseState = (LicenseState) obj;
        // A null result fails here with an exception, so nothing is posted.
        Intrinsics.checkNotNullParameter(licenseState, "result");
        this.activity.runOnUiThread(new LibraryTaskRunnable(this.activity, licenseState, this.statusView, this.button));
        return Unit.INSTANCE;
    }
}
