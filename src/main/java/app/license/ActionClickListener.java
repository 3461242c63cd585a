/*
 * Turns a click into one MainActivity action, chosen by the kind fixed at construction, so one
 * listener class serves many buttons. Kinds 0 and 13 set 3 and 1 columns, and any kind not listed
 * sets 2. Kinds 8 to 12 only open a dialog or switch panels. The other kinds read or change state
 * held on the activity, such as reorderMode, generating, tts, mediaPlayer and the status and
 * button views. The speech kinds 5, 7 and 15 first need input text, a ready engine from checkTts
 * and a license from requireLicense, and kinds 5 and 7 also refuse while generating is set.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmeren.app.MainActivity;
import com.obmeren.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;
import result.LicenseFailure;
import result.LicenseResults;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.audio.FileUtils;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch of onClick; values other than 0 to 15 fall to the default.
     */
    public final int kind;
    public final MainActivity activity;

    public ActionClickListener(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                mainActivity.setColumns(3);
                return;
            case 1:
                // Saving the order acts only while reorder mode is on; in any other state the
                // click does nothing.
                if (mainActivity.reorderMode) {
                    mainActivity.stopScrolling();
                    SpeechLibraryStore speechLibraryStore = mainActivity.libraryStore;
                    // A store that was never set makes the helper throw
                    // UninitializedPropertyAccessException, so the save stops before anything
                    // changes.
                    if (speechLibraryStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("libraryStore");
                        throw null;
                    }
                    ArrayList buttons = mainActivity.libraryItems;
                    Intrinsics.checkNotNullParameter(buttons, "buttons");
                    // The stored buttons are indexed by id so each shown item can be swapped for
                    // its stored copy; if storage holds duplicate ids, the later entry wins.
                    ArrayList loadButtons = speechLibraryStore.loadButtons();
                    int capacity = FileUtils.growCapacity(CollectionsKt.collectionSizeOrDefault(loadButtons, 10));
                    // The map is sized from the stored count through growCapacity, with 16 slots
                    // as the floor.
                    LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                    for (Object item : loadButtons) {
                        linkedHashMap.put(((SavedSpeechButton) item).id, item);
                    }
                    // Keep the stored items in the order currently shown.
                    ArrayList arrayList = new ArrayList();
                    Iterator it = buttons.iterator();
                    while (it.hasNext()) {
                        SavedSpeechButton buttonItem = (SavedSpeechButton) linkedHashMap.get(((SavedSpeechButton) it.next()).id);
                        if (buttonItem != null) {
                            arrayList.add(buttonItem);
                        }
                    }
                    // The order is written only when the matched count equals the stored count.
                    // For example, stored A, B, C shown as C, A, B saves C, A, B, while a shown
                    // list of C, A gives 2 against 3 and leaves storage as it was. Reorder mode is
                    // left in both cases.
                    if (arrayList.size() == linkedHashMap.size()) {
                        speechLibraryStore.saveButtons(arrayList);
                    }
                    mainActivity.reorderMode = false;
                    mainActivity.reorderItemName = null;
                    View reorderPanel = mainActivity.reorderPanel;
                    if (reorderPanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("reorderPanel");
                        throw null;
                    }
                    reorderPanel.setVisibility(View.GONE);
                    mainActivity.refreshLibrary(true);
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.order_saved), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 2:
                mainActivity.cancelReorder(true);
                return;
            case 3:
                View panel = mainActivity.advancedPanel;
                if (panel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("advancedPanel");
                    throw null;
                }
                // A panel that is not visible is opened, otherwise closed.
                int open = panel.getVisibility() != View.VISIBLE ? 1 : 0;
                View panelView = mainActivity.advancedPanel;
                if (panelView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("advancedPanel");
                    throw null;
                }
                panelView.setVisibility(open != 0 ? View.VISIBLE : View.GONE);
                TextView textView = mainActivity.advancedToggle;
                if (textView != null) {
                    // The label follows the same open flag, so the panel and its label stay in
                    // step.
                    textView.setText(mainActivity.getString(open != 0 ? R.string.advanced_settings_open : R.string.advanced_settings_closed));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("advancedToggle");
                    throw null;
                }
            case 4:
                try {
                    // The TTS settings screen is opened by its action string. If starting it
                    // throws, for example when no activity handles that action, the accessibility
                    // settings open instead, and a failure there is not caught.
                    mainActivity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                    return;
                } catch (Exception e) {
                    mainActivity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    return;
                }
            case 5:
                String inputText = mainActivity.getInputText();
                // The checks run left to right and stop at the first false, so requireLicense is
                // reached only with text present and a ready engine. The generating flag stops a
                // second file from being started while one is in progress.
                if (inputText != null && mainActivity.checkTts() && mainActivity.requireLicense() && !mainActivity.generating) {
                    mainActivity.applyVoiceSettings();
                    TextToSpeech textToSpeech = mainActivity.tts;
                    if (textToSpeech == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tts");
                        throw null;
                    }
                    // Voice settings are applied first, and any current speech is stopped before
                    // the file request is queued.
                    textToSpeech.stop();
                    mainActivity.getAudioDir().mkdirs();
                    // The audio folder is created if missing, and deleteOldAudio runs before the
                    // new file is added.
                    mainActivity.deleteOldAudio(4);
                    // The millisecond timestamp keeps file names apart across clicks, as in
                    // robot_audio_<millis>.wav.
                    File file = new File(mainActivity.getAudioDir(), "robot_audio_" + System.currentTimeMillis() + ".wav");
                    // The robot_share: prefix is what PlaybackTask kind 0 tests to route a failure
                    // to onGenerationError instead of the playback error; the absolute path
                    // follows the prefix.
                    String utteranceId = "robot_share:" + file.getAbsolutePath();
                    // The flag is set and the share and play buttons are disabled before the
                    // request, so a second click already sees generating as true.
                    mainActivity.generating = true;
                    View shareButton = mainActivity.shareButton;
                    if (shareButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("shareButton");
                        throw null;
                    }
                    shareButton.setEnabled(false);
                    View playButton = mainActivity.playButton;
                    if (playButton == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playButton");
                        throw null;
                    }
                    playButton.setEnabled(false);
                    TextView statusText = mainActivity.statusText;
                    if (statusText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusText");
                        throw null;
                    }
                    statusText.setText(mainActivity.getString(R.string.status_generating));
                    TextToSpeech synthesizer = mainActivity.tts;
                    if (synthesizer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tts");
                        throw null;
                    }
                    // An immediate ERROR from the engine means the request was rejected, so
                    // generation is ended at once; otherwise the result arrives through the
                    // utterance callbacks.
                    if (synthesizer.synthesizeToFile(inputText, new Bundle(), file, utteranceId) == TextToSpeech.ERROR) {
                        mainActivity.onGenerationError();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // The engine is stopped only once it reports ready. The media player is released
                // whether or not speech was running, and the status always returns to ready.
                if (mainActivity.ttsReady) {
                    TextToSpeech speaker = mainActivity.tts;
                    if (speaker == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tts");
                        throw null;
                    }
                    speaker.stop();
                }
                MediaPlayer mediaPlayer = mainActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    FileUtils.releasePlayer(mediaPlayer);
                }
                TextView readyText = mainActivity.statusText;
                if (readyText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statusText");
                    throw null;
                }
                readyText.setText(mainActivity.getString(R.string.status_ready));
                return;
            case 7:
                String inputText2 = mainActivity.getInputText();
                if (inputText2 != null && mainActivity.checkTts() && mainActivity.requireLicense() && !mainActivity.generating) {
                    // Line breaks become spaces before the name is cut, so "Hello\nworld" gives
                    // "Hello world"; text without a newline is used as it is.
                    int indexOf = inputText2.indexOf("\n", 0);
                    String singleLine;
                    if (indexOf >= 0) {
                        int length = inputText2.length();
                        if (length < 0) {
                            throw new OutOfMemoryError();
                        }
                        // Join all lines with spaces.
                        StringBuilder builder = new StringBuilder(length);
                        int start = 0;
                        do {
                            builder = builder.append(inputText2, start, indexOf).append(" ");
                            start = indexOf + 1;
                            if (indexOf >= inputText2.length()) {
                                break;
                            }
                            indexOf = inputText2.indexOf("\n", start);
                        } while (indexOf > 0);
                        singleLine = builder.append(inputText2, start, inputText2.length()).toString();
                        Intrinsics.checkNotNullExpressionValue(singleLine, "toString(...)");
                    } else {
                        singleLine = inputText2;
                    }
                    // The name is the trimmed text cut to its first 32 characters. A blank result,
                    // such as text made only of spaces and newlines, falls back to the default
                    // button name.
                    String suggestedName = StringsKt.take(StringsKt.trim(singleLine).toString(), 32);
                    if (StringsKt.isBlank(suggestedName)) {
                        suggestedName = mainActivity.getString(R.string.default_button_name);
                        Intrinsics.checkNotNullExpressionValue(suggestedName, "getString(...)");
                    }
                    EditText editText = new EditText(mainActivity);
                    editText.setHint(mainActivity.getString(R.string.enter_button_name));
                    editText.setText(suggestedName);
                    // The whole suggestion is selected, so typing replaces it.
                    editText.selectAll();
                    // SaveRenameClickListener receives the original text with its line breaks, not
                    // the shortened name, together with the edit field. Cancel passes no listener,
                    // so it only closes the dialog.
                    new AlertDialog.Builder(mainActivity).setTitle(mainActivity.getString(R.string.save_button_title)).setView(editText).setPositiveButton(android.R.string.ok, new SaveRenameClickListener(mainActivity, inputText2, editText)).setNegativeButton(mainActivity.getString(R.string.cancel), null).show();
                    return;
                }
                return;
            case 8:
                mainActivity.showLicenseDialog();
                return;
            case 9:
                mainActivity.showLibrary();
                return;
            case 10:
                mainActivity.showMainPanel();
                return;
            case 11:
                mainActivity.showLibrary();
                return;
            case 12:
                mainActivity.showMainPanel();
                return;
            case 13:
                mainActivity.setColumns(1);
                return;
            case 14:
                Object outcome;
                try {
                    // A failed start, such as no app able to open the page, is caught as a
                    // LicenseFailure instead of propagating. Any failure that failureOf finds
                    // shows the activation error toast.
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://licenses.vendor.example/buy/voice-support")));
                    outcome = Unit.INSTANCE;
                } catch (Throwable e) {
                    outcome = new LicenseFailure(e);
                }
                if (LicenseResults.failureOf(outcome) != null) {
                    Toast.makeText(mainActivity, mainActivity.getString(R.string.license_activation_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 15:
                String inputText3 = mainActivity.getInputText();
                // Unlike kinds 5 and 7, speaking is not blocked by the generating flag.
                if (inputText3 != null && mainActivity.checkTts() && mainActivity.requireLicense()) {
                    mainActivity.applyVoiceSettings();
                    // Both a playing file and current speech are stopped, so only the new text is
                    // heard.
                    MediaPlayer mediaPlayer2 = mainActivity.mediaPlayer;
                    if (mediaPlayer2 != null) {
                        FileUtils.releasePlayer(mediaPlayer2);
                    }
                    TextToSpeech stopper = mainActivity.tts;
                    if (stopper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tts");
                        throw null;
                    }
                    stopper.stop();
                    TextToSpeech speechEngine = mainActivity.tts;
                    if (speechEngine == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tts");
                        throw null;
                    }
                    // QUEUE_FLUSH: new speech replaces anything still queued.
                    if (speechEngine.speak(inputText3, TextToSpeech.QUEUE_FLUSH, new Bundle(), "robot_speech") == TextToSpeech.ERROR) {
                        TextView errorText = mainActivity.statusText;
                        if (errorText != null) {
                            errorText.setText(mainActivity.getString(R.string.error_playback));
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("statusText");
                            throw null;
                        }
                    }
                }
                return;
            default:
                mainActivity.setColumns(2);
                return;
        }
    }
}
