/*
 * Adapts the module's create method into a javax.inject Provider. The four dependency providers
 * are read only inside get(), in the order create takes them, and passed straight to
 * module.create. Nothing is cached here, so whether a DialogManager is shared depends on the
 * module and the upstream providers.
 */
package io.dortatia.connect.utils.dialog.helpcenter;

import android.content.res.Resources;
import javax.inject.Provider;
import app.auth.repository.UserAccountRepository;
import app.connect.session.ConnectSession;
import dagger.internal.Preconditions;
import io.dortatia.connect.utils.app.IntentFactory;
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory;
import io.dortatia.connect.utils.dialog.DialogManager;

/**
 * Provider of the DialogManager that the HelpCenterLauncherFactory module builds, in the form
 * Dagger generates for a module's provides method; used by the hand-written AccountComponent.
 * Each get() builds a new DialogManager from the current values of the providers.
 */
public final class DialogManagerFactory implements Provider<DialogManager> {
    /**
     * The module instance whose create method each get() calls.
     */
    private final HelpCenterLauncherFactory module;
    private final Provider<IntentFactory> intentHelperProvider;
    private final Provider<ConnectSession> sessionProvider;
    private final Provider<UserAccountRepository> userAccountRepositoryProvider;
    private final Provider<Resources> resourcesProvider;

    /**
     * The providers are stored unread; no dependency is resolved before the first get().
     */
    public DialogManagerFactory(
        HelpCenterLauncherFactory module,
        Provider<IntentFactory> intentHelperProvider,
        Provider<ConnectSession> sessionProvider,
        Provider<UserAccountRepository> userAccountRepositoryProvider,
        Provider<Resources> resourcesProvider) {
        this.module = module;
        this.intentHelperProvider = intentHelperProvider;
        this.sessionProvider = sessionProvider;
        this.userAccountRepositoryProvider = userAccountRepositoryProvider;
        this.resourcesProvider = resourcesProvider;
    }

    public static DialogManagerFactory create(
        HelpCenterLauncherFactory module,
        Provider<IntentFactory> intentHelperProvider,
        Provider<ConnectSession> sessionProvider,
        Provider<UserAccountRepository> userAccountRepositoryProvider,
        Provider<Resources> resourcesProvider) {
        // Same as the constructor; kept in the static form that generated Dagger code uses.
        return new DialogManagerFactory(module, intentHelperProvider, sessionProvider,
            userAccountRepositoryProvider, resourcesProvider);
    }

    @Override
    public DialogManager get() {
        // checkNotNullFromProvides throws NullPointerException if create returns null, so callers
        // of get() never see null.
        return Preconditions.checkNotNullFromProvides(module.create(
            intentHelperProvider.get(),
            sessionProvider.get(),
            userAccountRepositoryProvider.get(),
            resourcesProvider.get()));
    }
}
