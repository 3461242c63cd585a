/*
 * Handles drag and drop over the library while buttons are reordered. It accepts a drag only in
 * reorder mode, passes each location update and its view to onLibraryDrag, and calls stopScrolling
 * when the drag drops, ends or leaves the view.
 */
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
        // When the start event returns false because reorder mode is off, Android sends this view
        // no further events for that drag, so the branches below run only while reordering.
        int action = dragEvent.getAction();
        MainActivity mainActivity = this.activity;
        // Auto-scroll stops on drop, end and exit, and every action except start returns true.
        if (action != DragEvent.ACTION_DRAG_STARTED) {
            if (action != DragEvent.ACTION_DRAG_LOCATION) {
                if (action == DragEvent.ACTION_DROP || action == DragEvent.ACTION_DRAG_ENDED || action == DragEvent.ACTION_DRAG_EXITED) {
                    mainActivity.stopScrolling();
                }
            } else {
                // A location event must come with its view; a null view throws before
                // onLibraryDrag is called.
                Intrinsics.checkNotNull(view);
                mainActivity.onLibraryDrag(view, dragEvent);
            }
            // Other actions, such as ACTION_DRAG_ENTERED, do nothing and still return true.
            return true;
        }
        // A drag is only accepted while reordering.
        return mainActivity.reorderMode;
    }
}
