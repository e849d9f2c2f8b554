package app.secureprefs

import android.content.SharedPreferences
import android.util.Base64

import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Reads values stored as Base64 text of a 12-byte IV followed by the AES/GCM ciphertext and tag.
 */
class CryptoHelper(private val prefs: SharedPreferences, private val applyAsync: Boolean) {

    /**
     * A value that a different key sealed fails the GCM tag check; that is reported as
     * InvalidKeyException. A value that is no IV-plus-ciphertext at all is removed from the prefs
     * under [key] and read as "".
     */
    fun decrypt(key: String, encrypted: String, secretKey: SecretKey): String {
        val bytes = try {
            Base64.decode(encrypted, Base64.DEFAULT)
        } catch (iae: IllegalArgumentException) {
            null
        }
        if (bytes == null || bytes.size < IV_LENGTH + TAG_LENGTH_BITS / 8) {
            prefs.edit().remove(key).applyOrCommit(applyAsync)
            return ""
        }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_LENGTH_BITS, bytes, 0, IV_LENGTH))
        val plain = try {
            cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH)
        } catch (badTag: AEADBadTagException) {
            throw InvalidKeyException("The key does not fit the value stored under $key", badTag)
        }
        return String(plain, StandardCharsets.UTF_8)
    }

    fun generateKey(): SecretKey =
        KeyGenerator.getInstance(KEY_ALGORITHM).apply { init(KEY_SIZE_BITS) }.generateKey()

    companion object {
        const val KEY_ALGORITHM = "AES"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_LENGTH_BITS = 128
        private const val KEY_SIZE_BITS = 256
    }
}
