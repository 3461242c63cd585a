/*
 * Turns typed text into speech with Android's TextToSpeech, keeps a library of saved speech
 * buttons, and ties playing, saving and sharing to a license state. onCreate binds the views,
 * restores rate, pitch, style, text and column count from SharedPreferences, wires the listeners,
 * prunes old audio files, applies the stored license and starts the speech engine. onInit then
 * fills and preselects the voice spinner. The three flags ttsReady, licensed and generating decide
 * through updateButtons which action buttons are enabled. The library panel rebuilds a grid of
 * buttons from libraryItems and supports a reorder mode whose edge auto-scroll runs through
 * scrollHandler and scrollTask, and onDestroy cancels pending posts and releases the player, the
 * license executor and the engine.
 */
package com.obmeren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ui.ButtonLayoutRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

import app.license.SpeechButtonClickListener;
import app.license.SpeechButtonLongClickListener;
import app.license.SpeechButtonDragListener;
import app.license.VoiceOption;
import app.license.VoiceStyle;
import app.license.FileDateComparator;
import app.license.StyleVoiceSpinnerListener;
import app.license.SpeedPitchSeekBarListener;
import app.license.MainGestureListener;
import app.license.ScrollOrLicenseCheckTask;
import app.license.VoiceComparator;
import app.license.TtsProgressListener;
import app.license.SavedSpeechButton;
import app.license.SpeechLibraryStore;
import app.license.LicenseManager;
import app.license.LicenseState;
import app.license.ActionClickListener;
import app.license.ReorderDragListener;
import app.license.ResultDispatcher;
import app.license.LicenseActivateClickListener;
import app.license.LicenseCheckClickListener;
import app.license.LicenseDeactivateClickListener;
import app.license.ActivityDismissListener;

import app.audio.FileUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

public final class MainActivity extends Activity implements TextToSpeech.OnInitListener {
    public static final int INITIAL_VALUE;

    /**
     * Both values are computed lazily on the first getValue call, through a ResultDispatcher bound
     * to this activity and the given selector number; getPrefs and getAudioDir are the only
     * readers and do the casts.
     */
    public final Lazy prefs = LazyKt.lazy(new ResultDispatcher(this, 1));
    public final Lazy audioDir = LazyKt.lazy(new ResultDispatcher(this, 2));
    /**
     * Both handlers post to the main looper, so their tasks may touch views. Keeping two handlers
     * lets removeCallbacks cancel the daily license task and the drag-scroll task independently.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * One task class in two modes: mode 0 is posted and cancelled by the drag auto-scroll code,
     * while mode 1 is posted once in onCreate with a one-day delay and removed in onDestroy.
     */
    public final ScrollOrLicenseCheckTask scrollTask = new ScrollOrLicenseCheckTask(this, 0);
    public final ScrollOrLicenseCheckTask dailyCheckTask = new ScrollOrLicenseCheckTask(this, 1);

    public List styles;
    public TextToSpeech tts;
    public MediaPlayer mediaPlayer;
    public LicenseManager licenseClient;
    public SpeechLibraryStore libraryStore;
    public GestureDetector gestureDetector;
    public Spinner voiceSpinner;
    public Spinner styleSpinner;
    public EditText textInput;
    public Button playButton;
    public Button saveButton;
    public Button shareButton;
    public Button stopButton;
    public Button licenseButton;
    public Button libraryButton;
    public Button backButton;
    public TextView statusText;
    public TextView licenseStatusText;
    public Button configureTtsButton;
    public LinearLayout advancedPanel;
    public TextView advancedToggle;
    public SeekBar speedSeekBar;
    public SeekBar pitchSeekBar;
    public TextView speedValue;
    public TextView pitchValue;
    public View mainPanel;
    public View libraryPanel;
    public TextView libraryEmptyText;
    public GridLayout libraryButtonContainer;
    public ScrollView libraryScrollView;
    public TextView swipeHint;
    public TextView mainSwipeHint;
    public Button listViewButton;
    public Button twoColumnsButton;
    public Button threeColumnsButton;
    public LinearLayout reorderPanel;
    public Button confirmOrderButton;
    public Button cancelOrderButton;
    public ArrayList libraryItems = new ArrayList<>();
    /**
     * Starts empty so applyVoiceSettings finds no voice before onInit runs. After onInit its
     * positions match the voice spinner adapter one for one, which is what lets a spinner position
     * index it.
     */
    public List voices = CollectionsKt.emptyList();
    public String lastAudioName;
    public boolean ttsReady;
    public boolean licensed;
    public boolean generating;
    public boolean reorderMode;
    public String reorderItemName;
    /**
     * Defaults only; onCreate overwrites both from preferences, with a default of 1.0 each,
     * clamped to 0.5..1.5 for rate and 0.1..2.0 for pitch.
     */
    public float speechRate = 0.75F;
    public float speechPitch = 0.7F;
    public boolean firstRun = true;
    /**
     * Kept in the range 1..3 by setColumns and by the check in onCreate, and used by
     * refreshLibrary as the grid column count.
     */
    public int libraryColumns = 1;
    /**
     * Holds -1 for scrolling up, 1 for down and 0 for none; onLibraryDrag compares against it so
     * the delayed scroll post is only rescheduled when the direction changes.
     */
    public int scrollDirection;

    static {
        INITIAL_VALUE = 0;
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences) prefs.getValue();
    }

    public final File getAudioDir() {
        return (File) audioDir.getValue();
    }

    /**
     * Goes through setSpeaking(false), which clears ttsReady and re-evaluates every action button,
     * then offers the engine configuration button.
     */
    public final void onTtsFailed() {
        ttsReady = false;
        setSpeaking(false);
        configureTtsButton.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.error_tts_unavailable));
    }

    /**
     * Writes ttsReady itself before updateButtons, so play, save and share still also need
     * licensed and not generating, while stop and the voice spinner follow only this flag.
     */
    public final void setSpeaking(boolean enabled) {
        ttsReady = enabled;
        updateButtons();
        stopButton.setEnabled(enabled);
        voiceSpinner.setEnabled(enabled);
    }

    /**
     * The spinner position is bounds-checked against voices, so a position of -1 or one past an
     * empty list leaves the engine's voice unchanged. Rate and pitch are applied in every case.
     * tts must already be constructed, because it is dereferenced without a check.
     */
    public final void applyVoiceSettings() {
        List voices = this.voices;
        int selectedItemPosition = voiceSpinner.getSelectedItemPosition();
        Intrinsics.checkNotNullParameter(voices, "<this>");
        VoiceOption voiceOption = selectedItemPosition >= 0 && selectedItemPosition < voices.size() ? (VoiceOption) voices.get(selectedItemPosition) : null;
        if (voiceOption != null) {
            tts.setVoice(voiceOption.voice);
        }
        tts.setSpeechRate(speechRate);
        tts.setPitch(speechPitch);
    }

    public final void updateSliderLabels() {
        // Both labels come from format resources that take the current float value as their
        // argument.
        speedValue.setText(getString(R.string.speed_value, speechRate));
        pitchValue.setText(getString(R.string.pitch_value, speechPitch));
    }

    /**
     * Writes the style position together with the current rate and pitch in one editor, so the
     * three values are applied as a single batch.
     */
    public static final void savePrefs(MainActivity activity, int selectedPosition) {
        activity.getPrefs().edit().putInt("style", selectedPosition).putFloat("rate", activity.speechRate).putFloat("pitch", activity.speechPitch).apply();
    }

    /**
     * Ranks a locale for Spanish preference: language "es" with country "ES" gives 0, any other
     * "es" locale gives 1 and everything else gives 2. For example, es-MX gives 1 and en-US gives
     * 2.
     */
    public static final int localePriority(MainActivity activity, Locale locale) {
        return Intrinsics.areEqual(locale.getLanguage(), "es") && Intrinsics.areEqual(locale.getCountry(), "ES") ? 0
                : Intrinsics.areEqual(locale.getLanguage(), "es") ? 1 : 2;
    }

    /**
     * Scales by display density and truncates toward zero; at density 2.75, dp(5) is 13.75, which
     * becomes 13.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final void updateButtons() {
        // Play, save and share need an engine, a license and no generation in progress; stop
        // depends only on the engine being ready.
        boolean enabled = ttsReady && licensed && !generating;
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
        stopButton.setEnabled(ttsReady);
    }

    public final String getInputText() {
        // Surrounding whitespace is trimmed, so input that is only spaces counts as empty. In that
        // case a toast is shown and null is returned, and callers must treat null as a reason to
        // stop.
        String text = StringsKt.trim(textInput.getText().toString()).toString();
        if (text.length() == 0) {
            Toast.makeText(this, getString(R.string.write_text_first), Toast.LENGTH_SHORT).show();
            return null;
        }
        return text;
    }

    /**
     * Returns immediately when licensed; otherwise it reports the requirement in the status line
     * and a toast and opens the license dialog before returning false.
     */
    public final boolean requireLicense() {
        if (licensed) return true;
        statusText.setText(getString(R.string.license_required));
        Toast.makeText(this, getString(R.string.license_required), Toast.LENGTH_SHORT).show();
        showLicenseDialog();
        return false;
    }

    public final void showLibrary() {
        // The library is only reachable with a license, because requireLicense opens the license
        // dialog instead.
        if (!requireLicense()) return;

        Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
        InputMethodManager inputMethodManager = service instanceof InputMethodManager ? (InputMethodManager) service : null;
        if (inputMethodManager != null) {
            // Uses the text field's window token to close the keyboard, so it does not stay over
            // the library panel.
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }

        mainPanel.setVisibility(View.GONE);
        swipeHint.setVisibility(View.GONE);
        libraryPanel.setVisibility(View.VISIBLE);
        // Reloads from the store only outside reorder mode, so an order being edited in memory
        // survives switching panels.
        refreshLibrary(!reorderMode);
    }

    public final void showMainPanel() {
        // Any pending reorder is discarded silently before returning to the main panel.
        cancelReorder(false);
        libraryPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        swipeHint.setVisibility(View.VISIBLE);
    }

    /**
     * Clears lastAudioName so no half-finished file is offered, then enables the action buttons on
     * ttsReady alone, without the license check used by updateButtons.
     */
    public final void onGenerationError() {
        generating = false;
        lastAudioName = null;
        shareButton.setEnabled(ttsReady);
        playButton.setEnabled(ttsReady);
        saveButton.setEnabled(ttsReady);
        statusText.setText(getString(R.string.error_generation));
    }

    public final void applyLicense(LicenseState license) {
        // The licensed flag mirrors usable; updateButtons at the end is what makes the change
        // reach the action buttons.
        licensed = license.usable;
        licenseStatusText.setText(licenseText(license));
        licenseButton.setText(getString(license.usable ? R.string.license_button_active : R.string.license_button_inactive));
        // The button tint switches between the active and inactive colour resources, while the
        // text stays white in both states.
        licenseButton.setBackgroundTintList(ColorStateList.valueOf(getColor(license.usable ? R.color.robot_blue : R.color.license_inactive)));
        licenseButton.setTextColor(getColor(android.R.color.white));
        updateButtons();
    }

    /**
     * Builds the license dialog entirely in code. The click listeners are handed the same status
     * text, masked key text, key input and buttons, so they can update the open dialog in place.
     */
    public final void showLicenseDialog() {
        Context context = this;
        // This is 8dp, computed inline, and it is used both below the status text and as the top
        // margin above each button.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        EditText keyInput = new EditText(context);
        keyInput.setHint(getString(R.string.license_key_hint));
        keyInput.setSingleLine(true);

        TextView statusText = new TextView(context);
        statusText.setText(licenseText(licenseClient.license));
        statusText.setPadding(0, 0, 0, padding);

        TextView maskedKeyText = new TextView(context);
        String maskedKey = licenseClient.getMaskedKey();
        // A blank masked key is treated as absent, which gives empty text and hides the row
        // through the visibility check below.
        if (StringsKt.isBlank(maskedKey)) {
            maskedKey = null;
        }
        String maskedText = maskedKey != null ? getString(R.string.license_masked, maskedKey) : null;
        if (maskedText == null) {
            maskedText = "";
        }
        maskedKeyText.setText(maskedText);
        maskedKeyText.setVisibility(maskedKeyText.getText() != null && !StringsKt.isBlank(maskedKeyText.getText()) ? TextView.VISIBLE : TextView.GONE);

        Button activateButton = new Button(context);
        activateButton.setText(getString(R.string.activate_license));
        activateButton.setAllCaps(false);

        Button checkButton = new Button(context);
        checkButton.setText(getString(R.string.check_license));
        checkButton.setAllCaps(false);

        Button buyButton = new Button(context);
        buyButton.setText(getString(R.string.buy_license_web));
        buyButton.setAllCaps(false);
        buyButton.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.robot_blue)));
        buyButton.setTextColor(getColor(android.R.color.white));

        Button deactivateButton = new Button(context);
        deactivateButton.setText(getString(R.string.deactivate_license));
        deactivateButton.setAllCaps(false);
        // Deactivation only makes sense with a stored key, so the button starts disabled when
        // there is none.
        deactivateButton.setEnabled(licenseClient.hasLicenseKey());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These side paddings are raw pixels, unlike the density-scaled padding used elsewhere in
        // the dialog.
        layout.setPadding(32, 0, 32, 0);
        layout.addView(statusText);
        layout.addView(maskedKeyText);
        layout.addView(keyInput);

        // All four buttons are stretched to full width and separated by the same 8dp top margin.
        for (Button button : ArraysKt.asList(new Button[]{activateButton, checkButton, buyButton, deactivateButton})) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = padding;
            layout.addView(button, params);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.license_dialog_title));
        // The content is wrapped in a ScrollView so the stacked fields and buttons stay reachable
        // on short screens or with the keyboard open.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        AlertDialog dialog = builder.setView(scrollView)
                .setNegativeButton(getString(R.string.cancel), null)
                .create();

        // Listeners are attached after create(), but they still target the same view objects that
        // sit inside the dialog.
        activateButton.setOnClickListener(new LicenseActivateClickListener(activateButton, deactivateButton, keyInput, statusText, maskedKeyText, this));
        checkButton.setOnClickListener(new LicenseCheckClickListener(checkButton, statusText, this));
        buyButton.setOnClickListener(new ActionClickListener(this, 14));
        deactivateButton.setOnClickListener(new LicenseDeactivateClickListener(deactivateButton, keyInput, statusText, maskedKeyText, this));
        dialog.setOnDismissListener(new ActivityDismissListener(this));
        dialog.show();
    }

    /**
     * The first matching case wins: trial comes before offline, and offline comes before plainly
     * active. For an unusable license the status string picks expired, the invalid text for
     * "invalid", "revoked" or "blocked", and the required text for anything else.
     */
    public final String licenseText(LicenseState license) {
        String baseText;
        if (license.usable && license.isTrial) {
            baseText = getString(R.string.license_trial_active);
        } else if (license.usable && license.offline) {
            baseText = getString(R.string.license_offline);
        } else if (license.usable) {
            baseText = getString(R.string.license_active);
        } else if (Intrinsics.areEqual(license.status, "expired")) {
            baseText = getString(R.string.license_expired);
        } else if (Intrinsics.areEqual(license.status, "invalid") || Intrinsics.areEqual(license.status, "revoked") || Intrinsics.areEqual(license.status, "blocked")) {
            baseText = getString(R.string.license_invalid);
        } else {
            baseText = getString(R.string.license_required);
        }

        // Optional details are collected and then appended after the base text with " · "
        // separators. For example, an active license with a type and an expiry date yields "active
        // text · type text · expiry text".
        List parts = CollectionsKt.createListBuilder(10);
        String licenseType = license.licenseType;
        // licenseType is checked for blankness without a null check, while expiresAt is
        // null-checked first.
        if (!StringsKt.isBlank(licenseType)) {
            parts.add(getString(R.string.license_type, licenseType));
        }

        String expiresAt = license.expiresAt;
        if (expiresAt != null && !StringsKt.isBlank(expiresAt)) {
            parts.add(getString(R.string.license_expires, expiresAt));
        }

        parts = CollectionsKt.build(parts);

        if (!parts.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int index = 0;
            // parts only ever holds strings returned by getString, so each element takes the
            // CharSequence branch.
            for (Object part : parts) {
                if (++index > 1) {
                    builder.append(" · ");
                }
                if (part == null || part instanceof CharSequence) {
                    builder.append((CharSequence) part);
                } else if (part instanceof Character) {
                    builder.append(((Character) part).charValue());
                } else {
                    builder.append((CharSequence) String.valueOf(part));
                }
            }

            baseText = baseText + " · " + builder.toString();
        }

        return baseText;
    }

    public final boolean checkTts() {
        // Besides returning false, this re-shows the engine configuration button so the user has a
        // way forward.
        if (!ttsReady) {
            statusText.setText(getString(R.string.error_tts_unavailable));
            configureTtsButton.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    public final void stopScrolling() {
        // Resetting the direction to 0 means the next drag event near an edge counts as a change
        // and posts the scroll task again.
        scrollDirection = 0;
        scrollHandler.removeCallbacks(scrollTask);
    }

    // Auto-scrolls the library while a dragged item is held near its top or bottom edge
    public final void onLibraryDrag(View view, DragEvent dragEvent) {
        float dragY;
        float scrollTop;
        float scrollBottom;
        float edgeSize;
        int direction;
        // Auto-scroll only applies in reorder mode with a laid-out scroll view; any other drag
        // event cancels scrolling.
        if (reorderMode && libraryScrollView != null && libraryScrollView.getHeight() > 0) {
            int[] viewLocation = new int[2];
            int[] scrollLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            libraryScrollView.getLocationOnScreen(scrollLocation);
            // Converts the event's view-local Y into screen coordinates, so it can be compared
            // with the scroll view's on-screen bounds.
            dragY = viewLocation[1] + dragEvent.getY();
            scrollTop = scrollLocation[1];
            scrollBottom = scrollTop + libraryScrollView.getHeight();
            // The edge zone is 72dp, capped at a third of the view height using integer division.
            // For a 600px view at density 2, that gives min(144, 200), which is 144px.
            edgeSize = Math.min(dp(72), libraryScrollView.getHeight() / 3);

            if (dragY <= scrollTop + edgeSize) {
                direction = -1;
            } else if (dragY >= scrollBottom - edgeSize) {
                direction = 1;
            } else {
                direction = 0;
            }
            // An edge the view cannot scroll past counts as no direction, so the task is not
            // posted for nothing at the top or bottom.
            if (direction != 0 && !libraryScrollView.canScrollVertically(direction)) {
                direction = 0;
            }
            // Rescheduling only on a change keeps repeated events in the same zone from pushing
            // back the 450 ms delay indefinitely.
            if (direction != scrollDirection) {
                scrollHandler.removeCallbacks(scrollTask);
                scrollDirection = direction;
                if (direction != 0) {
                    scrollHandler.postDelayed(scrollTask, 450L);
                }
            }
        } else {
            stopScrolling();
        }
    }

    public final void cancelReorder(boolean showToast) {
        // Does nothing outside reorder mode. Otherwise it stops the auto-scroll, clears the
        // selected item and reloads the stored order, discarding in-memory moves.
        if (!reorderMode) return;
        stopScrolling();
        reorderMode = false;
        reorderItemName = null;
        reorderPanel.setVisibility(View.GONE);
        refreshLibrary(true);
        if (showToast) {
            Toast.makeText(this, getString(R.string.order_cancelled), Toast.LENGTH_SHORT).show();
        }
    }

    public final void setColumns(int columns) {
        // Out-of-range requests are clamped, so 0 becomes 1 and 5 becomes 3, before the value is
        // persisted.
        if (columns < 1) columns = 1;
        if (columns > 3) columns = 3;
        libraryColumns = columns;
        getPrefs().edit().putInt("library_columns", libraryColumns).apply();
        // During reorder the in-memory order is kept and only the grid layout changes.
        refreshLibrary(!reorderMode);
    }

    public final void refreshLibrary(boolean reload) {
        if (reload) {
            // Without reload, the current libraryItems are redrawn as they are, which is how
            // reorder changes are shown before they are stored.
            libraryItems = libraryStore.loadButtons();
        }
        libraryButtonContainer.removeAllViews();
        libraryButtonContainer.setColumnCount(libraryColumns);
        libraryEmptyText.setVisibility(libraryItems.isEmpty() ? View.VISIBLE : View.GONE);

        // Each segmented button is paired with its column count, so exactly the button matching
        // libraryColumns gets the active colours.
        Pair listColumn = new Pair(listViewButton, 1);
        Pair twoColumn = new Pair(twoColumnsButton, 2);
        Pair threeColumn = new Pair(threeColumnsButton, 3);

        for (Pair columnButton : ArraysKt.asList(new Pair[]{listColumn, twoColumn, threeColumn})) {
            Button button = (Button) columnButton.getFirst();
            int columnValue = (Integer) columnButton.getSecond();
            boolean active = libraryColumns == columnValue;
            button.setBackgroundTintList(ColorStateList.valueOf(getColor(active ? R.color.robot_blue : R.color.segmented_unselected)));
            button.setTextColor(getColor(active ? android.R.color.white : R.color.robot_text));
        }

        int marginDp = dp(5);
        // For example, with a 1080px screen at density 2.75: dp(62) is 170, so available is 910,
        // above dp(210)=577. With two columns each button is 910/2 - 26 = 429px wide and min(429,
        // dp(124)=341) = 341px high.
        int availableWidth = getResources().getDisplayMetrics().widthPixels - dp(62);
        int mainWidth = Math.max(dp(210), availableWidth);
        int buttonWidth;
        if (libraryColumns == 1) {
            buttonWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            buttonWidth = mainWidth / libraryColumns - (marginDp * 2);
        }
        int buttonHeight;
        // A single column uses a fixed 64dp row height; grids cap the height at the button width,
        // so cells are never taller than they are wide.
        switch (libraryColumns) {
            case 1:
                buttonHeight = dp(64);
                break;
            case 2:
                buttonHeight = Math.min(buttonWidth, dp(124));
                break;
            default:
                buttonHeight = Math.min(buttonWidth, dp(94));
                break;
        }

        for (SavedSpeechButton savedSpeech : (ArrayList<SavedSpeechButton>) libraryItems) {
            // An item is highlighted only in reorder mode and only when its id equals
            // reorderItemName; id must be non-null because equals is called on it.
            boolean selected = reorderMode && savedSpeech.id.equals(reorderItemName);
            Button button = new Button(this);
            button.setText(savedSpeech.name);
            button.setAllCaps(false);
            button.setTextSize(libraryColumns == 1 ? 17.0f : libraryColumns == 2 ? 15.0f : 13.0f);
            button.setTextColor(getColor(selected ? R.color.robot_blue_dark : R.color.robot_text));

            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(dp(libraryColumns == 1 ? 15 : 20));
            background.setColor(getColor(selected ? R.color.library_card_selected : R.color.library_card));
            background.setStroke(dp(selected ? 3 : 1), getColor(selected ? R.color.robot_blue : R.color.library_card_border));
            button.setBackground(background);
            button.setElevation(selected ? dp(5) : dp(2));
            button.setPadding(dp(10), dp(6), dp(10), dp(6));
            button.setContentDescription(savedSpeech.name);
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 keeps the marquee scrolling indefinitely for names too long for
            // the button.
            button.setMarqueeRepeatLimit(-1);
            button.setHorizontallyScrolling(true);
            // Each listener captures its own saved item, so tapping, long-pressing or dropping on
            // a button always refers to that entry.
            button.setOnClickListener(new SpeechButtonClickListener(this, savedSpeech));
            button.setOnLongClickListener(new SpeechButtonLongClickListener(this, savedSpeech, button));
            button.setOnDragListener(new SpeechButtonDragListener(this, savedSpeech));

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = buttonWidth;
            params.height = buttonHeight;
            params.setMargins(marginDp, marginDp, marginDp, marginDp);
            libraryButtonContainer.addView(button, params);
            button.setSelected(false);
            // Posted to the button's message queue, so it runs after the button has been added to
            // the grid.
            button.post(new ButtonLayoutRunnable(3, button));
        }
    }

    // Sorts the recordings with FileDateComparator and deletes all but the first keepCount
    public final void deleteOldAudio(int keepCount) {
        // Returns quietly when the directory is missing or cannot be listed, where listFiles
        // returns null.
        if (!getAudioDir().exists()) return;
        File[] files = getAudioDir().listFiles();
        if (files == null) return;

        ArrayList audioFiles = new ArrayList<>();
        for (File file : files) {
            // Only regular files with the robot_audio_ prefix are candidates, so other files in
            // the directory are never touched.
            if (file.isFile() && file.getName().startsWith("robot_audio_")) {
                audioFiles.add(file);
            }
        }

        List sorted = CollectionsKt.sortedWith(audioFiles, new FileDateComparator());
        // A negative keep count throws, but only after the listing and sorting have already run.
        if (keepCount < 0) {
            throw new IllegalArgumentException("Requested element count " + keepCount + " is less than zero.");
        }

        List toDelete;
        // Everything past the first keepCount sorted entries is deleted. For example, with 7 files
        // and keepCount 5, remaining is 2, so indices 5 and 6 go; with 6 files only the last one
        // goes; with 5 or fewer nothing is deleted.
        if (keepCount == 0) {
            toDelete = CollectionsKt.toList(sorted);
        } else {
            int remaining = sorted.size() - keepCount;
            if (remaining <= 0) {
                toDelete = CollectionsKt.emptyList();
            } else if (remaining == 1) {
                if (sorted.isEmpty()) throw new NoSuchElementException("List is empty.");
                toDelete = Collections.singletonList(sorted.get(sorted.size() - 1));
                Intrinsics.checkNotNullExpressionValue(toDelete, "singletonList(...)");
            } else {
                ArrayList result = new ArrayList<>(remaining);
                if (sorted instanceof RandomAccess) {
                    for (int i = keepCount; i < sorted.size(); i++) {
                        result.add(sorted.get(i));
                    }
                } else {
                    Iterator it = sorted.listIterator(keepCount);
                    while (it.hasNext()) {
                        result.add(it.next());
                    }
                }
                toDelete = result;
            }
        }

        for (File oldFile : (Iterable<File>) toDelete) {
            // The boolean result of delete is ignored, so a file that cannot be removed is simply
            // left in place.
            oldFile.delete();
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // The gesture detector sees every touch before normal dispatch. Its return value is
        // ignored, so swipes are detected without stopping clicks from reaching the views.
        if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views are bound before anything that touches them. applyLicense and setSpeaking run
        // before the engine starts, so the action buttons stay disabled until onInit reports
        // success.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Four presets of label, rate and pitch; the default style preference 3 selects the last
        // one, which has rate and pitch 1.0.
        styles = ArraysKt.asList(new VoiceStyle[]{
                new VoiceStyle(getString(R.string.style_retro), 0.75F, 0.7F),
                new VoiceStyle(getString(R.string.style_deep), 0.7F, 0.4F),
                new VoiceStyle(getString(R.string.style_fast), 1.2F, 0.65F),
                new VoiceStyle(getString(R.string.style_normal), 1.0F, 1.0F)
        });

        voiceSpinner = findViewById(R.id.voiceSpinner);
        styleSpinner = findViewById(R.id.styleSpinner);
        textInput = findViewById(R.id.textInput);
        playButton = findViewById(R.id.playButton);
        saveButton = findViewById(R.id.saveButton);
        shareButton = findViewById(R.id.shareButton);
        stopButton = findViewById(R.id.stopButton);
        licenseButton = findViewById(R.id.licenseButton);
        libraryButton = findViewById(R.id.libraryButton);
        backButton = findViewById(R.id.backButton);
        statusText = findViewById(R.id.statusText);
        licenseStatusText = findViewById(R.id.licenseStatusText);
        configureTtsButton = findViewById(R.id.configureTtsButton);
        advancedPanel = findViewById(R.id.advancedPanel);
        advancedToggle = findViewById(R.id.advancedToggle);
        speedSeekBar = findViewById(R.id.speedSeekBar);
        pitchSeekBar = findViewById(R.id.pitchSeekBar);
        speedValue = findViewById(R.id.speedValue);
        pitchValue = findViewById(R.id.pitchValue);
        mainPanel = findViewById(R.id.mainPanel);
        libraryPanel = findViewById(R.id.libraryPanel);
        libraryEmptyText = findViewById(R.id.libraryEmptyText);
        libraryButtonContainer = findViewById(R.id.libraryButtonContainer);
        libraryScrollView = findViewById(R.id.libraryScrollView);
        swipeHint = findViewById(R.id.swipeHint);
        mainSwipeHint = findViewById(R.id.mainSwipeHint);
        listViewButton = findViewById(R.id.listViewButton);
        twoColumnsButton = findViewById(R.id.twoColumnsButton);
        threeColumnsButton = findViewById(R.id.threeColumnsButton);
        reorderPanel = findViewById(R.id.reorderPanel);
        confirmOrderButton = findViewById(R.id.confirmOrderButton);
        cancelOrderButton = findViewById(R.id.cancelOrderButton);

        libraryStore = new SpeechLibraryStore(this);
        licenseClient = new LicenseManager(this);
        libraryItems = libraryStore.loadButtons();

        // Stored values outside the slider ranges are clamped, for example a stored rate of 3.0
        // becomes 1.5.
        speechRate = FileUtils.clampFloat(getPrefs().getFloat("rate", 1.0F), 0.5F, 1.5F);
        speechPitch = FileUtils.clampFloat(getPrefs().getFloat("pitch", 1.0F), 0.1F, 2.0F);
        textInput.setText(getPrefs().getString("text", getString(R.string.initial_text)));

        // The stored style index is coerced into 0..3. For example, a stored 7 becomes 3 and -2
        // becomes 0. With four styles the empty-range check cannot trigger.
        int selectedStyle = getPrefs().getInt("style", 3);
        IntRange styleRange = new IntRange(0, styles.size() - 1);
        if (styleRange.isEmpty()) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: " + styleRange + ".");
        }
        int selectedStyleIndex = selectedStyle;
        if (selectedStyleIndex < 0) {
            selectedStyleIndex = 0;
        } else if (selectedStyleIndex > styleRange.getLast()) {
            selectedStyleIndex = styleRange.getLast();
        }
        ArrayList styleLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(styles, 10));
        for (VoiceStyle voiceStyle : (Iterable<VoiceStyle>) styles) {
            styleLabels.add(voiceStyle.label);
        }
        styleSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, styleLabels));
        styleSpinner.setSelection(selectedStyleIndex);

        // Slider progress is the offset from the minimum in hundredths: a rate of 0.75 maps to 25
        // and a pitch of 0.7 maps to 60.
        speedSeekBar.setProgress(Math.round((speechRate - 0.5F) * 100.0F));
        pitchSeekBar.setProgress(Math.round((speechPitch - 0.1F) * 100.0F));
        updateSliderLabels();
        int savedColumns = getPrefs().getInt("library_columns", 1);
        // Any stored column count outside 1..3 falls back to the single-column list.
        libraryColumns = savedColumns >= 1 && savedColumns < 4 ? savedColumns : 1;

        // The same listener class serves both spinners, told apart by the second argument: 0 for
        // style here and 1 for voice below.
        styleSpinner.setOnItemSelectedListener(new StyleVoiceSpinnerListener(this, 0));

        SpeedPitchSeekBarListener seekBarListener = new SpeedPitchSeekBarListener(this);
        speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
        pitchSeekBar.setOnSeekBarChangeListener(seekBarListener);

        voiceSpinner.setOnItemSelectedListener(new StyleVoiceSpinnerListener(this, 1));

        // Each button gets its own ActionClickListener, distinguished only by the integer passed
        // along with this activity.
        playButton.setOnClickListener(new ActionClickListener(this, 15));
        shareButton.setOnClickListener(new ActionClickListener(this, 5));
        stopButton.setOnClickListener(new ActionClickListener(this, 6));
        saveButton.setOnClickListener(new ActionClickListener(this, 7));
        licenseButton.setOnClickListener(new ActionClickListener(this, 8));
        libraryButton.setOnClickListener(new ActionClickListener(this, 9));
        backButton.setOnClickListener(new ActionClickListener(this, 10));
        swipeHint.setOnClickListener(new ActionClickListener(this, 11));
        mainSwipeHint.setOnClickListener(new ActionClickListener(this, 12));
        listViewButton.setOnClickListener(new ActionClickListener(this, 13));
        twoColumnsButton.setOnClickListener(new ActionClickListener(this, 16));
        threeColumnsButton.setOnClickListener(new ActionClickListener(this, 0));
        confirmOrderButton.setOnClickListener(new ActionClickListener(this, 1));
        cancelOrderButton.setOnClickListener(new ActionClickListener(this, 2));
        libraryScrollView.setOnDragListener(new ReorderDragListener(this));
        advancedToggle.setOnClickListener(new ActionClickListener(this, 3));
        configureTtsButton.setOnClickListener(new ActionClickListener(this, 4));

        // Keeps the five recordings that FileDateComparator places first and deletes the rest once
        // per creation.
        deleteOldAudio(5);

        gestureDetector = new GestureDetector(this, new MainGestureListener(this));

        // The license state the client already holds is applied at once, so buttons and labels are
        // set before any network check returns.
        applyLicense(licenseClient.license);

        setSpeaking(false);
        statusText.setText(getString(R.string.status_initializing));
        // Passing this activity as the listener means onInit receives the engine's initialization
        // status.
        tts = new TextToSpeech(getApplicationContext(), this);

        // A remote check only runs when a key is stored; its result comes back through a
        // ResultDispatcher in mode 0.
        if (licenseClient.hasLicenseKey()) {
            licenseStatusText.setText(getString(R.string.license_checking));
            licenseClient.checkLicense(new ResultDispatcher(this, 0), false);
        }

        // 86,400,000 ms is 24 hours; the task is posted once here and removed in onDestroy.
        mainHandler.postDelayed(dailyCheckTask, 86400000L);
    }

    @Override
    public final void onInit(int status) {
        // Any status other than SUCCESS leaves the engine unusable, so nothing below runs.
        if (status != TextToSpeech.SUCCESS) {
            onTtsFailed();
            return;
        }

        tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
        ttsReady = true;

        Iterable availableVoices = tts.getVoices();
        // getVoices may return null; that is treated as an empty set, which ends in onTtsFailed
        // below.
        if (availableVoices == null) availableVoices = CollectionsKt.emptyList();

        ArrayList voiceOptionList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(availableVoices, 10));
        for (Voice voice : (Iterable<Voice>) availableVoices) {
            Locale locale = voice.getLocale();
            String language = locale.getLanguage();
            // Blank language or country parts are shown as "--", giving labels such as "name — es
            // — --".
            if (StringsKt.isBlank(language)) language = "--";
            String country = locale.getCountry();
            if (StringsKt.isBlank(country)) country = "--";
            voiceOptionList.add(new VoiceOption(voice, voice.getName() + " — " + language + " — " + country));
        }

        // Three VoiceComparator instances are chained, each wrapping the previous one, and the
        // outermost is used to sort the options.
        VoiceComparator voiceComparator = new VoiceComparator(0, this);
        voiceComparator = new VoiceComparator(1, voiceComparator);
        voiceComparator = new VoiceComparator(2, voiceComparator);
        voices = CollectionsKt.sortedWith(voiceOptionList, voiceComparator);

        if (!voices.isEmpty()) {
            ArrayList voiceLabels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(voices, 10));
            for (VoiceOption voiceOption : (Iterable<VoiceOption>) voices) {
                voiceLabels.add(voiceOption.label);
            }
            voiceSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, voiceLabels));

            // The selection order is: the stored voice name first, then a voice named
            // es-ES-x-eef-local (compared case-insensitively), then the first es-ES voice, then
            // the first Spanish voice, and otherwise position 0. "First" refers to the sorted
            // order.
            String savedVoiceName = getPrefs().getString("voice", null);
            int savedIndex = -1;
            for (int i = 0; i < voices.size(); i++) {
                if (Intrinsics.areEqual(((VoiceOption) voices.get(i)).voice.getName(), savedVoiceName)) {
                    savedIndex = i;
                    break;
                }
            }

            int eefIndex = -1;
            for (int i = 0; i < voices.size(); i++) {
                VoiceOption vo = (VoiceOption) voices.get(i);
                if (StringsKt.equals(vo.voice.getName(), "es-ES-x-eef-local", true) || StringsKt.equals(vo.voice.getName(), "es-es-x-eef-local", true)) {
                    eefIndex = i;
                    break;
                }
            }

            int spainEsIndex = -1;
            for (int i = 0; i < voices.size(); i++) {
                VoiceOption vo = (VoiceOption) voices.get(i);
                if (Intrinsics.areEqual(vo.voice.getLocale().getLanguage(), "es") && Intrinsics.areEqual(vo.voice.getLocale().getCountry(), "ES")) {
                    spainEsIndex = i;
                    break;
                }
            }

            int spanishIndex = -1;
            for (int i = 0; i < voices.size(); i++) {
                VoiceOption vo = (VoiceOption) voices.get(i);
                if (Intrinsics.areEqual(vo.voice.getLocale().getLanguage(), "es")) {
                    spanishIndex = i;
                    break;
                }
            }

            int selectedVoiceIndex = 0;
            if (savedIndex >= 0) {
                selectedVoiceIndex = savedIndex;
            } else if (eefIndex >= 0) {
                selectedVoiceIndex = eefIndex;
            } else if (spainEsIndex >= 0) {
                selectedVoiceIndex = spainEsIndex;
            } else if (spanishIndex >= 0) {
                selectedVoiceIndex = spanishIndex;
            }
            voiceSpinner.setSelection(selectedVoiceIndex);
        } else {
            // An empty voice list is reported as a speech failure.
            onTtsFailed();
            return;
        }

        // Readiness is announced only after the spinner holds voices, so applyVoiceSettings can
        // resolve a selected voice.
        setSpeaking(true);
        configureTtsButton.setVisibility(View.GONE);
        statusText.setText(getString(R.string.status_ready));
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The current text is stored on every pause, which is what onCreate restores into the
        // input field next time.
        getPrefs().edit().putString("text", textInput.getText().toString()).apply();
    }

    @Override
    public final void onDestroy() {
        // Pending posts are cancelled first so they cannot run against a destroyed activity. After
        // that the player, the license executor and the engine are released, and each is
        // null-checked first.
        mainHandler.removeCallbacks(dailyCheckTask);
        stopScrolling();
        if (mediaPlayer != null) FileUtils.releasePlayer(mediaPlayer);
        mediaPlayer = null;
        if (licenseClient != null) {
            licenseClient.executor.shutdownNow();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }
}
