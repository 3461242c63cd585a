/*
 * Exercises the saved-speech library through MainActivity under Robolectric: saving typed text as
 * a named button, opening the panel, choosing columns, playback, rename and delete, drag
 * reordering with edge scrolling, and clearing out stored audio. Most tests first write a licence
 * with Harness.license, seed buttons straight into activity.libraryStore with a small file each,
 * and then open the panel. Assertions then compare the names shown in libraryButtonContainer with
 * the names the store reloads. Dialogs are driven through ShadowAlertDialog by taking the latest
 * one shown after each click.
 */
package com.obmeren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.license.SavedSpeechButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The engine's callback suppression is a system property that outlives a single test, so it is
     * cleared after every test; otherwise a silent engine would carry over into the next test.
     */
    @After
    public void engineReportsAgain() {
        Harness.engineReportsAgain();
    }

    /** Saved buttons as the library keeps them, each with a small audio file. */
    private static ArrayList<SavedSpeechButton> seed(MainActivity activity, String... names) throws Exception {
        ArrayList<SavedSpeechButton> buttons = new ArrayList<>();
        for (String name : names) {
            // Ids are "id-" plus the name; the drag tests pass the same string as the drag's local
            // state, for example "id-b" for button b.
            SavedSpeechButton button = new SavedSpeechButton("id-" + name, name, "speech_" + name + ".m4a");
            File file = new File(activity.libraryStore.audioDir, button.fileName);
            // The 32 bytes keep the file non-empty, because the store leaves out entries whose
            // audio is missing or empty.
            Files.write(file.toPath(), new byte[32]);
            // Registers the file with ShadowMediaPlayer, with a 1000 ms duration and no
            // preparation delay, so the player can open it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            buttons.add(button);
        }
        // Saved only after every audio file exists, so that each entry survives the store's file
        // check.
        activity.libraryStore.saveButtons(buttons);
        return buttons;
    }

    /** A licensed start with these saved buttons, the library panel open. */
    private static MainActivity library(String... names) throws Exception {
        // The licence has to be stored before the activity starts; an unlicensed start answers the
        // library button with a dialog instead of the panel.
        Harness.license();
        MainActivity activity = Harness.start();
        // Seeding after start still shows the buttons, because the tests expect the click below to
        // list them.
        seed(activity, names);
        activity.libraryButton.performClick();
        return activity;
    }

    private static List<String> shownNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.libraryButtonContainer.getChildCount(); i++) {
            names.add(((Button) activity.libraryButtonContainer.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static List<String> storedNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (Object button : activity.libraryStore.loadButtons()) {
            names.add(((SavedSpeechButton) button).name);
        }
        return names;
    }

    private static Button shown(MainActivity activity, int index) {
        return (Button) activity.libraryButtonContainer.getChildAt(index);
    }

    /**
     * Menu item indexes, as the tests use them: 0 starts organize mode, 1 renames and 2 deletes.
     * The dialog returned is the one opened by the chosen item, such as the rename field or the
     * delete confirmation, not the menu itself.
     */
    private static AlertDialog longPress(MainActivity activity, int index, int item) {
        shown(activity, index).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The dialog's OK, as its button handler delivers it. */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work posted by the button handler run before the test checks the result.
        Harness.idle();
    }

    /**
     * Down, one midway move and up are sent at the same height. From 300 to 20 is a leftward
     * swipe, which opens the library; from 20 to 300 goes back.
     */
    private static void swipe(MainActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void saveNamesSynthesizesConvertsAndImportsAButton() throws Exception {
        Harness.license();
        // With callbacks suppressed, synthesizeToFile stays pending until finishSynthesis writes
        // the WAV and reports onDone.
        Harness.engineReportsNothing();
        MainActivity activity = Harness.start();
        activity.textInput.setText("Primera línea\n  segunda línea que es bastante larga");
        activity.saveButton.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The suggested name is the text with its line break turned into a single space and its
        // inner spaces kept: 13 + 1 + 2 + 15 = 31 characters match the prefix, and the field holds
        // 32 characters in all.
        assertEquals("Primera línea   segunda línea q", name.getText().toString().substring(0, 31));
        assertEquals(32, name.getText().length());
        name.setText("Saludo");
        positive(dialog);

        // The engine receives the full original text, line break included, not the shortened
        // button name.
        assertEquals("Primera línea\n  segunda línea que es bastante larga", Harness.engine(activity).getLastSynthesizeToFileText());
        // Completion is reported with "robot_library:" plus the WAV path as the utterance id, the
        // prefix this flow expects.
        File wav = Harness.finishSynthesis(activity, "robot_library:");

        assertEquals(activity.getString(R.string.button_saved), activity.statusText.getText().toString());
        assertEquals("Saludo", ShadowToast.getTextOfLatestToast());
        SavedSpeechButton saved = (SavedSpeechButton) activity.libraryStore.loadButtons().get(0);
        assertEquals("Saludo", saved.name);
        assertTrue(new File(activity.libraryStore.audioDir, saved.fileName).length() > 0);
        // After import, both the temporary WAV and its converted .m4a are gone; only the copy in
        // audioDir remains.
        assertFalse(wav.exists());
        assertFalse(Harness.m4a(wav).exists());
        assertTrue(activity.playButton.isEnabled());
    }

    @Test
    public void libraryPanelOpensByButtonOrSwipeOnlyWithALicence() throws Exception {
        MainActivity unlicensed = Harness.start();
        unlicensed.libraryButton.performClick();
        // Without a licence, the click leaves the panel hidden and shows a dialog instead.
        assertEquals(View.GONE, unlicensed.libraryPanel.getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        unlicensed.finish();

        Harness.license();
        MainActivity activity = Harness.start();
        activity.libraryButton.performClick();
        assertEquals(View.VISIBLE, activity.libraryPanel.getVisibility());
        assertEquals(View.GONE, activity.mainPanel.getVisibility());
        // With nothing saved, the empty-library text is shown.
        assertEquals(View.VISIBLE, activity.libraryEmptyText.getVisibility());
        activity.backButton.performClick();
        assertEquals(View.VISIBLE, activity.mainPanel.getVisibility());
        assertEquals(View.GONE, activity.libraryPanel.getVisibility());

        swipe(activity, 300, 20);
        assertEquals(View.VISIBLE, activity.libraryPanel.getVisibility());
        swipe(activity, 20, 300);
        assertEquals(View.VISIBLE, activity.mainPanel.getVisibility());
    }

    @Test
    public void columnsAreChosenSavedAndRestored() throws Exception {
        MainActivity activity = library("a", "b", "c");
        assertEquals(List.of("a", "b", "c"), shownNames(activity));
        assertEquals(View.GONE, activity.libraryEmptyText.getVisibility());
        activity.threeColumnsButton.performClick();
        assertEquals(3, activity.libraryButtonContainer.getColumnCount());
        // Switching from three columns to two leaves 2 stored, which the next start reads back
        // into libraryColumns.
        activity.twoColumnsButton.performClick();
        assertEquals(2, activity.libraryButtonContainer.getColumnCount());
        activity.finish();

        MainActivity next = Harness.start();
        assertEquals(2, next.libraryColumns);
        next.libraryButton.performClick();
        next.listViewButton.performClick();
        assertEquals(1, next.libraryButtonContainer.getColumnCount());
        // The list view is stored as one column under "library_columns".
        assertEquals(1, next.getPrefs().getInt("library_columns", 0));
    }

    @Test
    public void tapPlaysTheSavedAudioAndAMissingFileReloadsTheList() throws Exception {
        MainActivity activity = library("uno", "dos");
        ArrayList<SavedSpeechButton> buttons = activity.libraryStore.loadButtons();

        shown(activity, 0).performClick();
        Harness.idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals("uno", activity.statusText.getText().toString());
        // Two seconds outlasts the 1000 ms seeded duration, so playback has completed and the
        // status returns to ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.status_ready), activity.statusText.getText().toString());

        shown(activity, 1).performClick();
        Harness.idle();
        // what = 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the error listener replaces the status with
        // the playback error.
        shadowOf(activity.mediaPlayer).invokeErrorListener(1, 0);
        assertEquals(activity.getString(R.string.error_playback), activity.statusText.getText().toString());

        // Once the audio of "uno" is deleted, tapping its button reloads the list, and the store's
        // file check drops the entry.
        new File(activity.libraryStore.audioDir, buttons.get(0).fileName).delete();
        shown(activity, 0).performClick();
        assertEquals(List.of("dos"), shownNames(activity));
    }

    @Test
    public void longPressRenamesAndDeletesAfterConfirmation() throws Exception {
        MainActivity activity = library("uno", "dos");
        ArrayList<SavedSpeechButton> buttons = activity.libraryStore.loadButtons();

        AlertDialog rename = longPress(activity, 0, 1);
        ((EditText) shadowOf(rename).getView()).setText("  ");
        positive(rename);
        assertEquals(List.of("uno", "dos"), storedNames(activity));
        rename = longPress(activity, 0, 1);
        ((EditText) shadowOf(rename).getView()).setText(" primero ");
        positive(rename);
        assertEquals(List.of("primero", "dos"), storedNames(activity));
        assertEquals(List.of("primero", "dos"), shownNames(activity));

        AlertDialog confirm = longPress(activity, 1, 2);
        // Choosing delete only opens a confirmation; nothing is removed until OK, and then the
        // entry's audio file is deleted as well.
        assertEquals(List.of("primero", "dos"), storedNames(activity));
        positive(confirm);
        assertEquals(List.of("primero"), storedNames(activity));
        assertEquals(List.of("primero"), shownNames(activity));
        assertFalse(new File(activity.libraryStore.audioDir, buttons.get(1).fileName).exists());
    }

    @Test
    public void organizeMovesByDragAndDropThenConfirmsOrCancels() throws Exception {
        MainActivity activity = library("a", "b", "c", "d");

        longPress(activity, 1, 0);
        assertTrue(activity.reorderMode);
        assertEquals(View.VISIBLE, activity.reorderPanel.getVisibility());
        // The held button is marked with robot_blue_dark while organize mode is on.
        assertEquals(activity.getColor(R.color.robot_blue_dark), shown(activity, 1).getCurrentTextColor());
        // Dropping "id-b" onto the button at index 3 moves b to that place: a,b,c,d is shown as
        // a,c,d,b, while the store keeps the old order until confirmed.
        shown(activity, 3).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState("id-b").build());
        assertEquals(List.of("a", "c", "d", "b"), shownNames(activity));
        assertEquals(List.of("a", "b", "c", "d"), storedNames(activity));
        activity.cancelOrderButton.performClick();
        assertFalse(activity.reorderMode);
        assertEquals(List.of("a", "b", "c", "d"), shownNames(activity));
        // Cancel restores the stored order on screen and leaves organize mode.
        assertEquals(activity.getString(R.string.order_cancelled), ShadowToast.getTextOfLatestToast());

        longPress(activity, 0, 0);
        // Dropping a onto the button at index 2 turns a,b,c,d into b,c,a,d, which confirm then
        // saves.
        shown(activity, 2).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState("id-a").build());
        activity.confirmOrderButton.performClick();
        assertEquals(List.of("b", "c", "a", "d"), storedNames(activity));
        assertEquals(View.GONE, activity.reorderPanel.getVisibility());
        assertEquals(activity.getString(R.string.order_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragNearTheBottomEdgeScrollsTheList() throws Exception {
        // Ten buttons make the list taller than libraryScrollView, so it has room to scroll.
        MainActivity activity = library("1", "2", "3", "4", "5", "6", "7", "8", "9", "10");
        Harness.idle();
        longPress(activity, 0, 0);
        Harness.idle();

        int height = activity.libraryScrollView.getHeight();
        activity.libraryScrollView.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState("id-1").build());
        // A drag point 5 px above the bottom edge sets scrollDirection to 1 (down); the 600 ms of
        // looper time lets the repeated scroll move the view, and DRAG_ENDED resets the direction
        // to 0.
        activity.libraryScrollView.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION).setY(height - 5).setLocalState("id-1").build());
        assertEquals(1, activity.scrollDirection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotEquals(0, activity.libraryScrollView.getScrollY());
        activity.libraryScrollView.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        assertEquals(0, activity.scrollDirection);
    }

    @Test
    public void confirmKeepsTheStoredOrderWhenTheShownListDiffers() throws Exception {
        MainActivity activity = library("a", "b", "c");
        longPress(activity, 0, 0);
        // Changes the shown list without the store: removing c leaves [a, b], and moving b to the
        // front gives [b, a].
        activity.libraryItems.remove(2);
        activity.libraryItems.add(0, activity.libraryItems.remove(1));
        activity.confirmOrderButton.performClick();
        // Because the shown items no longer match the stored set, confirm keeps the stored a,b,c,
        // yet organize mode still ends.
        assertEquals(List.of("a", "b", "c"), storedNames(activity));
        assertFalse(activity.reorderMode);
    }

    @Test
    public void storeSkipsEntriesWhoseAudioIsMissingOrEmpty() throws Exception {
        MainActivity activity = Harness.start();
        ArrayList<SavedSpeechButton> buttons = seed(activity, "a", "b", "c");
        // a loses its file and c gets an empty one, so b is the only entry the store returns.
        new File(activity.libraryStore.audioDir, buttons.get(0).fileName).delete();
        Files.write(new File(activity.libraryStore.audioDir, buttons.get(2).fileName).toPath(), new byte[0]);
        assertEquals(List.of("b"), storedNames(activity));
    }

    @Test
    public void startKeepsOnlyTheFiveNewestRecordings() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "robot_audio");
        dir.mkdirs();
        for (int i = 0; i < 8; i++) {
            File file = new File(dir, "robot_audio_" + i + ".m4a");
            Files.write(file.toPath(), new byte[4]);
            // Modification times grow with i, so file 0 is the oldest and file 7 the newest.
            file.setLastModified(1_000_000L * (i + 1));
        }
        File other = new File(dir, "notes.txt");
        Files.write(other.toPath(), new byte[4]);
        MainActivity activity = Harness.start();
        assertEquals(dir, activity.getAudioDir());
        for (int i = 0; i < 8; i++) {
            // With eight recordings and five kept, files 0 to 2 are deleted and 3 to 7 remain;
            // notes.txt, which does not match the recording name, is left alone.
            assertEquals(i >= 3, new File(dir, "robot_audio_" + i + ".m4a").exists());
        }
        assertTrue(other.exists());
    }
}
