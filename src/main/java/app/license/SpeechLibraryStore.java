/*
 * Stores the speech library. Audio files go into a speech_library_audio folder under the app's
 * files directory. The button list is a JSON array under the buttons key of the private
 * speech_library preferences. importAudioFile copies a source file in under a random name and
 * appends a new entry. loadButtons parses the list and drops any entry that has a blank field or
 * whose file is missing or empty. saveButtons replaces the whole stored list. Changes are
 * therefore load, modify and save of the full list.
 */
package app.license;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmeren.app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import app.audio.FileUtils;
import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.NoSuchFileException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpeechLibraryStore {
    public final File audioDir;
    public final SharedPreferences prefs;

    public SpeechLibraryStore(MainActivity mainActivity) {
        this.prefs = mainActivity.getSharedPreferences("speech_library", Context.MODE_PRIVATE);
        File file = new File(mainActivity.getFilesDir(), "speech_library_audio");
        this.audioDir = file;
        // The result of mkdirs is ignored, so a folder that already exists is accepted.
        file.mkdirs();
    }

    public final SavedSpeechButton importAudioFile(String name, File file) {
        try {
            Intrinsics.checkNotNullParameter(name, "name");
            // The id and the file name come from two separate UUIDs, so neither can be derived
            // from the other.
            String id = UUID.randomUUID().toString();
            Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
            // The .m4a extension is fixed and does not depend on the source file's name or format.
            String fileName = "speech_" + UUID.randomUUID() + ".m4a";
            SavedSpeechButton savedSpeechButton = new SavedSpeechButton(id, name, fileName);
            File target = new File(this.audioDir, fileName);
            if (!file.exists()) {
                throw new NoSuchFileException(file, null, "The source file doesn't exist.");
            }
            // The random name makes a clash unlikely; if one happens, the import fails instead of
            // overwriting the existing file.
            if (target.exists()) {
                throw new FileAlreadyExistsException(file, target, "The destination file already exists.");
            }
            // A directory source is not copied. An empty directory is created at the target, and
            // loadButtons will later skip that entry because the target is not a regular file.
            if (!file.isDirectory()) {
                File parentFile = target.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                // Copy the source into the library folder, closing both streams even on failure.
                InputStream fileInputStream = new FileInputStream(file);
                try {
                    OutputStream fileOutputStream = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        // read returns -1 at end of stream. A 20000-byte file, for example, is
                        // copied as 8192, 8192 and 3616 bytes.
                        for (int read = fileInputStream.read(buffer); read >= 0; read = fileInputStream.read(buffer)) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                    } catch (Throwable e) {
                        // On a failure, the output stream is closed and the original error is
                        // rethrown, so the input stream's handler below also closes its stream.
                        FileUtils.closeFinally(fileOutputStream, e);
                        throw e;
                    }
                    FileUtils.closeFinally(fileOutputStream, null);
                } catch (Throwable e) {
                    FileUtils.closeFinally(fileInputStream, e);
                    throw e;
                }
                FileUtils.closeFinally(fileInputStream, null);
            } else if (!target.mkdirs()) {
                throw new FileSystemException(file, target, "Failed to create target directory.");
            }
            // Only entries whose files are still usable survive loadButtons. Saving this list
            // therefore also prunes stale entries, and the new button is appended at the end.
            ArrayList loadButtons = loadButtons();
            loadButtons.add(savedSpeechButton);
            saveButtons(loadButtons);
            return savedSpeechButton;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final ArrayList loadButtons() {
        ArrayList buttons = new ArrayList<>();
        // A null string means nothing has been saved yet, and an empty list is returned.
        String string = this.prefs.getString("buttons", null);
        if (string == null) {
            return buttons;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                String id = null;
                // optString yields an empty string for a missing key, so the blank check covers
                // both an absent and an empty id.
                String optId = jSONObject.optString("id");
                Intrinsics.checkNotNull(optId);
                if (!StringsKt.isBlank(optId)) {
                    id = optId;
                }
                if (id != null) {
                    String name = jSONObject.optString("name");
                    Intrinsics.checkNotNull(name);
                    if (!StringsKt.isBlank(name)) {
                        String fileName = jSONObject.optString("fileName");
                        Intrinsics.checkNotNull(fileName);
                        if (!StringsKt.isBlank(fileName)) {
                            File file = new File(this.audioDir, fileName);
                            // The file test matches the one in SpeechButtonClickListener, so an
                            // entry with a missing or zero-length file never reaches the UI.
                            if (file.isFile() && file.length() > 0) {
                                buttons.add(new SavedSpeechButton(id, name, fileName));
                            }
                        }
                    }
                }
            }
            return buttons;
        } catch (Throwable unused) {
            return buttons;
        }
    }

    public final void saveButtons(ArrayList arrayList) {
        try {
            JSONArray jSONArray = new JSONArray();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                SavedSpeechButton savedSpeechButton = (SavedSpeechButton) it.next();
                // The keys id, name and fileName must match the ones loadButtons reads.
                jSONArray.put(new JSONObject().put("id", savedSpeechButton.id).put("name", savedSpeechButton.name).put("fileName", savedSpeechButton.fileName));
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            this.prefs.edit().putString("buttons", jSONArray.toString()).apply();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
