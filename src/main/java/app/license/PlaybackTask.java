/*
 * Handles two speech outcomes for MainActivity, chosen by the order of the constructor arguments:
 * (activity, path) makes kind 1 and (path, activity) makes kind 0. Kind 0 reads path as an
 * utterance id and either ends a generation or shows a playback error. Kind 1 takes the finished
 * file at path and, while generating is set, starts a BackgroundTask of kind 3 to convert it, or
 * reports a generation error.
 */
package app.license;

import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable with two roles, picked by which constructor built it: kind 0 reports a speech failure
 * and kind 1 starts converting a finished file.
 */
public final class PlaybackTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String path;

    public PlaybackTask(MainActivity mainActivity, String path) {
        this.kind = 1;
        this.activity = mainActivity;
        this.path = path;
    }

    public PlaybackTask(String path, MainActivity mainActivity) {
        this.kind = 0;
        this.path = path;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        String path = this.path;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Ids starting with robot_share: or robot_library: end the generation through
                // onGenerationError. Any other id, including robot_speech or null, shows the
                // playback error.
                if ((path == null || !path.startsWith("robot_share:")) && (path == null || !path.startsWith("robot_library:"))) {
                    TextView textView = mainActivity.statusText;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusText");
                        throw null;
                    }
                    textView.setText(mainActivity.getString(R.string.error_playback));
                    return;
                } else {
                    mainActivity.onGenerationError();
                    return;
                }
            default:
                File file = new File(path);
                // When generating is no longer set, the file is left untouched. A missing or empty
                // file ends the generation with an error.
                if (mainActivity.generating) {
                    if (file.isFile() && file.length() > 0) {
                        // The target sits beside the source with the same base name, so x.wav
                        // gives x.m4a. BackgroundTask receives source, target and activity as
                        // owner, extra and argument.
                        File target = new File(file.getParentFile(), FilesKt.getNameWithoutExtension(file).concat(".m4a"));
                        // The conversion runs on its own thread so file I/O stays off the caller's
                        // thread.
                        new Thread(new BackgroundTask(file, target, mainActivity, 3)).start();
                    } else {
                        mainActivity.onGenerationError();
                    }
                }
                return;
        }
    }
}
