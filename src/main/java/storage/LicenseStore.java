package storage;

import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Keeps the licence key: encrypted with AES/GCM under a key in the Android keystore, or, where no
 * keystore is available, in the plain fallback entry.
 */
public final class LicenseStore {
    /**
     * Renaming this makes key() generate a different key, and blobs encrypted under the old one
     * can no longer be decrypted with it.
     */
    public static final String ALIAS = "voz_de_apoyo_license";
    public final SharedPreferences preferences;

    public LicenseStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Stores Base64(12-byte IV + ciphertext) as license_key_encrypted; without a keystore the key
     * stays in license_key_fallback.
     */
    public final void save(String licenseKey) {
        byte[] blob;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Init picks a fresh IV for every save, so the IV has to be stored alongside the data.
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] iv = cipher.getIV();
            byte[] data = cipher.doFinal(licenseKey.getBytes(StandardCharsets.UTF_8));
            // The IV comes first, then the ciphertext with its GCM tag. For example, "KEY-77"
            // gives 12 + 6 + 16 = 34 bytes before Base64.
            blob = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, blob, 0, iv.length);
            System.arraycopy(data, 0, blob, iv.length, data.length);
        } catch (Exception e) {
            preferences.edit().putString("license_key_fallback", licenseKey).apply();
            return;
        }
        // Removing the fallback in the same edit keeps no plain copy once encryption has
        // succeeded.
        preferences.edit()
                .putString("license_key_encrypted", Base64.encodeToString(blob, Base64.NO_WRAP))
                .remove("license_key_fallback")
                .apply();
    }

    /**
     * The AES key in the Android keystore, created on first use.
     */
    public static SecretKey key() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android keystore takes no stream or password; load(null) only opens it.
        keyStore.load(null);
        Key existing = keyStore.getKey(ALIAS, null);
        // Anything other than a secret key under the alias leads to a new key being generated.
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // GCM with no padding must match the "AES/GCM/NoPadding" cipher used in save, or the
        // cipher cannot be initialised with this key.
        generator.init(new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
