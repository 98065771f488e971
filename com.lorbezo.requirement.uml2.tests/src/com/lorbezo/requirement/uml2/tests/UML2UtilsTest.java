/*
 * Checks the UML2Utils helpers on the vehicle model. findRequirement finds a requirement's class
 * by the id mapped onto the class, not by the class name. isImported recognises the imported mark
 * that setImportedRequirementAnnotation adds. getSubProfiles lists the profiles under a package,
 * each before those nested in it. Each test loads its own copy of the model through Models.model,
 * so the changes made here stay in that copy.
 */
package com.lorbezo.requirement.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.uml2.UML2Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Profile;
import org.eclipse.uml2.uml.UMLFactory;
import org.junit.jupiter.api.Test;

/** The model utilities that the requirement tool calls. */
public class UML2UtilsTest {

	@Test
	public void findsTheClassOfARequirementByItsMappedId() throws Exception {
		Model model = Models.model("vehicle.uml");
		Requirement requirement = RequirementFactory.eINSTANCE.createRequirement();
		requirement.setId("REQ-3");
		assertSame(model.getNestedPackage("Specs").getNestedPackage("Sub").getOwnedType("Horn"),
				UML2Utils.findRequirement(model, requirement));
		// Horn is the class name, not its mapped id, so no class is found.
		requirement.setId("Horn");
		assertNull(UML2Utils.findRequirement(model, requirement));
	}

	@Test
	public void marksAndRecognisesImportedClasses() throws Exception {
		Class unit = (Class) Models.model("vehicle.uml").getNestedPackage("Design").getOwnedType("BrakeUnit");
		assertFalse(UML2Utils.isImported(unit));
		UML2Utils.setImportedRequirementAnnotation(unit);
		assertTrue(UML2Utils.isImported(unit));
	}

	@Test
	public void listsNestedProfilesEachBeforeThoseNestedInIt() throws Exception {
		Model model = Models.model("vehicle.uml");
		Package sysml = model.getAppliedProfile("SysML::Requirements").getNestingPackage();
		Package root = UMLFactory.eINSTANCE.createPackage();
		// packagedElements is a containment list, so adding SysML here moves it out of its loaded
		// model into the new root.
		root.getPackagedElements().add(sysml);
		List<String> names = new ArrayList<String>();
		for (Profile profile : UML2Utils.getSubProfiles(root)) {
			names.add(profile.getName());
		}
		// SysML itself comes first and the profiles nested in it follow; the root package, which
		// is not a Profile, is left out.
		assertEquals(List.of("SysML", "Requirements", "Blocks", "ModelElements"), names);
	}
}
