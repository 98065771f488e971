/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** A link from an element to the id of another; it hangs on its <code>from</code> element. */
public interface Link extends AttributeOwner {

	default String getReferencedId() {
		return (String) get("referencedId");
	}

	default void setReferencedId(String referencedId) {
		set("referencedId", referencedId);
	}

	default HierarchicalElement getFrom() {
		return (HierarchicalElement) get("from");
	}

	default void setFrom(HierarchicalElement from) {
		set("from", from);
	}
}
