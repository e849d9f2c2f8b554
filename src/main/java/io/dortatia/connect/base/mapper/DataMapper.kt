/*
 * Converts one data model value into a view model for display.
 */
package io.dortatia.connect.base.mapper

interface DataMapper<in D, out V> {
    fun mapDataModelToViewModel(dataModel: D): V
}
