/*
 * Keeps the activity's speechRate and speechPitch in step with the two sliders. Whichever slider
 * moves, both are re-read, the labels are refreshed, and moves made by the user are saved along
 * with the style spinner's current position.
 */
package app.license;

import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SpeedPitchSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public SpeedPitchSeekBarListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        MainActivity mainActivity = this.activity;
        ProgressBar progressBar = mainActivity.speedSeekBar;
        if (progressBar != null) {
            // Rate is progress/100 + 0.5, so progress 0 gives 0.5 and 50 gives 1.0. Pitch is
            // progress/100 + 0.1, so progress 90 gives 1.0.
            mainActivity.speechRate = (progressBar.getProgress() / 100.0f) + 0.5f;
            ProgressBar progressBar2 = mainActivity.pitchSeekBar;
            if (progressBar2 != null) {
                mainActivity.speechPitch = (progressBar2.getProgress() / 100.0f) + 0.1f;
                mainActivity.updateSliderLabels();
                // Changes made in code, such as the setProgress calls in
                // StyleVoiceSpinnerListener, arrive with fromUser false and are not saved here.
                if (fromUser) {
                    AdapterView adapterView = mainActivity.styleSpinner;
                    if (adapterView != null) {
                        int selectedItemPosition = adapterView.getSelectedItemPosition();
                        // With no selection the position is negative, and it is saved as 0.
                        MainActivity.savePrefs(mainActivity, selectedItemPosition >= 0 ? selectedItemPosition : 0);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("styleSpinner");
                    throw null;
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("pitchSeekBar");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("speedSeekBar");
        throw null;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
