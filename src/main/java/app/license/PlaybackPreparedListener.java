/*
 * Starts a prepared MediaPlayer and shows the played item's name in the status text. Playback
 * starts before the status update, so a missing statusText throws after start has already been
 * called.
 */
package app.license;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MainActivity activity;

    public final SavedSpeechButton item;

    public PlaybackPreparedListener(MainActivity mainActivity, SavedSpeechButton savedSpeechButton) {
        this.activity = mainActivity;
        this.item = savedSpeechButton;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // start is valid here because this callback fires only once the player has reached the
        // prepared state.
        mediaPlayer.start();
        TextView textView = this.activity.statusText;
        if (textView != null) {
            textView.setText(this.item.name);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            throw null;
        }
    }
}
