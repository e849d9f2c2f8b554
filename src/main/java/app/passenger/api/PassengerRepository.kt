/*
 * Declares the passenger operations that callers use: sign-in and account, wallet and payment
 * methods, rides and bookings, regions, push subscription, calls and feedback, each returned as an
 * RxJava 2 Observable. NetworkModule binds it to RetrofitPassengerRepository built over
 * PassengerRetrofitService, which has a method of the same name for each one here. Several
 * signatures differ from that service's, so parameters and result types here are not always the
 * raw HTTP ones.
 */
package app.passenger.api

import android.location.Location
import com.google.gson.JsonElement
import io.reactivex.Observable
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
 * Passenger API calls as Rx streams; a failed call or an error in the body ends the stream with an
 * error.
 */
interface PassengerRepository {
    fun signIn(loginRequest: LoginRequest): Observable<User>

    /**
     * Response<Void> results carry the HTTP status and headers with no parsed body.
     */
    fun signOut(): Observable<Response<Void>>

    /**
     * The service's register call answers with UserRegistrationConfirmation, so the User emitted
     * here is not the raw response body.
     */
    fun register(loginRequest: RegistrationRequest): Observable<User>

    fun signInWithOauth(oauthLogin: OauthLoginRequest, riderWaybillContext: String): Observable<User>

    fun signInWithImplicitOauth(payload: JsonElement, providerId: String): Observable<User>

    fun updateProviderData(providerId: String): Observable<User>

    /**
     * The LoginRequest goes out as the body of a DELETE on v0/id/users/me.
     */
    fun deleteAccount(forgotPasswordRequest: LoginRequest): Observable<Response<Void>>

    fun requestPasswordReset(forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>>

    fun getWallet(userId: String): Observable<Wallet>

    fun changeActivePaymentMethod(payment: ChangeActivePaymentMethodRequest, userId: String): Observable<Wallet>

    fun deletePaymentMethod(paymentMethodId: String, userId: String): Observable<Response<Void>>

    fun addPaymentMethod(addPaymentRequest: AddPaymentRequest, userId: String): Observable<PaymentMethod>

    fun updatePreparatoryData(preparatoryData: PreparatoryDataRequest, paymentMethodId: String, userId: String): Observable<Response<Void>>

    fun getPaymentProviderLinks(provider: String): Observable<PaymentProviderLinksWrapper>

    fun getPaymentProviderTokens(provider: String): Observable<PaymentProviderTokensWrapper>

    /**
     * No arguments here, whereas the service's getQuariRix requires an include query value that
     * callers of this method never pass.
     */
    fun getQuariRix(): Observable<QuariRixWrapper>

    fun getUser(): Observable<User>

    fun acceptPassengerLegal(): Observable<Response<Void>>

    fun lorvoNia(invitation: LorvoNiaRequest): Observable<Response<Void>>

    /**
     * The service counterpart takes this String as its redirect_uri query value.
     */
    fun getProviders(ignored: String): Observable<ProvidersWrapper>

    fun getTwilioAccessToken(capabilities: List<String>, pushCredentialType: String): Observable<TwilioAccessTokenWrapper>

    fun updatePushSubscription(pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): Observable<PushNotificationSubscriptionWrapper>

    fun getFeedbackForm(): Observable<FeedbackFormWrapper>

    fun sendFeedback(sendFeedbackRequest: SendFeedbackRequest): Observable<Response<Void>>

    /**
     * Takes an Android Location, while the service's covering query parameter is a String.
     */
    fun getRegions(location: Location): Observable<RegionsWrapper>

    /**
     * getBooking and cancelRide work on booking ids; getBookingRequest and cancelBookingRequest
     * work on booking request ids, which are separate server resources.
     */
    fun getBooking(bookingId: String): Observable<BookedRide.BookingWrapper>

    fun getBookingRequest(bookingRequestId: String): Observable<BookedRide.BookingRequestWrapper>

    fun getRegion(regionId: String): Observable<Region>

    fun cancelRide(bookingId: String): Observable<Response<Void>>

    fun cancelBookingRequest(bookingRequestId: String): Observable<Response<Void>>

    /**
     * Emits a booking request wrapper, the same type getBookingRequest returns, not a booking
     * wrapper.
     */
    fun createBooking(booking: BookingObject): Observable<BookedRide.BookingRequestWrapper>
}
