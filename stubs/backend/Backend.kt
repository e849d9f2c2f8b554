// Stand-in for the app's backend (Connect and Passenger APIs), which cannot be had here: a small
// HTTP server on loopback (com.sun.net.httpserver) with only the endpoints the app's jobs call, each
// answer computed from the request and the in-memory state (accounts, tokens, places, regions).
// JSON is snake_case as the app's Gson expects (LOWER_CASE_WITH_UNDERSCORES, dates
// "yyyy-MM-dd'T'HH:mm:ssZZZZZ"); errors are non-2xx with {"error": {code, message, details,
// user_friendly: {title, description}}}. Used in-process by tests and the start command:
// `Backend().apply { start() }.baseUrl`, then Connect = <baseUrl>/connect/v0/, Passenger = <baseUrl>/passenger/.
package stubs.backend

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import stubs.gateway.Gateway

/** Thrown by endpoint code; becomes an error response. Codes are those of the app's ErrorMapper. */
class ApiError(val status: Int, val code: String, val title: String, val description: String = title,
               val extraData: Map<String, Any?>? = null) :
    RuntimeException("$status $code $title")

/** A login provider of GET passenger/v0/id/providers; type: "native", "oauth" or "oauth_implicit-web_view". */
data class Provider(
    val name: String,
    val type: String,
    val description: String = "",
    val disclaimer: String? = null,
    val loginUrl: String? = null,
    val registrationUrl: String? = null,
    val javascript: String? = null,
    val supportsPkce: Boolean = false,
    val displaysPassengerLegalDocuments: Boolean = false
)

/** A payment provider of the rideshare configuration; type: "braintree" or "web". */
data class PaymentProvider(
    val type: String,
    val name: String,
    val availableLinks: List<String>? = null,
    val supportedPaymentMethods: List<String>? = null,
    val avsSupportedCountries: List<String>? = null
)

/** Answer of GET connect/v0/links/{name}; "{base}" and "{org}" in deepLinkUrl are filled per request. */
data class AppLink(val deepLinkUrl: String?, val packageName: String?, val appName: String = "")

/** A registered user and what the backend keeps for them. */
class Account(val id: String, var email: String, var password: String, var firstName: String, var lastName: String) {
    var confirmedEmail = true
    var legalAccepted = false
    var pushToken: String? = null
    var activePaymentMethodId: String? = null
    val paymentMethods = mutableListOf<Map<String, Any?>>()
    val upcomingRides = mutableListOf<Map<String, Any?>>()
}

/** The person signed in at an external sign-in provider. */
data class ProviderUser(val email: String, val firstName: String, val lastName: String)

class Backend(port: Int = 0) {
    // Settings tests may change.
    /** App versions (User-Agent "... Android v<versionName>") below this get a deprecation notice. */
    var minimumAppVersion = "0"
    var storePackageName = "io.dortatia.connect.freyung"
    val providers = mutableListOf(Provider("email", "native", "E-Mail und Passwort"))
    var registrationRequiresInvitationCode = false
    val invitationCodes = mutableSetOf("FREYUNG")
    /** When true, new accounts start with confirmed_email = false (see confirmEmail). */
    var emailConfirmationRequired = false
    val supportedRouteTypes = mutableListOf("public_transport", "rideshare", "walking")
    var searchByTimeAllowed = true
    /** When false, the configuration has no rideshare part. */
    var rideshareEnabled = true
    var paymentWorkflowName = "settle_on_pickup"
    val paymentProviders = mutableListOf(
        PaymentProvider("braintree", "braintree", supportedPaymentMethods = listOf("credit_card", "paypal"), avsSupportedCountries = listOf("DE"))
    )
    val regions = mutableListOf(freyungRegion())
    val places = FREYUNG_PLACES.toMutableList()
    val links = mutableMapOf(
        "ticket_shop" to AppLink("freyungtickets://shop", "io.dortatia.tickets", "Tickets"),
        "accessibility" to AppLink("{base}/content/v0/pages/{org}/accessibility", null),
        "service_disruptions" to AppLink("{base}/content/v0/pages/{org}/service_disruptions", null)
    )

    // Recorded for tests: "METHOD /path?query" of every request, e-mails of password resets.
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val passwordResets: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, String>()
    private val gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
        .disableHtmlEscaping()
        .create()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        .apply { createContext("/") { handle(it) } }
    val baseUrl = "http://localhost:${server.address.port}"

    fun start() = server.start()
    fun stop() = server.stop(0)

    // Helpers for arranging state the way a user would have.
    /** Creates an account with the checks of POST passenger/v0/id/users; acceptLegal as if the terms were then signed. */
    @Synchronized
    fun register(email: String, password: String, firstName: String, lastName: String, acceptLegal: Boolean = true): Account =
        createAccount(email, password, firstName, lastName, invitationCodes.firstOrNull()).also { it.legalAccepted = acceptLegal }

    /** Signs in like POST passenger/v0/id/users/sign_in and returns the new authentication token. */
    @Synchronized
    fun signIn(email: String, password: String): String = issueToken(checkCredentials(email, password))

    @Synchronized
    fun account(email: String): Account? = accounts.values.find { it.email.equals(email.trim(), ignoreCase = true) }

    /** Ends every session of the account, as signing out everywhere else would. */
    @Synchronized
    fun endSessions(email: String) { account(email)?.let { a -> tokens.values.removeAll { it == a.id } } }

    /** What the link in a confirmation e-mail would do. */
    @Synchronized
    fun confirmEmail(email: String) { account(email)?.confirmedEmail = true }

    private val routes: List<Pair<String, (Call, List<String>) -> Reply>> = listOf(
        "GET connect/v0/deprecation_notice" to { c, _ -> ok(deprecation(c)) },
        "GET connect/v0/configuration" to { _, _ -> ok(configuration()) },
        "GET connect/v0/links/*" to { c, v -> ok(link(c, v[0])) },
        "GET connect/v0/geocode" to { c, _ -> ok(geocode(c)) },
        "GET connect/v0/autocomplete/suggestions" to { c, _ -> ok(suggestions(c)) },
        "GET connect/v0/autocomplete/details/*/*" to { _, v -> ok(details(v[0], v[1])) },
        "GET content/v0/pages/*/*" to { _, v -> Reply(200, null, page(v[0], v[1])) },
        "GET passenger/v0/id/providers" to { c, _ -> ok(providersJson(c.q("redirect_uri"))) },
        "POST passenger/v0/id/users" to { c, _ -> Reply(201, registerCall(c)) },
        "POST passenger/v0/id/users/sign_in" to { c, _ ->
            val a = checkCredentials(c.field("email").orEmpty(), c.field("password").orEmpty())
            ok(userJson(a, issueToken(a)))
        },
        "DELETE passenger/v0/id/users/sign_out" to { c, _ -> tokens.remove(auth(c).second); noContent },
        "GET passenger/v0/id/users/me" to { c, _ -> auth(c).let { (a, t) -> ok(userJson(a, t)) } },
        "POST passenger/v0/users/password" to { c, _ -> passwordReset(c.field("email").orEmpty()) },
        "POST passenger/v0/documents/passenger_legal/signature" to { c, _ -> auth(c).first.legalAccepted = true; noContent },
        "GET passenger/v0/users/*/wallet" to { c, v -> ok(wallet(ownAccount(c, v[0]))) },
        "GET passenger/v1/voip_calls/twilio/access_token" to { c, _ -> ok(twilioToken(c)) },
        "PUT passenger/v0/push_notification_subscription" to { c, _ -> ok(pushSubscription(c)) },
        "GET passenger/v0/regions" to { c, _ ->
            val (lat, lng) = point(c.q("covering"), "covering")
            ok(mapOf("regions" to regions.filter { it.covers(lat, lng) }.map(::regionJson)))
        },
        "GET passenger/v0/regions/*" to { _, v ->
            ok(regionJson(regions.find { it.id == v[0] } ?: throw ApiError(404, "NOT_FOUND", "Unknown region")))
        },
        "GET passenger/v1/upcoming_rides" to { c, _ ->
            // Sent under the endpoint's name and the app's field name (QuariRixWrapper.quariRix).
            val rides = auth(c).first.upcomingRides.toList()
            ok(mapOf("upcoming_rides" to rides, "quari_rix" to rides))
        },
        // Account: invitations; external sign-in providers' pages and the sign-in endpoints
        "POST passenger/v0/invitations" to { c, _ -> requestInvitation(c.field("email").orEmpty()) },
        "GET oauth/*/authorize" to { c, v -> authorize(c, v[0]) },
        "GET oauth/*/web_sign_in" to { _, v -> Reply(200, null, webSignInPage(v[0])) },
        "GET oauth/*/account" to { _, v -> Reply(200, null, providerAccountPage(v[0])) },
        "POST passenger/v0/id/providers/*/oauth_sign_in" to { c, v -> ok(oauthSignIn(c, v[0])) },
        "POST passenger/v0/id/providers/*/oauth_implicit_sign_in" to { c, v -> ok(implicitSignIn(c, v[0])) },
        "GET passenger/v0/id/users/me/providers/*/data_update" to { c, v -> ok(providerDataUpdate(c, v[0])) },
        // Side menu: account management
        "DELETE passenger/v0/id/users/me" to { c, _ -> deleteAccount(c); noContent },
        // Payments
        "GET passenger/v0/payment_providers/*/tokens" to { c, v -> auth(c); ok(providerTokens(v[0])) },
        "GET passenger/v0/payment_providers/*/web_links" to { c, v -> auth(c); ok(providerLinks(c, v[0])) },
        "PATCH passenger/v0/users/*/wallet" to { c, v -> ok(wallet(chooseActive(ownAccount(c, v[0]), c.field("active_payment_method_id")))) },
        "POST passenger/v0/users/*/wallet/payment_methods" to { c, v -> Reply(201, addPaymentMethod(ownAccount(c, v[0]), c.field("payment_method_nonce"))) },
        "DELETE passenger/v0/users/*/wallet/payment_methods/*" to { c, v -> deletePaymentMethod(ownAccount(c, v[0]), v[1]); noContent },
        "PUT passenger/v0/users/*/wallet/payment_methods/*/preparatory_data" to { c, v ->
            preparatoryData(ownAccount(c, v[0]), v[1], c.field("device_data")); noContent
        },
        // Main-screen cards: ride feedback
        "GET passenger/v0/feedback_forms/rideshare_rides" to { c, _ -> auth(c); ok(mapOf("feedback_form" to rideFeedbackForm.json())) },
        "POST passenger/v0/feedback/rideshare_rides" to { c, _ -> Reply(201, rideFeedbackCall(c)) },
        // Route search (Routes.kt)
        "GET connect/v0/routes" to { c, _ -> ok(planner.routes(c.query)) },
        // Booking (Routes.kt)
        "POST passenger/v1/booking_requests" to { c, _ ->
            val account = auth(c).first
            val (request, upcoming) = planner.bookingRequest(c.json)
            account.upcomingRides += upcoming
            bookingRequests[(request["booking_request"] as Map<*, *>)["id"] as String] = request
            Reply(201, request)
        },
        "GET passenger/v1/booking_requests/*" to { c, v ->
            auth(c)
            ok(bookingRequests[v[0]] ?: throw ApiError(404, "NOT_FOUND", "Unknown booking request"))
        },
        "PATCH passenger/v1/booking_requests/*/cancellation" to { c, v ->
            val rides = auth(c).first.upcomingRides
            val index = rides.indexOfFirst { (it["upcoming_ride"] as Map<*, *>)["booking_request_id"] == v[0] }
            val request = bookingRequests[v[0]]
            if (index == -1 || request == null) throw ApiError(404, "NOT_FOUND", "Unknown booking request")
            if ((request["booking_request"] as Map<*, *>)["status"] == "cancelled") {
                throw ApiError(422, "BAD_REQUEST", "Already cancelled", "This ride has already been cancelled.")
            }
            fun Map<String, Any?>.cancelled(key: String) = this + (key to (this[key] as Map<*, *> + ("status" to "cancelled")))
            rides[index] = rides[index].cancelled("upcoming_ride")
            bookingRequests[v[0]] = request.cancelled("booking_request")
            noContent
        }
    )
    private val bookingRequests = mutableMapOf<String, Map<String, Any?>>()
    private val planner = RoutePlanner(this)

    private class Reply(val status: Int, val body: Any?, val html: String? = null, val location: String? = null)
    private fun ok(body: Any) = Reply(200, body)
    private val noContent = Reply(204, null)

    private class Call(ex: HttpExchange) {
        val method: String = ex.requestMethod
        val path = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
        val headers = ex.requestHeaders!!
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
            .groupBy({ it.first }, { it.second })
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val json: JsonObject by lazy {
            if (text.isBlank()) JsonObject() else try {
                JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else JsonObject() }
            } catch (e: Exception) {
                throw ApiError(400, "BAD_REQUEST", "Malformed JSON body")
            }
        }

        fun q(name: String) = query[name]?.firstOrNull()
        fun header(name: String): String? = headers.getFirst(name)

        /** A value of the body, at top level or inside any wrapper object ({"user": {"email": ...}}). */
        fun field(key: String): String? {
            val objects = listOf(json) + json.entrySet().map { it.value }.filter { it.isJsonObject }.map { it.asJsonObject }
            return objects.firstNotNullOfOrNull { o -> o.get(key)?.takeIf { it.isJsonPrimitive }?.asString }
        }

        // Matches a spec like "GET passenger/v0/users/*/wallet"; returns the values of the "*" segments, or null.
        fun match(spec: String): List<String>? {
            val (m, p) = spec.split(' ')
            val parts = p.split('/')
            if (m != method || parts.size != path.size) return null
            if (parts.indices.any { parts[it] != "*" && parts[it] != path[it] }) return null
            return parts.indices.filter { parts[it] == "*" }.map { path[it] }
        }

        private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            requests += ex.requestMethod + " " + ex.requestURI
            val call = Call(ex)
            synchronized(this) {
                routes.firstNotNullOfOrNull { (spec, handler) -> call.match(spec)?.let { handler(call, it) } }
                    ?: throw ApiError(404, "NOT_FOUND", "Not found", "No endpoint ${call.method} ${ex.requestURI.path}")
            }
        } catch (e: ApiError) {
            errorReply(e)
        } catch (e: Exception) {
            errorReply(ApiError(500, "SRV500", "Server error", e.toString()))
        }
        val bytes = (reply.html ?: reply.body?.let { gson.toJson(it) })?.toByteArray()
        ex.responseHeaders.add("Content-Type", if (reply.html != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        reply.location?.let { ex.responseHeaders.add("Location", it) }
        if (bytes == null) {
            ex.sendResponseHeaders(reply.status, -1)
        } else {
            ex.sendResponseHeaders(reply.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        ex.close()
    }

    private fun errorReply(e: ApiError) = Reply(e.status, mapOf("error" to mapOf(
        "code" to e.code, "message" to e.title, "details" to e.description,
        "user_friendly" to mapOf("title" to e.title, "description" to e.description), "extra_data" to e.extraData
    )))

    // Connect

    private fun deprecation(c: Call): Map<String, Any?> {
        val version = c.header("User-Agent")?.let { Regex("Android v(\\S+)\\s*$").find(it)?.groupValues?.get(1) }
        val deprecated = version != null && compareVersions(version, minimumAppVersion) < 0
        return mapOf("deprecated" to deprecated, "notice" to if (!deprecated) null else mapOf(
            "title" to "Update required",
            "description" to "Version $version of the app is no longer supported. Please install version $minimumAppVersion or newer.",
            "link" to mapOf("android_package_name" to storePackageName, "app_name" to "Freyung")
        ))
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = Regex("\\d+").findAll(a).map { it.value.toInt() }.toList()
        val y = Regex("\\d+").findAll(b).map { it.value.toInt() }.toList()
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }

    private fun configuration() = mapOf(
        "connect" to mapOf("supported_route_types" to supportedRouteTypes, "search_by_time_allowed" to searchByTimeAllowed),
        "rideshare" to if (!rideshareEnabled) null else mapOf(
            "payment_providers" to paymentProviders.map {
                mapOf("type" to it.type, "name" to it.name, "properties" to mapOf(
                    "avs_supported_countries" to it.avsSupportedCountries,
                    "available_links" to it.availableLinks,
                    "supported_payment_methods" to it.supportedPaymentMethods
                ))
            },
            "regions" to regions.map(::regionJson),
            "payment_workflow_name" to paymentWorkflowName
        )
    )

    private fun link(c: Call, name: String): Map<String, Any?> {
        val l = links[name] ?: throw ApiError(404, "NOT_FOUND", "Unknown link", "No link named $name")
        val url = l.deepLinkUrl?.replace("{base}", baseUrl)?.replace("{org}", c.header("X-Organization-Id") ?: "default")
        return mapOf("link" to mapOf("android_deep_link_url" to url, "android_package_name" to l.packageName, "app_name" to l.appName))
    }

    private fun point(text: String?, name: String): Pair<Double, Double> {
        val parts = text?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        if (parts?.size != 2) throw ApiError(400, "BAD_REQUEST", "Invalid $name", "Expected $name=lat,lng")
        return parts[0] to parts[1]
    }

    private fun geocode(c: Call): Map<String, Any?> {
        val (lat, lng) = point(c.q("point"), "point")
        val nearest = places.minByOrNull { distance(lat, lng, it.lat, it.lng) }
        return mapOf("places" to listOfNotNull(nearest?.let(::detailedJson)))
    }

    private fun suggestions(c: Call): Map<String, Any?> {
        val query = c.q("query").orEmpty().trim()
        val around = c.q("around")?.let { point(it, "around") }
        val found = if (query.isEmpty()) emptyList() else places.filter {
            it.name.contains(query, ignoreCase = true) || it.address.contains(query, ignoreCase = true)
        }
        val sorted = if (around != null) found.sortedBy { distance(around.first, around.second, it.lat, it.lng) }
        else found.sortedWith(compareBy({ !it.name.startsWith(query, ignoreCase = true) }, { !it.name.contains(query, ignoreCase = true) }, { it.name }))
        return mapOf("suggestions" to sorted.take(10).map {
            mapOf("id" to it.id, "provider" to it.provider, "types" to it.types, "name" to it.name, "address" to it.address)
        })
    }

    private fun details(provider: String, id: String): Map<String, Any?> {
        val place = places.find { it.provider == provider && it.id == id }
            ?: throw ApiError(404, "NOT_FOUND", "Unknown place", "No place $provider/$id")
        return mapOf("place" to detailedJson(place))
    }

    private fun detailedJson(p: Place) = mapOf(
        "id" to p.id, "provider" to p.provider, "types" to p.types,
        "location" to mapOf("lat" to p.lat, "lng" to p.lng, "address" to p.address, "name" to p.name)
    )

    private fun page(org: String, page: String): String {
        val title = page.replace('_', ' ').replaceFirstChar { it.uppercase() }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1><p>Content page \"$page\" of organization $org.</p></body></html>"
    }

    // Passenger

    private fun providersJson(redirectUri: String?) = mapOf(
        "providers" to providers.map {
            mapOf("name" to it.name, "description" to it.description, "type" to it.type, "disclaimer" to it.disclaimer,
                "properties" to mapOf(
                    "login_url" to it.loginUrl, "registration_url" to it.registrationUrl,
                    "redirect_uri" to redirectUri?.takeIf { uri -> uri.isNotEmpty() && it.type != "native" }
                        ?.let { uri -> "$uri?provider=${it.name}".also { r -> issuedRedirectUris += r } },
                    "javascript" to it.javascript, "supports_pkce" to it.supportsPkce,
                    "displays_passenger_legal_documents" to it.displaysPassengerLegalDocuments
                ))
        },
        "registration_requires_invitation_code" to registrationRequiresInvitationCode
    )

    private fun createAccount(email: String, password: String, firstName: String, lastName: String, code: String?): Account {
        val mail = email.trim()
        checkInvitationCode(code)
        if (firstName.isBlank() || lastName.isBlank()) throw ApiError(422, "USR130", "Registration failed", "Please enter your first and last name.")
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(mail)) throw ApiError(422, "USR220", "Invalid e-mail", "Please enter a valid e-mail address.")
        if (account(mail) != null) throw ApiError(422, "USR210", "E-mail already registered", "An account with this e-mail address exists already.")
        if (password.length < 8) throw ApiError(422, "USR230", "Password too short", "The password needs at least 8 characters.")
        val account = Account(UUID.randomUUID().toString(), mail, password, firstName.trim(), lastName.trim())
        account.confirmedEmail = !emailConfirmationRequired
        accounts[account.id] = account
        return account
    }

    private fun registerCall(c: Call): Map<String, Any?> {
        val a = createAccount(c.field("email").orEmpty(), c.field("password").orEmpty(),
            c.field("first_name").orEmpty(), c.field("last_name").orEmpty(), c.field("invitation_code"))
        return userJson(a, issueToken(a))
    }

    private fun checkCredentials(email: String, password: String): Account {
        if (email.isBlank() || password.isEmpty()) throw ApiError(422, "USR100", "Sign-in failed", "Please enter e-mail and password.")
        val a = account(email) ?: throw ApiError(401, "USR120", "Unknown e-mail", "There is no account with this e-mail address.")
        if (a.password != password) throw ApiError(401, "USR110", "Wrong credentials", "E-mail and password do not match.")
        return a
    }

    private fun issueToken(a: Account) = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = a.id }

    /** The account of X-User-Token, which X-User-Id must name; 401 USR311 otherwise. */
    private fun auth(c: Call): Pair<Account, String> {
        val token = c.header("X-User-Token")
        val a = token?.let { tokens[it] }?.let { accounts[it] }
        if (a == null || c.header("X-User-Id") != a.id) throw ApiError(401, "USR311", "Please sign in", "Your session has expired. Please sign in again.")
        return a to token
    }

    private fun ownAccount(c: Call, userId: String) = auth(c).first.also {
        if (it.id != userId) throw ApiError(403, "DRT001", "Not allowed", "This belongs to another user.")
    }

    private fun userJson(a: Account, token: String) = mapOf(
        "id" to a.id, "email" to a.email, "authentication_token" to token,
        "first_name" to a.firstName, "last_name" to a.lastName, "confirmed_email" to a.confirmedEmail,
        "documents_needing_signature" to mapOf("passenger_legal" to !a.legalAccepted)
    )

    private fun passwordReset(email: String): Reply {
        if (account(email) == null) throw ApiError(422, "USR120", "Unknown e-mail", "There is no account with this e-mail address.")
        passwordResets += email.trim()
        return noContent
    }

    private fun wallet(a: Account) = mapOf("active_payment_method_id" to a.activePaymentMethodId, "payment_methods" to a.paymentMethods)

    private fun twilioToken(c: Call): Map<String, Any?> {
        val a = auth(c).first
        val now = System.currentTimeMillis()
        val grant = gson.toJson(mapOf(
            "identity" to a.id, "capabilities" to c.query["capabilities[]"].orEmpty(),
            "push_credential_type" to c.q("push_credential_type"), "issued_at" to now / 1000
        ))
        val token = "TW." + Base64.getUrlEncoder().withoutPadding().encodeToString(grant.toByteArray())
        return mapOf("access_token" to token, "expires_at" to Date(now + 3_600_000))
    }

    private fun pushSubscription(c: Call): Map<String, Any?> {
        val a = auth(c).first
        a.pushToken = c.field("firebase_registration_token")
            ?: throw ApiError(422, "BAD_REQUEST", "Missing firebase_registration_token")
        return mapOf("push_notification_subscription" to mapOf("firebase_registration_token" to a.pushToken))
    }

    internal fun regionJson(r: Region): Map<String, Any?> {
        val berlin = TimeZone.getTimeZone("Europe/Berlin")
        val periods = (0..6).mapNotNull { day ->
            fun at(hour: Int) = Calendar.getInstance(berlin).apply {
                add(Calendar.DAY_OF_YEAR, day); set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }.time
            val finish = at(r.closesAtHour)
            if (finish.before(Date()) || at(0).let { Calendar.getInstance(berlin).apply { time = it }.get(Calendar.DAY_OF_WEEK) } in r.closedOn) null else mapOf("start" to at(r.opensAtHour), "finish" to finish)
        }
        val ring = (r.corners + r.corners.first()).map { (lat, lng) -> listOf(lng, lat) }
        fun option(name: String, label: String, description: String) =
            mapOf("id" to name, "name" to name, "user_friendly" to mapOf("name" to label, "description" to description))
        return mapOf(
            "id" to r.id, "brand_name" to r.brandName, "pre_booking_enabled" to r.preBookingEnabled,
            "area" to mapOf("type" to "MultiPolygon", "coordinates" to listOf(listOf(ring))),
            "operating_parameters" to mapOf(
                "maximum_passengers_per_booking" to r.maximumPassengersPerBooking,
                "bookable_accessibility_options" to listOf(
                    option("wheelchair", "Rollstuhl", "Ich fahre im Rollstuhl."),
                    option("big_object", "Großes Gepäck", "Kinderwagen, Rollator oder Koffer.")
                )
            ),
            "tariffs" to listOf(
                mapOf("id" to "adult", "name" to "Erwachsene", "description" to "Ab 15 Jahren", "category_id" to "passengers"),
                mapOf("id" to "child", "name" to "Kinder", "description" to "6 bis 14 Jahre", "category_id" to "passengers")
            ),
            "tariff_categories" to listOf(
                mapOf("id" to "passengers", "minimum_passengers" to 1, "maximum_passengers" to r.maximumPassengersPerBooking)
            ),
            "upcoming_operating_periods" to periods
        )
    }

    // Account: invitations and external sign-in. The sign-in service of a provider is not rebuilt:
    // its pages here sign in [providerUser], the person signed in at the provider.

    /** Who is signed in at the external providers' pages; their account page edits this. */
    var providerUser = ProviderUser("lena@example.com", "Lena", "Vogt")
    /** E-mails of invitation requests, in order. */
    val invitations: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val issuedRedirectUris = mutableSetOf<String>()
    private class Grant(val provider: String, val redirectUri: String, val codeChallenge: String?)
    private val authorizationCodes = HashMap<String, Grant>()
    private val webSignInTokens = HashMap<String, String>()

    private fun checkInvitationCode(code: String?) {
        if (!registrationRequiresInvitationCode) return
        if (code.isNullOrBlank()) throw ApiError(422, "USR200", "Invitation code required", "Please enter your invitation code.")
        if (code.trim() !in invitationCodes) throw ApiError(422, "USR201", "Invalid invitation code", "This invitation code is not valid.")
    }

    private fun requestInvitation(email: String): Reply {
        val mail = email.trim()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(mail)) throw ApiError(422, "DRT047", "Invalid request",
            "The request could not be sent.", mapOf("validation_errors" to mapOf("email" to "Please enter a valid e-mail address.")))
        if (account(mail) != null) throw ApiError(422, "DRT019", "Already registered", "An account with this e-mail address exists already.")
        invitations += mail
        return noContent
    }

    private fun externalProvider(name: String, type: String) = providers.find { it.name == name && it.type == type }
        ?: throw ApiError(404, "NOT_FOUND", "Unknown provider", "No $type provider named $name")

    /** The provider's authorization page: checks the request and redirects with a code it issued. */
    private fun authorize(c: Call, name: String): Reply {
        val p = externalProvider(name, "oauth")
        val clientId = p.loginUrl?.let { Regex("[?&]client_id=([^&]*)").find(it)?.groupValues?.get(1) }
        val redirect = c.q("redirect_uri")
        if (c.q("client_id") != clientId || c.q("response_type") != "code" || redirect !in issuedRedirectUris)
            throw ApiError(400, "invalid_request", "Invalid authorization request")
        val challenge = c.q("code_challenge")
        if (p.supportsPkce && (challenge == null || c.q("code_challenge_method") != "S256"))
            throw ApiError(400, "invalid_request", "PKCE code challenge required")
        val code = UUID.randomUUID().toString()
        authorizationCodes[code] = Grant(name, redirect!!, challenge)
        val params = listOfNotNull("code" to code, c.q("state")?.let { "state" to it })
            .joinToString("") { (k, v) -> "&$k=" + java.net.URLEncoder.encode(v, "UTF-8") }
        return Reply(302, null, location = redirect + params)
    }

    /** The provider's web sign-in page; [WEB_SIGN_IN_SCRIPT] reads its payload. */
    private fun webSignInPage(name: String): String {
        externalProvider(name, "oauth_implicit-web_view")
        val token = UUID.randomUUID().toString().also { webSignInTokens[it] = name }
        return "<!DOCTYPE html><html><body><p>Signed in as ${providerUser.email}</p>" +
            "<script id=\"payload\" type=\"application/json\">${gson.toJson(mapOf("provider_token" to token))}</script></body></html>"
    }

    private fun providerAccountPage(name: String): String {
        if (providers.none { it.name == name }) throw ApiError(404, "NOT_FOUND", "Unknown provider")
        return "<!DOCTYPE html><html><body><h1>${providerUser.firstName} ${providerUser.lastName}</h1>" +
            "<p>${providerUser.email}</p></body></html>"
    }

    private fun oauthSignIn(c: Call, name: String): Map<String, Any?> {
        val grant = authorizationCodes.remove(c.field("code").orEmpty())
        val badGrant = ApiError(401, "AUT401", "Sign-in failed", "The sign-in with $name could not be confirmed.")
        if (grant == null || grant.provider != name || grant.redirectUri != c.field("redirect_uri")) throw badGrant
        if (grant.codeChallenge != null) {
            val verifier = c.field("mfa_token") ?: throw badGrant
            val hash = java.security.MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())
            if (Base64.getUrlEncoder().withoutPadding().encodeToString(hash) != grant.codeChallenge) throw badGrant
        }
        return externalSignIn(c.field("invitation_code"))
    }

    private fun implicitSignIn(c: Call, name: String): Map<String, Any?> {
        if (webSignInTokens.remove(c.field("provider_token").orEmpty()) != name)
            throw ApiError(401, "AUT401", "Sign-in failed", "The sign-in with $name could not be confirmed.")
        return externalSignIn(c.field("invitation_code"))
    }

    /** Signs [providerUser] in, creating the account on the first sign-in. */
    private fun externalSignIn(invitationCode: String?): Map<String, Any?> {
        val u = providerUser
        val a = account(u.email) ?: run {
            checkInvitationCode(invitationCode)
            Account(UUID.randomUUID().toString(), u.email, "", u.firstName, u.lastName)
                .also { it.confirmedEmail = !emailConfirmationRequired; accounts[it.id] = it }
        }
        return userJson(a, issueToken(a))
    }

    /** Takes over the data the provider holds for the signed-in user. */
    private fun providerDataUpdate(c: Call, name: String): Map<String, Any?> {
        val (a, token) = auth(c)
        if (providers.none { it.name == name }) throw ApiError(404, "NOT_FOUND", "Unknown provider")
        providerUser.takeIf { it.email.equals(a.email, ignoreCase = true) }?.let { a.firstName = it.firstName; a.lastName = it.lastName }
        return userJson(a, token)
    }

    companion object {
        /** The script a web-view provider names: returns the payload of its sign-in page. */
        const val WEB_SIGN_IN_SCRIPT = "JSON.parse(document.getElementById('payload').textContent)"
    }

    // Side menu: account management

    /** Deletes the signed-in account, once its password is given again (body as for sign-in). */
    private fun deleteAccount(c: Call) {
        val a = auth(c).first
        if (c.field("password") != a.password) throw ApiError(401, "USR110", "Wrong credentials", "E-mail and password do not match.")
        accounts.remove(a.id)
        tokens.values.removeAll { it == a.id }
    }

    // Payments

    /** Device data sent before a booking, by payment method id. */
    val deviceData: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    private fun paymentProvider(name: String, type: String) = paymentProviders.find { it.name == name && it.type == type }
        ?: throw ApiError(404, "NOT_FOUND", "Unknown payment provider", "No $type payment provider named $name")

    private fun providerTokens(name: String): Map<String, Any?> {
        paymentProvider(name, "braintree")
        return mapOf("tokens" to mapOf("client_token" to Gateway.clientToken()))
    }

    private fun providerLinks(c: Call, name: String): Map<String, Any?> {
        val links = paymentProvider(name, "web").availableLinks.orEmpty()
        fun link(page: String) = if (page in links) "$baseUrl/content/v0/pages/${c.header("X-Organization-Id") ?: "default"}/$page" else null
        return mapOf("links" to mapOf(
            "account_management" to link("account_management"), "payment_methods_management" to link("payment_methods_management")
        ))
    }

    private fun paymentMethod(a: Account, id: String?) = a.paymentMethods.find { it["id"] == id }
        ?: throw ApiError(404, "NOT_FOUND", "Unknown payment method", "No payment method $id in this wallet.")

    private fun chooseActive(a: Account, id: String?) = a.also { it.activePaymentMethodId = paymentMethod(a, id)["id"] as String }

    /** Stores the payment method behind a nonce of the gateway; a refused or used nonce is an error. */
    private fun addPaymentMethod(a: Account, nonce: String?): Map<String, Any?> {
        val details = Gateway.vault(nonce)
            ?: throw ApiError(422, "PAY001", "Payment method refused", "The payment provider did not accept this payment method.")
        val method = mapOf(
            "id" to UUID.randomUUID().toString(), "type" to details["type"], "processor" to "braintree",
            "properties" to mapOf(
                "card_type" to details["card_type"], "last_four" to details["last_four"],
                "expiry_date" to details["expiry_date"], "is_expired" to false
            )
        )
        a.paymentMethods += method
        if (a.activePaymentMethodId == null) a.activePaymentMethodId = method["id"] as String
        return method
    }

    private fun deletePaymentMethod(a: Account, id: String) {
        a.paymentMethods.remove(paymentMethod(a, id))
        if (a.activePaymentMethodId == id) a.activePaymentMethodId = null
    }

    private fun preparatoryData(a: Account, id: String, data: String?) {
        paymentMethod(a, id)
        deviceData[id] = data ?: throw ApiError(422, "BAD_REQUEST", "Missing device_data")
    }

    // Main-screen cards: ride feedback

    /** The ride feedback form every passenger is asked (GET passenger/v0/feedback_forms/rideshare_rides). */
    var rideFeedbackForm = FeedbackForm.RIDESHARE

    /** Feedback received per account id, in the order sent. */
    val rideFeedback: MutableMap<String, MutableList<ReceivedFeedback>> = mutableMapOf()

    /** POST passenger/v0/feedback/rideshare_rides: each entry answers a question of the form with its options or text. */
    private fun rideFeedbackCall(c: Call): Map<String, Any?> {
        val a = auth(c).first
        val reference = c.json.get("reference_id")?.takeIf { it.isJsonPrimitive }?.asString
        if (reference.isNullOrBlank() || c.field("referenced_entity") != "booking") {
            throw ApiError(422, "BAD_REQUEST", "Missing booking", "Feedback needs the booking it is about.")
        }
        val entries = c.json.getAsJsonArray("feedback")?.map { e ->
            val o = e.asJsonObject
            o.get("slug").asString to (o.getAsJsonArray("answer") ?: JsonArray()).map { it.asJsonObject.get("name").asString }
        }.orEmpty()
        if (entries.isEmpty()) throw ApiError(422, "BAD_REQUEST", "Empty feedback", "Please rate the ride or tell us what to improve.")
        entries.forEach { (slug, answers) -> rideFeedbackForm.check(slug, answers) }
        val received = ReceivedFeedback(reference, entries.toMap())
        rideFeedback.getOrPut(a.id) { mutableListOf() } += received
        return mapOf("feedback" to mapOf("reference_id" to reference, "answers" to received.answers))
    }
}
