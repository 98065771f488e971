/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;

/** An element with an id, a short description and texts. */
public interface IdentifiedElement extends ModelObject {

	default String getId() {
		return (String) get("id");
	}

	default void setId(String id) {
		set("id", id);
	}

	default String getShortDescription() {
		return (String) get("shortDescription");
	}

	default void setShortDescription(String shortDescription) {
		set("shortDescription", shortDescription);
	}

	default EList<Text> getTexts() {
		return list("texts");
	}
}
