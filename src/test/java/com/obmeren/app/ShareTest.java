/*
 * Robolectric tests of sharing typed text as audio and of the WAV check that guards conversion.
 * The share flow is traced end to end: typed text is synthesized into a WAV in the activity's
 * audio directory, and when the engine reports done it is converted to M4A. The WAV is deleted and
 * the M4A is offered through a chooser as a readable content URI. Engine errors and non-WAV output
 * must both end in the generation error with the buttons re-enabled. The engine's own progress
 * reporting is switched off by each share test and switched back on after every test, so callbacks
 * arrive only when a test fires them.
 */
package com.obmeren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import app.audio.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Restores engine reporting after every test, because shareTyped switches it off and later
     * tests in the same run expect a reporting engine.
     */
    @After
    public void engineReportsAgain() {
        Harness.engineReportsAgain();
    }

    /**
     * Leaves the activity mid-generation: licensed, with a silent engine, so synthesis stays
     * pending until the test fires onDone or onError itself.
     */
    private static MainActivity shareTyped() {
        Harness.license();
        Harness.engineReportsNothing();
        MainActivity activity = Harness.start();
        activity.textInput.setText("Hola desde el robot");
        activity.shareButton.performClick();
        return activity;
    }

    @Test
    public void shareSynthesizesConvertsToM4aAndOffersItByContentUri() throws Exception {
        MainActivity activity = shareTyped();
        File wav = Harness.engine(activity).getLastSynthesizeToFile();
        // The output name is robot_audio_ followed by digits, for example robot_audio_1712.wav.
        assertTrue(wav.getName().matches("robot_audio_\\d+\\.wav"));
        assertEquals(activity.getAudioDir(), wav.getParentFile());
        assertEquals("Hola desde el robot", Harness.engine(activity).getLastSynthesizeToFileText());
        // Both buttons stay disabled while generating, so a second share or play cannot start over
        // the pending file.
        assertFalse(activity.shareButton.isEnabled());
        assertFalse(activity.playButton.isEnabled());
        assertEquals(activity.getString(R.string.status_generating), activity.statusText.getText().toString());

        // Completes the utterance whose id is the prefix robot_share: followed by the WAV path, as
        // spelled out in the next test.
        Harness.finishSynthesis(activity, "robot_share:");

        assertEquals(activity.getString(R.string.status_audio_ready), activity.statusText.getText().toString());
        // Conversion deletes the source WAV, and Harness.m4a(wav) names the converted sibling.
        assertFalse(wav.exists());
        assertTrue(Harness.m4a(wav).length() > 0);
        assertTrue(activity.shareButton.isEnabled());
        assertTrue(activity.playButton.isEnabled());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp4", send.getType());
        // Without the read-grant bit the receiving app could not open the content URI, so the flag
        // is tested with a mask rather than for equality.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.obmeren.app.fileprovider", uri.getAuthority());
        assertEquals(Harness.m4a(wav).getName(), uri.getLastPathSegment());
    }

    @Test
    public void failedSynthesisOrNoWavEndsInTheGenerationError() throws Exception {
        MainActivity activity = shareTyped();
        File wav = Harness.engine(activity).getLastSynthesizeToFile();
        // The error code -3 is passed as the engine reports it; the UI must return to idle with
        // both buttons enabled.
        Harness.engine(activity).getUtteranceProgressListener().onError("robot_share:" + wav.getAbsolutePath(), -3);
        assertEquals(activity.getString(R.string.error_generation), activity.statusText.getText().toString());
        assertTrue(activity.shareButton.isEnabled());
        assertTrue(activity.playButton.isEnabled());

        activity.shareButton.performClick();
        // the engine's own file holds the text, not a WAV
        File text = Harness.engine(activity).getLastSynthesizeToFile();
        // onDone for a file that is not a WAV makes conversion fail, and the status is read only
        // once generating has cleared.
        Harness.engine(activity).getUtteranceProgressListener().onDone("robot_share:" + text.getAbsolutePath());
        Harness.awaitUi(() -> !activity.generating);
        assertEquals(activity.getString(R.string.error_generation), activity.statusText.getText().toString());
        assertTrue(activity.shareButton.isEnabled());
        // A failed conversion leaves no M4A behind.
        assertFalse(Harness.m4a(text).exists());
    }

    /**
     * Passes only if conversion throws IllegalArgumentException and no output file was created; a
     * normal return fails the test.
     */
    private static void assertRefused(File wav, File out) {
        try {
            FileUtils.convertWavToAac(wav, out);
            fail("converted " + wav.getName());
        } catch (IllegalArgumentException expected) {
            assertFalse(out.exists());
        }
    }

    /**
     * Overwrites bytes in place; writeBytes keeps the low byte of each char, so ASCII text lands
     * one byte per character.
     */
    private static void patch(File file, long offset, String text) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(offset);
            raf.writeBytes(text);
        }
    }

    @Test
    public void conversionAcceptsOnly16BitPcmMonoOrStereoWav() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wav = new File(dir, "in.wav");
        File out = new File(dir, "in.m4a");
        byte[] pcm = new byte[64];

        // A valid file is rebuilt before each patch: RIFX at offset 0 breaks the RIFF tag, and
        // "AVI " at offset 8 breaks the WAVE form type.
        Harness.speech(wav);
        patch(wav, 0, "RIFX");
        assertRefused(wav, out);
        Harness.speech(wav);
        patch(wav, 8, "AVI ");
        assertRefused(wav, out);
        // Each row is format tag, channels, sample rate, bits per sample, with one field out of
        // bounds: tag 3, 8 bits, 3 channels, 7999 Hz, and 192001 Hz, one above the 192000 accepted
        // below.
        int[][] formats = {{3, 1, 16000, 16}, {1, 1, 16000, 8}, {1, 3, 16000, 16}, {1, 1, 7999, 16}, {1, 1, 192001, 16}};
        for (int[] f : formats) {
            Harness.wav(wav, Harness.fmt(f[0], f[1], f[2], f[3]), Harness.chunk("data", pcm));
            assertRefused(wav, out);
        }
        // A valid fmt followed only by a LIST chunk has no data chunk, so it is refused.
        Harness.wav(wav, Harness.fmt(1, 1, 16000, 16), Harness.chunk("LIST", new byte[24]));
        assertRefused(wav, out);

        // an odd-sized chunk before fmt is skipped with its pad byte
        byte[] odd = Harness.chunk("junk", new byte[7]);
        // copyOf appends one zero byte, the pad RIFF puts after an odd-sized chunk body; the
        // parser must step over it to find fmt.
        byte[] padded = java.util.Arrays.copyOf(odd, odd.length + 1);
        // Stereo at 192000 Hz, the upper rate edge, must be accepted.
        Harness.wav(wav, padded, Harness.fmt(1, 2, 192000, 16), Harness.chunk("data", pcm));
        Harness.aacTrack(out);
        FileUtils.convertWavToAac(wav, out);
        assertNotEquals(0L, out.length());
    }
}
