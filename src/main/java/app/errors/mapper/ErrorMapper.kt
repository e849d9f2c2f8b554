/*
 * Turns a Throwable from network, backend or payment code into an ErrorViewModel with text for
 * display. HTTP errors are parsed from their JSON body and, like errors already carried as
 * ErrorDataModelException, translated through mapErrorModel. That method picks an ErrorTypeEnum
 * from the backend error code and keeps the backend's user-friendly title and description. Other
 * throwables become a no-internet, payment-validation or generic message built from string
 * resources. Which errors reach analytics depends on the branch taken.
 */
package app.errors.mapper

import android.content.res.Resources
import android.util.Log
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import com.braintreepayments.api.exceptions.BraintreeException
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.google.gson.Gson
import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelException
import io.dortatia.connect.data.error.ExtraData
import io.dortatia.connect.data.error.UserFriendly
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.InvalidPaymentMethodException
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.ThreeDSecureFailedException
import retrofit2.HttpException

class ErrorMapper(
    private val gson: Gson,
    private val resources: Resources,
    private val analyticsWrapper: FirebaseAnalyticsWrapper
) {
    /**
     * Several branches return early. Only the generic fallbacks and the ErrorDataModelException
     * result pass through errorViewModel.
     */
    fun map(throwable: Throwable): ErrorViewModel {
        Log.d(TAG, "Error: ", throwable)
        var errorViewModel: ErrorViewModel

        errorViewModel = when (throwable) {
            is HttpException -> {
                try {
                    // A missing response or body becomes an empty string. If the body cannot be
                    // turned into an error model, the catch logs that exception and returns the
                    // generic error.
                    val errorBodyJsonString = throwable.response()
                        ?.errorBody()
                        ?.string() ?: ""
                    val errorResponse = gson.fromJson(
                        errorBodyJsonString,
                        ErrorDataModelException::class.java
                    )
                    // Every HTTP error whose body maps to an error model is logged, whatever its
                    // code.
                    analyticsWrapper.logException(throwable)
                    return mapErrorModel(errorResponse.error)
                } catch (exception: Exception) {
                    Log.d(TAG, "Error trying to map HttpException", exception)
                    analyticsWrapper.logException(exception)
                    getGenericError()
                }
            }

            is ErrorDataModelException -> {
                val errorViewModel1 = mapErrorModel(throwable.error)
                // Only codes that mapErrorModel does not recognise, which map to GENERIC, are
                // logged.
                if (errorViewModel1.errorType == ErrorTypeEnum.GENERIC) {
                    analyticsWrapper.logException(throwable)
                }
                errorViewModel1
            }

            else -> {
                // Network failures are checked first. Like payment validation failures, they
                // return without being logged to analytics.
                if (throwable.isNetworkError()) {
                    return ErrorViewModel(
                        title = resources.getString(R.string.no_internet_error_title),
                        description = resources.getString(R.string.no_internet_error_message),
                        errorType = ErrorTypeEnum.NO_INTERNET
                    )
                } else if (isPaymentValidationError(throwable)) {
                    // No errorType is passed, so the constructor's default applies.
                    return ErrorViewModel(
                        title = resources.getString(R.string.validating_payment_method_failed_dialog_title),
                        description = resources.getString(R.string.validating_payment_method_failed_dialog_message)
                    )
                }

                analyticsWrapper.logException(throwable)
                getGenericError()
            }
        }
        return errorViewModel
    }

    /**
     * Public, so the fallback message can also be built without a throwable. It also leaves
     * errorType to the constructor default.
     */
    fun getGenericError() = ErrorViewModel(
        title = resources.getString(R.string.generic_error_title),
        description = resources.getString(R.string.generic_error_message)
    )

    /**
     * Treats both the app's own payment exceptions and the Braintree SDK exceptions as a failed
     * payment-method check.
     */
    private fun isPaymentValidationError(throwable: Throwable): Boolean {
        return throwable is ThreeDSecureFailedException
            || throwable is InvalidPaymentMethodException
            || throwable is ErrorWithResponse
            || throwable is BraintreeException
    }

    private fun mapErrorModel(error: ErrorDataModel): ErrorViewModel {
        val userFriendly = error.userFriendly

        // Codes are compared as exact strings, and several codes share a type: USR100 and USR110
        // both mean LOGIN_CREDENTIALS. Any code not listed becomes GENERIC.
        val type = when (error.code) {
            "USR100",
            "USR110" -> ErrorTypeEnum.LOGIN_CREDENTIALS

            "USR120" -> ErrorTypeEnum.LOGIN_EMAIL
            "USR130" -> ErrorTypeEnum.REGISTER_GENERIC
            "USR200",
            "USR201",
            "USR202" -> ErrorTypeEnum.REGISTER_INVITATION_CODE

            "USR210",
            "USR220" -> ErrorTypeEnum.REGISTER_EMAIL

            "USR230",
            "USR240" -> ErrorTypeEnum.REGISTER_PASSWORD

            "USR250" -> ErrorTypeEnum.REGISTER_EMAIL
            "USR281" -> ErrorTypeEnum.ACCOUNT_LOCKED
            "USR300" -> ErrorTypeEnum.EMAIL_VERIFICATION
            "USR311" -> ErrorTypeEnum.UNAUTHORIZED
            "USR390" -> ErrorTypeEnum.ACCOUNT_DISABLED

            "CON008" -> ErrorTypeEnum.POINTS_TOO_CLOSE
            "DRT001" -> ErrorTypeEnum.UNAUTHORIZED
            "DRT004" -> ErrorTypeEnum.BOOKING_NOT_CONFIRMED
            "DRT010" -> ErrorTypeEnum.RIDE_REQUEST_NOT_ACCEPTED
            "DRT018" -> ErrorTypeEnum.UNCONFIRMED_EMAIL
            "DRT019" -> ErrorTypeEnum.REQUEST_INVITATION_EMAIL
            "DRT029",
            "DRT030" -> ErrorTypeEnum.PAYMENT_FAILED

            "DRT037" -> ErrorTypeEnum.CLIENT_VERSION_NOT_SUPPORTED
            "DRT047" -> return buildInvitationError(error.extraData, userFriendly)
            "DRT067" -> ErrorTypeEnum.UNSIGNED_LEGAL_DOCUMENTS
            "DRT077",
            "DRT090" -> ErrorTypeEnum.PAYMENT_FAILED

            else -> ErrorTypeEnum.GENERIC
        }

        // Outside the DRT047 case, the title and description come straight from the backend's
        // user-friendly part; only the type comes from the code.
        return ErrorViewModel(userFriendly.title, userFriendly.description, type)
    }

    /**
     * For DRT047, a validation message for the email field replaces the description and marks the
     * error as REQUEST_INVITATION_EMAIL. Without one, the backend text is shown with the GENERIC
     * type.
     */
    private fun buildInvitationError(extraData: ExtraData?, userFriendly: UserFriendly): ErrorViewModel {
        val message = extraData?.validationErrors?.email?.let {
            ErrorViewModel(
                title = userFriendly.title,
                description = it,
                errorType = ErrorTypeEnum.REQUEST_INVITATION_EMAIL
            )
        }

        return message ?: ErrorViewModel(userFriendly.title, userFriendly.description, ErrorTypeEnum.GENERIC)
    }

    companion object {
        private const val TAG = "ErrorMapper"
    }
}
