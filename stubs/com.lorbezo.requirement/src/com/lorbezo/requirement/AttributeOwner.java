/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;

/** An element that holds named attributes. */
public interface AttributeOwner extends ModelObject {

	default EList<Attribute> getAttributes() {
		return list("attributes");
	}

	/** @return the value of the first attribute of that name, or <code>null</code> */
	default String getAttribute(String name) {
		for (Attribute attribute : getAttributes()) {
			if (name.equals(attribute.getName())) {
				return attribute.getValue();
			}
		}
		return null;
	}
}
