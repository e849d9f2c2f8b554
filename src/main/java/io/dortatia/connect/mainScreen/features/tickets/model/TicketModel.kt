package io.dortatia.connect.mainScreen.features.tickets.model

/**
 * One row of the ticket list. The type decides the row layout and the sort order; the
 * announcement is what TalkBack reads after the row changes.
 */
interface TicketModel {
    val id: Long
    var type: TicketTypeEnum
    val title: String
    var accessibilityAnnouncement: String
}
