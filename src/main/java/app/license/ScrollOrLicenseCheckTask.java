/*
 * Holds two self-rescheduling jobs in one Runnable class, chosen by kind. Kind 0 scrolls the
 * library view in steps while reorder mode is on and the activity's scrollDirection is nonzero. It
 * reposts itself on scrollHandler every 65 ms until it can no longer scroll or the condition
 * clears. Any other kind starts a license check when a key is stored, then reposts itself on
 * mainHandler one day later. Both jobs read their inputs from the activity fresh on each run, so
 * other code steers them by changing those fields.
 */
package app.license;

import android.view.View;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollOrLicenseCheckTask implements Runnable {
    // 0: library auto-scroll while dragging, otherwise: daily license check.
    public final int kind;
    public final MainActivity activity;

    public ScrollOrLicenseCheckTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // The sign of direction matches canScrollVertically: negative means up and
                // positive means down.
                int direction = mainActivity.scrollDirection;
                if (mainActivity.reorderMode && direction != 0) {
                    View scrollView = mainActivity.libraryScrollView;
                    // With no scroll view, the loop ends quietly without reposting.
                    if (scrollView == null) {
                        return;
                    }
                    if (!scrollView.canScrollVertically(direction)) {
                        // At the top or bottom edge, the activity is told to stop scrolling, and
                        // the loop is not reposted.
                        mainActivity.stopScrolling();
                        return;
                    }
                    View scrollView2 = mainActivity.libraryScrollView;
                    if (scrollView2 != null) {
                        // Each tick moves 22 dp. At one tick per 65 ms that is about 15.4 ticks
                        // and about 338 dp per second.
                        scrollView2.scrollBy(0, direction * mainActivity.dp(22));
                        mainActivity.scrollHandler.postDelayed(this, 65);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("libraryScrollView");
                    throw null;
                }
                // When reorder mode is off or the direction is 0, returning without a repost ends
                // the scroll loop.
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                LicenseManager licenseManager = mainActivity2.licenseClient;
                if (licenseManager != null && licenseManager.hasLicenseKey()) {
                    LicenseManager licenseManager2 = mainActivity2.licenseClient;
                    if (licenseManager2 != null) {
                        licenseManager2.checkLicense(new ResultDispatcher(mainActivity2, 3), false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("licenseClient");
                        throw null;
                    }
                }
                // 86400000 ms is 24 hours. The repost happens whether or not a key is stored, so
                // the daily check keeps running once it has started.
                mainActivity2.mainHandler.postDelayed(this, 86400000);
                return;
        }
    }
}
