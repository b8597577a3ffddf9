package callera.sw.core.tasks;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableObject;

import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.Loader;
import callera.core.loc.LanguagePack;
import callera.core.util.net.DownloadHelper;

/**
 * Downloads the language packs from the translation site into the workspace's language folder:
 * the list of languages into locales.txt, then each language's pack (all but English, which comes
 * with the install) into a folder named by its code. The new packs are read at the next start.
 */
public class UpdateLanguageTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final String TRANSLATIONS = "https://translations.example/translate/";

	public UpdateLanguageTask()
	{
		super("Updating Languages");
	}

	/**
	 * The query that signs a download in as the stored user, to add to the download's address.
	 */
	public static String getAuthenticationSuffix()
	{
		return "?username=" + URLEncoder.encode(CoreConfig.USERNAME.get(), StandardCharsets.UTF_8)
			+ "&password=" + URLEncoder.encode(CoreConfig.PASSWORD.get(), StandardCharsets.UTF_8);
	}

	@Override
	public void runTask(Task task)
	{
		File langDir = LocationProvider.DefaultLocations.getFile(Locations.WS_LANG);
		task.io.createDirectories(langDir.toPath());

		MutableObject<String> list = new MutableObject<>("");
		task.io.sendHttpRequests(lang.get("task.lang.list"), List.of(new DownloadHelper.HttpHandler<>(
			HttpRequest.newBuilder(URI.create(TRANSLATIONS + "getLanguageList")).GET().build(), "locales.txt",
			HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8), response -> list.setValue(response.body()))));

		// The list is read from a copy first, so a bad answer leaves the locales file as it was.
		File locales = LocationProvider.DefaultLocations.getFile(Locations.WS_LANG_LOCALES);
		File temp = new File(locales.getPath() + ".temp");
		task.io.writeStringToFile(temp, list.getValue());
		Map<String, String> codes = new LinkedHashMap<>();
		Loader.readLocalDictionary(temp.getAbsolutePath(), codes, StandardCharsets.UTF_8.name());
		task.io.delete(temp);
		if(codes.isEmpty())
		{
			throw task.failWithError(lang.get("task.lang.error"), TRANSLATIONS + "getLanguageList");
		}
		task.io.writeStringToFile(locales, list.getValue());
		codes.remove("en");

		List<DownloadHelper.FileToDownload> packs = new ArrayList<>();
		for(Map.Entry<String, String> e : codes.entrySet())
		{
			packs.add(new DownloadHelper.FileToDownload(TRANSLATIONS + "exportLanguagePackByCode/" + e.getKey() + getAuthenticationSuffix(),
				e.getValue(), new File(langDir, e.getKey() + ".zip").getPath()));
		}
		task.io.downloadFiles(lang.get("task.lang.packs"), packs);

		task.setTaskState(lang.get("task.lang.unpack"));
		for(String code : codes.keySet())
		{
			File zip = new File(langDir, code + ".zip");
			task.io.unzip(zip, new File(langDir, code));
			task.io.delete(zip);
		}
	}
}
