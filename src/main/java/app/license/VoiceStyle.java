/*
 * Holds a named preset of speech rate and pitch, which the style spinner handler copies into the
 * activity and onto the sliders.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class VoiceStyle {
    public final String label;
    public final float pitch;
    public final float rate;

    /**
     * Values are stored without range checks. The slider handler turns rate 0.3 into progress -20,
     * which ProgressBar.setProgress clamps to 0.
     */
    public VoiceStyle(String label, float rate, float pitch) {
        this.label = label;
        this.rate = rate;
        this.pitch = pitch;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VoiceStyle)) {
            return false;
        }
        VoiceStyle voiceStyle = (VoiceStyle) obj;
        if (!Intrinsics.areEqual(this.label, voiceStyle.label)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with Float.hashCode.
        if (Float.compare(this.rate, voiceStyle.rate) != 0) {
            return false;
        }
        if (Float.compare(this.pitch, voiceStyle.pitch) != 0) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Expands to (label*31 + rate)*31 + pitch, the usual 31-multiplier combination in field
        // order.
        return Float.hashCode(this.pitch) + ((Float.hashCode(this.rate) + (this.label.hashCode() * 31)) * 31);
    }

    public final String toString() {
        String str = this.label;
        float f = this.rate;
        float f2 = this.pitch;
        return "VoiceStyle(label=" + str + ", rate=" + f + ", pitch=" + f2 + ")";
    }
}
