package com.lorbezo.requirement.uml2.preferences;

import org.eclipse.osgi.util.NLS;

/**
 * 
 * Message class
 *
 */
public class Messages extends NLS {
	
	/**
	 * Bundle name.
	 */
	private static final String BUNDLE_NAME = "com.lorbezo.requirement.uml2.preferences.messages"; //$NON-NLS-1$
	
	// TITLES AND HEADERS
	
	/**
	 * Tab title.
	 */
	public static String AttributeMappingTable_5;
	/**
	 * Column header.
	 */
	public static String AttributeMappingTable_6;
	/**
	 * Column header.
	 */
	public static String AttributeMappingTable_7;
	/**
	 * Column header.
	 */
	public static String AttributeMappingTable_8;
	/**
	 * Column header.
	 */
	public static String AttributeMappingTable_9;
	
	/**
	 * Tab title.
	 */
	public static String ElementDropTable_6;
	/**
	 * Column header.
	 */
	public static String ElementDropTable_7;
	/**
	 * Column header.
	 */
	public static String ElementDropTable_8;
	/**
	 * Column header.
	 */
	public static String ElementDropTable_9;
	/**
	 * Column header.
	 */
	public static String ElementDropTable_10;
	/**
	 * Column header.
	 */
	public static String ElementDropTable_11;
	
	/**
	 * Used as the FormatTable tab title. The key in the bundle must match this field name.
	 */
	public static String FormatTable_4;
	
	/**
	 * This and the next two fields are the FormatTable column headers, in its column order.
	 */
	public static String FormatTable_5;
	
	public static String FormatTable_6;

	public static String FormatTable_7;
	
	/**
	 * Tab title.
	 */
	public static String ModelImportTable_6;
	/**
	 * Column header.
	 */
	public static String ModelImportTable_7;
	/**
	 * Column header.
	 */
	public static String ModelImportTable_8;
	/**
	 * Column header.
	 */
	public static String ModelImportTable_9;
	/**
	 * Column header.
	 */
	public static String ModelImportTable_10;
	/**
	 * Column header.
	 */
	public static String ModelImportTable_11;
	
	/**
	 * Tab title.
	 */
	public static String AnalysisTable_4;
	/**
	 * Column header.
	 */
	public static String AnalysisTable_5;
	/**
	 * Column header.
	 */
	public static String AnalysisTable_6;
	/**
	 * Column header.
	 */
	public static String AnalysisTable_7;

	/**
	 * Initializes the resource bundle.
	 */
	static {
		// NLS fills each public static String field from the bundle key with the same name.
		// Renaming a field means renaming its key in the messages properties file too.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Default constructor.
	 */
	private Messages() {
	}
}
