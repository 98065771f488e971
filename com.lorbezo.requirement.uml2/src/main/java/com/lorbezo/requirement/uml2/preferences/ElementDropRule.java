package com.lorbezo.requirement.uml2.preferences;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Rule used to tell which elements may be handled from drag and drop mechanism.
 * Holds the UML source model element of the root drag and drop element,
 * data filtering, the expected target stereotype and the traceability relationship type to use.
 */
public class ElementDropRule extends AbstractRule {

	/** Model stereotype which must be applied on model */
	protected Pattern modelStereotypePattern;
	/** Element stereotype which must be applied on the source element (UML element that has been dragged) */
	protected Pattern sourceStereotypePattern;
	/** Element stereotype which must be applied on the target element (UML element that has been dropped here) */
	protected Pattern targetStereotypePattern;
	/** Traceability dependency type */
	protected String dependencyType;
	/** Traceability dependency stereotype name */
	protected String dependencyStereotype;

	/**
	 * Preferred constructor.
	 * @param modelStereotype Model stereotype which must be applied on model
	 * @param sourceStereotype Stereotype used to select the elements on the model
	 * @param targetStereotype Stereotype which must be applied on the target element (UML element that has been dropped here)
	 * @param dependencyType Traceability dependency type
	 * @param dependencyStereotype Traceability dependency stereotype name
	 */
	public ElementDropRule(
			String modelStereotype,
			String sourceStereotype,
			String targetStereotype,
			String dependencyType,
			String dependencyStereotype) {
		// All three patterns are compiled here, and an invalid one throws PatternSyntaxException.
		// The dependency strings are kept as given.
		modelStereotypePattern = Pattern.compile(modelStereotype);
		sourceStereotypePattern = Pattern.compile(sourceStereotype);
		targetStereotypePattern = Pattern.compile(targetStereotype);
		this.dependencyType = dependencyType;
		this.dependencyStereotype = dependencyStereotype;
	}

	/**
	 * @param model Containing {@link Model} to test
	 * @return The model's applied stereotype matching the expected
	 * stereotype pattern for the current drop rule if any, <code>null</code>
	 * otherwise
	 */
	public Stereotype getMatchingModelStereotype(Model model) {
		// Unlike the inherited lookup, only the applicable stereotypes themselves are tested, not
		// their ancestors, and nothing is logged on a miss.
		List<Stereotype> appliedStereotypes = model.getApplicableStereotypes();
		for (Stereotype stereotype : appliedStereotypes) {
			String qualifiedName = stereotype.getQualifiedName();
			// The whole qualified name must match.
			Matcher matcher = modelStereotypePattern.matcher(qualifiedName);
			if (matcher.matches()) {
				return stereotype;
			}
		}
		return null;
	}

	/**
	 * @param dropTarget {@link Element} on which the requirement element has been dropped
	 * @param requirement {@link Element} that has been dropped on the target element
	 * @return <code>true</code> if the given element and its dropTarget match this rule,
	 * <code>false</code> otherwise
	 */
	public boolean matches(Element dropTarget, Element requirement) {
		// All three checks must match. The model check runs first, and the later lookups are
		// skipped when it fails. The source pattern is tested on the dragged requirement and the
		// target pattern on the drop target, both including ancestors.
		if (getMatchingModelStereotype(dropTarget.getModel()) != null
				&& getMatchingStereotype(sourceStereotypePattern, requirement) != null
				&& getMatchingStereotype(targetStereotypePattern, dropTarget) != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the dependencyType
	 */
	public String getDependencyType() {
		return dependencyType;
	}

	/**
	 * @return the dependencyStereotype
	 */
	public String getDependencyStereotype() {
		return dependencyStereotype;
	}

	@Override
	public String toString() {
		// This text appears in the debug messages of the inherited getMatchingStereotype.
		return new StringBuilder(ElementDropRule.class.getName()).append("(")
			.append("modelStereotype: ").append(modelStereotypePattern).append("; ")
			.append("sourceStereotype: ").append(sourceStereotypePattern).append("; ")
			.append("dependencyType: ").append(dependencyType).append("; ")
			.append("dependencyStereotype: ").append(dependencyStereotype)
			.append(")")
			.toString();
	}

}
