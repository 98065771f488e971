/*
 * Runs the UML2 analyzer on two workspace models and checks the requirement tree it builds. For
 * the vehicle model it checks the document id, the top sections in order, each requirement's short
 * description, texts, type and parent, and the cover and navigation links made from the model's
 * dependencies. For the other model it checks that no Requirement appears anywhere in the tree.
 * Models.file supplies each IFile, copying the bundle's models into the workspace on first use.
 * JUnit 5 makes a new test instance for each method, so each test gets its own analyzer from the
 * field.
 */
package com.lorbezo.requirement.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.IAnalyzer;
import com.lorbezo.requirement.Link;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.Text;
import com.lorbezo.requirement.uml2.UML2Analyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

/** The requirement tool imports a UML2 model file of the workspace as a document. */
public class AnalyzerTest {

	private final IAnalyzer analyzer = new UML2Analyzer();

	/** Every element of the document that is a HierarchicalElement, by id. */
	private static Map<String, HierarchicalElement> elements(HierarchicalElement document) {
		Map<String, HierarchicalElement> elements = new HashMap<String, HierarchicalElement>();
		// eAllContents gives a TreeIterator, so the method reference adapts it to Iterable for the
		// loop. The walk covers every descendant but not the document itself. An element whose id
		// repeats overwrites the earlier one in the map.
		for (EObject object : (Iterable<EObject>) document::eAllContents) {
			if (object instanceof HierarchicalElement) {
				elements.put(((HierarchicalElement) object).getId(), (HierarchicalElement) object);
			}
		}
		return elements;
	}

	private static List<String> texts(HierarchicalElement element) {
		List<String> texts = new ArrayList<String>();
		for (Text text : element.getTexts()) {
			texts.add(text.getValue());
		}
		return texts;
	}

	/**
	 * Checks the id the link points to, that the link hangs on the expected element by identity,
	 * and the stereotype stored as the link's attribute named stereotype.
	 */
	private static void assertLink(Link link, String referencedId, HierarchicalElement from, String stereotype) {
		assertEquals(referencedId, link.getReferencedId());
		assertSame(from, link.getFrom());
		assertEquals(stereotype, link.getAttribute("stereotype"));
	}

	@Test
	public void importsSectionsRequirementsAndLinks() throws Exception {
		Document document = (Document) analyzer.extractHierarchicalElement(Models.file("vehicle.uml"));
		assertEquals("Vehicle", document.getId());
		assertNotNull(document.getFilename());
		List<String> sections = new ArrayList<String>();
		for (HierarchicalElement section : document.getChildren()) {
			sections.add(section.getId());
		}
		// The sections are compared as an ordered list, so a change in the order in which the
		// analyzer emits packages fails here.
		assertEquals(List.of("Traces", "Specs", "Design"), sections);

		Map<String, HierarchicalElement> elements = elements(document);
		HierarchicalElement braking = elements.get("REQ-1");
		HierarchicalElement abs = elements.get("REQ-2");
		assertEquals("Braking", braking.getShortDescription());
		assertEquals(List.of("The vehicle shall brake."), texts(braking));
		// The type holds a qualified stereotype name; REQ-2 below carries a different one,
		// FunctionalRequirement.
		assertEquals("SysML::Requirements::Requirement", braking.getType());
		assertEquals("Specs", braking.getParent().getId());
		assertEquals(List.of("Wheels shall not lock."), texts(abs));
		assertEquals("SysML::Requirements::FunctionalRequirement", abs.getType());
		assertEquals("Specs", abs.getParent().getId());
		// REQ-3 lies one package deeper, so its parent is the Sub section rather than Specs.
		assertEquals("Sub", elements.get("REQ-3").getParent().getId());
		// Neither the id REQ-9 nor the name Imported may appear anywhere in the tree.
		assertFalse(elements.containsKey("REQ-9") || elements.containsKey("Imported"), "an imported class gets no rule");
		for (String id : List.of("REQ-1", "REQ-2", "REQ-3")) {
			assertTrue(elements.get(id) instanceof Requirement, id);
		}

		HierarchicalElement test = elements.get("BrakeTest");
		// Only the first cover link is checked for BrakeTest and BrakeUnit; a link count is pinned
		// only for REQ-2's navigation links.
		assertLink(test.getCoverLinks().get(0), "REQ-1", test, "SysML::Requirements::Verify");
		HierarchicalElement unit = elements.get("BrakeUnit");
		assertLink(unit.getCoverLinks().get(0), "REQ-2", unit, "SysML::Requirements::Satisfy");
		assertEquals(1, abs.getNavigationLinks().size());
		assertLink(abs.getNavigationLinks().get(0), "REQ-1", abs, "SysML::Requirements::DeriveReqt");
	}

	@Test
	public void aModelOfProfilesThatNoRuleNamesHasNoRequirement() throws Exception {
		HierarchicalElement document = analyzer.extractHierarchicalElement(Models.file("other.uml"));
		assertEquals("Plain", document.getId());
		for (EObject object : (Iterable<EObject>) document::eAllContents) {
			// The object's text is the failure message, so a failure names the object that became
			// a Requirement.
			assertFalse(object instanceof Requirement, object.toString());
		}
	}
}
