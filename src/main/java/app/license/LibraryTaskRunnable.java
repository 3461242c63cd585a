package app.license;

import android.widget.Button;
import android.widget.TextView;

import com.obmeren.app.MainActivity;

import app.audio.FileUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Either shows a license result (mode 0) or converts a generated audio file into the library (mode
 * 1).
 */
public final class LibraryTaskRunnable implements Runnable {
    // 0: show a license result; 1: import a generated audio file into the library
    public final int mode;

    public final Object stateOrSource;

    public final Object viewOrTarget;

    public final MainActivity activity;

    public final Object buttonOrName;

    public LibraryTaskRunnable(MainActivity mainActivity, LicenseState licenseState, TextView textView, Button button) {
        this.mode = 0;
        this.activity = mainActivity;
        this.stateOrSource = licenseState;
        this.viewOrTarget = textView;
        this.buttonOrName = button;
    }

    /**
     * Source file, temporary target, activity and the name for the new button.
     */
    public LibraryTaskRunnable(File file, File file2, MainActivity mainActivity, String str) {
        this.mode = 1;
        this.stateOrSource = file;
        this.viewOrTarget = file2;
        this.activity = mainActivity;
        this.buttonOrName = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj = this.viewOrTarget;
        Object obj2 = this.stateOrSource;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                LicenseState licenseState = (LicenseState) obj2;
                mainActivity.applyLicense(licenseState);
                String licenseText = mainActivity.licenseText(licenseState);
                ((TextView) obj).setText(licenseText);
                ((Button) this.buttonOrName).setEnabled(true);
                return;
            default:
                File file = (File) obj2;
                File file2 = (File) obj;
                try {
                    // The conversion and import can fail; both files are deleted on success and on
                    // failure, so no temporary audio is left behind.
                    FileUtils.convertWavToAac(file, file2);
                    SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                    if (speechLibraryStore != null) {
                        // The button is imported from the converted file, which is deleted once
                        // the import returns.
                        SavedSpeechButton importAudioFile = speechLibraryStore.importAudioFile((String) this.buttonOrName, file2);
                        file2.delete();
                        file.delete();
                        mainActivity.runOnUiThread(new AudioResultRunnable(mainActivity, importAudioFile, 1));
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                    throw null;
                } catch (Exception unused) {
                    file2.delete();
                    file.delete();
                    // Failures are reported on the UI thread through the generation error path.
                    mainActivity.runOnUiThread(new StatusRunnable(mainActivity, 1));
                    return;
                }
        }
    }
}
