package callera.core.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File reading and writing. Text is UTF-8.
 */
public final class FileHelper
{
	private FileHelper()
	{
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
}
