package app.passenger.api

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
import io.dortatia.connect.data.userAccount.registration.UserRegistrationConfirmation
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.z.n
import retrofit2.z.p

/**
 * Paths have no leading "/", so they resolve below the "/passenger/" base URL. A leading "/" would
 * resolve against the host root and drop "/passenger/". The API version is kept in each path
 * because endpoints mix v0 and v1. Example: "<host>/passenger/v0/id/users/me".
 */
interface PassengerRetrofitService {
    @retrofit2.z.o("v0/id/users/sign_in")
    fun signIn(@Body loginRequest: LoginRequest): o<User>

    @retrofit2.z.b_2("v0/id/users/sign_out")
    fun signOut(): o<Response<Void>>

    @retrofit2.z.o("v0/id/users")
    fun register(@Body registrationRequest: RegistrationRequest): o<UserRegistrationConfirmation?>

    /**
     * The provider name is substituted into the path URL-encoded, so it must be the bare name with
     * no slashes.
     */
    @retrofit2.z.o("v0/id/providers/{provider_name}/oauth_sign_in")
    fun signInWithOauth(
        @Body oauthLoginRequest: OauthLoginRequest,
        @Path("provider_name") providerName: String
    ): o<User?>

    @retrofit2.z.o("v0/id/providers/{provider_name}/oauth_implicit_sign_in")
    fun signInWithImplicitOauth(@Body payload: l,
                @Path("provider_name") providerName: String): o<User?>

    /**
     * The parameter is nullable here, yet Retrofit rejects a null path value at call time, so
     * callers must pass a name.
     */
    @GET("v0/id/users/me/providers/{provider_name}/data_update")
    fun updateProviderData(@Path("provider_name") providerName: String?): o<User?>

    /**
     * Retrofit's plain DELETE annotation cannot carry a body, so the generic HTTP annotation with
     * hasBody = true is used to send the login request.
     */
    @HTTP(path = "v0/id/users/me", method = "DELETE", hasBody = true)
    fun deleteAccount(@Body deleteAccountRequest: LoginRequest): o<Response<Void?>?>

    @retrofit2.z.o("v0/users/password")
    fun requestPasswordReset(@Body forgotPasswordRequest: ForgotPasswordRequest): o<Response<Void?>?>

    @GET("v0/users/{user_id}/wallet")
    fun getWallet(@Path("user_id") userId: String): o<Wallet?>?

    @n("v0/users/{user_id}/wallet")
    fun changeActivePaymentMethod(@Body changeActivePaymentMethodRequest: ChangeActivePaymentMethodRequest, @Path("user_id") userId: String): o<Wallet?>?

    @retrofit2.z.b_2("v0/users/{user_id}/wallet/payment_methods/{payment_method_id}/")
    fun deletePaymentMethod(@Path("payment_method_id") paymentMethodId: String, @Path("user_id") userId: String): o<Response<Void?>?>?

    @retrofit2.z.o("v0/users/{user_id}/wallet/payment_methods")
    fun addPaymentMethod(@Body addPaymentRequest: AddPaymentRequest, @Path("user_id") userId: String): o<PaymentMethod?>?

    @p("v0/users/{user_id}/wallet/payment_methods/{payment_method_id}/preparatory_data")
    fun updatePreparatoryData(@Body preparatoryData: PreparatoryDataRequest, @Path("payment_method_id") paymentMethodId: String, @Path("user_id") userId: String): o<Response<Void?>?>?

    @GET("v0/payment_providers/{provider_name}/web_links")
    fun getPaymentProviderLinks(@Path("provider_name") provider: String): o<PaymentProviderLinksWrapper?>?

    @GET("v0/payment_providers/{provider_name}/tokens")
    fun getPaymentProviderTokens(@Path("provider_name") provider: String): o<PaymentProviderTokensWrapper?>?

    @GET("v1/upcoming_rides")
    fun getQuariRix(@Query("include") include: String): o<QuariRixWrapper?>

    @GET("v0/id/users/me")
    fun getUser(): o<User?>

    /**
     * No body is sent; the endpoint path alone records the acceptance.
     */
    @retrofit2.z.o("v0/documents/passenger_legal/signature")
    fun acceptPassengerLegal(): o<Response<Void?>?>

    @retrofit2.z.o("v0/invitations")
    fun lorvoNia(@Body lorvoNiaRequest: LorvoNiaRequest): o<Response<Void?>?>

    @GET("v0/id/providers")
    fun getProviders(@Query("redirect_uri") redirectUri: String): o<ProvidersWrapper?>

    /**
     * A List query produces one "capabilities[]=value" pair per element.
     */
    @GET("v1/voip_calls/twilio/access_token")
    fun getTwilioAccessToken(@Query("capabilities[]") capabilities: List<String?>,
                @Query("push_credential_type") pushCredentialType: String): o<TwilioAccessTokenWrapper?>

    @p("v0/push_notification_subscription")
    fun updatePushSubscription(@Body pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): o<PushNotificationSubscriptionWrapper?>

    @GET("v0/feedback_forms/rideshare_rides")
    fun getFeedbackForm(): o<FeedbackFormWrapper?>

    @retrofit2.z.o("v0/feedback/rideshare_rides")
    fun sendFeedback(@Body sendFeedbackRequest: SendFeedbackRequest): o<Response<Void?>?>

    @GET("v0/regions")
    fun getRegions(@Query("covering") covering: String): o<RegionsWrapper?>

    /**
     * The trailing "/" stays part of the request URL; keep it when editing the path.
     */
    @GET("v1/bookings/{booking_id}/")
    fun getBooking(@Path("booking_id") bookingId: String): o<BookedRide.BookingWrapper?>

    @GET("v1/booking_requests/{booking_request_id}/")
    fun getBookingRequest(@Path("booking_request_id") bookingRequestId: String): o<BookedRide.BookingRequestWrapper?>

    @GET("v0/regions/{region_id}")
    fun getRegion(@Path("region_id") regionId: String): o<Region?>

    /**
     * Cancellation is a sub-resource of the booking and is sent without a body.
     */
    @n("v1/bookings/{booking_id}/cancellation")
    fun cancelRide(@Path("booking_id") bookingId: String): o<Response<Void?>?>

    @n("v1/booking_requests/{booking_request_id}/cancellation")
    fun cancelBookingRequest(@Path("booking_request_id") bookingRequestId: String): o<Response<Void?>?>

    /**
     * Creating returns a booking request rather than a booking, the same wrapper getBookingRequest
     * reads.
     */
    @retrofit2.z.o("v1/booking_requests")
    fun createBooking(@Body bookingObject: BookingObject): o<BookedRide.BookingRequestWrapper?>?
}
