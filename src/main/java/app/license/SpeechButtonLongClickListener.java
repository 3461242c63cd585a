package app.license;

import android.app.AlertDialog;
import android.content.ClipData;
import android.view.View;
import android.widget.Button;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

/**
 * Handles a long press on a library button in one of three ways. In reorder mode, only the button
 * whose id equals reorderItemName starts a drag, carrying its id both as clip text and as local
 * state; any other button declines. Outside reorder mode, a dialog titled with the button's name
 * offers organize, rename, delete and cancel, and ItemActionClickListener handles the choice.
 */
public final class SpeechButtonLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final SavedSpeechButton button;
    public final Button buttonView;

    public SpeechButtonLongClickListener(MainActivity mainActivity, SavedSpeechButton savedSpeechButton, Button button) {
        this.activity = mainActivity;
        this.button = savedSpeechButton;
        this.buttonView = button;
    }

    public final boolean onLongClick(View view) {
        MainActivity mainActivity = this.activity;
        SavedSpeechButton savedSpeechButton = this.button;
        if (mainActivity.reorderMode && savedSpeechButton.id.equals(mainActivity.reorderItemName)) {
            String id = savedSpeechButton.id;
            ClipData clip = ClipData.newPlainText("speech_button", id);
            Button button = this.buttonView;
            // The drag listener reads the id from the local state, not from the clip. The return
            // value tells whether the drag actually began.
            return button.startDragAndDrop(clip, new View.DragShadowBuilder(button), id, 0);
        } else if (mainActivity.reorderMode) {
            // Returning false leaves the long press unconsumed for the other buttons in reorder
            // mode.
            return false;
        } else {
            new AlertDialog.Builder(mainActivity).setTitle(savedSpeechButton.name).setItems(new String[]{mainActivity.getString(R.string.organize), mainActivity.getString(R.string.rename), mainActivity.getString(R.string.delete), mainActivity.getString(R.string.cancel)}, new ItemActionClickListener(mainActivity, savedSpeechButton, 0)).show();
            return true;
        }
    }
}
