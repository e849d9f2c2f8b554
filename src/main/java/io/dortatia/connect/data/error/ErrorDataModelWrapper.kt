package io.dortatia.connect.data.error

/**
 * A response body that may carry an error instead of, or next to, its data. ErrorCheckingConsumer
 * throws ErrorDataModelException when error is set.
 */
interface ErrorDataModelWrapper {
    val error: ErrorDataModel?
}
