/* Stand-in for the requirement tool's core (com.lorbezo.requirement), which can't be had: only what the UML2 plug-in calls. */
package com.lorbezo.requirement;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Creates the requirement model's objects. The model is an EMF package built here: its classes
 * carry the names of the interfaces, and its containments have opposites (children and parent,
 * attributes and parent, links and <code>from</code>).
 */
public class RequirementFactory {

	private static final EcoreFactory ECORE = EcoreFactory.eINSTANCE;

	public static final RequirementFactory eINSTANCE = new RequirementFactory();

	private final EPackage ePackage = ECORE.createEPackage();

	private final EClass attribute, text, document, section, requirement, coverLink, navigationLink;

	private RequirementFactory() {
		ePackage.setName("requirement");
		ePackage.setNsPrefix("requirement");
		ePackage.setNsURI("http://lorbezo.com/requirement/stand-in");
		EClass attributeOwner = eClass("AttributeOwner", true);
		EClass identifiedElement = eClass("IdentifiedElement", true);
		EClass hierarchicalElement = eClass("HierarchicalElement", true, identifiedElement, attributeOwner);
		attribute = eClass("Attribute", false);
		text = eClass("Text", false);
		document = eClass("Document", false, hierarchicalElement);
		section = eClass("Section", false, hierarchicalElement);
		requirement = eClass("Requirement", false, hierarchicalElement);
		coverLink = eClass("CoverLink", false, attributeOwner);
		navigationLink = eClass("NavigationLink", false, attributeOwner);
		attributes(attribute, "name", "value");
		attributes(text, "value");
		attributes(identifiedElement, "id", "shortDescription");
		attributes(hierarchicalElement, "icon", "type");
		attributes(document, "filename");
		attributes(coverLink, "referencedId");
		attributes(navigationLink, "referencedId");
		containment(attributeOwner, "attributes", attribute, "parent");
		containment(identifiedElement, "texts", text, null);
		containment(hierarchicalElement, "children", hierarchicalElement, "parent");
		containment(hierarchicalElement, "coverLinks", coverLink, "from");
		containment(hierarchicalElement, "navigationLinks", navigationLink, "from");
		EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
	}

	private EClass eClass(String name, boolean isAbstract, EClass... superTypes) {
		EClass eClass = ECORE.createEClass();
		eClass.setName(name);
		eClass.setAbstract(isAbstract);
		for (EClass superType : superTypes) {
			eClass.getESuperTypes().add(superType);
		}
		ePackage.getEClassifiers().add(eClass);
		return eClass;
	}

	private void attributes(EClass eClass, String... names) {
		for (String name : names) {
			EAttribute eAttribute = ECORE.createEAttribute();
			eAttribute.setName(name);
			eAttribute.setEType(EcorePackage.Literals.ESTRING);
			eClass.getEStructuralFeatures().add(eAttribute);
		}
	}

	/** A contained list from owner to type, and the container reference back when it has a name. */
	private void containment(EClass owner, String name, EClass type, String oppositeName) {
		EReference reference = ECORE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(true);
		reference.setUpperBound(EReference.UNBOUNDED_MULTIPLICITY);
		owner.getEStructuralFeatures().add(reference);
		if (oppositeName != null) {
			EReference opposite = ECORE.createEReference();
			opposite.setName(oppositeName);
			opposite.setEType(owner);
			opposite.setEOpposite(reference);
			reference.setEOpposite(opposite);
			type.getEStructuralFeatures().add(opposite);
		}
	}

	public Attribute createAttribute() {
		return new AttributeImpl(attribute);
	}

	public Text createText() {
		return new TextImpl(text);
	}

	public Document createDocument() {
		return new DocumentImpl(document);
	}

	public Section createSection() {
		return new SectionImpl(section);
	}

	public Requirement createRequirement() {
		return new RequirementImpl(requirement);
	}

	public CoverLink createCoverLink() {
		return new CoverLinkImpl(coverLink);
	}

	public NavigationLink createNavigationLink() {
		return new NavigationLinkImpl(navigationLink);
	}

	private static class AttributeImpl extends DynamicEObjectImpl implements Attribute {
		AttributeImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class TextImpl extends DynamicEObjectImpl implements Text {
		TextImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class DocumentImpl extends DynamicEObjectImpl implements Document {
		DocumentImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class SectionImpl extends DynamicEObjectImpl implements Section {
		SectionImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class RequirementImpl extends DynamicEObjectImpl implements Requirement {
		RequirementImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class CoverLinkImpl extends DynamicEObjectImpl implements CoverLink {
		CoverLinkImpl(EClass eClass) {
			super(eClass);
		}
	}

	private static class NavigationLinkImpl extends DynamicEObjectImpl implements NavigationLink {
		NavigationLinkImpl(EClass eClass) {
			super(eClass);
		}
	}
}
