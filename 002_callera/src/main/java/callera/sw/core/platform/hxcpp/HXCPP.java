/*
 * Writes hxcpp's settings file from the "hxcpp_config.xml" template, filling in the compile cache
 * settings and the Android NDK path, and puts that file's path into a build environment as
 * HXCPP_CONFIG. The settings are read from CoreConfig when the file is written, so the file shows
 * them as they were at the last writeHxcppConfig call. setup edits those same settings in a dialog
 * and saves the config on each change.
 */
package callera.sw.core.platform.hxcpp;

import java.io.IOException;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.WrapperDialog;
import callera.app.lnf.Theme;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.Template;
import callera.sw.core.platform.android.AndroidToolchain;

/**
 * hxcpp, which compiles the C++ that Haxe writes for native targets. Its settings are written
 * into .hxcpp_config.xml under WS_PREFS, which the builds' environment names; the compile cache
 * keeps compiled files between builds.
 */
public final class HXCPP
{
	/**
	 * Only static members; never instantiated.
	 */
	private HXCPP()
	{
	}

	/**
	 * Shared by writeHxcppConfig and setHxcppConfigPathInEnvironment, so the file written and the
	 * path handed to hxcpp stay the same.
	 */
	private static final String CONFIG_FILE = ".hxcpp_config.xml";

	/**
	 * The compile cache's folder: the one set, else "hxcpp-cache" in the app cache.
	 */
	private static String getCompileCacheLocation()
	{
		// A blank setting (null, empty or only spaces) falls back to the default folder.
		String loc = CoreConfig.COMPILE_CACHE_LOCATION.get();
		return StringUtils.isBlank(loc) ? LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_APPCACHE, "hxcpp-cache") : loc;
	}

	public static void writeHxcppConfig() throws IOException
	{
		// The template gets two keys: COMPILE_CACHE, which is empty when the cache is off, and
		// ANDROID_NDK.
		var ctx = new Template.TemplateContext();
		StringBuilder cache = new StringBuilder();

		// An unset value counts as disabled.
		if(Boolean.TRUE.equals(CoreConfig.COMPILE_CACHE_ENABLED.get()))
		{
			// Backslashes become forward slashes before XML escaping, so a path such as
			// C:\cache\a&b goes into the attribute as C:/cache/a&amp;b.
			cache.append("<set name=\"HXCPP_COMPILE_CACHE\" value=\"").append(StringEscapeUtils.escapeXml10(getCompileCacheLocation().replace('\\', '/'))).append("\" />");

			// 0 leaves the size to hxcpp.
			if(CoreConfig.COMPILE_CACHE_MAX_SIZE.get() instanceof Integer size && size > 0)
			{
				// Negative sizes, and a null or non-Integer value, are skipped along with 0.
				cache.append("\n\t\t<set name=\"HXCPP_CACHE_MB\" value=\"").append(size).append("\" />");
			}
		}

		ctx.put("COMPILE_CACHE", cache.toString());
		// Written whether or not the cache is on, with the same slash and escape treatment as the
		// cache path.
		ctx.put("ANDROID_NDK", StringEscapeUtils.escapeXml10(LocationProvider.DefaultLocations.getLocation(AndroidToolchain.ANDROID_NDK_PATH).replace('\\', '/')));

		FileHelper.writeStringToFile(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS, CONFIG_FILE), Template.process("hxcpp_config.xml", ctx));
	}

	/**
	 * Points hxcpp at the file writeHxcppConfig writes.
	 */
	public static void setHxcppConfigPathInEnvironment(Map<String, String> environment)
	{
		// Trailing slashes are stripped first, so "/prefs/" gives "/prefs/.hxcpp_config.xml"
		// rather than a doubled separator.
		var prefs = StringUtils.stripEnd(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS), "/\\");
		environment.put("HXCPP_CONFIG", prefs + "/" + CONFIG_FILE);
	}

	/**
	 * Shows the compile cache settings; each change is saved at once and used from the next
	 * build.
	 */
	public static void setup()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		JCheckBox enabled = new JCheckBox("Keep compiled C++ files between builds", Boolean.TRUE.equals(CoreConfig.COMPILE_CACHE_ENABLED.get()));
		JTextField location = new JTextField(getCompileCacheLocation(), 30);
		// A missing or non-Integer size shows as 0. A negative size is raised to 0 to fit the
		// model's range of 0 to 1048576 MB, stepped by 100.
		int size = CoreConfig.COMPILE_CACHE_MAX_SIZE.get() instanceof Integer i ? i : 0;
		JSpinner maxSize = new JSpinner(new SpinnerNumberModel(Math.max(size, 0), 0, 1 << 20, 100));

		enabled.addItemListener(e ->
		{
			CoreConfig.COMPILE_CACHE_ENABLED.set(enabled.isSelected());
			Config.instance().save();
		});
		// The listener is added after the field's initial text is set, so showing the dialog does
		// not save the default location as if the user had typed it.
		location.getDocument().addDocumentListener(new DocumentListener()
		{
			private void changed()
			{
				// Clearing the field stores a blank value, which getCompileCacheLocation turns
				// back into the default folder.
				CoreConfig.COMPILE_CACHE_LOCATION.set(location.getText().trim());
				Config.instance().save();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				changed();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				changed();
			}

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				changed();
			}
		});
		maxSize.addChangeListener(e ->
		{
			// The model was built from ints, so its value is always an Integer.
			CoreConfig.COMPILE_CACHE_MAX_SIZE.set((Integer) maxSize.getValue());
			Config.instance().save();
		});

		panel.addHeader("Compile Cache");
		panel.addGenericRow("Enabled", enabled);
		panel.addGenericRow("Location", location);
		panel.addGenericRow("Max Size (MB, 0 for no limit)", maxSize);
		panel.finishBlock();
		panel.addFinalRow(new JLabel());

		new WrapperDialog("HXCPP Settings", panel);
	}
}
