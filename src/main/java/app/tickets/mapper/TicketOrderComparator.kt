/*
 * Orders ticket models by ascending order value of their type.
 */
package app.tickets.mapper

import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel

class TicketOrderComparator : Comparator<TicketModel> {

    override fun compare(o1: TicketModel, o2: TicketModel): Int {
        return compareValues(o1.type.order, o2.type.order)
    }

}
