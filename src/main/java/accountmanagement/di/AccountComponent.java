/*
 * Builds the object graph for the account management screens from an AccountManagementModule, a
 * HelpCenterLauncherFactory and an app-level AppComponent, which the Builder must all receive
 * before build. The constructor stores the app component and wires the providers in initialize.
 * Most methods forward to the app component and throw NullPointerException when it yields null.
 * The account deletion API and the DialogManager are instead created on first request, then reused
 * for the life of this component.
 */
package accountmanagement.di;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import android.app.Application;
import android.content.res.Resources;

import app.core.common.analytics.AnalyticsSender;
import app.account.deletion.api.AccountDeletionApi;
import app.account.deletion.api.AccountDeletionApiImpl;
import app.account.deletion.api.AccountDeletionApiImplFactory;
import app.auth.repository.UserAccountRepository;
import app.auth.storage.UserAccountPersisterHelper;
import app.connect.session.ConnectSession;
import app.errors.mapper.ErrorMapper;
import app.passenger.api.PassengerRepository;

import io.dortatia.connect.base.di.AppComponent;
import io.dortatia.connect.booking.interactor.BookingInteractor;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity;
import io.dortatia.connect.utils.app.IntentFactory;
import io.dortatia.connect.utils.app.IntentFactoryFactory;
import io.dortatia.connect.utils.dialog.DialogManager;
import io.dortatia.connect.utils.dialog.helpcenter.DialogManagerFactory;
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory;

public final class AccountComponent implements AccountManagementComponent {
    private Provider<PassengerRepository> userProvider;

    private Provider<AccountDeletionApiImpl> dependencyProvider;

    /**
     * Wrapped in DoubleCheck, so the first get builds the account deletion API and every later get
     * returns that same object.
     */
    private Provider<AccountDeletionApi> presenterProvider;

    private Provider<Application> applicationProvider;

    private Provider<IntentFactory> appProvider;

    private Provider<ConnectSession> prefsProvider;

    private Provider<UserAccountRepository> serviceProvider;

    private Provider<Resources> resourcesProvider;

    /**
     * Also wrapped in DoubleCheck: one DialogManager per component, created on the first
     * provideDialogHelper call.
     */
    private Provider<DialogManager> sessionProvider;

    /**
     * Used by the pass-through methods; each private provider class keeps its own reference to the
     * same app component.
     */
    private final AppComponent component;

    /** Creates a new builder for your Dagger component. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * The assignment order matters because each factory call reads fields assigned just before it.
     * For example, AccountDeletionApiImplFactory.create receives userProvider, which would still
     * be null if the two lines were swapped.
     */
    private void initialize(
        final AccountManagementModule accountManagementModule,
        final HelpCenterLauncherFactory helpCenterLauncherFactory,
        final AppComponent appComponent) {

        this.userProvider = new UserProvider(appComponent);
        this.dependencyProvider = AccountDeletionApiImplFactory.create(userProvider);
        // The module and the implementation provider are combined in PresenterProvider, whose get
        // is not cached on its own; DoubleCheck adds the caching.
        this.presenterProvider = DoubleCheck.provider(PresenterProvider.create(accountManagementModule, dependencyProvider));
        this.applicationProvider = new ApplicationProvider(appComponent);
        this.appProvider = IntentFactoryFactory.create(applicationProvider);
        this.prefsProvider = new PrefsProvider(appComponent);
        this.serviceProvider = new ServiceProvider(appComponent);
        this.resourcesProvider = new ResourcesProvider(appComponent);
        // The help-center launcher factory is passed as the object itself, while the other four
        // inputs go in as providers and are only read when the DialogManager is built.
        this.sessionProvider = DoubleCheck.provider(DialogManagerFactory.create(
            helpCenterLauncherFactory, appProvider, prefsProvider, serviceProvider,resourcesProvider));
    }

    @Override
    public BookingInteractor provideBookingInteractor() {
        return Preconditions.checkNotNullFromComponent(component.provideBookingInteractor());
    }

    @Override
    public ErrorMapper provideErrorMapper() {
        // Returns the app component's provideAnalyticsHelper result as the ErrorMapper, checked
        // for null like the other pass-throughs.
        return Preconditions.checkNotNullFromComponent(component.provideAnalyticsHelper());
    }

    @Override
    public UserAccountRepository provideAccountRepository() {
        // Reads provideUserAccountInteractor on each call, with no caching in this component.
        return Preconditions.checkNotNullFromComponent(component.provideUserAccountInteractor());
    }

    @Override
    public AnalyticsSender provideAnalyticsSender() {
        return Preconditions.checkNotNullFromComponent(component.provideAnalyticsSender());
    }

    @Override
    public UserAccountPersisterHelper provideUserAccountPersister() {
        return Preconditions.checkNotNullFromComponent(component.provideUserAccountPersister());
    }

    @Override
    public AccountDeletionApi provideAccountManagementPresenter() {
        // Every call returns the same instance once the first call has built it.
        return presenterProvider.get();
    }

    @Override
    public void inject(final AccountManagementActivity accountManagementActivity) {

    }

    @Override
    public DialogManager provideDialogHelper() {
        return sessionProvider.get();
    }

    /**
     * Private, so instances come only from Builder.build, after all three inputs have passed their
     * null checks.
     */
    private AccountComponent(
        AccountManagementModule accountManagementModule,
        HelpCenterLauncherFactory helpCenterLauncherFactory,
        AppComponent appComponent) {

        this.component = appComponent;
        initialize(accountManagementModule, helpCenterLauncherFactory, appComponent);
    }

    /**
     * This and the next four provider classes all follow one pattern: get asks the app component
     * anew on every call, and throws NullPointerException if the answer is null.
     */
    private static class ResourcesProvider implements Provider<Resources> {

        private final AppComponent component;

        ResourcesProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public Resources get() {
            return Preconditions.checkNotNullFromComponent(component.provideResources());
        }
    }

    private static class ServiceProvider implements Provider<UserAccountRepository> {

        @Override
        public UserAccountRepository get() {
            return Preconditions.checkNotNullFromComponent(component.provideUserAccountInteractor());
        }

        private final AppComponent component;

        ServiceProvider(AppComponent component) {
            this.component = component;
        }
    }

    private static class PrefsProvider implements Provider<ConnectSession> {

        private final AppComponent component;

        PrefsProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public ConnectSession get() {
            // Supplies the ConnectSession from the app component's provideDeviceInfo.
            return Preconditions.checkNotNullFromComponent(component.provideDeviceInfo());
        }
    }

    private static class ApplicationProvider implements Provider<Application> {

        private final AppComponent component;

        ApplicationProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public Application get() {
            return Preconditions.checkNotNullFromComponent(component.provideApplication());
        }
    }

    private static class UserProvider implements Provider<PassengerRepository> {

        private final AppComponent component;

        UserProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public PassengerRepository get() {
            // Supplies the PassengerRepository from the app component's provideTaskRepository.
            return Preconditions.checkNotNullFromComponent(component.provideTaskRepository());
        }
    }

    /**
     * A builder for {@link AccountManagementComponent}.
     *
     */
    public static final class Builder {
        /**
         * All three fields start null and are filled only through the setters. Before the
         * component is constructed, build passes each one to Preconditions.checkBuilderRequirement with its class.
         */
        private AccountManagementModule accountManagementModule;
        private HelpCenterLauncherFactory helpCenterLauncherFactory;
        private AppComponent appComponent;

        public Builder accountManagementModule(final AccountManagementModule accountManagementModule) {
            // A null argument fails here at once with NullPointerException. Calling the setter
            // again replaces the earlier value.
            this.accountManagementModule = Preconditions.checkNotNull(accountManagementModule);
            return this;
        }

        public Builder appComponent(final AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        /**
         * The checks run in declaration order, so the first unset input is the one reported,
         * through an IllegalStateException naming its class.
         */
        public AccountManagementComponent build() {
            Preconditions.checkBuilderRequirement(accountManagementModule, AccountManagementModule.class);
            Preconditions.checkBuilderRequirement(helpCenterLauncherFactory, HelpCenterLauncherFactory.class);
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new AccountComponent(accountManagementModule, helpCenterLauncherFactory, appComponent);
        }

        public Builder helpCenterLauncherFactory(final HelpCenterLauncherFactory helpCenterLauncherFactory) {
            this.helpCenterLauncherFactory = Preconditions.checkNotNull(helpCenterLauncherFactory);
            return this;
        }

        private Builder() {}
    }
}
