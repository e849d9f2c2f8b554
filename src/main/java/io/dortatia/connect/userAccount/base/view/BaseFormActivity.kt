/*
 * Base for user account form screens. Subclasses supply the layout, presenter and an optional
 * submit button. onCreate sets the layout, then calls initViews before injectDependencies.
 * registerFormLayouts subscribes to each form layout's required-field changes and passes
 * areRequiredFieldsFilled to presenter.setLoading. onDestroy releases those subscriptions and then
 * notifies the presenter.
 */
package io.dortatia.connect.userAccount.base.view

import android.os.Bundle
import io.reactivex.disposables.CompositeDisposable
import io.dortatia.connect.base.ui.BaseActivity
import app.userAccount.base.presenter.BaseUserAccountContract
import io.dortatia.connect.utils.ui.SlidingAnimationButton

abstract class BaseFormActivity : BaseActivity(), UserAccountView
{
    private var formLayouts: Array<out UserAccountFormLayout> = arrayOf()
    private val disposables = CompositeDisposable()

    protected abstract val layoutResId: Int
    protected abstract val presenter: BaseUserAccountContract
    protected abstract val submitButton: SlidingAnimationButton?

    protected abstract fun initViews()
    protected abstract fun injectDependencies()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        // initViews runs before injectDependencies, so it must not rely on anything the injection
        // supplies.
        initViews()
        injectDependencies()
    }

    override fun onDestroy() {
        super.onDestroy()
        formLayouts.forEach { it.releaseSubscriptions() }
        disposables.clear()

        presenter.onDestroy()
    }

    protected fun registerFormLayouts(vararg formLayouts: UserAccountFormLayout) {
        // This replaces the array from any earlier call, so only the latest layouts get
        // releaseSubscriptions. Earlier subscriptions stay in disposables until onDestroy.
        this.formLayouts = formLayouts
        formLayouts.forEach { formLayout ->
            val disposable = formLayout.requiredFieldsTextChangedObservable
                .subscribe { presenter.setLoading(formLayout.areRequiredFieldsFilled()) }
            disposables.add(disposable)
        }
    }

    override fun showButtonLoading() {
        submitButton?.show()
    }

    override fun hideButtonLoading() {
        submitButton?.hide()
    }

    override fun closeScreen() {
        finish()
    }
}
