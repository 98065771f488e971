/*
 * Supplies the test models. file creates and opens the workspace project named data on its first
 * call, copies the bundle's .uml files into it and returns the named file. model then loads that
 * file through a new EMF resource set and returns its first Model.
 */
package com.lorbezo.requirement.uml2.tests;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.UMLPackage;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The test models of data/, copied into the workspace project "data". */
public final class Models {

	public static IFile file(String name) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("data");
		// The copy runs only when the project is missing, so a model added to the bundle later is
		// not copied into a project that already exists.
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			Bundle bundle = FrameworkUtil.getBundle(Models.class);
			// The false argument keeps findEntries to the top of the data folder. The substring
			// drops the leading /data/, so each model lands at the project root under its own
			// name.
			for (URL entry : Collections.list(bundle.findEntries("data", "*.uml", false))) {
				try (InputStream in = entry.openStream()) {
					project.getFile(entry.getPath().substring("/data/".length())).create(in, true, null);
				}
			}
		}
		return project.getFile(name);
	}

	/** Loads a model the way the analyzer does, from its platform resource URI. */
	public static Model model(String name) throws Exception {
		URI uri = URI.createPlatformResourceURI(file(name).getFullPath().toString(), true);
		// Each call uses a new ResourceSetImpl, so two calls give separate Model objects, and
		// changes a test makes to one copy do not carry into the next load.
		Resource resource = new ResourceSetImpl().getResource(uri, true);
		return (Model) EcoreUtil.getObjectByType(resource.getContents(), UMLPackage.Literals.MODEL);
	}
}
