package io.dortatia.connect.payments.braintree.addPaymentScreen.model

/**
 * The 3D Secure check of a card failed, so the card is not added.
 */
class ThreeDSecureFailedException : Exception()
