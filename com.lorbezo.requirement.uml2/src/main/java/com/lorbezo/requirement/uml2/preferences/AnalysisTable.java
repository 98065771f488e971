package com.lorbezo.requirement.uml2.preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Analysis table used to store model stereotype, source stereotype and target traceability type triplets.
 */
public class AnalysisTable extends PreferenceTable {
	/** Unique instance of the class */
	protected static AnalysisTable INSTANCE = new AnalysisTable();

	/** Analysis table name */
	public static final String name = "analysis";

	// Column keys
	/** UML model stereotype column key */
	protected static final String MODEL_STEREOTYPE = "modelStereotype";
	/** UML source model element key */
	protected static final String SOURCE_STEREOTYPE = "sourceStereotype";
	/** Resulting traceability relationship key */
	protected static final String TARGET_TYPE = "targetType";

	/**
	 * Instanciation of the columns, headers and table title.
	 */
	public AnalysisTable() {
		tabTitle = Messages.AnalysisTable_4;
		// Headers follow the same order as columns, and all three cells are plain strings.
		columns = new String[]{ MODEL_STEREOTYPE, SOURCE_STEREOTYPE, TARGET_TYPE };
		headers = new String[]{ Messages.AnalysisTable_5, Messages.AnalysisTable_6, Messages.AnalysisTable_7 };
		typesByColumn.put(MODEL_STEREOTYPE, String.class);
		typesByColumn.put(SOURCE_STEREOTYPE, String.class);
		typesByColumn.put(TARGET_TYPE, String.class);
		title = name;
	}

	/**
	 * @return The one and only instance of the class.
	 */
	public static AnalysisTable getInstance() {
		// Created when the class is loaded and shared by every caller.
		return INSTANCE;
	}

	/**
	 * @return The {@link List} of analysis rules used to retrieve the data.
	 */
	public List<AnalysisRule> getAnalysisRules() {
		List<AnalysisRule> rules = new ArrayList<AnalysisRule>();
		IPreferencesService preferencesService = Platform.getPreferencesService();
		// Without a stored size the default -1 leaves the loop unrun and the list empty.
		// Preferences are reread on each call.
		int size = preferencesService.getInt("com.lorbezo.requirement.uml2", getSizeKey(), -1, null);
		for (int i = 0; i < size; i++) {
			// A missing cell reads as "", and compiled that way it matches only an empty qualified
			// name.
			String modelStereotype = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(MODEL_STEREOTYPE, i), "", null);
			String sourceStereotype = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(SOURCE_STEREOTYPE, i), "", null);
			String targetType = preferencesService.getString("com.lorbezo.requirement.uml2", getKey(TARGET_TYPE, i), "", null);
			// An invalid regular expression throws PatternSyntaxException, and then no list is
			// returned at all, even for the valid rows.
			AnalysisRule rule = new AnalysisRule(Pattern.compile(modelStereotype), Pattern.compile(sourceStereotype), targetType);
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
