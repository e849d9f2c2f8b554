/*
 * Adapts the passenger Retrofit service to the PassengerRepository interface, so each repository
 * method returns the service's Observable with one consumer step added. A call goes from the
 * caller into the matching service method with the same arguments. It then comes back as the
 * Observable, which the caller subscribes to, since this class never subscribes itself. The only
 * state is the injected service, so the methods are independent and need no call order. Two
 * methods reshape data: getRegions joins the coordinates into one string, and register converts
 * its reply with the private toUser extension at the end of the file.
 */
package app.passenger.api

import android.location.Location

import com.google.gson.JsonElement

import app.rx.consumer.ErrorCheckingConsumer
import app.rx.consumer.HttpResponseConsumer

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
 * Response<Void> get HttpResponseConsumer. All others get ErrorCheckingConsumer. Each consumer is
 * built with an empty lambda.
 */
class RetrofitPassengerRepository(private val passengerRetrofitService: PassengerRetrofitService) : PassengerRepository {

    /**
     * The service's Observable is returned as is after the consumer step. If the consumer throws,
     * RxJava sends that exception to the subscriber's onError in place of the User.
     */
    override fun signIn(loginRequest: LoginRequest): Observable<User> =
            passengerRetrofitService
                    .signIn(loginRequest)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * signOut takes no arguments. The emitted Retrofit Response carries the HTTP status and
     * headers but no body content, so the caller can only judge the outcome from the status.
     */
    override fun signOut(): Observable<Response<Void>> =
            passengerRetrofitService
                    .signOut()
                    .doOnNext(HttpResponseConsumer {})

    /**
     * map runs before doOnNext, so the consumer sees the converted User and not the
     * UserRegistrationConfirmation. If the conversion throws, map sends the error downstream and
     * the consumer never runs.
     */
    override fun register(registrationRequest: RegistrationRequest): Observable<User> =
            passengerRetrofitService
                    .register(registrationRequest)
                    .map { it.toUser() }
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * The coordinates are joined from their Double string forms with a comma, for example latitude
     * 52.52 and longitude 13.405 give "52.52,13.405". The two templates joined by plus give the
     * same result as one template.
     */
    override fun getRegions(location: Location): Observable<RegionsWrapper> =
            passengerRetrofitService.getRegions("${location.latitude}," + "${location.longitude}")
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getUser(): Observable<User> =
            passengerRetrofitService.getUser()
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getPaymentProviderLinks(provider: String): Observable<PaymentProviderLinksWrapper> =
            passengerRetrofitService.getPaymentProviderLinks(provider)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * The user id is forwarded untouched, and the emitted Wallet is the service's own object.
     */
    override fun getWallet(userId: String): Observable<Wallet> =
            passengerRetrofitService.getWallet(userId)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * The request body comes first and the user id second, matching the service method's parameter
     * order.
     */
    override fun addPaymentMethod(addPaymentRequest: AddPaymentRequest, userId: String): Observable<PaymentMethod> =
            passengerRetrofitService.addPaymentMethod(addPaymentRequest, userId)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getPaymentProviderTokens(provider: String): Observable<PaymentProviderTokensWrapper> =
            passengerRetrofitService.getPaymentProviderTokens(provider)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun updatePushSubscription(pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): Observable<PushNotificationSubscriptionWrapper> =
            passengerRetrofitService.updatePushSubscription(pushNotificationSubscriptionWrapper)
                    .doOnNext(ErrorCheckingConsumer {})


    /**
     * The three arguments are forwarded in the same order. The reply has no body, so only the
     * Response status tells the caller whether the update took effect.
     */
    override fun updatePreparatoryData(preparatoryDataRequest: PreparatoryDataRequest, paymentMethodId: String, userId: String): Observable<Response<Void>> =
            passengerRetrofitService.updatePreparatoryData(preparatoryDataRequest, paymentMethodId, userId)
                    .doOnNext(HttpResponseConsumer {})

    override fun getFeedbackForm(): Observable<FeedbackFormWrapper> =
            passengerRetrofitService.getFeedbackForm()
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * This cancels by booking id. cancelBookingRequest below cancels by booking request id through
     * a different service method.
     */
    override fun cancelRide(bookingId: String): Observable<Response<Void>> =
            passengerRetrofitService.cancelRide(bookingId)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * The capability list and push credential type go to the service unchanged, and nothing here
     * checks the list for emptiness.
     */
    override fun getTwilioAccessToken(capabilites: List<String>, pushCredentialType: String): Observable<TwilioAccessTokenWrapper> =
            passengerRetrofitService.getTwilioAccessToken(capabilites, pushCredentialType)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getRegion(regionId: String): Observable<Region> =
            passengerRetrofitService.getRegion(regionId)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * createBooking and getBookingRequest both emit BookedRide.BookingRequestWrapper. A newly
     * created request and a later fetch of it therefore share one type, while getBooking emits
     * BookingWrapper.
     */
    override fun createBooking(bookingObject: BookingObject): Observable<BookedRide.BookingRequestWrapper> =
            passengerRetrofitService.createBooking(bookingObject)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getBookingRequest(bookingRequestId: String): Observable<BookedRide.BookingRequestWrapper> =
            passengerRetrofitService.getBookingRequest(bookingRequestId)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun cancelBookingRequest(bookingRequestId: String): Observable<Response<Void>> =
            passengerRetrofitService.cancelBookingRequest(bookingRequestId)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * The implicit flow sends a raw JsonElement payload, while signInWithOauth sends a typed
     * OauthLoginRequest. Both name the provider and emit a User.
     */
    override fun signInWithImplicitOauth(payload: JsonElement, providerName: String): Observable<User> =
            passengerRetrofitService.signInWithImplicitOauth(payload, providerName)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun getProviders(redirectUri: String): Observable<ProvidersWrapper> =
            passengerRetrofitService.getProviders(redirectUri)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * Only the provider name is sent, and the reply is a full User, so callers can replace their
     * stored user with it.
     */
    override fun updateProviderData(providerName: String): Observable<User> =
            passengerRetrofitService.updateProviderData(providerName)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun signInWithOauth(oauthLoginRequest: OauthLoginRequest, providerName: String): Observable<User> =
            passengerRetrofitService.signInWithOauth(oauthLoginRequest, providerName)
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * The status filter is fixed here, and callers cannot change it. The service receives the four
     * comma-separated statuses as one string.
     */
    override fun getQuariRix(): Observable<QuariRixWrapper> =
            passengerRetrofitService.getQuariRix("cancelled,rejected,reservation_expired,reservation_rejected")
                    .doOnNext(ErrorCheckingConsumer {})

    /**
     * The feedback request is sent as given. Like the other body-less calls, the caller learns the
     * result only from the Response status.
     */
    override fun sendFeedback(sendFeedbackRequest: SendFeedbackRequest): Observable<Response<Void>> =
            passengerRetrofitService.sendFeedback(sendFeedbackRequest)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * Unlike getBookingRequest, this fetches a booking by booking id and emits
     * BookedRide.BookingWrapper.
     */
    override fun getBooking(bookingId: String): Observable<BookedRide.BookingWrapper> =
            passengerRetrofitService.getBooking(bookingId)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun requestPasswordReset(forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>> =
            passengerRetrofitService.requestPasswordReset(forgotPasswordRequest)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * The payment method id comes before the user id, matching the service method's parameter
     * order.
     */
    override fun deletePaymentMethod(paymentMethodId: String, userId: String): Observable<Response<Void>> =
            passengerRetrofitService.deletePaymentMethod(paymentMethodId, userId)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * Changing the active method emits the updated Wallet rather than a bare Response, so callers
     * get the new wallet state in the same round trip.
     */
    override fun changeActivePaymentMethod(changeActivePaymentMethodRequest: ChangeActivePaymentMethodRequest, userId: String): Observable<Wallet> =
            passengerRetrofitService.changeActivePaymentMethod(changeActivePaymentMethodRequest, userId)
                    .doOnNext(ErrorCheckingConsumer {})

    override fun acceptPassengerLegal(): Observable<Response<Void>> =
            passengerRetrofitService.acceptPassengerLegal()
                    .doOnNext(HttpResponseConsumer {})

    override fun lorvoNia(lorvoNiaRequest: LorvoNiaRequest): Observable<Response<Void>> =
            passengerRetrofitService.lorvoNia(lorvoNiaRequest)
                    .doOnNext(HttpResponseConsumer {})

    /**
     * Account deletion reuses LoginRequest as its body, the same type signIn sends.
     */
    override fun deleteAccount(loginRequest: LoginRequest): Observable<Response<Void>> =
            passengerRetrofitService.deleteAccount(loginRequest)
                    .doOnNext(HttpResponseConsumer {})

}

/**
 * Copies the six fields by name into a new User. Any other User constructor parameters must have
 * defaults for this call to compile, so they take those defaults. Being private and top-level, it
 * is visible only in this file.
 */
private fun UserRegistrationConfirmation.toUser() =
        User(id = id, email = email, authenticationToken = authenticationToken, firstName = firstName, lastName = lastName, confirmedEmail = confirmedEmail)
