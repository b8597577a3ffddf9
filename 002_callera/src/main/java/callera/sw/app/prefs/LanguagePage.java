/*
 * Builds a preferences page with two dropdowns, one listing the available languages by display
 * name and one switching language debug mode on or off. The selections are snapshotted when the
 * page is built, so requiresRestart can compare against them. applyChanges writes both values to
 * CoreConfig, and revertChanges resets the widgets from the loaded pack and the stored config.
 * updatePacks fetches a language list, saves it, then runs a background task that downloads,
 * unzips and deletes one archive per non-English code.
 */
package callera.sw.app.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.log4j.Logger;

import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.io.Loader;
import callera.core.loc.LanguagePack;
import callera.core.util.net.DownloadHelper;
import callera.sw.app.main.SW;

public class LanguagePage extends BaseOptionPage
{
	private static final Logger log = Logger.getLogger(LanguagePage.class);
	private static final LanguagePack lang = LanguagePack.get();
	
    /**
     * Sorts names alphabetically but puts English first, so "German", "English", "French" come out
     * as English, French, German; two English names compare as 0, which lets the TreeSet keep just
     * one.
     */
    public static final Comparator<String> englishFirstComparator = (name1, name2) -> 
    {
	    if(Locale.ENGLISH.getDisplayLanguage().equals(name1) && Locale.ENGLISH.getDisplayLanguage().equals(name2))
	    {
	    	return 0;
	    }
	    
	    if(Locale.ENGLISH.getDisplayLanguage().equals(name1))
	    {
	    	return -1;
	    }
	    
	    if(Locale.ENGLISH.getDisplayLanguage().equals(name2))
	    {
	    	return 1;
	    }
	    
	    return new CompareToBuilder()
	    	.append(name1, name2)
	    	.toComparison();
    };	
    
    // Language stuff
	private JComboBox<String> languageChooser;
	private JComboBox<String> languageModeChooser;
	private final boolean updateLanguagePack = false;
	private String initialLanguageSelection;
	private boolean initialDebugModeSelection;

	public LanguagePage(String name, Icon icon)
	{
		super(name, icon);
	}
	
	@Override
	public void initComponents()
	{
		super.initComponents();
		add(createLanguagePage(this), BorderLayout.CENTER);
	}
	
	/**
	 * Language pane.
	 */
	private JPanel createLanguagePage(AbstractDialogPage page)
	{
		var languageChooserPanel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		languageChooserPanel.addHeader(lang.get("prefs.lang.choose"));
		
		Collection<String> languages = getLanguages();
		
		languageChooser = new JComboBox<>(languages.toArray(new String[languages.size()]));
		UI.applyTheme(languageChooser);
		
		// Preselects the language of the currently loaded pack, so the snapshot taken below
		// matches the active language.
		languageChooser.setSelectedItem(lang.getLanguageName());
		// Any change in the selection fires the page's APPLY button event.
		languageChooser.addItemListener(e -> page.fireButtonEvent(3301, "APPLY"));
		
		languageChooserPanel.addGenericRow(languageChooser);
		languageChooserPanel.finishBlock();
		languageChooserPanel.startBlock();
		
		languageChooserPanel.addHeader(lang.get("prefs.lang.debug.title"));
		languageModeChooser = new JComboBox<>(new String[] {lang.get("prefs.lang.debug.normal"), lang.get("prefs.lang.debug.debug") });
		UI.applyTheme(languageModeChooser);
		// Index 0 means normal and index 1 means debug; isLanguageDebugMode relies on this order.
		languageModeChooser.setSelectedIndex(CoreConfig.LANGUAGE_DEBUG.get() ? 1 : 0);
		languageModeChooser.addItemListener(e -> page.fireButtonEvent(3301, "APPLY"));
		
		languageChooserPanel.addGenericRow(languageModeChooser);
		languageChooserPanel.addDescriptionNoSpace(lang.get("prefs.lang.debug.info"));
		languageChooserPanel.addGenericRow("", new JLabel(HTML.WRAPPED_BREAK));
		languageChooserPanel.finishBlock();
		languageChooserPanel.startBlock();
		languageChooserPanel.finishBlock();
		
		languageChooserPanel.addFinalRow(new JLabel());
		
		// set initial selection
		initialLanguageSelection = getLanguageSelection();
		initialDebugModeSelection = isLanguageDebugMode();
		
		return languageChooserPanel;
	}
	
	public String getLanguageSelection()
	{
		return (String) languageChooser.getSelectedItem();
	}
	
	public boolean isLanguageDebugMode()
	{
		return languageModeChooser.getSelectedIndex() == 1;
	}
	
	/**
	 * @return {@code true} if the language or debug mode changed and the restart dialog should be opened
	 */
	public boolean requiresRestart()
	{
		// For example, initial "English" with "French" now selected gives true, and the same
		// language with only the debug mode toggled also gives true.
		return !getLanguageSelection().equals(initialLanguageSelection) || isLanguageDebugMode() != initialDebugModeSelection;
	}
	
	public void applyChanges()
	{
		// The selected display name is turned back into a language code before it is stored.
		CoreConfig.GLOBAL_LOCALE.set(LanguagePack.getLanguageCodeFromName(getLanguageSelection()));
		CoreConfig.LANGUAGE_DEBUG.set(isLanguageDebugMode());
	}
	
	public void revertChanges()
	{
		// Restores from the loaded pack and the stored config rather than from the snapshot
		// fields.
		languageChooser.setSelectedItem(lang.getLanguageName());
		languageModeChooser.setSelectedIndex(CoreConfig.LANGUAGE_DEBUG.get() ? 1 : 0);
	}
	
	private static SortedSet<String> getLanguages()
	{
		// Because the set is ordered by the comparator, a language found in both the workspace and
		// the install folders appears only once.
		SortedSet<String> languages = new TreeSet<>(englishFirstComparator);
		
		// given priority to custom language packs
		
		List<File> both = new ArrayList<>();
		both.addAll(FileHelper.listDirs(LocationProvider.DefaultLocations.getFile(Locations.WS_LANG)));
		both.addAll(FileHelper.listDirs(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_LANG)));
		
		// if you close your workspace and don't quit, then launch and re-enter the old workspace,
		// you get duplicates. These are left out. Also, within worksapce as well
		
		for (File langDir : both)
		{
			// Each folder name is read as a language-and-country code, and the locale's display
			// name is what the dropdown shows.
			var loc = LanguagePack.getLocaleByLanguageAndCountryCode(langDir.getName());
			var langName = loc.getDisplayName();
			
			log.debug("Found " + langName + " in " + langDir);
			
			languages.add(langName);
		}
		
		// always include english
		languages.add(Locale.ENGLISH.getDisplayName());
		
		return languages;
	}
	
	/**
	 * Downloads & unpacks the language packs.
	 */
	private static void updatePacks()
	{
		try
		{
			// The trailing separator lets a code plus ".zip" be appended directly to build the
			// archive and folder paths.
			String langLocation = LocationProvider.DefaultLocations.getLocation(Locations.WS_LANG) + File.separator;

			// make sure it exists and is writable
			File langDir = new File(langLocation);
			langDir.mkdirs();
			FileHelper.makeFileWritable(langDir);
			
			String languageList = DownloadHelper.downloadString("https://translations.example/translate/getLanguageList");
			
			// An empty response counts as a failure, and the method stops before any file is
			// written.
			if (languageList.isEmpty())
			{
				MessageDialog.showErrorDialog("Failed to load language list.", "");
				return;
			}
			
			// save temporarily & copy to prevent corruption
			var localesFile = LocationProvider.DefaultLocations.getFile(Locations.WS_LANG_LOCALES);
			// The list is written to a ".temp" file and parsed there; only if that yields at least
			// one entry is it written over the real locales file, so a bad download does not
			// replace the stored list.
			var localesTemp = new File(localesFile.getAbsolutePath() + ".temp");
			
			FileHelper.writeStringToFile(localesTemp, languageList);
			
			HashMap<String, Object> locales = new HashMap<>();
			Loader.readLocalDictionary(localesTemp.getAbsolutePath(), locales, "UTF-8");
			
			if (locales.isEmpty())
			{
				MessageDialog.showErrorDialog("Failed to read locales.", "");
				return;
			}
			
			FileHelper.writeStringToFile(localesFile, languageList);
			// English is dropped only after the list is saved, so it stays in the stored file but
			// no English pack is downloaded or unpacked.
			locales.remove("en");
			
			// schedule downloads
			
			var files = new ArrayList<DownloadHelper.FileToDownload>();
			
			for (var entry : locales.entrySet())
			{
				var code = entry.getKey();
				// Adds one download per code, saved as "<code>.zip" in the language folder, with
				// the entry's value used in the progress text.
				files.add(new DownloadHelper.FileToDownload("https://translations.example/translate/exportLanguagePackByCode/" + code, lang.get("prefs.lang.update.progress", new String[] {(String) entry.getValue()}), langLocation + code + ".zip"));
			}
			
			SW.get().getApp().getPreferencesDialog().hideCurrent();
			
			// download available languages, unpack & remove archives
			
			TaskManager.runTask(new TaskDefinition("Updating Languages") {
				@Override
				public void runTask(Task task)
				{
					// All archives are downloaded before the loop below unpacks any of them.
					task.io.downloadFiles(lang.get("prefs.lang.update.progress2"), files);
					
					task.setTaskState(lang.get("prefs.lang.update.progress3"));
					
					// unpack
					
					for (var code : locales.keySet())
					{
						// For each code the target folder is created, the archive is unzipped into
						// it, and the archive is then deleted.
						new File(langLocation + code).mkdirs();
						
						task.io.unzip(new File(langLocation + code + ".zip"), new File(langLocation + code));
						task.io.delete(new File(langLocation + code + ".zip"));
					}
					
					// success message
					task.setNotifySuccessAction(() -> task.notif.showInfo(lang.get("globals.success"), lang.get("prefs.lang.update.success")));
				}
			});
		}
		catch (IOException e)
		{
			// An IOException is only logged; no dialog is shown to the user.
			log.error(e.getMessage(), e);
		}
	}
}
