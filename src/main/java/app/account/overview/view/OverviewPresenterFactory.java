/*
 * Turns an AccountOverviewPresenter into the contract type through the binder's toPresenter,
 * throwing NullPointerException if the binder returns null.
 */
package app.account.overview.view;

import dagger.internal.Preconditions;
import app.account.overview.presenter.AccountOverviewContract;
import app.account.overview.presenter.AccountOverviewPresenter;

public final class OverviewPresenterFactory {

    public static AccountOverviewContract create(
        AccountOverviewBinder binder, AccountOverviewPresenter presenter) {

        return Preconditions.checkNotNullFromProvides(binder.toPresenter(presenter));
    }
}
