/*
 * Classifies DNS, connection, timeout and TLS failures as network errors, which ErrorMapper shows
 * as a no-internet message.
 */
package app.errors.mapper

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

fun Throwable.isNetworkError(): Boolean {
    return when (this) {
        is UnknownHostException,
        is ConnectException,
        is SocketTimeoutException,
        is SSLException -> true
        else -> false
    }
}
