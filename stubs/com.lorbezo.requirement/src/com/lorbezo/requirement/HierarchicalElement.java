/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;

/**
 * An element of a document's tree. Children, cover links and navigation links are contained:
 * setting a child's parent or a link's <code>from</code> adds it here.
 */
public interface HierarchicalElement extends IdentifiedElement, AttributeOwner {

	default EList<HierarchicalElement> getChildren() {
		return list("children");
	}

	default HierarchicalElement getParent() {
		return (HierarchicalElement) get("parent");
	}

	default void setParent(HierarchicalElement parent) {
		set("parent", parent);
	}

	default EList<CoverLink> getCoverLinks() {
		return list("coverLinks");
	}

	default EList<NavigationLink> getNavigationLinks() {
		return list("navigationLinks");
	}

	default String getIcon() {
		return (String) get("icon");
	}

	default void setIcon(String icon) {
		set("icon", icon);
	}

	default String getType() {
		return (String) get("type");
	}

	default void setType(String type) {
		set("type", type);
	}
}
