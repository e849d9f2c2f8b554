/*
 * Shows a screen where the user accepts updated terms and a privacy policy, as a RelativeLayout
 * that passes every decision to a TermsUpdatePresenter. On construction it inflates its layout,
 * styles itself, wires its listeners and then starts the presenter. The presenter is set through a
 * Dagger component built in onLayoutInflated. Checkbox taps report whether both boxes are now
 * checked. Link taps and the update button go straight to the presenter, which calls back through
 * the TermsUpdateView methods to clear the boxes, show or hide the button, or open a document.
 */
package io.dortatia.connect.mainScreen.features.termsUpdate.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.terms.update.di.DaggerTermsUpdateComponent
import app.terms.update.di.TermsUpdateModule
import app.terms.update.presenter.TermsUpdatePresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.buildLinkText
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_terms_update.view.*

class TermsUpdateLayout : RelativeLayout, TermsUpdateView {

    // Set only by the bind call in onLayoutInflated; as a lateinit property, reading it before
    // that throws UninitializedPropertyAccessException.
    @Inject
    lateinit var termsUpdatePresenter: TermsUpdatePresenter

    private fun configureView() {
        setBackgroundResource(R.color.background_primary)
        // A clickable view consumes taps that land on it outside its children.
        isClickable = true
        isFocusable = true
    }

    private fun bindViews() {
        termsUpdateTitleTextView.text = resources.getString(R.string.terms_and_conditions_form_update_title)

        missingDocumentsTextView.visibility = View.GONE

        termsLinkTextView.text = context.buildLinkText(
            R.string.terms_and_conditions_in_text,
            R.string.agree_to_terms,
            R.color.text_registration_screens_clickable
        )
        privacyLinkTextView.text = context.buildLinkText(
            R.string.privacy_policy,
            R.string.agree_to_privacy,
            R.color.text_registration_screens_clickable
        )
        // Both checkbox listeners send the combined state, not their own, so terms checked with
        // privacy unchecked still reports false.
        termsCheckBox.setOnClickListener {
            termsUpdatePresenter.setLegalDocumentsChecked(
                areAllBoxesChecked
            )
        }
        privacyPolicyCheckBox.setOnClickListener {
            termsUpdatePresenter.setLegalDocumentsChecked(
                areAllBoxesChecked
            )
        }
        termsLinkTextView.setOnClickListener {
            termsUpdatePresenter.showTermsAndConditions()
        }
        // Gives screen readers a label for the tap action on this link.
        termsLinkTextView.setAccessibilityActionRes(R.string.read_action)

        privacyLinkTextView.setOnClickListener {
            termsUpdatePresenter.showPrivacyPolicy()
        }
        privacyLinkTextView.setAccessibilityActionRes(R.string.read_action)

        updateButton.setOnClickListener {
            termsUpdatePresenter.actionButtonClicked()
        }
    }

    // Recomputed from the live checkbox states on every read, so nothing can go stale.
    private val areAllBoxesChecked
        get() = termsCheckBox.isChecked &&
                privacyPolicyCheckBox.isChecked

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setUp(context)
    }

    // Order matters: the views must exist before bindViews touches them, and the presenter must be
    // injected before start() is called.
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        configureView()
        bindViews()
        termsUpdatePresenter.start()
    }

    override fun View.getLayoutResId() = R.layout.feature_terms_update

    // Builds this feature's dependency graph on top of the main screen component.
    override fun View.onLayoutInflated() {
        DaggerTermsUpdateComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .termsUpdateModule(TermsUpdateModule(this@TermsUpdateLayout))
            .build()
            .bind(this@TermsUpdateLayout)
    }

    // Setting isChecked does not fire the click listeners, so the presenter is not told of this
    // reset through them.
    override fun clearCheckboxes() {
        termsCheckBox.isChecked = false
        privacyPolicyCheckBox.isChecked = false
    }

    // The accept button slides in only while both documents are checked.
    override fun showActionButton() {
        updateButton.show()
    }

    override fun hideActionButton() {
        updateButton.hide()
    }

    // The document opens in a separate activity, titled by the given string resource.
    override fun openWebViewScreen(titleResourceId: Int, url: String) {
        context.startActivity(WebViewScreenActivity.createIntent(context, titleResourceId, url))
    }
}
