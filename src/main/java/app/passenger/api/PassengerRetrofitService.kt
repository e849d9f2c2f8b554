/*
 * Describes the passenger HTTP endpoints for Retrofit, which builds the implementation at runtime
 * from these annotations. Paths are relative and carry their own version (v0 or v1), so they
 * resolve under the /passenger/ base URL set in NetworkModule; for example
 * v1/bookings/{booking_id}/ with id 42 becomes apiHostBaseUrl + "/passenger/v1/bookings/42/".
 * Bodies and responses go through the module's Gson converter, and every call goes through its
 * shared OkHttpClient. Each method returns a cold Observable that sends its request only on
 * subscription.
 */
package app.passenger.api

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
import io.dortatia.connect.data.userAccount.registration.UserRegistrationConfirmation
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.DELETE
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * No path starts with "/": a leading slash would resolve against the host root and drop the
 * /passenger/ prefix.
 */
interface PassengerRetrofitService {
    @POST("v0/id/users/sign_in")
    fun signIn(@Body loginRequest: LoginRequest): Observable<User>

    /**
     * With Response<Void>, Retrofit emits non-2xx replies as a Response rather than an error and
     * discards the body; only I/O failures end the stream with an error.
     */
    @DELETE("v0/id/users/sign_out")
    fun signOut(): Observable<Response<Void>>

    /**
     * Answers with UserRegistrationConfirmation rather than the User that the sign-in calls
     * return.
     */
    @POST("v0/id/users")
    fun register(@Body registrationRequest: RegistrationRequest): Observable<UserRegistrationConfirmation>

    @POST("v0/id/providers/{provider_name}/oauth_sign_in")
    fun signInWithOauth(
        @Body oauthLoginRequest: OauthLoginRequest,
        @Path("provider_name") providerName: String
    ): Observable<User>

    @POST("v0/id/providers/{provider_name}/oauth_implicit_sign_in")
    fun signInWithImplicitOauth(@Body payload: JsonElement,
                @Path("provider_name") providerName: String): Observable<User>

    @GET("v0/id/users/me/providers/{provider_name}/data_update")
    fun updateProviderData(@Path("provider_name") providerName: String?): Observable<User>

    @HTTP(path = "v0/id/users/me", method = "DELETE", hasBody = true)
    fun deleteAccount(@Body deleteAccountRequest: LoginRequest): Observable<Response<Void>>

    @POST("v0/users/password")
    fun requestPasswordReset(@Body forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>>

    @GET("v0/users/{user_id}/wallet")
    fun getWallet(@Path("user_id") userId: String): Observable<Wallet>

    @PATCH("v0/users/{user_id}/wallet")
    fun changeActivePaymentMethod(@Body changeActivePaymentMethodRequest: ChangeActivePaymentMethodRequest, @Path("user_id") userId: String): Observable<Wallet>

    /**
     * The trailing slash stays in the final URL. Path values are matched by name, so the argument
     * order need not follow the template.
     */
    @DELETE("v0/users/{user_id}/wallet/payment_methods/{payment_method_id}/")
    fun deletePaymentMethod(@Path("payment_method_id") paymentMethodId: String, @Path("user_id") userId: String): Observable<Response<Void>>

    @POST("v0/users/{user_id}/wallet/payment_methods")
    fun addPaymentMethod(@Body addPaymentRequest: AddPaymentRequest, @Path("user_id") userId: String): Observable<PaymentMethod>

    @PUT("v0/users/{user_id}/wallet/payment_methods/{payment_method_id}/preparatory_data")
    fun updatePreparatoryData(@Body preparatoryData: PreparatoryDataRequest, @Path("payment_method_id") paymentMethodId: String, @Path("user_id") userId: String): Observable<Response<Void>>

    @GET("v0/payment_providers/{provider_name}/web_links")
    fun getPaymentProviderLinks(@Path("provider_name") provider: String): Observable<PaymentProviderLinksWrapper>

    @GET("v0/payment_providers/{provider_name}/tokens")
    fun getPaymentProviderTokens(@Path("provider_name") provider: String): Observable<PaymentProviderTokensWrapper>

    /**
     * The include value is appended as ?include= with percent-encoding; this is the only v1 path
     * outside bookings and calls.
     */
    @GET("v1/upcoming_rides")
    fun getQuariRix(@Query("include") include: String): Observable<QuariRixWrapper>

    @GET("v0/id/users/me")
    fun getUser(): Observable<User>

    @POST("v0/documents/passenger_legal/signature")
    fun acceptPassengerLegal(): Observable<Response<Void>>

    @POST("v0/invitations")
    fun lorvoNia(@Body lorvoNiaRequest: LorvoNiaRequest): Observable<Response<Void>>

    @GET("v0/id/providers")
    fun getProviders(@Query("redirect_uri") redirectUri: String): Observable<ProvidersWrapper>

    /**
     * Each list element adds its own capabilities[] parameter, so two capabilities give two
     * entries and an empty list adds none.
     */
    @GET("v1/voip_calls/twilio/access_token")
    fun getTwilioAccessToken(@Query("capabilities[]") capabilities: List<String>,
                @Query("push_credential_type") pushCredentialType: String): Observable<TwilioAccessTokenWrapper>

    @PUT("v0/push_notification_subscription")
    fun updatePushSubscription(@Body pushNotificationSubscriptionWrapper: PushNotificationSubscriptionWrapper): Observable<PushNotificationSubscriptionWrapper>

    @GET("v0/feedback_forms/rideshare_rides")
    fun getFeedbackForm(): Observable<FeedbackFormWrapper>

    @POST("v0/feedback/rideshare_rides")
    fun sendFeedback(@Body sendFeedbackRequest: SendFeedbackRequest): Observable<Response<Void>>

    /**
     * getRegions filters the collection by the covering query, while getRegion below fetches one
     * region by id on the same base path.
     */
    @GET("v0/regions")
    fun getRegions(@Query("covering") covering: String): Observable<RegionsWrapper>

    @GET("v1/bookings/{booking_id}/")
    fun getBooking(@Path("booking_id") bookingId: String): Observable<BookedRide.BookingWrapper>

    @GET("v1/booking_requests/{booking_request_id}/")
    fun getBookingRequest(@Path("booking_request_id") bookingRequestId: String): Observable<BookedRide.BookingRequestWrapper>

    @GET("v0/regions/{region_id}")
    fun getRegion(@Path("region_id") regionId: String): Observable<Region>

    @PATCH("v1/bookings/{booking_id}/cancellation")
    fun cancelRide(@Path("booking_id") bookingId: String): Observable<Response<Void>>

    /**
     * Works on the booking request resource that createBooking creates, while cancelRide works on
     * the bookings resource.
     */
    @PATCH("v1/booking_requests/{booking_request_id}/cancellation")
    fun cancelBookingRequest(@Path("booking_request_id") bookingRequestId: String): Observable<Response<Void>>

    /**
     * The GsonConverterFactory serializes the BookingObject as the JSON body; the reply is a
     * booking request wrapper, not a booking.
     */
    @POST("v1/booking_requests")
    fun createBooking(@Body bookingObject: BookingObject): Observable<BookedRide.BookingRequestWrapper>
}
