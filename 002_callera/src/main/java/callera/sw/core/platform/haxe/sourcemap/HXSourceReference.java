package callera.sw.core.platform.haxe.sourcemap;

import java.io.File;
import java.nio.file.Path;

import callera.core.api.fs.Locations;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.game.Game;

/**
 * A line of a Haxe source file of a built game, as a compiler message or a stack trace names it.
 */
public class HXSourceReference
{
	private final String classPath;
	private final int startingLine;

	/**
	 * @param classPath the source file's full path
	 * @param startingLine counted from 1
	 */
	public HXSourceReference(String classPath, int startingLine)
	{
		this.classPath = classPath;
		this.startingLine = startingLine;
	}

	public String getClassPath()
	{
		return classPath;
	}

	public int getStartingLine()
	{
		return startingLine;
	}

	/**
	 * The snippet whose class the file holds, or null: the file's path below the game's Source
	 * folder names the class ("scripts/Foo.hx" is scripts.Foo), and a snippet written into the
	 * scripts folder under its full name is found by the file's name.
	 */
	public Snippet getSnippet(Game game)
	{
		if(game == null)
		{
			return null;
		}

		Path source = Path.of(Locations.getHXProjectDir(game), "Source").toAbsolutePath().normalize();
		Path file = Path.of(classPath).toAbsolutePath().normalize();

		if(!file.startsWith(source) || !file.getFileName().toString().endsWith(".hx"))
		{
			return null;
		}

		String relative = source.relativize(file).toString();
		String dotted = relative.substring(0, relative.length() - 3).replace(File.separatorChar, '.');
		String baseName = file.getFileName().toString();
		baseName = baseName.substring(0, baseName.length() - 3);

		for(Snippet s : game.getResources(Snippet.class))
		{
			if(s.getFullClassName().equals(dotted))
			{
				return s;
			}
		}

		for(Snippet s : game.getResources(Snippet.class))
		{
			if(s.getFullClassName().equals(baseName))
			{
				return s;
			}
		}

		return null;
	}

	@Override
	public String toString()
	{
		return classPath + ":" + startingLine;
	}
}
