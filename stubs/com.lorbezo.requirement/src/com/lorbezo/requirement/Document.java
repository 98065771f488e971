/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

/** The root of a requirement tree, read from a file. */
public interface Document extends HierarchicalElement {

	default String getFilename() {
		return (String) get("filename");
	}

	default void setFilename(String filename) {
		set("filename", filename);
	}
}
