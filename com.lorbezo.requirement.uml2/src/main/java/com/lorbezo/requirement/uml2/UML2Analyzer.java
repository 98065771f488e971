package com.lorbezo.requirement.uml2;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.AttributeOwner;
import com.lorbezo.requirement.CoverLink;
import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.IAnalyzer;
import com.lorbezo.requirement.NavigationLink;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.uml2.preferences.AnalysisRule;
import com.lorbezo.requirement.uml2.preferences.AnalysisTable;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingRule;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.PackageableElement;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Parses a UML2 model and constructs a hierarchical element from it. Each named
 * element is analyzed to find out if it's applied stereotypes matches any of
 * the analysis rules defined by the client. If a rule is "tripped", then a
 * corresponding element (like a requirement, a cover link, or a
 * navigation link) is added to the hierarchical element.
 * 
 */
public class UML2Analyzer implements IAnalyzer {

	/**
	 * Maps each UML element already turned into a hierarchical element to that element, so later
	 * lookups reuse it instead of creating a duplicate; cleared at the start of each model
	 * extraction.
	 */
	protected Map<Element, HierarchicalElement> state;

	protected static Log log = LogFactory.getLog(UML2Analyzer.class);

	public UML2Analyzer() {
		super();
		state = new HashMap<Element, HierarchicalElement>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorbezo.requirement.IAnalyzer#extractHierarchicalElement(org.eclipse.core.resources.IResource)
	 */
	public HierarchicalElement extractHierarchicalElement(IResource resource) {
		if (log.isDebugEnabled()) {
			log.debug("Extracting hierarchical elements from resource:"
					+ resource.getLocation() + " ...");
		}
		// The workspace full path becomes a platform resource URI; true asks for its segments to
		// be encoded.
		URI uri = URI
				.createPlatformResourceURI(resource.getFullPath().toString(),
						true);
		// A new resource set per call, so nothing loaded by an earlier extraction is shared.
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource emfResource = resourceSet
				.getResource(uri, true);
		Model model = null;
		// Only the first root object that is a Model is analyzed; if there is none, model stays
		// null and null is returned.
		for (EObject content : emfResource.getContents()) {
			if (content instanceof Model) {
				model = (Model) content;
				break;
			}
		}
		HierarchicalElement document = extractHierarchicalElement(model,
				resource.getLocationURI().toString());
		if (log.isDebugEnabled()) {
			log.debug("Extracted hierarchical elements from resource:"
					+ resource.getLocation() + ".");
		}
		return document;
	}

	/**
	 * Extracts a hierarchical element from the <code>model</code>. If there are any attribute mapping
	 * rules to retrieve information from <code>model</code>, these attributes will 
	 * be copied to the new hierarchical element belonging to the newly extracted document.
	 * @param model the model from which the document is extracted
	 * @param filename the name of the file in which the model was stored
	 * @return the newly extracted document
	 */
	protected Document extractHierarchicalElement(Model model, String filename) {
		Document document = null;
		if (model != null) {
			// The same analyzer can extract several models, so entries from an earlier model must
			// not be found here.
			state.clear();
		    // First, get all packages making up the containment hierarchy. Each
			// package is transformed into a section.
			document = (Document) extractStructuralElement(model);
			document.setFilename(filename); 
			// Packages are registered in state before the rules run, so requirements and links
			// attach to these sections instead of new ones.
			List<AnalysisRule> applicableAnalysisRules = getApplicableAnalysisRules(model);
			List<AttributeMappingRule> applicableAttributeMappingRules = getApplicableAttributeMappingRules(model);
			
			// Next, find any classes that has a requirement stereotype applied. Each such
			// class is transformed into a requirement.
			extractRequirements(model, applicableAnalysisRules,
					applicableAttributeMappingRules);
		}
		return document;
	}

	/**
	 * Gets a list of all analysis rules that can be applied to the requirement stereotypes 
	 * of a model
	 * @param model the model for which the list of applicable rules are determined
	 * @return the list of applicable rules
	 */
	public static List<AnalysisRule> getApplicableAnalysisRules(Model model) {
		// Restrict the list of analysis rules to be used on the selected model
		List<AnalysisRule> applicableAnalysisRules = new ArrayList<AnalysisRule>(
				AnalysisTable.getInstance().getAnalysisRules());
		// The rules are copied from the table, so removing entries here leaves the table
		// unchanged; only rules matching a stereotype of this model remain.
		Iterator<AnalysisRule> iterator = applicableAnalysisRules.iterator();
		while (iterator.hasNext()) {
			AnalysisRule analysisRule = iterator.next();
			if (analysisRule.getMatchingModelStereotype(model) == null) {
				iterator.remove();
			}
		}
		return applicableAnalysisRules;
	}

	/**
	 * Gets a list of all attribute mapping rules that can be applied to the requirement stereotypes 
	 * of a model
	 * @param model the model for which the list of applicable attribute mapping rules are determined
	 * @return the list of applicable rules
	 */
	public static List<AttributeMappingRule> getApplicableAttributeMappingRules(
			Model model) {
		// Restrict the list of attribute mapping rules to be used on the
		// selected model
		List<AttributeMappingRule> applicableAttributeMappingRules = new ArrayList<AttributeMappingRule>(
				AttributeMappingTable.getInstance().getAttributeMappingRules());

		// Same filtering as for analysis rules, on a copy of the table's list.
		Iterator<AttributeMappingRule> iterator = applicableAttributeMappingRules
				.iterator();
		while (iterator.hasNext()) {
			AttributeMappingRule attributeMappingRule = iterator.next();
			if (attributeMappingRule.getMatchingModelStereotype(model) == null) {
				iterator.remove();
			}
		}
		return applicableAttributeMappingRules;
	}

	/**
	 * Extracts all requirements from the UML2 model where the
	 * requirement-classes are ultimate children of <code>root</code>.
	 * @param root the element at which the search for requirements start
	 * @param applicableAnalysisRules the list of applicable analysis rules
	 * @param applicableAttributeMappingRules the list of applicable attribute mapping rules
	 */
	protected void extractRequirements(Element root,
			List<AnalysisRule> applicableAnalysisRules,
			List<AttributeMappingRule> applicableAttributeMappingRules) {
		if (log.isDebugEnabled()) {
			log.debug("Extracting requirements from " + root);
		}
		List<Element> ownedElements = root.getOwnedElements();
		// Depth-first walk over every owned element; the rule loop handles the element, the
		// recursion below its owned elements.
		for (Element element : ownedElements) {
			for (AnalysisRule rule : applicableAnalysisRules) {
				// Imported elements get no rule applied, but the break leaves only the rule loop,
				// so their owned elements are still searched.
				if (UML2Utils.isImported(element)) {
					break;
				}
				// Rules are tried in list order and the first whose source stereotype is applied
				// wins.
				Stereotype matchingSourceStereotype = rule
						.getMatchingSourceStereotype(element);
				if (matchingSourceStereotype == null) {
					continue;
				}
				// A target type other than these three produces nothing, but still ends the rule
				// loop below.
				String targetType = rule.getTargetType();
				if ("Requirement".equals(targetType)) {
					extractRequirement(root, applicableAttributeMappingRules,
							element, matchingSourceStereotype);
				} else if ("CoverLink".equals(targetType)) {
					extractCoverLink(applicableAttributeMappingRules, element,
							matchingSourceStereotype);
				} else if ("NavigationLink".equals(targetType)) {
					extractNavigationLink(applicableAttributeMappingRules,
							element, matchingSourceStereotype);
				}
				// Avoid extracting the same analysis rule several
				// times... (states that also keeps track on the
				// requirements in order to add multiple cover links to
				// a requirement...)
				break;
			}
			// Elements that became requirements or links are searched too, so nested stereotyped
			// elements are found.
			extractRequirements(element, applicableAnalysisRules,
					applicableAttributeMappingRules);
		}

	}

	protected void extractNavigationLink(
			List<AttributeMappingRule> applicableAttributeMappingRules,
			Element element, Stereotype matchingSourceStereotype) {
		if (element instanceof Dependency) {
			Dependency dependency = (Dependency) element;
			// One link for each supplier and client pair: two suppliers and three clients give six
			// links. Elements that are not Dependency produce none.
			for (NamedElement supplier : dependency.getSuppliers()) {
				for (NamedElement client : dependency.getClients()) {
					NavigationLink navigationLink = RequirementFactory.eINSTANCE
							.createNavigationLink();
					// The supplier's section is created on demand, together with any missing
					// ancestors.
					HierarchicalElement referencedElement = getSectionFromNamedElement(
							supplier, applicableAttributeMappingRules,
							null);
					navigationLink.setReferencedId(referencedElement.getId());
					HierarchicalElement sectionFromNamedElement = getSectionFromNamedElement(
							client, applicableAttributeMappingRules,
							null);
					navigationLink
							.setFrom(sectionFromNamedElement);
					mapAttributes(applicableAttributeMappingRules, element
							.getModel(), element, matchingSourceStereotype,
							navigationLink);
					// The matching stereotype's qualified name is stored as an extra attribute,
					// added after the mapped ones.
					Attribute stereotype = RequirementFactory.eINSTANCE
							.createAttribute();
					stereotype.setName("stereotype");
					stereotype.setValue(matchingSourceStereotype
							.getQualifiedName());
					navigationLink.getAttributes().add(stereotype);
				}
			}
		}
	}

	protected void extractCoverLink(
			List<AttributeMappingRule> applicableAttributeMappingRules,
			Element element, Stereotype matchingSourceStereotype) {
		if (element instanceof Dependency) {
			Dependency dependency = (Dependency) element;
			// Same pairing as for navigation links: one cover link per supplier and client pair.
			for (NamedElement supplier : dependency.getSuppliers()) {
				for (NamedElement client : dependency.getClients()) {
					CoverLink coverLink = RequirementFactory.eINSTANCE
							.createCoverLink();
					boolean isCreated = !state.containsKey(supplier);
					HierarchicalElement referencedElement = getSectionFromNamedElement(
							supplier, applicableAttributeMappingRules,
							null);
					if (isCreated) {
						referencedElement.setParent(null); // Remove the section created
						// here from its parent
					}
					coverLink.setReferencedId(referencedElement.getId());
					HierarchicalElement sectionFromNamedElement = getSectionFromNamedElement(
							client, applicableAttributeMappingRules,
							null);
					coverLink.setFrom(sectionFromNamedElement);
					mapAttributes(applicableAttributeMappingRules, element
							.getModel(), element, matchingSourceStereotype,
							coverLink);
					Attribute stereotype = RequirementFactory.eINSTANCE
							.createAttribute();
					stereotype.setName("stereotype");
					stereotype.setValue(matchingSourceStereotype
							.getQualifiedName());
					coverLink.getAttributes().add(stereotype);
				}
			}
		}
	}

	/**
	 * Extracts a requirement from the class <code>element</code>, applying
	 * also sub-stereotypes of the applied <code>matchingSourceStereotype</code>.
	 * 
	 * @param root
	 * @param applicableAttributeMappingRules
	 * @param element the element from which the requirement is extracted
	 * @param matchingSourceStereotype the stereotype applied to the <code>element</code>.
	 */
	protected void extractRequirement(Element root,
			List<AttributeMappingRule> applicableAttributeMappingRules,
			Element element, Stereotype matchingSourceStereotype) {

		Requirement requirement = RequirementFactory.eINSTANCE
				.createRequirement();
		// An element may already have a section, created as a parent or a link end. Its children,
		// cover links and navigation links move to the requirement, the section leaves its
		// container, and state now maps the element to the requirement.
		HierarchicalElement potentialSection = state.put(element, requirement);
		if (potentialSection != null) {
			requirement.getChildren().addAll(potentialSection.getChildren());
			requirement.getCoverLinks().addAll(potentialSection.getCoverLinks());
			requirement.getNavigationLinks().addAll(potentialSection.getNavigationLinks());
			if (potentialSection.eContainer() instanceof HierarchicalElement) {
				((HierarchicalElement) potentialSection.eContainer())
						.getChildren().remove(potentialSection);
			}
		}

		// The requirement id cannot be assumed to always be the name.
		// Instead it depends
		// on how the attribute mapping rules have been set up.
		// The class the is translated into a requirement must be a named element
		NamedElement namedElement = (NamedElement) element;
		// Rules run before the defaults, so an id or short description set by a rule is kept.
		for (AttributeMappingRule rule : applicableAttributeMappingRules) {
			rule.mapAttributes(namedElement, matchingSourceStereotype,
					requirement);
		}

		// Set a default value of the id and short description...
		if (requirement.getId() == null) {
			// Without a mapped value, the element's name is used.
			requirement.setId(namedElement.getName());
		}
		if (requirement.getShortDescription() == null) {
			requirement.setShortDescription(namedElement.getName());
		}

		requirement.setIcon(getIcon(namedElement));
		// The parent comes from the UML container. If it is unknown it is created as a section,
		// recursively up to the first registered ancestor.
		HierarchicalElement parent = getSectionFromNamedElement(
				(NamedElement) element.eContainer(),
				applicableAttributeMappingRules, null);
		requirement.setParent(parent);
		Stereotype mostAccurateStereotype = null;
		List<Stereotype> appliedSubstereotypes = element
				.getAppliedSubstereotypes(matchingSourceStereotype);
		// When several sub-stereotypes are applied, the first one in the list gives the type.
		if (!appliedSubstereotypes.isEmpty()) {
			mostAccurateStereotype = appliedSubstereotypes.get(0);
		} else {
			mostAccurateStereotype = matchingSourceStereotype;
		}
		requirement.setType(mostAccurateStereotype.getQualifiedName());
	}

	/**
	 * Executes attribute mapping rules on an
	 * {@link com.lorbezo.requirement.uml2.preferences.AttributeMappingRule} instance. The attributes in its contained rule
	 * context are set to attribute values of the stereotypes that matches the
	 * contained stereotype-name.
	 * 
	 * @param attributeMappingRules
	 * @param element
	 * @param matchingSourceStereotype
	 * @param attributeOwner
	 */
	protected void mapAttributes(
			List<AttributeMappingRule> attributeMappingRules, Element container, Element element,
			Stereotype matchingSourceStereotype, AttributeOwner attributeOwner) {
		// Each rule is applied to the owner in list order; the container argument is not passed
		// on.
		for (AttributeMappingRule attributeMappingRule : attributeMappingRules) {
			attributeMappingRule.mapAttributes(element,
					matchingSourceStereotype, attributeOwner);
		}
	}

	/**
	 * Gets a hierarchical element (a requirement or a section) corresponding to
	 * the UML2 element <code>namedElement</code>.
	 * 
	 * @param namedElement
	 * @param applicableAttributeMappingRules
	 * @param matchingSourceStereotype
	 * @return the existing or newly created hierarchical element
	 */
	protected HierarchicalElement getSectionFromNamedElement(
			NamedElement namedElement,
			List<AttributeMappingRule> applicableAttributeMappingRules,
			Stereotype matchingSourceStereotype) {

		// Returns whatever is registered for the element: a document, section or requirement. Only
		// unknown elements get a new section.
		HierarchicalElement hierarchicalElement = state.get(namedElement);
		if (hierarchicalElement == null) {
			hierarchicalElement = RequirementFactory.eINSTANCE.createSection();
			for (AttributeMappingRule rule : applicableAttributeMappingRules) {
				rule.mapAttributes(namedElement, matchingSourceStereotype,
						hierarchicalElement);
			}
			// Copy the short description if set, or compute one...
			if (hierarchicalElement.getId() == null) {
				hierarchicalElement.setId(namedElement.getName());
			}
			if (hierarchicalElement.getShortDescription() == null) {
				hierarchicalElement.setShortDescription(namedElement.getName());
			}

			// The type is taken from the first applied stereotype, if any.
			EList<Stereotype> appliedStereotypes = namedElement
					.getAppliedStereotypes();
			// For the time being, set the type to the qualified name of the
			// first stereotype
			// in the (unordered) list...
			if (appliedStereotypes.size() > 0) {
				hierarchicalElement.setType(appliedStereotypes.get(0)
						.getQualifiedName());
			}
			hierarchicalElement.setIcon(getIcon(namedElement));

			// Registered before its container is looked up, so a later call for the same element
			// returns this section.
			state.put(namedElement, hierarchicalElement);
			// Add the hierarchical element to the one of its container
			EObject eContainer = namedElement.eContainer();
			// Elements whose container is not a NamedElement stay without a parent. The recursion
			// stops at the first ancestor already in state, such as the packages registered by
			// extractStructuralElement.
			if (eContainer instanceof NamedElement) {
				HierarchicalElement parentHierarchicalElement = state
						.get(eContainer);
				if (parentHierarchicalElement == null) {
					parentHierarchicalElement = getSectionFromNamedElement(
							(NamedElement) eContainer,
							applicableAttributeMappingRules, null);
				}
				parentHierarchicalElement.getChildren()
						.add(hierarchicalElement);
			}
		}
		return hierarchicalElement;
	}

	/**
	 * Extracts a corresponding hierarchical element instance for each
	 * UML2-package instance, recursing into nested packages. A
	 * <code>Model</code> is extracted as a document, any other package as a
	 * section.
	 * 
	 * @param pakage
	 * @return the extracted document or section
	 */
	protected HierarchicalElement extractStructuralElement(
			org.eclipse.uml2.uml.Package pakage) {
		
		// The Model becomes the document; every nested package becomes a section.
		HierarchicalElement packageElement = (pakage instanceof Model) ? RequirementFactory.eINSTANCE
				.createDocument()
				: RequirementFactory.eINSTANCE.createSection();

		packageElement.setId(pakage.getName());
		packageElement.setIcon(getIcon(pakage));
		// The id is the package name and the short description is its label.
		packageElement.setShortDescription(pakage.getLabel());
		// Registered so that getSectionFromNamedElement attaches children to this element instead
		// of creating another section.
		state.put(pakage, packageElement);

		// Only nested packages are descended into; other elements are handled by
		// extractRequirements.
		for (PackageableElement packageableElement : pakage.getPackagedElements()) {
			if (packageableElement instanceof org.eclipse.uml2.uml.Package) {
				packageElement.getChildren().add(
						extractStructuralElement((org.eclipse.uml2.uml.Package) packageableElement));
			}
		}
		return packageElement;
	}

	/**
	 * Returns the file name of the icon to use for the <code>namedElement</code>. 
	 * If the <code>namedElement</code> has applied stereotypes, the name of the
	 * first one is used as the icon (suffixed with .gif). Otherwise a model gets
	 * the model icon, a package the package icon, and any other element none.
	 * 
	 * @param namedElement the element for which an icon should be computed
	 * @return the name of the matching icon file, or <code>null</code>
	 */
	protected String getIcon(NamedElement namedElement) {
		List<Stereotype> appliedStereotypes = namedElement
				.getAppliedStereotypes();
		if (appliedStereotypes.size() > 0) {
			// The first applied stereotype decides the icon: a stereotype named Requirement gives
			// "Requirement.gif".
			return appliedStereotypes.get(0).getName() + ".gif";
		} else if (namedElement instanceof Model) {
			return "Model.gif";
		} else if (namedElement instanceof org.eclipse.uml2.uml.Package) {
			return "Package.gif";
		}
		// Unstereotyped elements that are neither models nor packages get no icon.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorbezo.requirement.IAnalyzer#getDefaultArguments()
	 */
	public String getDefaultArguments() {
		// This analyzer takes no default arguments.
		return null;
	}

}
