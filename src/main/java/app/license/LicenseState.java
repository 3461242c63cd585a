/*
 * Holds one immutable snapshot of a license: whether it may be used, the server's verdict, its
 * status and type, expiry, ids, token and offline timing. The mask constructor and copy$default
 * build variants from bit masks, and both end in the full constructor, which rejects a null
 * status, license type or message. isOfflineAllowed uses the stored values to decide whether the
 * license still holds at a given time. equals, hashCode and toString cover all twelve fields.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;
import app.audio.FileUtils;

public final class LicenseState {
    public final String activationId;
    public final long lastCheckAt;
    public final String licenseType;
    public final String message;
    /**
     * Zero means there is no grace limit; any other value is the first moment at which
     * isOfflineAllowed refuses.
     */
    public final long offlineGraceUntil;
    public final boolean offline;
    public final String status;
    public final String token;
    public final boolean valid;
    public final boolean usable;
    public final boolean isTrial;
    /**
     * Expiry as text, read through FileUtils.parseTimestamp; null, or text that does not parse,
     * never counts as expired.
     */
    public final String expiresAt;

    // Bits in mask select the default value of the matching parameter.
    public LicenseState(boolean usable, boolean valid, String status, String licenseType, boolean isTrial, String expiresAt, String activationId, String token, long offlineGraceUntil, long lastCheckAt, String message, int mask) {
        // Bit 1 makes usable false, 2 valid false, 8 the license type empty and 16 isTrial false.
        // Bits 32, 64 and 128 null the expiry, activation id and token, 256 and 512 zero the two
        // times, and 2048 empties the message. Status has no bit, offline is always false here,
        // and bits 4 and 1024 are not read. For example, 2043 keeps only status and message as
        // passed.
        this((mask & 1) != 0 ? false : usable, (mask & 2) != 0 ? false : valid, status, (mask & 8) != 0 ? "" : licenseType, (mask & 16) != 0 ? false : isTrial, (mask & 32) != 0 ? null : expiresAt, (mask & 64) != 0 ? null : activationId, (mask & 128) != 0 ? null : token, (mask & 256) != 0 ? 0L : offlineGraceUntil, (mask & 512) != 0 ? 0L : lastCheckAt, false, (mask & 2048) != 0 ? "" : message);
    }

    public LicenseState(boolean usable, boolean valid, String status, String licenseType, boolean isTrial, String expiresAt, String activationId, String token, long offlineGraceUntil, long lastCheckAt, boolean offline, String message) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(licenseType, "licenseType");
        // A null status, license type or message throws at once, so every instance holds non-null
        // values for these three.
        Intrinsics.checkNotNullParameter(message, "message");
        this.usable = usable;
        this.valid = valid;
        this.status = status;
        this.licenseType = licenseType;
        this.isTrial = isTrial;
        this.expiresAt = expiresAt;
        this.activationId = activationId;
        this.token = token;
        this.offlineGraceUntil = offlineGraceUntil;
        this.lastCheckAt = lastCheckAt;
        this.offline = offline;
        this.message = message;
    }

    /**
     * Copies every field except usable, which always takes the passed value. Bit 2 keeps valid,
     * which is otherwise false; bit 4 keeps status, 1024 keeps offline and 2048 keeps message, and
     * without those bits the arguments are used. For example, mask 2046 keeps valid, status and
     * offline and takes the new usable and message.
     */
    public static LicenseState copy$default(LicenseState licenseState, boolean usable, String status, boolean offline, String message, int mask) {
        boolean newValid = (mask & 2) != 0 ? licenseState.valid : false;
        String newStatus = (mask & 4) != 0 ? licenseState.status : status;
        String licenseType = licenseState.licenseType;
        boolean isTrial = licenseState.isTrial;
        String expiresAt = licenseState.expiresAt;
        String activationId = licenseState.activationId;
        String token = licenseState.token;
        long offlineGraceUntil = licenseState.offlineGraceUntil;
        long lastCheckAt = licenseState.lastCheckAt;
        boolean newOffline = (mask & 1024) != 0 ? licenseState.offline : offline;
        String newMessage = (mask & 2048) != 0 ? licenseState.message : message;
        Intrinsics.checkNotNullParameter(newStatus, "status");
        Intrinsics.checkNotNullParameter(licenseType, "licenseType");
        Intrinsics.checkNotNullParameter(newMessage, "message");
        return new LicenseState(usable, newValid, newStatus, licenseType, isTrial, expiresAt, activationId, token, offlineGraceUntil, lastCheckAt, newOffline, newMessage);
    }

    /**
     * Allowed only when the license is valid, not expired and within grace. With graceUntil 1000,
     * now 999 passes and now 1000 fails.
     */
    public final boolean isOfflineAllowed(long now) {
        boolean allowed = false;
        if (this.valid) {
            String expiresAt = this.expiresAt;
            boolean expired;
            if (expiresAt != null) {
                Number expiry = FileUtils.parseTimestamp(expiresAt);
                // A parsed expiry equal to now already counts as expired. A failed parse gives
                // null, which is not TRUE, so the license is not expired.
                expired = Intrinsics.areEqual(expiry != null ? Boolean.valueOf(expiry.longValue() <= now) : null, Boolean.TRUE);
            } else {
                expired = false;
            }
            if (!expired) {
                long graceUntil = this.offlineGraceUntil;
                if (graceUntil == 0L || graceUntil > now) {
                    allowed = true;
                }
            }
        }
        return allowed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicenseState)) {
            return false;
        }
        LicenseState licenseState = (LicenseState) obj;
        if (this.usable != licenseState.usable) {
            return false;
        }
        if (this.valid != licenseState.valid) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, licenseState.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.licenseType, licenseState.licenseType)) {
            return false;
        }
        if (this.isTrial != licenseState.isTrial) {
            return false;
        }
        if (!Intrinsics.areEqual(this.expiresAt, licenseState.expiresAt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activationId, licenseState.activationId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, licenseState.token)) {
            return false;
        }
        if (this.offlineGraceUntil != licenseState.offlineGraceUntil) {
            return false;
        }
        if (this.lastCheckAt != licenseState.lastCheckAt) {
            return false;
        }
        if (this.offline != licenseState.offline) {
            return false;
        }
        return Intrinsics.areEqual(this.message, licenseState.message);
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals with factor 31, and a null adds 0, so equal states get
        // equal hashes.
        int hash = Boolean.hashCode(this.usable) * 31;
        hash = (Boolean.hashCode(this.valid) + hash) * 31;
        hash = (this.status.hashCode() + hash) * 31;
        hash = (this.licenseType.hashCode() + hash) * 31;
        hash = (Boolean.hashCode(this.isTrial) + hash) * 31;
        String expiresAt = this.expiresAt;
        hash = (hash + (expiresAt == null ? 0 : expiresAt.hashCode())) * 31;
        String activationId = this.activationId;
        hash = (hash + (activationId == null ? 0 : activationId.hashCode())) * 31;
        String token = this.token;
        hash = (hash + (token != null ? token.hashCode() : 0)) * 31;
        hash = (Long.hashCode(this.offlineGraceUntil) + hash) * 31;
        hash = (Long.hashCode(this.lastCheckAt) + hash) * 31;
        hash = (Boolean.hashCode(this.offline) + hash) * 31;
        return this.message.hashCode() + hash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LicenseState(usable=");
        sb.append(this.usable);
        sb.append(", valid=");
        sb.append(this.valid);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", licenseType=");
        sb.append(this.licenseType);
        sb.append(", isTrial=");
        sb.append(this.isTrial);
        sb.append(", expiresAt=");
        sb.append(this.expiresAt);
        sb.append(", activationId=");
        sb.append(this.activationId);
        sb.append(", token=");
        sb.append(this.token);
        sb.append(", offlineGraceUntil=");
        sb.append(this.offlineGraceUntil);
        sb.append(", lastCheckAt=");
        sb.append(this.lastCheckAt);
        sb.append(", offline=");
        sb.append(this.offline);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(")");
        return sb.toString();
    }
}
