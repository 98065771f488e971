/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** A link from an element to the id of the element that it covers. */
public interface CoverLink extends Link {
}
