/*
 * Static helpers for finding profiles and requirement classes in a UML2 model and for marking
 * classes as imported. isImported and setImportedRequirementAnnotation read and write an
 * "imported" detail under one fixed annotation source. findRequirement matches a requirement's id
 * against the id of each member of a namespace. It gets that id from the ID attribute mapping
 * rules that fit the model, chosen by getAttributeMappingRulesForId and applied by getId.
 */
package com.lorbezo.requirement.uml2;

import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingRule;
import com.lorbezo.requirement.uml2.preferences.AttributeMappingTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Namespace;
import org.eclipse.uml2.uml.Profile;

/**
 * Static utility methods.
 * 
 */
public class UML2Utils {

	/**
	 * Gets all profiles contained within <code>currentPackage</code>. 
	 * Sub-packages (regardless of being profiles) are searched recursively for any nested profiles.
	 * @param currentPackage
	 * @return the list of all sub-profile
	 */
	public static List<Profile> getSubProfiles(org.eclipse.uml2.uml.Package currentPackage) {
		ArrayList<Profile> subProfiles = new ArrayList<Profile>();
		Iterator<NamedElement> iter = currentPackage.getMembers().iterator();
		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof Profile) {
				Profile currentSubProfile = (Profile) element;
				subProfiles.add(currentSubProfile);
				// A Profile is itself a Package, so its nested profiles are searched too; the
				// profile is added before its descendants, giving pre-order.
				subProfiles.addAll(getSubProfiles(currentSubProfile));
			} else if (element instanceof org.eclipse.uml2.uml.Package) {
				org.eclipse.uml2.uml.Package currentSubPackage = (org.eclipse.uml2.uml.Package) element;
				// A plain package contributes only the profiles found beneath it, never itself.
				subProfiles.addAll(getSubProfiles(currentSubPackage));
			}
		}
		return subProfiles;
	}

	/**
	 * Determines whether <code>element</code> is imported by looking for an marker annotation.
	 * @param element
	 * @return <code>true</code> if <code>element</code> is imported
	 */
	public static boolean isImported(Element element) {
		EAnnotation annotation = element
				.getEAnnotation("http://lorbezo.com/requirement");
		if (annotation != null) {
			String value = annotation.getDetails().get("imported");
			// parseBoolean yields false for null or any text other than "true" (case ignored), so
			// a missing detail means not imported.
			return Boolean.parseBoolean(value);
		}
		return false;
	}

	public static void setImportedRequirementAnnotation(
			org.eclipse.uml2.uml.Class requirementBaseClass) {
		if (requirementBaseClass != null) {
			EAnnotation annotation = EcoreFactory.eINSTANCE
					.createEAnnotation();
			annotation.setSource("http://lorbezo.com/requirement");
			annotation.getDetails().put("imported",
					Boolean.TRUE.toString());
			// isImported looks for this annotation, so UML2Analyzer.extractRequirements skips a
			// class marked here.
			requirementBaseClass.getEAnnotations().add(annotation);
		}
	}

	protected static String getId(Element element,
			List<AttributeMappingRule> rules) {
		String id = null;
		for (AttributeMappingRule attributeMappingRule : rules) {
			// The first rule that gives a non-null id wins, so rule order in the table decides
			// ties; with no rules, or none giving a value, the result is null.
			id = attributeMappingRule.getAttributeValue(element, AttributeMappingRule.ID);
			if (id != null) {
				break;
			}
		}
		return id;
	}

	protected static List<AttributeMappingRule> getAttributeMappingRulesForId(
			Model model) {
		// Collect the id mapping rules that apply to the model...
		List<AttributeMappingRule> rulesOfInterest = new ArrayList<AttributeMappingRule>();
		List<AttributeMappingRule> attributeMappingRules = AttributeMappingTable
				.getInstance().getAttributeMappingRules();
		for (AttributeMappingRule attributeMappingRule : attributeMappingRules) {
			if (AttributeMappingRule.ID.equals(attributeMappingRule.getAttributeName())) {
				// A rule is kept only if it maps the ID attribute and its model stereotype matches
				// the given model.
				if (attributeMappingRule.getMatchingModelStereotype(model) != null) {
					rulesOfInterest.add(attributeMappingRule);
				}
			}
		}
		return rulesOfInterest;
	}

	public static org.eclipse.uml2.uml.Class findRequirement(
			Namespace namespace, Requirement requirement) {
		Assert.isNotNull(namespace);
		Assert.isNotNull(requirement);
		Assert.isNotNull(requirement.getId());
		org.eclipse.uml2.uml.Class requirementClass = null;
		// This runs again on every recursive call, since findRequirement calls itself for each
		// nested namespace.
		List<AttributeMappingRule> rulesOfInterest = getAttributeMappingRulesForId(namespace
				.getModel());
		String id = requirement.getId();
		List<NamedElement> members = namespace.getMembers();
		for (NamedElement namedElement : members) {
			String namedElementId = getId(namedElement, rulesOfInterest);
			if (id.equals(namedElementId)) {
				// A member whose id matches but which is not a Class fails this assertion instead
				// of being skipped.
				Assert.isTrue(namedElement instanceof org.eclipse.uml2.uml.Class);
				requirementClass = (org.eclipse.uml2.uml.Class) namedElement;
				break;
			} else if (namedElement instanceof Namespace) {
				// The search is depth-first and stops at the first match; it returns null when no
				// member in the subtree matches.
				requirementClass = findRequirement(((Namespace) namedElement),
						requirement);
				if (requirementClass != null) {
					break;
				}
			}
		}

		return requirementClass;
	}

}
