/*
 * Lets the deletion flow report either a finished deletion or a dismissal.
 */
package app.account.deletion.flow

interface AccountDeletionCallback {
    fun onAccountDeleted()
    fun onDeletionDismissed()
}
