/*
 * Builds a workbench preference page with one tab per PreferenceTable, each showing an editable
 * checkbox table whose rows come from the preference service. createContents calls createTab for
 * each table. createTab records the table in prefTableToSWTTable, loads its rows through
 * initializeTableContents, and overlays Text editors through associateEditors. The Up, Down,
 * Delete and Add buttons change rows and then rebuild the editors. performOk reads the SWT tables
 * back into the instance-scope node, and performDefaults reloads every mapped table from the
 * default scope.
 */
package com.lorbezo.requirement.uml2.preferences;

import com.lorbezo.requirement.uml2.Activator;
import com.lorbezo.requirement.uml2.IHelpContextIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class represents a preference page that is contributed to the
 * Preferences dialog. Each {@link PreferenceTable} is shown as an editable
 * table in its own tab.
 * <p>
 * The table contents are stored in the instance scope preferences of the
 * plug-in.
 */
public class PreferencePage extends org.eclipse.jface.preference.PreferencePage
		implements IWorkbenchPreferencePage {

	private TabFolder tabFolder;
	/**
	 * Key suffix under which each table stores its row count; the row keys share the same prefix.
	 */
	protected static final String SIZE = "size";
	/**
	 * Filled by createTab; performOk and performDefaults walk only the tables registered here.
	 */
	protected Map<PreferenceTable, Table> prefTableToSWTTable = new HashMap<PreferenceTable, Table>();

	public PreferencePage() {
		super();		
	}

	/**
	 * @param title
	 */
	public PreferencePage(String title) {

		super(title);
	}

	/**
	 * @param title
	 * @param image
	 */
	public PreferencePage(String title, ImageDescriptor image) {

		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, IHelpContextIds.UML2_PREFERENCE_PAGE);
		
		// The tab folder must exist before createTab runs, because each tab and its composite are
		// created as children of it.
		tabFolder = new TabFolder(parent, SWT.NONE);
		
		// Tabs appear in the order these tables are created.
		ModelImportTable modelImportTable = new ModelImportTable();
		createTab(modelImportTable);
		ElementDropTable elementDropTable = new ElementDropTable();
		createTab(elementDropTable);
		AnalysisTable analysisTable = new AnalysisTable();
		createTab(analysisTable);
		AttributeMappingTable attributeMappingTable = new AttributeMappingTable();
		createTab(attributeMappingTable);
		FormatTable formatTable = new FormatTable();
		createTab(formatTable);
		applyDialogFont(tabFolder);
		return tabFolder;
	}

	@Override
	public boolean performOk() {

		// make sure that the preferences are saved to disk
		IScopeContext context = new InstanceScope();
		// The node is named after the bundle's symbolic name, so every table writes into one
		// shared instance-scope node.
		IEclipsePreferences node = context.getNode(Activator.getDefault()
				.getBundle().getSymbolicName());
		for (Entry<PreferenceTable, Table> entry : this.prefTableToSWTTable
				.entrySet()) {
			PreferenceTable prefTable = entry.getKey();
			Table table = entry.getValue();
			// A table with title T writes its size under com.lorbezo.requirement.uml2.T.size and
			// each cell under the same prefix plus column name and row index.
			String prefix = "com.lorbezo.requirement.uml2." + prefTable.getTitle()+"."; //TODO: solve the redundency by introducing a method
			// The count comes from the SWT table, which the button handlers and the Text editors
			// keep current, so rows deleted or added in the UI are reflected here.
			int size = table.getItemCount();
			node.putInt(prefix+ SIZE, size);
			for (int i = 0; i < size; i++) {
				for (int columnIndex = 0; columnIndex < prefTable.getColumns().length; columnIndex++) {
					// For column c and row 0 the key is the prefix followed by c.0, and the value
					// is the item's current text for that column.
					node.put(prefix+prefTable.getColumns()[columnIndex]+"."+i
							, table.getItem(i).getText(columnIndex));
				}

			}

		}
		try {
			// Writing to the node only changes it in memory, and flush persists it; a failed flush
			// makes the page report failure by returning false.
			node.flush();
		} catch (BackingStoreException e) {
			return false;
		}

		return true;
	}

	/**
	 * This method is used to set UI controls to default values.
	 */
	@Override
	protected void performDefaults() {
		// Populate the UI controls with default values
		IPreferencesService preferencesService = Platform
				.getPreferencesService();
		// A single DefaultScope context makes initializeTableContents read factory values rather
		// than the stored user values.
		IScopeContext[] contexts = new IScopeContext[] { new DefaultScope() };
		for (Entry<PreferenceTable, Table> entry : this.prefTableToSWTTable
				.entrySet()) {
			PreferenceTable prefTable = entry.getKey();
			Table table = entry.getValue();
			initializeTableContents(prefTable, table, contexts);
			// The rows were rebuilt, so the old editors no longer sit on live items and must be
			// recreated.
			associateEditors(table, prefTable);
			// A null order removes any custom lookup order on the size key, leaving the service's
			// normal order in place.
			preferencesService.setDefaultLookupOrder(
					"com.lorbezo.requirement.uml2",
					"com.lorbezo.requirement.uml2."+prefTable.getName()+"."+SIZE, null);
		}
		// The following method call is needed to indicate when the defaults
		// change
		super.performDefaults();
	}

	protected TabItem createTab(PreferenceTable prefTable) {
		TabItem tab = new TabItem(tabFolder, SWT.NONE);
		tab.setText(prefTable.getTabTitle());
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new GridLayout());

		// create table
		Table table = new Table(composite, SWT.CHECK | SWT.BORDER
				| SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		// The table is registered before its contents are loaded, so the save and reset paths see
		// it even if loading yields no rows.
		this.prefTableToSWTTable.put(prefTable, table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 400;
		gridData.widthHint = 400;
		table.setLayoutData(gridData);

		// create columns
		List<TableColumn> columns = new ArrayList<TableColumn>();
		for (int columnIndex = 0; columnIndex < prefTable.getColumns().length; columnIndex++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(prefTable.getHeaders()[columnIndex]);
			columns.add(column);
		}
		this.initializeTableContents(prefTable, table, null);
		this.associateEditors(table, prefTable);

		// Columns are packed after the rows are filled, so each width fits both the header and the
		// loaded text.
		for (TableColumn column : columns) {
			column.pack();
		}
		
		this.createButtons(composite, table, prefTable);
		
		tab.setControl(composite);
		return tab;
	}

	protected void initializeTableContents(PreferenceTable prefTable, Table table, IScopeContext[] contexts) {
		// Both the item data and the items themselves are dropped, so a reload never appends to
		// old rows.
		table.clearAll();
		table.removeAll();
		table.pack(true);

		// Only the exact case of one DefaultScope context counts as a reset; null contexts read
		// through the service's normal lookup order.
		boolean initializeFromDefaultScope = contexts != null
				&& contexts.length == 1
				&& contexts[0] instanceof DefaultScope;
		String[] defaultFirstLookupOrder = new String[] { "default",
				"configuration", "instance", "project" };

		IPreferencesService preferencesService = Platform
				.getPreferencesService();
		String sizeKey = "com.lorbezo.requirement.uml2."+prefTable.getName()+"."+SIZE;
		// A DefaultScope context combined with a lookup order that puts "default" last would not
		// read the defaults, so the order is switched to default-first just for this read.
		if (initializeFromDefaultScope) // default scope default lookup order is
										// "default", which is contradictory to
										// each other hence the conditional
										// check
			preferencesService.setDefaultLookupOrder(
					"com.lorbezo.requirement.uml2",
					sizeKey, defaultFirstLookupOrder);
		// A missing size gives -1, so the loop below creates no rows; for a size of 3, rows 0 to 2
		// are read.
		int size = preferencesService.getInt("com.lorbezo.requirement.uml2",
				sizeKey, -1, contexts);
		if (initializeFromDefaultScope) {
			// The temporary order is removed straight after the read, so later lookups elsewhere
			// use the usual order.
			preferencesService.setDefaultLookupOrder(
					"com.lorbezo.requirement.uml2",
					sizeKey, null);
		}
		for (int i = 0; i < size; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			for (int columnIndex = 0; columnIndex < prefTable.getColumns().length; columnIndex++) {
				// For a table named n, column c and row 2 the key is
				// com.lorbezo.requirement.uml2.n.c.2, matching PreferenceTable.getKey.
				String key = "com.lorbezo.requirement.uml2."+prefTable.getName()+"."+prefTable.getColumns()[columnIndex]+"."+i;
				if (initializeFromDefaultScope) {
					preferencesService.setDefaultLookupOrder(
							"com.lorbezo.requirement.uml2", key,
							defaultFirstLookupOrder);
				}
				// A missing cell becomes an empty string, so the row still appears with a blank
				// column.
				String textAtColumn = preferencesService.getString(
						"com.lorbezo.requirement.uml2", key,
						"", contexts);
				if (initializeFromDefaultScope) {
					preferencesService.setDefaultLookupOrder(
							"com.lorbezo.requirement.uml2",
							key, null);
				}
				item.setText(columnIndex, textAtColumn);
			}

		}
		table.pack(true);
	}

	/**
	 * Each handler rebuilds the editors and repacks the table after changing rows, since editors
	 * are bound to specific TableItems.
	 */
	protected void createButtons(Composite composite,
			final Table tableBindings, final PreferenceTable prefTable) {
		Composite buttonBar = new Composite(composite, SWT.NONE);
		// Four columns give each of the four buttons its own cell on a single row.
		buttonBar.setLayout(new GridLayout(4, false));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = 132096;
		buttonBar.setLayoutData(gridData);

		Button upButton = new Button(buttonBar, SWT.PUSH);
		gridData = new GridData();
		int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		upButton.setText("Up");
		// The button is at least the standard dialog button width, widened to its text if that is
		// longer, and then padded by 5 pixels.
		gridData.widthHint = Math.max(widthHint,
				upButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x) + 5;
		upButton.setLayoutData(gridData);
		upButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(SelectionEvent event) {
				// Only the first checked row is moved; any other checked rows are ignored.
				Integer selected = null;
				TableItem[] items = tableBindings.getItems();
				for (int i = 0; i < items.length; i++) {
					TableItem tableItem = items[i];
					boolean checked = tableItem.getChecked();
					if (checked) {
						selected = i;
						break;
					}
				}
				// Row 0 cannot move up; a checked row 2 swaps with row 1.
				if (selected != null && selected > 0) {
					move(tableBindings, selected, selected - 1);
					associateEditors(tableBindings, prefTable);
					tableBindings.pack(true);
				}
			}

			public void widgetSelected(final SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
		Button downButton = new Button(buttonBar, SWT.PUSH);
		gridData = new GridData();
		widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		downButton.setText("Down");
		gridData.widthHint = Math.max(widthHint,
				downButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x) + 5;
		downButton.setLayoutData(gridData);
		downButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(final SelectionEvent e) {
				Integer selected = null;
				TableItem[] items = tableBindings.getItems();
				for (int i = 0; i < items.length; i++) {
					TableItem tableItem = items[i];
					boolean checked = tableItem.getChecked();
					if (checked) {
						selected = i;
						break;
					}
				}
				// The last row cannot move down, and with no checked row nothing happens.
				if (selected != null && selected < items.length - 1) {
					move(tableBindings, selected, selected + 1);
					associateEditors(tableBindings, prefTable);
					tableBindings.pack(true);
				}
			}

			public void widgetSelected(final SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
		Button deleteButton = new Button(buttonBar, SWT.PUSH);
		gridData = new GridData();
		widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		deleteButton.setText("Delete");
		gridData.widthHint = Math.max(widthHint,
				deleteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x) + 5;
		deleteButton.setLayoutData(gridData);
		deleteButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(final SelectionEvent e) {
				List<Integer> indicesToBeRemoved = new ArrayList<Integer>();
				TableItem[] items = tableBindings.getItems();
				// Every checked row is collected, unlike Up and Down, which act on the first only.
				for (int i = 0; i < items.length; i++) {
					TableItem tableItem = items[i];
					boolean checked = tableItem.getChecked();
					if (checked) {
						indicesToBeRemoved.add(i);
					}
				}
				// remove from the last index so earlier indices stay valid
				for (int k = indicesToBeRemoved.size() - 1; k >= 0; k--) {
					tableBindings.remove(indicesToBeRemoved.get(k));
				}
				associateEditors(tableBindings, prefTable);
				tableBindings.pack(true);
			}

			public void widgetSelected(final SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
		Button addButton = new Button(buttonBar, SWT.PUSH);
		gridData = new GridData();
		widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		addButton.setText("Add");
		gridData.widthHint = Math.max(widthHint,
				addButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x) + 5;
		addButton.setLayoutData(gridData);
		addButton.addSelectionListener(new SelectionListener() {
			public final void widgetDefaultSelected(final SelectionEvent e) {
				// The new row starts empty, and rebuilding the editors gives it Text fields to
				// type into.
				new TableItem(tableBindings, SWT.NONE);
				associateEditors(tableBindings, prefTable);
				tableBindings.pack(true);
			}

			public void widgetSelected(final SelectionEvent e) {
				widgetDefaultSelected(e);
			}
		});
	}

	/**
	 * Swaps rows i and j by copying their texts and recreating both items, so the rebuilt rows
	 * hold text but not check state.
	 */
	protected void move(Table table, int i, int j) {
		TableItem itemI = table.getItems()[i];
		List<String> iValues = new ArrayList<String>();
		for (int index = 0; index < table.getColumns().length; index++) { //TODO: use getColumnCount()
			iValues.add(itemI.getText(index));
		}

		// itemJ is fetched before itemI is disposed, so it still refers to the right row after the
		// indices shift.
		TableItem itemJ = table.getItems()[j];
		List<String> jValues = new ArrayList<String>();
		for (int index = 0; index < table.getColumns().length; index++) {
			jValues.add(itemJ.getText(index));
		}

		// Disposing row i and inserting at i restores its position; with i=2 and j=1 the new row 2
		// gets row 1's texts, then row 1 is replaced with row 2's old texts.
		itemI.dispose();
		TableItem newItemI = new TableItem(table, SWT.NONE, i);
		for (int index = 0; index < jValues.size(); index++) {
			newItemI.setText(index, jValues.get(index));
		}

		itemJ.dispose();
		TableItem newItemJ = new TableItem(table, SWT.NONE, j);
		for (int index = 0; index < iValues.size(); index++) {
			newItemJ.setText(index, iValues.get(index));
		}
	}

	/**
	 * Holds the editors of all tabs together; associateEditors removes only those whose Text
	 * belongs to the table it rebuilds.
	 */
	protected List<TableEditor> tableEditors = new ArrayList<TableEditor>();

	protected void associateEditors(final Table table,
			final PreferenceTable prefTable) {
		// The editor list is shared by every tab, so each call disposes only the editors of this
		// table before building new ones for it.
		for (Iterator<TableEditor> iterator = this.tableEditors.iterator(); iterator.hasNext();) {
			TableEditor tableEditor = iterator.next();
			if (tableEditor.getEditor().getParent() == table) {
				tableEditor.getEditor().dispose();
				tableEditor.dispose();
				iterator.remove();
			}
		}
		// One Text editor is created for every cell, so a table with 3 rows and 2 columns gets 6
		// editors.
		for (int i = 0, items = table.getItems().length; i < items; i++)
			for (int columnIndex = 0; columnIndex < prefTable.getColumns().length; columnIndex++) {
				final TableEditor editor = new TableEditor(table);
				this.tableEditors.add(editor);
				Text text = new Text(table, SWT.NONE);
				// The Text starts with the cell's current value, so reopening editors after a move
				// or reload shows the stored text.
				text.setText(table.getItems()[i].getText(columnIndex));
				editor.grabHorizontal = true;
				editor.setEditor(text, table.getItems()[i], columnIndex);
				final int fIndex = columnIndex;
				// Each keystroke is copied into the underlying TableItem, which is where performOk
				// reads the values from.
				text.addModifyListener(new ModifyListener() {
					public void modifyText(final ModifyEvent e) {
						Text text = (Text) editor.getEditor();
						editor.getItem().setText(fIndex, text.getText());

					}
				});
			}
	}

	/**
	 * No workbench state is needed, since the tables load when createContents runs.
	 */
	public void init(IWorkbench workbench) {

	}

}
