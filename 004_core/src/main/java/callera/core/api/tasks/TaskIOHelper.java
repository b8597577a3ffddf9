package callera.core.api.tasks;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.http.HttpClient;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.ArchiveHelper;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.XmlWriter;
import callera.core.loc.LanguagePack;
import callera.core.util.Base64Util;
import callera.core.util.LogHelper;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.core.util.net.DownloadHelper;
import callera.core.util.net.NetHelper;
import callera.core.util.net.ProgressTrackerAdapter;
import callera.core.util.net.TransferResult;

/**
 * The primary area through which a Task should do file I/O and process
 * invocation.
 */
public class TaskIOHelper {
	private static final Logger log = Logger.getLogger(TaskIOHelper.class);
	private static final LanguagePack lang = LanguagePack.get();

	private final Task task;

	private DocumentBuilder xmlBuilder;
	private Transformer xmlTransformer;

	public TaskIOHelper(Task task) {
		this.task = task;
	}

	/**
	 * Deletes what a failed write left behind and warns only if that delete fails. A missing file
	 * is ignored. Warnings go to the caller's logger so they name the calling site.
	 */
	private static void warnForPartialFile(File file, Logger callerLogger) {
		if (file.exists()) {
			if (!file.delete()) callerLogger.warn("Left a partial file at " + file.getAbsolutePath());
		}
	}

	/**
	 * Copy a file.
	 * 
	 * @param srcFile Source file
	 * @param destFile Destination file or directory
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * there was an error copying the file
	 */
	public void copyFile(File srcFile, File destFile) {
		task.returnIfCanceled();
		long destModified = destFile.lastModified();

		try {
			FileUtils.copyFile(srcFile, destFile);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			if (destFile.lastModified() != destModified) {
				warnForPartialFile(destFile, callerLogger);
			}

			throw task.failWithError("Failed to copy file.",
					srcFile.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Copy a file if it is newer than the destination file.
	 * 
	 * @param srcFile Source file
	 * @param destFile Destination file or directory
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * there was an error copying the file
	 */
	public void copyFileIfNewer(File srcFile, File destFile) {
		task.returnIfCanceled();

		try {
			FileHelper.copyFileIfNewer(srcFile, destFile);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(destFile, callerLogger);

			throw task.failWithError("Failed to copy file.",
					srcFile.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Process a file using the given {@link callera.core.io.FileHelper.FileProcessor},
	 * but only if it is newer than the destination file.
	 * 
	 * @param srcFile Source file
	 * @param destFile Destination file or directory
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * processing failed with an {@link java.io.IOException}
	 */
	public void processFileIfNewer(File srcFile, File destFile, FileHelper.FileProcessor processor) {
		task.returnIfCanceled();

		try {
			FileHelper.processFileIfNewer(srcFile, destFile, processor);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(destFile, callerLogger);

			throw task.failWithError("Failed to process file.",
					srcFile.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Copies a directory, overwriting files only where the source is newer.
	 * @param sourceLocation Source directory
	 * @param targetLocation Destination location
	 * @throws Task.FailedException If there was an error in copying one of the files.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation) {
		copyDirectory(sourceLocation, targetLocation, null);
	}

	/**
	 * Copies a directory, overwriting files only where the source is newer.
	 * @param sourceLocation Source directory
	 * @param targetLocation Destination location
	 * @param excludeFolders Folders to exclude during the copy
	 * @throws Task.FailedException If there was an error in copying one of the files.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation, ArrayList<File> excludeFolders) {
		// Skipped by name before the cancellation check. This applies to both files and
		// directories.
		if(sourceLocation.getName().equals(".DS_Store"))
		{
			return;
		}

		var callerLogger = new LogHelper.CallerLogger(log);
		task.returnIfCanceled();

		if (sourceLocation.isDirectory())
		{
			//Skip the dir - no need to pollute the proj folder
			if(excludeFolders != null)
			{
				for(File exclude : excludeFolders)
				{
					// Exclusions match only on identical absolute path strings. Equivalent paths
					// spelled differently, or a file rather than a directory, are still copied.
					if(sourceLocation.getAbsolutePath().equals(exclude.getAbsolutePath()))
					{
						callerLogger.debug("Skipping: " + sourceLocation);
						return;
					}
				}
			}

			callerLogger.debug("Copy directory from: " + sourceLocation + " to: " + targetLocation);

			// The mkdirs result is not checked. A failure shows up later when a child file is
			// copied.
			if (!targetLocation.exists())
			{
				targetLocation.mkdirs();
			}

			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++)
			{
				copyDirectory(new File(sourceLocation, children[i]),
					new File(targetLocation, children[i]), excludeFolders);
			}
		}
		else
		{
			// Files are overwritten only when the source is newer, so repeated copies of an
			// unchanged tree write nothing.
			copyFileIfNewer(sourceLocation, targetLocation);
		}
	}

	/**
	 * Delete a file or folder.
	 * @param f The file or folder to delete.
	 */
	public void delete(File f) {
		var callerLogger = new LogHelper.CallerLogger(log);
		task.returnIfCanceled();

		try {
			if (f.exists()) {
				callerLogger.debug("Deleting: " + f);
				if (f.isDirectory()) {
					FileUtils.deleteDirectory(f);
				} else {
					Files.delete(f.toPath());
				}
			} else {
				// A missing path is only logged. Deleting it is not an error.
				callerLogger.debug("Trying to delete file that does not exist: " + f);
			}
		} catch (IOException e) {
			throw task.failWithError("Failed to delete file.",
					f.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Reads a file into a String.
	 * @param file The file.
	 * @return The contents of the file as a String.
	 */
	public String readFileToString(File file) {
		task.returnIfCanceled();

		try {
			return FileUtils.readFileToString(file);
		} catch (IOException e) {
			throw task.failWithError("Failed to read file.",
					file.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Reads a file into a byte array.
	 * @param file The file.
	 * @return The contents of the file as a byte array.
	 */
	public byte[] readFileToByteArray(File file) {
		task.returnIfCanceled();

		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			throw task.failWithError("Failed to read file.",
					file.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Writes the resource in the JAR at the given location to a file.
	 * @param pathInJar Location of the resource file in the JAR
	 * @param outPath Where to save the file
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * there was an error reading or writing the file
	 */
	public void writeResourceToFile(String pathInJar, String outPath) {
		task.returnIfCanceled();

		try {
			FileHelper.writeResourceToFile(pathInJar, outPath);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(new File(outPath), callerLogger);

			throw task.failWithError("Failed to copy resource.",
					pathInJar,
					e);
		}
	}

	/**
	 * Writes the contents of a byte[] array to a file.
	 */
	public void writeByteArrayToFile(File loc, byte[] data) {
		task.returnIfCanceled();

		try {
			FileUtils.writeByteArrayToFile(loc, data);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(loc, callerLogger);

			throw task.failWithError("Failed to write file.",
					loc.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Writes a String to a file.
	 * @param file
	 * @param s
	 */
	public void writeStringToFile(File file, String s) {		
		task.returnIfCanceled();

		try {
			FileHelper.writeStringToFile(file, s);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(file, callerLogger);

			throw task.failWithError("Failed to write file.",
					file.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Writes the String s to a file.
	 * @param fileName
	 * @param s
	 */
	public void writeStringToFile(String fileName, String s)
	{
		task.returnIfCanceled();

		try {
			FileHelper.writeStringToFile(fileName, s);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(new File(fileName), callerLogger);

			throw task.failWithError("Failed to write file.",
					fileName,
					e);
		}
	}

	/**
	 * Writes the String s to a file, but only if the contents are
	 * different.
	 * @param fileName
	 * @param s
	 */
	public void writeStringToFileIfDifferent(String fileName, String s)
	{
		task.returnIfCanceled();

		try {
			FileHelper.writeStringToFileIfDifferent(fileName, s);
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(new File(fileName), callerLogger);

			// Checked again after an I/O error so that a failure caused by cancelling the task
			// surfaces as a cancellation rather than as a write error. The other catch blocks that
			// call returnIfCanceled follow the same rule.
			task.returnIfCanceled();

			throw task.failWithError("Failed to write file.",
					fileName,
					e);
		}
	}

	/**
	 * Creates a directory by creating all nonexistent parent directories first.
	 * @param path The path of the directory to create.
	 * @param attrs An optional list of file attributes to set atomically when
	 * creating the directory.
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * there was an error creating the directory
	 */
	public void createDirectories(Path path, FileAttribute<?>... attrs) {
		task.returnIfCanceled();

		try {
			// An already existing directory is not an error here.
			Files.createDirectories(path, attrs);
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to create directory.", 
					path.toString(), 
					e);
		}
	}

	/**
	 * Download an image from url and return it
	 * @param url
	 * @return
	 */
	public BufferedImage readImageFromUrl(String url)
	{
		task.returnIfCanceled();

		try {
			// A malformed URL also ends up in this catch. ImageIO.read returns null rather than
			// throwing when no reader recognises the data.
			return ImageIO.read(new URL(url));
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to download image.", 
					url, 
					e);
		}
	}

	/**
	 * Writes the image to a PNG file.
	 * @param img The source image.
	 * @param loc The file to write to
	 */
	public void writePngToFile(RenderedImage img, File loc) {
		task.returnIfCanceled();

		try {
			ImageIO.write(img, "png", loc);
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to write image", 
					loc.getAbsolutePath(), 
					e);
		}
	}

	// XML-related stuff

	private DocumentBuilder getXmlBuilder()
	{
		// Created on first use and then shared by every XML read on this helper. The builder and
		// the transformer below are single instances, so XML calls on one helper must not run at
		// the same time.
		if (xmlBuilder == null)
		{
			try
			{
				var factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				var builder = factory.newDocumentBuilder();
				// Any external entity or DTD is answered with an empty stream instead of being
				// read from its system ID.
				builder.setEntityResolver((publicID, systemID) -> new InputSource(new ByteArrayInputStream(new byte[0])));
				xmlBuilder = builder;
			} 
			catch (ParserConfigurationException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		// reset() restores the creation-time resolver, so the empty-stream resolver is set again
		// on every use.
		xmlBuilder.setEntityResolver((publicID, systemID) -> new InputSource(new ByteArrayInputStream(new byte[0])));
		return xmlBuilder;
	}

	private Transformer getXmlTransformer()
	{
		if (xmlTransformer == null)
		{
			try 
			{
				var factory = TransformerFactory.newInstance();
				var transformer = factory.newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
				xmlTransformer = transformer;
			} 
			catch (TransformerConfigurationException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		return xmlTransformer;
	}

	/**
	 * The cached transformer is reused for every write. It is reset after each use and the indent
	 * settings are applied again, so the next call still writes indented output.
	 */
	private void transformXML(Source xmlSource, Result outputTarget) throws TransformerException
	{
		var t = getXmlTransformer();
		t.transform(xmlSource, outputTarget);
		// reset() clears output properties set after creation, which is why the two properties are
		// set again.
		t.reset();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	}

	/**
	 * Check to see if a file contains well-formed XML.
	 * @param f The file to test.
	 * @return True if the file contains well-formed XML.
	 */
	public boolean isValidXML(File f) {
		task.returnIfCanceled();

		try {
			this.getXmlBuilder().parse(f);
			// Runs only after a successful parse. When parse throws, reset is skipped.
			this.getXmlBuilder().reset();
			return true;
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to read file.",
					f.getAbsolutePath(),
					e);
		} catch (SAXException e) {
			// Malformed XML is the expected "false" result. Only a read error fails the task.
			return false;
		}
	}

	/**
	 * Creates an XML document from a String.
	 * @param s The String.
	 * @return An XML document.
	 */
	public Document readXMLFromString(String s) {
		// The string is parsed as UTF-8 bytes.
		return this.readXMLFromStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Creates an XML document from a Base64-encoded String.
	 * @param s The Base64-encoded String.
	 * @return An XML document.
	 */
	public Document readXMLFromBase64String(String s) {
		return this.readXMLFromStream(new ByteArrayInputStream(Base64Util.decode(s)));
	}

	/**
	 * Creates an XML document from the contents of a file.
	 * @param file The file.
	 * @return An XML document.
	 */
	public Document readXMLFromFile(File file) {
		task.returnIfCanceled();

		try {
			Document doc = this.getXmlBuilder().parse(file);
			this.getXmlBuilder().reset();
			return doc;
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to read file.",
					file.getAbsolutePath(),
					e);
		} catch (SAXException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to parse xml.",
					file.getName(),
					e);
		}
	}

	/**
	 * Creates an XML document from the contents of a file.
	 * @param uri The URI of the file.
	 * @return An XML document.
	 */
	public Document readXMLFromFile(String uri) throws IOException {
		task.returnIfCanceled();

		try {
			Document doc = this.getXmlBuilder().parse(uri);
			this.getXmlBuilder().reset();
			return doc;
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to read file.",
					uri,
					e);
		} catch (SAXException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to parse xml.",
					uri,
					e);
		}
	}

	/**
	 * Creates an XML document from the contents of an InputStream.
	 * @param is The InputStream.
	 * @return An XML document.
	 * @throws Task.FailedException wrapping a {@link java.io.IOException}
	 * if there was an error reading the stream or a
	 * {@link org.xml.sax.SAXException} if parsing failed
	 */
	public Document readXMLFromStream(InputStream is) {
		task.returnIfCanceled();

		try {
			Document doc = this.getXmlBuilder().parse(is);
			this.getXmlBuilder().reset();
			return doc;
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to read input stream.",
					"",
					e);
		} catch (SAXException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to parse xml from input stream.",
					"",
					e);
		}
	}

	/**
	 * Creates a new, empty XML document.
	 * @return An empty XML document.
	 */
	public Document newDocument() {
		Document doc = this.getXmlBuilder().newDocument();
		this.getXmlBuilder().reset();
		return doc;
	}

	/**
	 * Converts an XML document to a String.
	 * @param doc The XML document.
	 * @return The document as a String.
	 */
	public String writeXMLToString(Document doc) {
		task.returnIfCanceled();
		var os = new ByteArrayOutputStream();
		writeXMLToStream(doc, os);
		// Decodes the buffer as UTF-8, the encoding the transformer path below writes with.
		return os.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Saves the XML document to a file.
	 * @param doc The XML document.
	 * @param filename The file to write to.
	 */
	public void writeXMLToFile(Document doc, File filename) {
		task.returnIfCanceled();

		try {
			// The transformer path may already have closed os through its writer. Closing a
			// FileOutputStream a second time does nothing.
			try (var os = new FileOutputStream(filename)) {
				writeXMLToStream(doc, os);
			}
		} catch (IOException ex) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to write to file.",
					filename.getAbsolutePath(),
					ex);
		}
	}

	/**
	 * Saves the XML document to an output stream.
	 * @param doc The XML document.
	 * @param os The output stream to write to.
	 * @throws Task.FailedException wrapping a {@link java.io.IOException} if
	 * writing to the output stream failed. Wrapping a
	 * {@link javax.xml.transform.TransformerException} if converting the
	 * XML document to textual form failed.
	 */
	private void writeXMLToStream(Document doc, OutputStream os) {
		task.returnIfCanceled();

		// If there are no CDATA nodes in the document, we can use
		// XmlWriter to write the document directly rather than
		// relying on the Transformer API
		if (CoreConfig.FEATURE_GIT_SUPPORT.get()
				&& !XmlHelper.hasDescendant(doc.getDocumentElement(), CDATASection.class::isInstance)) {
			// XmlWriter is used only when the feature flag is on. With the flag off, every
			// document goes through the transformer, CDATA or not.
			XmlWriter.writeToOutputStream(doc, os);
			return;
		}

		try {
			// Closing this writer also closes the caller's stream. For the ByteArrayOutputStream
			// in writeXMLToString this has no effect on the data already written.
			try (var osw = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
				Result result = new StreamResult(osw);
				Source source = new DOMSource(doc);
				this.transformXML(source, result);
			}
		} catch (IOException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to write to output stream.",
					"",
					e);
		} catch (TransformerException e) {
			task.returnIfCanceled();

			throw task.failWithError("Failed to write xml to output stream.",
					"",
					e);
		}
	}

	/**
	 * Converts an xml document to a base64-encoded String.
	 * @param doc The XML document.
	 * @return The document as a base64-encoded String.
	 */
	public String writeXMLToBase64String(Document doc) {
		return Base64Util.encodeBytes(writeXMLToString(doc).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends a collection of HTTP requests simultaneously, each with its own
	 * progress state, and waits until all requests have completed or
	 * any one of them have failed.
	 *
	 * @param <T> All requests must use the same {@code BodyHandler} type
	 * @param title 
	 *            Textual description of the state of the task
	 * @param requests 
	 *            The requests to send
	 * @throws Task.FailedException if one of the requests failed
	 */
	public <T> void sendHttpRequests(String title, List<DownloadHelper.HttpHandler<T>> requests) {
		task.returnIfCanceled();
		var callerLogger = new LogHelper.CallerLogger(log);

		// The spinner stays up while the forks run. Each fork reports its own timed progress.
		task.setTaskState(new TaskState.SpinnerState(title));
		var client =
				NetHelper
				.newClientBuilder()
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
		// One fork per request, all sharing a single client that follows redirects.
		var toDownload = requests.iterator();
		try (var scope = task.scope()) {
			while (toDownload.hasNext()) {
				final DownloadHelper.HttpHandler<T> request = toDownload.next();
				scope.fork("Download " + request.description, (dlTask) -> {
					var dlTimedProgress = new TaskState.TimedProgressState();
					dlTask.setTaskState(dlTimedProgress);
					var progressUpdater = ProgressTrackerAdapter.ofTimedProgressState(dlTimedProgress);

					// Same request, except the body handler also feeds this fork's progress state.
					final var trackedRequest = new DownloadHelper.HttpHandler<>(
							request.url,
							request.description,
							progressUpdater.trackingDownload(request.bodyHandler),
							request.responseHandler);

					var result = DownloadHelper.download(client, trackedRequest);
					if (result == TransferResult.FAILED) {
						callerLogger.error("Download failed: ");
						throw dlTask.failWithError(lang.get("globals.error"),
								lang.get("downloader.fail", request.description));
					}

					if (result == TransferResult.CANCELED) {
						// If the task itself was canceled, this throws a cancellation. Otherwise a
						// canceled transfer still ends the fork as a failure.
						dlTask.returnIfCanceled();
						throw dlTask.failure();
					}
				});
			}

			// Returns once all forks have finished. The state is then set back to IDLE.
			scope.join();
		}

		task.setTaskState(TaskState.IDLE);
	}

	/**
	 * Downloads a list of files simultaneously, each with its own progress
	 * state, and waits until all downloads have completed or any one of
	 * them has failed. The state of the task will be set to an indeterminate
	 * spinner with the given title until all downloads have finished.
	 *
	 * @param title 
	 *            Textual description of the state of the task
	 * @param files
	 *            Files to download
	 * @throws Task.FailedException if one of the downloads failed
	 */
	public void downloadFiles(String title, List<DownloadHelper.FileToDownload> files) {
		task.returnIfCanceled();
		var callerLogger = new LogHelper.CallerLogger(log);

		task.setTaskState(new TaskState.SpinnerState(title));
		var client =
				NetHelper
				.newClientBuilder()
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
		var toDownload = files.iterator();
		try (var scope = task.scope()) {
			while (toDownload.hasNext()) {
				final DownloadHelper.FileToDownload file = toDownload.next();
				scope.fork("Download " + file.description, (dlTask) -> {
					var dlTimedProgress = new TaskState.TimedProgressState();
					dlTask.setTaskState(dlTimedProgress);
					var progressUpdater = ProgressTrackerAdapter.ofTimedProgressState(dlTimedProgress);

					var result = DownloadHelper.download(client, file, progressUpdater::trackingDownload);
					if (result == TransferResult.FAILED) {
						// Removes the destination so a failed download leaves no partial file
						// behind.
						dlTask.io.delete(new File(file.destination));
						callerLogger.error("Download failed: ");
						throw dlTask.failWithError(lang.get("globals.error"),
								lang.get("downloader.fail", file.description));
					}

					if (result == TransferResult.CANCELED) {
						dlTask.returnIfCanceled();
						throw dlTask.failure();
					}
				});
			}

			scope.join();
		}

		task.setTaskState(TaskState.IDLE);
	}

	/**
	 * Simulates downloading a list of files simultaneously; however, the files
	 * aren't actually downloaded to disk, only a HEAD request is sent to
	 * determine reasonable download times
	 *
	 * @param title 
	 *            Textual description of the state of the task
	 * @param files
	 *            Files to download
	 */
	public void simulateDownloads(String title, ArrayList<DownloadHelper.FileToDownload> files) {
		task.returnIfCanceled();
		var callerLogger = new LogHelper.CallerLogger(log);

		task.setTaskState(new TaskState.SpinnerState(title));
		var client =
				NetHelper
				.newClientBuilder()
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
		var toDownload = files.iterator();
		try (var scope = task.scope()) {
			while (toDownload.hasNext()) {
				final DownloadHelper.FileToDownload file = toDownload.next();
				scope.fork("Download " + file.description, (dlTask) -> {
					var dlTimedProgress = new TaskState.TimedProgressState();
					dlTask.setTaskState(dlTimedProgress);

					var headResult = DownloadHelper.requestHead(client, file);
					// A failed HEAD request only logs and ends this fork. Unlike downloadFiles, it
					// does not fail the other simulated downloads.
					if (headResult.result() == TransferResult.FAILED) {
						callerLogger.error("Simulated download failed: " + file.description);
						return;
					}

					if (headResult.result() == TransferResult.CANCELED) {
						dlTask.returnIfCanceled();
						throw dlTask.failure();
					}

					// 1,048,576 bytes per second. Each 100 ms tick below adds a tenth of this,
					// 104,857 bytes.
					int bps = 1_048_576; //approx 8mbps
					var optionalContentLength = headResult.headers().firstValueAsLong("Content-Length");
					// Without a Content-Length header, 10,485,760 bytes is assumed. At 104,857
					// bytes per tick that is about 100 ticks, roughly ten seconds.
					int dlSize = optionalContentLength.isPresent() ? (int) optionalContentLength.getAsLong() : 10_485_760; //bytes
					int dlBytes = 0;
					// A size of zero skips the loop, so no progress is ever set for that file.
					while (dlBytes < dlSize)
					{
						dlBytes += (bps / 10);
						// Clamps the last tick so current never exceeds total. For example,
						// 10,000,000 bytes reaches exactly 10,000,000 on tick 96.
						if (dlBytes > dlSize)
						{
							dlBytes = dlSize;
						}
						dlTimedProgress.setCurrent(dlBytes);
						dlTimedProgress.setTotal(dlSize);
						// Integer division gives whole seconds only. 500,000 bytes remaining shows
						// 0 ms, and 1,500,000 bytes shows 1000 ms.
						dlTimedProgress.setMsRemaining((dlSize - dlBytes) / (bps) * 1000L);
						// No sleep after the final tick, so the fork ends as soon as the total is
						// reached.
						if (dlBytes < dlSize)
						{
							dlTask.sleep(100L);
						}
					}
				});
			}

			scope.join();
		}

		task.setTaskState(TaskState.IDLE);
	}

	/**
	 * Builder for building and executing Commands, which represent a
	 * location to an external program/script and the arguments to pass to
	 * it.
	 * <p>
	 * Each TaskCommandBuilder is bound to a single Task, such that the
	 * Task that created it is responsible for tracking the state of the
	 * external program.
	 */
	public class TaskCommandBuilder extends ProcessHelper.CommandBuilder<TaskCommandBuilder> {
		/** Logger for associated TaskCommandRunners */
		private static final Logger tcr_log = Logger.getLogger(TaskCommandBuilder.class);
		
		@Override
		public ProcessHelper.CommandRunner runAsync() {
			task.returnIfCanceled();

			try {
				return super.runAsync();
			} catch (IOException e) {
				throw task.failWithError(e);
			}
		}
		
		@Override
		public ProcessHelper.CommandRunner runAsyncWithCallback(Consumer<ProcessHelper.CommandResult> callback) {
			task.returnIfCanceled();

			try {
				return super.runAsyncWithCallback(callback);
			} catch (IOException e) {
				throw task.failWithError(e);
			}
		}
		
		/**
		 * Builds and executes the Command, then returns the result of the
		 * process when it has finished executing. The current Thread is
		 * blocked until the process finishes executing. The process is
		 * registered with the bound Task while it runs.
		 * 
		 * @return The result of the executed process
		 * @throws Task.FailedException wrapping an {@link java.io.IOException} 
		 *   if the task failed due to an error either starting or communicating 
		 *   with the external process
		 */
		@Override
		public ProcessHelper.CommandResult runAndWait() {
			task.returnIfCanceled();
			
			// Must be set before build() so the runner is built to wait for the process.
			waitForFinish = true;
			
			ProcessHelper.CommandRunner runner = this.build();
			// Registered before the process starts so the task can reach it while it runs. The
			// finally block unregisters it even when starting or waiting fails.
			task.startedExternalProcess(runner);
			
			try {
				runner.startProcess();
				ProcessHelper.CommandResult result = runner.getResult();
				
				// Check for cancellation once the process has finished
				task.returnIfCanceled(); 
				
				return result;
			} catch (IOException e) {
				throw task.failWithError(e);
			} finally {
				task.endedExternalProcess(runner);
			}
		}
		
		/**
		 * Builds and executes the Command and returns its output as a String.
		 * 
		 * @return The output of the executed Command
		 * @throws Task.FailedException wrapping an {@link java.io.IOException} 
		 * if the task failed due to an error either starting or communicating 
		 * with the external process
		 */
		@Override
		public String output() {
			task.returnIfCanceled();

			try {
				return super.output();
			} catch (IOException e) {
				throw task.failWithError(e);
			}
		}
		
		/**
		 * Creates a identical copy of the current TaskCommandBuilder.
		 * @return An identical copy of the original TaskCommandBuilder
		 */
		@Override
		public TaskCommandBuilder copy() {
			// The copy is an inner instance of the same helper, so it stays bound to the same
			// task.
			TaskCommandBuilder newBuilder = new TaskCommandBuilder();
			super.copyBuilderState(newBuilder);
			return newBuilder;
		}
		
		@Override
		protected ProcessHelper.CommandRunner build() {
			// All runners built by this class log through tcr_log.
			return new TaskCommandRunner(this.toRecord(), tcr_log);
		}
	}

	/**
	 * Sub-class of {@link callera.core.util.ProcessHelper.CommandRunner} for use with 
	 * the Task system.
	 */
	public static class TaskCommandRunner extends ProcessHelper.CommandRunner {

		public TaskCommandRunner(ProcessHelper.BuiltCommand cmd, Logger logEntryPoint) {
			super(cmd, logEntryPoint);
		}
	}

	/**
	 * Returns a new {@link callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder} that is bound to the current Task.
	 * @return Command builder
	 */
	public TaskCommandBuilder buildCommand() {
		task.returnIfCanceled();

		return new TaskCommandBuilder();
	}
	
	/**
	 * Returns a new {@link callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder} that is bound to the current Task
	 * and built with the given command as the command.
	 * @param command The executable for the built Command's executed process.
	 * @return Command builder
	 */
	public TaskCommandBuilder command(String command) {
		task.returnIfCanceled();

		return new TaskCommandBuilder()
				.command(command);
	}
	
	/**
	 * Returns a new {@link callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder} that is bound to the current Task
	 * and built with the given command line as its arguments (with the first element as the command).
	 * @param command The command line.
	 * @return Command builder
	 */
	public TaskCommandBuilder commandLine(String... command) {
		task.returnIfCanceled();

		return new TaskCommandBuilder()
				.commandLine(command);
	}
	
	/**
	 * Returns a new {@link callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder} that is bound to the current Task
	 * and built with the given command, looked up on the path.
	 * 
	 * @param command The name of the executable
	 * @return Command builder
	 */
	public TaskCommandBuilder commandOnPath(String command) {
		task.returnIfCanceled();

		return new TaskCommandBuilder()
				.commandOnPath(command);
	}

	/**
	 * Returns a new {@link callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder} that is bound to the current Task
	 * and built with the given executable, looked up on the path.
	 *
	 * @param command The name of the executable
	 * @return Command builder
	 */
	public TaskCommandBuilder exeOnPath(String command) {
		task.returnIfCanceled();

		return new TaskCommandBuilder()
				.exeOnPath(command);
	}

	/**
	 * Creates a .zip file at the location specified by zipLoc.
	 * @param zipLoc
	 * @param baseDir
	 * @param filenames
	 * @param recurse
	 * @throws Task.FailedException If there was an error in creating the zip.
	 */
	public void createZIPFile(String zipLoc, String baseDir, String[] filenames, boolean recurse) {
		try (var out = new ZipOutputStream(new FileOutputStream(zipLoc))) {
			byte[] buf = new byte[1024];

			// Entry names are the given names relative to baseDir. Only names exactly equal to
			// ".DS_Store" are skipped.
			for(var i = 0; i < filenames.length; i++)
			{
				if(filenames[i].equals(".DS_Store"))
				{
					continue;
				}

				// Directories are left out entirely when recurse is false. No entry is written for
				// a directory itself, so empty directories do not appear in the zip.
				if(new File(baseDir + "/" + filenames[i]).isDirectory())
				{
					if(recurse)
					{
						writeDir(out, buf, filenames[i], baseDir + "/" + filenames[i], new File(baseDir + "/" + filenames[i]));
					}
				}
				else
				{
					task.returnIfCanceled();

					try (var in = new FileInputStream(baseDir + "/" + filenames[i])) {
						out.putNextEntry(new ZipEntry(filenames[i]));
						IOUtils.copy(in, out);
					}
				}
			}
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			// The try has already closed the zip stream when this runs, so the partial file can be
			// deleted.
			warnForPartialFile(new File(zipLoc), callerLogger);

			throw task.failWithError("Failed to create zip file from folder.",
					baseDir,
					e);
		}
	}

	/**
	 * Create a zip file using the provided {@link ArchiveHelper.FileMap}.
	 *
	 * @param zipLoc The path to the new zip file
	 * @param fileMap A mapping from zip entry names to their contents
	 */
	public void createZIPFile(String zipLoc, ArchiveHelper.FileMap fileMap) {
		try (var out = new ZipOutputStream(new FileOutputStream(zipLoc))) {
			byte[] buf = new byte[1024];

			for (var entry : fileMap.listEntries()) {
				switch (entry.getValue()) {
					case Path path -> {
						if (path.getFileName().toString().equals(".DS_Store")) {
							// Inside a switch, continue moves on to the next map entry.
							continue;
						}

						if (Files.isDirectory(path)) {
							writeDir(out, buf, entry.getKey(), path.toAbsolutePath().toString(), path.toFile());
						} else {
							task.returnIfCanceled();

							try (var in = Files.newInputStream(path)) {
								out.putNextEntry(new ZipEntry(entry.getKey()));
								IOUtils.copy(in, out);
							}
						}
					}
					case byte[] content -> {
						out.putNextEntry(new ZipEntry(entry.getKey()));
						out.write(content);
					}
					// A null or unsupported value throws an unchecked exception. It bypasses the
					// IOException handler, so the partial zip is not deleted.
					case null, default -> throw new IllegalArgumentException();
				}
			}
		} catch (IOException e) {
			var callerLogger = new LogHelper.CallerLogger(log);
			warnForPartialFile(new File(zipLoc), callerLogger);

			throw task.failWithError("Failed to create zip file.",
					zipLoc,
					e);
		}
	}

	/**
	 * simpleBaseDir is the name prefix inside the zip, and baseDir is the matching path on disk.
	 * For example, "assets" with file "a.png" becomes the entry "assets/a.png". Entries always use
	 * "/" separators.
	 */
	private void writeDir(ZipOutputStream out, byte[] buf, String simpleBaseDir, String baseDir, File dir) throws IOException
	{
		String[] filenames = dir.list();
		for(int i = 0; i < filenames.length; i++)
		{
			if(filenames[i].equals(".DS_Store"))
			{
				continue;
			}

			if(new File(baseDir + "/" + filenames[i]).isDirectory())
			{
				writeDir(out, buf, simpleBaseDir + "/" + filenames[i], baseDir + "/" + filenames[i], new File(baseDir + "/" + filenames[i]));
			}
			else
			{
				task.returnIfCanceled();

				try (var in = new FileInputStream(baseDir + "/" + filenames[i])) {
					out.putNextEntry(new ZipEntry(simpleBaseDir + "/" + filenames[i]));
					IOUtils.copy(in, out);
				}
			}
		}
	}

	/**
	 * Extract an archive file.
	 *
	 * @param source 
	 * @param destination 
	 * @throws Task.FailedException wrapping an {@link java.io.IOException} if extracting failed
	 */
	public void unzip(File source , File destination) {
		task.returnIfCanceled();

		try {
			ArchiveHelper.extract(source.toPath(), destination.toPath());
		} catch (IOException e) {
			throw task.failWithError("Failed to extract file.",
					source.getAbsolutePath(),
					e);
		}
	}

	/**
	 * Extract an archive file of the given type
	 *
	 * @param source 
	 * @param destination 
	 * @param archiveType 
	 * @throws Task.FailedException wrapping an {@link java.io.IOException} if extracting failed
	 */
	public void unzip(File source, File destination, ArchiveHelper.ArchiveType archiveType) {
		task.returnIfCanceled();

		try {
			ArchiveHelper.extract(source.toPath(), destination.toPath(), archiveType);
		} catch (IOException e) {
			throw task.failWithError("Failed to extract file.",
					source.getAbsolutePath(),
					e);
		}
	}
	
	/**
	 * Zips everything in source into the zip file at destination.
	 * @param source
	 * @param destination
	 */
	public void zip(String source, String destination)
	{
		// source must be an existing, listable directory, or filenames is null.
		var filenames = new File(source).list();
		createZIPFile(destination, source, filenames, true);
	}

	/**
	 * Asks the user for a save location and copies source there, appending
	 * the extension if it is missing.
	 * @return The location that source was copied to
	 */
	public String chooseLocation(String source, String withName, String extension)
	{
		task.returnIfCanceled();

		var callerLogger = new LogHelper.CallerLogger(log);

		callerLogger.debug("Choose Location: " + source);

		//Save
		File f = task.prompt.showSaveFileChooser(withName);
		// Dismissing the chooser cancels the task instead of returning.
		if (f == null) {
			throw task.cancellation();
		}

		// For example, "/x/Game" with ".app" becomes "/x/Game.app". A path that already ends in
		// the extension is kept as is.
		String desktopLoc = StringUtils.appendIfMissing(f.getAbsolutePath(), extension);

		task.setTaskState(lang.get("build.hx.msg.copying"));

		// ".app" bundles are directories, so they are copied as a tree and then made writable
		// throughout.
		if(extension.equals(".app"))
		{
			copyDirectory(new File(source), new File(desktopLoc));
			
			makeFileWritable(new File(desktopLoc));
		}
		else
		{
			copyFile(new File(source), new File(desktopLoc));
		}
		
		return desktopLoc;
	}
	
	/**
	 * Asks the user for a place to save a folder to. If the user doesn't
	 * provide a place, the task is canceled.
	 *
	 * @param source The folder to save
	 * @param withName The name to give the folder upon saving
	 * @return The new location of the folder
	 */
	public File chooseFolder(File source, String withName) {
		task.returnIfCanceled();

		File f = task.prompt.showSaveFileChooser(withName);
		if (f == null) {
			throw task.cancellation();
		}
		
		task.setTaskState(lang.get("build.hx.msg.copying"));
		copyDirectory(source , f);
		
		return f;
	}

	public static final class IPC {
		private String p2cFifoPath;
		private String c2pFifoPath;

		public String getC2pFifoPath() {
			return c2pFifoPath;
		}

		public String getP2cFifoPath() {
			return p2cFifoPath;
		}
	}

	@FunctionalInterface
	public interface IPCReader {
		void read(FileChannel channel) throws IOException;
	}

	@FunctionalInterface
	public interface IPCWriter {
		void write(FileChannel channel) throws IOException;
	}

	/**
	 * Creates two named pipes with random names under the temp location. tryReadIpc reads c2p and
	 * tryWriteIpc writes p2c. Callers pass the result to cleanupIpc to remove both.
	 */
	public IPC prepareIPC(String basename) {
		Path tempPath = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP).toPath();
		Path p2cFifo = generateRandomPath(tempPath, basename + "-p2c-", "");
		Path c2pFifo = generateRandomPath(tempPath, basename + "-c2p-", "");

		var ipc = new IPC();
		ipc.p2cFifoPath = p2cFifo.toString();
		ipc.c2pFifoPath = c2pFifo.toString();

		// Both mkfifo runs happen before either exit code is checked, so a failure of the first
		// does not stop the second from being attempted.
		int p2cCreated = command("/usr/bin/mkfifo").args(ipc.p2cFifoPath).runAndWait().exitCode;
		int c2pCreated = command("/usr/bin/mkfifo").args(ipc.c2pFifoPath).runAndWait().exitCode;

		// Any nonzero exit code fails the task, even if the other pipe was created.
		if (p2cCreated != 0 || c2pCreated != 0) {
			throw task.failWithError(
					"Failed to create pipe",
					"Failed to create a communication link with a build process");
		}

		return ipc;
	}

	/**
	 * Waits up to millisTimeout for the other side to open the c2p pipe, then hands the open
	 * channel to reader. Returns true if the pipe opened before the timeout and false if the
	 * timeout fork had to unblock it, in which case reader is never called.
	 */
	public boolean tryReadIpc(IPC ipc, int millisTimeout, IPCReader reader) {
		Path c2pFifo = Path.of(ipc.c2pFifoPath);
		var pipeOpened = new AtomicBoolean();
		var timedOut = new AtomicBoolean();
		try (var scope = task.scope()) {
			scope.fork("Link to build process", linkTask -> {
				// Opening a FIFO for reading blocks until some process opens it for writing. The
				// timeout fork below relies on this: it opens the write end itself to release this
				// call.
				try (var channel = FileChannel.open(c2pFifo, StandardOpenOption.READ)) {
					// The open can also return because the timeout fork opened the write end. That
					// end closes at once, so there is nothing to read, and this fork leaves
					// without calling reader.
					synchronized (pipeOpened) {
						if (timedOut.get()) {
							return;
						}

						pipeOpened.set(true);
					}
					reader.read(channel);
				} catch (ClosedByInterruptException | InterruptedIOException e) {
					// An interrupt during a blocking channel operation closes the channel and
					// surfaces here. It is reported as a cancellation, not as a link failure.
					throw linkTask.cancellation();
				} catch (IOException e) {
					throw linkTask.failWithError(
							"Failed to build iOS game",
							"Failed to link to Xcode build process",
							e);
				}
				// Reached only after reader returned normally, so the timeout fork no longer has a
				// reason to run.
				scope.shutdown();
			}, TaskRunOption.RUN_IN_BACKGROUND);
			scope.fork("Link to build process (Timeout)", timeoutTask -> {
				try {
					// An interrupt only ends the wait early. The pipeOpened check below still
					// decides whether the pipe needs unblocking.
					Thread.sleep(millisTimeout);
				} catch (InterruptedException e) {
					// Do nothing
				}

				// If the link fork has already opened the pipe, nothing is done. Otherwise
				// timedOut is set before the pipe is unblocked, so the link fork sees it as soon
				// as its open returns.
				boolean unblock;
				synchronized (pipeOpened) {
					unblock = !pipeOpened.get();
					if (unblock) {
						timedOut.set(true);
					}
				}
				if (unblock) {
					// Open the other end so the blocked reader can return
					try {
						var channel = FileChannel.open(c2pFifo, StandardOpenOption.WRITE);
						if (channel != null) {
							channel.close();
						}
					} catch (IOException e) {
						// If we can't unblock the pipe at this point, we'll
						// just have to hope for the best
					}
				}
			}, TaskRunOption.RUN_IN_BACKGROUND);
			scope.join();
		}

		// True when the link fork opened the pipe before the timeout fired, including when it
		// opened just before the timeout fork checked.
		return !timedOut.get();
	}

	/**
	 * Mirror of tryReadIpc for the p2c pipe. It waits up to millisTimeout for a reader to appear,
	 * then hands the write channel to writer. Returns false, without calling writer, when the
	 * timeout had to unblock the open.
	 */
	public boolean tryWriteIpc(IPC ipc, int millisTimeout, IPCWriter writer) {
		Path p2cFifo = Path.of(ipc.p2cFifoPath);
		var pipeOpened = new AtomicBoolean();
		var timedOut = new AtomicBoolean();
		try (var scope = task.scope()) {
			scope.fork("Link to build process", linkTask -> {
				// Opening a FIFO for writing blocks until a reader opens the other end. The
				// timeout fork's own READ open is what releases it on timeout.
				try (var channel = FileChannel.open(p2cFifo, StandardOpenOption.WRITE)) {
					// The open may have returned only because the timeout fork opened the read
					// end. In that case nobody will consume the data, so writer is skipped.
					synchronized (pipeOpened) {
						if (timedOut.get()) {
							return;
						}

						pipeOpened.set(true);
					}
					writer.write(channel);
				} catch (ClosedByInterruptException | InterruptedIOException e) {
					throw linkTask.cancellation();
				} catch (IOException e) {
					throw linkTask.failWithError(
							"Failed to build iOS game",
							"Failed to link to Xcode build process",
							e);
				}
				scope.shutdown();
			}, TaskRunOption.RUN_IN_BACKGROUND);
			scope.fork("Link to build process (Timeout)", timeoutTask -> {
				try {
					Thread.sleep(millisTimeout);
				} catch (InterruptedException e) {
					// Do nothing
				}

				// The read end is opened here only to release the blocked writer's open. It is
				// closed straight away.
				boolean unblock;
				synchronized (pipeOpened) {
					unblock = !pipeOpened.get();
					if (unblock) {
						timedOut.set(true);
					}
				}
				if (unblock) {
					// Open the other end so the blocked writer can return
					try {
						var channel = FileChannel.open(p2cFifo, StandardOpenOption.READ);
						if (channel != null) {
							channel.close();
						}
					} catch (IOException e) {
						// If we can't unblock the pipe at this point, we'll
						// just have to hope for the best
					}
				}
			}, TaskRunOption.RUN_IN_BACKGROUND);
			scope.join();
		}

		return !timedOut.get();
	}

	/**
	 * Deletion stops at the first failure, so if the c2p pipe cannot be deleted the p2c pipe is
	 * left in place. Errors are not reported.
	 */
	public void cleanupIpc(IPC ipc) {
		try {
			Files.delete(Path.of(ipc.c2pFifoPath));
			Files.delete(Path.of(ipc.p2cFifoPath));
		} catch (IOException e) {
			// Ignore
		}
	}

	/**
	 * The name is basename plus three random hex values plus extension. For example, 10, 63 and 7
	 * give "a3f7". A new name is drawn while the proposed path exists.
	 */
	private static Path generateRandomPath(Path parent, String basename, String extension) {
		var proposedName = basename + randomByte() + randomByte() + randomByte() + extension;
		while (Files.exists(parent.resolve(proposedName))) {
			proposedName = basename + randomByte() + randomByte() + randomByte() + extension;
		}
		return parent.resolve(proposedName);
	}

	/**
	 * Yields 0 to 255 as unpadded lowercase hex. 10 becomes "a" and 255 becomes "ff", so names
	 * vary in length.
	 */
	private static String randomByte() {
		return Integer.toString((int) (Math.random() * 256), 16);
	}
	
	public void makeFileWritable(File file)
	{
		if(OS.isUnixLike())
		{
			// Recursive and world-writable. On other systems this does nothing, and the exit code
			// is not checked.
			commandLine("chmod", "-R", "777", file.getAbsolutePath()).runAndWait();
		}
	}
	
	public void makeFileExecutable(File file)
	{
		if(OS.isUnixLike())
		{
			// Applies to this path only, not recursively. On non-Unix-like systems this does
			// nothing.
			commandLine("chmod", "755", file.getAbsolutePath()).runAndWait();
		}
	}

	public void makeFileExecutable(File file, boolean quiet)
	{
		if(OS.isUnixLike())
		{
			TaskCommandBuilder cr = commandLine("chmod", "755", file.getAbsolutePath());
			// quiet is applied only when asked for. Otherwise this behaves like the one-argument
			// overload.
			if(quiet) {
				cr.quiet();
			}
			cr.runAndWait();
		}
	}
}
