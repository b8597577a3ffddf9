/*
 * Checks that readXMLFromFileWithBackup falls back to the copy made by createBackup when the file
 * itself no longer parses as XML. Without a backup, it throws IOException instead.
 */
package callera.core.io;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest
{
	@Test
	void aDamagedFileIsReadFromTheBackupTakenBeforeTheSave(@TempDir Path dir) throws Exception
	{
		Path gameXml = dir.resolve("game.xml");
		Files.writeString(gameXml, "<game name=\"Old\"/>");

		FileHelper.createBackup(gameXml.toString());
		// The new content lacks its closing bracket, so parsing the main file fails and the reader
		// must use the backup holding Old.
		Files.writeString(gameXml, "<game name=\"New\"");

		assertThat(FileHelper.readXMLFromFileWithBackup(gameXml.toString()).getDocumentElement().getAttribute("name")).isEqualTo("Old");
	}

	@Test
	void aDamagedFileWithoutBackupFails(@TempDir Path dir) throws Exception
	{
		Path listXml = dir.resolve("list.xml");
		Files.writeString(listXml, "<pack>");

		assertThatThrownBy(() -> FileHelper.readXMLFromFileWithBackup(listXml.toString())).isInstanceOf(IOException.class);
	}
}
