/*
 * Registers a JCA provider named AndroidKeyStore at the top of the provider list. It offers a
 * KeyStore and an AES KeyGenerator that share one in-memory map from alias to key. Generator takes
 * its alias and key size from the KeyGenParameterSpec passed to init and puts each new key in that
 * map. Store reads, lists and deletes entries in the same map and keeps no certificates. install
 * must run before anything asks for AndroidKeyStore, and each call empties the map.
 */
package io.dortatia.connect.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the device's "AndroidKeyStore" (Robolectric has none): AES keys made from a
 * KeyGenParameterSpec and kept in memory under their alias, which is what the app's encrypted
 * preferences (androidx.security MasterKey and Tink) ask of it.
 */
object AndroidKeyStoreStandIn {
    /**
     * Both the provider name and the keystore type use this name, so lookups under the platform
     * keystore name find this provider.
     */
    private const val NAME = "AndroidKeyStore"
    /**
     * Shared by Generator and Store, and public so that tests can read the keys.
     */
    val keys = mutableMapOf<String, SecretKey>()

    fun install() {
        keys.clear()
        // Removing the old provider first keeps only one provider under this name, and position 1
        // puts this one first in the search order.
        Security.removeProvider(NAME)
        Security.insertProviderAt(StandInProvider(), 1)
    }

    class StandInProvider : Provider(NAME, "1.0", "test key store") {
        init {
            // Services are registered by class name, so the JCA creates Store and Generator
            // through their no-argument constructors.
            putService(Service(this, "KeyStore", NAME, Store::class.java.name, null, null))
            putService(Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null))
        }
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        /**
         * 256 bits unless init supplies another size.
         */
        private var size = 256
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Any spec other than KeyGenParameterSpec fails with ClassCastException.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            // A key size of 0 or less keeps the current size.
            if (spec.keySize > 0) size = spec.keySize
        }
        override fun engineGenerateKey(): SecretKey {
            // The size is in bits, so 256 gives 32 random bytes.
            val bytes = ByteArray(size / 8).also { SecureRandom().nextBytes(it) }
            // The key is stored under the alias before it is returned, so generating again for the
            // same alias replaces the earlier key.
            return SecretKeySpec(bytes, "AES").also { keys[alias] = it }
        }
    }

    class Store : KeyStoreSpi() {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        /**
         * No certificates are kept, so certificate and chain lookups give null.
         */
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Gives the time of the call, not the time the key was made.
         */
        override fun engineGetCreationDate(alias: String): Date = Date()
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            // Only secret keys can be stored; any other key throws ClassCastException.
            keys[alias] = key as SecretKey
        }
        /**
         * Encoded keys and certificate entries are not supported.
         */
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The aliases are copied to a list first, so the enumeration stays as it was if keys are
         * added later.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        /**
         * Every entry is a key entry.
         */
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        /**
         * Storing and loading do nothing, so keys last only until the next install or the end of
         * the process.
         */
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
    }
}
