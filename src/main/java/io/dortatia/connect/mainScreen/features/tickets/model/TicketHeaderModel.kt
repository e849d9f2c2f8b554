/*
 * A TicketModel for header rows, typed HEADER by default, with an empty announcement unless given.
 */
package io.dortatia.connect.mainScreen.features.tickets.model

data class TicketHeaderModel(
    override val id: Long,
    override var type: TicketTypeEnum = TicketTypeEnum.HEADER,
    override val title: String,
    override var accessibilityAnnouncement: String = "",
) : TicketModel
