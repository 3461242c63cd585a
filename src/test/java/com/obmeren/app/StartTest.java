/*
 * Robolectric tests of what the activity shows right after start. They cover the ordering of the
 * voice list and which voice starts selected, the button states before a licence, the configure
 * button after an engine error or an empty voice list, and the clamping of out-of-range settings
 * read from the robot_voice prefs. Voice names are read through the voices list, whose positions
 * match the spinner's.
 */
package com.obmeren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;

import app.license.VoiceOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static String selectedVoice(MainActivity activity) {
        // The voices list and the spinner share positions, so the selected position indexes the
        // chosen option.
        return ((VoiceOption) activity.voices.get(activity.voiceSpinner.getSelectedItemPosition())).voice.getName();
    }

    @Test
    public void startListsSpanishFromSpainFirstAndWaitsForALicence() {
        MainActivity activity = Harness.start();

        // Each spinner label reads name — language — country.
        assertEquals("es-es-x-eec-local — es — ES", activity.voiceSpinner.getItemAtPosition(0));
        assertEquals("es-es-x-eec-local", selectedVoice(activity));
        assertEquals(activity.getString(R.string.status_ready), activity.statusText.getText().toString());
        assertEquals(View.GONE, activity.configureTtsButton.getVisibility());
        // Before a licence, play, save and share stay disabled while stop stays enabled.
        assertFalse(activity.playButton.isEnabled());
        assertFalse(activity.saveButton.isEnabled());
        assertFalse(activity.shareButton.isEnabled());
        assertTrue(activity.stopButton.isEnabled());
        assertEquals(activity.getString(R.string.license_required), activity.licenseStatusText.getText().toString());
    }

    @Test
    public void engineFailureOrNoVoicesShowsTheConfigureButton() {
        // An engine error with voices present still shows the configure button and also disables
        // stop.
        MainActivity failed = Harness.launch(TextToSpeech.ERROR, Harness.defaultVoices()).get();
        assertEquals(View.VISIBLE, failed.configureTtsButton.getVisibility());
        assertEquals(failed.getString(R.string.error_tts_unavailable), failed.statusText.getText().toString());
        assertFalse(failed.stopButton.isEnabled());

        // Success with no voices is treated as unavailable: ttsReady stays false.
        MainActivity silent = Harness.launch(TextToSpeech.SUCCESS).get();
        assertEquals(View.VISIBLE, silent.configureTtsButton.getVisibility());
        assertFalse(silent.ttsReady);
        assertEquals(silent.getString(R.string.error_tts_unavailable), silent.statusText.getText().toString());
    }

    @Test
    public void voicesSortSpainThenSpanishThenByNameAndTheChoiceFollowsItsOrder() {
        MainActivity activity = Harness.start(
                Harness.voice("en-b", Locale.US),
                Harness.voice("fr-a", Locale.FRANCE),
                Harness.voice("es-mx", new Locale("es", "MX")),
                Harness.voice("es-ES-x-eef-local", new Locale("es", "ES")),
                Harness.voice("Es-a", new Locale("es", "ES")));
        // Voices for Spain come first, then other Spanish, then the rest by name.
        String[] order = {"Es-a", "es-ES-x-eef-local", "es-mx", "en-b", "fr-a"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], ((VoiceOption) activity.voices.get(i)).voice.getName());
        }
        // the named voice beats the first voice for Spain
        assertEquals("es-ES-x-eef-local", selectedVoice(activity));
        // A stored voice name wins over the Spain default even though fr-a sorts fourth.
        activity.getPrefs().edit().putString("voice", "fr-a").commit();
        activity.finish();

        MainActivity saved = Harness.start(Harness.voice("fr-a", Locale.FRANCE), Harness.voice("es-ES-x-eef-local", new Locale("es", "ES")));
        assertEquals("fr-a", selectedVoice(saved));

        // With no stored voice and no Spain voice, the first other Spanish voice is chosen; with
        // no Spanish at all, the first after sorting, so de beats it.
        saved.getPrefs().edit().remove("voice").commit();
        MainActivity spanish = Harness.start(Harness.voice("de", Locale.GERMANY), Harness.voice("es-ar", new Locale("es", "AR")));
        assertEquals("es-ar", selectedVoice(spanish));
        spanish.getPrefs().edit().remove("voice").commit();
        MainActivity other = Harness.start(Harness.voice("it", Locale.ITALY), Harness.voice("de", Locale.GERMANY));
        assertEquals("de", selectedVoice(other));

        // an option without a voice can still be kept in a set
        assertTrue(new java.util.HashSet<>(other.voices).add(new VoiceOption(null, "Predeterminada")));
    }

    @Test
    public void storedSettingsAreClampedAtStart() {
        // Out-of-range values are stored before start: rate 3.0 comes back as 1.5 with the bar at
        // 100, pitch 0.0 as 0.1 with the bar at 0, style 9 as 3, and columns 7 as 1, while the
        // text is kept as written.
        RuntimeEnvironment.getApplication().getSharedPreferences("robot_voice", Context.MODE_PRIVATE).edit()
                .putFloat("rate", 3.0F).putFloat("pitch", 0.0F).putInt("style", 9).putInt("library_columns", 7)
                .putString("text", "guardado").commit();
        MainActivity activity = Harness.start();

        assertEquals(1.5F, activity.speechRate, 0.0001F);
        assertEquals(0.1F, activity.speechPitch, 0.0001F);
        assertEquals(100, activity.speedSeekBar.getProgress());
        assertEquals(0, activity.pitchSeekBar.getProgress());
        assertEquals(3, activity.styleSpinner.getSelectedItemPosition());
        assertEquals(1, activity.libraryColumns);
        assertEquals("guardado", activity.textInput.getText().toString());
        assertEquals(activity.getString(R.string.speed_value, 1.5F), activity.speedValue.getText().toString());
    }
}
