/*
 * Runs the card-entry screen for adding a payment method: it builds its injected dependencies,
 * wires listeners on each card field, and forwards focus, text, card-type and click events to the
 * presenter. The presenter answers through the AddPaymentScreenView methods implemented here,
 * which restyle fields, show or hide error texts, show the chosen country and toggle the postal
 * code field. On submit, each field's current text and validity are packed into a
 * PaymentFieldModel and handed to the presenter in one call. onCreate fixes the order: layout,
 * then injection, then view wiring, then the token request.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.braintreepayments.cardform.utils.CardType
import com.braintreepayments.cardform.view.ErrorEditText
import com.mukesh.countrypicker.CountryPicker

import app.payments.braintree.addscreen.di.AddPaymentComponent
import app.payments.braintree.addscreen.di.AddPaymentScreenModule
import app.payments.braintree.addscreen.presenter.AddPaymentScreenPresenterContract
import app.core.feature.payments.di.ActivityModule
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalActivity
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.BraintreeFieldType
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.PaymentFieldModel
import io.dortatia.connect.utils.formatWithColor
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_payment_screen.*

class AddPaymentScreenActivity : BaseActivity(), AddPaymentScreenView {

    companion object {
        /**
         * The intent carries no extras, so the screen starts from empty fields every time.
         */
        fun createIntent(context: Context) =
            Intent(context, AddPaymentScreenActivity::class.java)
    }

    // Filled by injectDependencies in onCreate; reading it earlier throws because it is lateinit.
    @Inject
    lateinit var addPaymentScreenPresenter: AddPaymentScreenPresenterContract

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, since the synthetic view properties look views
        // up in the inflated layout.
        setContentView(R.layout.activity_add_payment_screen)
        injectDependencies()
        initViews()
        // The token request comes last, after injection and listener wiring, so the presenter's
        // callbacks find the views ready.
        addPaymentScreenPresenter.initBraintreeToken()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is notified only after the activity's own teardown has run.
        addPaymentScreenPresenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            // The Up arrow enabled in setupToolbar is routed to the presenter's showGenericError,
            // and the default handling still runs through super.
            addPaymentScreenPresenter.showGenericError()
        return super.onOptionsItemSelected(item)
    }

    // region View methods

    override fun clearCountryError() {
        // Grey is the strip's normal colour; showCountryError switches it to the error colour.
        country_strip.setBackgroundColor(
            ContextCompat.getColor(this,
                R.color.text_grey
            )
        )
        countryErrorTextView.hideView()
    }

    override fun showCountryError() {
        country_strip.setBackgroundColor(
            ContextCompat.getColor(this,
                R.color.text_input_errors
            )
        )
        countryErrorTextView.showView()
    }

    override fun showSelectedCountry(name: String, code: String, flagIconResourceId: Int) {
        selected_country.text = name
        // The ISO-style code is kept in the view's tag so submitPaymentDetails can read it back;
        // until a country is picked the tag is null and an empty code is submitted.
        selected_country.tag = code
        selected_country.setTextColor(ContextCompat.getColor(this,
            R.color.text_dark
        ))
        flag_icon.visibility = View.VISIBLE
        flag_icon.setImageResource(flagIconResourceId)
    }

    override fun showCountryPicker() {
        // The chosen country's name, code and flag resource are passed to the presenter, which
        // decides what the screen then shows.
        CountryPicker.Builder()
            .with(this)
            .listener { country ->
                addPaymentScreenPresenter.onCardDetected(country.name, country.code, country.flag)
            }.build()
            .showDialog(this)
    }

    override fun clearCardNumberError() {
        setNormalStyle(cardNumberEditText)
        cardNumberErrorTextView.hideView()
    }

    override fun showCardNumberError() {
        setErrorStyle(cardNumberEditText)
        cardNumberErrorTextView.showView()
    }

    override fun showExpiryDateError() {
        setErrorStyle(expiryDateEditText)
        expiryDateErrorTextView.showView()
    }

    override fun clearExpiryDateError() {
        setNormalStyle(expiryDateEditText)
        expiryDateErrorTextView.hideView()
    }

    override fun setCardType(cardType: CardType) {
        // The detected card type is handed on so the security code field can match it.
        securityCodeEditText.setCardType(cardType)
    }

    override fun showSecurityCodeIcon() {
        // The four arguments are the start, top, end and bottom drawables, so the icon sits at the
        // end of the field and zero leaves the other slots empty.
        securityCodeEditText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            R.drawable.security_code,
            0
        )
    }

    override fun hideSecurityCodeIcon() {
        securityCodeEditText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            0,
            0
        )
    }

    override fun showSecurityCodeError() {
        setErrorStyle(securityCodeEditText)
        securityCodeErrorTextView.showView()
    }

    override fun clearSecurityCodeError() {
        setNormalStyle(securityCodeEditText)
        securityCodeErrorTextView.hideView()
    }

    override fun showPostalCodeError() {
        setErrorStyle(postalCodeEditText)
        postalCodeErrorTextView.showView()
    }

    override fun clearPostalCodeError() {
        setNormalStyle(postalCodeEditText)
        postalCodeErrorTextView.hideView()
    }

    override fun showPostalCodeField() {
        postalCodeEditText.visibility = View.VISIBLE
        postalCodeEditText.requestFocus()
        // With the postal field shown, the security code's keyboard action becomes Next, so the
        // keyboard moves on to the postal code field; the empty label drops any custom action
        // text.
        securityCodeEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        securityCodeEditText.setImeActionLabel("", EditorInfo.IME_ACTION_NEXT)
        showKeyboard(postalCodeEditText)
    }

    override fun hidePostalCodeField() {
        postalCodeEditText.visibility = View.GONE
        // The text is cleared because submitPaymentDetails reads the postal field even while it is
        // hidden, so a stale code would otherwise be sent.
        postalCodeEditText.text = null
        // The security code becomes the last field again, so its action switches back to Done and
        // the keyboard is closed.
        securityCodeEditText.imeOptions = EditorInfo.IME_ACTION_DONE
        securityCodeEditText.setImeActionLabel("", EditorInfo.IME_ACTION_DONE)
        hideKeyboard(securityCodeEditText.windowToken)
    }

    override fun popBackStack() {
        // Any exception thrown by the fragment manager is caught and ignored, so this call never
        // throws to the presenter.
        try { supportFragmentManager.popBackStack()
        } catch (error: Exception) {
        }
    }

    override fun closeScreen() {
        finish()
    }

    override fun openLegalScreen() {
        startActivity(LegalActivity.createIntent(this))
    }

    // Called from setupFieldViews so every field starts in the normal style; the country error is
    // not part of this reset.
    override fun clearAllErrors() {
        clearCardNumberError()
        clearExpiryDateError()
        clearSecurityCodeError()
        clearPostalCodeError()
    }

    // endregion

    private fun injectDependencies() {
        // Builds the component from the application component plus modules bound to this activity,
        // and inject fills the @Inject fields above.
        AddPaymentComponent.builder()
            .appComponent(applicationComponent)
            .activityModule(ActivityModule(this))
            .addPaymentScreenModule(AddPaymentScreenModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
            .inject(this)
    }

    private fun initViews() {
        setupToolbar()
        submit.setOnClickListener { submitPaymentDetails() }
        // Every card type change detected while typing the number goes to the presenter.
        cardNumberEditText.setOnCardTypeChangedListener { cardType: CardType ->
            addPaymentScreenPresenter.onCardTypeChanged(cardType)
        }
        // A tap on the footer text calls onViewReady, and a tap on the dialog placeholder calls
        // onViewHidden.
        text_description.setOnClickListener { addPaymentScreenPresenter.onViewReady() }
        dialog_placeholder.setOnClickListener { addPaymentScreenPresenter.onViewHidden() }
        setupFieldViews()
        setupFooter()
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        // These flags show the Up arrow whose clicks reach onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(getString(R.string.add_payment_method))
    }

    private fun setupFooter() {
        val termsString = getString(R.string.add_payment_footer)
        val termsPartString = getString(R.string.terms_and_conditions)
        val dataPolicyString = getString(R.string.data_protection_declaration)
        // The footer string is coloured at the terms and data-policy parts; clicks are handled for
        // the whole text view in initViews.
        text_description.text = termsString.formatWithColor(
            ContextCompat.getColor(this, R.color.text_registration_screens_clickable),
            termsPartString,
            dataPolicyString)
    }

    private fun setupFieldViews() {
        // Errors are cleared before listeners are attached; the security code field is wired
        // separately because it also triggers validation on focus change.
        clearAllErrors()

        cardNumberEditText.attachFieldListeners(BraintreeFieldType.CARD_NUMBER)
        expiryDateEditText.attachFieldListeners(BraintreeFieldType.EXPIRY_DATE)
        setupSecurityCodeField()
        postalCodeEditText.attachFieldListeners(BraintreeFieldType.POSTAL_CODE)
    }

    private fun setupSecurityCodeField() {
        securityCodeEditText.gravity = Gravity.START

        securityCodeEditText.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                onFieldFocusChanged(
                    hasFocus,
                    securityCodeEditText,
                    BraintreeFieldType.CVV
                )
                // The presenter validates the security code on every focus change, after the
                // shared onFieldChanged call, using the text at that moment.
                addPaymentScreenPresenter.validateSecurityCode(hasFocus, securityCodeEditText.text.toString())
            }

        val textWatcher = createTextWatcher(BraintreeFieldType.CVV)
        securityCodeEditText.addTextChangedListener(textWatcher)
    }

    private fun setErrorStyle(editText: EditText) {
        val textColor = ContextCompat.getColor(this, R.color.text_input_errors)
        // The background is wrapped so the tint can be applied through DrawableCompat; the
        // underline and the text both take the error colour.
        val background = DrawableCompat.wrap(editText.background)
        DrawableCompat.setTint(background, textColor)
        editText.background = background
        editText.setTextColor(textColor)
    }

    private fun setNormalStyle(editText: EditText) {
        val textColor = ContextCompat.getColor(this, R.color.text_dark)
        // The normal style tints with a colour state list, so the underline follows the selector's
        // focus states instead of one fixed colour.
        val backgroundTint = ContextCompat.getColorStateList(this, R.color.edit_text_color_selector)
        val background = DrawableCompat.wrap(editText.background)
        DrawableCompat.setTintList(background, backgroundTint)
        editText.background = background
        editText.setTextColor(textColor)
    }

    private fun submitPaymentDetails() {
        // A null text becomes an empty string, so the presenter always receives non-null values.
        val cardNumber = PaymentFieldModel(
            cardNumberEditText.text?.toString() ?: "",
            cardNumberEditText.isValid
        )
        // Month and year share the expiry field's isValid flag, so both are always valid or
        // invalid together.
        val month = PaymentFieldModel(
            expiryDateEditText.month,
            expiryDateEditText.isValid
        )
        val year = PaymentFieldModel(
            expiryDateEditText.year,
            expiryDateEditText.isValid
        )
        val cvv = PaymentFieldModel(
            securityCodeEditText.text?.toString() ?: "",
            securityCodeEditText.isValid
        )
        // The country is always flagged valid here; an empty code means no country was picked, and
        // checking that is left to the presenter.
        val countryCode = PaymentFieldModel(
            selected_country.tag as String? ?: "",
            true
        )
        val postalCode = PaymentFieldModel(
            postalCodeEditText.text?.toString() ?: "",
            postalCodeEditText.isValid
        )
        addPaymentScreenPresenter.onSubmit(cardNumber, month, year, cvv, countryCode, postalCode)
    }

    private fun onFieldFocusChanged(
        hasFocus: Boolean,
        errorEditText: ErrorEditText,
        fieldType: BraintreeFieldType
    ) {
        // Emptiness and validity are read when focus changes, both when the field gains focus and
        // when it loses it.
        val isInputEmpty = errorEditText.text.toString().isEmpty()
        addPaymentScreenPresenter.onFieldChanged(hasFocus, isInputEmpty, errorEditText.isValid, fieldType)
    }

    // Shared wiring for the card number, expiry and postal code fields: start gravity, a focus
    // listener that reports to onFieldFocusChanged, and a text watcher.
    private fun ErrorEditText.attachFieldListeners(fieldType: BraintreeFieldType) {
        this.gravity = Gravity.START
        this.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            this@AddPaymentScreenActivity.onFieldFocusChanged(hasFocus, this, fieldType)
        }
        this.addTextChangedListener(createTextWatcher(fieldType))
    }

    private fun createTextWatcher(fieldType: BraintreeFieldType): TextWatcher {
        return object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each text change, one per keystroke or paste, reports the field type to
                // onFocusRequested; the before and after callbacks do nothing.
                addPaymentScreenPresenter.onFocusRequested(fieldType)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        }
    }

    private fun TextView.showView() {
        this.visibility = View.VISIBLE
    }

    private fun TextView.hideView() {
        // GONE rather than INVISIBLE, so a hidden error text takes no room in the layout.
        this.visibility = View.GONE
    }

    private fun showKeyboard(view: View) {
        // Shows the keyboard for the focused field; unlike toggleSoftInput, it never hides a
        // keyboard that is already shown.
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard(windowToken: IBinder) {
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        inputMethodManager.hideSoftInputFromWindow(windowToken,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }
}
