package app.bubbles.factory

import android.content.res.Resources
import app.bubbles.mapper.CalendarBubbleMapper
import app.bubbles.presenter.BubblePresenterContract
import app.bubbles.presenter.BubblesPresenter
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.features.bubbles.view.BubblesView
import io.dortatia.connect.utils.time.DateHelper
import io.dortatia.connect.utils.time.TimeInteractor
import timepicker.mapper.CalendarMapper

/**
 * Supplies the bubbles view, the calendar-to-bubble mapper and the presenter contract used to wire
 * the bubbles feature.
 */
internal class BubblesFactory(private val bubblesView: BubblesView){

    internal fun createCalendarMapper(resources: Resources, dateHelper: DateHelper, timeInteractor: TimeInteractor) : CalendarMapper<BubbleModel>{
        return CalendarBubbleMapper(resources,dateHelper, timeInteractor)
    }
    internal fun getBubblesView() : BubblesView{
        return bubblesView
    }
    /**
     * Callers get the concrete presenter only as BubblePresenterContract, so they see
     * onBubbleClicked and the MainScreenStartable members.
     */
    internal fun providePresenter(bubblePresenter: BubblesPresenter): BubblePresenterContract {
        return bubblePresenter
    }
}
