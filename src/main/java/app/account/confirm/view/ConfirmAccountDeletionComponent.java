/*
 * Injects a ConfirmAccountDeletionFragment with a presenter built from the binder's view and five
 * objects read from the AccountManagementComponent. Builder.build requires both the binder and the
 * parent component. The constructor then wraps the binder's view in a caching provider.
 * injectConfirmDeletion goes through injectFragment and createPresenter, which builds a
 * ConfirmDeletionPresenter and turns it into the contract type with the binder's toPresenter.
 */
package app.account.confirm.view;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import accountmanagement.di.AccountManagementComponent;
import app.account.confirm.presenter.ConfirmDeletionContract;
import app.account.confirm.presenter.ConfirmDeletionPresenter;

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view.ConfirmAccountDeletionFragment;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view.ConfirmAccountDeletionView;

/**
 * Child component for the confirm-deletion fragment, written like AccountOverviewFragmentComponent.
 * The view comes from the binder; the deletion API, persister, dialog manager, error mapper and
 * analytics sender come from the parent component.
 */
public final class ConfirmAccountDeletionComponent implements ConfirmDeletionInjector {

    /**
     * Set in initialize and read by createConfirmDeletionPresenter, so it must exist before any
     * injection; it holds the binder's first view for every later presenter.
     */
    private Provider<ConfirmAccountDeletionView> viewProvider;

    /**
     * Supplies the view and converts each new presenter to the contract type through toPresenter.
     */
    private final ConfirmDeletionBinder component;

    /**
     * Asked for its five objects again on each presenter build; a null from any of them throws
     * NullPointerException at that point.
     */
    private final AccountManagementComponent parentComponent;

    /**
     * Each call builds a new ConfirmDeletionPresenter, so every injected fragment gets its own
     * presenter.
     */
    private ConfirmDeletionContract createPresenter() {
        // checkNotNullFromProvides throws NullPointerException if toPresenter returns null, so a
        // fragment is never handed a null presenter.
        return Preconditions.checkNotNullFromProvides(component.toPresenter(createConfirmDeletionPresenter()));
    }

    /**
     * The argument order must match the presenter constructor: view, deletion API, persister,
     * dialog manager, error mapper, analytics sender.
     */
    private ConfirmDeletionPresenter createConfirmDeletionPresenter() {
        return new ConfirmDeletionPresenter(
            viewProvider.get(),
            Preconditions.checkNotNullFromComponent(parentComponent.provideAccountManagementPresenter()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideUserAccountPersister()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideDialogHelper()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideErrorMapper()),
            Preconditions.checkNotNullFromComponent(parentComponent.provideAnalyticsSender())
        );
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final ConfirmDeletionBinder component) {
        // The lambda defers provideConfirmAccountDeletionView until the first get(), and a null
        // view throws at that moment rather than here.
        final Provider<ConfirmAccountDeletionView> viewFactory =
            () -> Preconditions.checkNotNullFromProvides(component.provideConfirmAccountDeletionView());
        // DoubleCheck memoizes under a lock, so the binder is asked for the view at most once per
        // component.
        this.viewProvider = DoubleCheck.provider(viewFactory);
    }

    private ConfirmAccountDeletionFragment injectFragment(ConfirmAccountDeletionFragment instance) {
        instance.setConfirmAccountDeletionPresenter(createPresenter());
        return instance;
    }

    private ConfirmAccountDeletionComponent(
        ConfirmDeletionBinder component,
        AccountManagementComponent parentComponent) {

        this.component = component;
        this.parentComponent = parentComponent;

        this.initialize(component);
    }

    @Override
    public void injectConfirmDeletion(ConfirmAccountDeletionFragment fragment) {
        // Injecting the same fragment twice gives it a second, new presenter.
        injectFragment(fragment);
    }

    /**
     * A builder for {@link ConfirmDeletionInjector}.
     */
    public static final class Builder {
        private ConfirmDeletionBinder confirmDeletionBinder;
        private AccountManagementComponent accountManagementComponent;

        public Builder accountManagementComponent(final AccountManagementComponent accountManagementComponent) {
            // Each setter rejects null at once rather than at build(); calling a setter again
            // replaces the earlier value.
            this.accountManagementComponent = Preconditions.checkNotNull(accountManagementComponent);
            return this;
        }

        public Builder confirmDeletionBinder(final ConfirmDeletionBinder confirmDeletionBinder) {
            this.confirmDeletionBinder = Preconditions.checkNotNull(confirmDeletionBinder);
            return this;
        }

        public ConfirmDeletionInjector build() {
            // A setter that was never called leaves its field null, and checkBuilderRequirement
            // then throws IllegalStateException naming the missing class.
            Preconditions.checkBuilderRequirement(confirmDeletionBinder, ConfirmDeletionBinder.class);
            Preconditions.checkBuilderRequirement(accountManagementComponent, AccountManagementComponent.class);
            return new ConfirmAccountDeletionComponent(confirmDeletionBinder, accountManagementComponent);
        }

        private Builder() {}
    }
}
