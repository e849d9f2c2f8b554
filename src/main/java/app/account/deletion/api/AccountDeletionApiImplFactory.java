/*
 * Supplies AccountDeletionApiImpl to an injection graph, either as a Provider made by create() or
 * directly through newInstance().
 */
package app.account.deletion.api;

import javax.inject.Provider;
import app.passenger.api.PassengerRepository;

/**
 * Builds a new AccountDeletionApiImpl on each get(), reading the passenger repository from its
 * provider at that moment.
 */
public final class AccountDeletionApiImplFactory implements Provider<AccountDeletionApiImpl> {
    /**
     * Queried on every get() and never stored beyond this provider.
     */
    private final Provider<PassengerRepository> passengerApiProvider;

    public AccountDeletionApiImplFactory(Provider<PassengerRepository> passengerApiProvider) {
        this.passengerApiProvider = passengerApiProvider;
    }

    public static AccountDeletionApiImplFactory create(Provider<PassengerRepository> passengerApiProvider) {
        return new AccountDeletionApiImplFactory(passengerApiProvider);
    }

    /**
     * Serves callers that already hold a repository; get() also goes through it, so both paths
     * build the object the same way.
     */
    public static AccountDeletionApiImpl newInstance(PassengerRepository passengerApi) {
        return new AccountDeletionApiImpl(passengerApi);
    }

    @Override
    public AccountDeletionApiImpl get() {
        return newInstance(passengerApiProvider.get());
    }
}
