/*
 * Contract for storing the latest booking, its rating and the last rating prompt date, for
 * deciding whether to ask for ride feedback, and for loading and sending feedback forms.
 */
package app.search.presenter

import io.reactivex.Observable
import io.dortatia.connect.data.feedback.BaseUserFeedbackMapper
import io.dortatia.connect.data.ride.BookedRide.BookingWrapper
import retrofit2.Response
import java.util.Date

interface RideFeedbackStore {

    fun saveBooking(wrapper: BookingWrapper?)

    fun getLatestBooking(): BookingWrapper?

    fun clearBooking()

    fun shouldShowFeedback(): Boolean

    var lastRatingPromptDate: Date?

    fun hasLatestRating(): Boolean

    val latestRating: Int

    fun setLatestRating(rating: Int)

    fun <V> observeFeedbackForms(mapper: BaseUserFeedbackMapper<V>): Observable<V>

    /**
     * Each pair holds a feedback entry and the names of its answers.
     */
    fun submitFeedback(userFeedbackList: List<Pair<String, List<String>>>): Observable<Response<Void>>
}
