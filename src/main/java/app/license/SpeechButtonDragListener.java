/*
 * Handles drag events for each library button: it gives hover feedback and performs reordering.
 * The dragged item's id arrives as the drag's local state, which SpeechButtonLongClickListener
 * supplies when it starts the drag. On a drop in reorder mode, the source and target positions are
 * found in the activity's libraryItems by id, and the item is moved. Its id is then recorded as
 * reorderItemName and the list is redrawn. Auto-scroll is stopped on both drop and drag end.
 */
package app.license;

import android.view.DragEvent;
import android.view.View;

import com.obmeren.app.MainActivity;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class SpeechButtonDragListener implements View.OnDragListener {
    public final MainActivity activity;
    public final SavedSpeechButton button;

    public SpeechButtonDragListener(MainActivity mainActivity, SavedSpeechButton savedSpeechButton) {
        this.activity = mainActivity;
        this.button = savedSpeechButton;
    }

    public final boolean onDrag(View view, DragEvent dragEvent) {
        // Returning true for every action, including ACTION_DRAG_STARTED, signs this view up for
        // later events. As a result, each button receives ACTION_DRAG_ENDED and can reset its
        // alpha.
        int action = dragEvent.getAction();
        MainActivity mainActivity = this.activity;
        SavedSpeechButton savedSpeechButton = this.button;
        // Location updates go to the activity, which decides auto-scrolling.
        if (action != DragEvent.ACTION_DRAG_LOCATION) {
            if (action != DragEvent.ACTION_DROP) {
                if (action != DragEvent.ACTION_DRAG_ENDED) {
                    if (action != DragEvent.ACTION_DRAG_ENTERED) {
                        if (action == DragEvent.ACTION_DRAG_EXITED) {
                            view.setAlpha(1.0f);
                        }
                    } else if (!Intrinsics.areEqual(dragEvent.getLocalState(), savedSpeechButton.id)) {
                        view.setAlpha(0.62f);
                    }
                } else {
                    mainActivity.stopScrolling();
                    view.setAlpha(1.0f);
                }
            } else {
                mainActivity.stopScrolling();
                view.setAlpha(1.0f);
                Object localState = dragEvent.getLocalState();
                // A local state that is not a String counts as no dragged id, so the drop reorders
                // nothing.
                String draggedId = localState instanceof String ? (String) localState : null;
                if (mainActivity.reorderMode && draggedId != null) {
                    // Move the dragged button to the position of the button it was dropped on.
                    Iterator<SavedSpeechButton> it = mainActivity.libraryItems.iterator();
                    // This is a linear search by id; -1 marks an id that is not in the list.
                    int fromIndex = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            fromIndex = -1;
                            break;
                        } else if (it.next().id.equals(draggedId)) {
                            break;
                        } else {
                            fromIndex++;
                        }
                    }
                    Iterator<SavedSpeechButton> it2 = mainActivity.libraryItems.iterator();
                    int toIndex = 0;
                    while (true) {
                        if (!it2.hasNext()) {
                            toIndex = -1;
                            break;
                        } else if (it2.next().id.equals(savedSpeechButton.id)) {
                            break;
                        } else {
                            toIndex++;
                        }
                    }
                    // Dropping a button on itself, or on an id that is no longer listed, changes
                    // nothing.
                    if (fromIndex >= 0 && toIndex >= 0 && fromIndex != toIndex) {
                        // For [A,B,C,D], dropping A on C removes index 0 and inserts at 2, giving
                        // [B,C,A,D], so A lands after C. Dropping D on B removes index 3 and
                        // inserts at 1, giving [A,D,B,C], so D lands before B.
                        SavedSpeechButton moved = (SavedSpeechButton) mainActivity.libraryItems.remove(fromIndex);
                        mainActivity.libraryItems.add(toIndex, moved);
                        // reorderItemName gates which button SpeechButtonLongClickListener lets
                        // start a drag, so the moved button stays the draggable one.
                        mainActivity.reorderItemName = moved.id;
                        mainActivity.refreshLibrary(false);
                    }
                    // The drop is reported as handled even when nothing moved.
                    return true;
                }
            }
        } else {
            Intrinsics.checkNotNull(view);
            mainActivity.onLibraryDrag(view, dragEvent);
        }
        return true;
    }
}
