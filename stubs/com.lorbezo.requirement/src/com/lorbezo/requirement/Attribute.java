/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** A named value; setting its parent adds it to that owner's attributes. */
public interface Attribute extends ModelObject {

	default String getName() {
		return (String) get("name");
	}

	default void setName(String name) {
		set("name", name);
	}

	default String getValue() {
		return (String) get("value");
	}

	default void setValue(String value) {
		set("value", value);
	}

	default AttributeOwner getParent() {
		return (AttributeOwner) get("parent");
	}

	default void setParent(AttributeOwner parent) {
		set("parent", parent);
	}
}
