/*
 * Runs one status update on the activity, chosen by mode. Modes 0 and 1 report a generation error
 * unless the activity is finishing or destroyed. Mode 2 sets the ready text and any other value
 * sets the playing text, both without that lifecycle check.
 */
package app.license;

import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class StatusRunnable implements Runnable {
    // 0 and 1: report a generation error; 2: show "ready"; otherwise: show "playing"
    public final int mode;

    public final MainActivity activity;

    public StatusRunnable(MainActivity mainActivity, int i) {
        this.mode = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            // Cases 0 and 1 run identical code; both call onGenerationError only while the
            // activity is still alive.
            case 0:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    mainActivity.onGenerationError();
                    return;
                }
                return;
            case 1:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    mainActivity.onGenerationError();
                    return;
                }
                return;
            case 2:
                // Unlike the error modes, this branch has no lifecycle check, and an unset
                // statusText throws UninitializedPropertyAccessException.
                TextView textView = mainActivity.statusText;
                if (textView != null) {
                    textView.setText(mainActivity.getString(R.string.status_ready));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
            default:
                // Any mode above 2, or below 0, ends here and shows the playing text.
                TextView textView2 = mainActivity.statusText;
                if (textView2 != null) {
                    textView2.setText(mainActivity.getString(R.string.status_playing));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
        }
    }
}
