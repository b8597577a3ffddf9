/*
 * Exports the archive recorded in an IOSBuildRecord by writing an export options plist and running
 * xcodebuild -exportArchive. Ad hoc exports then let the user save the resulting .ipa, while App
 * Store Connect exports upload it and save nothing. checkPublishingRequirements fails a task when
 * Xcode is missing or older than 9, or when the team ID is not alphanumeric. getExportedFile
 * returns the saved .ipa only after an ad hoc runTask has succeeded.
 */
package callera.sw.core.platform.ios;

import java.io.File;
import java.io.IOException;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import callera.core.api.Version;
import callera.core.api.VerificationHelper;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.scan.SimpleScanner;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.LocalExporter;
import callera.core.util.ProcessHelper;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.xcode.XCode;
import callera.sw.core.platform.xcode.XcodebuildScanner;

/**
 * Exports the archive a publishing build made: as an ad hoc .ipa saved where the user chooses, or
 * uploaded to App Store Connect. Xcode signs it with the game's team, managing the signing
 * itself.
 */
public class IOSGamePublisher extends TaskDefinition implements LocalExporter
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * The method picks the task title, the plist's method and destination, the status text and
	 * whether an .ipa is looked for afterwards.
	 */
	public enum ExportMethod
	{
		AD_HOC, APP_STORE_CONNECT
	}

	private final Game game;
	private final BuildRecord buildRecord;
	private final ExportMethod method;
	/**
	 * Stays null until an ad hoc export succeeds.
	 */
	private File exportedFile;

	public IOSGamePublisher(Game game, BuildRecord buildRecord, ExportMethod method)
	{
		super(method == ExportMethod.AD_HOC ? "Publish iOS .ipa" : "Upload iOS game to App Store Connect");
		this.game = game;
		this.buildRecord = buildRecord;
		this.method = method;
	}

	/**
	 * Fails the task when Xcode (9 or later) or a valid team ID is missing.
	 */
	public static void checkPublishingRequirements(Task task, Game game, ExportMethod method)
	{
		// Fails without an error message of its own.
		if (!XCode.checkXCode())
			throw task.failWithoutError();

		// For example, Xcode 8.3 has major version 8 and is rejected, and the message names the
		// version found.
		if (XCode.getVersion().getMajor() < 9)
			throw task.failWithError(lang.get("build.hx.error.xcode9"), lang.get("build.hx.error.xcode9.i", String.valueOf(XCode.getVersion())));

		// The failure notification also opens the project settings on the Certificates page, where
		// the team ID is set.
		if (!VerificationHelper.isAlphanumeric(game.iosTeamID))
		{
			throw task.failWithNotification(() ->
			{
				task.notif.showError(lang.get("build.hx.error.iosteamid"), lang.get("build.hx.error.iosteamid.i"));
				SW.get().getApp().showProjectSettings(game, "Certificates");
			});
		}
	}

	@Override
	public void runTask(Task task)
	{
		// The build record must be an IOSBuildRecord, otherwise this cast throws.
		String archive = ((IOSBuildRecord) buildRecord).getArchivePath();
		File exportFolder;
		File options;
		try
		{
			// A temp file is made only to get a unique name, then replaced by a folder of that
			// name.
			exportFolder = Locations.createTempFile("ios-export", "");
			exportFolder.delete();
			exportFolder.mkdirs();
			// The options file sits beside the export folder, so the folder holds only what
			// xcodebuild writes.
			options = new File(exportFolder.getParentFile(), exportFolder.getName() + "-options.plist");

			NSDictionary plist = new NSDictionary();
			// Xcode 15.3 renamed the App Store method.
			boolean newNames = XCode.getVersion().compareTo(new Version(15, 3, 0)) >= 0;
			// For example, Xcode 15.3 with AD_HOC gives "release-testing", and Xcode 15.2 with
			// APP_STORE_CONNECT gives "app-store".
			plist.put("method", method == ExportMethod.AD_HOC ? (newNames ? "release-testing" : "ad-hoc") : (newNames ? "app-store-connect" : "app-store"));
			plist.put("destination", method == ExportMethod.AD_HOC ? "export" : "upload");
			plist.put("teamID", game.iosTeamID);
			// Automatic signing together with -allowProvisioningUpdates lets xcodebuild manage the
			// signing for the team.
			plist.put("signingStyle", "automatic");
			PropertyListParser.saveAsXML(plist, options);
		}
		catch (IOException e)
		{
			// A failure to make the folder or write the plist ends the task before xcodebuild
			// runs.
			throw task.failWithError(e);
		}

		task.setTaskState(method == ExportMethod.AD_HOC ? "Exporting .ipa" : "Uploading to App Store Connect");
		var scanner = new XcodebuildScanner();
		ProcessHelper.CommandResult result = task.io.commandOnPath("xcodebuild")
			.args("-exportArchive", "-archivePath", archive, "-exportPath", exportFolder.getAbsolutePath(),
				"-exportOptionsPlist", options.getAbsolutePath(), "-allowProvisioningUpdates")
			.environment(XCode.getEnv())
			.processOutput(new SimpleScanner(scanner))
			.runAndWait();

		// Errors the scanner recognized are shown one by one; the full output is shown only when
		// it recognized none.
		if (result.exitCode != 0)
		{
			if (!scanner.results().isEmpty())
				throw task.failWithNotification(() -> scanner.results().forEach(error -> error.accept(task.notif)));
			throw task.failWithErrorWithTextArea("Failed to publish iOS game", "xcodebuild could not export the archive.", result.output);
		}

		if (method == ExportMethod.AD_HOC)
		{
			File ipa = null;
			// If there are several .ipa files, the last one listed is used.
			for (File f : FileHelper.listFilesSimple(exportFolder))
			{
				if (f.getName().endsWith(".ipa"))
					ipa = f;
			}
			if (ipa == null)
				throw task.failWithError("Failed to publish iOS game", "xcodebuild made no .ipa.");
			// The user picks where the .ipa goes, with the game's name as the suggested name.
			exportedFile = new File(task.io.chooseLocation(ipa.getAbsolutePath(), game.getName(), ".ipa"));
		}
	}

	/**
	 * @return the saved .ipa, or null for an upload
	 */
	@Override
	public File getExportedFile()
	{
		return exportedFile;
	}
}
