/*
 * Keeps the logged-in User as JSON in encrypted SharedPreferences and in an in-memory cache,
 * reading JsonPrefs only when the encrypted entry is missing. Every getter goes through
 * loadCachedUser, so storage is read only while the cache is empty. A read that throws wipes the
 * user from both stores. Plain SharedPreferences holds the skipped-login flag.
 */
package app.auth.storage

import android.content.SharedPreferences
import app.secureprefs.JsonPrefs
import com.google.gson.Gson
import io.dortatia.connect.base.di.AppModule
import io.dortatia.connect.data.userAccount.login.User
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class UserAccountPersister @Inject constructor(
    private val secureStorage: JsonPrefs,
    private val sharedPreferences: SharedPreferences,
    @Named(AppModule.ENCRYPTED_PREFERENCES) private val encryptedSharedPreferences: SharedPreferences,
    private val gson: Gson
) : UserAccountPersisterHelper {

    private var cachedUser: User? = null

    private fun loadCachedUser(): User? {
        // While no user is cached, each call reads storage again, so a logged-out state costs a
        // lookup on every getter.
        if (cachedUser == null) {
            try {
                cachedUser =
                    encryptedSharedPreferences.getString(LOGGED_IN_USER, null)?.let {
                        gson.fromJson(
                            it,
                            User::class.java
                        )
                    } ?: secureStorage[LOGGED_IN_USER, User::class.java]
            } catch (exception: Exception) {
                // Removing the entry from both stores stops bad data from throwing again on the
                // next read; the cache stays null.
                encryptedSharedPreferences.edit()
                    .remove(LOGGED_IN_USER)
                    .apply()

                secureStorage.remove(LOGGED_IN_USER)

                return null
            }
        }
        return cachedUser
    }

    override fun saveLoggedInUser(user: User) {
        //when the user has no auth token, it is taken from the cached User
        if (user.authenticationToken == null) {
            // Mutates the passed-in user, and only if a cached or stored user exists to copy from.
            loadCachedUser()?.let { cached ->
                user.authenticationToken = cached.authenticationToken
            }
        }
        // Writes only the encrypted store; a user in secureStorage stays until
        // deleteLoggedInUserInformation.
        encryptedSharedPreferences.edit()
            .putString(LOGGED_IN_USER, gson.toJson(user))
            .apply()
        cachedUser = user
    }

    fun getUser(): User? = loadCachedUser()

    override fun getFullName(): String {
        val user = getUser()
        return if (user != null) "${user.firstName} ${user.lastName}" else ""
    }

    override fun isLoggedIn(): Boolean {
        val user = getUser()
        // No user, a null token and an empty token all count as logged out.
        return !user?.authenticationToken.isNullOrEmpty()
    }

    override fun getFirstName(): String {
        return getUser()?.firstName ?: ""
    }

    override fun getAuthenticationToken(): String {
        return getUser()?.authenticationToken ?: ""
    }

    override fun getEmail(): String {
        return getUser()?.email ?: ""
    }

    /**
     * Clears both user stores, the skipped-login flag, the splash_custom_url key and the cache, so
     * the next read finds nothing.
     */
    override fun deleteLoggedInUserInformation() {
        secureStorage.remove(LOGGED_IN_USER)
        encryptedSharedPreferences.edit()
            .remove(LOGGED_IN_USER)
            .apply()
        sharedPreferences.edit()
            .remove(HAS_SKIPPED_LOGIN)
            .remove("splash_custom_url")
            .apply()

        cachedUser = null
    }

    override fun hasSkippedLogin(): Boolean {
        return sharedPreferences.getBoolean(HAS_SKIPPED_LOGIN, false)
    }

    override fun getUserId(): String {
        return getUser()?.id ?: ""
    }

    override fun setSkippedLogin(value: Boolean) {
        sharedPreferences.edit()
            .putBoolean(HAS_SKIPPED_LOGIN, value)
            .apply()
    }

    companion object {
        const val LOGGED_IN_USER = "logged_in_encrypted_user"
        const val HAS_SKIPPED_LOGIN = "has_skipped_login"
    }
}
