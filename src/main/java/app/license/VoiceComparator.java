/*
 * Sorts VoiceOption lists through chained instances. Kind 0 ranks voices by
 * MainActivity.localePriority for their locale. Kind 1 asks a wrapped comparator first and breaks
 * its ties by locale display name. Any other kind also asks a wrapped comparator first and breaks
 * ties by voice name. A tie-breaker is consulted only when the wrapped result is 0.
 */
package app.license;

import com.obmeren.app.MainActivity;

import java.util.Comparator;
import java.util.Locale;

import app.audio.FileUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Chainable voice comparator: kind 0 ranks by localePriority, and other kinds wrap a previous
 * comparator held in context and break its ties.
 */
public final class VoiceComparator implements Comparator {
    /**
     * Must hold the MainActivity for kind 0 and another VoiceComparator for any other kind;
     * otherwise the casts in compare fail.
     */
    public final Object context;
    public final int kind;

    public VoiceComparator(int kind, Object obj) {
        this.kind = kind;
        this.context = obj;
    }

    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Locale locale = ((VoiceOption) obj).voice.getLocale();
                Intrinsics.checkNotNullExpressionValue(locale, "getLocale(...)");
                // localePriority returns a boxed Integer, which may be null, hence
                // compareNullable.
                Integer rank = MainActivity.localePriority((MainActivity) this.context, locale);
                Locale locale2 = ((VoiceOption) obj2).voice.getLocale();
                Intrinsics.checkNotNullExpressionValue(locale2, "getLocale(...)");
                return FileUtils.compareNullable(rank, MainActivity.localePriority((MainActivity) this.context, locale2));
            case 1:
                int compare = ((VoiceComparator) this.context).compare(obj, obj2);
                // getDisplayName depends on the device's default locale, so the order of tied
                // locales can change with the device language.
                return compare == 0 ? FileUtils.compareNullable(((VoiceOption) obj).voice.getLocale().getDisplayName(), ((VoiceOption) obj2).voice.getLocale().getDisplayName()) : compare;
            default:
                int compare2 = ((VoiceComparator) this.context).compare(obj, obj2);
                return compare2 != 0 ? compare2 : FileUtils.compareNullable(((VoiceOption) obj).voice.getName(), ((VoiceOption) obj2).voice.getName());
        }
    }
}
