package com.lorbezo.requirement.uml2.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base class for defining the schema of the preference table, which is
 * used for decoupling UI layer from the preference backend and frontend
 * 
 */
public abstract class PreferenceTable {
	/**
	 * Contains the column names in preference backend
	 */
	protected String[] columns = null;
	/**
	 * Contains the headers in the GUI
	 */
	protected String[] headers = null;
	/**
	 * Maps each column name to the type of its values.
	 */
	protected Map<String, Class<?>> typesByColumn = new HashMap<String, Class<?>>();

	protected String title;

	/**
	 * The name of the tab
	 */
	public String tabTitle = null;

	/**
	 * The title of the tab
	 */
	public String getTabTitle() {
		return tabTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String aTitle) {
		this.title = aTitle;
	}

	public String[] getColumns() {
		return columns;
	}

	public Map<String, Class<?>> getTypesByColumn() {
		return typesByColumn;
	}

	/**
	 *	A unique and lexically safe name to be used as a key to represent the
	 *  subclass instance in string.
	 * 
	 */
	public String getName() {
		// Returns null here, and getKey and getSizeKey concatenate whatever this returns into
		// every preference key.
		return null;
	}

	/**
	 * For column c and row 3 the key is com.lorbezo.requirement.uml2.<name>.c.3.
	 */
	public String getKey(String column, int index) {
		return "com.lorbezo.requirement.uml2." + getName() + "." + column
				+ "." + index;
	}

	/**
	 * Holds the row count; rows 0 to count minus 1 are read.
	 */
	public String getSizeKey() {
		return "com.lorbezo.requirement.uml2." + this.getName() + "."
				+ PreferencePage.SIZE;
	}

	public String[] getHeaders() {
		return headers;
	}

}
