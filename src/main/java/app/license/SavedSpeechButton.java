/*
 * Holds one saved library entry: an id, a name that can change, and the name of its audio file
 * inside the library audio folder. Equality and hashing use all three fields, including the
 * mutable name.
 */
package app.license;

import kotlin.jvm.internal.Intrinsics;

public final class SavedSpeechButton {
    public final String fileName;
    public final String id;
    public String name;

    public SavedSpeechButton(String id, String name, String fileName) {
        // Only name and fileName are checked for null; id is stored as given.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        this.id = id;
        this.name = name;
        this.fileName = fileName;
    }

    /**
     * Because name takes part, renaming an entry changes its equality and hash, so an entry should
     * not be renamed while it sits in a hash-based set or map key.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavedSpeechButton)) {
            return false;
        }
        SavedSpeechButton savedSpeechButton = (SavedSpeechButton) obj;
        if (!Intrinsics.areEqual(this.id, savedSpeechButton.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, savedSpeechButton.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fileName, savedSpeechButton.fileName)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Expands to (id*31 + name)*31 + fileName, the usual 31-multiplier combination in field
        // order.
        return this.fileName.hashCode() + ((this.name.hashCode() + (this.id.hashCode() * 31)) * 31);
    }

    public final String toString() {
        String str = this.id;
        String str2 = this.name;
        String str3 = this.fileName;
        return "SavedSpeechButton(id=" + str + ", name=" + str2 + ", fileName=" + str3 + ")";
    }
}
