/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.core.resources.IResource;

/** Turns a workspace file into a requirement document. */
public interface IAnalyzer {

	HierarchicalElement extractHierarchicalElement(IResource resource);

	String getDefaultArguments();
}
