package com.lorbezo.requirement.uml2.preferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Table used to store UML profile attribute name to requirement element attribute to map.
 */
public class AttributeMappingTable extends PreferenceTable {
	/** Unique instance of the class */
	protected static AttributeMappingTable INSTANCE = new AttributeMappingTable();

	/** Element analysis name */
	public static final String name = "attributeMapping";

	// Column keys
	/** UML model stereotype used to filter their children */
	public static final String MODEL_STEREOTYPE = "modelStereotype";
	/** Qualified name of the stereotype containing the attribute */
	public static final String ELEMENT_STEREOTYPE = "elementStereotype";
	/** Qualified name of the stereotype attribute which serves for mapping */
	public static final String PROPERTY_QUALIFIED_NAME = "propertyQualifiedName";
	/** Corresponding attribute in the {@link AttributeOwner} */
	public static final String ATTRIBUTE_NAME = "attributeName";

	/**
	 * Instantiation of the columns, headers and table title.
	 */
	public AttributeMappingTable() {
		tabTitle = Messages.AttributeMappingTable_5;
		// Headers follow the same order as columns, and all four cells are plain strings.
		columns = new String[]{ MODEL_STEREOTYPE, ELEMENT_STEREOTYPE, PROPERTY_QUALIFIED_NAME, ATTRIBUTE_NAME };
		headers = new String[]{ Messages.AttributeMappingTable_6, Messages.AttributeMappingTable_7, Messages.AttributeMappingTable_8, Messages.AttributeMappingTable_9 };
		typesByColumn.put(MODEL_STEREOTYPE, String.class);
		typesByColumn.put(ELEMENT_STEREOTYPE, String.class);
		typesByColumn.put(PROPERTY_QUALIFIED_NAME, String.class);
		typesByColumn.put(ATTRIBUTE_NAME, String.class);
		title = name;
	}

	/**
	 * @return The one and only instance of the class
	 */
	public static AttributeMappingTable getInstance() {
		// Created when the class is loaded and shared by every caller.
		return INSTANCE;
	}

	/**
	 * @return The list of {@link AttributeMappingRule} instances used to establish
	 * mapping between UML elements and RMS elements.
	 */
	public List<AttributeMappingRule> getAttributeMappingRules() {
		List<AttributeMappingRule> rules = new ArrayList<AttributeMappingRule>();
		IPreferencesService preferencesService = Platform.getPreferencesService();
		// With no stored size the default -1 gives an empty list. Preferences are reread on each
		// call, so edits show up on the next call.
		int size = preferencesService.getInt("com.lorbezo.requirement.uml2", getSizeKey(), -1, null);
		for (int i = 0; i < size; i++) {
			// Missing cells read as "". An empty stereotype pattern then matches only an empty
			// qualified name, and an empty propertyQualifiedName matches no property.
			String attributeName = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(ATTRIBUTE_NAME, i), "", null);
			String modelStereotype = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(MODEL_STEREOTYPE, i), "", null);
			String elementStereotype = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(ELEMENT_STEREOTYPE, i), "", null);
			String propertyQualifiedName = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(PROPERTY_QUALIFIED_NAME, i), "", null);
			// Rules keep row order. A row with an invalid pattern throws PatternSyntaxException in
			// the constructor, and then no list is returned.
			AttributeMappingRule rule = new AttributeMappingRule(modelStereotype, elementStereotype, propertyQualifiedName, attributeName);
			rules.add(rule);
		}
		return rules;
	}

	/* (non-Javadoc)
	 * @see com.lorbezo.requirement.uml2.preferences.PreferenceTable#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

}
