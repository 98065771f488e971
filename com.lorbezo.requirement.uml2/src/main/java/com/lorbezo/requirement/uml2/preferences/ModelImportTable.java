package com.lorbezo.requirement.uml2.preferences;

import com.lorbezo.requirement.AttributeOwner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Table of rules to apply when adding an Element as the result of an import in the model.
 */
public class ModelImportTable extends PreferenceTable {
	
	/**
	 * Unique instance.
	 */
	protected static ModelImportTable INSTANCE = new ModelImportTable();
	
	/**
	 * Name of this table.
	 */
	public static final String name = "modelImport";
	
	/**
	 * Key for modelStereotype.
	 */
	protected static final String MODEL_STEREOTYPE = "modelStereotype";

	/**
	 * Key for packageStereotype.
	 */
	protected static final String PACKAGE_STEREOTYPE = "packageStereotype";

	/**
	 * Key for attributeName.
	 */
	protected static final String ATTRIBUTE_NAME = "attributeName";

	/**
	 * Key for importedType.
	 */
	protected static final String IMPORTED_TYPE = "importedType";

	/**
	 * Key for targetStereotype.
	 */
	protected static final String TARGET_STEREOTYPE = "targetStereotype";
	
	/**
	 * Default constructor.
	 */
	public ModelImportTable(){
		this.tabTitle = Messages.ModelImportTable_6;
		// Keep the columns, headers and typesByColumn entries parallel and in the same order. The
		// column keys are also the getKey names read in getModelImportRules.
		this.columns = new String[]{MODEL_STEREOTYPE, PACKAGE_STEREOTYPE, ATTRIBUTE_NAME, IMPORTED_TYPE, TARGET_STEREOTYPE};
		this.headers = new String[]{Messages.ModelImportTable_7, Messages.ModelImportTable_8, Messages.ModelImportTable_9, Messages.ModelImportTable_10, Messages.ModelImportTable_11};
		this.typesByColumn.put(MODEL_STEREOTYPE, String.class);
		this.typesByColumn.put(PACKAGE_STEREOTYPE, String.class);
		this.typesByColumn.put(ATTRIBUTE_NAME, String.class);
		this.typesByColumn.put(IMPORTED_TYPE, String.class);
		this.typesByColumn.put(TARGET_STEREOTYPE, String.class);
		this.title = ModelImportTable.name;
	}
	
	/**
	 * Get the unique instance of this class.
	 * 
	 * @return the unique instance of this class
	 */
	public static ModelImportTable getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Get the stereotype to apply to the imported item according to the rules in this table.
	 * 
	 * @param parentPackage the Package in which an AttributeOwner is being added
	 * @param toBeImported the AttributeOwner added in parentPackage
	 * @param target the Element created from toBeImported
	 * @return the stereotype to apply, or null if there is no rule for such a stereotype application
	 */
	public Stereotype getTargetStereotype(org.eclipse.uml2.uml.Package parentPackage, AttributeOwner toBeImported, Element target){
		// Rules are read again from the preferences on every call, so row order is priority. A row
		// whose target stereotype is not applicable returns null and falls through to the next
		// row.
		List<ModelImportRule> rules = getModelImportRules();
		for (ModelImportRule rule : rules){
			Stereotype targetStereotype = rule.getTargetStereotype(parentPackage, toBeImported, target);
			if (targetStereotype != null){
				return targetStereotype;
			}
		}
		return null;
	}
	
	/**
	 * Get the ModelImportRules stored in this table.
	 * 
	 * @return the ModelImportRules stored in this table
	 */
	public List<ModelImportRule> getModelImportRules(){
		List<ModelImportRule> rules = new ArrayList<ModelImportRule>();
		IPreferencesService service = Platform.getPreferencesService();
		// A missing size key gives -1, so no rules are read and getTargetStereotype returns null.
		int size = service.getInt("com.lorbezo.requirement.uml2", this.getSizeKey(), -1, null); //$NON-NLS-1$
		for (int i = 0; i < size; i++){
			// A missing cell reads as "". An empty model regex matches only an empty qualified
			// name.
			String modelStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(MODEL_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String packageStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(PACKAGE_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String attributeName = service.getString("com.lorbezo.requirement.uml2", this.getKey(ATTRIBUTE_NAME, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String importedType = service.getString("com.lorbezo.requirement.uml2", this.getKey(IMPORTED_TYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String targetStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(TARGET_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			// The constructor compiles both regexes, so one invalid stored regex throws and aborts
			// the whole read.
			ModelImportRule rule = new ModelImportRule(modelStereotype, packageStereotype, attributeName, importedType, targetStereotype);
			rules.add(rule);
		}
		return rules;
	}

	@Override
	public String getName() {
		return ModelImportTable.name;
	}
}
