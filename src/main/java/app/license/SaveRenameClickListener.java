/*
 * Handles the OK button of two text-entry dialogs, with the mode set by the constructor used. Mode
 * 0 starts synthesizing the stored text into a timestamped WAV file in the activity's audio
 * directory, disables the play, save and share buttons and marks the activity as generating;
 * completion is not awaited here. Mode 1 renames a saved button in the store by id and redraws the
 * library. A blank entry falls back to the default button name resource for a new button, and to
 * the old name for a rename.
 */
package app.license;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import app.audio.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;

public final class SaveRenameClickListener implements DialogInterface.OnClickListener {

    public final EditText input;

    // The text to synthesize (mode 0) or the button being renamed (mode 1)
    public final Object payload;

    /**
     * 0 when built with a label (synthesize and save), 1 when built with a button (rename).
     */
    public final int mode;

    public final MainActivity activity;

    public SaveRenameClickListener(EditText editText, MainActivity mainActivity, SavedSpeechButton savedSpeechButton) {
        this.mode = 1;
        this.input = editText;
        this.activity = mainActivity;
        this.payload = savedSpeechButton;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String name;
        MainActivity mainActivity = this.activity;
        Object payload = this.payload;
        EditText editText = this.input;
        switch (this.mode) {
            case 0:
                String typedName = editText.getText().toString();
                // Trimming before the blank check makes a name of only spaces count as empty; "
                // Hi  " becomes "Hi".
                String trimmedName = StringsKt.trim(typedName).toString();
                if (StringsKt.isBlank(trimmedName)) {
                    String string = mainActivity.getString(R.string.default_button_name);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    name = string;
                } else {
                    name = trimmedName;
                }
                // Voice settings are applied before synthesis starts, so the file uses the current
                // ones.
                mainActivity.applyVoiceSettings();
                MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    // The current player, if there is one, is handed to releasePlayer before the
                    // new audio is made.
                    FileUtils.releasePlayer(mediaPlayer);
                }
                TextToSpeech textToSpeech = mainActivity.tts;
                if (textToSpeech != null) {
                    // Any speech in progress is stopped before the file request is queued.
                    textToSpeech.stop();
                    // mkdirs returns false without an error when the directory already exists, and
                    // that result is ignored.
                    mainActivity.getAudioDir().mkdirs();
                    // The name embeds the current time in milliseconds; at time 1000 the file is
                    // robot_audio_1000.wav.
                    final File file = new File(mainActivity.getAudioDir(), "robot_audio_" + System.currentTimeMillis() + ".wav");
                    // lastAudioName keeps the chosen name while the audio is produced;
                    // AudioResultRunnable resets it to null once the button is stored.
                    mainActivity.lastAudioName = name;
                    // generating stays true and the buttons stay disabled until a later result
                    // path resets them; AudioResultRunnable clears the flag on success.
                    mainActivity.generating = true;
                    View view = mainActivity.playButton;
                    if (view != null) {
                        view.setEnabled(false);
                        View view2 = mainActivity.saveButton;
                        if (view2 != null) {
                            view2.setEnabled(false);
                            View view3 = mainActivity.shareButton;
                            if (view3 != null) {
                                view3.setEnabled(false);
                                TextView textView = mainActivity.statusText;
                                if (textView != null) {
                                    textView.setText(mainActivity.getString(R.string.status_generating));
                                    TextToSpeech textToSpeech2 = mainActivity.tts;
                                    if (textToSpeech2 != null) {
                                        Bundle bundle = new Bundle();
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("robot_library:");
                                        // The utterance id joins the prefix and the absolute path;
                                        // for a file at /a/b.wav the id is robot_library:/a/b.wav.
                                        sb.append(file.getAbsolutePath());
                                        // A return of ERROR means the request was refused at once;
                                        // otherwise the result arrives later through callbacks.
                                        if (textToSpeech2.synthesizeToFile((String) payload, bundle, file, sb.toString()) == TextToSpeech.ERROR) {
                                            mainActivity.onGenerationError();
                                            return;
                                        }
                                        return;
                                    }
                                    Intrinsics.throwUninitializedPropertyAccessException("tts");
                                    throw null;
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("statusText");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("shareButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("saveButton");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("playButton");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tts");
                throw null;
            default:
                // The rename path trims the same way as the name for a new button.
                String typedNewName = editText.getText().toString();
                String newName = StringsKt.trim(typedNewName).toString();
                boolean isBlank = StringsKt.isBlank(newName);
                SavedSpeechButton savedSpeechButton = (SavedSpeechButton) payload;
                if (isBlank) {
                    // A blank rename keeps the old name, yet the store is still rewritten below.
                    newName = savedSpeechButton.name;
                }
                SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                if (speechLibraryStore != null) {
                    Intrinsics.checkNotNullParameter(newName, "newName");
                    // The stored entry is found by id, and only the first match is renamed.
                    final ArrayList loadButtons = speechLibraryStore.loadButtons();
                    SavedSpeechButton stored = null;
                    for (Object item : loadButtons) {
                        if (((SavedSpeechButton) item).id.equals(savedSpeechButton.id)) {
                            stored = (SavedSpeechButton) item;
                            break;
                        }
                    }
                    // If no entry has the id, nothing changes, but the list is still saved back.
                    if (stored != null) {
                        stored.name = newName;
                    }
                    speechLibraryStore.saveButtons(loadButtons);
                    mainActivity.refreshLibrary(!mainActivity.reorderMode);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                throw null;
        }
    }

    /**
     * In this constructor label is the text to synthesize, not the button name; the name comes
     * from the dialog's input.
     */
    public SaveRenameClickListener(MainActivity mainActivity, String label, EditText editText) {
        this.mode = 0;
        this.activity = mainActivity;
        this.payload = label;
        this.input = editText;
    }
}
