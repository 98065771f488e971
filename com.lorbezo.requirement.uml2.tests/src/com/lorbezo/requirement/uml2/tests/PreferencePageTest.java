/*
 * Drives the plug-in's preference page in the running workbench through a preference dialog that
 * does not block. Widgets are found by their place in the tree: the tab folder, each tab's first
 * child as its table, and the table's Text children as cell editors. One test types into a cell of
 * every tab, then adds, moves and deletes rows of the analysis table and presses OK before reading
 * the stored rules. The other deletes a row, restores the defaults and checks that the rows and
 * their editors come back. After each test the dialog is closed and the plug-in's instance
 * preferences are cleared, so stored rules do not reach the next test.
 */
package com.lorbezo.requirement.uml2.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorbezo.requirement.uml2.preferences.AnalysisRule;
import com.lorbezo.requirement.uml2.preferences.AnalysisTable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The rule tables edited on the preference page of the running workbench. */
public class PreferencePageTest {

	private static final String PAGE = "com.lorbezo.requirement.uml2.preferences.PreferencePage";

	private PreferenceDialog dialog;

	private TabFolder open() {
		dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				PAGE, null, null);
		// Without this, open would block until the dialog closed, and the test could not reach the
		// widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return (TabFolder) find(dialog.getShell(), control -> control instanceof TabFolder);
	}

	private static Composite tab(TabFolder tabFolder, int index) {
		return (Composite) tabFolder.getItem(index).getControl();
	}

	private static Table table(Composite tab) {
		return (Table) tab.getChildren()[0];
	}

	/** The cell editor of a row and column: the table's editors, row by row. */
	private static Text editor(Table table, int row, int column) {
		// This assumes the table's children are exactly its editors, one per cell, in row-major
		// order. For example, row 2, column 1 of a three-column table is child 2*3+1 = 7.
		return (Text) table.getChildren()[row * table.getColumnCount() + column];
	}

	/** The first control under root that the test accepts, depth first. */
	private static Control find(Control root, Predicate<Control> test) {
		// A control that is not a Composite has no children to search. The root itself is never
		// tested, only what lies under it.
		for (Control control : root instanceof Composite ? ((Composite) root).getChildren() : new Control[0]) {
			Control found = test.test(control) ? control : find(control, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses the button under root that has this label or data. */
	private static void press(Control root, Object key) {
		// Matching on the button's data as well as its text lets the OK button be found by
		// IDialogConstants.OK_ID. If no button matches, find returns null and this call throws
		// NullPointerException.
		find(root, control -> control instanceof Button
				&& (key.equals(((Button) control).getText()) || key.equals(control.getData())))
				.notifyListeners(SWT.Selection, new Event());
	}

	private static List<String> column(Table table, int column) {
		List<String> texts = new ArrayList<String>();
		for (int row = 0; row < table.getItemCount(); row++) {
			texts.add(table.getItem(row).getText(column));
		}
		return texts;
	}

	@AfterEach
	public void close() throws Exception {
		// The shell is null once the dialog has closed, as it has after OK, so close is then
		// skipped.
		if (dialog != null && dialog.getShell() != null) {
			dialog.close();
		}
		InstanceScope.INSTANCE.getNode("com.lorbezo.requirement.uml2").clear();
	}

	@Test
	public void editsEveryTabAndStoresTheRowsOnOk() {
		TabFolder tabFolder = open();
		assertEquals(5, tabFolder.getItemCount());
		for (int index = 0; index < tabFolder.getItemCount(); index++) {
			Table table = table(tab(tabFolder, index));
			// Column 1 of row 0; text typed into an editor must show in the table item at once,
			// before OK is pressed.
			Text editor = editor(table, 0, 1);
			editor.setText("Edited " + index);
			assertEquals("Edited " + index, table.getItem(0).getText(1));
		}
		// Tab index 2 holds the analysis table, whose column 2 is compared below with each stored
		// rule's target type.
		Composite analysis = tab(tabFolder, 2);
		Table table = table(analysis);
		List<String> defaults = column(table, 2);
		assertEquals(10, defaults.size());

		press(analysis, "Add");
		assertEquals(11, table.getItemCount());
		editor(table, 10, 2).setText("Added");
		table.getItem(1).setChecked(true);
		press(analysis, "Up");
		assertEquals(List.of(defaults.get(1), defaults.get(0)), column(table, 2).subList(0, 2));
		table.getItem(9).setChecked(true);
		press(analysis, "Down");
		assertEquals(List.of("Added", defaults.get(9)), column(table, 2).subList(9, 11));
		// If d0…d9 are the defaults, the rows here are d1, d0, d2…d8, Added, d9. The expected list
		// holds only if neither move left a row checked, so checking rows 0 and 2 removes d1 and
		// d2 and leaves nine rows.
		table.getItem(0).setChecked(true);
		table.getItem(2).setChecked(true);
		press(analysis, "Delete");
		assertEquals(9, table.getItemCount());
		editor(table, 8, 2).setText("Moved and edited");

		// Pressing OK stores the rows; the result is then read back through AnalysisTable rather
		// than from the widgets.
		press(dialog.getShell(), IDialogConstants.OK_ID);
		List<String> stored = new ArrayList<String>();
		for (AnalysisRule rule : AnalysisTable.getInstance().getAnalysisRules()) {
			stored.add(rule.getTargetType());
		}
		// After the delete, row 8 holds the moved d9 under its new text, so the stored order is
		// d0, d3…d8, Added, Moved and edited.
		List<String> expected = new ArrayList<String>(defaults.subList(3, 9));
		expected.add(0, defaults.get(0));
		expected.addAll(List.of("Added", "Moved and edited"));
		assertEquals(expected, stored);
	}

	@Test
	public void restoreDefaultsShowsTheShippedRowsAgainStillEditable() {
		TabFolder tabFolder = open();
		Composite analysis = tab(tabFolder, 2);
		Table table = table(analysis);
		List<String> defaults = column(table, 2);
		table.getItem(0).setChecked(true);
		press(analysis, "Delete");
		// The Restore Defaults button is found by its label, mnemonic ampersand included.
		press(dialog.getShell(), "Restore &Defaults");
		assertEquals(defaults, column(table, 2));
		// Restoring must rebuild one editor per cell, so ten rows of three columns give thirty
		// children.
		assertEquals(10 * 3, table.getChildren().length);
		editor(table, 3, 2).setText("Edited after restore");
		assertEquals("Edited after restore", table.getItem(3).getText(2));
	}
}
