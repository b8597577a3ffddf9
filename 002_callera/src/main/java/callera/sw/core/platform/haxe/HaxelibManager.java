package callera.sw.core.platform.haxe;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import callera.core.api.tasks.Task;

/**
 * A haxelib repository in which every library is a development library: its folder holds only a
 * ".dev" file naming the library's own folder, as "haxelib dev" leaves it.
 */
public class HaxelibManager
{
	private final Path repository;
	private final Supplier<Map<String, Path>> libraries;
	private Map<String, Path> devPaths = Map.of();

	/**
	 * @param libraries gives the libraries by name, looked up again at every setup
	 */
	public HaxelibManager(Path repository, Supplier<Map<String, Path>> libraries)
	{
		this.repository = repository;
		this.libraries = libraries;
	}

	public Path getRepository()
	{
		return repository;
	}

	/**
	 * Registers each library in the repository where its entry is missing or names another
	 * folder; the task fails when the repository cannot be written.
	 */
	public synchronized void setupIfNeeded(Task task)
	{
		Map<String, Path> libs = new LinkedHashMap<>(libraries.get());

		try
		{
			for(Map.Entry<String, Path> lib : libs.entrySet())
			{
				// haxelib keeps a library under its name with '.' written as ','.
				Path dev = repository.resolve(lib.getKey().replace('.', ',')).resolve(".dev");
				String path = lib.getValue().toAbsolutePath().toString();

				if(!Files.exists(dev) || !Files.readString(dev, StandardCharsets.UTF_8).trim().equals(path))
				{
					Files.createDirectories(dev.getParent());
					Files.writeString(dev, path, StandardCharsets.UTF_8);
				}
			}
		}
		catch(IOException e)
		{
			throw task.failWithError("Could not set up the Haxe libraries", repository.toString(), e);
		}

		devPaths = libs;
	}

	/**
	 * The folder of a library registered by the last setup, or null.
	 */
	public synchronized Path getHaxelibDevPath(String name)
	{
		return devPaths.get(name);
	}
}
