/*
 * Seeds the bundle's default-scope preferences with five tables of stereotype rules: element drop,
 * analysis, attribute mapping, model import and format. Each table is stored as flat keys built
 * from a per-table prefix, a field name, a dot and a row index, plus a prefix + "size" key that
 * holds the row count, so a reader can walk rows 0 to size-1. Within a table, rows are written in
 * order with a counter i that is incremented after each row, and size is written last from the
 * final counter. The stereotype values use regular-expression syntax such as "^SysML::.*".
 */
package com.lorbezo.requirement.uml2.preferences;

import com.lorbezo.requirement.uml2.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.framework.Bundle;

/**
 * Plugs into the Eclipse preference framework through AbstractPreferenceInitializer, whose
 * initializeDefaultPreferences hook is where default values are supplied.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * All five tables go into one node named after the bundle's symbolic name. Because each table
	 * uses its own key prefix, the order of the five calls does not change the stored result.
	 */
	public void initializeDefaultPreferences() {
		// Default-scope values are not saved to disk and are overridden by values a user sets in
		// other scopes, so these rows act only as fallbacks.
		IScopeContext scope = new DefaultScope();
		// Requires the plugin activator to be running, since getDefault() is dereferenced without
		// a null check.
		Bundle bundle = Activator.getDefault().getBundle();
		IEclipsePreferences node = scope.getNode(bundle.getSymbolicName());
		initializeElementDropPreferences(node);
		initializeDefaultAnalysisPreferences(node);
		initializeDefaultAttributeMappingPreferences(node);
		initializeDefaultModelImportPreferences(node);
		initializeDefaultFormatPreferences(node);
	}

	/**
	 * Builds three format rows, each with modelStereotype, elementStereotype and
	 * displayedProperties. A model/element pair may repeat across rows: rows 1 and 2 share the
	 * SysML pair and differ only in the property they display.
	 */
	protected void initializeDefaultFormatPreferences(IEclipsePreferences node) {
		String preferenceId = "com.lorbezo.requirement.uml2.format.";
        int i = 0;

        // The key written here is "com.lorbezo.requirement.uml2.format.modelStereotype.0"; every
        // field of a row shares the same index suffix.
        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "displayedProperties" + "." + i, "text");

        i++;
        
        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "displayedProperties" + "." + i, "text");

        // Row 2 reuses the SysML patterns of row 1 but names the "id" property instead of "text".
        i++;
        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "displayedProperties" + "." + i, "id");

        i++;

        // The counter was incremented after each of the three rows, so size is stored as 3. A new
        // row must be written before this line, with its own i++, or readers will never reach it.
        node.putInt(preferenceId + "size", i);
	}

	/**
	 * Builds six drop rules, three for EAST-ADL2 and three for SysML. Each rule names a source
	 * stereotype, a target stereotype pattern, the kind of dependency to create ("Abstraction" or
	 * "Realization") and the stereotype to apply to that dependency.
	 */
	protected void initializeElementDropPreferences(IEclipsePreferences node) {
		int i = 0;
        String preferenceId = "com.lorbezo.requirement.uml2.elementDrop.";

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "EAST-ADL2::VerificationValidation::.*VVCase");
        node.put(preferenceId + "dependencyType" + "." + i, "Abstraction");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLVerify");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "dependencyType" + "." + i, "Realization");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLDeriveReqt");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        // The ".*" in the middle lets any package path between "EAST-ADL2::" and "::ADLEntity"
        // match.
        node.put(preferenceId + "targetStereotype" + "." + i, "EAST-ADL2::.*::ADLEntity");
        node.put(preferenceId + "dependencyType" + "." + i, "Realization");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLSatisfy");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "SysML::Requirements::TestCase");
        node.put(preferenceId + "dependencyType" + "." + i, "Abstraction");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "SysML::Requirements::Verify");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "dependencyType" + "." + i, "Realization");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "SysML::Requirements::DeriveReqt");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Requirement");
        // This is the broadest target pattern in the table, matching any name under "SysML::",
        // including the targets of the two SysML rows above it.
        node.put(preferenceId + "targetStereotype" + "." + i, "SysML::.*");
        node.put(preferenceId + "dependencyType" + "." + i, "Realization");
        node.put(preferenceId + "dependencyStereotype" + "." + i, "SysML::Requirements::Satisfy");

        i++;

        // Six rows were written, so size is stored as 6.
        node.putInt(preferenceId + "size", i);
	}

	/**
	 * Builds two import rows, one per modelling profile, both with importedType "Requirement".
	 * They differ only in model pattern and target stereotype.
	 */
	protected void initializeDefaultModelImportPreferences(IEclipsePreferences node) {
        int i = 0;
        String preferenceId = "com.lorbezo.requirement.uml2.modelImport.";

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        // packageStereotype and attributeName are written as empty strings, so every row index
        // still has all five keys present.
        node.put(preferenceId + "packageStereotype" + "." + i, "");
        node.put(preferenceId + "attributeName" + "." + i, "");
        node.put(preferenceId + "importedType" + "." + i, "Requirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "EAST-ADL2::Requirements::FunctionalRequirement");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "packageStereotype" + "." + i, "");
        node.put(preferenceId + "attributeName" + "." + i, "");
        node.put(preferenceId + "importedType" + "." + i, "Requirement");
        node.put(preferenceId + "targetStereotype" + "." + i, "SysML::Requirements::Requirement");

        i++;
        // Two rows were written, so size is stored as 2.
        node.putInt(preferenceId + "size", i);
	}

	/**
	 * Stores the default mappings from qualified property names to attribute names.<br>
	 *
	 * @param node Preference node
	 */
	protected void initializeDefaultAttributeMappingPreferences(IEclipsePreferences node) {
		String preferenceId = "com.lorbezo.requirement.uml2.attributeMapping.";
        int i = 0;

        // The EAST-ADL2 rows map SysML requirement property names onto the ADLRequirement
        // stereotype. The mapped attribute names carry a leading underscore: "text" becomes
        // "_text" and "id" becomes "_id".
        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "propertyQualifiedName" + "." + i, "SysML::Requirements::Requirement::text");
        node.put(preferenceId + "attributeName" + "." + i, "_text");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "propertyQualifiedName" + "." + i, "SysML::Requirements::Requirement::id");
        node.put(preferenceId + "attributeName" + "." + i, "_id");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "propertyQualifiedName" + "." + i, "SysML::Requirements::Requirement::text");
        node.put(preferenceId + "attributeName" + "." + i, "_text");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "elementStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "propertyQualifiedName" + "." + i, "SysML::Requirements::Requirement::id");
        node.put(preferenceId + "attributeName" + "." + i, "_id");

        i++;

        // Four mapping rows were written, two per profile, so size is stored as 4.
        node.putInt(preferenceId + "size", i);
	}

	/**
	 * Builds ten analysis rows, five for EAST-ADL2 followed by five for SysML. Each row pairs a
	 * sourceStereotype with a targetType of "Requirement", "CoverLink" or "NavigationLink". Source
	 * stereotypes include relationship stereotypes such as ADLVerify, not only requirement
	 * stereotypes.
	 */
	protected void initializeDefaultAnalysisPreferences(IEclipsePreferences node) {
		String preferenceId = "com.lorbezo.requirement.uml2.analysis.";

        int i = 0;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::Requirements::ADLRequirement");
        node.put(preferenceId + "targetType" + "." + i, "Requirement");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        // Verify and satisfy relationships both map to "CoverLink", while derive and refine
        // relationships map to "NavigationLink".
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLVerify");
        node.put(preferenceId + "targetType" + "." + i, "CoverLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLSatisfy");
        node.put(preferenceId + "targetType" + "." + i, "CoverLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLDeriveReqt");
        node.put(preferenceId + "targetType" + "." + i, "NavigationLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^EAST-ADL2::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "EAST-ADL2::ADLCoreConstructs::ADLRelationshipModeling::ADLRefine");
        node.put(preferenceId + "targetType" + "." + i, "NavigationLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Requirement");
        node.put(preferenceId + "targetType" + "." + i, "Requirement");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Verify");
        node.put(preferenceId + "targetType" + "." + i, "CoverLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Satisfy");
        node.put(preferenceId + "targetType" + "." + i, "CoverLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::DeriveReqt");
        node.put(preferenceId + "targetType" + "." + i, "NavigationLink");

        i++;

        node.put(preferenceId + "modelStereotype" + "." + i, "^SysML::.*");
        // Copy is present only among the SysML rows, and Refine only among the EAST-ADL2 rows, so
        // the two profiles are not mirror images.
        node.put(preferenceId + "sourceStereotype" + "." + i, "SysML::Requirements::Copy");
        node.put(preferenceId + "targetType" + "." + i, "NavigationLink");

        i++;

        // Ten increments precede this line, so size is stored as 10.
        node.putInt(preferenceId + "size", i);
	}
}
