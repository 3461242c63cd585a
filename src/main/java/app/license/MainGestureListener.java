/*
 * Turns horizontal flings into navigation between the activity's library and its main panel, and
 * ignores mostly vertical or short swipes.
 */
package app.license;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public MainGestureListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Returning true from onDown makes GestureDetector keep tracking the gesture; returning false
     * here would mean onFling is never delivered.
     */
    public final boolean onDown(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        return true;
    }

    public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(end, "end");
        // With no start event there is no distance to measure, so the fling is not consumed.
        if (start == null) {
            return false;
        }
        float x = end.getX() - start.getX();
        float y = end.getY() - start.getY();
        // The swipe needs more than 120 px of horizontal travel, and that travel must be over 1.2
        // times the vertical travel. For example, dx -200 and dy 100 passes, because 200 > 120 and
        // 200 > 120, and shows the library. dx 130 and dy 110 fails, because 130 <= 132.
        if (Math.abs(x) <= 120.0f || Math.abs(x) <= Math.abs(y) * 1.2f) {
            return false;
        }
        MainActivity mainActivity = this.activity;
        if (x < 0.0f) {
            mainActivity.showLibrary();
        } else {
            mainActivity.showMainPanel();
        }
        return true;
    }
}
