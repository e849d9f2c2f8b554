/*
 * Turns a Calendar into a String by delegating wholly to the formatIsoDateTime extension.
 */
package app.mainscreen.routes.mapping

import timepicker.mapper.CalendarMapper
import io.dortatia.connect.utils.formatIsoDateTime
import java.util.Calendar

class CalendarDateMapper : CalendarMapper<String> {
    override fun mapDataModelToViewModel(dataModel: Calendar): String {
        return dataModel.formatIsoDateTime()
    }
}
