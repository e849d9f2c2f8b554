package io.dortatia.connect.mainScreen.features.tickets.model

/**
 * Row types of the ticket list. TicketOrderComparator sorts by order: the header first, then the
 * single-select rows, then the counter rows.
 */
enum class TicketTypeEnum(val order: Int) {
    HEADER(0),
    SINGLE_SELECT(1),
    SINGLE_SELECT_LAST(1),
    MULTI_SELECT(2)
}
