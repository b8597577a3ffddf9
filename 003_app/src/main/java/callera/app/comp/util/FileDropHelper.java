/*
 * Replaces a component's transfer handler with one that accepts only file lists and passes the
 * dropped files to a callback as an array. Because the old handler is replaced, any other
 * transfer, such as text, is refused. Drops that cannot be read are logged and reported as failed.
 */
package callera.app.comp.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.apache.log4j.Logger;

/**
 * Lets files dropped on a component go to a handler.
 */
public final class FileDropHelper
{
	private static final Logger log = Logger.getLogger(FileDropHelper.class);

	@FunctionalInterface
	public interface FileDropHandler
	{
		void filesDropped(File... files);
	}

	private FileDropHelper() {}

	/**
	 * Replaces the component's transfer handler with one that takes dropped files only.
	 */
	@SuppressWarnings("serial")
	public static void installFileDropHandler(JComponent component, FileDropHandler handler)
	{
		component.setTransferHandler(new TransferHandler()
		{
			@Override
			public boolean canImport(TransferSupport support)
			{
				// Accepts any transfer that offers the file-list flavour, whatever other flavours
				// it also carries.
				return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
			}

			@Override
			public boolean importData(TransferSupport support)
			{
				// Checks the flavour again because importData can also be reached without a prior
				// canImport call, for example by a paste.
				if (!canImport(support))
				{
					return false;
				}
				try
				{
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					// An empty list reports failure, so the handler is never called with zero
					// files.
					if (files.isEmpty())
					{
						return false;
					}
					handler.filesDropped(files.toArray(new File[0]));
					return true;
				}
				catch (UnsupportedFlavorException | IOException e)
				{
					// A read failure is logged, and the drop is refused rather than passing the
					// exception on.
					log.error("Could not read the dropped files: " + e.getMessage(), e);
					return false;
				}
			}
		});
	}
}
