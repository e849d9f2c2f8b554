/*
 * Injects a CalvoTecFragment with an AccountDeletionCallback built from a CalvoTecModule and the
 * parent account management component, both required by the Builder. The view comes from the
 * module through a cached provider. Each inject call builds a new AccountDeletionHandler from the
 * parent's account repository, that view and the parent's booking interactor. The module's
 * providePresenter then turns the handler into the callback that is set on the fragment.
 */
package calvotec.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import accountmanagement.di.AccountManagementComponent;
import app.account.deletion.flow.AccountDeletionCallback;
import app.account.deletion.flow.AccountDeletionHandler;

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecFragment;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecView;

public final class AccountDeletedFragmentComponent implements CalvoTecFragmentInjector {


    /**
     * DoubleCheck-wrapped, so every handler from this component receives the same view instance.
     */
    private Provider<CalvoTecView> viewProvider;

    private final CalvoTecModule component;

    private final AccountManagementComponent parentComponent;

    private AccountDeletionCallback createPresenter() {
        // The handler is built before the module sees it; the module's providePresenter result,
        // not the handler itself, is what the fragment gets.
        return DeletedPresenterFactory.create(component, createHandler());
    }

    private AccountDeletionHandler createHandler() {

        // The argument order is repository, view, booking interactor. Parent values that come back
        // null throw NullPointerException.
        return new AccountDeletionHandler(
            Preconditions.checkNotNullFromComponent(parentComponent.provideAccountRepository()),
            viewProvider.get(),
            Preconditions.checkNotNullFromComponent(parentComponent.provideBookingInteractor()));
    }

    /** Creates a new builder for your Dagger component. */
    public static Builder builder() {
        return new Builder();
    }

    private void initialize(
        CalvoTecModule component,
        final AccountManagementComponent parentComponent) {

        this.viewProvider = DoubleCheck.provider(DeletedViewFactory.create(component));
    }

    private CalvoTecFragment injectFragment(CalvoTecFragment deletedFragment) {

        // Each injection sets a new callback, replacing any the fragment already held.
        deletedFragment.setCalvoTecPresenter(createPresenter());

        return deletedFragment;
    }

    @Override
    public void inject(CalvoTecFragment calvoTecFragment) {
        injectFragment(calvoTecFragment);
    }

    private AccountDeletedFragmentComponent(
        CalvoTecModule component,
        AccountManagementComponent parentComponent) {

        this.component = component;
        this.parentComponent = parentComponent;
        // initialize only uses the module; the parent is read later, when a handler is created.
        this.initialize(component, parentComponent);
    }

    /**
     * A builder for {@link CalvoTecFragmentInjector}.
     */
    public static final class Builder {
        private CalvoTecModule calvoTecModule;
        private AccountManagementComponent accountManagementComponent;

        public Builder calvoTecModule(
                CalvoTecModule calvoTecModule) {

            this.calvoTecModule = Preconditions.checkNotNull(calvoTecModule);
            return this;
        }

        public Builder accountManagementComponent(final AccountManagementComponent component) {
            this.accountManagementComponent = Preconditions.checkNotNull(component);
            return this;
        }

        /**
         * Throws IllegalStateException naming whichever of the module or the parent component is
         * unset, checking the module first.
         */
        public CalvoTecFragmentInjector build() {
            Preconditions.checkBuilderRequirement(calvoTecModule, CalvoTecModule.class);
            Preconditions.checkBuilderRequirement(accountManagementComponent, AccountManagementComponent.class);
            return new AccountDeletedFragmentComponent(calvoTecModule, accountManagementComponent);
        }

        private Builder() {}
    }
}
