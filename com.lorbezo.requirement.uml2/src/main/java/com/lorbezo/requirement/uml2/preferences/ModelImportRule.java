package com.lorbezo.requirement.uml2.preferences;

import com.lorbezo.requirement.AttributeOwner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Rule describing how to create a stereotype application to an Element to import.
 */
public class ModelImportRule extends AbstractRule {

	/**
	 * Regex describing the stereotypes of the Models on which this rule may be applied.
	 */
	protected String modelStereotype;
	
	/**
	 * Pattern made from the regex.
	 */
	protected Pattern modelStereotypePattern;

	/**
	 * Regex describing the stereotypes of the Packages on which this rule may be applied.
	 */
	protected String packageStereotype;

	/**
	 * Pattern made from the regex.
	 */
	protected Pattern packageStereotypePattern;
	
	/**
	 * The name of the attribute containing the imported type.
	 */
	protected String attributeName;
	
	/**
	 * The imported type.
	 */
	protected String importedType;
	
	/**
	 * The stereotype to apply to the imported element.
	 */
	protected String targetStereotype;

	/**
	 * Default constructor.
	 * 
	 * @param modelStereotype stereotypes of the Models on which this rule may be applied
	 * @param packageStereotype stereotypes of the Packages on which this rule may be applied
	 * @param attributeName name of the attribute containing the imported type
	 * @param importedType the imported type
	 * @param targetStereotype the stereotype to apply to the imported element
	 */
	public ModelImportRule(String modelStereotype, String packageStereotype, String attributeName, String importedType, String targetStereotype){
		this.modelStereotype = modelStereotype;
		// Pattern.compile throws PatternSyntaxException on an invalid regex. The regex must match
		// a whole qualified name.
		this.modelStereotypePattern = Pattern.compile(modelStereotype);
		this.packageStereotype = packageStereotype;
		// An empty packageStereotype still compiles, but getTargetStereotype then skips the
		// package test.
		this.packageStereotypePattern = Pattern.compile(packageStereotype);
		this.attributeName = attributeName;
		this.importedType = importedType;
		this.targetStereotype = targetStereotype;
	}

	/**
	 * Get the stereotype of given Model that this rule tests.
	 * 
	 * @param model the Model to test against this rule's modelStereotype
	 * @return the stereotype of given Model that this rule tests, or null if none matches
	 */
	public Stereotype getMatchingModelStereotype(Model model){
		List<Stereotype> availableStereotypes = model.getApplicableStereotypes();
		for (Stereotype stereotype : availableStereotypes){
			String qualifiedName = stereotype.getQualifiedName();
			Matcher matcher = this.modelStereotypePattern.matcher(qualifiedName);
			if (matcher.matches()){
				return stereotype;
			}
		}
		return null;
	}

	/**
	 * Get the stereotype to apply to the imported item according to this rule.
	 * 
	 * @param parentPackage the Package in which an AttributeOwner is being added
	 * @param toBeImported the AttributeOwner added in parentPackage
	 * @param target the Element created from toBeImported
	 * @return the stereotype to apply, or null if this rule can't find a stereotype to apply (it doesn't apply)
	 */
	public Stereotype getTargetStereotype(org.eclipse.uml2.uml.Package parentPackage, AttributeOwner toBeImported, Element target){
		Model model = parentPackage.getModel();
		// The model test comes first, and parentPackage must belong to a Model. If the model does
		// not fit, the package and attribute are never examined.
		if (this.getMatchingModelStereotype(model) == null) return null;
		// An empty packageStereotype skips the package test, so the rule applies in any package of
		// a matching model.
		if (this.packageStereotype.length() == 0 || this.getMatchingStereotype(this.packageStereotypePattern, parentPackage) != null){ //the packageStereotype matches !
			String importedAttribute = toBeImported.getAttribute(this.attributeName); 
			// The attribute value must equal importedType exactly, including case.
			if (importedAttribute != null && importedAttribute.equals(this.importedType)){ //the importedAttribute matches !
				// getApplicableStereotype expects a qualified name. It gives null if the target
				// cannot take that stereotype, and the rule then counts as not applying.
				return target.getApplicableStereotype(this.targetStereotype);
			}
			else if (this.attributeName.length() == 0 && this.importedType.equals(toBeImported.eClass().getName())){ // need to match element type instead
					return target.getApplicableStereotype(this.targetStereotype);
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		StringBuilder descr = new StringBuilder("ModelImportRule ("); //$NON-NLS-1$
		descr.append("modelStereotype = "); //$NON-NLS-1$
		descr.append(this.modelStereotype);
		descr.append(" ; ");
		descr.append("packageStereotype = "); //$NON-NLS-1$
		descr.append(this.packageStereotype);
		descr.append(" ; ");
		descr.append("attributeName = "); //$NON-NLS-1$
		descr.append(this.attributeName);
		descr.append(" ; ");
		descr.append("importedType = "); //$NON-NLS-1$
		descr.append(this.importedType);
		descr.append(" ; ");
		descr.append("targetStereotype = "); //$NON-NLS-1$
		descr.append(this.targetStereotype);
		descr.append(")"); //$NON-NLS-1$
		return descr.toString();
	}
	
}
