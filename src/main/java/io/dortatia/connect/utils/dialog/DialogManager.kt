/*
 * Shows and dismisses dialogs for one Activity and reports user choices as RxJava Observables of
 * DialogEvent backed by PublishSubjects. It keeps three slots. The general slot replaces and
 * dismisses its previous dialog on every show. The permission slot follows the same rule. The
 * sliding slot drops new requests while it holds a dialog. Several show methods post dialog
 * creation to the UI thread and return the hidden subject at once. None of the subjects call
 * onComplete, so subscribers end their own subscriptions. The class also starts the auth, email
 * and store screens and forwards local sign-out.
 */
package io.dortatia.connect.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.common.GoogleApiAvailability
import com.twilio.audioswitch.AudioDevice
import app.connect.session.ConnectSession
import app.auth.repository.UserAccountRepository
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.app.dialog.views.InfoDialog
import io.dortatia.connect.utils.app.dialog.views.disclaimer.BottomDisclaimerDialog
import io.dortatia.connect.utils.app.dialog.views.disclaimer.BottomDisclaimerModel
import io.dortatia.connect.utils.app.dialog.views.sliding.SlidingDialog
import io.dortatia.connect.utils.app.dialog.views.sliding.SlidingDialogModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.Pair

class DialogManager constructor(
    private val activity: Activity,
    private val intentHelper: IntentFactory,
    private val backendConfigurationInteractor: ConnectSession,
    private val userAccountInteractor: UserAccountRepository,
    private val resources: Resources
) {

    /**
     * The dialog last shown through presentDialog. It is set only if the activity was alive at
     * show time and is cleared by dismissDialog.
     */
    private var dialog: Dialog? = null
    private var slidingDialog: SlidingDialog? = null
    private var permissionDialog: Dialog? = null
    /**
     * Replaced by each show call of the general dialog slot, which closes the previous dialog.
     * Listeners read this field when they fire. The permission and sliding dialogs, which can stay
     * open beside a general dialog, send to subjects of their own.
     */
    private var clickSubject: PublishSubject<DialogEvent> = PublishSubject.create()
    /**
     * Built once and shared by openEmailClient and canOpenEmailClient, so the flag that
     * openEmailClient adds stays on this instance for later checks.
     */
    private val openEmailClientIntent: Intent by lazy {
        Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
    }

    /**
     * The old dialog is dismissed first, so at most one general dialog is tracked. If the activity
     * is finishing or destroyed, the new dialog is neither shown nor stored, and its subject never
     * emits.
     */
    private fun presentDialog(dialog: Dialog) {
        dismissDialog()
        if (isActivityAlive(activity)) {
            dialog.show()
            this.dialog = dialog
        }
    }

    // Only one sliding dialog is shown at a time.
    private fun presentSlidingDialog(dialog: SlidingDialog) {
        // A request made while a sliding dialog is held is dropped unshown, and its subject never
        // emits. The slot is reset only by dismissSlidingDialog, not by the user closing the
        // dialog.
        if (slidingDialog == null && isActivityAlive(activity)) {
            dialog.show()
            slidingDialog = dialog
        }
    }

    /**
     * Uses the same replace rule as presentDialog but a separate slot, so a permission dialog and
     * a general dialog can be open together.
     */
    private fun presentPermissionDialog(dialog: Dialog) {
        dismissPermissionDialog()
        if (isActivityAlive(activity)) {
            dialog.show()
            permissionDialog = dialog
        }
    }

    private fun startIntent(intent: Intent) = activity.startActivity(intent)

    private fun isActivityAlive(activity: Activity): Boolean {
        // Showing or dismissing a dialog whose activity window is going away can fail, so every
        // show and dismiss path checks this first.
        return !activity.isDestroyed && !activity.isFinishing
    }

    private fun getDefaultDialog(
        title: String,
        description: String,
        @DrawableRes imageRes: Int,
        cancelable: Boolean
    ): AlertDialog.Builder {
        // Inflated without a parent because the AlertDialog supplies the container for its custom
        // view.
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_default, null).apply {
            findViewById<TextView>(R.id.title_tv).text = title
            findViewById<TextView>(R.id.body_tv).text = description
            findViewById<ImageView>(R.id.image_profile_view).setImageResource(imageRes)
        }

        // Returns a builder rather than a dialog, so callers can add buttons before create(). The
        // cancel listener reads clickSubject when it fires, not when it is built. The permission
        // dialog passes cancelable false, so back presses and outside touches never reach this
        // CANCEL path.
        return CustomAlertDialogBuilder(activity)
            .setView(dialogView)
            .setCancelable(cancelable)
            .setOnCancelListener {
                clickSubject.onNext(DialogEvent.CANCEL)
            }
    }

    fun openAuthScreen() {
        // Sends the user to external authentication when the session allows only that, otherwise
        // to the welcome screen.
        if (backendConfigurationInteractor.isExternalAuthOnly())
            startIntent(ExternalAuthActivity.newIntent(this.activity))
        else
            startIntent(WelcomeActivity.createIntent(this.activity))

    }

    fun signOut() {
        userAccountInteractor.logoutLocally()
    }

    fun openEmailClient() {
        // addFlags modifies the shared lazy intent. Repeated calls set the same bit again, which
        // leaves the intent unchanged.
        openEmailClientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startIntent(openEmailClientIntent)
    }

    /**
     * Uses its own subject for (device, event) pairs but shows through the general slot, so any
     * later general dialog closes the picker.
     */
    fun pickAudioDevice(
        availableAudioDevices: List<AudioDevice>,
        device: AudioDevice?
    ): Observable<Pair<AudioDevice?, DialogEvent>> =
        PublishSubject.create<Pair<AudioDevice?, DialogEvent>>().also { pickerSubject ->
            activity.runOnUiThread {
                val view = activity.layoutInflater.inflate(R.layout.dialog_audio_devices_picker, null)
                availableAudioDevices.forEachIndexed { index, audioDevice ->
                    val radioButton = activity.layoutInflater.inflate(
                        R.layout.item_audio_device_radio_button,
                        view.findViewById<RadioGroup>(R.id.radioGroup),
                        false
                    ) as RadioButton

                    // The view id is the device's index in the list, so the OK handler maps the
                    // checked id straight back with getOrNull. Example: with [Earpiece,
                    // Speakerphone] and Speakerphone checked, the ids are 0 and 1, and OK emits
                    // (Speakerphone, POSITIVE). If nothing is checked, the id is -1 and the pair
                    // carries null.
                    radioButton.id = index
                    // Bluetooth headsets show their own device name. The other device kinds use
                    // fixed string resources.
                    radioButton.text = when (audioDevice) {
                        is AudioDevice.Earpiece -> resources.getString(R.string.earpiece)
                        is AudioDevice.WiredHeadset -> resources.getString(R.string.wired_headset)
                        is AudioDevice.BluetoothHeadset -> audioDevice.name
                        is AudioDevice.Speakerphone -> resources.getString(R.string.speakerphone)
                    }
                    // Pre-selects the current device. With a null device nothing starts checked.
                    radioButton.isChecked = audioDevice == device

                    view.findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton)
                }

                CustomAlertDialogBuilder(activity)
                    .setView(view)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        pickerSubject.onNext(
                            Pair(
                                availableAudioDevices.getOrNull(view.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId),
                                DialogEvent.POSITIVE
                            )
                        )
                    }
                    .setCancelable(true)
                    .setOnCancelListener { pickerSubject.onNext(Pair(null, DialogEvent.CANCEL)) }
                    .create()
                    .also(::presentDialog)
            }
        }.hide()

    fun showBottomDisclaimer(
        bottomDisclaimerModel: BottomDisclaimerModel
    ): Observable<DialogEvent> {
        // The subject is replaced before the dialog is built. This dialog is built and shown on
        // the calling thread, unlike the runOnUiThread variants.
        clickSubject = PublishSubject.create()

        BottomDisclaimerDialog(bottomDisclaimerModel, activity).apply {
            positiveAction = {
                clickSubject.onNext(DialogEvent.POSITIVE)
            }

            negativeAction = {
                clickSubject.onNext(DialogEvent.NEGATIVE)
            }

            setOnCancelListener {
                clickSubject.onNext(DialogEvent.CANCEL)
            }
        }.also(::presentDialog)

        return clickSubject.hide()
    }

    fun showGoogleErrorDialog(
        googleApiAvailability: GoogleApiAvailability,
        errorCode: Int,
        requestCode: Int
    ) {
        // The lambda is the cancel listener of the Play services error dialog. Cancelling finishes
        // the activity, and no DialogEvent is emitted.
        val dialog = googleApiAvailability.getErrorDialog(activity, errorCode, requestCode) {
            finishActivity()
        }
        presentDialog(dialog)
    }

    /**
     * Has no buttons wired here and returns nothing, so callers get no event from this dialog.
     */
    fun showInfoDialog() =
        presentDialog(InfoDialog(activity))

    fun showDefaultDialog(
        title: String,
        description: String,
        @DrawableRes imageRes: Int,
        cancelable: Boolean
    ): Observable<DialogEvent> {
        // No buttons are added, so CANCEL is the only possible event, and only when cancelable is
        // true. Otherwise only dismissDialog closes it, and the subject stays silent.
        clickSubject = PublishSubject.create()
        activity.runOnUiThread {
            getDefaultDialog(title, description, imageRes, cancelable)
                .create()
                .also(::presentDialog)
        }
        return clickSubject.hide()
    }

    fun showOneButtonDialog(
        title: String,
        description: String,
        @DrawableRes imageId: Int = android.R.color.transparent,
        @StringRes positiveButtonTextId: Int = R.string.ok,
        cancelable: Boolean = true
    ): Observable<DialogEvent> {
        // clickSubject is swapped on the calling thread before the UI-thread post. The subject
        // returned below is therefore the one the dialog's listeners will read.
        clickSubject = PublishSubject.create()
        activity.runOnUiThread {
            getDefaultDialog(title, description, imageId, cancelable)
                .setPositiveButton(positiveButtonTextId) { _, _ ->
                    clickSubject.onNext(DialogEvent.POSITIVE)
                }
                .create()
                .also(::presentDialog)
        }
        return clickSubject.hide()
    }

    fun showMicrophonePermissionDenied(): Observable<DialogEvent> {
        // A local subject keeps these events separate from clickSubject, so a general dialog shown
        // meanwhile cannot redirect them.
        val permissionSubject = PublishSubject.create<DialogEvent>()
        val activityResources = activity.resources

        activity.runOnUiThread {
            val title = activityResources.getString(R.string.microphone_permissions_denied_title)
            val description =
                activityResources.getString(R.string.microphone_permissions_denied_description)
            getDefaultDialog(title, description, android.R.color.transparent, false)
                .setPositiveButton(R.string.open_settings) { _, _ ->
                    permissionSubject.onNext(DialogEvent.POSITIVE)
                }
                .setNegativeButton(R.string.dismiss) { _, _ ->
                    permissionSubject.onNext(DialogEvent.NEGATIVE)
                }
                .create()
                .also(::presentPermissionDialog)
        }

        return permissionSubject.hide()
    }

    fun showNoEmailAppError(): Observable<DialogEvent> {
        val title = resources.getString(R.string.no_email_app_error_title)
        val description = resources.getString(R.string.no_email_app_error_message)

        // Returns the general clickSubject observable, so a later general dialog takes over its
        // events.
        return showOneButtonDialog(title, description)
    }

    /**
     * imageId has a default but comes before the required positiveButtonTextId, so callers that
     * skip imageId must pass positiveButtonTextId by name.
     */
    fun showTwoButtonsDialog(
        title: String,
        description: String,
        @DrawableRes imageId: Int = android.R.color.transparent,
        @StringRes positiveButtonTextId: Int,
        @StringRes negativeButtonTextId: Int = R.string.ok,
        cancelable: Boolean = true
    ): Observable<DialogEvent> {
        clickSubject = PublishSubject.create()
        activity.runOnUiThread {
            getDefaultDialog(title, description, imageId, cancelable)
                .setPositiveButton(positiveButtonTextId) { _, _ ->
                    clickSubject.onNext(DialogEvent.POSITIVE)
                }
                .setNegativeButton(negativeButtonTextId) { _, _ ->
                    clickSubject.onNext(DialogEvent.NEGATIVE)
                }
                .create()
                .also(::presentDialog)
        }
        return clickSubject.hide()
    }

    fun showSlidingDialog(
        slidingDialogModel: SlidingDialogModel
    ): Observable<DialogEvent> {
        // Local to this call, so a sliding dialog's events never mix with the general or
        // permission subjects.
        val slidingSubject = PublishSubject.create<DialogEvent>()

        SlidingDialog(activity, slidingDialogModel).apply {
            primaryAction = {
                slidingSubject.onNext(DialogEvent.POSITIVE)
            }

            secondaryAction = {
                slidingSubject.onNext(DialogEvent.NEGATIVE)
            }

            setOnCancelListener {
                slidingSubject.onNext(DialogEvent.CANCEL)
            }
        }.also(::presentSlidingDialog)

        return slidingSubject.hide()
    }

    fun openMarketIntent() {
        // Asks IntentFactory for a store intent aimed at the package name below.
        startIntent(intentHelper.createMarketIntent("io.dortatia.connect.freyung"))
    }

    /**
     * The slot is cleared even when the dialog is no longer showing or the activity is gone, so
     * the next presentDialog starts empty.
     */
    fun dismissDialog() {
        dialog?.let { alertDialog ->
            if (alertDialog.isShowing && isActivityAlive(activity)) {
                alertDialog.dismiss()
            }
            this.dialog = null
        }
    }

    /**
     * This is the only reset of the sliding slot, and only it lets presentSlidingDialog show
     * another sliding dialog.
     */
    fun dismissSlidingDialog() {
        slidingDialog?.let { alertDialog ->
            if (alertDialog.isShowing && isActivityAlive(activity)) {
                alertDialog.dismiss()
            }
            slidingDialog = null
        }
    }

    /**
     * Called by presentPermissionDialog before every show, and clears the slot in the same way as
     * dismissDialog.
     */
    fun dismissPermissionDialog() {
        permissionDialog?.let { alertDialog ->
            if (alertDialog.isShowing && isActivityAlive(activity)) {
                alertDialog.dismiss()
            }
            permissionDialog = null
        }
    }

    fun finishActivity() {
        activity.finish()
    }

    /**
     * Checks the same intent instance that openEmailClient starts, so the check and the launch
     * cannot disagree on the target.
     */
    fun canOpenEmailClient(): Boolean = intentHelper.canResolve(openEmailClientIntent)

}
