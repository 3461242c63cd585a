/*
 * Handles selections for two spinners, chosen by kind. For the style spinner it copies the chosen
 * VoiceStyle's rate and pitch into the activity, moves both sliders to match, saves the
 * preferences and refreshes the labels. For the voice spinner it stores the selected voice's name
 * under the voice preference key, and ignores positions outside the voices list.
 */
package app.license;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.obmeren.app.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class StyleVoiceSpinnerListener implements AdapterView.OnItemSelectedListener {
    // 0: style spinner, otherwise: voice spinner.
    public final int kind;
    public final MainActivity activity;

    public StyleVoiceSpinnerListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // The first selection after firstRun is set is consumed without overwriting the
                // current rate and pitch.
                if (mainActivity.firstRun) {
                    // firstRun is cleared here, so every later style selection applies its preset.
                    mainActivity.firstRun = false;
                } else {
                    List styles = mainActivity.styles;
                    if (styles == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("styles");
                        throw null;
                    }
                    // The spinner position indexes styles directly, so the spinner items must
                    // follow the same order as the styles list.
                    VoiceStyle style = (VoiceStyle) styles.get(position);
                    float rate = mainActivity.speechRate = style.rate;
                    mainActivity.speechPitch = style.pitch;
                    ProgressBar speedSeekBar = mainActivity.speedSeekBar;
                    if (speedSeekBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("speedSeekBar");
                        throw null;
                    }
                    float scale = 100;
                    // This inverts the slider mapping. Progress is an int, so a rate of 1.234
                    // becomes round(73.4) = 73, which reads back as 1.23. A pitch of 1.0 becomes
                    // round(90.0) = 90.
                    speedSeekBar.setProgress(Math.round((rate - 0.5f) * scale));
                    ProgressBar pitchSeekBar = mainActivity.pitchSeekBar;
                    if (pitchSeekBar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("pitchSeekBar");
                        throw null;
                    }
                    pitchSeekBar.setProgress(Math.round((mainActivity.speechPitch - 0.1f) * scale));
                    // Preferences are saved after both sliders are set, with the newly chosen
                    // style position.
                    MainActivity.savePrefs(mainActivity, position);
                    mainActivity.updateSliderLabels();
                }
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                List voiceOptions = mainActivity.voices;
                // A null voices list fails here, before any index is used.
                Intrinsics.checkNotNullParameter(voiceOptions, "<this>");
                // The bounds check turns an out-of-range position into no option, so nothing is
                // saved for it.
                VoiceOption option = (VoiceOption) (position >= 0 && position < voiceOptions.size() ? voiceOptions.get(position) : null);
                if (option != null) {
                    mainActivity.getPrefs().edit().putString("voice", option.voice.getName()).apply();
                }
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
