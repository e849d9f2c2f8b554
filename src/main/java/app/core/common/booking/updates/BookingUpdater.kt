package app.core.common.booking.updates

import com.google.gson.Gson
import io.dortatia.connect.data.ride.BookingUpdate
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import javax.inject.Inject

/**
 * Streams the live events of one booking from its websocket. The client is the app's, so the
 * upgrade request carries the same auth headers as the API calls. Each text message is read with
 * the app's Gson (BookingUpdateDeserializer); messages of unknown events are skipped. An exception
 * thrown while reading a message makes OkHttp fail the socket, which ends the stream with that
 * error.
 */
class BookingUpdater @Inject constructor(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {

    private var webSocket: WebSocket? = null

    fun connectToWebSocket(url: String): Observable<BookingUpdate> = Observable.create { emitter ->
        val request = Request.Builder().url(url).build()
        val socket = okHttpClient.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val update: BookingUpdate? = gson.fromJson(text, BookingUpdate::class.java)
                if (update != null && !emitter.isDisposed) {
                    emitter.onNext(update)
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(NORMAL_CLOSURE, null)
                emitter.onComplete()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                emitter.tryOnError(t)
            }
        })
        webSocket = socket
        emitter.setCancellable { socket.close(NORMAL_CLOSURE, null) }
    }

    fun disconnect() {
        webSocket?.close(NORMAL_CLOSURE, null)
        webSocket = null
    }

    companion object {
        private const val NORMAL_CLOSURE = 1000
    }
}
