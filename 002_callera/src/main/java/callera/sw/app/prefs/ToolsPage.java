package callera.sw.app.prefs;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.app.comp.datatypes.filepath.FilePathEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.lnf.Theme;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.datatypes.Types;
import callera.sw.core.platform.android.AndroidToolchain;

/**
 * Preferences page for the tools' folders: the Android SDK and NDK paths, and the downloads of
 * the Android SDK's packages and NDK into them. What the page keeps counts from the next Android
 * check on. Any edit fires the APPLY button event on the page.
 */
public class ToolsPage extends BaseOptionPage
{
	private PropertiesSheetSupport props;

	public ToolsPage(String name, Icon icon)
	{
		super(name, icon);
	}

	@Override
	public void initComponents()
	{
		super.initComponents();
		add(createPage(this), BorderLayout.CENTER);
	}

	private JPanel createPage(AbstractDialogPage page)
	{
		var panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, Config.instance().getMap());
		props.useProxy();

		// In legacy mode the fields are bound to the CoreConfig ids, and save() then copies their
		// values into LocationProvider.
		String sdkFieldId = Locations.USE_NEW_PATHS ? AndroidToolchain.ANDROID_SDK_PATH.sessionKey() : CoreConfig.CUSTOM_ANDROID_SDK_PATH.id;
		String ndkFieldId = Locations.USE_NEW_PATHS ? AndroidToolchain.ANDROID_NDK_PATH.sessionKey() : CoreConfig.CUSTOM_ANDROID_NDK_PATH.id;

		// @formatter:off
		props.build()
			.header("Android SDK")
			.field(sdkFieldId)
			.label("SDK Path")
			._editor(Types._FilePath, FilePathEditor.Builder.class)
				.onlyDirectories()
				.startFromSelected()
				.add()
			.field(ndkFieldId)
			.label("NDK Path")
			._editor(Types._FilePath, FilePathEditor.Builder.class)
				.onlyDirectories()
				.startFromSelected()
				.add()
			.finish();
		// @formatter:on

		props.addPropertyChangeListener(e -> page.fireButtonEvent(3301, "APPLY"));

		var download = new JButton("Download");
		download.addActionListener(e -> showDownloads());
		panel.addGenericRow("Downloads", download);
		panel.finishBlockNoFill();

		panel.addFinalRow(new JLabel());

		return panel;
	}

	/**
	 * Keeps the paths set on the page, then offers the repository's packages; the download
	 * installs the SDK into the SDK path and sets the NDK path to the NDK it unpacks.
	 */
	private void showDownloads()
	{
		save();
		var dialog = new AndroidToolchain.AndroidDownloadsDialog();
		dialog.setDownloadsFinishedCallback(() ->
		{
			if (!Locations.USE_NEW_PATHS)
			{
				CoreConfig.CUSTOM_ANDROID_SDK_PATH.set(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_SDK_PATH));
				CoreConfig.CUSTOM_ANDROID_NDK_PATH.set(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_NDK_PATH));
			}
			SwingUtilities.invokeLater(this::refresh);
		});
		dialog.fetchVersions();
		dialog.setVisible(true);
	}

	public void refresh()
	{
		props.refreshAllFields();
	}

	public void save()
	{
		props.applyChanges();

		// In legacy mode the locations are defined from the CoreConfig values, as at the start.
		if (!Locations.USE_NEW_PATHS)
		{
			LocationProvider.define(AndroidToolchain.ANDROID_SDK_PATH.key(), CoreConfig.CUSTOM_ANDROID_SDK_PATH.get());
			LocationProvider.define(AndroidToolchain.ANDROID_NDK_PATH.key(), CoreConfig.CUSTOM_ANDROID_NDK_PATH.get());
		}
	}
}
