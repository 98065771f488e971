/*
 * Calls the lookup of each rule table on classes of the vehicle model, which is loaded afresh
 * before every test, and checks what the shipped rules give. It covers the dependency made when
 * one class is dropped on another, the stereotype chosen to import an element, the properties
 * shown for a class, and attribute values written into a stereotyped class and read back. Some
 * tests write rules straight into the plug-in's instance preferences under a table's key prefix,
 * and the table then reads those rules instead of its defaults. The AfterEach clear removes them,
 * so each later test sees the shipped rules again.
 */
package com.lorbezo.requirement.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.Section;
import com.lorbezo.requirement.Text;
import com.lorbezo.requirement.uml2.preferences.AnalysisTable;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingRule;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingTable;
import com.lorbezo.requirement.uml2.preferences.ElementDropRule;
import com.lorbezo.requirement.uml2.preferences.ElementDropTable;
import com.lorbezo.requirement.uml2.preferences.FormatRule;
import com.lorbezo.requirement.uml2.preferences.FormatTable;
import com.lorbezo.requirement.uml2.preferences.ModelImportTable;

import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Package;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rule lookups that the requirement tool makes, through the shipped rules. */
public class RuleLookupTest {

	/**
	 * This is the node the tables read and these tests write; PreferencePageTest clears the same
	 * node.
	 */
	private static final IEclipsePreferences INSTANCE = InstanceScope.INSTANCE.getNode("com.lorbezo.requirement.uml2");

	private Model model;
	private Package specs;

	private Class type(String packageName, String name) {
		// A missing package makes this throw NullPointerException rather than fail an assertion.
		return (Class) model.getNestedPackage(packageName).getOwnedType(name);
	}

	@BeforeEach
	public void load() throws Exception {
		// A fresh model for each test keeps the classes made with createOwnedClass from building
		// up across tests.
		model = Models.model("vehicle.uml");
		specs = model.getNestedPackage("Specs");
	}

	@AfterEach
	public void clear() throws Exception {
		INSTANCE.clear();
	}

	@Test
	public void elementDropGivesTheDependencyOfTheFirstApplicableRule() throws Exception {
		ElementDropTable table = ElementDropTable.getInstance();
		Class braking = type("Specs", "Braking");
		// With Braking as the second argument, the rule found depends on the first class.
		// BrakeTest gives an Abstraction with Verify, ABS gives a Realization with DeriveReqt, and
		// BrakeUnit gives Satisfy.
		ElementDropRule onTestCase = table.getFirstApplicableRule(type("Design", "BrakeTest"), braking);
		assertEquals("Abstraction", onTestCase.getDependencyType());
		assertEquals("SysML::Requirements::Verify", onTestCase.getDependencyStereotype());
		ElementDropRule onRequirement = table.getFirstApplicableRule(type("Specs", "ABS"), braking);
		assertEquals("Realization", onRequirement.getDependencyType());
		assertEquals("SysML::Requirements::DeriveReqt", onRequirement.getDependencyStereotype());
		assertEquals("SysML::Requirements::Satisfy",
				table.getFirstApplicableRule(type("Design", "BrakeUnit"), braking).getDependencyStereotype());
		Class thing = (Class) Models.model("other.uml").getOwnedType("Thing");
		// A class of the other model matches no drop rule, so the lookup gives null rather than a
		// default rule.
		assertNull(table.getFirstApplicableRule(thing, thing));
	}

	@Test
	public void modelImportGivesTheStereotypeOfTheImportedType() throws Exception {
		ModelImportTable table = ModelImportTable.getInstance();
		Class target = specs.createOwnedClass("New", false);
		assertEquals("SysML::Requirements::Requirement",
				table.getTargetStereotype(specs, RequirementFactory.eINSTANCE.createRequirement(), target).getQualifiedName());
		Section section = RequirementFactory.eINSTANCE.createSection();
		assertNull(table.getTargetStereotype(specs, section, target));

		// A rule that names an attribute matches its value instead of the element's kind.
		String prefix = "com.lorbezo.requirement.uml2.modelImport.";
		// size tells the table how many indexed rows to read, so this single row at index 0 takes
		// the place of every shipped model-import rule.
		INSTANCE.putInt(prefix + "size", 1);
		INSTANCE.put(prefix + "modelStereotype.0", "^SysML::.*");
		INSTANCE.put(prefix + "packageStereotype.0", "");
		INSTANCE.put(prefix + "attributeName.0", "kind");
		INSTANCE.put(prefix + "importedType.0", "Requirement");
		INSTANCE.put(prefix + "targetStereotype.0", "SysML::Requirements::Requirement");
		// The new requirement has no attribute named kind, so the only stored rule no longer
		// matches it.
		assertNull(table.getTargetStereotype(specs, RequirementFactory.eINSTANCE.createRequirement(), target));
		Attribute kind = RequirementFactory.eINSTANCE.createAttribute();
		kind.setName("kind");
		kind.setValue("Requirement");
		// Setting the parent adds the attribute to the section's attributes through the
		// containment opposite. The section then has kind = Requirement and matches, although it
		// is not a Requirement.
		kind.setParent(section);
		assertEquals("SysML::Requirements::Requirement", table.getTargetStereotype(specs, section, target).getQualifiedName());
	}

	@Test
	public void formatGivesTheDisplayedPropertiesOfTheFirstMatchingRule() {
		assertEquals(List.of("text"), FormatTable.getInstance().getDisplayedProperties(type("Specs", "Braking")));
		// A class whose rule shows nothing gives an empty list, not null.
		assertEquals(List.of(), FormatTable.getInstance().getDisplayedProperties(type("Design", "BrakeTest")));
	}

	@Test
	public void attributeMappingWritesARequirementIntoItsClassAndReadsItBack() {
		Class target = specs.createOwnedClass("New", false);
		// The Requirement stereotype is applied first so that the mapping rules find it on the
		// class.
		target.applyStereotype(target.getApplicableStereotype("SysML::Requirements::Requirement"));
		Requirement requirement = RequirementFactory.eINSTANCE.createRequirement();
		requirement.setId("REQ-7");
		Text text = RequirementFactory.eINSTANCE.createText();
		text.setValue("The vehicle shall stop.");
		requirement.getTexts().add(text);
		List<AttributeMappingRule> rules = AttributeMappingTable.getInstance().getAttributeMappingRules();
		// Every rule is applied. Indexes 3 and 2 are then read for the id and the text, so these
		// asserts depend on the shipped order of the rules.
		for (AttributeMappingRule rule : rules) {
			rule.mapAttributes(requirement, target);
		}
		assertEquals("REQ-7", rules.get(3).getAttributeValue(target, "_id"));
		assertEquals("The vehicle shall stop.", rules.get(2).getAttributeValue(target, "_text"));
		assertNull(rules.get(2).getAttributeValue(target, "_id"), "a rule answers only for its own attribute");
	}

	@Test
	public void rulesWhoseModelPatternMatchesNothingDoNotApply() {
		Class braking = type("Specs", "Braking");
		String requirement = "SysML::Requirements::Requirement";
		// The model pattern is the first constructor argument of each rule. With a pattern the
		// vehicle model does not match, getAttributeValue gives null and matches gives false,
		// although the other arguments fit Braking.
		assertNull(new AttributeMappingRule("^EAST-ADL2::.*", requirement, requirement + "::id", "_id")
				.getAttributeValue(braking, "_id"));
		assertFalse(new ElementDropRule("^EAST-ADL2::.*", requirement, requirement, "Realization", "").matches(braking, braking));
		assertFalse(new FormatRule("^EAST-ADL2::.*", requirement, "text").matches(braking));
	}

	@Test
	public void anInvalidStoredPatternFailsTheTableRead() {
		// The unclosed bracket makes the stored pattern fail to compile, and the exception reaches
		// the caller of getAnalysisRules instead of the row being skipped.
		INSTANCE.put("com.lorbezo.requirement.uml2.analysis.sourceStereotype.0", "SysML::[");
		assertThrows(PatternSyntaxException.class, () -> AnalysisTable.getInstance().getAnalysisRules());
	}
}
