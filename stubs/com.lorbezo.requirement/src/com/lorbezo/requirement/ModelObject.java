/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Reads and writes the model's features by name; every model object is a dynamic EMF object
 * of the classes that {@link RequirementFactory} defines.
 */
public interface ModelObject extends EObject {

	default Object get(String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	default void set(String feature, Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	default <T> EList<T> list(String feature) {
		return (EList<T>) get(feature);
	}
}
