/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** A link from an element to the id of an element that it leads to. */
public interface NavigationLink extends Link {
}
