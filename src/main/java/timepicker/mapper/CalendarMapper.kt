/*
 * Narrows DataMapper to turning a Calendar into view model V.
 */
package timepicker.mapper

import io.dortatia.connect.base.mapper.DataMapper
import java.util.Calendar

interface CalendarMapper<V> : DataMapper<Calendar, V>
