/*
 * Reports a media player error by showing the playback error string in the status text; the what
 * and extra codes are not read.
 */
package app.license;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        TextView textView = activity.statusText;
        if (textView != null) {
            textView.setText(activity.getString(R.string.error_playback));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("statusText");
        throw null;
    }
}
