package app.secureprefs

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps the AES key of the legacy encrypted values, Base64 encoded, in the same prefs under
 * KEY_NAME. The first request creates and stores one.
 */
class KeyManager(
        @Suppress("UNUSED_PARAMETER") context: Context,
        private val prefs: SharedPreferences,
        private val crypto: CryptoHelper,
        private val applyAsync: Boolean
) {

    fun getSecretKey(): SecretKey {
        val stored = prefs.getString(KEY_NAME, null)
        if (stored != null) {
            return SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), CryptoHelper.KEY_ALGORITHM)
        }
        val key = crypto.generateKey()
        prefs.edit().putString(KEY_NAME, Base64.encodeToString(key.encoded, Base64.NO_WRAP)).applyOrCommit(applyAsync)
        return key
    }

    /**
     * The next getSecretKey creates a new key; values sealed with the old one stay unreadable.
     */
    fun clearKey() {
        prefs.edit().remove(KEY_NAME).applyOrCommit(applyAsync)
    }

    companion object {
        private const val KEY_NAME = "secure_prefs_secret_key"
    }
}
