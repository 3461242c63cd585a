/*
 * Robolectric tests of speaking and of the speech settings. These cover the trimmed text and the
 * chosen voice, rate and pitch reaching the engine, and stop halting the engine and releasing any
 * player. Blank text or a missing licence speaks nothing, and style presets replace rate and pitch
 * only after start-up. The seek bars map to rate and pitch, the voice and text survive a restart,
 * and the configure button falls back to another settings screen. The drag helper separates user
 * moves, which are saved, from programmatic setProgress calls, which only update the labels.
 */
package com.obmeren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import app.license.VoiceOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    private static String status(MainActivity activity) {
        return activity.statusText.getText().toString();
    }

    /** As a finger moves the bar: the change reaches the listener as made by the user. */
    private static void drag(SeekBar bar, int progress) {
        // Calls ProgressBar's hidden setProgressInternal with fromUser true and animate false,
        // because the public setProgress reports the change as not from the user and so would skip
        // saving.
        ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
    }

    @Test
    public void playSpeaksTheTextWithTheChosenVoiceRateAndPitchAndStopStopsIt() {
        Harness.license();
        MainActivity activity = Harness.start();
        // Leading spaces and the trailing newline must be trimmed before speaking.
        activity.textInput.setText("  Hola mundo \n");
        activity.voiceSpinner.setSelection(1);
        // Speed progress maps to rate as 0.5 + p/100 and pitch as 0.1 + p/100, so 70 gives 1.2 and
        // 40 gives 0.5.
        drag(activity.speedSeekBar, 70);
        drag(activity.pitchSeekBar, 40);
        Harness.idle();
        activity.playButton.performClick();

        ShadowTextToSpeech engine = Harness.engine(activity);
        assertEquals("Hola mundo", engine.getLastSpokenText());
        assertEquals(((VoiceOption) activity.voices.get(1)).voice, engine.getCurrentVoice());
        // TextToSpeech keeps rate and pitch in its private mParams bundle as whole hundredths, so
        // 1.2 reads back as 120 and 0.5 as 50.
        Bundle params = ReflectionHelpers.getField(activity.tts, "mParams");
        assertEquals(120, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));
        // Running a single queued main-thread task shows the playing status; draining the rest
        // lets the completion return it to ready.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(activity.getString(R.string.status_playing), status(activity));
        Harness.idle();
        assertEquals(activity.getString(R.string.status_ready), status(activity));

        // A fresh player is planted and the status cleared, so END proves stop released it and the
        // ready text proves stop set it.
        MediaPlayer player = new MediaPlayer();
        activity.mediaPlayer = player;
        activity.statusText.setText("");
        activity.stopButton.performClick();
        assertTrue(engine.isStopped());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(activity.getString(R.string.status_ready), status(activity));
    }

    @Test
    public void blankTextOrNoLicenceSpeaksNothing() {
        Harness.license();
        MainActivity activity = Harness.start();
        // Whitespace-only text counts as blank: only a toast appears and the engine gets nothing.
        activity.textInput.setText("  \n ");
        activity.playButton.performClick();
        assertEquals(activity.getString(R.string.write_text_first), ShadowToast.getTextOfLatestToast());
        assertNull(Harness.engine(activity).getLastSpokenText());

        activity.textInput.setText("Hola");
        // The licence flag is cleared directly, so play must refuse through the status line, a
        // toast and a dialog.
        activity.licensed = false;
        activity.playButton.performClick();
        assertNull(Harness.engine(activity).getLastSpokenText());
        assertEquals(activity.getString(R.string.license_required), status(activity));
        assertEquals(activity.getString(R.string.license_required), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void styleSetsRateAndPitchAfterTheRestoredSelection() {
        MainActivity first = Harness.start();
        // Prefs are written through one activity and read by a second start, which restores style
        // 1 without applying its preset.
        first.getPrefs().edit().putFloat("rate", 0.9F).putFloat("pitch", 1.3F).putInt("style", 1).commit();
        first.finish();

        MainActivity activity = Harness.start();
        // the selection restored at start is consumed: the stored rate and pitch stay
        assertEquals(1, activity.styleSpinner.getSelectedItemPosition());
        assertEquals(0.9F, activity.speechRate, 0.0001F);
        assertEquals(1.3F, activity.speechPitch, 0.0001F);

        // Choosing style 2 applies its preset of rate 1.2 and pitch 0.65, moves the bars to 70 and
        // 55, and saves all three with the style.
        activity.styleSpinner.setSelection(2);
        Harness.idle();
        assertEquals(1.2F, activity.speechRate, 0.0001F);
        assertEquals(0.65F, activity.speechPitch, 0.0001F);
        assertEquals(70, activity.speedSeekBar.getProgress());
        assertEquals(55, activity.pitchSeekBar.getProgress());
        assertEquals(activity.getString(R.string.pitch_value, 0.65F), activity.pitchValue.getText().toString());
        assertEquals(2, activity.getPrefs().getInt("style", -1));
        assertEquals(1.2F, activity.getPrefs().getFloat("rate", 0F), 0.0001F);
        assertEquals(0.65F, activity.getPrefs().getFloat("pitch", 0F), 0.0001F);
    }

    @Test
    public void seekBarsUpdateTheLabelsAndSaveOnlyWhatTheUserMoves() {
        MainActivity activity = Harness.start();
        // A programmatic change updates rate 0.5 + 30/100 = 0.8 and its label but writes nothing
        // to prefs.
        activity.speedSeekBar.setProgress(30);
        assertEquals(0.8F, activity.speechRate, 0.0001F);
        assertEquals(activity.getString(R.string.speed_value, 0.8F), activity.speedValue.getText().toString());
        assertFalse(activity.getPrefs().contains("rate"));

        // A user move of 150 gives pitch 1.6, and the save stores the current rate 0.8 and style
        // index 3 along with it.
        drag(activity.pitchSeekBar, 150);
        assertEquals(1.6F, activity.speechPitch, 0.0001F);
        assertEquals(activity.getString(R.string.pitch_value, 1.6F), activity.pitchValue.getText().toString());
        assertEquals(1.6F, activity.getPrefs().getFloat("pitch", 0F), 0.0001F);
        assertEquals(0.8F, activity.getPrefs().getFloat("rate", 0F), 0.0001F);
        assertEquals(3, activity.getPrefs().getInt("style", -1));
    }

    @Test
    public void voiceChoiceAndTypedTextComeBackAtTheNextStart() {
        // The controller is kept so the test can run pause, stop and destroy, which is what
        // persists the typed text.
        ActivityController<MainActivity> controller = Harness.launch(android.speech.tts.TextToSpeech.SUCCESS, Harness.defaultVoices());
        MainActivity activity = controller.get();
        activity.voiceSpinner.setSelection(2);
        Harness.idle();
        assertEquals("en-us-x-sfg-local", activity.getPrefs().getString("voice", null));
        activity.textInput.setText("Texto para mañana");
        controller.pause().stop().destroy();

        MainActivity next = Harness.start();
        assertEquals("Texto para mañana", next.textInput.getText().toString());
        assertEquals(2, next.voiceSpinner.getSelectedItemPosition());
    }

    @Test
    public void advancedToggleOpensAndClosesThePanel() {
        MainActivity activity = Harness.start();
        activity.advancedToggle.performClick();
        assertEquals(View.VISIBLE, activity.advancedPanel.getVisibility());
        assertEquals(activity.getString(R.string.advanced_settings_open), activity.advancedToggle.getText().toString());
        activity.advancedToggle.performClick();
        assertEquals(View.GONE, activity.advancedPanel.getVisibility());
        assertEquals(activity.getString(R.string.advanced_settings_closed), activity.advancedToggle.getText().toString());
    }

    @Test
    public void configureOpensTtsSettingsElseAccessibilitySettings() {
        // Starting with an engine error makes the configure button usable; the first click opens
        // the TTS settings action.
        MainActivity activity = Harness.launch(android.speech.tts.TextToSpeech.ERROR).get();
        activity.configureTtsButton.performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Once unresolvable intents make startActivity throw, only the accessibility intent has a
        // resolver, so the button must fall back to it.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent accessibility = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "AccessibilitySettings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(accessibility, info);
        activity.configureTtsButton.performClick();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
