/*
 * Reads objects stored as encrypted JSON strings in shared preferences: get decrypts the stored
 * string through EncryptedPrefs and parses it with Gson into the requested class, and remove
 * deletes the entry.
 */
package app.secureprefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.google.gson.GsonBuilder

class JsonPrefs(
        private val prefs: SharedPreferences,
        private val gson: Gson,
        private val encryptionHelper: EncryptedPrefs,
        private val applyAsync: Boolean
) {
    constructor(context: Context, applyAsync: Boolean) :
            this(PreferenceManager.getDefaultSharedPreferences(context),
                    GsonBuilder().create(),
                    EncryptedPrefs(context, applyAsync),
                    applyAsync)

    @Synchronized
    operator fun <T> get(key: String, clazz: Class<T>): T? {
        val encrypted = prefs.getString(key, null)
        return if (encrypted != null) {
            // On an invalid key, decrypt drops the entry and returns an empty string, which Gson
            // parses to null.
            val decrypted = encryptionHelper.decrypt(key, encrypted)
            return gson.fromJson(decrypted, clazz)
        } else {
            null
        }
    }

    @Synchronized
    fun remove(key: String) {
        prefs.edit().remove(key).applyOrCommit(applyAsync)
    }
}
