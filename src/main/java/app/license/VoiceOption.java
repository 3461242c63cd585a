/*
 * Pairs a TextToSpeech Voice with the label shown for it. The label must not be null, but the
 * voice may be. Equality and hashing use both fields, so the same voice with two different labels
 * gives two unequal options.
 */
package app.license;

import android.speech.tts.Voice;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceOption {
    public final String label;
    public final Voice voice;

    public VoiceOption(Voice voice, String label) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.voice = voice;
        this.label = label;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoiceOption)) {
            return false;
        }
        VoiceOption voiceOption = (VoiceOption) obj;
        // Voice equality is decided by Voice.equals; two null voices count as equal.
        if (!Intrinsics.areEqual(this.voice, voiceOption.voice)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, voiceOption.label)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // A null voice, which the constructor accepts, hashes as 0.
        return this.label.hashCode() + ((this.voice == null ? 0 : this.voice.hashCode()) * 31);
    }

    public final String toString() {
        return "VoiceOption(voice=" + this.voice + ", label=" + this.label + ")";
    }
}
