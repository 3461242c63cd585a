/*
 * Plays the saved audio of one library button when it is clicked. The click does nothing in
 * reorder mode or when requireLicense returns false. If the button's file is missing or empty, the
 * list is reloaded from SpeechLibraryStore and redrawn instead. Otherwise speech is stopped, the
 * previous MediaPlayer is released, and a new player is prepared asynchronously with prepared,
 * completion and error listeners. The new player is kept on the activity so the next click can
 * release it.
 */
package app.license;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;

import com.obmeren.app.MainActivity;

import java.io.File;

import app.audio.FileUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SpeechButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final SavedSpeechButton button;

    public SpeechButtonClickListener(MainActivity mainActivity, SavedSpeechButton savedSpeechButton) {
        this.activity = mainActivity;
        this.button = savedSpeechButton;
    }

    @Override
    public final void onClick(View view) {
        try {
            MainActivity mainActivity = this.activity;
            // The && short-circuits, so requireLicense is not called at all during reorder mode.
            if (!mainActivity.reorderMode && mainActivity.requireLicense()) {
                SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                if (speechLibraryStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                    throw null;
                }
                File file = new File(speechLibraryStore.audioDir, this.button.fileName);
                // This is the same test that loadButtons uses to keep an entry, so the reload
                // below drops this button from libraryItems.
                if (!file.isFile() || file.length() <= 0) {
                    // The audio file is missing, so reload the library from storage instead.
                    SpeechLibraryStore speechLibraryStore2 = mainActivity.libraryStore;
                    if (speechLibraryStore2 != null) {
                        mainActivity.libraryItems = speechLibraryStore2.loadButtons();
                        // reorderMode is false on this path, so refreshLibrary always receives
                        // true here.
                        mainActivity.refreshLibrary(!mainActivity.reorderMode);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                    throw null;
                }
                TextToSpeech textToSpeech = mainActivity.tts;
                if (textToSpeech != null) {
                    // Stopping text-to-speech first keeps synthesized speech and file playback
                    // from overlapping.
                    textToSpeech.stop();
                    MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                    if (mediaPlayer != null) {
                        FileUtils.releasePlayer(mediaPlayer);
                    }
                    MediaPlayer mediaPlayer2 = new MediaPlayer();
                    mediaPlayer2.setDataSource(file.getAbsolutePath());
                    mediaPlayer2.setOnPreparedListener(new PlaybackPreparedListener(mainActivity, this.button));
                    mediaPlayer2.setOnCompletionListener(new PlaybackCompletionListener(mainActivity));
                    mediaPlayer2.setOnErrorListener(new PlaybackErrorListener(mainActivity));
                    // prepareAsync returns at once, and the player is handed to the prepared
                    // listener once it is ready. Playback does not happen on this call.
                    mediaPlayer2.prepareAsync();
                    mainActivity.mediaPlayer = mediaPlayer2;
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("tts");
                throw null;
            }
        } catch (Throwable th) {
            // Checked exceptions, such as the IOException from setDataSource, are rethrown
            // unchanged without being declared.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is unchecked because of erasure, so any Throwable passes through as is. The
     * RuntimeException return type only lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
