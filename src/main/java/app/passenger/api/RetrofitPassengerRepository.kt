package app.passenger.api

import android.location.Location

import com.google.gson.l

import app.rx.consumer.ErrorHandlingConsumer
import app.rx.consumer.VoidResponseConsumer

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
import io.dortatia.connect.data.userAccount.registration.UserRegistrationConfirmation
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest

import retrofit2.Response

/**
 * Every method hands its call to passengerRetrofitService and attaches a consumer through
 * doOnNext, which runs once per emitted item and passes that item on unchanged. Calls that return
 * Response<Void> get VoidResponseConsumer. All others get ErrorHandlingConsumer. Each consumer is
 * built with an empty lambda.
 */
class RetrofitPassengerRepository(private val passengerRetrofitService: PassengerRetrofitService) : PassengerRepository {

    override fun signIn(loginRequest: LoginRequest): Observable<User> =
            passengerRetrofitService
                    .userLogin(loginRequest)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun signOut(): Observable<Response<Void>> =
            passengerRetrofitService
                    .userLogout()
                    .doOnNext(VoidResponseConsumer {})

    /**
     * The mapping runs before doOnNext, so the consumer and the caller both receive a User, never
     * the raw UserRegistrationConfirmation.
     */
    override fun register(registrationRequest: RegistrationRequest): Observable<User> =
            passengerRetrofitService
                    .userRegistration(registrationRequest)
                    .map { it.toUser() }
                    .doOnNext(ErrorHandlingConsumer {})

    /**
     * The location is sent as one "latitude,longitude" string. For example, latitude 52.52 and
     * longitude 13.405 give "52.52,13.405".
     */
    override fun getRegions(location: Location): Observable<RegionsWrapper> =
            passengerRetrofitService.getRegionsForLocation("${location.latitude}," + "${location.longitude}")
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getUser(): Observable<User> =
            passengerRetrofitService.getLoggedInUser()
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getPaymentProviderLinks(provider: String): Observable<PaymentProviderLinksWrapper> =
            passengerRetrofitService.getPaymentProviderWebLinks(provider)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getWallet(userId: String): Observable<Wallet> =
            passengerRetrofitService.getUserWallet(userId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun addPaymentMethod(addPaymentRequest: AddPaymentRequest, userId: String): Observable<PaymentMethod> =
            passengerRetrofitService.sendPaymentMethodNonce(addPaymentRequest, userId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getPaymentProviderTokens(provider: String): Observable<PaymentProviderTokensWrapper> =
            passengerRetrofitService.getPaymentProviderTokens(provider)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun updatePushSubscription(pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): Observable<PushNotificationSubscriptionWrapper> =
            passengerRetrofitService.updatePushNotificationToken(pushNotificationSubscriptionWrapper)
                    .doOnNext(ErrorHandlingConsumer {})


    /**
     * paymentMethodId and userId are both Strings and are passed in the order the service method
     * declares them. Swapping them would still compile.
     */
    override fun updatePreparatoryData(preparatoryDataRequest: PreparatoryDataRequest, paymentMethodId: String, userId: String): Observable<Response<Void>> =
            passengerRetrofitService.sendPreparatoryData(preparatoryDataRequest, paymentMethodId, userId)
                    .doOnNext(VoidResponseConsumer {})

    override fun getFeedbackForm(): Observable<FeedbackFormWrapper> =
            passengerRetrofitService.getRideshareFeedbackForms()
                    .doOnNext(ErrorHandlingConsumer {})

    override fun cancelRide(bookingId: String): Observable<Response<Void>> =
            passengerRetrofitService.cancelBookingWithId(bookingId)
                    .doOnNext(VoidResponseConsumer {})

    override fun getTwilioAccessToken(capabilites: List<String>, pushCredentialType: String): Observable<TwilioAccessTokenWrapper> =
            passengerRetrofitService.requestTwilioAccessToken(capabilites, pushCredentialType)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getRegion(regionId: String): Observable<Region> =
            passengerRetrofitService.getRegionForId(regionId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun createBooking(bookingObject: BookingObject): Observable<BookedRide.BookingRequestWrapper> =
            passengerRetrofitService.performBookingRequest(bookingObject)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getBookingRequest(bookingRequestId: String): Observable<BookedRide.BookingRequestWrapper> =
            passengerRetrofitService.getBookingRequestWithId(bookingRequestId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun cancelBookingRequest(bookingRequestId: String): Observable<Response<Void>> =
            passengerRetrofitService.cancelBookingRequestWithId(bookingRequestId)
                    .doOnNext(VoidResponseConsumer {})

    override fun signInWithImplicitOauth(payload: l, providerName: String): Observable<User> =
            passengerRetrofitService.webViewLogin(payload, providerName)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun getProviders(redirectUri: String): Observable<ProvidersWrapper> =
            passengerRetrofitService.getLoginProviders(redirectUri)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun updateProviderData(providerName: String): Observable<User> =
            passengerRetrofitService.getUpdatedUserData(providerName)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun signInWithOauth(oauthLoginRequest: OauthLoginRequest, providerName: String): Observable<User> =
            passengerRetrofitService.oauthLogin(oauthLoginRequest, providerName)
                    .doOnNext(ErrorHandlingConsumer {})

    /**
     * The four status names go as a single comma-separated string with no spaces, not as a list. A
     * new status has to be appended in the same form.
     */
    override fun getQuariRix(): Observable<QuariRixWrapper> =
            passengerRetrofitService.getQuariRix("cancelled,rejected,reservation_expired,reservation_rejected")
                    .doOnNext(ErrorHandlingConsumer {})

    override fun sendFeedback(sendFeedbackRequest: SendFeedbackRequest): Observable<Response<Void>> =
            passengerRetrofitService.sendRideshareUserFeedback(sendFeedbackRequest)
                    .doOnNext(VoidResponseConsumer {})

    override fun getBooking(bookingId: String): Observable<BookedRide.BookingWrapper> =
            passengerRetrofitService.getBookingWithId(bookingId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun requestPasswordReset(forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>> =
            passengerRetrofitService.forgotPassword(forgotPasswordRequest)
                    .doOnNext(VoidResponseConsumer {})

    /**
     * Both arguments are Strings, so passing them in the wrong order compiles without error. The
     * order must match the service method.
     */
    override fun deletePaymentMethod(paymentMethodId: String, userId: String): Observable<Response<Void>> =
            passengerRetrofitService.deletePaymentMethod(paymentMethodId, userId)
                    .doOnNext(VoidResponseConsumer {})

    override fun changeActivePaymentMethod(changeActivePaymentMethodRequest: ChangeActivePaymentMethodRequest, userId: String): Observable<Wallet> =
            passengerRetrofitService.changeActivePaymentMethod(changeActivePaymentMethodRequest, userId)
                    .doOnNext(ErrorHandlingConsumer {})

    override fun acceptPassengerLegal(): Observable<Response<Void>> =
            passengerRetrofitService.acceptLegalDocuments()
                    .doOnNext(VoidResponseConsumer {})

    override fun lorvoNia(lorvoNiaRequest: LorvoNiaRequest): Observable<Response<Void>> =
            passengerRetrofitService.lorvoNia(lorvoNiaRequest)
                    .doOnNext(VoidResponseConsumer {})

    /**
     * Deleting the account sends a full LoginRequest, the same type that signIn uses, rather than
     * only an id.
     */
    override fun deleteAccount(loginRequest: LoginRequest): Observable<Response<Void>> =
            passengerRetrofitService.deleteAccount(loginRequest)
                    .doOnNext(VoidResponseConsumer {})

}

/**
 * Only these six fields are copied from the confirmation into the User.
 */
private fun UserRegistrationConfirmation.toUser() =
        User(id = id, email = email, authenticationToken = authenticationToken, firstName = firstName, lastName = lastName, confirmedEmail = confirmedEmail)
