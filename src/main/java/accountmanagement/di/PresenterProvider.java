/*
 * Supplies the account deletion API by taking an AccountDeletionApiImpl from the dependency
 * provider and passing it to the module's provideInteractor. A null result from the module throws
 * NullPointerException.
 */
package accountmanagement.di;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import app.account.deletion.api.AccountDeletionApi;
import app.account.deletion.api.AccountDeletionApiImpl;

public final class PresenterProvider implements Provider<AccountDeletionApi> {
    private final AccountManagementModule module;
    private final Provider<AccountDeletionApiImpl> dependencyProvider;

    public PresenterProvider(
        AccountManagementModule module,
        Provider<AccountDeletionApiImpl> dependencyProvider
    ) {
        this.module = module;
        this.dependencyProvider = dependencyProvider;
    }

    public static PresenterProvider create(
        AccountManagementModule module,
        Provider<AccountDeletionApiImpl> dependencyProvider
    ) {
        return new PresenterProvider(module, dependencyProvider);
    }

    public static AccountDeletionApi providePresenter(
        AccountManagementModule module, AccountDeletionApiImpl dependency) {

        return Preconditions.checkNotNullFromProvides(module.provideInteractor(dependency));
    }

    @Override
    public AccountDeletionApi get() {
        // Calls dependencyProvider.get on every invocation. Reuse comes only from the DoubleCheck
        // wrapper that AccountComponent puts around this provider.
        return providePresenter(module, dependencyProvider.get());
    }
}
