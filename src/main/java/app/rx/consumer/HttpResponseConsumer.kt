package app.rx.consumer

import e.c.b0.d_2
import retrofit2.HttpException
import retrofit2.Response

/**
 * This consumer throws [HttpException] whenever
 * the response returned from Retrofit has http error status
 */
class HttpResponseConsumer(
    private val acceptAction: (Response<Void>) -> Unit
) : d_2<Response<Void>> {

    override fun e(response: Response<Void>) {
        // Any status outside 200–299 throws, so acceptAction only ever sees successful responses.
        if (!response.isSuccessful) {
            throw HttpException(response)
        }

        acceptAction(response)
    }
}
