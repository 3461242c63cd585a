/*
 * Moves TextToSpeech progress callbacks, which arrive off the main thread, onto the UI thread.
 * Each callback picks a follow-up task by utterance id: robot_speech for plain speaking, and the
 * prefixes robot_share: and robot_library: for jobs whose remaining suffix is passed on. Every
 * error goes to PlaybackTask regardless of its id.
 */
package app.license;

import android.speech.tts.UtteranceProgressListener;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public TtsProgressListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onDone(String str) {
        MainActivity mainActivity = this.activity;
        if (Intrinsics.areEqual(str, "robot_speech")) {
            mainActivity.runOnUiThread(new StatusRunnable(mainActivity, 2));
        } else if (str != null && str.startsWith("robot_share:")) {
            // Only the part after the prefix is passed on, so robot_share:abc hands over abc.
            mainActivity.runOnUiThread(new PlaybackTask(mainActivity, StringsKt.removePrefix(str, "robot_share:")));
        } else if (str != null && str.startsWith("robot_library:")) {
            // lastAudioName is read when synthesis finishes, not when it was requested.
            mainActivity.runOnUiThread(new BackgroundTask(mainActivity, StringsKt.removePrefix(str, "robot_library:"), mainActivity.lastAudioName));
        }
    }

    public final void onError(String str) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new PlaybackTask(str, mainActivity));
    }

    /**
     * This overload also receives an error code, which is ignored; it is handled the same as the
     * one-argument form.
     */
    public final void onError(String str, int i) {
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new PlaybackTask(str, mainActivity));
    }

    public final void onStart(String str) {
        // Start events for the share and library ids produce no UI update.
        if (Intrinsics.areEqual(str, "robot_speech")) {
            MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new StatusRunnable(mainActivity, 3));
        }
    }
}
