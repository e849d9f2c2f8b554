package app.rx.consumer

import io.reactivex.functions.Consumer
import retrofit2.HttpException
import retrofit2.Response

/**
 * This consumer throws [HttpException] whenever
 * the response returned from Retrofit has http error status
 */
class HttpResponseConsumer(
    private val acceptAction: (Response<Void>) -> Unit
) : Consumer<Response<Void>> {

    override fun accept(response: Response<Void>) {
        // Any status outside 200–299 throws, so acceptAction only ever sees successful responses.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        acceptAction(response)
    }
}
