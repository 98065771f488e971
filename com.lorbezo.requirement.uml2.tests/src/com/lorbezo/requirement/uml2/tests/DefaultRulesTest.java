/*
 * Reads every preference-backed rule table with no rows stored and checks the count and order of
 * the rules each one gives. The analysis table must give ten rules, the drop table six, the format
 * table three, the attribute-mapping table four and the model-import table two. The test stores
 * nothing and clears nothing itself, so it depends on the other tests clearing the plug-in's
 * instance preferences after they write to them, as their AfterEach methods do.
 */
package com.lorbezo.requirement.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorbezo.requirement.uml2.preferences.AnalysisRule;
import com.lorbezo.requirement.uml2.preferences.AnalysisTable;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingTable;
import com.lorbezo.requirement.uml2.preferences.ElementDropTable;
import com.lorbezo.requirement.uml2.preferences.FormatTable;
import com.lorbezo.requirement.uml2.preferences.ModelImportTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The registered initializer seeds the shipped rules, and every table reads them. */
public class DefaultRulesTest {

	@Test
	public void tablesReadTheShippedDefaults() {
		List<String> targetTypes = new ArrayList<String>();
		for (AnalysisRule rule : AnalysisTable.getInstance().getAnalysisRules()) {
			targetTypes.add(rule.getTargetType());
		}
		// Ten target types, made of the same five in the same order twice.
		assertEquals(List.of("Requirement", "CoverLink", "CoverLink", "NavigationLink", "NavigationLink",
				"Requirement", "CoverLink", "CoverLink", "NavigationLink", "NavigationLink"), targetTypes);
		assertEquals(6, ElementDropTable.getInstance().getRules().size());
		// Index 3 is the fourth drop rule, and it must carry the Verify stereotype.
		assertEquals("SysML::Requirements::Verify", ElementDropTable.getInstance().getRules().get(3).getDependencyStereotype());
		assertEquals(3, FormatTable.getInstance().getFormatRules().size());
		assertEquals(4, AttributeMappingTable.getInstance().getAttributeMappingRules().size());
		assertEquals(2, ModelImportTable.getInstance().getModelImportRules().size());
	}
}
