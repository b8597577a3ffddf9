package callera.core.io;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

/**
 * Fills in the text templates under the install folder's "templates" folder: each ${NAME} is
 * replaced by the value put for NAME.
 */
public final class Template
{
	private Template()
	{
	}

	public static class TemplateContext
	{
		private final Map<String, String> values = new HashMap<>();

		public void put(String name, String value)
		{
			values.put(name, value);
		}
	}

	/**
	 * @throws UncheckedIOException when the template cannot be read
	 */
	@SuppressWarnings("deprecation")
	public static String process(String templateName, TemplateContext ctx)
	{
		File f = new File(LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER), "templates" + File.separator + templateName);
		try
		{
			return new StrSubstitutor(ctx.values).replace(Files.readString(f.toPath(), StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException("Could not read the template " + f, e);
		}
	}
}
