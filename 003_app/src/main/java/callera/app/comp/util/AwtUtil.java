package callera.app.comp.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

import org.apache.log4j.Logger;

public final class AwtUtil
{
	private static final Logger log = Logger.getLogger(AwtUtil.class);

	private AwtUtil() {}

	/**
	 * @return the system clipboard's content, or null when it is empty or cannot be read
	 */
	public static Transferable getClipboardContent()
	{
		try
		{
			return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		}
		catch (IllegalStateException e)
		{
			log.debug("Clipboard unavailable: " + e.getMessage());
			return null;
		}
	}
}
