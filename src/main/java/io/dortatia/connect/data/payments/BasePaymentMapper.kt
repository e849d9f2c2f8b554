package io.dortatia.connect.data.payments

/**
 * Maps the user's wallet to what a payment screen shows.
 */
interface BasePaymentMapper<T> {
    fun mapDataModelToViewModel(dataModel: Wallet): T
}
