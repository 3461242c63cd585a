package app.license;

import android.view.DragEvent;
import android.view.View;

import com.obmeren.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ReorderDragListener implements View.OnDragListener {
    public final MainActivity activity;

    public ReorderDragListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        MainActivity mainActivity = this.activity;
        // Drag actions: 1 started, 2 location, 3 drop, 4 ended and 6 exited; auto-scroll stops on
        // the last three, and every action except start returns true.
        if (action != 1) {
            if (action != 2) {
                if (action == 3 || action == 4 || action == 6) {
                    mainActivity.stopScrolling();
                }
            } else {
                Intrinsics.checkNotNull(view);
                mainActivity.onLibraryDrag(view, dragEvent);
            }
            return true;
        }
        // A drag is only accepted while reordering.
        return mainActivity.reorderMode;
    }
}
