/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** A text of an identified element. */
public interface Text extends ModelObject {

	default String getValue() {
		return (String) get("value");
	}

	default void setValue(String value) {
		set("value", value);
	}
}
