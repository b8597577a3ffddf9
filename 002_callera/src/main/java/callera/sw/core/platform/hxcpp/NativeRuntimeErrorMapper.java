package callera.sw.core.platform.hxcpp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callera.core.api.fs.Locations;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.haxe.sourcemap.HXSourceMapper;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;

/**
 * Reads the stack traces of a game hxcpp built, "Called from scripts.Foo::update
 * scripts/Foo.hx line 42", as lines of the game's sources: a path is looked up in the project's
 * Source folder, and a path found nowhere is kept as printed.
 */
public class NativeRuntimeErrorMapper implements HXSourceMapper
{
	private static final Pattern FRAME = Pattern.compile("(\\S+\\.hx)(?: line |:)(\\d+)");

	private final File sourceDir;

	public NativeRuntimeErrorMapper(Game game, OpenFLBuildRecord buildRecord)
	{
		this.sourceDir = new File(Locations.getHXProjectDir(game), "Source");
	}

	@Override
	public List<HXSourceReference> findSourceReferences(String text)
	{
		List<HXSourceReference> refs = new ArrayList<>();
		Matcher m = FRAME.matcher(text);

		while(m.find())
		{
			File file = new File(sourceDir, m.group(1));
			String path = file.exists() ? file.getAbsolutePath() : m.group(1);
			refs.add(new HXSourceReference(path, Integer.parseInt(m.group(2))));
		}

		return refs;
	}
}
