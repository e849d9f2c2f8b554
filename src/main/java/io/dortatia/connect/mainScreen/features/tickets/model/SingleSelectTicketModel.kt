/*
 * Holds one selectable ticket row as a TicketModel. Its type defaults to SINGLE_SELECT, and
 * isSelected starts false and can be changed in place, as can both accessibility texts.
 */
package io.dortatia.connect.mainScreen.features.tickets.model

data class SingleSelectTicketModel(
    override val id: Long,
    override var type: TicketTypeEnum = TicketTypeEnum.SINGLE_SELECT,
    override val title: String,
    override var accessibilityAnnouncement: String,
    var checkButtonContentDescription: String,
    val subtitle: String = "",
    val disclaimer: String = "",
    var isSelected: Boolean = false,
    val tariffId: String,
    val accessibilityActionResId: Int
) : TicketModel
