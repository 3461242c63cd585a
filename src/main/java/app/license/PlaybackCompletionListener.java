/*
 * When the media player finishes a clip, the status text is set back to the ready string. An unset
 * statusText throws UninitializedPropertyAccessException from inside the player's callback.
 */
package app.license;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MainActivity activity;

    public PlaybackCompletionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MainActivity mainActivity = this.activity;
        TextView textView = mainActivity.statusText;
        // statusText is a lateinit view, so it is checked before use.
        if (textView != null) {
            textView.setText(mainActivity.getString(R.string.status_ready));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("statusText");
            throw null;
        }
    }
}
