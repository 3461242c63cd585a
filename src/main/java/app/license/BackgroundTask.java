/*
 * Performs one license request or one audio step, chosen by kind. The three license kinds share
 * one path: post to the server, get a LicenseState, and turn any thrown error into a
 * LicenseFailure that licenseManager.fallbackLicense replaces. The resulting state is then stored
 * on the manager, saved, and passed to the callback on the thread running this task. In the audio
 * kinds, the default checks a generated file and hands it to a LibraryTaskRunnable thread, while
 * kind 3, which PlaybackTask starts, converts a file and posts the outcome to the UI thread.
 */
package app.license;

import android.content.SharedPreferences;

import com.obmeren.app.MainActivity;

import java.io.File;

import callbacks.ResultCallback;
import kotlin.io.FilesKt;
import result.LicenseFailure;
import result.LicenseResults;
import kotlin.jvm.internal.Intrinsics;
import storage.LicenseStore;
import kotlin.text.StringsKt;
import app.audio.FileUtils;

/**
 * Runnable whose behaviour is picked by kind: 0 checks, 1 activates, 2 deactivates a license key,
 * 3 converts a generated file to its target, and any other value starts conversion of a finished
 * audio file.
 */
public final class BackgroundTask implements Runnable {
    /**
     * The three-argument constructor sets 4, which reaches the default case.
     */
    public final int kind;
    /**
     * The fields owner, argument and extra hold different types for each kind and are cast in run,
     * so a mismatched kind throws ClassCastException. For kinds 0 to 2 they are the manager, the
     * key and the callback; for kind 3 they are the source file, the activity and the target file.
     */
    public final Object owner;
    public final Object argument;
    public final Object extra;

    public BackgroundTask(MainActivity mainActivity, String path, String extra) {
        this.kind = 4;
        this.owner = mainActivity;
        this.argument = path;
        this.extra = extra;
    }

    /**
     * Parameters come in the order owner, extra, argument, kind. For example, new
     * BackgroundTask(manager, callback, key, 1) stores the callback in extra and the key in
     * argument.
     */
    public BackgroundTask(Object owner, Object extra, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.argument = argument;
    }

    @Override
    public final void run() {
        LicenseState fallbackLicense;
        Object result;
        switch (this.kind) {
            case 0: {
                LicenseManager licenseManager = (LicenseManager) this.owner;
                ResultCallback resultCallback = (ResultCallback) this.extra;
                String key = (String) this.argument;
                try {
                    // The boolean given to buildRequestBody is true only for a check; the activate
                    // and deactivate cases pass false.
                    result = LicenseManager.parseLicense(LicenseManager.post("/licenses/check", licenseManager.buildRequestBody(key, true)));
                } catch (Throwable e) {
                    result = new LicenseFailure(e);
                }
                Throwable failure = LicenseResults.failureOf(result);
                // The state that is stored and reported is always a LicenseState: the parsed one
                // on success, or the manager's fallback for the failure.
                fallbackLicense = (LicenseState) (failure != null ? licenseManager.fallbackLicense(failure) : result);
                licenseManager.license = fallbackLicense;
                licenseManager.saveLicense(fallbackLicense);
                resultCallback.onResult(fallbackLicense);
                return;
            }
            case 1: {
                LicenseManager licenseManager = (LicenseManager) this.owner;
                LicenseUpdateCallback activationCallback = (LicenseUpdateCallback) this.extra;
                String key = (String) this.argument;
                try {
                    result = LicenseManager.parseLicense(LicenseManager.post("/licenses/activate", licenseManager.buildRequestBody(key, false)));
                    SharedPreferences preferences = licenseManager.preferences;
                    Intrinsics.checkNotNullExpressionValue(preferences, "preferences");
                    // The key is saved only after the activation reply parses; if post or
                    // parseLicense throws, the store is untouched.
                    new LicenseStore(preferences).save(key);
                } catch (Throwable e) {
                    result = new LicenseFailure(e);
                }
                Throwable failure = LicenseResults.failureOf(result);
                fallbackLicense = (LicenseState) (failure != null ? licenseManager.fallbackLicense(failure) : result);
                licenseManager.license = fallbackLicense;
                licenseManager.saveLicense(fallbackLicense);
                activationCallback.onResult(fallbackLicense);
                return;
            }
            case 2: {
                LicenseManager licenseManager = (LicenseManager) this.owner;
                LicenseCallback deactivateCallback = (LicenseCallback) this.extra;
                String key = (String) this.argument;
                try {
                    LicenseManager.post("/licenses/deactivate", licenseManager.buildRequestBody(key, false));
                    // Local license data is cleared only after the deactivate call returns without
                    // throwing; the reply body is not read.
                    licenseManager.clearLicense();
                    // Mask 2043 sets every default bit except 4 and 2048. The state therefore has
                    // usable and valid false, an empty license type, null expiry, ids and token,
                    // and zero times, and it keeps status required and message deactivated.
                    result = new LicenseState(false, false, "required", null, false, null, null, null, 0L, 0L, "deactivated", 2043);
                } catch (Throwable e) {
                    result = new LicenseFailure(e);
                }
                Throwable failure = LicenseResults.failureOf(result);
                fallbackLicense = (LicenseState) (failure != null ? licenseManager.fallbackLicense(failure) : result);
                licenseManager.license = fallbackLicense;
                licenseManager.saveLicense(fallbackLicense);
                deactivateCallback.onResult(fallbackLicense);
                return;
            }
            case 3: {
                File source = (File) this.owner;
                File target = (File) this.extra;
                MainActivity mainActivity = (MainActivity) this.argument;
                try {
                    FileUtils.convertWavToAac(source, target);
                    // A missing or zero-length target counts as a failed conversion, so the source
                    // is never deleted unless the conversion produced data.
                    if (!target.isFile() || target.length() <= 0L) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The source is deleted only once a non-empty target exists, and
                    // AudioResultRunnable then reports the target on the UI thread.
                    source.delete();
                    mainActivity.runOnUiThread(new AudioResultRunnable(mainActivity, target, 0));
                } catch (Exception e) {
                    // On any Exception, including the failed check above, the partial target is
                    // removed and the source is kept, and StatusRunnable reports on the UI thread.
                    target.delete();
                    mainActivity.runOnUiThread(new StatusRunnable(mainActivity, 0));
                }
                return;
            }
            default: {
                String path = (String) this.argument;
                File file = new File(path);
                MainActivity mainActivity = (MainActivity) this.owner;
                // Nothing happens unless generating is still set and extra is non-blank. When both
                // hold, a missing or empty file ends the generation with an error.
                if (mainActivity.generating) {
                    String extra = (String) this.extra;
                    if (extra != null && !StringsKt.isBlank(extra)) {
                        if (file.isFile() && file.length() > 0L) {
                            File parentFile = file.getParentFile();
                            // The target keeps the base name in the same folder, so clip.wav
                            // becomes clip.m4a.
                            String fileName = FilesKt.getNameWithoutExtension(file).concat(".m4a");
                            File target = new File(parentFile, fileName);
                            LibraryTaskRunnable audioConverter = new LibraryTaskRunnable(file, target, mainActivity, extra);
                            new Thread(audioConverter).start();
                        } else {
                            mainActivity.onGenerationError();
                        }
                    }
                }
                return;
            }
        }
    }
}
