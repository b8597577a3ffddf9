package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the online resource store ("Forge", a host that is not rebuilt): it serves the
 * resources of a folder and keeps what users change (comments, ratings, descriptions, privacy,
 * slideshows, deletions) in memory until it stops.
 * <p>
 * The folder holds one folder per resource, named by its ID, with resource.properties (name,
 * type, author, description, date "yyyy-MM-dd HH:mm", downloads, rating, reviews, license, url,
 * featured, private, metadata, dependencies, comment.N = "author|date|text"), the resource's
 * metadata ID.xml and its images (ID-N.png, as a game keeps them), and optionally thumbnail.png and
 * screenshot-N.png; a game or kit has its folder under files/ instead. A download,
 * /forge/files/zip/ID.zip, is ID.xml with the resource's images, or the files under files/.
 * <p>
 * Forms are posted with the fields username and password; an edit is allowed to the resource's
 * author only, and answers "200" when done. Listings (POST /forge/listing/: type, sort, self,
 * unread, filter, search) and resource pages (POST /forge/resource/ID/) answer resource
 * elements.
 */
final class Forge
{
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);

	private static final class Resource
	{
		final int id;
		final Path folder;
		final Properties props = new Properties();
		final List<String[]> comments = new ArrayList<>();
		final Map<String, Integer> ratings = new HashMap<>();
		final TreeMap<Integer, byte[]> screenshots = new TreeMap<>();
		byte[] logo;

		Resource(int id, Path folder)
		{
			this.id = id;
			this.folder = folder;
		}

		String get(String key)
		{
			return props.getProperty(key, "").trim();
		}

		boolean flag(String key)
		{
			return Boolean.parseBoolean(get(key));
		}

		double rating()
		{
			double sum = number(get("rating")) * number(get("reviews"));
			for (int r : ratings.values())
				sum += r;
			int count = (int) number(get("reviews")) + ratings.size();
			return count == 0 ? 0 : sum / count;
		}

		byte[] thumbnail() throws IOException
		{
			if (logo != null)
				return logo;
			for (Path p : List.of(folder.resolve("thumbnail.png"), folder.resolve(id + "-0.png"), folder.resolve(id + ".png")))
				if (Files.exists(p))
					return Files.readAllBytes(p);
			return null;
		}
	}

	private final Map<Integer, Resource> resources = new TreeMap<>();

	Forge(Path folder) throws IOException
	{
		if (!Files.isDirectory(folder))
			return;
		try (Stream<Path> dirs = Files.list(folder))
		{
			for (Path dir : dirs.filter(d -> Files.exists(d.resolve("resource.properties"))).toList())
			{
				Resource r = new Resource(Integer.parseInt(dir.getFileName().toString()), dir);
				try (Reader in = Files.newBufferedReader(dir.resolve("resource.properties"), StandardCharsets.UTF_8))
				{
					r.props.load(in);
				}
				for (int i = 0; !r.get("comment." + i).isEmpty(); i++)
					r.comments.add(r.get("comment." + i).split("\\|", 3));
				try (Stream<Path> files = Files.list(dir))
				{
					for (Path f : files.toList())
					{
						String name = f.getFileName().toString();
						if (name.matches("screenshot-\\d+\\.png"))
							r.screenshots.put(Integer.parseInt(name.replaceAll("\\D", "")), Files.readAllBytes(f));
					}
				}
				resources.put(r.id, r);
			}
		}
	}

	void handle(Exchange ex) throws IOException
	{
		String user = ex.field("username").trim();
		String path = ex.path;
		Resource r = resources.get(path.startsWith("/forge/files/") || path.startsWith("/forge/comment/view/") || path.startsWith("/forge/resource/")
			? idIn(path) : ex.intField("resourceID"));
		boolean owner = r != null && !user.isEmpty() && user.equalsIgnoreCase(r.get("author"));

		if (path.startsWith("/forge/listing"))
			ex.sendXml(listing(ex, user));
		else if (r == null)
			ex.notFound();
		else if (path.startsWith("/forge/resource/"))
			ex.sendXml(element(r, user));
		else if (path.startsWith("/forge/files/thumbnails/"))
			sendPng(ex, r.thumbnail());
		else if (path.startsWith("/forge/files/screenshots/"))
			sendPng(ex, r.screenshots.get(Integer.parseInt(path.replaceAll(".*-(\\d+)\\.png$", "$1"))));
		else if (path.startsWith("/forge/files/zip/"))
			download(ex, r, user);
		else if (path.startsWith("/forge/comment/view/"))
			ex.sendXml(comments(r));
		else if (path.startsWith("/forge/editresource/getslideshow"))
		{
			StringBuilder sb = new StringBuilder("<slideshow>");
			r.screenshots.keySet().forEach(i -> sb.append("<item imageID=\"").append(i).append("\"/>"));
			ex.sendXml(sb.append("</slideshow>").toString());
		}
		else if (path.startsWith("/forge/resources/checkownership"))
			ex.sendText(owner ? "200" : "403");
		else if (path.startsWith("/forge/rating/own"))
			ex.sendText(String.valueOf(r.ratings.getOrDefault(user.toLowerCase(Locale.ENGLISH), 0)));
		else if (user.isEmpty())
			ex.sendText("401");
		else if (path.startsWith("/forge/rating/add"))
		{
			r.ratings.put(user.toLowerCase(Locale.ENGLISH), Math.max(1, Math.min(5, ex.intField("rating"))));
			ex.sendText("200");
		}
		else if (path.startsWith("/forge/comment/add"))
		{
			r.comments.add(new String[] { user, LocalDateTime.now().format(DATE), ex.field("text") });
			ex.sendText("200");
		}
		else if (path.startsWith("/forge/feedback/bug"))
		{
			System.out.println("standin forge: bug report on " + r.id + " from " + user + ": " + ex.field("text"));
			ex.sendText("200");
		}
		else if (!owner)
			ex.sendText("403");
		else
			ex.sendText(edit(ex, r, path.substring("/forge/editresource/".length()).replace("/", "")) ? "200" : "400");
	}

	private boolean edit(Exchange ex, Resource r, String what)
	{
		switch (what)
		{
			case "description" -> r.props.setProperty("description", ex.field("text"));
			case "url" -> r.props.setProperty("url", ex.field("url"));
			case "privacy" -> r.props.setProperty("private", String.valueOf(Boolean.parseBoolean(ex.field("private"))));
			case "featured" -> r.props.setProperty("featured", String.valueOf(Boolean.parseBoolean(ex.field("featured"))));
			case "delete" -> resources.remove(r.id);
			case "setlogo" -> r.logo = ex.files.get("logo");
			case "addSlideshow" -> r.screenshots.put(r.screenshots.isEmpty() ? 1 : r.screenshots.lastKey() + 1, ex.files.get("slideshow"));
			case "editSlideshow" -> r.screenshots.replace(ex.intField("imageID"), ex.files.get("slideshow"));
			case "removeslideshow" -> r.screenshots.remove(ex.intField("imageID"));
			default ->
			{
				return false;
			}
		}
		return true;
	}

	private String listing(Exchange ex, String user)
	{
		String type = ex.field("type");
		boolean self = Boolean.parseBoolean(ex.field("self")) || Boolean.parseBoolean(ex.field("unread"));
		String search = ex.field("search").toLowerCase(Locale.ENGLISH);
		String filter = ex.field("filter");
		Comparator<Resource> order = switch (ex.field("sort"))
		{
			case "best" -> Comparator.comparingDouble(Resource::rating).reversed();
			case "popular" -> Comparator.comparingDouble((Resource r) -> number(r.get("downloads"))).reversed();
			case "useful" -> Comparator.comparingDouble((Resource r) -> number(r.get("reviews")) + r.ratings.size()).reversed();
			case "new" -> Comparator.comparing((Resource r) -> r.get("date")).reversed();
			default -> Comparator.comparing((Resource r) -> !r.flag("featured"));
		};
		StringBuilder sb = new StringBuilder("<resources>");
		resources.values().stream()
			.filter(r -> type.isEmpty() || type.equals("home") || type.equals("self") || r.get("type").equals(type))
			.filter(r -> !self || user.equalsIgnoreCase(r.get("author")))
			.filter(r -> !r.flag("private") || user.equalsIgnoreCase(r.get("author")))
			.filter(r -> filter.isEmpty() || r.get("metadata").equals(filter))
			.filter(r -> search.isEmpty() || (r.get("name") + " " + r.get("description")).toLowerCase(Locale.ENGLISH).contains(search))
			.sorted(order)
			.forEach(r -> sb.append(element(r, user)));
		return sb.append("</resources>").toString();
	}

	private static String element(Resource r, String user)
	{
		StringBuilder sb = new StringBuilder("<resource id=\"" + r.id + "\"");
		for (String key : List.of("name", "type", "author", "date", "downloads", "reviews", "license", "url", "featured", "private", "metadata", "dependencies"))
			sb.append(' ').append(key).append("=\"").append(Exchange.xml(r.get(key))).append('"');
		sb.append(" rating=\"").append(String.format(Locale.ENGLISH, "%.1f", r.rating())).append('"');
		sb.append(" comments=\"").append(r.comments.size()).append('"');
		sb.append(" thumbnail=\"").append(r.logo != null || Files.exists(r.folder.resolve("thumbnail.png")) || Files.exists(r.folder.resolve(r.id + "-0.png"))).append('"');
		sb.append(" swf=\"").append(Files.exists(r.folder.resolve(r.id + ".swf"))).append('"');
		return sb.append('>').append(Exchange.xml(r.get("description"))).append("</resource>").toString();
	}

	private static String comments(Resource r)
	{
		StringBuilder sb = new StringBuilder("<comments>");
		for (String[] c : r.comments)
			sb.append("<comment author=\"").append(Exchange.xml(c[0])).append("\" date=\"").append(Exchange.xml(c.length > 1 ? c[1] : ""))
				.append("\">").append(Exchange.xml(c.length > 2 ? c[2] : "")).append("</comment>");
		return sb.append("</comments>").toString();
	}

	/**
	 * ID.xml and the resource's images, or the files under its folder files/ (a game or kit as it
	 * is unpacked), for a signed-in user.
	 */
	private static void download(Exchange ex, Resource r, String user) throws IOException
	{
		if (user.isEmpty())
		{
			ex.send(403, "text/plain", "Sign in first".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path content = r.folder.resolve("files");
		boolean unpacked = Files.isDirectory(content);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = unpacked ? Files.walk(content) : Files.list(r.folder))
		{
			for (Path f : files.filter(Files::isRegularFile).sorted().toList())
			{
				String name = unpacked ? content.relativize(f).toString().replace('\\', '/') : f.getFileName().toString();
				if (unpacked || name.equals(r.id + ".xml") || name.matches(r.id + "(-\\d+)?(\\.\\d\\.\\d)?\\.png"))
				{
					zip.putNextEntry(new ZipEntry(name));
					zip.write(Files.readAllBytes(f));
					zip.closeEntry();
				}
			}
		}
		r.props.setProperty("downloads", String.valueOf((int) number(r.get("downloads")) + 1));
		System.out.println("standin forge: " + user + " downloads resource " + r.id);
		ex.send(200, "application/zip", bytes.toByteArray());
	}

	private static void sendPng(Exchange ex, byte[] png) throws IOException
	{
		if (png == null)
			ex.notFound();
		else
			ex.send(200, "image/png", png);
	}

	private static int idIn(String path)
	{
		String digits = path.replaceAll("^\\D*(\\d+).*$", "$1");
		return digits.matches("\\d+") ? Integer.parseInt(digits) : -1;
	}

	private static double number(String s)
	{
		try
		{
			return Double.parseDouble(s);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
