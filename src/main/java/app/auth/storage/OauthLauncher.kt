/*
 * Turns an OAuth authorization URL into an AppAuth authorization-code request and opens it in the
 * browser, with the result sent back to DeepLinkActivity through a PendingIntent. The client ID
 * comes from the URL's client_id parameter, while the redirect URI and PKCE support come from
 * ConnectSession, which also receives the value needed when the redirect returns.
 */
package app.auth.storage

import android.app.Activity
import android.app.PendingIntent
import android.net.Uri
import app.connect.session.ConnectSession
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkActivity
import io.dortatia.connect.utils.app.removeQueryParameters
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues

class OauthLauncher(
    private val activity: Activity,
    private val backendConfigurationInteractor: ConnectSession
) {

    fun launchOauthFlow(url: String) {
        val uri = Uri.parse(url)
        // A missing client_id gives an empty client ID rather than an error.
        val clientId: String = uri.getQueryParameter("client_id") ?: ""
        // The endpoint is the URL after removeQueryParameters drops client_id and response_type,
        // which the builder sets itself; Uri.EMPTY stands as token endpoint since no code exchange
        // happens in this class.
        val serviceConf = AuthorizationServiceConfiguration(
            uri.removeQueryParameters(CLIENT_ID, RESPONSE_TYPE),
            Uri.EMPTY,
            null
        )
        val authRequestBuilder = AuthorizationRequest.Builder(
            serviceConf,
            clientId,
            ResponseTypeValues.CODE,
            Uri.parse(backendConfigurationInteractor.getRedirectUri())
        )
        //Removes code_verifier when PKCE is not supported
        if (!backendConfigurationInteractor.getSupportsPkce()) {
            authRequestBuilder.setCodeVerifier(null)
        }

        val authRequest = authRequestBuilder.build()

        // Saved before the browser opens, so it is already stored when the redirect comes back:
        // the PKCE code verifier, which the code exchange needs, or else the state.
        backendConfigurationInteractor.pendingRedirect = authRequest.codeVerifier ?: authRequest.state
        val intent = DeepLinkActivity.newIntent(activity)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every launch reuse one PendingIntent,
        // updating its extras.
        val pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val authService = AuthorizationService(activity)
        authService.performAuthorizationRequest(authRequest, pendingIntent)
        // Disposed right after the request is started, as this service is used for nothing else.
        authService.dispose()
    }

    companion object {
        private const val CLIENT_ID = "client_id"
        private const val RESPONSE_TYPE = "response_type"
    }

}
