// Stands in for the Haxe toolchain, outside code no registry serves: the haxe compiler, haxelib,
// the OpenFL/Lime command-line tools and hxcpp, as the launchers haxe/haxe and haxe/haxelib run
// it (a single-file Java program). It answers their version and library queries, checks the
// Haxe sources a project compiles (brackets, strings and comments closed, imported types of the
// project's own packages present) and prints what it finds in the compiler's message format
// ("File.hx:12: characters 5-6 : Unexpected }"), and writes what a build makes, the game among
// it: a program that runs the game client stand-in (stubs/src/main/java/standin/game).
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Toolchain
{
	static final String HAXE_VERSION = "4.3.6";
	static final String HAXELIB_VERSION = "4.1.0";
	static final String OPENFL_VERSION = "9.4.1";
	static final String LIME_VERSION = "8.2.2";

	static final Path ROOT = Path.of(System.getProperty("toolchain.root", ".")).toAbsolutePath().normalize();
	static final Path CWD = Path.of("").toAbsolutePath();

	public static void main(String[] args) throws Exception
	{
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		int code = switch(args.length == 0 ? "" : args[0])
		{
			case "haxe" -> haxe(List.of(rest));
			case "haxelib" -> haxelib(List.of(rest));
			case "game" -> game(rest);
			default -> fail("Usage: Toolchain haxe|haxelib|game ARGS");
		};
		System.out.flush();
		System.exit(code);
	}

	static int fail(String message)
	{
		System.out.println("Error: " + message);
		return 1;
	}

	// --- haxe -------------------------------------------------------------------------------

	static int haxe(List<String> args) throws IOException
	{
		if(args.contains("-version") || args.contains("--version"))
		{
			System.out.println(HAXE_VERSION);
			return 0;
		}

		List<String> all = new ArrayList<>();
		for(String a : args)
		{
			if(a.endsWith(".hxml"))
			{
				for(String line : Files.readAllLines(CWD.resolve(a)))
				{
					line = line.trim();
					if(!line.isEmpty() && !line.startsWith("#"))
					{
						all.addAll(List.of(line.split("\\s+", 2)));
					}
				}
			}
			else
			{
				all.add(a);
			}
		}

		List<Path> classpaths = new ArrayList<>();
		String output = null, kind = null;
		for(int i = 0; i + 1 < all.size(); i++)
		{
			String o = all.get(i), v = all.get(i + 1);
			switch(o)
			{
				case "-cp", "-p", "--class-path" -> classpaths.add(CWD.resolve(v));
				case "-L", "-lib", "--library" -> { if(libraryPath(v.split(":")[0]) instanceof Path lib) classpaths.add(lib); else return fail("Library " + v + " is not installed : run 'haxelib install " + v + "'"); }
				case "-neko", "--neko", "-js", "--js", "-swf", "--swf", "-hl", "--hl", "-cpp", "--cpp" -> { output = v; kind = o.replace("-", ""); }
				default -> { continue; }
			}
			i++;
		}

		List<String> errors = checkSources(classpaths, CWD);
		errors.forEach(System.out::println);
		if(!errors.isEmpty())
		{
			return 1;
		}

		if(output != null)
		{
			Path out = CWD.resolve(output);
			if(kind.equals("cpp"))
			{
				Files.createDirectories(out.resolve("src"));
				Files.writeString(out.resolve("Build.xml"), "<xml>\n\t<!-- hxcpp build of the toolchain stand-in -->\n</xml>\n");
				Files.writeString(out.resolve("Options.txt"), "haxe_ver=" + HAXE_VERSION + "\n");
			}
			else
			{
				Files.createDirectories(out.toAbsolutePath().getParent());
				Files.writeString(out, "Compiled by the Haxe toolchain stand-in (" + kind + ")\n");
			}
		}
		return 0;
	}

	static final Pattern IMPORT = Pattern.compile("^\\s*import\\s+([\\w.]+)(?:\\.\\*)?\\s*;", Pattern.MULTILINE);

	/**
	 * The compiler's messages about the .hx files below the classpaths: brackets, strings and
	 * comments left open or closed wrongly, and imports of types missing from packages the
	 * classpaths hold. Paths are printed relative to the folder it runs in, when below it.
	 */
	static List<String> checkSources(List<Path> classpaths, Path cwd) throws IOException
	{
		List<String> errors = new ArrayList<>();
		for(Path cp : classpaths)
		{
			if(!Files.isDirectory(cp))
			{
				continue;
			}
			List<Path> files;
			try(Stream<Path> s = Files.walk(cp))
			{
				files = s.filter(p -> p.toString().endsWith(".hx")).sorted().toList();
			}
			for(Path f : files)
			{
				Path abs = f.toAbsolutePath().normalize();
				String name = abs.startsWith(cwd) ? cwd.relativize(abs).toString().replace('\\', '/') : abs.toString();
				String text = Files.readString(f, StandardCharsets.UTF_8);
				checkBrackets(name, text, errors);
				Matcher m = IMPORT.matcher(text);
				while(m.find())
				{
					String type = m.group(1);
					String pack = type.contains(".") ? type.substring(0, type.indexOf('.')) : "";
					boolean checked = false, found = false;
					for(Path other : classpaths)
					{
						if(!pack.isEmpty() && Files.isDirectory(other.resolve(pack)))
						{
							checked = true;
							found |= Files.exists(other.resolve(type.replace('.', '/') + ".hx"));
						}
					}
					if(checked && !found)
					{
						int line = lineOf(text, m.start(1));
						int col = m.start(1) - text.lastIndexOf('\n', m.start(1) - 1);
						errors.add(name + ":" + line + ": characters " + col + "-" + (col + type.length()) + " : Type not found : " + type);
					}
				}
			}
		}
		return errors;
	}

	static int lineOf(String text, int pos)
	{
		int line = 1;
		for(int i = 0; i < pos; i++)
		{
			if(text.charAt(i) == '\n')
			{
				line++;
			}
		}
		return line;
	}

	static void checkBrackets(String name, String text, List<String> errors)
	{
		record Open(char c, int line, int col) {}
		List<Open> stack = new ArrayList<>();
		int line = 1, col = 0;
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			col++;
			if(c == '\n')
			{
				line++;
				col = 0;
				continue;
			}
			char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			if(c == '/' && next == '/')
			{
				while(i + 1 < text.length() && text.charAt(i + 1) != '\n')
				{
					i++;
				}
			}
			else if(c == '/' && next == '*')
			{
				int end = text.indexOf("*/", i + 2);
				if(end < 0)
				{
					errors.add(name + ":" + line + ": characters " + col + "-" + (col + 2) + " : Unclosed comment");
					return;
				}
				for(; i < end + 1; i++)
				{
					if(text.charAt(i) == '\n')
					{
						line++;
						col = 0;
					}
					else
					{
						col++;
					}
				}
			}
			else if(c == '"' || c == '\'')
			{
				int startLine = line, startCol = col;
				boolean closed = false;
				for(i++; i < text.length(); i++)
				{
					char s = text.charAt(i);
					col++;
					if(s == '\\')
					{
						i++;
						col++;
					}
					else if(s == c)
					{
						closed = true;
						break;
					}
					else if(s == '\n')
					{
						line++;
						col = 0;
					}
				}
				if(!closed)
				{
					errors.add(name + ":" + startLine + ": characters " + startCol + "-" + (startCol + 1) + " : Unterminated string");
					return;
				}
			}
			else if(c == '(' || c == '[' || c == '{')
			{
				stack.add(new Open(c, line, col));
			}
			else if(c == ')' || c == ']' || c == '}')
			{
				char open = c == ')' ? '(' : c == ']' ? '[' : '{';
				if(stack.isEmpty() || stack.get(stack.size() - 1).c() != open)
				{
					errors.add(name + ":" + line + ": characters " + col + "-" + (col + 1) + " : Unexpected " + c);
					return;
				}
				stack.remove(stack.size() - 1);
			}
		}
		if(!stack.isEmpty())
		{
			Open o = stack.get(stack.size() - 1);
			errors.add(name + ":" + o.line() + ": characters " + o.col() + "-" + (o.col() + 1) + " : Unclosed " + o.c());
		}
	}

	// --- haxelib ----------------------------------------------------------------------------

	/**
	 * The library's folder: the development folder its ".dev" names in the repository of
	 * HAXELIB_PATH, else the toolchain's own copy.
	 */
	static Path libraryDir(String lib) throws IOException
	{
		String repo = System.getenv("HAXELIB_PATH");
		if(repo != null)
		{
			Path dev = Path.of(repo, lib.replace('.', ','), ".dev");
			if(Files.exists(dev))
			{
				return Path.of(Files.readString(dev).trim());
			}
		}
		Path own = ROOT.resolve("haxelib").resolve(lib);
		return Files.isDirectory(own) ? own : null;
	}

	/**
	 * The library's classpath: its folder, or the "classPath" its haxelib.json names in it.
	 */
	static Path libraryPath(String lib) throws IOException
	{
		Path dir = libraryDir(lib);
		if(dir == null)
		{
			return null;
		}
		Path json = dir.resolve("haxelib.json");
		if(Files.exists(json) && jsonValue(Files.readString(json), "classPath") instanceof String cp)
		{
			return dir.resolve(cp);
		}
		return dir;
	}

	static int haxelib(List<String> args) throws Exception
	{
		String command = args.isEmpty() ? "help" : args.get(0);
		switch(command)
		{
			case "version", "-version", "--version" -> System.out.println(HAXELIB_VERSION);
			case "config" -> System.out.println(System.getenv().getOrDefault("HAXELIB_PATH", ROOT.resolve("haxelib").toString()));
			case "path", "libpath" ->
			{
				for(String lib : args.subList(1, args.size()))
				{
					Path p = command.equals("path") ? libraryPath(lib) : libraryDir(lib);
					if(p == null)
					{
						return fail("Library " + lib + " is not installed : run 'haxelib install " + lib + "'");
					}
					System.out.println(p + "/");
					if(command.equals("path"))
					{
						System.out.println("-D " + lib + "=" + version(lib));
					}
				}
			}
			case "list" ->
			{
				String repo = System.getenv("HAXELIB_PATH");
				Path dir = repo != null ? Path.of(repo) : ROOT.resolve("haxelib");
				try(Stream<Path> s = Files.list(dir))
				{
					for(Path p : s.sorted().toList())
					{
						String lib = p.getFileName().toString().replace(',', '.');
						System.out.println(lib + ": [dev:" + libraryDir(lib) + "]");
					}
				}
			}
			case "dev" ->
			{
				Path dev = Path.of(System.getenv().getOrDefault("HAXELIB_PATH", ROOT.resolve("haxelib").toString()), args.get(1).replace('.', ','), ".dev");
				Files.createDirectories(dev.getParent());
				Files.writeString(dev, CWD.resolve(args.get(2)).toString());
				System.out.println("Development directory set to " + CWD.resolve(args.get(2)));
			}
			case "run" ->
			{
				String lib = args.size() > 1 ? args.get(1) : "";
				if(libraryDir(lib) == null)
				{
					return fail("Library " + lib + " is not installed : run 'haxelib install " + lib + "'");
				}
				List<String> rest = args.subList(2, args.size());
				return switch(lib)
				{
					case "openfl", "lime" -> limeTools(lib, rest);
					case "hxcpp" -> hxcpp(rest, CWD);
					default -> fail("Library " + lib + " has no run script");
				};
			}
			default ->
			{
				return fail("Unknown command " + command);
			}
		}
		return 0;
	}

	static String version(String lib) throws IOException
	{
		Path json = libraryDir(lib).resolve("haxelib.json");
		return Files.exists(json) && jsonValue(Files.readString(json), "version") instanceof String v ? v : "0.0.0";
	}

	static String jsonValue(String json, String key)
	{
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w.]+)").matcher(json);
		return m.find() ? (m.group(2) != null ? m.group(2).replace("\\\\", "\\").replace("\\\"", "\"") : m.group(1)) : null;
	}

	// --- hxcpp ------------------------------------------------------------------------------

	/**
	 * Prints what hxcpp prints compiling the generated C++ in the folder, and writes the
	 * library "-Ddestination=" names.
	 */
	static int hxcpp(List<String> args, Path dir) throws IOException
	{
		System.out.println("Compiling group: haxe");
		Path src = dir.resolve("src");
		if(Files.isDirectory(src))
		{
			try(Stream<Path> s = Files.list(src))
			{
				s.sorted().forEach(p -> System.out.println("g++ -Iinclude -c " + dir.relativize(p)));
			}
		}
		for(String a : args)
		{
			if(a.startsWith("-Ddestination="))
			{
				Path dest = dir.resolve(a.substring("-Ddestination=".length()));
				Files.createDirectories(dest.toAbsolutePath().getParent());
				Files.writeString(dest, "hxcpp output of the toolchain stand-in\n");
				System.out.println("Link: " + dest.getFileName());
			}
		}
		return 0;
	}

	// --- OpenFL/Lime ------------------------------------------------------------------------

	static final List<String> NATIVE = List.of("windows", "mac", "linux", "android", "ios");

	static int limeTools(String tool, List<String> args) throws Exception
	{
		String version = tool.equals("openfl") ? OPENFL_VERSION : LIME_VERSION;
		if(args.isEmpty() || args.contains("-version"))
		{
			System.out.println(version);
			return 0;
		}

		String command = args.get(0);
		String projectFile = "project.xml";
		String target = null;
		boolean verbose = false;
		Map<String, String> defines = new HashMap<>();
		for(String a : args.subList(1, args.size()))
		{
			if(a.endsWith(".xml"))
			{
				projectFile = a;
			}
			else if(a.equals("-verbose") || a.equals("-v"))
			{
				verbose = true;
			}
			else if(a.startsWith("-D"))
			{
				String[] d = a.substring(2).split("=", 2);
				defines.put(d[0], d.length > 1 ? d[1] : "1");
			}
			else if(a.startsWith("-"))
			{
				defines.put(a.replaceFirst("^-+", "").split("=")[0], "1");
			}
			else if(target == null)
			{
				target = a;
			}
		}
		if(target == null)
		{
			return fail("You must specify a target");
		}

		System.out.println((tool.equals("openfl") ? "OpenFL" : "Lime") + " Command-Line Tools (" + version + ")");

		Path project = CWD.resolve(projectFile).toAbsolutePath().normalize();
		if(verbose)
		{
			System.out.println(" - Reading Lime config: " + System.getenv().getOrDefault("LIME_CONFIG", ""));
			System.out.println(" - Using project file: " + project);
		}
		if(!Files.exists(project))
		{
			return fail("You must have a \"project.xml\" file or specify another valid project file when using the '" + command + "' command");
		}

		defines.put(target, "1");
		defines.put(NATIVE.contains(target) ? "cpp" : target.equals("html5") ? "js" : target, "1");
		defines.put(List.of("windows", "mac", "linux").contains(target) ? "desktop" : target.equals("android") || target.equals("ios") ? "mobile" : "web", "1");
		defines.put(defines.containsKey("debug") ? "debug" : "release", "1");

		Project p = new Project(project.getParent(), defines);
		try
		{
			p.read(project);
		}
		catch(Exception e)
		{
			return fail("Could not read " + project + ": " + e.getMessage());
		}
		for(String lib : p.haxelibs)
		{
			if(libraryDir(lib) == null)
			{
				return fail("Could not find haxelib \"" + lib + "\", does it need to be installed?");
			}
		}

		System.out.println("Running command: " + command.toUpperCase(Locale.ENGLISH));

		Path out = p.dir.resolve(p.appPath).resolve(target);
		if(command.equals("clean"))
		{
			delete(out);
			return 0;
		}
		if(!command.equals("build") && !command.equals("update"))
		{
			return fail("The command \"" + command + "\" is not supported by the toolchain stand-in");
		}

		// Haxe
		Path hxml = out.resolve("haxe").resolve(defines.containsKey("debug") ? "debug.hxml" : "release.hxml");
		Files.createDirectories(hxml.getParent());
		StringBuilder h = new StringBuilder();
		p.sources.forEach(s -> h.append("-cp ").append(s).append('\n'));
		p.haxelibs.forEach(l -> h.append("-lib ").append(l).append('\n'));
		h.append("-main ").append(p.main).append('\n');
		Files.writeString(hxml, h.toString());

		System.out.println(" - Running command: haxe " + hxml);
		List<String> errors = checkSources(p.sources.stream().map(p.dir::resolve).toList(), p.dir);
		errors.forEach(System.out::println);
		System.out.println(" - Finished running command: haxe");
		if(!errors.isEmpty())
		{
			return 1;
		}

		if(command.equals("update"))
		{
			if(target.equals("ios"))
			{
				Path pbx = out.resolve(p.file + ".xcodeproj").resolve("project.pbxproj");
				Files.createDirectories(pbx.getParent());
				Files.writeString(pbx, "// Xcode project of the toolchain stand-in\n");
			}
			return 0;
		}

		Path bin = out.resolve("bin");
		Files.createDirectories(bin);

		if(NATIVE.contains(target))
		{
			Path cpp = out.resolve("obj");
			Files.createDirectories(cpp.resolve("src"));
			Files.writeString(cpp.resolve("src").resolve("__main__.cpp"), "// C++ of the toolchain stand-in\n");
			System.out.println(" - Running command: haxelib run hxcpp Build.xml haxe -D" + target + (defines.containsKey("debug") ? " -Ddebug" : ""));
			hxcpp(List.of(), cpp);
			System.out.println(" - Finished running command: haxelib");
		}

		for(String[] a : p.assets)
		{
			Path from = p.dir.resolve(a[0]);
			Path to = (target.equals("android") ? out : bin).resolve(a[1]);
			if(Files.exists(from))
			{
				if(verbose)
				{
					System.out.println(" - Copying file: " + from + " -> " + to);
				}
				copy(from, to);
			}
		}

		switch(target)
		{
			case "linux", "mac", "windows" -> writeProgram(bin, p.file, target);
			case "html5" ->
			{
				Files.writeString(bin.resolve(p.file + ".js"), "// Game of the toolchain stand-in\n");
				Files.writeString(bin.resolve("index.html"), "<!DOCTYPE html>\n<html><head><title>" + p.file + "</title><script src=\"" + p.file + ".js\"></script></head><body></body></html>\n");
			}
			case "flash" -> Files.writeString(bin.resolve(p.file + ".swf"), "FWS stand-in\n");
			case "android" -> { return gradle(p); }
			default -> { }
		}
		return 0;
	}

	/**
	 * Runs Gradle in the Android project, as Lime does: the Gradle wrapper template of the Android
	 * SDK's tools (tools/templates/gradle/wrapper/gradlew, a stand-in), copied into the project
	 * folder "android-builds" names.
	 */
	static int gradle(Project p) throws Exception
	{
		String sdk = null;
		String config = System.getenv("LIME_CONFIG");
		if(config != null && Files.exists(Path.of(config)))
		{
			Matcher m = Pattern.compile("name=\"ANDROID_SDK\"\\s+value=\"([^\"]*)\"").matcher(Files.readString(Path.of(config)));
			sdk = m.find() ? m.group(1) : null;
		}
		Path wrapper = sdk == null ? null : Path.of(sdk, "tools", "templates", "gradle", "wrapper", "gradlew");
		if(wrapper == null || !Files.exists(wrapper))
		{
			return fail("Could not find the Android SDK's Gradle wrapper (tools/templates/gradle/wrapper/gradlew in ANDROID_SDK " + sdk + ")");
		}
		Path dir = Path.of(p.sets.getOrDefault("android-builds", p.dir.resolve("Export/android").toString())).resolve(p.file);
		Files.createDirectories(dir);
		Path gradlew = dir.resolve("gradlew");
		Files.copy(wrapper, gradlew, StandardCopyOption.REPLACE_EXISTING);
		gradlew.toFile().setExecutable(true);

		System.out.println(" - Running command: ./gradlew " + System.getenv().getOrDefault("ANDROID_GRADLE_TASK", ""));
		int code = new ProcessBuilder("./gradlew").directory(dir.toFile()).inheritIO().start().waitFor();
		System.out.println(" - Finished running command: ./gradlew");
		return code;
	}

	/**
	 * The built program: a script that runs this file's game, which connects to the game
	 * interface server as the game client stand-in.
	 */
	static void writeProgram(Path bin, String file, String target) throws IOException
	{
		Path program = target.equals("mac") ? bin.resolve(file + ".app/Contents/MacOS/" + file) : bin.resolve(target.equals("windows") ? file + ".exe" : file);
		Path gameDir = target.equals("mac") ? bin : program.getParent();
		Files.createDirectories(program.getParent());
		Files.writeString(program, "#!/bin/sh\n"
			+ "# A game built by the Haxe toolchain stand-in: runs the stand-in's game.\n"
			+ "exec \"${JAVA_HOME:+$JAVA_HOME/bin/}java\" -Dtoolchain.root='" + ROOT + "' '" + ROOT.resolve("Toolchain.java") + "' game '" + gameDir + "' \"$@\"\n");
		program.toFile().setExecutable(true);
	}

	static void copy(Path from, Path to) throws IOException
	{
		if(Files.isDirectory(from))
		{
			try(Stream<Path> s = Files.walk(from))
			{
				for(Path f : s.toList())
				{
					Path t = to.resolve(from.relativize(f).toString());
					if(Files.isDirectory(f))
					{
						Files.createDirectories(t);
					}
					else
					{
						Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		else
		{
			Files.createDirectories(to.toAbsolutePath().getParent());
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void delete(Path p) throws IOException
	{
		if(Files.exists(p))
		{
			try(Stream<Path> s = Files.walk(p))
			{
				for(Path f : s.sorted((a, b) -> b.compareTo(a)).toList())
				{
					Files.delete(f);
				}
			}
		}
	}

	/**
	 * What the stand-in needs of a Lime project file: elements whose "if" and "unless" hold, in
	 * order, with ${NAME} filled in from the sets made so far.
	 */
	static final class Project
	{
		final Path dir;
		final Map<String, String> defines;
		final Map<String, String> sets = new LinkedHashMap<>();
		final List<String> sources = new ArrayList<>();
		final List<String> haxelibs = new ArrayList<>();
		final List<String[]> assets = new ArrayList<>();
		String appPath = "Export", file = "ApplicationMain", main = "Main";

		Project(Path dir, Map<String, String> defines)
		{
			this.dir = dir;
			this.defines = defines;
		}

		void read(Path xml) throws Exception
		{
			var factory = DocumentBuilderFactory.newInstance();
			Element root = factory.newDocumentBuilder().parse(xml.toFile()).getDocumentElement();
			read(root, xml.getParent());
		}

		String fill(String s)
		{
			Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(s);
			StringBuilder sb = new StringBuilder();
			while(m.find())
			{
				m.appendReplacement(sb, Matcher.quoteReplacement(sets.getOrDefault(m.group(1), defines.containsKey(m.group(1)) ? "true" : m.group())));
			}
			return m.appendTail(sb).toString();
		}

		boolean holds(String condition)
		{
			for(String either : fill(condition).split("\\|\\|"))
			{
				boolean all = true;
				for(String term : either.trim().split("\\s+"))
				{
					boolean not = term.startsWith("!");
					String name = not ? term.substring(1) : term;
					boolean value = name.equals("true") || (!name.equals("false") && (defines.containsKey(name) || sets.containsKey(name)));
					all &= value != not;
				}
				if(all)
				{
					return true;
				}
			}
			return false;
		}

		void read(Element parent, Path base) throws Exception
		{
			for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if(!(n instanceof Element e) || (e.hasAttribute("if") && !holds(e.getAttribute("if"))) || (e.hasAttribute("unless") && holds(e.getAttribute("unless"))))
				{
					continue;
				}
				String path = fill(e.getAttribute("path"));
				switch(e.getTagName())
				{
					case "section" -> read(e, base);
					case "set" -> sets.put(e.getAttribute("name"), fill(e.hasAttribute("value") ? e.getAttribute("value") : "1"));
					case "unset" -> sets.remove(e.getAttribute("name"));
					case "source", "classpath" -> sources.add(base.resolve(path.isEmpty() ? fill(e.getAttribute("name")) : path).toString());
					case "haxelib" -> haxelibs.add(fill(e.getAttribute("name")));
					case "assets" -> assets.add(new String[] { base.resolve(path).toString(), fill(e.hasAttribute("rename") ? e.getAttribute("rename") : e.getAttribute("path")) });
					case "app" ->
					{
						appPath = e.hasAttribute("path") ? path : appPath;
						file = e.hasAttribute("file") ? fill(e.getAttribute("file")) : file;
						main = e.hasAttribute("main") ? fill(e.getAttribute("main")) : main;
					}
					case "include" ->
					{
						Path inc = base.resolve(path);
						Path incFile = Files.isDirectory(inc) ? inc.resolve("include.xml") : inc;
						if(Files.exists(incFile))
						{
							var factory = DocumentBuilderFactory.newInstance();
							read(factory.newDocumentBuilder().parse(incFile.toFile()).getDocumentElement(), incFile.getParent());
						}
						else if(!Files.isDirectory(inc))
						{
							throw new IOException("Could not find include file \"" + path + "\"");
						}
					}
					default -> { }
				}
			}
		}
	}

	// --- the built game ---------------------------------------------------------------------

	/**
	 * Stands in for a built game, started in its folder with its launch parameters ("name=value"):
	 * it prints what the game's log prints at start, then runs the game client stand-in with
	 * what config/game-config.json tells of the game interface server; the "seconds" parameter
	 * says how long it stays connected (10 by default).
	 */
	static int game(String[] args) throws Exception
	{
		Path dir = Path.of(args[0]);
		Map<String, String> vars = new LinkedHashMap<>();
		for(String a : Arrays.copyOfRange(args, 1, args.length))
		{
			String[] kv = a.split("=", 2);
			vars.put(kv[0], kv.length > 1 ? kv[1] : "");
		}

		Path configFile = dir.resolve("config/game-config.json");
		String config = Files.exists(configFile) ? Files.readString(configFile) : "{}";
		String name = String.valueOf(jsonValue(config, "projectName"));
		System.out.println("callera:0:INFO:Main.hx:1: " + name + " started");

		String port = jsonValue(config, "toolsetInterfacePort");
		Path client = ROOT.resolve("../src/main/java/standin/game/GameClient.java").normalize();
		if(port == null || port.equals("-1") || !Files.exists(client))
		{
			System.out.println("callera:1:INFO:Main.hx:2: No game interface server to connect to.");
			return 0;
		}

		List<String> cmd = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), client.toString(),
			"--host", String.valueOf(jsonValue(config, "toolsetInterfaceHost")), "--port", port, "--project", name,
			"--seconds", vars.getOrDefault("seconds", "10"),
			"--log", "callera:2:INFO:Main.hx:3: Connected to the game interface server."));
		if(vars.containsKey("gciSession"))
		{
			cmd.addAll(List.of("--session", vars.get("gciSession")));
		}
		else
		{
			cmd.addAll(List.of("--build-record", String.valueOf(jsonValue(config, "buildRecord")), "--build-time", String.valueOf(jsonValue(config, "buildTime"))));
		}
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}
}
