/*
 * Shows the user's payment methods in one RecyclerView and switches it between a selection adapter
 * and a removal adapter, driven by calls from an injected presenter. onCreate injects
 * dependencies, builds the toolbar and list, then asks the presenter to load; the presenter
 * answers through the view callbacks, with showPaymentMethods feeding the same list to both
 * adapters. The options menu is kept in a field once created, and the edit and done items are
 * toggled to match whichever adapter is attached. Every row tap, removal and add-type tap is
 * forwarded to the presenter rather than handled here.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import app.payments.braintree.addscreen.di.AddPaymentScreenModule
import app.payments.paymentlist.presenter.PaymentListActions
import app.payments.paymentlist.screen.PaymentListScreenComponent
import app.payments.paymentlist.screen.PaymentListScreenHolder
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenActivity
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import javax.inject.Inject

class PaymentListScreenActivity : BaseActivity(), PaymentMethodListView {

    /**
     * Set by the component in injectDependencies; reading it earlier throws because it is
     * lateinit.
     */
    @Inject
    internal lateinit var paymentListScreenPresenter: PaymentListActions

    /**
     * Null until onCreateOptionsMenu runs, so any visibility toggle before then does nothing
     * through the safe calls.
     */
    private var menu: Menu? = null

    /**
     * Both adapters live as long as the activity and receive the same items, so swapping which one
     * is attached needs no reload.
     */
    private val paymentMethodAdapter = PaymentMethodListAdapter()

    private val editPaymentMethodAdapter = RemovablePaymentMethodAdapter()

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(ResourceIds.recyclerViewWallet2).layoutManager = layoutManager
        findViewById<RecyclerView>(ResourceIds.recyclerViewWallet2).adapter = paymentMethodAdapter

        // These lambdas only reach the presenter when a row is tapped, by which time injection has
        // finished.
        paymentMethodAdapter.onItemClickListener = {
            paymentListScreenPresenter.onPaymentMethodSelected(it)
        }

        editPaymentMethodAdapter.onRemoveListener = {
            paymentListScreenPresenter.onDeletePaymentMethod(it)
        }

        paymentMethodAdapter.onTypeClickListener = {
            paymentListScreenPresenter.onAddPaymentTypeSelected(it)
        }

        // Both adapters expose a type tap listener and both go to the same presenter call, so
        // adding a method works in either mode.
        editPaymentMethodAdapter.onTypeClickListener = {
            paymentListScreenPresenter.onAddPaymentTypeSelected(it)
        }
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<View>(ResourceIds.toolbarWallet5) as Toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = getString(R.string.payment_methods)
    }

    private fun initUi() {
        setContentView(R.layout.activity_payment_list_screen)
        setUpToolbar()
        initRecyclerView()
    }

    private fun injectDependencies() {
        // Builds a screen component from the application component plus objects built around this
        // activity, then fills the @Inject fields.
        PaymentListScreenComponent.builder()
            .applicationComponent(applicationComponent)
            .addPaymentScreenModule(AddPaymentScreenModule(this))
            .holder(PaymentListScreenHolder(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
            .inject(this)
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PaymentListScreenActivity::class.java)
        }
    }

    override fun showLoading() {
        startActivity(AddPaymentScreenActivity.createIntent(this))
    }

    override fun hideLoading() {
        // Selection mode: edit is offered, done is hidden, and the selectable list is attached.
        menu?.findItem(R.id.edit)?.isVisible = true
        menu?.findItem(R.id.done)?.isVisible = false
        findViewById<RecyclerView>(ResourceIds.recyclerViewWallet2).adapter = paymentMethodAdapter
    }

    override fun showEmptyState() {
        // showAddPaymentScreen hides both items first, then done is shown again, leaving only done
        // visible while the removable list is attached.
        showAddPaymentScreen()
        menu?.findItem(R.id.edit)?.isVisible = false
        menu?.findItem(R.id.done)?.isVisible = true
        findViewById<RecyclerView>(ResourceIds.recyclerViewWallet2).adapter = editPaymentMethodAdapter
    }

    override fun showError() {
        finish()
    }

    override fun showAddPaymentScreen() {
        menu?.findItem(R.id.edit)?.isVisible = false
        menu?.findItem(R.id.done)?.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come first: initUi never touches the presenter, but loadPaymentMethods
        // would throw on the uninitialized lateinit field.
        injectDependencies()
        initUi()
        paymentListScreenPresenter.loadPaymentMethods()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.menu_payment_list_screen, menu)
        // Runs after the menu field is set, so any callback it triggers can toggle the menu items.
        paymentListScreenPresenter.showProgress()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Nothing changes here directly; each item only notifies the presenter.
        when (item.itemId) {
            android.R.id.home -> paymentListScreenPresenter.onFailure()
            R.id.done -> paymentListScreenPresenter.showPaymentList()
            R.id.edit -> paymentListScreenPresenter.showEmptyState()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate and each return from
        // another screen.
        paymentListScreenPresenter.showLoadingScreen()
    }

    override fun showPaymentMethods(paymentMethodItemModelList: List<PaymentMethodItemModel>) {
        // Both adapters get the same list so either one can be attached at any time and show
        // current data.
        paymentMethodAdapter.submitItems(paymentMethodItemModelList)
        editPaymentMethodAdapter.submitItems(paymentMethodItemModelList)
    }
}
