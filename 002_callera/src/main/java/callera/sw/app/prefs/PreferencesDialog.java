package callera.sw.app.prefs;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.MultiplePageDialog;
import com.jidesoft.dialog.PageList;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;

import callera.app.comp.Prompt;
import callera.app.io.IconLoader;
import callera.app.main.App;
import callera.core.Config;
import callera.core.api.Choice;
import callera.core.api.fs.Locations;
import callera.core.loc.LanguagePack;

/**
 * The application's preferences: the general page (workspace, Android builds path, resize
 * method), the language page and the tools page (Android SDK and NDK). OK and Apply keep the
 * changes; a new language or workspace takes a restart, which the user is offered. Cancel puts the
 * pages back as they were.
 */
public class PreferencesDialog extends MultiplePageDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final GeneralPage generalPage;
	private final LanguagePage languagePage;
	private final ToolsPage toolsPage;

	public PreferencesDialog(Frame owner)
	{
		super(owner, lang.get("prefs.title"), true, MultiplePageDialog.LIST_STYLE);
		generalPage = new GeneralPage(lang.get("prefs.gen.title"), IconLoader.loadIcon("res/prefs/general.png"));
		languagePage = new LanguagePage(lang.get("prefs.lang.title"), IconLoader.loadIcon("res/prefs/language.png"));
		toolsPage = new ToolsPage(lang.get("prefs.tools.title"), IconLoader.loadIcon("res/prefs/tools.png"));

		PageList pages = new PageList();
		pages.append(generalPage);
		pages.append(languagePage);
		pages.append(toolsPage);
		setPageList(pages);

		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setSize(new Dimension(720, 520));
		setLocationRelativeTo(owner);
	}

	@Override
	public ButtonPanel createButtonPanel()
	{
		ButtonPanel panel = super.createButtonPanel();
		getOkButton().addActionListener(e -> apply());
		getApplyButton().addActionListener(e ->
		{
			apply();
			getCurrentPage().fireButtonEvent(ButtonEvent.DISABLE_BUTTON, ButtonNames.APPLY);
		});
		getCancelButton().addActionListener(e -> revert());
		return panel;
	}

	/**
	 * Shows the dialog with the pages up to date, and waits until it is closed.
	 */
	public void display()
	{
		if(generalPage.isInitialized())
		{
			generalPage.refresh();
			generalPage.refreshWorkspaceChooser(generalPage);
		}
		setVisible(true);
	}

	/**
	 * Shows the dialog at the tools page, where the tools' paths (the Android SDK) are set.
	 */
	public void displayToolsPage()
	{
		setCurrentPage(toolsPage);
		display();
	}

	/**
	 * Hides the dialog while what it started goes on.
	 */
	public void hideCurrent()
	{
		setVisible(false);
	}

	private void apply()
	{
		boolean restart = false;

		if(generalPage.isInitialized())
		{
			// The page gives any chosen folder, also the one in use; that is no change.
			String selection = generalPage.getWorkspaceSelection();
			if(selection != null && !Locations.USE_NEW_PATHS)
			{
				var info = Locations.readLegacyWorkspaceLocation();
				String current = info.rawGlobalPrefs().getOrDefault("global.workdir", info.workspaceDir());
				if(new File(selection).getAbsoluteFile().equals(new File(current).getAbsoluteFile()))
					generalPage.clearWorkspaceSelection();
			}
			restart = generalPage.getWorkspaceSelection() != null && !Locations.USE_NEW_PATHS;
			generalPage.save();
			generalPage.clearWorkspaceSelection();
		}

		if(languagePage.isInitialized())
		{
			restart |= languagePage.requiresRestart();
			languagePage.applyChanges();
		}

		if(toolsPage.isInitialized())
		{
			toolsPage.save();
		}

		Config.instance().save();

		if(restart && Prompt.showYesNoPrompt(lang.get("prefs.restart"), lang.get("prefs.restart.i")) == Choice.YES)
		{
			App.restart();
		}
	}

	private void revert()
	{
		if(generalPage.isInitialized())
		{
			generalPage.clearWorkspaceSelection();
			generalPage.refresh();
		}
		if(languagePage.isInitialized())
		{
			languagePage.revertChanges();
		}
		if(toolsPage.isInitialized())
		{
			toolsPage.refresh();
		}
	}
}
