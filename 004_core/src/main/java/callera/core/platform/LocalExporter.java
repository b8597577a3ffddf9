package callera.core.platform;

import java.io.File;

/**
 * A publishing task that leaves the published game in a file on this machine.
 */
public interface LocalExporter
{
	File getExportedFile();
}
