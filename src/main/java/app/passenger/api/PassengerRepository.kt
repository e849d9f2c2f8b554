package app.passenger.api

import android.location.Location
import com.google.gson.l
import e.c.o
import io.dortatia.connect.data.calls.TwilioAccessTokenWrapper
import io.dortatia.connect.data.configuration.providers.ProvidersWrapper
import io.dortatia.connect.data.feedback.FeedbackFormWrapper
import io.dortatia.connect.data.feedback.sendFeedback.SendFeedbackRequest
import io.dortatia.connect.data.payments.AddPaymentRequest
import io.dortatia.connect.data.payments.ChangeActivePaymentMethodRequest
import io.dortatia.connect.data.payments.PaymentMethod
import io.dortatia.connect.data.payments.PaymentProviderLinksWrapper
import io.dortatia.connect.data.payments.PaymentProviderTokensWrapper
import io.dortatia.connect.data.payments.PreparatoryDataRequest
import io.dortatia.connect.data.payments.Wallet
import io.dortatia.connect.data.pushNotifications.PushNotificationSubscriptionWrapper
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.regions.RegionsWrapper
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.quariRix.QuariRixWrapper
import io.dortatia.connect.data.routes.BookingObject
import io.dortatia.connect.data.userAccount.forgotpassword.ForgotPasswordRequest
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.dortatia.connect.data.userAccount.login.OauthLoginRequest
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.data.userAccount.registration.RegistrationRequest
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import retrofit2.Response

/**
 * Every result type is declared nullable, so callers must handle a null payload as well as an
 * error.
 */
interface PassengerRepository {
    fun signIn(loginRequest: LoginRequest): o<User?>

    /**
     * Calls without a response model return the raw Response so callers can check the status code.
     */
    fun signOut(): o<Response<Void?>?>

    fun register(loginRequest: RegistrationRequest): o<User?>

    fun signInWithOauth(oauthLogin: OauthLoginRequest, riderWaybillContext: String): o<User?>

    fun signInWithImplicitOauth(payload: l, providerId: String): o<User?>

    fun updateProviderData(providerId: String): o<User?>

    fun deleteAccount(forgotPasswordRequest: LoginRequest): o<Response<Void?>?>

    fun requestPasswordReset(forgotPasswordRequest: ForgotPasswordRequest): o<Response<Void?>?>

    /**
     * Wallet and payment calls take the user id explicitly, whereas getUser works on the current
     * user.
     */
    fun getWallet(userId: String): o<Wallet?>

    fun changeActivePaymentMethod(payment: ChangeActivePaymentMethodRequest, userId: String): o<Wallet?>

    fun deletePaymentMethod(paymentMethodId: String, userId: String): o<Response<Void?>?>

    fun addPaymentMethod(addPaymentRequest: AddPaymentRequest, userId: String): o<PaymentMethod?>

    fun updatePreparatoryData(preparatoryData: PreparatoryDataRequest, paymentMethodId: String, userId: String): o<Response<Void?>?>

    fun getPaymentProviderLinks(provider: String): o<PaymentProviderLinksWrapper?>

    fun getPaymentProviderTokens(provider: String): o<PaymentProviderTokensWrapper?>

    fun getQuariRix2(): o<QuariRixWrapper?>

    fun getUser(): o<User?>

    fun acceptPassengerLegal(): o<Response<Void?>?>

    fun lorvoNia(invitation: LorvoNiaRequest): o<Response<Void?>?>

    fun getProviders(ignored: String): o<ProvidersWrapper?>

    /**
     * The list may contain null elements.
     */
    fun getTwilioAccessToken(capabilities: List<String?>, pushCredentialType: String): o<TwilioAccessTokenWrapper?>

    fun updatePushSubscription(pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): o<PushNotificationSubscriptionWrapper?>

    fun getFeedbackForm(): o<FeedbackFormWrapper?>

    fun sendFeedback(sendFeedbackRequest: SendFeedbackRequest): o<Response<Void?>?>

    /**
     * The regions endpoint takes a single string, so implementations must turn the Location into
     * that string.
     */
    fun getRegions(location: Location): o<RegionsWrapper?>

    fun getBooking(bookingId: String): o<BookedRide.BookingWrapper?>

    fun getBookingRequest(bookingRequestId: String): o<BookedRide.BookingRequestWrapper?>

    fun getRegion(regionId: String): o<Region?>

    fun cancelRide(bookingId: String): o<Response<Void?>?>

    fun cancelBookingRequest(bookingRequestId: String): o<Response<Void?>?>

    fun createBooking(booking: BookingObject): o<BookedRide.BookingRequestWrapper?>
}
