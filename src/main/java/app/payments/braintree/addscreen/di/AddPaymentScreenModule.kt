package app.payments.braintree.addscreen.di

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.payments.braintree.BraintreeWrapper
import app.payments.braintree.addscreen.presenter.AddPaymentScreenPresenter
import app.payments.braintree.addscreen.presenter.AddPaymentScreenPresenterContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.dialog.DialogManager

/**
 * Payments for a screen that starts Braintree flows (main screen, payment list, add card): the
 * Braintree wrapper is bound to the given activity, which hosts the Braintree fragment. It also
 * exposes AddPaymentScreenPresenter under its contract type, so consumers depend only on the
 * contract; that binding needs the add-card view, which ActivityModule supplies.
 */
@Module
internal class AddPaymentScreenModule(private val activity: AppCompatActivity) {

    @Provides
    fun provideBraintreeWrapper(
        userAccountPersisterHelper: UserAccountPersisterHelper,
        firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
        dialogHelper: DialogManager,
        resources: Resources
    ): BraintreeWrapper = BraintreeWrapper(activity, userAccountPersisterHelper, firebaseAnalyticsWrapper, dialogHelper, resources)

    @Provides
    fun providePresenter(presenter: AddPaymentScreenPresenter): AddPaymentScreenPresenterContract = presenter
}
