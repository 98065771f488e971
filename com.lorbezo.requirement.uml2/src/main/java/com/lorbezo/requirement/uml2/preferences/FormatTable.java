package com.lorbezo.requirement.uml2.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.uml2.uml.Element;

/**
 * Table of rules that decide whether to display a property or not.
 */
public class FormatTable extends PreferenceTable {

	/**
	 * Unique instance.
	 */
	protected static FormatTable INSTANCE = new FormatTable();
	
	/**
	 * Name of this table.
	 */
	public static final String name = "format";

	/**
	 * Key for modelStereotype.
	 */
	public static final String MODEL_STEREOTYPE = "modelStereotype";

	/**
	 * Key for elementStereotype.
	 */
	public static final String ELEMENT_STEREOTYPE = "elementStereotype";
	
	/**
	 * Key for displayedProperties.
	 */
	public static final String DISPLAYED_PROPERTIES = "displayedProperties";
	
	/**
	 * Default constructor.
	 */
	public FormatTable(){
		this.tabTitle = Messages.FormatTable_4;
		// Keep the columns, headers and typesByColumn entries parallel and in the same order.
		this.columns = new String[]{MODEL_STEREOTYPE, ELEMENT_STEREOTYPE, DISPLAYED_PROPERTIES};
		this.headers = new String[]{Messages.FormatTable_5, Messages.FormatTable_6, Messages.FormatTable_7};
		this.typesByColumn.put(MODEL_STEREOTYPE, String.class);
		this.typesByColumn.put(ELEMENT_STEREOTYPE, String.class);
		this.typesByColumn.put(DISPLAYED_PROPERTIES, String.class);
		this.title = FormatTable.name;
	}
	
	/**
	 * Get the only instance of this class.
	 * 
	 * @return the only instance of this class
	 */
	public static FormatTable getInstance(){
		return INSTANCE;
	}
	
	/**
	 * Get the properties of an Element that should be displayed.
	 * 
	 * @param element the Element which properties should be displayed
	 * @return the properties of an Element that should be displayed
	 */
	public List<String> getDisplayedProperties(Element element){
		List<FormatRule> rules = getFormatRules();
		FormatRule matchingRule = null;
		// The first matching rule wins, even if later rows also match.
		for (FormatRule rule : rules){
			if (rule.matches(element)){
				matchingRule = rule;
				break;
			}
		}
		if (matchingRule != null){
			String displayedProperties = matchingRule.getDisplayedProperties();
			// This splits on exactly ", ". So "name, _id, _shortDesc" gives three entries, while
			// "name,_id" stays one. An empty cell gives one empty string, not an empty list.
			// Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
			return Arrays.asList(displayedProperties.split(", "));
		}
		// When no rule matches, this returns an immutable empty list.
		return Collections.emptyList();
	}
	
	/**
	 * Get all stored FormatRules.
	 * 
	 * @return all stored FormatRules
	 */
	public List<FormatRule> getFormatRules() {
		List<FormatRule> rules = new ArrayList<FormatRule>();
		IPreferencesService service = Platform.getPreferencesService();
		// A missing size key gives -1, so no rules are read.
		int size = service.getInt("com.lorbezo.requirement.uml2", this.getSizeKey(), -1, null); //$NON-NLS-1$
		for (int i = 0; i < size; i++){
			String modelStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(MODEL_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String elementStereotype = service.getString("com.lorbezo.requirement.uml2", this.getKey(ELEMENT_STEREOTYPE, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			String displayedProperties = service.getString("com.lorbezo.requirement.uml2", this.getKey(DISPLAYED_PROPERTIES, i), "", null); //$NON-NLS-1$ //$NON-NLS-2$
			FormatRule rule = new FormatRule(modelStereotype, elementStereotype, displayedProperties);
			rules.add(rule);
		}
		return rules;
	}
	
	@Override
	public String getName() {
		return FormatTable.name;
	}

}
