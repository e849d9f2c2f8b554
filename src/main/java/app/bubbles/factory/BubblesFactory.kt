/*
 * Dagger module for the bubbles feature. It returns the view passed in at construction, builds a
 * CalendarBubbleMapper as the CalendarMapper for BubbleModel, and binds BubblesPresenter to the
 * presenter contract.
 */
package app.bubbles.factory

import android.content.res.Resources
import app.bubbles.mapper.CalendarBubbleMapper
import app.bubbles.presenter.BubblePresenterContract
import app.bubbles.presenter.BubblesPresenter
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.features.bubbles.view.BubblesView
import io.dortatia.connect.utils.time.TimeInteractor
import timepicker.mapper.CalendarMapper
import dagger.Module
import dagger.Provides

@Module
internal class BubblesFactory(private val bubblesView: BubblesView){

    @Provides
    internal fun createCalendarMapper(resources: Resources, timeInteractor: TimeInteractor) : CalendarMapper<BubbleModel>{
        return CalendarBubbleMapper(resources, timeInteractor)
    }
    @Provides
    internal fun getBubblesView() : BubblesView{
        return bubblesView
    }
    @Provides
    internal fun providePresenter(bubblePresenter: BubblesPresenter): BubblePresenterContract {
        return bubblePresenter
    }
}
