package app.license;

import android.content.Context;

import com.obmeren.app.MainActivity;

import java.io.File;

import callbacks.ResultCallback;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Passes a license result to the UI thread; kind 0 and any other value choose the display mode of
 * ApplyStateRunnable. As the lazy initializer of MainActivity, kind 1 gives the app's preferences
 * and kind 2 the folder for generated audio.
 */
public final class ResultDispatcher implements ResultCallback, Function0 {
    public final int kind;
    public final MainActivity activity;

    public ResultDispatcher(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object onResult(Object value) {
        MainActivity mainActivity = this.activity;
        LicenseState licenseState = (LicenseState) value;
        switch (this.kind) {
            case 0:
                // A null result fails here, before anything is posted to the UI thread.
                Intrinsics.checkNotNullParameter(licenseState, "result");
                mainActivity.runOnUiThread(new ApplyStateRunnable(mainActivity, licenseState, 0));
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter(licenseState, "result");
                mainActivity.runOnUiThread(new ApplyStateRunnable(mainActivity, licenseState, 1));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke() {
        if (this.kind == 1) {
            return this.activity.getSharedPreferences("robot_voice", Context.MODE_PRIVATE);
        }
        return new File(this.activity.getCacheDir(), "robot_audio");
    }
}
