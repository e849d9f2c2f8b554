/*
 * Builds the OAuth redirect URI and content-page endpoint URLs from resources, the environment's
 * base URL and the organization id.
 */
package io.dortatia.connect.utils.app

import android.content.res.Resources
import android.net.Uri

import app.core.common.config.EnvironmentProvider
import app.core.common.config.NetworkConfiguration
import io.dortatia.connect.freyung.R

class UrlFactory(private val networkConfiguration: NetworkConfiguration,
                 private val environmentProvider: EnvironmentProvider,
                 private val resources: Resources) {

    /**
     * Produces "<scheme>://oauth", with the scheme taken from a string resource.
     */
    fun getRedirectUri(): String = Uri.Builder()
            .scheme(resources.getString(R.string.redirect_uri_scheme))
            .authority("oauth")
            .build()
            .toString()

    /**
     * Appends content/v0/pages/<organizationId>/<endpoint> to the base URL, so an endpoint of
     * "faq" becomes "<base>/content/v0/pages/<org>/faq". appendEncodedPath does not escape its
     * argument, so the endpoint must already be encoded, and any slashes in it are kept as path
     * separators.
     */
    fun buildEndpointUrl(endpoint: String): String {
        return Uri.parse(environmentProvider.baseUrl)
                .buildUpon()
                .appendEncodedPath("content")
                .appendEncodedPath("v0")
                .appendEncodedPath("pages")
                .appendEncodedPath(networkConfiguration.organizationId)
                .appendEncodedPath(endpoint)
                .build()
                .toString()
    }
}
