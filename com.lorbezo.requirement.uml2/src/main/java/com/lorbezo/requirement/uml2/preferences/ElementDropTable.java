package com.lorbezo.requirement.uml2.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.uml2.uml.Element;

/**
 * Table of rules that define when and how to automatically create relationships on drop.
 */
public class ElementDropTable extends PreferenceTable {

	/**
	 * Unique instance.
	 */
	protected static ElementDropTable INSTANCE = new ElementDropTable();
	
	/**
	 * Name of this table.
	 */
	public static final String name = "elementDrop";
	
	/**
	 * Key for modelStereotype.
	 */
	protected static final String MODEL_STEREOTYPE = "modelStereotype";

	/**
	 * Key for sourceStereotype.
	 */
	protected static final String SOURCE_STEREOTYPE = "sourceStereotype";

	/**
	 * key for targetStereotype.
	 */
	protected static final String TARGET_STEREOTYPE = "targetStereotype";

	/**
	 * Key for dependencyType.
	 */
	protected static final String DEPENDENCY_TYPE = "dependencyType";

	/**
	 * Key for dependencyStereotype.
	 */
	protected static final String DEPENDENCY_STEREOTYPE = "dependencyStereotype";
	
	/**
	 * Default constructor.
	 */
	public ElementDropTable(){
		this.tabTitle = Messages.ElementDropTable_6;
		// The columns, headers and typesByColumn entries must stay parallel and in the same order.
		// The column keys are also the names passed to getKey in getRules.
		this.columns = new String[]{MODEL_STEREOTYPE, SOURCE_STEREOTYPE, TARGET_STEREOTYPE, DEPENDENCY_TYPE, DEPENDENCY_STEREOTYPE};
		this.headers = new String[]{Messages.ElementDropTable_7, Messages.ElementDropTable_8, Messages.ElementDropTable_9, Messages.ElementDropTable_10, Messages.ElementDropTable_11};
		this.typesByColumn.put(MODEL_STEREOTYPE, String.class);
		this.typesByColumn.put(SOURCE_STEREOTYPE, String.class);
		this.typesByColumn.put(TARGET_STEREOTYPE, String.class);
		this.typesByColumn.put(DEPENDENCY_TYPE, String.class);
		this.typesByColumn.put(DEPENDENCY_STEREOTYPE, String.class);
		this.title = ElementDropTable.name;
	}
	
	/**
	 * Get the only instance of this class.
	 * 
	 * @return the only instance of this class
	 */
	public static ElementDropTable getInstance(){
		return INSTANCE;
	}

	/**
	 * Get all stored ElementDropRules.
	 * 
	 * @return all stored ElementDropRules.
	 */
	public List<ElementDropRule> getRules() {
		List<ElementDropRule> rules = new ArrayList<ElementDropRule>();
		IPreferencesService service = Platform.getPreferencesService();
		// A missing size key gives -1, so the loop never runs and an empty list comes back. The
		// null context array means the service searches its default scope lookup order.
		int size = service.getInt("com.lorbezo.requirement.uml2", this.getSizeKey(), -1, null); //$NON-NLS-1$
		for (int i = 0; i < size; i++){
			// A missing cell reads as "" rather than null, so every rule gets five non-null
			// strings.
			String modelStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(MODEL_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String sourceStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(SOURCE_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String targetStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(TARGET_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String dependencyType = service.getString("com.lorbezo.requirement.uml2", this.getKey(DEPENDENCY_TYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String dependencyStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(DEPENDENCY_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			ElementDropRule rule = new ElementDropRule(modelStereotype, sourceStereotype, targetStereotype, dependencyType, dependencyStereotype);
			rules.add(rule);
		}
		return rules;
	}
	
	/**
	 * Get the first ElementDropRule that applies, in the order of the stored rules.
	 * 
	 * @param dropTarget the target of the dependency
	 * @param dropped the Element to create a relationship from
	 * @return the first ElementDropRule that applies, or null if none does
	 */
	public ElementDropRule getFirstApplicableRule(Element dropTarget, Element dropped){
		// Rules are read again from the preferences on every call, so edited rows apply at once.
		// Row order is precedence: a later matching row is never reached.
		List<ElementDropRule> rules = this.getRules();
		for (ElementDropRule rule : rules){
			if (rule.matches(dropTarget, dropped)){
				return rule;
			}
		}
		return null;
	}

	/**
	 * Returns the same string that the constructor stores as title.
	 */
	@Override
	public String getName() {
		return ElementDropTable.name;
	}
}
