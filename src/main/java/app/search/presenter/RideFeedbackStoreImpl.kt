/*
 * Stores the latest booking, its rating and the last rating prompt date in ObjectPersister under
 * fixed keys. It builds feedback requests from that stored booking. shouldShowFeedback combines
 * the feature flag, the stored booking and whether the dropoff time has passed, and it clears the
 * booking and rating when that time has not passed. submitFeedback needs a saved booking, so
 * saveBooking must run before it.
 */
package app.search.presenter

import app.core.common.config.AppConfiguration
import app.passenger.api.PassengerRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.dortatia.connect.data.feedback.BaseUserFeedbackMapper
import io.dortatia.connect.data.feedback.sendFeedback.Answer
import io.dortatia.connect.data.feedback.sendFeedback.Feedback
import io.dortatia.connect.data.feedback.sendFeedback.SendFeedbackRequest
import io.dortatia.connect.data.ride.BookedRide.BookingWrapper
import io.dortatia.connect.utils.app.RideDeadlineChecker
import io.dortatia.connect.utils.persistence.ObjectPersister
import retrofit2.Response
import java.util.Date
import javax.inject.Inject

class RideFeedbackStoreImpl @Inject constructor(
    private val passengerApi: PassengerRepository,
    private val appConfiguration: AppConfiguration,
    private val userFeedbackTimeSpanHelper: RideDeadlineChecker,
    private val persister: ObjectPersister
) : RideFeedbackStore {

    override fun saveBooking(wrapper: BookingWrapper?) {
        // A null wrapper leaves any earlier booking in place; only clearBooking removes it.
        if (wrapper != null) persister.save(LATEST_BOOKING, wrapper)
    }

    override fun getLatestBooking(): BookingWrapper? = persister.get(LATEST_BOOKING, BookingWrapper::class.java)

    override fun clearBooking() {
        // The rating goes with the booking, so hasLatestRating turns false for the next booking.
        persister.remove(LATEST_BOOKING)
        persister.remove(LATEST_RATING)
    }

    override fun shouldShowFeedback(): Boolean {
        // The checker receives the stored booking, which may be null.
        val showFeedback = userFeedbackTimeSpanHelper.isDropoffTimePassed(getLatestBooking())
        // This check has a side effect. When the time has not passed, booking and rating are
        // cleared, so the stored booking reads null and the method returns false.
        if (!showFeedback) clearBooking()
        // The booking is read again here, after the possible clearing above.
        return appConfiguration.isUserFeedbackEnabled && getLatestBooking() != null && showFeedback
    }

    override var lastRatingPromptDate: Date?
        get() = persister.get(LATEST_PROMPT_DATE, Date::class.java)
        set(date) {
            // A null date is ignored and the earlier date is kept.
            if (date != null) persister.save(LATEST_PROMPT_DATE, date)
        }

    /**
     * Zero stands for no rating, so a saved rating of 0 cannot be told apart from none.
     */
    override fun hasLatestRating() = latestRating != 0

    override val latestRating: Int
        get() = persister.get(LATEST_RATING, Int::class.java) ?: 0

    override fun setLatestRating(rating: Int) {
        persister.save(LATEST_RATING, rating)
    }

    /**
     * The request is subscribed on the io scheduler, and with no observeOn the mapper runs on the
     * thread that delivers the response.
     */
    override fun <V> observeFeedbackForms(mapper: BaseUserFeedbackMapper<V>): Observable<V> = passengerApi.getFeedbackForm()
        .subscribeOn(Schedulers.io())
        .map { mapper.mapDataModelToViewModel(it) }

    override fun submitFeedback(userFeedbackList: List<Pair<String, List<String>>>): Observable<Response<Void>> {
        // Ten is only the starting capacity; the lists grow as needed.
        val listFeedback = ArrayList<Feedback>(10)

        for (entry in userFeedbackList) {
            val feedback = entry.first
            val answerList = entry.second
            val answerItemList = ArrayList<Answer>(10)
            for (name in answerList) answerItemList.add(Answer(name))
            listFeedback.add(Feedback(feedback, answerItemList))
        }

        // The feedback list is built before this check. A missing booking yields an error
        // Observable instead of a thrown exception.
        val latestBooking = getLatestBooking() ?: return Observable.error(RuntimeException("The latestBooking should not be null"))

        // The request carries the stored booking's id and the fixed type "booking".
        val request = SendFeedbackRequest(latestBooking.booking.id, "booking", listFeedback)

        // Unlike observeFeedbackForms, no scheduler is set here, so the caller chooses one.
        return passengerApi.sendFeedback(request)
    }

    companion object {
        private const val LATEST_BOOKING = "latest_booking"
        private const val LATEST_PROMPT_DATE = "last_store_rating_prompt_date"
        private const val LATEST_RATING = "latest_rating"
    }
}
