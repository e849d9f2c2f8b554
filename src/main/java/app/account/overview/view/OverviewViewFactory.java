package app.account.overview.view;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewView;

/**
 * Reads the overview view from the binder on each get(). The component wraps this factory with
 * DoubleCheck.provider before use.
 */
public final class OverviewViewFactory implements Provider<AccountOverviewView> {

    private final AccountOverviewBinder binder;

    public OverviewViewFactory(AccountOverviewBinder binder) {
        this.binder = binder;
    }

    public static OverviewViewFactory create(AccountOverviewBinder binder) {
        return new OverviewViewFactory(binder);
    }

    public static AccountOverviewView provideView(AccountOverviewBinder binder) {
        return Preconditions.checkNotNullFromProvides(binder.provideAccountOverviewView());
    }

    @Override
    public AccountOverviewView get() {
        return provideView(binder);
    }
}
