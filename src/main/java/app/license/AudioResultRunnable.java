/*
 * Finishes a background audio job on the activity, with the mode choosing the job. Mode 0 takes a
 * generated File and offers it through a share chooser; any other mode takes a SavedSpeechButton
 * and refreshes the library after it was stored. Both paths do nothing if the activity is
 * finishing or destroyed, and both clear the activity's generating flag and update its status text
 * and buttons. In mode 0, a failure while building the URI, touching the views or starting the
 * chooser falls back to onGenerationError.
 */
package app.license;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class AudioResultRunnable implements Runnable {
    // 0: share a generated audio file; otherwise: report a button saved to the library
    public final int mode;

    /**
     * Its type depends on mode: a File for mode 0, a SavedSpeechButton otherwise; a payload of the
     * wrong type fails its cast in run.
     */
    public final Object payload;

    public final MainActivity activity;

    public AudioResultRunnable(MainActivity mainActivity, Object payload, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object payload = this.payload;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                File file = (File) payload;
                // All UI work is skipped when the activity is already going away, because the
                // status views and startActivity would act on a closing screen.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    try {
                        // The authority is the package name plus ".fileprovider", so it must match
                        // the provider declared for this app; a file outside that provider's
                        // configured paths makes getUriForFile throw, and the catch reports it
                        // through onGenerationError.
                        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file);
                        // Only a content URI is shared; any other scheme is thrown as an exception
                        // and takes the same error path.
                        if (!Intrinsics.areEqual(uri.getScheme(), "content")) {
                            throw new IllegalStateException("URI de archivo no segura");
                        }
                        TextView textView = mainActivity.statusText;
                        if (textView != null) {
                            textView.setText(mainActivity.getString(R.string.status_audio_ready));
                            // generating is cleared only once statusText is found, so the ready
                            // status and the re-enabled share and play buttons appear together.
                            mainActivity.generating = false;
                            View view = mainActivity.shareButton;
                            if (view != null) {
                                view.setEnabled(true);
                                View view2 = mainActivity.playButton;
                                if (view2 != null) {
                                    view2.setEnabled(true);
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("audio/mp4");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    intent.setClipData(ClipData.newUri(mainActivity.getContentResolver(), mainActivity.getString(R.string.share_clip_label), uri));
                                    // The flag grants the receiving app read access to the shared
                                    // URI; without it the target cannot open the file.
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.share_title)));
                                    return;
                                }
                                // An unset lateinit view raises
                                // UninitializedPropertyAccessException, a RuntimeException; inside
                                // this try it is caught and reported as a generation error instead
                                // of ending the app.
                                Intrinsics.throwUninitializedPropertyAccessException("playButton");
                                throw null;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("shareButton");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("statusText");
                        throw null;
                    } catch (Exception unused) {
                        mainActivity.onGenerationError();
                        return;
                    }
                }
                return;
            default:
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                    if (speechLibraryStore != null) {
                        // The item list is reloaded from the store rather than patched, so it
                        // reflects whatever the import wrote.
                        mainActivity.libraryItems = speechLibraryStore.loadButtons();
                        mainActivity.generating = false;
                        // lastAudioName is reset to null once the button exists in the store.
                        mainActivity.lastAudioName = null;
                        mainActivity.updateButtons();
                        TextView textView2 = mainActivity.statusText;
                        if (textView2 != null) {
                            textView2.setText(mainActivity.getString(R.string.button_saved));
                            // The toast shows the name taken from the payload; this cast is
                            // outside any try, so a payload that is not a SavedSpeechButton throws
                            // here.
                            Toast.makeText(mainActivity, ((SavedSpeechButton) payload).name, Toast.LENGTH_SHORT).show();
                            // The argument is the negation of reorderMode: false while reordering,
                            // true otherwise.
                            mainActivity.refreshLibrary(!mainActivity.reorderMode);
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("statusText");
                        throw null;
                    }
                    // This branch has no catch, so a missing store or status view ends in
                    // UninitializedPropertyAccessException on the thread that runs this.
                    Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                    throw null;
                }
                return;
        }
    }
}
