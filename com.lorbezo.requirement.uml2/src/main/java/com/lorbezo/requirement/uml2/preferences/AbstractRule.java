package com.lorbezo.requirement.uml2.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Abstract super class for rules predicates.
 */
public class AbstractRule {
	/** Logger */
	protected static Log log = LogFactory.getLog(AnalysisRule.class);

	/**
	 * @param element Element for which all the applied stereotypes hierarchies have to be computed.
	 * @return The set of all applied stereotypes of the given element and their parents recursively.
	 */
	public List<Stereotype> getAllAppliedStereotypes(Element element) {
		// Directly applied stereotypes come first and ancestors after them, so a first-match
		// search prefers a stereotype the element carries itself. The list may hold one stereotype
		// more than once when ancestors are shared.
		List<Stereotype> result = new ArrayList<Stereotype>();
		List<Stereotype> appliedStereotypes = element.getAppliedStereotypes();
		// We need a special handling of stereotypes for models
		if (element instanceof Model) {
			// For a Model the applicable stereotypes replace the applied ones, both in the result
			// and as roots of the ancestor walk.
			appliedStereotypes = element.getApplicableStereotypes();
		}
		result.addAll(appliedStereotypes);
		for (Stereotype stereotype : appliedStereotypes) {
			List<org.eclipse.uml2.uml.Class> superClasses = stereotype.getSuperClasses();
			for (org.eclipse.uml2.uml.Class superClass : superClasses) {
				if (superClass instanceof Stereotype) {
					Stereotype parentStereotype = (Stereotype) superClass;
					result.add(parentStereotype);
					result.addAll(getAllAncestorStereotypes(parentStereotype));
				}
			}
		}
		return result;
	}

	/**
	 * @param pattern {@link Pattern} to test
	 * @param element {@link Element} that may reference a matching stereotype
	 * @return The applied {@link Stereotype} matching the given pattern
	 * if any, <code>null</code> otherwise
	 */
	public Stereotype getMatchingStereotype(Pattern pattern, Element element) {
		List<Stereotype> appliedStereotypes = getAllAppliedStereotypes(element);
		for (Stereotype stereotype : appliedStereotypes) {
			String qualifiedName = stereotype.getQualifiedName();
			// matches() needs the whole qualified name to match: "P::Req" matches "P::Req" but not
			// "P::ReqX", so a partial pattern needs ".*".
			Matcher matcher = pattern.matcher(qualifiedName);
			if (matcher.matches()) {
				if (log.isDebugEnabled()) {
					log.debug("The rule " + toString() + " with pattern " + pattern + " matches the stereotype \"" + qualifiedName + "\" from " + element);
				}
				return stereotype;
			}
		}
		if (log.isDebugEnabled()) {
			// The listing is built only when debug logging is on, giving e.g. "[P::A, P::B]", or
			// "[]" when nothing is applied.
			StringBuffer buffer = new StringBuffer("[");
			boolean hasStarted = false;
			for (Stereotype stereotype : appliedStereotypes) {
				if (hasStarted) {
					buffer.append(", ");
				}
				buffer.append(stereotype.getQualifiedName());
				if (!hasStarted) {
					hasStarted = true;
				}
			}
			buffer.append("]");
			log.debug("No matching stereotype for rule " + toString() + " with pattern " + pattern + " found in " + element + " with applied stereotypes " + buffer);
		}
		return null;
	}

	/**
	 * @param baseStereotype {@link Stereotype} for which all the ancestor stereotypes have to be computed.
	 * @return The set of all ancestor stereotypes of the given element recursively.
	 */
	public List<Stereotype> getAllAncestorStereotypes(Stereotype baseStereotype) {
		List<Stereotype> result = new ArrayList<Stereotype>();
		// Depth first: each parent is followed by its own ancestors, and superclasses that are not
		// stereotypes are skipped. Relies on generalizations having no cycle, as UML requires.
		List<org.eclipse.uml2.uml.Class> superClasses = baseStereotype.getSuperClasses();
		for (org.eclipse.uml2.uml.Class superClass : superClasses) {
			if (superClass instanceof Stereotype) {
				Stereotype parentStereotype = (Stereotype) superClass;
				result.add(parentStereotype);
				result.addAll(getAllAncestorStereotypes(parentStereotype));
			}
		}
		return result;
	}

}
