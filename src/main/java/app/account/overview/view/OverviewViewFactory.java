package app.account.overview.view;

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewView;

/**
 * Reads the overview view from the binder on each get(). The component wraps this factory with
 * d.a.a.a before use.
 */
public final class OverviewViewFactory implements f.a.a<AccountOverviewView> {

    private final AccountOverviewBinder binder;

    public OverviewViewFactory(AccountOverviewBinder binder) {
        this.binder = binder;
    }

    public static OverviewViewFactory create(AccountOverviewBinder binder) {
        return new OverviewViewFactory(binder);
    }

    public static AccountOverviewView provideView(AccountOverviewBinder binder) {
        return d.a.b_2.d(binder.getAccountOverviewView());
    }

    @Override
    public AccountOverviewView get() {
        return provideView(binder);
    }
}
