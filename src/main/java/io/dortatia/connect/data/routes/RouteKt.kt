/*
 * Adds read-only Route helpers that classify a route by its type string or by the first ticket
 * among its selected tariffs. Every ticket check goes through getFirstTariffTicket, so a route
 * without properties or selected tariffs yields null, and each contains check then returns false.
 * getPrice reads only the first fare.
 */
@file:JvmName("RouteKt")

package io.dortatia.connect.data.routes

import android.content.res.Resources
import io.dortatia.connect.data.price.Price
import io.dortatia.connect.freyung.R

fun Route.containsMedicalPrescriptionTariffs(): Boolean {
    return getFirstTariffTicket()?.type == Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION
}

fun Route.containsPublicTransportTicketTariffs(): Boolean {
    return getFirstTariffTicket()?.type == Tariff.TariffTicket.Type.PUBLIC_TRANSPORT
}

/**
 * Only the first ticket's type is checked, so later tickets never change this result.
 */
fun Route.containsTicketedTariff(): Boolean {
    return containsPublicTransportTicketTariffs() || containsMedicalPrescriptionTariffs()
}

fun Route.getFirstTariffTicket(): Tariff.TariffTicket? = this.properties?.selectedTariffs?.getFirstTariffTicket()

fun Route.getFirstTransportationSegment() = this.segments.firstOrNull { it.isTransportationSegment() }

fun Route.getPrice(): Price? = fares.firstOrNull()?.price

/**
 * Prefixes the localized notice with a newline; any other ticket type, or no ticket, gives an
 * empty string.
 */
fun Route.getTicketRequiredButtonDisclaimerText(resources: Resources): String =
    when (getFirstTariffTicket()?.type) {
        Tariff.TariffTicket.Type.PUBLIC_TRANSPORT -> "\n" + resources.getString(R.string.ticket_required)
        Tariff.TariffTicket.Type.MEDICAL_PRESCRIPTION -> "\n" + resources.getString(R.string.certificate_required)
        else -> ""
    }

fun Route.isRideshare(): Boolean = RIDESHARE == type

fun Route.isSharedVehicle(): Boolean = SHARED_VEHICLE == type

// Route types
const val PUBLIC_TRANSPORT = "public_transport"
const val RIDESHARE = "rideshare"
const val SHARED_VEHICLE = "shared_vehicle"
const val RIDE_HAILING = "ridehailing"

/**
 * These are vehicle kinds, not route types; the helpers above use none of them.
 */
const val SHARED_BIKE = "bike"
const val SHARED_CAR = "car"
const val SHARED_SCOOTER = "scooter"
