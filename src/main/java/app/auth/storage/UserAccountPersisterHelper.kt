/*
 * Declares storage for the logged-in user and the skipped-login flag; every string getter returns
 * a non-null String, as UserAccountPersister shows.
 */
package app.auth.storage

import io.dortatia.connect.data.userAccount.login.User

interface UserAccountPersisterHelper {
    fun saveLoggedInUser(user: User)
    fun getFullName(): String
    fun isLoggedIn(): Boolean
    fun getFirstName(): String
    fun getAuthenticationToken(): String
    fun getEmail(): String
    fun deleteLoggedInUserInformation()
    fun hasSkippedLogin(): Boolean
    fun getUserId(): String
    fun setSkippedLogin(value: Boolean)
}
