package com.lorbezo.requirement.uml2;

/**
 * Help context ids for the UML2 analyzer UI.
 * 
 */
public interface IHelpContextIds {

	/**
	 * Every help context id is this prefix followed by a page-specific name.
	 */
	public static final String PREFIX = "com.lorbezo.requirement.uml2."; //$NON-NLS-1$

	
	public static final String UML2_PREFERENCE_PAGE = PREFIX + "uml2PreferencePage"; //$NON-NLS-1$
}
