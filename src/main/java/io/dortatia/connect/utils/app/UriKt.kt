/*
 * Returns a copy of the URI whose query keeps only the parameters not named in the arguments.
 */
package io.dortatia.connect.utils.app

import android.net.Uri

fun Uri.removeQueryParameters(vararg undesiredQueryParameterNames: String): Uri {
    val builder = buildUpon().clearQuery()
    queryParameterNames
            .filterNot { it in undesiredQueryParameterNames }
            .forEach { builder.appendQueryParameter(it, getQueryParameter(it)) }
    val updatedUri = builder.build()

    return updatedUri
}
