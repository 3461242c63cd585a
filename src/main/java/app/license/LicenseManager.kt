/*
 * Keeps a device's license state: it loads the cached state from private SharedPreferences at
 * construction, decrypts the stored license key on demand, and refreshes the state against a
 * remote licensing API on one background thread. checkLicense stops early when no key exists or
 * the last check is recent; otherwise it posts to the check or activate endpoint. The JSON reply
 * is turned into a LicenseState by parseLicense and findFirstValue, stored by saveLicense and
 * published in the volatile license field. Failures fall back to the cached state, which stays
 * usable only while its offline grace window holds.
 */
package app.license

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Base64
import callbacks.ResultCallback
import com.obmeren.app.MainActivity
import storage.LicenseStore
import java.io.BufferedReader
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import org.json.JSONObject

class LicenseManager(val activity: MainActivity) {

    /**
     * One worker thread runs network checks one after another, so overlapping checkLicense calls
     * never send requests at the same time; their callbacks arrive on this thread.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField
    val preferences: SharedPreferences =
        activity.getSharedPreferences("ainitia_license", Context.MODE_PRIVATE)

    /**
     * Volatile because checkLicense replaces it from the executor thread while other threads read
     * it; read() uses preferences, so this declaration must stay after that field.
     */
    @Volatile
    @JvmField
    var license: LicenseState = read()

    fun hasLicenseKey(): Boolean = !getLicenseKey().isNullOrBlank()

    /**
     * For the key ABCD-1234-5678-WXYZ the result is ABCD-••••-••••-WXYZ; keys of 8 characters or
     * fewer show only dots, and a missing or blank key gives an empty string.
     */
    fun getMaskedKey(): String {
        val key = getLicenseKey()
        if (key.isNullOrBlank()) return ""
        if (key.length <= 8) return "••••"
        return "${key.take(4)}-••••-••••-${key.takeLast(4)}"
    }

    /** Elimina clave y estado guardado. */
    fun clearLicense() {
        val base = preferences
        base.edit().clear().apply()
        base.edit()
            .remove("license_key_encrypted")
            .remove("license_key_fallback")
            .apply()
        // runCatching lets a missing entry or an unavailable keystore pass without stopping the
        // clear; any such failure is discarded.
        runCatching {
            val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
            keyStore.deleteEntry("voz_de_apoyo_license")
        }
    }

    /**
     * force skips the interval test and always makes a request when a key exists.
     */
    fun checkLicense(callback: ResultCallback, force: Boolean) {
        val licenseKey = getLicenseKey()
        if (licenseKey.isNullOrBlank()) {
            // Without a stored key no request is made, and a copy of the cached state is reported
            // at once on the caller's thread.
            callback.onResult(LicenseState.`copy$default`(license, false, "required", false, "", 3072))
            return
        }

        if (!force) {
            // Stored values below 1 fall back to 1 and values above 30 are capped, so a stored 0
            // gives 1 day and a stored 45 gives 30.
            val intervalDays = preferences
                .getLong(
                    "check_interval_days",
                    1L,
                )
                .takeIf { it >= 1L }
                ?.coerceAtMost(30L) ?: 1L
            val elapsed = System.currentTimeMillis() - license.lastCheckAt
            // With a 1-day interval and a last check 10 hours ago, elapsed is 36,000,000 ms, below
            // 86,400,000, so the cached state is returned; a lastCheckAt of 0 makes elapsed far
            // larger and forces a request.
            if (elapsed < intervalDays * 86_400_000L) {
                callback.onResult(license)
                return
            }
        }

        executor.execute {
            try {
                // With a cached token the check endpoint gets a body that includes the token,
                // which is read from preferences rather than from this field; without one the
                // activate endpoint is called.
                val response = if (!license.token.isNullOrEmpty()) {
                    post("/licenses/check", buildRequestBody(licenseKey, true))
                } else {
                    post("/licenses/activate", buildRequestBody(licenseKey, false))
                }
                val next = parseLicense(response)
                // Persisting before publishing means a restart's read() restores the same state
                // the callback received.
                saveLicense(next)
                license = next
                callback.onResult(next)
            } catch (error: Throwable) {
                val fallback = fallbackLicense(error)
                callback.onResult(fallback)
            }
        }
    }

    /**
     * The cached license stays usable only while isOfflineAllowed holds now; otherwise the
     * exception message, or network_error when it has none, goes into the copy. Neither result is
     * saved.
     */
    fun fallbackLicense(error: Throwable): LicenseState {
        val now = System.currentTimeMillis()
        return if (license.isOfflineAllowed(now)) {
            LicenseState.`copy$default`(license, true, "", true, "offline", 6)
        } else {
            LicenseState.`copy$default`(license, false, "", true, error.message ?: "network_error", 6)
        }
    }

    /**
     * activation_token is added only when requested and a token has been saved; missing model or
     * release values get fixed defaults.
     */
    fun buildRequestBody(licenseKey: String, includeToken: Boolean): JSONObject =
        JSONObject()
            .put("license_key", licenseKey)
            .put("product_slug", "ainitia-voice-support")
            .put("app_version", "2.1")
            .put("machine_fingerprint", fingerprint())
            .put("machine_name", Build.MODEL ?: "Android device")
            .put("os_name", "Android")
            .put("os_version", Build.VERSION.RELEASE ?: "unknown")
            .apply {
                if (includeToken) {
                    preferences.getString("token", null)?.let { put("activation_token", it) }
                }
            }

    /**
     * SHA-256 of ANDROID_ID and the package name joined by a colon, rendered as 64 lowercase hex
     * characters; a null ANDROID_ID leaves just the colon and package name.
     */
    private fun fingerprint(): String {
        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        val source = "${androidId.orEmpty()}:${activity.packageName}"
        return MessageDigest.getInstance("SHA-256")
            .digest(source.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    companion object {

        @JvmStatic
        fun post(path: String, body: JSONObject): JSONObject {
            val url = URL("https://licenses.vendor.example/api/v1$path")
            val connection = url.openConnection() as HttpURLConnection

            return try {
                connection.apply {
                    requestMethod = "POST"
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    doOutput = true
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                }
                // toByteArray encodes UTF-8, matching the charset named in Content-Type.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                val status = connection.responseCode
                // For failures the error stream is read and may be null; only the status reaches
                // the exception, so a 404 throws "HTTP 404".
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use(BufferedReader::readText).orEmpty()
                if (status !in 200..299) {
                    throw IOException("HTTP $status")
                }
                JSONObject(text)
            } finally {
                // Runs on success and on any exception, including the one thrown for a bad status.
                connection.disconnect()
            }
        }

        @JvmStatic
        fun parseLicense(response: JSONObject): LicenseState {
            // valid may arrive as a boolean or as a string; any other type counts as absent.
            val statusValue = findFirstValue(response, "valid")
            val explicitValid = when (statusValue) {
                is Boolean -> statusValue
                is String -> statusValue.equals("true", ignoreCase = true)
                else -> null
            }
            val status = findFirstValue(response, "status")?.toString()?.lowercase(Locale.US) ?: ""
            // A terminal status overrides valid=true, so status expired with valid true gives
            // false; without one an explicit valid wins, and only then does the status list
            // decide.
            val usable = when {
                status in listOf("expired", "revoked", "blocked", "invalid", "deactivated") -> false
                explicitValid != null -> explicitValid
                else -> status in listOf("active", "valid", "activated", "trial", "pending")
            }
            val now = System.currentTimeMillis()
            val expiresAt = findFirstValue(response, "expires_at", "expiry", "paid_until")?.toString()
                ?.takeIf { it.isNotBlank() }
            // An absolute timestamp is tried first, then a day count added to now, then three days
            // from now; string timestamps may be integral or decimal.
            val graceUntil = when (val value = findFirstValue(response, "offline_grace_until")) {
                is Number -> normalizeMillis(value.toLong())
                is String -> (value.toLongOrNull() ?: value.toDoubleOrNull()?.toLong())?.let(::normalizeMillis)
                else -> null
            } ?: findFirstValue(response, "offline_grace_days")?.toString()
                ?.toDoubleOrNull()
                ?.toLong()
                ?.times(86_400_000L)
                ?.plus(now)
            ?: now + 3L * 86_400_000L

            // usable fills both leading arguments; a blank status becomes active or invalid from
            // usable, and the trial flag is set by is_trial, a trial status or a trial
            // license_type.
            return LicenseState(
                usable,
                usable,
                status.ifBlank { if (usable) "active" else "invalid" },
                findFirstValue(response, "license_type", "type", "template_type")?.toString().orEmpty(),
                when (val trialValue = findFirstValue(response, "is_trial")) {
                    is Boolean -> trialValue
                    is String -> trialValue.equals("true", ignoreCase = true)
                    else -> false
                } || status == "trial" ||
                    findFirstValue(response, "license_type")?.toString().equals("trial", ignoreCase = true),
                expiresAt,
                findFirstValue(response, "activation_id")?.toString(),
                findFirstValue(response, "token", "activation_token")?.toString(),
                graceUntil,
                now,
                false,
                findFirstValue(response, "message")?.toString().orEmpty(),
            )
        }

        @JvmStatic
        fun findFirstValue(response: JSONObject, vararg names: String): Any? {
            // Top-level keys win over nested ones, and at each level earlier names win; only data,
            // license and result are searched, one level deep, and JSON null counts as missing.
            for (name in names) {
                if (response.has(name) && !response.isNull(name)) return response.opt(name)
            }
            for (parent in listOf("data", "license", "result")) {
                val child = response.optJSONObject(parent) ?: continue
                for (name in names) {
                    if (child.has(name) && !child.isNull(name)) return child.opt(name)
                }
            }
            return null
        }

        /**
         * Values below ten billion are taken as seconds, so 1,700,000,000 becomes
         * 1,700,000,000,000 ms, while millisecond values pass through unchanged.
         */
        private fun normalizeMillis(timestamp: Long): Long =
            if (timestamp < 10_000_000_000L) timestamp * 1_000L else timestamp
    }

    /**
     * Only these fields are stored; read() rebuilds the rest from fixed defaults.
     */
    fun saveLicense(next: LicenseState) {
        preferences.edit()
            .putBoolean("valid", next.valid)
            .putString("status", next.status)
            .putString("license_type", next.licenseType)
            .putBoolean("is_trial", next.isTrial)
            .putString("expires_at", next.expiresAt)
            .putString("activation_id", next.activationId)
            .putString("token", next.token)
            .putLong("offline_grace_until", next.offlineGraceUntil)
            .putLong("last_check_at", next.lastCheckAt)
            .apply()
    }

    /**
     * Runs once at construction; when the stored state fails isOfflineAllowed at the current time,
     * an altered copy is returned instead of the stored one.
     */
    private fun read(): LicenseState {
        val valid = preferences.getBoolean("valid", false)
        val now = System.currentTimeMillis()
        val base = LicenseState(
            valid,
            valid,
            preferences.getString("status", "required").orEmpty(),
            preferences.getString("license_type", "").orEmpty(),
            preferences.getBoolean("is_trial", false),
            preferences.getString("expires_at", null),
            preferences.getString("activation_id", null),
            preferences.getString("token", null),
            preferences.getLong("offline_grace_until", 0L),
            preferences.getLong("last_check_at", 0L),
            "",
            2048,
        )
        return if (base.isOfflineAllowed(now)) base else LicenseState.`copy$default`(base, false, "", false, "", 3078)
    }

    /**
     * The stored value is Base64 of a 12-byte GCM IV followed by ciphertext with a 128-bit tag,
     * decrypted with the key from LicenseStore; any decode or decrypt failure, such as input
     * shorter than 12 bytes, yields null instead of throwing.
     */
    fun getLicenseKey(): String? {
        val store = LicenseStore(preferences)
        // Only when no encrypted entry exists is the plain fallback entry tried.
        val encrypted = preferences.getString("license_key_encrypted", null) ?: return migrateFallback(store)
        return runCatching {
            val bytes = Base64.decode(encrypted, Base64.NO_WRAP)
            val iv = bytes.copyOfRange(0, 12)
            val data = bytes.copyOfRange(12, bytes.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, LicenseStore.key(), GCMParameterSpec(128, iv))
            String(cipher.doFinal(data), Charsets.UTF_8)
        }.getOrNull()
    }

    /** Vuelve a guardar la clave de respaldo mediante el almacén; null si falla. */
    private fun migrateFallback(licensePreferences: LicenseStore): String? {
        // The fallback is returned only if LicenseStore.save completes without throwing; this
        // method does not remove the fallback entry.
        val fallback = preferences.getString("license_key_fallback", null)
        if (fallback.isNullOrBlank()) return null
        return runCatching {
            licensePreferences.save(fallback)
            fallback
        }.getOrNull()
    }

}
