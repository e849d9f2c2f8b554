package app.rx.consumer

import io.reactivex.functions.Consumer
import io.dortatia.connect.data.error.ErrorDataModelException
import io.dortatia.connect.data.error.ErrorDataModelWrapper

/**
 * Throws [ErrorDataModelException] when the data model carries an error,
 * otherwise passes the data model on to the accept action.
 */
class ErrorCheckingConsumer<T : ErrorDataModelWrapper>(private val acceptAction: (T) -> Unit) :
    Consumer<T> {
    override fun accept(dataModel: T) {
        // The error is read once, so the null check and the thrown exception use the same value.
        val error = dataModel.error
        if (error != null) {
            throw ErrorDataModelException(error)
        } else {
            acceptAction(dataModel)
        }
    }
}
