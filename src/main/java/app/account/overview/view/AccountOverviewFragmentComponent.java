/*
 * Injects an AccountOverviewFragment with a presenter built from a binder and a parent account
 * management component, both required by the Builder. The constructor stores both and sets up a
 * cached provider for the overview view. Each injectAccountOverview call builds a fresh
 * AccountOverviewPresenter from that view plus three parent dependencies, converts it through the
 * binder, and sets the result on the fragment. Repeated injections therefore share one view but
 * each get a new presenter.
 */
package app.account.overview.view;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import accountmanagement.di.AccountManagementComponent;
import app.account.overview.presenter.AccountOverviewContract;
import app.account.overview.presenter.AccountOverviewPresenter;

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewFragment;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewView;

public final class AccountOverviewFragmentComponent implements AccountOverviewInjector {

    /**
     * DoubleCheck-wrapped, so the binder's view is fetched once and shared by every presenter this
     * component creates.
     */
    private Provider<AccountOverviewView> viewProvider;

    private final AccountOverviewBinder component;

    private final AccountManagementComponent parentComponent;

    private AccountOverviewContract createPresenter() {

        // The concrete presenter is built first; the binder then decides which
        // AccountOverviewContract object the fragment receives.
        return OverviewPresenterFactory.create(component, createOverviewPresenter());
    }

    /**
     * The persister, booking interactor and analytics sender are read from the parent on each
     * call, and a null from any of them throws NullPointerException before the presenter is
     * constructed.
     */
    private AccountOverviewPresenter createOverviewPresenter() {
        return new AccountOverviewPresenter(
            viewProvider.get(),
            Preconditions.checkNotNullFromComponent(parentComponent.provideUserAccountPersister()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideBookingInteractor()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideAnalyticsSender())
        );
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(
        AccountOverviewBinder component,
        AccountManagementComponent parentComponent) {

        // The parentComponent parameter plays no part here; only the binder feeds the view
        // provider.
        this.viewProvider = DoubleCheck.provider(OverviewViewFactory.create(component));
    }

    private AccountOverviewFragment injectFragment(AccountOverviewFragment instance) {

        // Passes a newly built presenter to the setter, so injecting the same fragment twice
        // replaces its earlier presenter.
        instance.setAccountOverviewPresenter(createPresenter());

        return instance;
    }

    private AccountOverviewFragmentComponent(
        AccountOverviewBinder component,
        AccountManagementComponent parentComponent) {

        this.component = component;
        this.parentComponent = parentComponent;

        this.initialize(component, parentComponent);
    }

    /**
     * A builder for {@link AccountOverviewInjector}.
     *
     */
    public static final class Builder {
        private AccountOverviewBinder accountOverviewBinder;
        private AccountManagementComponent accountManagementComponent;

        public Builder accountManagementComponent(final AccountManagementComponent accountManagementComponent) {
            this.accountManagementComponent = Preconditions.checkNotNull(accountManagementComponent);
            return this;
        }

        public Builder accountOverviewBinder(final AccountOverviewBinder accountOverviewBinder) {
            this.accountOverviewBinder = Preconditions.checkNotNull(accountOverviewBinder);
            return this;
        }

        /**
         * Throws IllegalStateException if the binder or the parent component was never set,
         * checking the binder first.
         */
        public AccountOverviewInjector build() {
            Preconditions.checkBuilderRequirement(accountOverviewBinder, AccountOverviewBinder.class);
            Preconditions.checkBuilderRequirement(accountManagementComponent, AccountManagementComponent.class);
            return new AccountOverviewFragmentComponent(accountOverviewBinder, accountManagementComponent);
        }

        private Builder() {}
    }

    @Override
    public void injectAccountOverview(AccountOverviewFragment presenterFragment) {

        // Returns nothing, so the fragment returned by injectFragment is discarded.
        injectFragment(presenterFragment);
    }
}
