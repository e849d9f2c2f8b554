package io.dortatia.connect.mainScreen.features.ride.model

/**
 * Everything the ride screen shows for one booked ride. Headers, vehicle information and
 * cancellation are null where the ride's state has none.
 */
data class RideModel(
    val currentStatus: BookingStatus,
    val requestedRideHeaderModel: RideHeaderModel?,
    val pickupHeaderModel: RideHeaderModel?,
    val dropoffHeaderModel: RideHeaderModel?,
    val rideBookingRequestDisclaimerModels: List<RideBookingRequestDisclaimerModel>,
    val rideDetailSegmentModels: List<RideDetailSegmentModel>,
    val vehicleInformationModel: RideVehicleInformationModel?,
    val bookingInformationModel: RideBookingInformationModel?,
    val cancellationModel: RideCancellationModel?,
    val rideSelectedOptionsModel: RideSelectedOptionsModel
)
