package com.lorbezo.requirement.uml2.preferences;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Rules to choose which properties of an element to display.
 */
public class FormatRule extends AbstractRule {
	
	/**
	 * The key to identify the short description.
	 */
	public static final String SHORT_DESC = "_shortDesc";
	
	/**
	 * Identifier of the property to retrieve the ID of the element.
	 */
	public static final String ID = "_id";
	
	/**
	 * Regex describing the stereotypes of the models that may use this rule.
	 */
	protected String modelStereotype;
	
	/**
	 * Pattern made from the regex.
	 */
	protected Pattern modelStereotypePattern;
	
	/**
	 * Regex describing the stereotypes of the elements that may use this rule.
	 */
	protected String elementStereotype;
	
	/**
	 * Pattern made from the regex.
	 */
	protected Pattern elementStereotypePattern;
	
	/**
	 * Tells which properties to display.
	 */
	protected String displayedProperties;
	
	/**
	 * Get the properties that should be displayed.
	 * 
	 * @return the properties that should be displayed
	 */
	public String getDisplayedProperties() {
		return this.displayedProperties;
	}
	
	/**
	 * Default constructor.
	 * 
	 * @param modelStereotype regex describing the stereotypes of the models that may use this rule
	 * @param elementStereotype regex describing the stereotypes of the elements that may use this rule
	 * @param displayedProperties tells which properties to display
	 */
	public FormatRule(String modelStereotype, String elementStereotype, String displayedProperties){
		this.modelStereotype = modelStereotype;
		// Pattern.compile throws PatternSyntaxException on an invalid stored regex, so one bad
		// cell aborts building the rule. An empty regex matches only an empty name.
		this.modelStereotypePattern = Pattern.compile(modelStereotype);
		this.elementStereotype = elementStereotype;
		this.elementStereotypePattern = Pattern.compile(elementStereotype);
		this.displayedProperties = displayedProperties;
	}
	
	/**
	 * Get the stereotype of given model which matches this rule's modelStereotype pattern.
	 * 
	 * @param model the model which stereotype must match this rule's modelStereotype pattern
	 * @return the stereotype that matches this rule's modelStereotype pattern, or null if there is none
	 */
	public Stereotype getMatchingModelStereotype(Model model){
		// This tests the stereotypes the model's profiles make applicable, not only the ones
		// applied to the model.
		List<Stereotype> availableStereotypes = model.getApplicableStereotypes();
		for (Stereotype stereotype : availableStereotypes){
			String qualifiedName = stereotype.getQualifiedName();
			// matches() needs the whole qualified name to fit. So "Req" does not match
			// "Profile::Req", but ".*Req" does.
			Matcher matcher = this.modelStereotypePattern.matcher(qualifiedName);
			// The first stereotype in iteration order that fits is returned. Any others are
			// ignored.
			if (matcher.matches()){
				return stereotype;
			}
		}
		return null;
	}
	
	/**
	 * Tell whether Element matches this rule.
	 * 
	 * @param element the Element which is tested against this rule
	 * @return true if Element matches this rule
	 */
	public boolean matches(Element element){
		// The element must belong to a Model; the model stereotype is looked up on that Model.
		Model model = element.getModel();
		// The element stereotype is tested only after the model passes.
		if (this.getMatchingModelStereotype(model) != null){
			Stereotype stereotype = this.getMatchingStereotype(this.elementStereotypePattern, element);
			if (stereotype != null){
				return true;
			}
		}
		return false;
	}
}
