/*
 * Decrypts a stored preference value using the secret key from KeyManager; if the key is rejected
 * as invalid, the key is cleared, the entry under prefsKey is removed, and an empty string is
 * returned.
 */
package app.secureprefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import java.security.InvalidKeyException

class EncryptedPrefs(context: Context, private val applyAsync: Boolean) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val crypto = CryptoHelper(prefs, applyAsync)
    private val keyManager = KeyManager(context, prefs, crypto, applyAsync)

    @Synchronized
    fun decrypt(prefsKey: String, encrypted: String): String = try {
        crypto.decrypt(prefsKey, encrypted, keyManager.getSecretKey())
    } catch (ike: InvalidKeyException) {
        keyManager.clearKey()
        // The stored value can no longer be decrypted, so it is dropped
        prefs.edit().remove(prefsKey).applyOrCommit(applyAsync)
        ""
    }
}
