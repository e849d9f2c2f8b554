/*
 * Turns an AccountDeletionHandler into an AccountDeletionCallback through the module's
 * providePresenter, throwing NullPointerException on a null result.
 */
package calvotec.di;

import dagger.internal.Preconditions;
import app.account.deletion.flow.AccountDeletionCallback;
import app.account.deletion.flow.AccountDeletionHandler;

public final class DeletedPresenterFactory {

    public static AccountDeletionCallback create(
        CalvoTecModule module,
        AccountDeletionHandler handler) {

        return Preconditions.checkNotNullFromProvides(module.providePresenter(handler));
    }
}
