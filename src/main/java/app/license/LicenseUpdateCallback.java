/*
 * Passes a license result to the UI thread as a LicenseViewRunnable, which applies it, updates the
 * status and masked-key views, sets both buttons and clears the key input when the license is
 * usable. The callback itself changes no views; it only copies its fields into the runnable.
 */
package app.license;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import callbacks.ResultCallback;

public final class LicenseUpdateCallback implements ResultCallback {

    public final TextView statusView;

    public final Button primaryButton;

    public final MainActivity activity;

    public final TextView maskedKeyView;

    public final Button keyButton;

    public final EditText keyInput;

    /**
     * The parameter order differs from the fields: the first button becomes primaryButton and the
     * second keyButton; the first text view becomes the status view and the second the masked key
     * view.
     */
    public LicenseUpdateCallback(Button button, Button button2, EditText editText, TextView textView, TextView textView2, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.statusView = textView;
        this.primaryButton = button;
        this.keyButton = button2;
        this.maskedKeyView = textView2;
        this.keyInput = editText;
    }

    @Override // s.ResultCallback
    public final Object onResult(Object obj) {
        LicenseState licenseState = (LicenseState) obj;
        // A null result fails here with an exception before any view work is posted.
        Intrinsics.checkNotNullParameter(licenseState, "result");
        TextView textView = this.statusView;
        Button button = this.primaryButton;
        Button button2 = this.keyButton;
        TextView textView2 = this.maskedKeyView;
        EditText editText = this.keyInput;
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new LicenseViewRunnable(mainActivity, licenseState, textView, button, button2, textView2, editText));
        return Unit.INSTANCE;
    }
}
