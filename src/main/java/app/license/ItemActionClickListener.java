/*
 * Handles clicks on dialogs about one saved speech button. In mode 0 the clicked index picks an
 * action from a list: 0 starts reorder mode for the item, 1 opens a rename dialog backed by
 * SaveRenameClickListener, and 2 asks for confirmation through a new instance of this class in
 * mode 1. Mode 1 removes the item from the store, deletes its audio file and redraws the library.
 */
package app.license;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class ItemActionClickListener implements DialogInterface.OnClickListener {
    // 0: item action menu (reorder, rename, delete); otherwise: confirmed delete
    public final int mode;

    public final SavedSpeechButton item;

    public final MainActivity activity;

    public ItemActionClickListener(MainActivity mainActivity, SavedSpeechButton savedSpeechButton, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.item = savedSpeechButton;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        final SavedSpeechButton savedSpeechButton = this.item;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // which is the clicked position in the item's action list; any index other than 0,
                // 1 and 2 does nothing.
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                            builder.setTitle(mainActivity.getString(R.string.delete_button_title));
                            builder.setMessage(mainActivity.getString(R.string.delete_button_message));
                            // The confirm button reuses this class with mode 1 and the same item,
                            // so the delete runs only after this second tap.
                            builder.setPositiveButton(mainActivity.getString(R.string.delete), new ItemActionClickListener(mainActivity, savedSpeechButton, 1));
                            builder.setNegativeButton(mainActivity.getString(R.string.cancel), null);
                            builder.show();
                        }
                    } else {
                        EditText editText = new EditText(mainActivity);
                        editText.setText(savedSpeechButton.name);
                        // The current name is preselected, so typing replaces it instead of
                        // appending to it.
                        editText.selectAll();
                        editText.setHint(mainActivity.getString(R.string.enter_button_name));
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(mainActivity);
                        builder2.setTitle(mainActivity.getString(R.string.rename_button_title));
                        builder2.setView(editText);
                        builder2.setPositiveButton(android.R.string.ok, new SaveRenameClickListener(editText, mainActivity, savedSpeechButton));
                        builder2.setNegativeButton(mainActivity.getString(R.string.cancel), null);
                        builder2.show();
                    }
                } else {
                    mainActivity.reorderMode = true;
                    // reorderItemName receives the item's id, not its display name.
                    mainActivity.reorderItemName = savedSpeechButton.id;
                    View view = mainActivity.reorderPanel;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        // refreshLibrary gets false while reordering, matching the !reorderMode
                        // argument passed after renames and deletes.
                        mainActivity.refreshLibrary(false);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("reorderPanel");
                        throw null;
                    }
                }
                return;
            default:
                SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                if (speechLibraryStore != null) {
                    ArrayList loadButtons = speechLibraryStore.loadButtons();
                    // Entries are filtered by id: every entry whose id equals the item's is
                    // dropped, so duplicates with that id go too, and an id not found leaves the
                    // list as loaded.
                    final ArrayList remaining = new ArrayList();
                    for (Object obj : loadButtons) {
                        if (!((SavedSpeechButton) obj).id.equals(savedSpeechButton.id)) {
                            remaining.add(obj);
                        }
                    }
                    // The list is saved before the file is deleted; File.delete returns false
                    // instead of throwing when the file is absent, and that result is ignored.
                    speechLibraryStore.saveButtons(remaining);
                    new File(speechLibraryStore.audioDir, savedSpeechButton.fileName).delete();
                    // Redraws the library after the delete; outside reorder mode the argument is
                    // true, during it false.
                    mainActivity.refreshLibrary(!mainActivity.reorderMode);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                throw null;
        }
    }
}
