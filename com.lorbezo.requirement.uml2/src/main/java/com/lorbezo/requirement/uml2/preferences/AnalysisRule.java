package com.lorbezo.requirement.uml2.preferences;

import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Holds all the information to analyse a given element. This rule targets
 * only a given model stereotype in order to be well-fitted to a specific
 * UML profile.
 */
public class AnalysisRule extends AbstractRule {
	/** Logger */
	protected static Log log = LogFactory.getLog(AnalysisRule.class);

	/** UML model stereotype to target */
	protected Pattern modelStereotype;
	/** UML source element stereotype to analyse */
	protected Pattern sourceStereotype;
	/** UML target stereotype fully qualified name */
	protected String targetType;

	/**
	 * Only constructor.
	 * @param modelStereotype Pattern that matches the expected
	 * stereotype on the containing model
	 * @param sourceStereotype Pattern that matches the stereotypes
	 * to retrieve
	 * @param targetType Fully qualified name of the UML stereotype to
	 * use as target stereotype for retrieved results (empty if no
	 * stereotype to apply)
	 */
	public AnalysisRule(
			Pattern modelStereotype,
			Pattern sourceStereotype,
			String targetType) {
		// The patterns arrive already compiled. targetType is kept as given and may be empty when
		// no stereotype is to be applied.
		this.modelStereotype = modelStereotype;
		this.sourceStereotype = sourceStereotype;
		this.targetType = targetType;
	}

	/**
	 * @param model Containing {@link Model} to test
	 * @return The model's applied stereotype matching the expected
	 * stereotype pattern for the current analysis rule if any, <code>null</code>
	 * otherwise
	 */
	public Stereotype getMatchingModelStereotype(Model model) {
		// Passing a Model makes the inherited lookup test its applicable stereotypes and their
		// ancestors, not only the applied ones.
		return getMatchingStereotype(modelStereotype, model);
	}

	/**
	 * @param sourceElement {@link Element} to test
	 * @return The element's applied stereotype matching the expected
	 * stereotype pattern for the current analysis rule if any, <code>null</code>
	 * otherwise
	 */
	public Stereotype getMatchingSourceStereotype(Element sourceElement) {
		// Returns the first of the element's stereotypes, then ancestors, whose whole qualified
		// name matches the source pattern.
		return getMatchingStereotype(sourceStereotype, sourceElement);
	}

	/**
	 * @return The target type associated to the current analysis rule.
	 */
	public String getTargetType() {
		return targetType;
	}

	@Override
	public String toString() {
		// This text appears in the debug messages of getMatchingStereotype.
		StringBuffer buffer = new StringBuffer("AnalysisRule(modelStereotype: ");
		buffer.append(modelStereotype);
		buffer.append("; sourceStereotype: ");
		buffer.append(sourceStereotype);
		buffer.append("; targetType: ");
		buffer.append(targetType);
		buffer.append(")");
		return buffer.toString();
	}

}
