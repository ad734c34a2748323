package com.jalnetec.nb.data;

import java.util.Vector;

/** EventPlace represents static content and attributes of a place,
 * including its name, address, and geocode, and contains optional events.
 * 
 */
public class EventPlace extends Place{

    /*=======================================================================
    * VARIABLES
    *=======================================================================*/

    private Vector events = new Vector(1);

    /*=======================================================================
    * METHODS
    *=======================================================================*/

    public void addEvent(Event event) {
        // Events are kept in the order added. The list starts empty and is never null.
        events.addElement(event);
    }

    public Event getEvent(int i) throws IndexOutOfBoundsException {
        // An index outside 0..getEventsCount()-1 throws.
        return (Event) events.elementAt(i);
    }

    public int getEventsCount() {
        return events.size();
    }
}
