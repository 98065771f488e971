/* Stand-in for the requirement tool's core (com.lorbezo.requirement): its example of the host's part. */
package com.lorbezo.requirement.example;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.IAnalyzer;
import com.lorbezo.requirement.Link;
import com.lorbezo.requirement.Text;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Does the requirement tool's part: links the folder of a .uml file into the workspace, loads
 * the UML2 analyzer from its bundle by class name, as the tool loads an analyzer, and prints the
 * document that the analyzer returns.
 */
public class ImportApplication implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		if (args.length != 1) {
			System.err.println("usage: import <file.uml>");
			return 1;
		}
		File file = new File(args[0]).getAbsoluteFile();
		if (!file.isFile() || !file.canRead()) {
			System.err.println("error: cannot read " + file);
			return 1;
		}
		try {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("import");
			if (!project.exists()) {
				project.create(null);
			}
			project.open(null);
			IFolder folder = project.getFolder("model");
			folder.createLink(new Path(file.getParent()), IResource.REPLACE, null);
			IFile resource = folder.getFile(file.getName());
			IAnalyzer analyzer = (IAnalyzer) Platform.getBundle("com.lorbezo.requirement.uml2")
					.loadClass("com.lorbezo.requirement.uml2.UML2Analyzer").getDeclaredConstructor().newInstance();
			HierarchicalElement document = analyzer.extractHierarchicalElement(resource);
			if (document == null) {
				System.err.println("error: no UML model in " + file);
				return 1;
			}
			print(document, "");
		} catch (Exception e) {
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			System.err.println("error: cannot import " + file + ": " + cause);
			return 1;
		}
		return EXIT_OK;
	}

	private void print(HierarchicalElement element, String indent) {
		System.out.println(indent + element.eClass().getName() + " id=" + element.getId() + " shortDescription="
				+ element.getShortDescription() + " type=" + element.getType() + " icon=" + element.getIcon());
		for (Text text : element.getTexts()) {
			System.out.println(indent + "  text: " + text.getValue());
		}
		printAttributes(element.getAttributes(), indent);
		List<Link> links = new ArrayList<Link>(element.getCoverLinks());
		links.addAll(element.getNavigationLinks());
		for (Link link : links) {
			System.out.println(indent + "  " + link.eClass().getName() + " -> " + link.getReferencedId());
			printAttributes(link.getAttributes(), indent + "  ");
		}
		for (HierarchicalElement child : element.getChildren()) {
			print(child, indent + "  ");
		}
	}

	private void printAttributes(List<Attribute> attributes, String indent) {
		for (Attribute attribute : attributes) {
			System.out.println(indent + "  attribute " + attribute.getName() + "=" + attribute.getValue());
		}
	}

	public void stop() {
	}
}
