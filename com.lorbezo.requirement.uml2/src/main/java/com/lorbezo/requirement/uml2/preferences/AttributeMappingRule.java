package com.lorbezo.requirement.uml2.preferences;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.AttributeOwner;
import com.lorbezo.requirement.IdentifiedElement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.Text;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Rule used to map a given UML stereotyped element to its matching requirement element.
 */
public class AttributeMappingRule extends AbstractRule {
	/** Logger */
	protected static Log log = LogFactory.getLog(AttributeMappingRule.class);

	/** The short description of the {@link IdentifiedElement} must be used */
	public static final String SHORT_DESC = "_shortDesc";
	/**
	 * The text of the {@link IdentifiedElement} must be used.
	 * If several texts have been set, then only the first one is retained.
	 */
	public static final String TEXT = "_text";
	/** The identifier of the {@link IdentifiedElement} must be used */
	public static final String ID = "_id";
	/** The name of the {@link NamedElement} must be used */
	public static final String NAME = "_name";

	/** UML model stereotype used to filter their children */
	protected String modelStereotype;
	/** Corresponding pattern for {@link AttributeMappingRule#modelStereotype} */
	protected Pattern modelStereotypePattern;
	/** Qualified name of the stereotype containing the attribute */
	protected String elementStereotype;
	/** Corresponding pattern for {@link AttributeMappingRule#elementStereotype} */
	protected Pattern elementStereotypePattern;
	/**
	 * Qualified name of the stereotype attribute which serves for mapping
	 * In the case of a NamedElement, the expected name is {@value AttributeMappingRule#NAME}
	 */
	protected String propertyQualifiedName;
	/** Corresponding attribute in the {@link AttributeOwner} */
	protected String attributeName;

	/**
	 * @return the attributeName
	 */
	public String getAttributeName() {
		return attributeName;
	}

	/**
	 * Constructor that compiles model and element stereotypes to boost rule application.
	 * @param modelStereotype UML model stereotype used to filter their children
	 * @param elementStereotype Qualified name of the stereotype owning the attribute
	 * @param propertyQualifiedName Qualified name of the stereotype attribute used for mapping
	 * @param attributeName Corresponding attribute in the {@link AttributeOwner}
	 */
	public AttributeMappingRule(
			String modelStereotype,
			String elementStereotype,
			String propertyQualifiedName,
			String attributeName) {
		this.modelStereotype = modelStereotype;
		// Patterns are compiled once here, and an invalid regular expression throws
		// PatternSyntaxException from the constructor. The raw strings are kept for toString.
		modelStereotypePattern = Pattern.compile(modelStereotype);
		this.elementStereotype = elementStereotype;
		elementStereotypePattern = Pattern.compile(elementStereotype);
		this.propertyQualifiedName = propertyQualifiedName;
		this.attributeName = attributeName;
	}

	/**
	 * @param model Containing {@link Model} to test
	 * @return The model's applied stereotype matching the expected
	 * stereotype for the current {@link AttributeMappingRule} if any, <code>null</code>
	 * otherwise
	 */
	public Stereotype getMatchingModelStereotype(Model model) {
		// Passing a Model makes the inherited lookup test its applicable stereotypes and their
		// ancestors.
		return getMatchingStereotype(modelStereotypePattern, model);
	}

	/**
	 * Map the given element's attributes to the given attribute owner.
	 * If the given element does not have the same stereotype
	 * that is expected by this rule, then no mapping is done.
	 * @param element The {@link Element} whose attributes have to be mapped to the given {@link AttributeOwner}
	 * @param attributeOwner The {@link AttributeOwner} whose attributes have to receive the mapping
	 */
	public void mapAttributes(Element element, AttributeOwner attributeOwner) {
		// A null result reaches mapAttributesWithoutCheck, which then maps nothing.
		Stereotype matchingStereotype = getMatchingStereotype(elementStereotypePattern, element);
		mapAttributesWithoutCheck(element, matchingStereotype, attributeOwner);
	}

	/**
	 * Map the given element's attributes to the given attribute owner.
	 * If the given element does not have the same stereotype
	 * that is expected by this rule, then no mapping is done.
	 * @param element The {@link Element} whose attributes have to be mapped to the given {@link AttributeOwner}
	 * @param matchingSourceStereotype Matching stereotype for this rule if any, <code>null</code> otherwise
	 * @param attributeOwner The {@link AttributeOwner} whose attributes have to receive the mapping
	 */
	public void mapAttributes(Element element, Stereotype matchingSourceStereotype, AttributeOwner attributeOwner) {
		// No stereotype given, the matching one is computed from the element
		if (matchingSourceStereotype == null) {
			// Delegates to the element-based overload, which searches applied stereotypes and
			// their ancestors.
			mapAttributes(element, attributeOwner);
			return;
		}

		// Only the given stereotype is tested here, with a whole-name match; its ancestors are not
		// tried.
		String matchingSourceStereotypeQualifiedName = matchingSourceStereotype.getQualifiedName();
		Matcher matcher = elementStereotypePattern.matcher(matchingSourceStereotypeQualifiedName);
		if (matcher.matches()) {
			mapAttributesWithoutCheck(element, matchingSourceStereotype, attributeOwner);
		}
		else {
			if (log.isDebugEnabled()) {
				log.debug("The element stereotype pattern (" + elementStereotypePattern + ") does not match the following stereotype. " + matchingSourceStereotypeQualifiedName);
			}
		}
	}

	/**
	 * Map the given element's attributes to the given attribute owner.
	 * If the given element does not have the same stereotype
	 * that is expected by this rule, then no mapping is done.
	 * @param element The {@link Element} whose attributes have to be mapped to the given {@link AttributeOwner}
	 * @param matchingSourceStereotype Matching stereotype instance to use rather than getting it
	 * from computation again and again
	 * @param attributeOwner The {@link AttributeOwner} whose attributes have to receive the mapping
	 */
	protected void mapAttributesWithoutCheck(Element element, Stereotype matchingSourceStereotype, AttributeOwner attributeOwner) {
		// The applied stereotype not belonging to the expected hierarchy, we do not pursue
		if (matchingSourceStereotype == null) {
			return;
		}
		// NamedElement special treatment here
		if (propertyQualifiedName.equals(NAME) && element instanceof NamedElement) {
			// With NAME, the element's own name is copied and no stereotype property is read. A
			// null name sets nothing.
			String value = ((NamedElement)element).getName();
			applyValue(attributeOwner, value);
		}
		else {
			// getAllAttributes includes inherited properties, so a property declared on a parent
			// stereotype is found as well.
			List<Property> allAttributes = matchingSourceStereotype.getAllAttributes();
			for (Property property : allAttributes) {
				String curPropertyQualifiedName = property.getQualifiedName();
				// This is an exact string comparison, not a pattern match.
				if (propertyQualifiedName.equals(curPropertyQualifiedName)) {
					// When the element is applied with several sub stereotypes,
					// we retrieve attribute from the first sub stereotype
					// In any case, this is the only way to get the attribute value
					Stereotype owningStereotype = null;
					List<Stereotype> appliedSubstereotypes = element.getAppliedSubstereotypes(matchingSourceStereotype);
					if (!appliedSubstereotypes.isEmpty()) {
						owningStereotype = appliedSubstereotypes.get(0);
					}
					else {
						owningStereotype = matchingSourceStereotype;
					}
					Object value = element.getValue(owningStereotype, property.getName());
					// The first property yielding a non-null value wins. A null value lets the
					// loop try further properties with the same qualified name.
					boolean hasSetSomething = applyValue(attributeOwner, value);
					if (hasSetSomething) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Apply the given value to the given attribute owner in the selected field.
	 * @param attributeOwner The {@link AttributeOwner} that receives the data
	 * @param value The raw value
	 * @return <code>true</code> if the given value has been transmitted, <code>false</code> otherwise
	 */
	protected boolean applyValue(AttributeOwner attributeOwner, Object value) {
		// The special names apply only to String values on an IdentifiedElement. Otherwise a
		// non-null value becomes a generic Attribute, even under a special name: "_id" with
		// Integer 7 gives an Attribute named "_id" with value "7".
		boolean hasSetSomething = true;
		// Mapping with IdentifiedElement, but with a short description
		if (SHORT_DESC.equals(attributeName) && value instanceof String && attributeOwner instanceof IdentifiedElement) {
			String shortDescription = (String) value;
			((IdentifiedElement)attributeOwner).setShortDescription(shortDescription);
		}
		else if (ID.equals(attributeName) && value instanceof String && attributeOwner instanceof IdentifiedElement) {
			// Mapping with IdentifiedElement, but with an identifier
			String id = (String) value;
			((IdentifiedElement)attributeOwner).setId(id);
		}
		else if (TEXT.equals(attributeName) && value instanceof String && attributeOwner instanceof IdentifiedElement) {
			// Mapping with IdentifiedElement, but with a text
			Text text = RequirementFactory.eINSTANCE.createText();
			// Each call appends one more Text to the owner's texts.
			text.setValue((String) value);
			((IdentifiedElement)attributeOwner).getTexts().add(text);
		}
		else if (value != null) {
			Attribute attribute = RequirementFactory.eINSTANCE.createAttribute();
			attribute.setName(attributeName);
			// String.valueOf turns any non-null value into text, e.g. Integer 3 into "3".
			attribute.setValue(String.valueOf(value));
			attribute.setParent(attributeOwner);
		}
		else {
			// Reached only for a null value, and the caller then tries the next property.
			hasSetSomething = false;
		}
		return hasSetSomething;
	}

	/**
	 * Apply the mapping on the given element based on the given attribute owner data.
	 * If the given element does not have the same stereotype
	 * that is expected by this rule, then no mapping is done.
	 * @param attributeOwner The {@link AttributeOwner} whose attributes have to receive the mapping.
	 * If the value is {@value AttributeMappingRule#NAME}, then the name of the element is
	 * equalized to the value of the attribute in the selected field, if it exists.
	 * @param element The {@link Element} that will be initialized from data in the attribute owner
	 */
	public void mapAttributes(AttributeOwner attributeOwner, Element element) {

		// Nothing is written back unless the containing model matches the model pattern.
		Stereotype matchingModelStereotype = getMatchingModelStereotype(element.getModel());
		// Stereotyping profile not used, we do not pursue
		if (matchingModelStereotype == null) {
			return;
		}
		// Every matching stereotype, ancestors included, triggers a write, so one element may
		// receive the same value several times.
		List<Stereotype> allAppliedStereotypes = getAllAppliedStereotypes(element);
		for (Stereotype appliedStereotype : allAppliedStereotypes) {
			String qualifiedName = appliedStereotype.getQualifiedName();
			Matcher matcher = elementStereotypePattern.matcher(qualifiedName);
			if (matcher.matches()) {
				// value stays null when the owner has no text, and that null is still written to
				// the name or property.
				String value = null;
				if (ID.equals(attributeName) && attributeOwner instanceof IdentifiedElement) {
					// The populated element is an IdentifiedElement, the value is its ID
					value = ((IdentifiedElement)attributeOwner).getId();
				}
				else if (SHORT_DESC.equals(attributeName) && attributeOwner instanceof IdentifiedElement) {
					// The populated element is an IdentifiedElement, the value is its short description
					value = ((IdentifiedElement)attributeOwner).getShortDescription();
				}
				else if (TEXT.equals(attributeName) && attributeOwner instanceof IdentifiedElement) {
					// The populated element is an IdentifiedElement, the value is the first of its texts if any
					List<Text> texts = ((IdentifiedElement)attributeOwner).getTexts();
					// FIXME [Medium] There is no clear way to choose the correct text among possible ones
					if (texts.size() > 0) {
						// Only the first text is read back, in line with the first-text rule of
						// TEXT.
						value = texts.get(0).getValue();
					}
				}
				else {
					value = attributeOwner.getAttribute(attributeName);
				}
				// NamedElement special treatment here
				if (NAME.equals(propertyQualifiedName) && element instanceof NamedElement) {
					((NamedElement)element).setName(value);
				}
				else {
					List<Property> allAttributes = appliedStereotype.getAllAttributes();
					for (Property property : allAttributes) {
						String currentPropertyQualifiedName = property.getQualifiedName();
						if (propertyQualifiedName.equals(currentPropertyQualifiedName)) {
							try {
								// FIXME Equalize attribute to the more accurate applied stereotype attribute
								element.setValue(element.getAppliedStereotypes().get(0), property.getName(), value);
								// Stop at the first property that accepts the value.
								break;
							} catch (IllegalArgumentException iae) {
								// Impossible to set the wanted value, the next matching property is tried
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Get the value for the selected attribute from the given element.
	 *
	 * @param element The {@link Element} that will be initialized from data in the attribute owner
	 * @param searchedAttributeName Attribute for which the value must be retrieved from the given element
	 * @return The string value for the selected attribute from the given element,
	 * <code>null</code> if no matching mapping has been found
	 */
	public String getAttributeValue(Element element, String searchedAttributeName) {

		// null is returned when the element has no model, the model pattern fails, the rule's
		// attributeName differs from the searched one, or no property matches.
		Stereotype matchingModelStereotype = null;
		// An element outside any model gives a null model, which is checked before the lookup.
		if (element.getModel() != null) {
			matchingModelStereotype = getMatchingModelStereotype(element.getModel());
		}
		// Stereotyping profile not used, we do not pursue
		if (matchingModelStereotype == null) {
			return null;
		}
		List<Stereotype> allAppliedStereotypes = getAllAppliedStereotypes(element);
		for (Stereotype appliedStereotype : allAppliedStereotypes) {
			String qualifiedName = appliedStereotype.getQualifiedName();
			Matcher matcher = elementStereotypePattern.matcher(qualifiedName);
			// A rule answers only for its own attributeName, and a null attributeName never
			// matches.
			if (matcher.matches() && attributeName != null && attributeName.equals(searchedAttributeName)) {
				if (NAME.equals(propertyQualifiedName) && element instanceof NamedElement) {
					// If NAME is set on an element that is not a NamedElement, the property search
					// below runs with "_name" as the qualified name.
					return ((NamedElement)element).getName();
				}

				List<Property> allAttributes = appliedStereotype.getAllAttributes();
				for (Property property : allAttributes) {
					String currentPropertyQualifiedName = property.getQualifiedName();
					if (propertyQualifiedName.equals(currentPropertyQualifiedName)) {
						// FIXME Equalize attribute to the more accurate applied stereotype attribute
						Object value = element.getValue(element.getAppliedStereotypes().get(0), property.getName());
						// The first matching property ends the search even when its value is null.
						// A null stays null here instead of becoming "null" through
						// String.valueOf.
						return value == null? null: String.valueOf(value);
					}
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// This text appears in the debug messages of getMatchingStereotype.
		StringBuffer buffer = new StringBuffer("AttributeMappingRule(modelStereotype: ");
		buffer.append(modelStereotype);
		buffer.append("; elementStereotype: ");
		buffer.append(elementStereotype);
		buffer.append("; propertyQualifiedName: ");
		buffer.append(propertyQualifiedName);
		buffer.append("; attributeName: ");
		buffer.append(attributeName);
		buffer.append(")");
		return buffer.toString();
	}

}
