package callera.sw.app.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import callera.app.ToolsetConfig;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.datatypes.filepath.FilePathEditor;
import callera.app.comp.datatypes.selection.DropdownMappedSelectionEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.lnf.Theme;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.datatypes.Types;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;

/**
 * Preferences page for the workspace folder, the Android builds path and the asset resize method.
 * Any edit fires the APPLY button event on the page.
 */
public class GeneralPage extends BaseOptionPage
{
	private static final Logger log = Logger.getLogger(GeneralPage.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	private PropertiesSheetSupport props;
	private JComboBox<String> workspaceChooser;
	private JPanel wholder;
	
	/**
	 * A workspace selection to change the workspace to, empty "" if default dir.
	 */
	private String workspaceSelection;

	public GeneralPage(String name, Icon icon)
	{
		super(name, icon);
	}
	
	@Override
	public void initComponents()
	{
		super.initComponents();
		add(createPage(this), BorderLayout.CENTER);
	}

	@SuppressWarnings("unchecked")
	private JPanel createPage(AbstractDialogPage page)
	{
		var panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, Config.instance().getMap());
		props.useProxy();
		var builder = props.build();
		
		DropdownMappedSelectionEditor.getBuilder(Types._BoolSelection);
		PropertiesSheetBuilder.FieldBuilder.BuilderProvider<DropdownMappedSelectionEditor.Builder<Integer>> intChooser = DropdownMappedSelectionEditor.getBuilder(Types._IntSelection);
		
		// Workspace

		builder.header(lang.get("prefs.gen.workspace.title"));
		
		wholder = new JPanel(new BorderLayout());
		wholder.setBackground(panel.getBackground());
		
		refreshWorkspaceChooser(page);
		
		panel.addGenericRow("Workspace", wholder);
		panel.finishBlock();
		
		// In legacy mode the field is bound to the CoreConfig id, and save() then copies that
		// value into LocationProvider.
		String androidBuildsFieldId = Locations.WS_ANDROID_BUILDS.sessionKey();
		
		// if we're still on legacy paths mode, make sure the property still is in sync with the current workspace location
		if (!Locations.USE_NEW_PATHS)
			androidBuildsFieldId = CoreConfig.ANDROID_BUILDS_PATH.id;
		
		// @formatter:off
		builder.header("Android Builds Path")
			.field(androidBuildsFieldId)
			.label("Path")
			.hint("This path should be fairly short to avoid exceeding the max file path length.<br/>This path plus the name of your game shouldn't exceed 70 characters.")
			._editor(Types._FilePath, FilePathEditor.Builder.class)
				.onlyDirectories()
				.startFromSelected()
				.validate(f -> f.getAbsolutePath().length() < 70)
				.add()
				.header(lang.get("prefs.gen.asset.title"))
				.field(ToolsetConfig.RESIZE_METHOD.id)
				.label(lang.get("prefs.gen.asset.resize"))
				._editor(intChooser)
					.option(lang.get("prefs.gen.asset.resize1"), 0)
					.option(lang.get("prefs.gen.asset.resize2"), 1)
					.option(lang.get("prefs.gen.asset.resize3"), 2)
					.add()
				.finish();
		// @formatter:on
		
		props.addPropertyChangeListener(e -> page.fireButtonEvent(3301, "APPLY"));
		
		panel.addFinalRow(new JLabel());
		
		return panel;
	}

	public void refresh()
	{
		props.refreshAllFields();
	}
	
	/**
	 * Refreshes the workspace chooser.
	 */
	@SuppressWarnings("unchecked")
	public void refreshWorkspaceChooser(AbstractDialogPage page)
	{
		if (wholder == null)
			return; // set later
		
		// The holder is rebuilt from scratch on every call, including from the chooser's own
		// listener, so old widgets must go first.
		wholder.removeAll();
		
		// if a project is running we can't do this, show a warning
		if (!ProjectManager.noProjectOpened())
		{
			wholder.add(UI.createLabel(lang.get("prefs.gen.workspace.msg")));
			
			return;
		}
		
		// With new paths the holder stays empty and no chooser is shown.
		if (Locations.USE_NEW_PATHS)
			return;
		
		var locationInfo = Locations.readLegacyWorkspaceLocation();
		// A "global.workdir" entry in the raw global prefs wins over the read workspace dir.
		var currentFolder = locationInfo.rawGlobalPrefs().getOrDefault("global.workdir", locationInfo.workspaceDir());

		// Seeds the pending selection with the current folder on the first call, or after
		// clearWorkspaceSelection().
		if (workspaceSelection == null)
			workspaceSelection = currentFolder;
		
		var choices = new ArrayList<String>();
		int index = 0;

		var home = LocationProvider.DefaultLocations.getFile(Locations.USER_HOME).getAbsoluteFile();
		var installDir = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER).getAbsoluteFile();
		
		choices.add(LocationProvider.DefaultLocations.getLocation(Locations.USER_HOME)); // user's home
		
		var oldDir = new File(currentFolder).getAbsoluteFile();
		var selectedDir = new File(workspaceSelection).getAbsoluteFile();
		
		// Home is always entry 0. The current folder becomes entry 1 only when it is a different
		// directory.
		if (!oldDir.equals(home))
			choices.add(currentFolder);
		
		// The selected dir might be a dir one of the above 2, in which case the index should update.
		
		if (selectedDir.equals(home))
			index = 0;
		else if (selectedDir.equals(oldDir))
			index = 1;
		else
		{
			// Otherwise add the workspaceSelection dir into the pulldown and select it.
			choices.add(workspaceSelection);
			// The selection sits right after whatever was added above. If the current folder
			// equals home, the list is [home, selection, choose] and the index is 1. Otherwise it
			// is [home, current, selection, choose] and the index is 2.
			index = 1;
			
			if (choices.size() > 2)
				index = 2;
		}

		// The "choose folder" entry is always last. The listener recognises it by its text.
		choices.add(lang.get("globals.choosef"));
		
		workspaceChooser = new JComboBox<>(choices.toArray(new String[choices.size()]));
		// Set before the listener is attached, so building the box fires no APPLY.
		workspaceChooser.setSelectedIndex(index);
		
		workspaceChooser.addActionListener(e ->
		{
			// Allow moving / selecting a new workspace
			var selection = (String) workspaceChooser.getSelectedItem();
			
			log.debug(selection);
			// Fires on every pick, even when the same entry is chosen again.
			page.fireButtonEvent(3301, "APPLY");
			
			if (selection.equals(lang.get("globals.choosef")))
			{
				var newDir = Prompt.showOpenFolderChooser(lang.get("globals.choosef"));
				
				// A cancelled chooser leaves the selection unchanged. The install dir maps to "",
				// which the check below turns into a warning.
				if (newDir != null)
					workspaceSelection = newDir.equals(installDir) ? "" : newDir.getAbsolutePath();
			}
			else
				workspaceSelection = selection;
			
			// Writability probe: create and delete a "temp" subfolder. If that folder already
			// exists it is kept and only checked for write access.
			var tempFile = new File(workspaceSelection + File.separator + "temp");
			var check = tempFile.mkdir();
			if (check)
				FileHelper.delete(tempFile);
			else
				check = tempFile.isDirectory() && tempFile.canWrite();
			
			if (!check || workspaceSelection.isEmpty())
			{
				MessageDialog.showWarningDialog(lang.get("prefs.gen.workspace.dg1"), lang.get("prefs.gen.workspace.dg2"));
				workspaceSelection = LocationProvider.DefaultLocations.getLocation(Locations.USER_HOME);
			}

			// Replaces this combo box with a new one, so this listener goes away with the old box.
			refreshWorkspaceChooser(page);
		});
		
		wholder.add(workspaceChooser, BorderLayout.CENTER);
		
		var viewButton = new GroupButton(0);
		viewButton.setText(lang.get("prefs.gen.workspace.view"));
		// Opens the workspace read at refresh time, not the pending selection. Non-root styles add
		// "/stencylworks".
		viewButton.addActionListener(e -> FileHelper.revealInExplorer(locationInfo.workspaceDir() + (locationInfo.style().isRoot() ? "": "/stencylworks"), FileHelper.RevealAction.OPEN));

		wholder.add(viewButton, BorderLayout.EAST);

		wholder.revalidate();
		wholder.repaint();
	}
	
	/**
	 * @return <i>any</i> changed workspace dir, even if it matches the old one, so make sure if it didn't actually change,
	 *         it is reset to {@code null}.
	 */
	public String getWorkspaceSelection()
	{
		// Null until a refresh seeds it, or after clearWorkspaceSelection().
		return workspaceSelection;
	}
	
	public void clearWorkspaceSelection()
	{
		workspaceSelection = null;
	}

	public void save()
	{
		// Must run first: in legacy mode the line below reads ANDROID_BUILDS_PATH, which only
		// holds the edited path once the changes are applied.
		props.applyChanges();
		
		// If in legacy mode, due legacy workspace reading, we need to tell callera.core about the new paths as well.
		
		if (!Locations.USE_NEW_PATHS)
		{
			LocationProvider.define(Locations.WS_ANDROID_BUILDS.key(), CoreConfig.ANDROID_BUILDS_PATH.get());
			
			// update legacy workspace location
			if (workspaceSelection != null)
				Locations.writeLegacyWorkspaceLocation(getWorkspaceSelection());
		}
	}
}
