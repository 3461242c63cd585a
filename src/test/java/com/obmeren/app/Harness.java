package com.obmeren.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.media.MediaFormat;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/** Plays the device's part for the tests and the start: the speech engine, stored licence state, WAV files. */
public final class Harness {
    private Harness() {
    }

    public static Voice voice(String name, Locale locale) {
        return new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
    }

    public static Voice[] defaultVoices() {
        return new Voice[] {
                voice("en-us-x-sfg-local", Locale.US),
                voice("es-us-x-esd-local", new Locale("es", "MX")),
                voice("es-es-x-eec-local", new Locale("es", "ES")),
        };
    }

    /** Creates MainActivity as Android does; the engine then reports initStatus with these voices. */
    public static ActivityController<MainActivity> launch(int initStatus, Voice... voices) {
        // Voices from an earlier launch are cleared first, so each activity sees only these.
        ShadowTextToSpeech.reset();
        for (Voice voice : voices) {
            ShadowTextToSpeech.addVoice(voice);
        }
        // setup runs the activity through create, start, resume and visible, as a real launch
        // does.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The init status is delivered by hand once the activity, and the engine it created,
        // exist.
        engine(controller.get()).getOnInitListener().onInit(initStatus);
        // Runs what the app posted in response to init.
        idle();
        return controller;
    }

    public static MainActivity start(Voice... voices) {
        // Passing no voices means the three defaults, so an engine with no voices cannot be
        // requested through start.
        return launch(TextToSpeech.SUCCESS, voices.length == 0 ? defaultVoices() : voices).get();
    }

    public static ShadowTextToSpeech engine(MainActivity activity) {
        return shadowOf(activity.tts);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A valid licence with no offline limit, checked just now, with a stored key. */
    public static void license() {
        Context context = RuntimeEnvironment.getApplication();
        // These are the same file and keys the app reads. commit, unlike apply, writes before
        // returning, so the values exist before the activity starts.
        context.getSharedPreferences("ainitia_license", Context.MODE_PRIVATE).edit()
                .putBoolean("valid", true)
                .putString("status", "active")
                .putLong("offline_grace_until", 0L)
                .putLong("last_check_at", System.currentTimeMillis())
                .putString("license_key_fallback", "ABCD-1111-2222-WXYZ")
                .commit();
    }

    private static final String NO_CALLBACKS = "robolectric.enableShadowTtsSynthesisToFileCallbackSuppression";

    /** Lets the test play the engine: synthesizeToFile reports nothing by itself. */
    public static void engineReportsNothing() {
        // A system property stays set for later tests until engineReportsAgain clears it, so
        // callers must reset it, for example in @After.
        System.setProperty(NO_CALLBACKS, "true");
    }

    public static void engineReportsAgain() {
        System.clearProperty(NO_CALLBACKS);
    }

    /** The .m4a that the app converts a generated .wav to. */
    public static File m4a(File wav) {
        // Every ".wav" in the name is replaced; for example, a.wav gives a.m4a in the same folder.
        return new File(wav.getParentFile(), wav.getName().replace(".wav", ".m4a"));
    }

    /**
     * Plays the engine and the device for the last file generation: writes a real WAV, lets the
     * converted file be read as AAC, reports the utterance done and waits for the app's result.
     */
    public static File finishSynthesis(MainActivity activity, String utterancePrefix) throws IOException, InterruptedException {
        File wav = engine(activity).getLastSynthesizeToFile();
        speech(wav);
        aacTrack(m4a(wav));
        // The WAV and the AAC track must exist before onDone. The id is the prefix followed by the
        // WAV's absolute path.
        engine(activity).getUtteranceProgressListener().onDone(utterancePrefix + wav.getAbsolutePath());
        // The result is posted from background work, so it only shows up while the looper is
        // polled.
        awaitUi(() -> !activity.generating);
        return wav;
    }

    /** As a device reads a converted file: one AAC track, mono, 16 kHz, 300 ms. */
    public static void aacTrack(File m4a) {
        // The duration is in microseconds, so 300_000 is 300 ms.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1);
        format.setLong(MediaFormat.KEY_DURATION, 300_000L);
        // The track is registered by path, so it must be the same path the app opens.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(m4a.getAbsolutePath()), format, new byte[64]);
    }

    /** Runs the main looper until the background work has posted its result, for up to 20 s. */
    public static void awaitUi(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms make the 20 s limit. On timeout the method returns without failing,
        // and the caller's asserts report it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** A RIFF/WAVE file; chunks are written in the given order, each as id, size and body. */
    public static void wav(File file, byte[]... chunks) throws IOException {
        // The RIFF size counts "WAVE" plus all chunks, but not its own 8-byte header. For speech:
        // 4 + 24 + 9608 = 9636.
        int size = 4;
        for (byte[] chunk : chunks) {
            size += chunk.length;
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // RIFF sizes are little-endian, but DataOutputStream writes big-endian, hence the
            // reversal.
            out.writeInt(Integer.reverseBytes(size));
            out.writeBytes("WAVE");
            for (byte[] chunk : chunks) {
                out.write(chunk);
            }
        }
    }

    public static byte[] chunk(String id, byte[] body) {
        byte[] chunk = new byte[8 + body.length];
        // Only the first four bytes of id are used; an id shorter than four bytes throws.
        System.arraycopy(id.getBytes(), 0, chunk, 0, 4);
        for (int i = 0; i < 4; i++) {
            // The body length is written in little-endian order, one byte per step.
            chunk[4 + i] = (byte) (body.length >>> (8 * i));
        }
        System.arraycopy(body, 0, chunk, 8, body.length);
        return chunk;
    }

    public static byte[] fmt(int format, int channels, int sampleRate, int bits) {
        // Block align is the number of bytes per frame; mono 16-bit gives 2.
        int align = channels * bits / 8;
        // These are eight 16-bit fields, with 32-bit values split low half first. For 16000 Hz
        // mono 16-bit, the byte rate is 32000.
        int[] fields = {format, channels, sampleRate & 0xFFFF, sampleRate >>> 16, sampleRate * align & 0xFFFF, sampleRate * align >>> 16, align, bits};
        byte[] body = new byte[16];
        for (int i = 0; i < fields.length; i++) {
            // Each field is written low byte first.
            body[2 * i] = (byte) fields[i];
            body[2 * i + 1] = (byte) (fields[i] >>> 8);
        }
        return chunk("fmt ", body);
    }

    /** A 16-bit mono PCM WAV of 300 ms at 16 kHz, a 440 Hz tone. */
    public static void speech(File file) throws IOException {
        // 16000 samples/s × 0.3 s × 2 bytes = 9600 bytes.
        byte[] pcm = new byte[16000 * 3 / 10 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // An amplitude of 8000 stays well inside the 16-bit sample range.
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // PCM samples are little-endian: low byte first, then high byte.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        wav(file, fmt(1, 1, 16000, 16), chunk("data", pcm));
    }
}
