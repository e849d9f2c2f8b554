package accountmanagement.di;

import android.app.Application;
import android.content.res.Resources;

import app.AnalyticsSender;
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

/**
 * Wires the account management screen. Its own providers are built once in initialize, while most
 * accessors forward to the app component on every call.
 */
public final class AccountComponent implements AccountManagementComponent {
    private f.a.a<PassengerRepository> userProvider;

    private f.a.a<AccountDeletionApiImpl> dependencyProvider;

    private f.a.a<AccountDeletionApi> presenterProvider;

    private f.a.a<Application> applicationProvider;

    private f.a.a<IntentFactory> appProvider;

    private f.a.a<ConnectSession> prefsProvider;

    private f.a.a<UserAccountRepository> serviceProvider;

    private f.a.a<Resources> resourcesProvider;

    private f.a.a<DialogManager> sessionProvider;

    private final AppComponent component;

    /** Creates a new builder for your Dagger component. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here. Each create call captures the provider fields as they are at that
     * moment, so a provider must be assigned before any line that passes it on. userProvider feeds
     * dependencyProvider, which feeds presenterProvider, and applicationProvider feeds
     * appProvider. appProvider, prefsProvider, serviceProvider and resourcesProvider must all be
     * set before sessionProvider.
     */
    private void initialize(
        final AccountManagementModule accountManagementModule,
        final HelpCenterLauncherFactory helpCenterLauncherFactory,
        final AppComponent appComponent) {

        this.userProvider = new UserProvider(appComponent);
        this.dependencyProvider = AccountDeletionApiImplFactory.create(userProvider);
        this.presenterProvider = d.a.a.a(PresenterProvider.create(accountManagementModule, dependencyProvider));
        this.applicationProvider = new ApplicationProvider(appComponent);
        this.appProvider = IntentFactoryFactory.create(applicationProvider);
        this.prefsProvider = new PrefsProvider(appComponent);
        this.serviceProvider = new ServiceProvider(appComponent);
        this.resourcesProvider = new ResourcesProvider(appComponent);
        // This is the only place helpCenterLauncherFactory is used. Nothing else in this component
        // reads it.
        this.sessionProvider = d.a.a.a(DialogManagerFactory.create(
            helpCenterLauncherFactory, appProvider, prefsProvider, serviceProvider,resourcesProvider));
    }

    @Override
    public BookingInteractor provideBookingInteractor() {
        return d.a.b_2.c(component.getBookingInteractor());
    }

    @Override
    public ErrorMapper provideFeatureFlags() {
        return d.a.b_2.c(component.getAnalyticsHelper());
    }

    @Override
    public UserAccountRepository provideAccountRepository() {
        return d.a.b_2.c(component.getUserAccountInteractor());
    }

    @Override
    public AnalyticsSender provideAnalyticsSender() {
        return d.a.b_2.c(component.getAnalyticsSender());
    }

    @Override
    public UserAccountPersisterHelper provideUserAccountPersister() {
        return d.a.b_2.c(component.getUserAccountPersister());
    }

    @Override
    public AccountDeletionApi provideAccountManagementPresenter() {
        // Goes through the provider built in initialize, not the module, so it returns whatever
        // that provider yields.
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
     * The provide methods read the component field, so it is assigned before initialize runs.
     * initialize itself works from the parameter.
     */
    private AccountComponent(
        AccountManagementModule accountManagementModule,
        HelpCenterLauncherFactory helpCenterLauncherFactory,
        AppComponent appComponent) {

        this.component = appComponent;
        initialize(accountManagementModule, helpCenterLauncherFactory, appComponent);
    }

    /**
     * The nested providers hold only the app component and fetch from it on each get(). They keep
     * no value between calls.
     */
    private static class ResourcesProvider implements f.a.a<Resources> {

        private final AppComponent component;

        ResourcesProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public Resources get() {
            return d.a.b_2.c(component.getResources());
        }
    }

    private static class ServiceProvider implements f.a.a<UserAccountRepository> {

        @Override
        public UserAccountRepository get() {
            return d.a.b_2.c(component.getUserAccountInteractor());
        }

        private final AppComponent component;

        ServiceProvider(AppComponent component) {
            this.component = component;
        }
    }

    private static class PrefsProvider implements f.a.a<ConnectSession> {

        private final AppComponent component;

        PrefsProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public ConnectSession get() {
            return d.a.b_2.c(component.getDeviceInfo());
        }
    }

    private static class ApplicationProvider implements f.a.a<Application> {

        private final AppComponent component;

        ApplicationProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public Application get() {
            return d.a.b_2.c(component.getApplication());
        }
    }

    private static class UserProvider implements f.a.a<PassengerRepository> {

        private final AppComponent component;

        UserProvider(AppComponent component) {
            this.component = component;
        }

        @Override
        public PassengerRepository get() {
            return d.a.b_2.c(component.getTaskRepository());
        }
    }

    /**
     * A builder for {@link AccountManagementComponent}.
     *
     */
    public static final class Builder {
        /**
         * All three fields start null and are filled only through the setters. Before the
         * component is constructed, build passes each one to d.a.b_2.a with its class.
         */
        private AccountManagementModule accountManagementModule;
        private HelpCenterLauncherFactory helpCenterLauncherFactory;
        private AppComponent appComponent;

        /**
         * Each setter returns the builder, so calls can be chained in any order before build.
         */
        public Builder accountManagementModule(final AccountManagementModule accountManagementModule) {
            this.accountManagementModule = d.a.b_2.b(accountManagementModule);
            return this;
        }

        public Builder appComponent(final AppComponent appComponent) {
            this.appComponent = d.a.b_2.b(appComponent);
            return this;
        }

        public AccountManagementComponent build() {
            d.a.b_2.a(accountManagementModule, AccountManagementModule.class);
            d.a.b_2.a(helpCenterLauncherFactory, HelpCenterLauncherFactory.class);
            d.a.b_2.a(appComponent, AppComponent.class);
            return new AccountComponent(accountManagementModule, helpCenterLauncherFactory, appComponent);
        }

        public Builder helpCenterLauncherFactory(final HelpCenterLauncherFactory helpCenterLauncherFactory) {
            this.helpCenterLauncherFactory = d.a.b_2.b(helpCenterLauncherFactory);
            return this;
        }

        private Builder() {}
    }
}
