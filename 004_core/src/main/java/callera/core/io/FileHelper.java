package callera.core.io;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import callera.core.CoreConfig;
import callera.core.util.Base64Util;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;

/**
 * File reading and writing. Text is UTF-8.
 */
public final class FileHelper
{
	private static final Logger log = Logger.getLogger(FileHelper.class);

	private FileHelper()
	{
	}

	/**
	 * What revealing a path in the system's file manager does: open the folder, or open its
	 * parent with the file selected.
	 */
	public enum RevealAction
	{
		OPEN, SELECT
	}

	/**
	 * Turns a source file into a destination file, such as by copying or converting it.
	 */
	@FunctionalInterface
	public interface FileProcessor
	{
		void process(File srcFile, File destFile) throws IOException;
	}

	public static String readFileToString(File file) throws IOException
	{
		return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	/**
	 * Deletes a file or a folder with all it holds. Returns false if anything is left.
	 */
	public static boolean delete(File file)
	{
		return FileUtils.deleteQuietly(file);
	}

	public static void writeStringToFile(File file, String s) throws IOException
	{
		FileUtils.writeStringToFile(file, s, StandardCharsets.UTF_8);
	}

	public static void writeStringToFile(String fileName, String s) throws IOException
	{
		writeStringToFile(new File(fileName), s);
	}

	/**
	 * Leaves the file untouched, date included, when it already holds s.
	 */
	public static void writeStringToFileIfDifferent(String fileName, String s) throws IOException
	{
		File file = new File(fileName);
		if (!file.isFile() || !readFileToString(file).equals(s))
			writeStringToFile(file, s);
	}

	/**
	 * Copies a class-path resource, such as "/templates/a.txt", to a file.
	 */
	public static void writeResourceToFile(String pathInJar, String outPath) throws IOException
	{
		try (InputStream in = FileHelper.class.getClassLoader().getResourceAsStream(StringUtils.removeStart(pathInJar, "/")))
		{
			if (in == null)
				throw new IOException("Resource not found: " + pathInJar);
			FileUtils.copyInputStreamToFile(in, new File(outPath));
		}
	}

	public static void copyFileIfNewer(File srcFile, File destFile) throws IOException
	{
		processFileIfNewer(srcFile, destFile, FileUtils::copyFile);
	}

	/**
	 * Runs the processor when the destination is missing or older than the source. A destination
	 * folder stands for the file of the source's name inside it.
	 */
	public static void processFileIfNewer(File srcFile, File destFile, FileProcessor processor) throws IOException
	{
		File target = destFile.isDirectory() ? new File(destFile, srcFile.getName()) : destFile;
		if (!target.exists() || srcFile.lastModified() > target.lastModified())
			processor.process(srcFile, target);
	}

	public static void revealInExplorer(String path, RevealAction action)
	{
		revealInExplorer(new File(path), action);
	}

	/**
	 * Shows the path in the file manager, in the background. Where the file manager can't select
	 * a file (Linux), SELECT opens the folder holding it.
	 */
	public static void revealInExplorer(File file, RevealAction action)
	{
		String path = file.getAbsolutePath();
		ProcessHelper.DefaultCommandBuilder cmd;
		if (OS.isMacOSX())
			cmd = action == RevealAction.SELECT ? ProcessHelper.commandLine("open", "-R", path) : ProcessHelper.commandLine("open", path);
		else if (OS.isWindows())
			cmd = action == RevealAction.SELECT ? ProcessHelper.commandLine("explorer", "/select," + path) : ProcessHelper.commandLine("explorer", path);
		else
			cmd = ProcessHelper.commandLine("xdg-open", action == RevealAction.SELECT || file.isFile() ? file.getAbsoluteFile().getParent() : path);
		cmd.quietOutput().onError(ProcessHelper.PRINT_ERRORS).runAsync();
	}

	/**
	 * Copies a folder with all it holds; a failure is logged.
	 */
	public static void copyDirectory(File srcDir, File destDir)
	{
		try
		{
			FileUtils.copyDirectory(srcDir, destDir);
		}
		catch (IOException e)
		{
			log.error("Could not copy " + srcDir + " to " + destDir, e);
		}
	}

	/**
	 * Copies the file, if there is one, to the same path with ".bak" added, for
	 * {@link #readXMLFromFileWithBackup} to fall back on. A failure is logged.
	 */
	public static void createBackup(String location)
	{
		File file = new File(location);
		if (!file.isFile())
			return;
		try
		{
			FileUtils.copyFile(file, new File(location + ".bak"));
		}
		catch (IOException e)
		{
			log.error("Could not back up " + location, e);
		}
	}

	/**
	 * Reads the file, or, when it can't be read or parsed, the backup {@link #createBackup} made.
	 */
	public static Document readXMLFromFileWithBackup(String location) throws IOException
	{
		try
		{
			return readXMLFromFile(location);
		}
		catch (IOException e)
		{
			File backup = new File(location + ".bak");
			if (!backup.isFile())
				throw e;
			log.warn("Could not read " + location + ", reading its backup instead: " + e.getMessage());
			return readXMLFromFile(backup);
		}
	}

	/**
	 * The file with the ending added to its name, unless the name already ends with it (in any
	 * case).
	 */
	public static File ensureFileEndsWith(File file, String ending)
	{
		return file.getName().toLowerCase(Locale.ENGLISH).endsWith(ending.toLowerCase(Locale.ENGLISH)) ? file : new File(file.getPath() + ending);
	}

	public static InputStream getFileAsStream(File file) throws IOException
	{
		return new BufferedInputStream(Files.newInputStream(file.toPath()));
	}

	/**
	 * The file's bytes in Base64.
	 */
	public static String imageToBase64(File file)
	{
		try
		{
			return Base64Util.encodeBytes(Files.readAllBytes(file.toPath()));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public static void writeToPNG(String location, BufferedImage img) throws IOException
	{
		if (!ImageIO.write(img, "png", new File(location)))
			throw new IOException("No PNG writer for " + location);
	}

	/**
	 * The low 16 bits of the value, high byte first.
	 */
	public static byte[] intToDoubleByte(int value)
	{
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * The folders directly inside a folder, by name; none if it isn't a folder.
	 */
	public static List<File> listDirs(File dir)
	{
		List<File> dirs = new ArrayList<>(Arrays.asList(listFilesSimple(dir)));
		dirs.removeIf(f -> !f.isDirectory());
		dirs.sort(Comparator.comparing(File::getName));
		return dirs;
	}

	/**
	 * The files inside a folder, and with recursive inside its sub-folders too, whose name ends
	 * with "." and one of the extensions (any case). Without includeHidden, files and folders
	 * whose name starts with "." or that the system hides are left out.
	 */
	public static List<File> listFiles(File dir, boolean recursive, boolean includeHidden, String[] extensions)
	{
		List<File> files = new ArrayList<>();
		for (File f : listFilesSimple(dir))
		{
			if (!includeHidden && (f.getName().startsWith(".") || f.isHidden()))
				continue;
			if (f.isDirectory())
			{
				if (recursive)
					files.addAll(listFiles(f, true, includeHidden, extensions));
			}
			else if (FilenameUtils.isExtension(f.getName().toLowerCase(Locale.ENGLISH), Arrays.stream(extensions).map(e -> e.toLowerCase(Locale.ENGLISH)).toArray(String[]::new)))
			{
				files.add(f);
			}
		}
		files.sort(Comparator.comparing(File::getPath));
		return files;
	}

	/**
	 * What the folder holds, in no set order; an empty array if it isn't a readable folder.
	 */
	public static File[] listFilesSimple(File dir)
	{
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}

	/**
	 * On Unix-like systems, makes the file, or the folder with all it holds, writable by all.
	 */
	public static void makeFileWritable(File file)
	{
		if (OS.isUnixLike())
			ProcessHelper.commandLine("chmod", "-R", "777", file.getAbsolutePath()).onError(ProcessHelper.PRINT_ERRORS).output();
	}

	/**
	 * Whether files can be read and written in the folder. A folder that doesn't exist passes when
	 * the nearest folder above it that exists is writable, since it can be made there; with
	 * create, it is made first.
	 */
	public static boolean checkDirectoryReadWritePermissions(File dir, boolean create)
	{
		if (create)
			dir.mkdirs();
		if (dir.exists())
			return dir.isDirectory() && Files.isReadable(dir.toPath()) && Files.isWritable(dir.toPath());
		File parent = dir.getAbsoluteFile().getParentFile();
		while (parent != null && !parent.exists())
			parent = parent.getParentFile();
		return parent != null && parent.isDirectory() && Files.isWritable(parent.toPath());
	}

	// XML: read with external entities and DTDs answered by an empty stream, never fetched.

	private static DocumentBuilder newXmlBuilder()
	{
		try
		{
			var factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			var builder = factory.newDocumentBuilder();
			builder.setEntityResolver((publicID, systemID) -> new InputSource(new ByteArrayInputStream(new byte[0])));
			return builder;
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public static Document newDocument()
	{
		return newXmlBuilder().newDocument();
	}

	/**
	 * @throws IOException also when the text is not well-formed XML
	 */
	public static Document readXMLFromStream(InputStream is) throws IOException
	{
		try
		{
			return newXmlBuilder().parse(is);
		}
		catch (SAXException e)
		{
			throw new IOException("Failed to parse xml: " + e.getMessage(), e);
		}
	}

	public static Document readXMLFromFile(File file) throws IOException
	{
		try (InputStream in = getFileAsStream(file))
		{
			return readXMLFromStream(in);
		}
		catch (IOException e)
		{
			throw new IOException(file.getAbsolutePath() + ": " + e.getMessage(), e);
		}
	}

	public static Document readXMLFromFile(String location) throws IOException
	{
		return readXMLFromFile(new File(location));
	}

	public static Document readXMLFromString(String s) throws IOException
	{
		return readXMLFromStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Reads what {@link #writeXMLToBase64String} wrote.
	 */
	public static Document readXMLFromBase64String(String s) throws IOException
	{
		try
		{
			return readXMLFromStream(new ByteArrayInputStream(Base64Util.decode(s)));
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Not Base64: " + e.getMessage(), e);
		}
	}

	public static String writeXMLToString(Document doc) throws IOException
	{
		var os = new ByteArrayOutputStream();
		writeXMLToStream(doc, os);
		return os.toString(StandardCharsets.UTF_8);
	}

	public static String writeXMLToBase64String(Document doc) throws IOException
	{
		return Base64Util.encodeBytes(writeXMLToString(doc).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Makes the file's folder when it is missing.
	 */
	public static void writeXMLToFile(Document doc, File file) throws IOException
	{
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (var os = new FileOutputStream(file))
		{
			writeXMLToStream(doc, os);
		}
	}

	/**
	 * As UTF-8. With git support on and no CDATA in the document, in {@link XmlWriter}'s fixed
	 * layout, so an unchanged document saves to the same bytes; otherwise through the XML
	 * transformer, indented four spaces.
	 */
	private static void writeXMLToStream(Document doc, OutputStream os) throws IOException
	{
		if (CoreConfig.FEATURE_GIT_SUPPORT.get() && !XmlHelper.hasDescendant(doc.getDocumentElement(), CDATASection.class::isInstance))
		{
			try
			{
				XmlWriter.writeToOutputStream(doc, os);
			}
			catch (UncheckedIOException e)
			{
				throw e.getCause();
			}
			return;
		}
		try
		{
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			var osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
			t.transform(new DOMSource(doc), new StreamResult(osw));
			osw.flush();
		}
		catch (TransformerException e)
		{
			throw new IOException("Failed to write xml: " + e.getMessage(), e);
		}
	}
}
