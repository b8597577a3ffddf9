/*
 * Converts shareable resources between three forms: a PNG whose embedded base64 XML metadata
 * describes a resource, a tree of unpacked metadata elements with named byte files, and a flat
 * ResourcePackage keyed by id that mirrors a folder on disk. Export runs resourceToElement and
 * resourceToImage into exportResource. Import runs unpackResource, then
 * unpackedToStandardContainer, which renumbers every resource from 0, then importPackaged, which
 * maps those ids to fresh project ids, loads each resource and resolves cross references in
 * several ordered passes. A resource's files are tied to it by the leading number in each file
 * name, so every id change also renames the matching files.
 */
package callera.sw.core.lib.resource;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import callera.app.io.IconLoader;
import callera.core.api.VerificationHelper;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.XmlWriter;
import callera.core.lib.IProject;
import callera.core.lib.ResourceList;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.BucketTypes;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.util.Base64Util;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.GraphicsUtilities;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.snippet.designer.SnippetRemappingHelper;
import callera.sw.app.main.SW;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.customblock.CustomBlockWriter;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameFileReader;
import callera.sw.core.lib.game.GameFileWriter;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.SnippetInstanceReader;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.sprite.SpriteWriter;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.lib.tileset.TilesetWriter;

public final class ResourceImporter
{
	private static final Logger log = Logger.getLogger(ResourceImporter.class);

	/**
	 * Read once at class load through Boolean.getBoolean; when true, doImportResource and
	 * importPackaged also write their intermediate forms into a temp folder, and importPackaged
	 * opens that folder.
	 */
	private static final boolean TESTING_RESOURCE_IMPORT = Boolean.getBoolean("CALLERA_TEST_RESOURCE_IMPORT");
	/**
	 * Marks an id that is not known: getFirstIdInName returns it for names without leading digits,
	 * it is the default when metadata has no "id", and most unpack methods replace it with 0.
	 */
	private static final int UNKNOWN_ID = -1;

	/**
	 * Each call uses a fresh importer instance. A null import result opens nothing, because
	 * openImported matches neither of its instanceof tests.
	 */
	public static void importResource(IProject project, BufferedImage img, Element root, boolean openRes)
	{
		Resource newResource = new ResourceImporter().doImportResource(project, img, root);
		if (openRes)
			{ openImported(newResource); }
	}

	/**
	 * On an IOException while reading the folder, doImportResourceContainer logs the error and
	 * returns null, so nothing is opened.
	 */
	public static void importResourceContainer(IProject project, File resourceFolder, boolean openRes)
	{
		Resource newResource = new ResourceImporter().doImportResourceContainer(project, resourceFolder);
		if (openRes)
			{ openImported(newResource); }
	}

	/**
	 * Takes a package that is already in memory and skips readPackage.
	 */
	public static void importResourceContainer(IProject project, ResourcePackage rp, boolean openRes)
	{
		Resource newResource = new ResourceImporter().importPackaged(project, rp);
		if (openRes)
			{ openImported(newResource); }
	}

	/**
	 * Editable resources open in an editor. Packs switch the UI through a runnable queued with
	 * SwingUtilities.invokeLater, so the page change runs on the event dispatch thread. Any other
	 * resource is ignored.
	 */
	private static void openImported(Resource newResource)
	{
		if (newResource instanceof EditableResource r)
			{ SW.get().getApp().tryOpenResource(r, true); }
		else if (newResource instanceof Pack pack)
			{ SwingUtilities.invokeLater(() -> {
				SW.get().getApp().getGameCenter().switchToPackPage(pack);
				SW.get().switchToGameCenter();
			}); }
	}

	public static void unpackResourceFromPng(File pngFile, File dumpTo) throws IOException
	{
		// The file is read into memory once so the same bytes can be parsed twice: once as an
		// image and once for the PNG metadata text.
		byte[] pngBytes = Files.readAllBytes(pngFile.toPath());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(pngBytes));
		String metadata = ImageUtil.readMetadataFromPNG(new ByteArrayInputStream(pngBytes));
		// A PNG without metadata is not an exported resource, so the method returns without
		// writing anything.
		if (metadata == null || metadata.isEmpty()) return;

		Element root = FileHelper.readXMLFromBase64String(metadata).getDocumentElement();
		int originalRootID = XmlHelper.readInt(root, "id", UNKNOWN_ID);
		// An id of 0 is treated the same as a missing id, so the chosen unpack method picks its
		// own default.
		if (originalRootID == 0) originalRootID = UNKNOWN_ID;

		PngUnpackedResource unpacked = unpackResource(img, root, originalRootID);
		if (unpacked == null) return;

		// The chosen id is written back onto the metadata element so that the XML agrees with the
		// file names, which use the same id as a prefix.
		unpacked.dataRoot.setAttribute("id", String.valueOf(unpacked.id));

		try
		{
			// dumpUnpacked is an instance method, so a throwaway importer is created. Its
			// IOException is rethrown wrapped in a RuntimeException.
			new ResourceImporter().dumpUnpacked(unpacked, dumpTo.toPath());
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	/**
	 * One node of the unpacked tree. It holds the metadata element, the id used as the prefix of
	 * its file names, a file-name-to-bytes map, and child resources such as an actor's sprite and
	 * snippets, a snippet's custom blocks, or a pack's members.
	 */
	private record PngUnpackedResource(
		Element dataRoot,
		int id,
		Map<String, byte[]> files,
		List<PngUnpackedResource> embeddedResources
	) {}

	///
	/// Old .snip files
	///     When no snip-ref to specify ID is present
	///      use getOldSnippetID to get the ID from the data file root
	///
	///     If no design data is present at all, the snippet root gets
	///      an OLD ID of 0
	///
	private static PngUnpackedResource unpackSnippetBundle(BufferedImage img, Element root, int oldID)
	{
		// The first "snippet" element anywhere below root is a fallback. When root is a
		// "snip-root", its direct children override that and also supply the custom block list,
		// the design "groups" element and a CDATA code section; if several of one kind appear, the
		// last one wins.
		Element
			snippetRoot = (Element)root.getElementsByTagName("snippet").item(0),
			designModeRoot = null,
			customBlocksRoot = null;
		Map<String, byte[]> files = new HashMap<>();
		List<PngUnpackedResource> embedded = new ArrayList<>();
		CDATASection codeSection = null;

		if (root.getTagName().equals("snip-root"))
		{
			NodeList itemList = root.getChildNodes();
			for (int item = 0; item < itemList.getLength(); item++)
			{
				if (itemList.item(item) instanceof Element element)
				{
					String tag = element.getTagName();
					switch (tag) {
						case "snippet" -> snippetRoot = element;
						case "custom-blocks" -> customBlocksRoot = element;
						case "groups" -> designModeRoot = element;
						default -> {}
					}
				}
				else if (itemList.item(item) instanceof CDATASection cdata)
				{
					codeSection = cdata;
				}
			}
		}

		if (oldID == UNKNOWN_ID)
		{
			if (designModeRoot != null)
			{
				oldID = SnippetRemappingHelper.getOldSnippetID(designModeRoot.getOwnerDocument(), designModeRoot);
			}
			else
			{
				oldID = 0;
			}
		}

		// Design data is stored as "<id>.design" in UTF-8. Blocks in the snippet's "blocks" list
		// whose id is not among the design's receiver ids are removed, so the metadata keeps only
		// receivers the design actually defines.
		if (designModeRoot != null)
		{
			byte[] data = XmlWriter.toString(designModeRoot).getBytes(StandardCharsets.UTF_8);
			files.put(oldID + ".design", data);

			Set<Integer> receiverIds = SnippetRemappingHelper.getReceiverIds(designModeRoot);
			if (XmlHelper.child(snippetRoot, "blocks") instanceof Element blocks)
			{
				for (Element block : XmlHelper.children(blocks))
				{
					// A block whose "id" attribute is not a number stops unpacking with a
					// NumberFormatException.
					if (!receiverIds.contains(
						Integer.parseInt(block.getAttribute("id")))
					)
					{
						log.debug("Discarding undefined receiver: " + block.getAttribute("id"));
						blocks.removeChild(block);
					}
				}
			}
		}

		// Each custom block becomes an embedded child with no files. Its snippetID is forced to
		// this snippet's id so the later remap moves it together with its parent. Example: with
		// oldID 5, a block holding snippetID "12" is rewritten to "5".
		if (customBlocksRoot != null)
		{
			for (Element cbe : XmlHelper.children(customBlocksRoot))
			{
				if (!cbe.getAttribute("snippetID").equals(String.valueOf(oldID)))
				{
					String cbName = cbe.getAttribute("name"),
						snipName = snippetRoot.getAttribute("name");
					log.debug("Exported custom block (" + cbName + ") didn't point to its parent (" + snipName + "). Adjusting automatically.");
					cbe.setAttribute("snippetID", String.valueOf(oldID));
				}
				embedded.add(new PngUnpackedResource(cbe, XmlHelper.readInt(cbe, "id"), Map.of(), List.of()));
			}
		}

		// The code section holds base64 text; it is decoded and stored as "<id>.hx".
		if (codeSection != null)
		{
			byte[] data = Base64Util.decode(codeSection.getData());
			files.put(oldID + ".hx", data);
		}

		// img is null when unpackActorBundle unpacks an embedded snippet, so those snippets get no
		// thumbnail.
		if (img != null)
		{
			byte[] data = imgToPngBytes(img);
			files.put(oldID + ".png", data);
		}

		return new PngUnpackedResource(snippetRoot, oldID, files, embedded);
	}

	private static PngUnpackedResource unpackActorBundle(BufferedImage img, Element root, int oldID)
	{
		// The actor keeps oldID, or 0 when unknown, and its sprite below takes oldID + 1.
		if (oldID == UNKNOWN_ID) oldID = 0;

		Element spriteTag = null, actorTag = null;
		List<PngUnpackedResource> embedded = new ArrayList<>();

		NodeList list = root.getChildNodes();
		for (int r = 0; r < list.getLength(); r++)
		{
			if (!(list.item(r) instanceof Element e)) continue;

			if (e.getTagName().equals("sprite"))
				spriteTag = e;
			if (e.getTagName().equals("actor"))
				actorTag = e;
			// Each snip-ref carries the snippet's exported id and a nested snip-root. The snippet
			// is unpacked without an image, and its id is written back onto its own element.
			if (e.getTagName().equals("snip-ref"))
			{
				Element snipRoot = XmlHelper.child(e, "snip-root");
				PngUnpackedResource embeddedSnippet =
					unpackSnippetBundle(null, snipRoot, XmlHelper.readInt(e, "id"));
				embeddedSnippet.dataRoot.setAttribute("id", String.valueOf(embeddedSnippet.id));
				embedded.add(embeddedSnippet);
			}
		}

		// Animations are stacked vertically in the image in document order, each starting at x 0;
		// currHeight is the y of the next strip. Example: animations 32 and 48 high are cut from
		// rows 0–31 and 32–79.
		int currHeight = 0;
		if (spriteTag != null)
		{
			int spriteID = oldID + 1;
			spriteTag.setAttribute("id", String.valueOf(spriteID));
			// The actor's "sprite" reference is pointed at the sprite's new id so the remap keeps
			// the two linked.
			actorTag.setAttribute("sprite", String.valueOf(spriteID));

			Map<String, byte[]> spriteFiles = new HashMap<>();
			NodeList animList = spriteTag.getElementsByTagName("anim");
			for (int index = 0; index < animList.getLength(); index++)
			{
				Element e = (Element)animList.item(index);
				int id = Integer.parseInt(e.getAttribute("id"));
				int width = Integer.parseInt(e.getAttribute("width"));
				int height = Integer.parseInt(e.getAttribute("height"));

				BufferedImage animImg;
				// A strip that would fall outside the image is replaced with a transparent image
				// of the declared size, so getSubimage is never asked for an out-of-range area;
				// currHeight still advances by the declared height.
				if (width > img.getWidth() || currHeight + height > img.getHeight()) {
					log.warn("Illegal subimage dimensions. Falling back to empty animation. ");
					animImg = GraphicsUtilities.createCompatibleTransparentImage(width, height);
				} else {
					animImg = img.getSubimage(0, currHeight, width, height);
				}

				byte[] data = imgToPngBytes(animImg);
				// Names such as "1-0.png" (sprite 1, animation 0) start with the sprite id, so
				// remapResourceIds renames them along with the sprite.
				spriteFiles.put(spriteID + "-" + id + ".png", data);
				currHeight += height;
			}

			embedded.add(new PngUnpackedResource(spriteTag, spriteID, spriteFiles, List.of()));
		}
		// The exported actor carries no event snippet, so its reference is set to -1, the same
		// value resourceToElement writes.
		actorTag.setAttribute("eventsnippetid", "-1");

		return new PngUnpackedResource(actorTag, oldID, Map.of(), embedded);
	}

	private static PngUnpackedResource unpackTileset(BufferedImage img, Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;

		// The image holds the tile sheet in its top tw*across by th*down block, saved as
		// "<id>.png". Below it, each tile with more than one duration has a strip th high and
		// dur.length*tw wide, in tile order, and ch tracks the y of the next strip. Example: with
		// tw=th=16 and down=4, the first strip starts at y 64, and a tile with 3 durations takes
		// 48×16, so the next strip starts at y 80.
		int
			tw = Integer.parseInt(root.getAttribute("tw")),
			th = Integer.parseInt(root.getAttribute("th")),
			across = Integer.parseInt(root.getAttribute("across")),
			down = Integer.parseInt(root.getAttribute("down")),
			ch = th * down;

		Map<String, byte[]> files = new HashMap<>();
		byte[] data = imgToPngBytes(img.getSubimage(0, 0, tw * across, th*down));
		files.put(oldID + ".png", data);

		NodeList tileList = root.getElementsByTagName("tile");
		for (int index = 0; index < tileList.getLength(); index++)
		{
			Element e = (Element)tileList.item(index);

			int
				id = Integer.parseInt(e.getAttribute("id")),
				dur[] = XmlHelper.readIntArray(e, "durations");

			if(dur.length > 1)
			{
				data = imgToPngBytes(img.getSubimage(0, ch, dur.length * tw, th));
				files.put(oldID + "-" + id + ".png", data);
				ch += th;
			}
		}

		return new PngUnpackedResource(root, oldID, files, List.of());
	}

	private static PngUnpackedResource unpackBackground(BufferedImage img, Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;

		// Frames sit side by side, with frame i at x i*w; each is saved as "<id>-<i>.png". With
		// numframes 0, no files are produced.
		int
			w = Integer.parseInt(root.getAttribute("width")),
			h = Integer.parseInt(root.getAttribute("height")),
			frames = Integer.parseInt(root.getAttribute("numframes"));

		Map<String, byte[]> files = new HashMap<>();
		for (int index = 0; index < frames; index++)
		{
			BufferedImage subImg = img.getSubimage(index * w, 0, w, h);
			byte[] data = imgToPngBytes(subImg);
			files.put(oldID + "-" + index + ".png", data);
		}

		return new PngUnpackedResource(root, oldID, files, List.of());
	}

	private static PngUnpackedResource unpackFont(BufferedImage img, Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;

		// The TTF bytes are stored under the name from the "filename" attribute. That name has no
		// id prefix, so remapping passes it through unchanged. The fnt data becomes "<id>.fnt" and
		// the image becomes "<id>.png". If an element holds several CDATA sections, the last one
		// wins.
		Element
			ttfXML = (Element)root.getElementsByTagName("ttf").item(0),
			fntXML = (Element)root.getElementsByTagName("fnt").item(0);
		NodeList nodeList = ttfXML.getChildNodes();
		String fontName = root.getAttribute("filename");
		byte[] data;
		Map<String, byte[]> files = new HashMap<>();

		for (int index = 0; index < nodeList.getLength(); index++)
		{
			if (nodeList.item(index) instanceof CDATASection fontData)
			{
				data = cdataToBytes(fontData);
				files.put(fontName, data);
			}
		}

		nodeList = fntXML.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			if (nodeList.item(index) instanceof CDATASection fontData)
			{
				data = cdataToBytes(fontData);
				files.put(oldID + ".fnt", data);
			}
		}

		byte[] data1 = imgToPngBytes(img);
		files.put(oldID + ".png", data1);

		return new PngUnpackedResource(root, oldID, files, List.of());
	}

	/**
	 * Sound has no image. The mp3 and ogg elements are each optional; a missing element, or one
	 * without CDATA, just leaves that file out.
	 */
	private static PngUnpackedResource unpackMusic(Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;

		Map<String, byte[]> files = new HashMap<>();
		byte[] data;

		Element mp3XML = (Element) root.getElementsByTagName("mp3").item(0);
		if (mp3XML != null && getCdataIn(mp3XML) instanceof CDATASection cdata)
		{
			data = cdataToBytes(cdata);
			files.put(oldID + ".mp3", data);
		}

		// Get the ogg/mp3 versions as Base 64 strings
		Element oggXML = (Element)root.getElementsByTagName("ogg").item(0);
		if (oggXML != null && getCdataIn(oggXML) instanceof CDATASection cdata)
		{
			data = cdataToBytes(cdata);
			files.put(oldID + ".ogg", data);
		}

		return new PngUnpackedResource(root, oldID, files, List.of());
	}

	/**
	 * Fallback for any other tag: the image alone becomes the resource's file, "<id>.png".
	 */
	private static PngUnpackedResource unpackUnknown(BufferedImage img, Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;
		return new PngUnpackedResource(root, oldID, Map.of(oldID + ".png", imgToPngBytes(img)), List.of());
	}

	/**
	 * The pack image becomes the pack thumbnail "<id>.png". Each "file" element holds a base64 PNG
	 * of one member as written by exportResource, and that PNG is unpacked recursively using the
	 * file element's id. A member whose PNG fails to read is logged and skipped, and a member
	 * without metadata is skipped silently, so the rest of the pack still imports.
	 */
	private static PngUnpackedResource unpackResourcePack(BufferedImage img, Element root, int oldID)
	{
		if (oldID == UNKNOWN_ID) oldID = 0;

		Element
			packRootTag = (Element)root.getElementsByTagName("pack").item(0),
			fileListRootTag = (Element)root.getElementsByTagName("files").item(0);
		NodeList fileList = fileListRootTag.getElementsByTagName("file");

		Map<String, byte[]> files = Map.of(oldID + ".png", imgToPngBytes(img));
		List<PngUnpackedResource> embedded = new ArrayList<>();

		byte[] data;
		for (int r = 0; r < fileList.getLength(); r++)
		{
			Element file = (Element)fileList.item(r);
			NodeList list = file.getChildNodes();
			for (int s = 0; s < list.getLength(); s++)
			{
				if (list.item(s) instanceof CDATASection cdata)
				{
					try
					{
						data = cdataToBytes(cdata);
						BufferedImage rImg = ImageUtil.readRasterImage(new ByteArrayInputStream(data));
						String metadata =ImageUtil.readMetadataFromPNG(new ByteArrayInputStream(data));
						if (metadata != null && !metadata.isEmpty())
						{
							Element
								subRoot = FileHelper.readXMLFromBase64String(metadata).getDocumentElement();
							PngUnpackedResource nextEmbedded = unpackResource(rImg, subRoot, XmlHelper.readInt(file, "id"));
							nextEmbedded.dataRoot.setAttribute("id", String.valueOf(nextEmbedded.id));
							embedded.add(nextEmbedded);
						}
					}
					catch (IOException e)
					{
						log.error(e.getMessage(), e);
					}
				}
			}
		}

		return new PngUnpackedResource(packRootTag, oldID, files, embedded);
	}

	/**
	 * The "type" attribute is checked first. For any other type, a "root" wrapper as written by
	 * exportResource is stepped over to its first child, and that child's tag picks the unpack
	 * method. For snippets, the nested snip-root is passed in, so unpackSnippetBundle reads its
	 * children directly.
	 */
	private static PngUnpackedResource unpackResource(BufferedImage img, Element root, int oldID)
	{
		return switch (root.getAttribute("type")) {
			case "snippet" -> {
				Element snippetRootTag = (Element) root.getElementsByTagName("snip-root").item(0);
				yield unpackSnippetBundle(img, snippetRootTag, oldID);
			}
			case "actor" -> unpackActorBundle(img, root, oldID);
			case "pack" -> unpackResourcePack(img, root, oldID);
			default -> {
				if(root.getTagName().equals("root"))
				{
					root = Objects.requireNonNull(XmlHelper.firstChild(root));
				}
				yield switch (root.getTagName()) {
					case "tileset" -> unpackTileset(img, root, oldID);
					case "background" -> unpackBackground(img, root, oldID);
					case "font" -> unpackFont(img, root, oldID);
					case "music" -> unpackMusic(root, oldID);
					default -> unpackUnknown(img, root, oldID);
				};
			}
		};
	}

	/**
	 * Encodes the image as PNG in memory. IO failures are rethrown unchecked, so the unpack chain
	 * need not declare IOException.
	 */
	private static byte[] imgToPngBytes(BufferedImage img)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(img, "png", baos);
			return baos.toByteArray();
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}

	private static byte[] cdataToBytes(CDATASection cdata)
	{
		return Base64Util.decode(cdata.getData());
	}

	/**
	 * Returns the first CDATA child, or null. A null result makes the instanceof tests in
	 * unpackMusic fail, so that format is skipped.
	 */
	private static CDATASection getCdataIn(Element parent)
	{
		NodeList nodeList = parent.getChildNodes();
		for (int index = 0; index < nodeList.getLength(); index++)
		{
			if (nodeList.item(index) instanceof CDATASection cdata)
			{
				return cdata;
			}
		}
		return null;
	}

	/**
	 * The tree is flattened and each resource gets a new id from one counter shared by all
	 * buckets, so the package holds ids 0..n-1 with no clashes between buckets. Example: entries
	 * flattened as actor 0, sprite 1 and snippet 7 become 0, 1 and 2. Each entry is then remapped
	 * so its references and file prefixes follow. rootResource is 0, the id given to the first
	 * flattened entry.
	 */
	private ResourcePackage unpackedToStandardContainer(PngUnpackedResource unpacked)
	{
		List<PngUnpackedResource> allResources = CollectionHelper.flattenTree(unpacked, PngUnpackedResource::embeddedResources);

		var idMap = newIdMap();
		int nextId = 0;
		for (PngUnpackedResource r : allResources)
		{
			ResourceType type = typeFromTagName(r.dataRoot.getTagName());
			idMap.get(type.getIdBucket()).put(r.id, nextId++);
		}

		ResourcePackage rp = new ResourcePackage();
		for (PngUnpackedResource r : allResources)
		{
			ResourceData rd = new ResourceData(r.id, r.dataRoot, r.files);
			rp.add(remapResourceIds(rd, idMap));
		}
		if (!rp.resources.isEmpty())
			{ rp.rootResource = 0; }

		return rp;
	}

	/**
	 * Holds one old-to-new map per bucket: resource ids, snippet ids and packs. Every type
	 * returned by typeFromTagName must use one of these buckets, or idMap.get returns null.
	 */
	private ResourceBucket.BucketMap<Map<Integer, Integer>> newIdMap() {
		var idMap = new ResourceBucket.BucketMap<Map<Integer, Integer>>();
		idMap.put(SWResourceBuckets.RESOURCE_IDS, new HashMap<>());
		idMap.put(SWResourceBuckets.SNIPPET_IDS, new HashMap<>());
		idMap.put(BucketTypes.PACKS, new HashMap<>());
		return idMap;
	}

	/**
	 * Works on a deep clone, so the input element is left unchanged. The "id" attribute is read
	 * before and after remapping to get the old and new id. Only file names whose leading number
	 * equals the old id are renamed. Example: with old id 5 and new id 2, "5-3.png" becomes
	 * "2-3.png" and "5.hx" becomes "2.hx", while "50.png" (leading id 50) and "font.ttf" (no
	 * leading digits) pass unchanged.
	 */
	private ResourceData remapResourceIds(ResourceData rd, ResourceBucket.BucketMap<Map<Integer, Integer>> idMap)
	{
		Element newMetadata = (Element)rd.metadata.cloneNode(true);
		String type = newMetadata.getTagName();
		int oldId = XmlHelper.readInt(newMetadata, "id");

		// Snippets and packs have their own remappers in GameFileReader; every other type goes
		// through IOHelper.remapIds by tag name.
		switch (type) {
			case "snippet" -> GameFileReader.remapSnippetIds(newMetadata, idMap);
			case "pack" -> GameFileReader.remapPackIds(newMetadata, idMap);
			default -> IOHelper.remapIds(type, newMetadata, idMap);
		}

		int newId = XmlHelper.readInt(newMetadata, "id");
		Map<String, byte[]> newFiles = new HashMap<>();
		List<String> filenames = List.copyOf(rd.data.keySet());
		for (String filename : filenames)
		{
			byte[] data = rd.data.get(filename);
			int id = getFirstIdInName(filename);

			if (id == oldId)
			{
				if (filename.endsWith(".design"))
				{
					// Snippet design files have receiverID fields
					// which are remapped individually
					try
					{
						Document doc = FileHelper.readXMLFromStream(new ByteArrayInputStream(data));
						SnippetRemappingHelper.remapSnippetElement(idMap, doc, doc.getDocumentElement(), false);
						data = XmlWriter.toString(doc.getDocumentElement()).getBytes(StandardCharsets.UTF_8);
					}
					catch (IOException ex)
					{
						throw new UncheckedIOException(ex);
					}
				}

				// Only the digits of the old id are replaced; with id 5 and newId 12, "5-3.png"
				// becomes "12" + "-3.png".
				String newFilename = newId + filename.substring(String.valueOf(id).length());
				newFiles.put(newFilename, data);
				log.debug("remapping " + filename + " to " + newFilename);
			}
			else
			{
				newFiles.put(filename, data);
				log.debug("passing " + filename + " as-is");
			}
		}

		return new ResourceData(newId, newMetadata, newFiles);
	}

	/**
	 * Parses the run of ASCII digits at the start of name. Examples: "12-3.png" gives 12,
	 * "007.xml" gives 7, "resource.xml" gives UNKNOWN_ID, and "123" gives 123. A run too large for
	 * an int throws NumberFormatException.
	 */
	public static int getFirstIdInName(String name)
	{
		int firstNonInt = name.length();

		int sz = name.length();
		for (int i = 0; i < sz; ++i) {
			// ASCII digits only
			char ch = name.charAt(i);
			if (ch < '0' || ch > '9') {
				firstNonInt = i;
				break;
			}
		}

		if (firstNonInt == 0) return UNKNOWN_ID;
		return Integer.parseInt(name, 0, firstNonInt, 10);
	}

	/**
	 * Returns name unchanged unless its leading id equals oldId. Example: ("3-1.png", 3, 40) gives
	 * "40-1.png".
	 */
	public static String replaceFirstIdInName(String name, int oldId, int newId)
	{
		if (getFirstIdInName(name) != oldId) return name;
		return newId + name.substring(String.valueOf(oldId).length());
	}

	private Resource loadResource(IProject project, ResourceData rd)
	{
		Element e = rd.metadata;

		String
			elementName = e.getAttribute("name"),
			type = e.getTagName();
		// Fonts have their files written before they are read, through the branch of
		// writeUnpackedFiles that copies every file into "resources", because r is still null
		// then. Every other type is written after loading, because the snippet and pack branches
		// need the loaded object.
		boolean unpackFirst = type.equals("font");

		if (unpackFirst)
		{
			try
			{
				writeUnpackedFiles(project, null, rd);
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		Resource resource;
		switch(type)
		{
			case "snippet":
				resource = GameFileReader.loadSnippet((Game)project, e, null);
				break;

			case "pack":
				resource = GameFileReader.readPack(project, e, null);
				break;

			default:
				resource = IOHelper.read(project, Integer.parseInt(e.getAttribute("id")), type, elementName, e, null);
				break;
		}

		Resource r = resource;

		// Types with an indexed name bucket get a name that is unique within the project, so
		// importing the same resource twice does not produce duplicate names.
		if (r.getResourceType().getNameBucket() != ResourceList.UNINDEXED)
			{ r.setName(project.getUniqueResourceName(r.getResourceType(), r.getName(), ResourceList.UniqueNamePhrasing.NEW)); }

		if (!unpackFirst)
		{
			try
			{
				writeUnpackedFiles(project, r, rd);
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex);
			}
		}

		return r;
	}

	/**
	 * Asks the project for a fresh id in each resource's bucket. A repeated old id within one
	 * bucket throws, because putIfAbsent returns the earlier mapping. An unknown type logs an
	 * error and stops processing the remaining resources.
	 */
	private void determineIdsForProject(IProject project, List<ResourceData> resources, ResourceBucket.BucketMap<Map<Integer, Integer>> idMap)
	{
		for (ResourceData rd : resources)
		{
			String typename = rd.metadata.getTagName();
			ResourceType type = typeFromTagName(typename);
			if(type == null)
			{
				log.error("Unknown type: " + typename);
				return;
			}

			int
				oldId = rd.id,
				newId = project.getNextResourceID(type.getIdBucket());
			if (idMap.get(type.getIdBucket()).putIfAbsent(oldId, newId) != null)
				throw new RuntimeException();
		}
	}

	/**
	 * Same mapping as determineIdsForProject, but numbers resources from 0 with one counter shared
	 * across all buckets.
	 */
	private void determineUniqueIds(List<ResourceData> resources, ResourceBucket.BucketMap<Map<Integer, Integer>> idMap)
	{
		int nextId = 0;
		for (ResourceData rd : resources)
		{
			String typename = rd.metadata.getTagName();
			ResourceType type = typeFromTagName(typename);
			if(type == null)
			{
				log.error("Unknown type: " + typename);
				return;
			}

			int
				oldId = rd.id,
				newId = nextId++;
			if (idMap.get(type.getIdBucket()).putIfAbsent(oldId, newId) != null)
				throw new RuntimeException();
		}
	}

	private ResourceType typeFromTagName(String tag)
	{
		// The "actor" and "music" tags are mapped to their types here. Every other tag is looked
		// up by name, and that lookup may return null.
		ResourceType actortype = switch(tag) {
			case "actor" -> SWResourceTypes.actortype;
			case "music" -> SWResourceTypes.sound;
			default -> ResourceTypes.getTypeByName(tag);
		};
		return actortype;
	}

	public Resource doImportResource(IProject project, BufferedImage img, Element root)
	{
		// Same preparation as unpackResourceFromPng: an id of 0 counts as unknown, and the chosen
		// id is written back before import.
		int originalRootID = XmlHelper.readInt(root, "id", UNKNOWN_ID);
		if (originalRootID == 0) originalRootID = UNKNOWN_ID;

		PngUnpackedResource unpacked = unpackResource(img, root, originalRootID);
		if (unpacked == null) return null;

		unpacked.dataRoot.setAttribute("id", String.valueOf(unpacked.id));

		if (TESTING_RESOURCE_IMPORT)
		{
			try {
				File dumpTo = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, "dump pack", "png");
				FileUtils.deleteQuietly(dumpTo);
				dumpUnpacked(unpacked, dumpTo.toPath());
			}
			catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}

		return importPngUnpacked(project, unpacked);
	}

	public Resource doImportResourceContainer(IProject project, File resourceFolder)
	{
		ResourcePackage rp;
		try
		{
			rp = readPackage(resourceFolder.toPath());
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			return null;
		}
		return importPackaged(project, rp);
	}

	/**
	 * Ids are renumbered twice: first to package ids 0..n-1, then by importPackaged to fresh
	 * project ids.
	 */
	private Resource importPngUnpacked(IProject project, PngUnpackedResource unpacked)
	{
		ResourcePackage rp = unpackedToStandardContainer(unpacked);
		return importPackaged(project, rp);
	}

	private Resource importPackaged(IProject project, ResourcePackage rp)
	{
		if (TESTING_RESOURCE_IMPORT)
		{
			try {
				File dumpTo = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_TEMP, "dump pack", "standard");
				FileUtils.deleteQuietly(dumpTo);
				dumpPackage(rp, dumpTo.toPath());
				FileHelper.revealInExplorer(dumpTo.getParentFile(), FileHelper.RevealAction.OPEN);
			}
			catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}

		var idMap = newIdMap();
		var remappedResources = new ResourceBucket.BucketMap<Map<Integer, ResourceData>>();
		{
			remappedResources.put(SWResourceBuckets.RESOURCE_IDS, new LinkedHashMap<>());
			remappedResources.put(SWResourceBuckets.SNIPPET_IDS, new LinkedHashMap<>());
			remappedResources.put(BucketTypes.PACKS, new LinkedHashMap<>());
		}

		ResourceBucket rootResourceBucket = null;
		int rootResourceId = -1;

		// Sorting by package id makes the project hand out new ids in that order.
		List<ResourceData> resources =
			CollectionHelper.sortForward(rp.resources.values(), Comparator.comparing(rd -> rd.id));

		////////////////////////////////////////
		// Determine id mapping for resources //
		////////////////////////////////////////

		determineIdsForProject(project, resources, idMap);

		// Apply the id map to all keys and references in the resource package //
		/////////////////////////////////////////////////////////////////////////

		for (ResourceData rd : resources)
		{
			// The root is found by its package id before remapping and remembered by its bucket
			// and new id. The per-bucket LinkedHashMaps keep the sorted order.
			ResourceData mappedRd = remapResourceIds(rd, idMap);
			ResourceType type = typeFromTagName(rd.metadata.getTagName());
			ResourceBucket bucket = type.getIdBucket();

			if (rd.id == rp.rootResource)
			{
				rootResourceBucket = bucket;
				rootResourceId = mappedRd.id;
			}
			remappedResources.get(bucket).put(mappedRd.id, mappedRd);
		}

		// Load order is bucket by bucket, in the order given by remappedResources.buckets().
		List<ResourceData> resources1 = new ArrayList<>();
		for (ResourceBucket bucket : remappedResources.buckets())
			{ resources1.addAll(remappedResources.get(bucket).values()); }

		// Import resources to project bucket
		// Resolve feather type references
		//////////////////////////////////////////////////////////////

		var importedResourceMap = new IdentityHashMap<ResourceData, Resource>();
		// The first pass loads and adds every resource before any cross reference is followed, so
		// an actor's sprite already exists in the project when it is looked up in the next pass.
		// The map is keyed by the identity of each remapped ResourceData.
		for (ResourceData rd : resources1)
		{
			Resource r = loadResource(project, rd);
			project.addResource(r);
			importedResourceMap.put(rd, r);
		}

		// The second pass links each actor to its sprite through the remapped "sprite" id, then
		// reads its snippet instances from the "snippets" child.
		for (ResourceData rd : resources1)
		{
			Resource r = importedResourceMap.get(rd);

			if (r instanceof IActorType actorType)
			{
				int spriteId = XmlHelper.readInt(rd.metadata, "sprite");
				if (project.getResource(EditableSprite.class, spriteId) instanceof EditableSprite sprite)
					{ actorType.setSprite(sprite); }
			}

			if (r instanceof IActorType actorType && XmlHelper.child(rd.metadata, "snippets") instanceof Element snippets)
				{ SnippetInstanceReader.readSnippets((Game) project, snippets, actorType.getSnippets(), null); }
		}

		// The third pass resolves every editable resource except snippets and generates the
		// project's enabled high-definition scaled images for graphic resources. Snippets are
		// resolved only in the final pass, after everything else.
		for (ResourceData rd : resources1)
		{
			Resource newResource = importedResourceMap.get(rd);
			if (newResource instanceof EditableResource er && !(newResource instanceof Snippet))
				{ er.resolve(); }

			if (newResource instanceof GraphicResource gr)
				{ gr.ensureScaledImagesExist(((Game)project).projectScales.getEnabledHidefScales()); }
		}

		for (ResourceData rd : resources1)
		{
			Resource newResource = importedResourceMap.get(rd);
			if (newResource instanceof Snippet s)
				{ s.resolve(); }
		}

		// rootResourceId stays -1 when no resource matched rp.rootResource, for example a folder
		// without resource.xml, and then null is returned.
		return rootResourceId == -1 ? null : importedResourceMap.get(remappedResources.get(rootResourceBucket).get(rootResourceId));
	}

	//////////////////////////////////////////////////////////////////////
	//			    Intermediate PNG Import / Export                //
	//////////////////////////////////////////////////////////////////////

	private void dumpUnpacked(PngUnpackedResource unpacked, Path path) throws IOException
	{
		// Each resource gets a folder "<id>-<name>" holding "<id>.xml", its files and subfolders
		// for embedded resources. This is the layout readUnpackedV1 reads back.
		path = resolveInside(path, unpacked.id + "-" + unpacked.dataRoot.getAttribute("name"));
		Files.createDirectories(path);

		try (var out = new OutputStreamWriter(Files.newOutputStream(path.resolve(unpacked.id + ".xml"))))
		{
			XmlWriter.writeElement(unpacked.dataRoot, out, 0);
		}

		for (var fileEntry : unpacked.files.entrySet())
		{
			Files.write(resolveInside(path, fileEntry.getKey()), fileEntry.getValue());
		}

		for (PngUnpackedResource embedded : unpacked.embeddedResources)
		{
			dumpUnpacked(embedded, path);
		}
	}

	private void dumpPackage(ResourcePackage rp, Path path) throws IOException
	{
		// Writes a flat layout: "resource.xml" naming the root id, the extra files, then each
		// resource's metadata and data files side by side.
		Files.createDirectories(path);

		if (rp.rootResource != -1)
		{
			Document doc = FileHelper.newDocument();
			Element e = doc.createElement("resource");
			e.setAttribute("id", String.valueOf(rp.rootResource));
			doc.appendChild(e);

			try (var out = new OutputStreamWriter(Files.newOutputStream(path.resolve("resource.xml"))))
			{
				XmlWriter.write(doc, out);
			}
		}

		for (var fileEntry : rp.extraFiles.entrySet())
		{
			Files.write(resolveInside(path, fileEntry.getKey()), fileEntry.getValue());
		}

		for (ResourceData rd : rp.resources.values())
		{
			dumpResource(rd, path);
		}
	}

	private void dumpResource(ResourceData rd, Path path) throws IOException
	{
		try (var out = new OutputStreamWriter(Files.newOutputStream(resolveInside(path, rd.id + "-" + rd.metadata.getAttribute("name") + ".xml"))))
		{
			XmlWriter.writeElement(rd.metadata, out, 0);
		}

		for (var dataEntry : rd.data.entrySet())
		{
			Files.write(resolveInside(path, dataEntry.getKey()), dataEntry.getValue());
		}
	}

	/**
	 * Both paths are normalized, so ".." is collapsed before the startsWith test. Example: with
	 * base /tmp/out, "a/../b.png" resolves to /tmp/out/b.png and is accepted, while "../b.png"
	 * resolves to /tmp/b.png and is rejected. A name that resolves to the base itself, such as
	 * ".", is also rejected.
	 */
	private static Path resolveInside(Path base, String name) throws IOException
	{
		Path baseDir = base.toAbsolutePath().normalize();
		Path resolved = baseDir.resolve(name).normalize();
		if (!resolved.startsWith(baseDir) || resolved.equals(baseDir))
			{ throw new IOException("Invalid file name: " + name); }
		return resolved;
	}

	private PngUnpackedResource readUnpackedV1(Path path) throws IOException
	{
		// A folder named "<id>-<name>" supplies the id; any other folder name gives 0.
		String folderName = path.getFileName().toString();
		int id;
		if (folderName.contains("-") && VerificationHelper.isInteger(StringUtils.substringBefore(folderName, "-")))
			{ id = Integer.parseInt(StringUtils.substringBefore(folderName, "-")); }
		else
			{ id = 0; }

		Element dataRoot = null;
		Map<String, byte[]> files = new HashMap<>();
		List<PngUnpackedResource> resources = new ArrayList<>();

		// Files.walk yields the start folder first, and dropWhile removes it. "<id>.xml" becomes
		// the metadata, subfolders recurse as embedded resources, and everything else is kept as a
		// file. dataRoot stays null when the folder has no "<id>.xml".
		List<Path> children = Files.walk(path, 1).dropWhile(path::equals).toList();
		for (Path child : children)
		{
			String name = child.getFileName().toString();
			if (name.equals(id + ".xml"))
			{
				dataRoot = FileHelper.readXMLFromFile(child.toFile()).getDocumentElement();
			}
			else if (Files.isDirectory(child))
			{
				resources.add(readUnpackedV1(child));
			}
			else
			{
				files.put(name, Files.readAllBytes(child));
			}
		}

		return new PngUnpackedResource(dataRoot, id, files, resources);
	}

	private ResourcePackage readPackage(Path path) throws IOException
	{
		ResourcePackage rp = new ResourcePackage();

		Map<Integer, List<Path>> children;
		try (var walk = Files.walk(path, 1))
		{
			// Direct entries are grouped by their leading id. Example: "3.xml", "3-0.png" and
			// "resource.xml" form group 3 and the UNKNOWN_ID group.
			children = walk
				.dropWhile(path::equals)
				.collect(Collectors.groupingBy(child -> getFirstIdInName(child.getFileName().toString())));
		}
		Collector<Path, ?, Map<String, Path>> collectPathsByName =
			Collectors.toMap(child -> child.getFileName().toString(), child -> child);
		// Entries without a leading id are package-level: "resource.xml" supplies the root id, and
		// all others are kept as extraFiles.
		Map<String, Path> extraPaths = children.remove(UNKNOWN_ID) instanceof List<Path> paths ?
			paths.stream().collect(collectPathsByName) :
			Map.of();

		rp.extraFiles = new HashMap<>();
		for (var extraPath : extraPaths.entrySet())
		{
			if (extraPath.getKey().equals("resource.xml"))
			{
				Element metadata = FileHelper.readXMLFromFile(extraPath.getValue().toFile()).getDocumentElement();
				rp.rootResource = XmlHelper.readInt(metadata, "id", UNKNOWN_ID);
			}
			else
			{
				rp.extraFiles.put(extraPath.getKey(), Files.readAllBytes(extraPath.getValue()));
			}
		}

		for (var resourceEntry : children.entrySet())
		{
			int id = resourceEntry.getKey();
			Map<String, Path> pathsForId =
				resourceEntry.getValue().stream().collect(collectPathsByName);

			Map<String, byte[]> files = new HashMap<>();
			for (var resourceFile : pathsForId.entrySet())
			{
				files.put(resourceFile.getKey(), Files.readAllBytes(resourceFile.getValue()));
			}

			// The metadata path is removed only after every file was copied, so "<id>.xml" stays
			// in the resource's data as well.
			Path metadataPath = pathsForId.remove(id + ".xml");
			Element metadata = FileHelper.readXMLFromFile(metadataPath.toFile()).getDocumentElement();

			rp.add(new ResourceData(id, metadata, files));
		}

		return rp;
	}

	private void writeUnpackedFiles(IProject project, Resource r, ResourceData rd) throws IOException
	{
		// some unpacking needs to be done manually for simplicity instead of reusing load and save methods
		// specific unpack code handles snippets and packs
		// the rest just get unpacked in the default else statement
		if(r instanceof Snippet snippet)
		{
			// Only the design file or the code file is written, depending on the snippet's mode,
			// under its class name. The thumbnail is named by the snippet's id, which is already
			// the new project id here.
			String snippetSource;
			if (snippet.isDesignMode())
			{
				snippetSource = new String(rd.data.get(rd.id + ".design"), StandardCharsets.UTF_8);
				File loc = project.getFile(new String[]{"snippets", snippet.getClassName() + ".design"});
				FileHelper.writeStringToFile(loc.getPath(), snippetSource);
			}
			else
			{
				snippetSource = new String(rd.data.get(rd.id + ".hx"), StandardCharsets.UTF_8);
				File loc = project.getFile(new String[]{"code", snippet.getClassName() + ".hx"});
				FileHelper.writeStringToFile(loc.getPath(), snippetSource);
			}

			if (rd.data.get(rd.id + ".png") instanceof byte[] thumbnail)
			{
				File loc = project.getFile(new String[]{"snippets", snippet.getID() + ".png"});
				Files.write(loc.toPath(), thumbnail);
			}

			snippet.setSource(snippetSource, true);
		}
		else if(r instanceof Pack pack)
		{
			// A pack gets only its thumbnail, named "pack-<id>.png" at the project level.
			if (rd.data.get(rd.id + ".png") instanceof byte[] thumbnail)
			{
				File loc = project.getFile(new String[]{"pack-" + pack.getID() + ".png"});
				Files.write(loc.toPath(), thumbnail);
			}
		}
		else
		{
			// Every file is copied into "resources". resolveInside keeps names such as "../x" from
			// escaping that folder.
			Path resourcesDir = project.getFile(new String[]{"resources"}).toPath();
			for (var file : rd.data.entrySet())
			{
				Files.write(resolveInside(resourcesDir, file.getKey()), file.getValue());
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	//			   Intermediate PNG Import / Export                	   //
	//////////////////////////////////////////////////////////////////////

	public static void resourceToElement(Resource r, Document doc, Element root)
	{
		IProject project = r.getProject();

		// The original id is restored at the end, including after an IOException, which is logged
		// rather than thrown. Font and sound files are looked up by originalID because r.getID()
		// returns 0 meanwhile.
		int originalID = r.getID();
		//Resources are always exported at 0 to be imported anywhere.
		r.setID(0);

		try
		{
			if(r instanceof IActorType actor)
			{
				// The actor is written in share form and its sprite in memory form, with the
				// sprite's id set to 1 only while it is written, which is the same id
				// unpackActorBundle assigns.
				root.setAttribute("type", "actor");

				//Need the spriteMap guaranteed filled
				actor.getSprite().loadImages();
				actor.getSprite().loadScaledImages();

				//The sprite is exported with ID 1
				int originalSpriteID = actor.getSprite().getID();
				actor.getSprite().setID(1);

				Element
					actorXML = IOHelper.write(doc, project, actor, actor.getID(), IOHelper.WriteType.TO_SHARE, 0),
					spriteXML = IOHelper.write(doc, project, actor.getSprite(), actor.getSpriteID(), IOHelper.WriteType.TO_MEMORY, 0);

				actorXML.setAttribute("eventsnippetid", "-1"); //event snippet doesn't exist in terms of item user is sharing
				root.appendChild(actorXML);
				root.appendChild(spriteXML);

				actor.getSprite().setID(originalSpriteID);

				// Each snippet instance gets a "snip-ref" holding the snippet's real id and the
				// output of a recursive call. That call sets the snippet's own id to 0 while it
				// exports.
				for (SnippetInstance s : actor.getSnippets().values())
				{
					Snippet snip = s.getSnippet();
					Element groupXML = doc.createElement("snip-ref");

					groupXML.setAttribute("id", String.valueOf(snip.getID()));

					resourceToElement(snip, doc, groupXML);
					root.appendChild(groupXML);
				}
			}
			else if(r instanceof Snippet snip)
			{
				// The copy supplies the custom blocks, mode and class name. The snippet XML is
				// written from originalID.
				snip = snip.copy();

				root.setAttribute("type", "snippet");

				Element snippetXML = SnippetsWriter.writeSnippet(originalID, project, doc, false, null);

				//Write out any custom blocks associated
				Map<Integer, CustomBlock> customBlocks = snip.getCustomBlocks();
				Element customRoot = doc.createElement("custom-blocks");
				for(CustomBlock o : customBlocks.values())
				{
					int ID = o.getID();
					int originalSnipID = o.getParentSnippet().getID();

					//Custom block is no longer bound in the editor after shared.
					o.getParentSnippet().setID(0);

					customRoot.appendChild(CustomBlockWriter.writeBlock(doc, project, o, ID, IOHelper.WriteType.TO_SHARE, ID));

					//Put it back.
					o.getParentSnippet().setID(originalSnipID);
				}

				String ext;
				if(snip.isDesignMode())
				{
					ext = ".design";
				}
				else
				{
					ext = ".hx";
				}
				String classname = snip.getClassName();

				// ARBITRARY snippets keep their source under "code"; all others keep it under
				// "snippets".
				File loc;
				if(snip.getType() == SWSnippetType.ARBITRARY)
				{
					loc = project.getFile(new String[]{"code", classname + ext});
				}
				else
				{
					loc = project.getFile(new String[]{"snippets", classname + ext});
				}

				Element snipRoot = doc.createElement("snip-root");
				snipRoot.appendChild(snippetXML);
				snipRoot.appendChild(customRoot);

				// Design files are embedded as XML elements and code files as a base64 CDATA
				// section, the two forms unpackSnippetBundle looks for.
				if(snip.isDesignMode())
				{
					//Read into a Document, then retrieve the element and copy it into the other document
					Element el = FileHelper.readXMLFromFile(loc).getDocumentElement();
					Node snipFileEle = doc.importNode(el, true);
					snipRoot.appendChild(snipFileEle);
				}
				else
				{
					String fileData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(loc));
					CDATASection snipFileCData = doc.createCDATASection(fileData);
					snipRoot.appendChild(snipFileCData);
				}

				root.appendChild(snipRoot);
			}
			else if(r instanceof EditableFont f)
			{
				root.setAttribute("type", "font");

				Element
					resourceXML = IOHelper.write(doc, project, f, f.getID(), IOHelper.WriteType.TO_MEMORY, 0),
					ttfXML = doc.createElement("ttf"),
					fntXML = doc.createElement("fnt");

				// Without a TTF file, the "ttf" element stays empty and no "filename" attribute is
				// written.
				if (f.getFile() != null)
				{
					String fileData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(f.getFile()));
					CDATASection fileCData = doc.createCDATASection(fileData);
					ttfXML.appendChild(fileCData);
					resourceXML.setAttribute("filename", f.getFile().getName());
				}

				File fntFile = project.getFile(new String[]{"resources", (originalID + ".fnt")});
				String fntData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(fntFile));
				CDATASection fileCData = doc.createCDATASection(fntData);
				fntXML.appendChild(fileCData);

				resourceXML.appendChild(ttfXML);
				resourceXML.appendChild(fntXML);
				root.appendChild(resourceXML);
			}
			else if(r instanceof ISoundClip snd)
			{
				Element
					resourceXML = IOHelper.write(doc, project, snd, snd.getID(), IOHelper.WriteType.TO_MEMORY, 0),
					mp3XML = doc.createElement("mp3");
				// A missing mp3 or ogg file leaves an empty element, and unpackMusic skips empty
				// elements.
				File mp3File = project.getFile(new String[]{"resources", (originalID + ".mp3")});
				if(mp3File.exists())
				{
					String fileData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(mp3File));
					CDATASection fileCData = doc.createCDATASection(fileData);
					mp3XML.appendChild(fileCData);
				}

				// Get the ogg/mp3 versions as Base 64 strings
				Element oggXML = doc.createElement("ogg");
				File oggFile = project.getFile(new String[]{"resources", (originalID + ".ogg")});
				if(oggFile.exists())
				{
					String fileData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(oggFile));
					CDATASection fileCData = doc.createCDATASection(fileData);
					oggXML.appendChild(fileCData);
				}

				root.setAttribute("type", resourceXML.getTagName());
				root.appendChild(resourceXML);
				resourceXML.appendChild(mp3XML);
				resourceXML.appendChild(oggXML);
			}
			else if (r instanceof Pack pack)
			{
				Element
					resourceXML = GameFileWriter.writePack(pack, doc),
					fileListXML = doc.createElement("files");

				// export each resource in the pack as temp pngs
				String tempLoc = LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_TEMP, "temp.png");
				for (ResourceBucket bucket : pack.getBuckets())
				{
					for (int i : pack.getList(bucket))
					{
						// The shared temp path is deleted before each member is exported.
						// exportResource logs failures instead of throwing, so without the delete
						// a failed member would reuse the previous member's PNG; the exists check
						// then skips a failed member.
						File snipFile = new File(tempLoc); //create temp file loc
						snipFile.delete();

						exportResource(project.getResource(bucket, i), snipFile);

						if(snipFile.exists())
						{
							Element fileXML = doc.createElement("file");
							String fileData = Base64Util.encodeBytes(FileUtils.readFileToByteArray(snipFile));
							CDATASection fileCData = doc.createCDATASection(fileData);
							fileXML.appendChild(fileCData);
							// The member's id within its bucket is stored so unpackResourcePack
							// can pass it to the recursive unpack.
							fileXML.setAttribute("id", String.valueOf(i));

							fileListXML.appendChild(fileXML); //add to temp pack img
						}
					}
				}

				root.setAttribute("type", resourceXML.getTagName());
				root.appendChild(resourceXML);
				root.appendChild(fileListXML);
			}
			else
			{
				Element resourceXML = IOHelper.write(doc, project, (EditableResource)r, r.getID(), IOHelper.WriteType.TO_MEMORY, 0);

				root.setAttribute("type", resourceXML.getTagName());
				root.appendChild(resourceXML);
			}
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

		r.setID(originalID);
	}

	/**
	 * Supplies the image half of an export. Returns null for types not listed here and after a
	 * logged IOException.
	 */
	public static BufferedImage resourceToImage(Resource r)
	{
		IProject project = r.getProject();
		try
		{
			if(r instanceof IActorType actor)
			{
				EditableSprite sprite = actor.getSprite();
				return SpriteWriter.writeFullSpriteSheet(sprite);
			}
			else if(r instanceof Snippet snip)
			{
				if (snip.getIcon() == null)
				{
					File pngLoc = project.getFile(new String[]{"snippets", (snip.getID() + ".png")});
					return ImageUtil.readRasterImage(pngLoc);
				}
				return ImageUtil.getBufferedImage(snip.getIcon());
			}
			else if(r instanceof EditableTileset ts)
			{
				return TilesetWriter.writeFullTilesetImage(ts);
			}
			else if(r instanceof EditableBackground b)
			{
				// Frames are drawn left to right at X1 scale, which is the strip unpackBackground
				// slices. Example: 3 frames of 100×50 make a 300×50 image with frame 2 at x 200.
				int
					width = b.getWidth(),
					height = b.getHeight(),

					drawWidth = 0;


				BufferedImage fullbackImg = new BufferedImage(width * b.getAnimation().getNumFrames(),
					height,BufferedImage.TYPE_INT_ARGB);

				Graphics2D g = fullbackImg.createGraphics();

				for(Frame f : b.getAnimation().getImages(Game.Scale.X1))
				{
					g.drawImage(f.getImage(), drawWidth, 0, null);
					drawWidth = drawWidth + width;
				}

				g.dispose();

				return fullbackImg;
			}
			else if(r instanceof EditableFont f)
			{
				String pngLoc = ((Game) project).files.getResourceLocation(f, ".png", false, false);
				return ImageUtil.readRasterImage(new File(pngLoc));
			}
			else if(r instanceof ISoundClip)
			{
				Image img = IconLoader.loadIcon("res/menu/file/new/sound-big.png").getImage();
				return ImageUtil.getBufferedImage(img);
			}
			else if (r instanceof Pack p)
			{
				// The pack image comes from its icon, then from the "pack-<id>.png" file, then
				// from a built-in resources icon.
				if (p.getIcon() == null)
				{
					File file = project.getFile(new String[]{"pack-" + p.getID() + ".png"});
					if (!file.exists())
					{
						Image img = IconLoader.loadIcon("res/welcome/resources.png").getImage();
						return ImageUtil.getBufferedImage(img);
					}
					else { return ImageUtil.readRasterImage(file); }
				}
				return ImageUtil.getBufferedImage(p.getIcon());
			}
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

		return null;
	}

	public static void exportResource(Resource r, File file)
	{
		try
		{
			Document document = FileHelper.newDocument();
			Element root = document.createElement("root");

			// The metadata must be built before the image, and the "root" wrapper is what
			// unpackResource steps over when it reads the PNG back.
			resourceToElement(r, document, root);
			///////////////////// Resource XML construction

			BufferedImage img;
			img = resourceToImage(r);

			///////////////////// Resource image

			document.appendChild(root);
			///////////////////// Resource XML -> Document

			String meta = FileHelper.writeXMLToBase64String(document);
			// The XML travels base64-encoded inside the PNG metadata. On IOException the error is
			// logged and the file may not exist afterwards.
			ImageUtil.writePNGWithMetadata(img, file, meta);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * rootResource is -1 when no root is known. resources is keyed by id, so adding a second
	 * resource with the same id replaces the first. extraFiles holds the files whose names have no
	 * leading id.
	 */
	public static class ResourcePackage
	{
		public int rootResource = -1;
		public Map<Integer, ResourceData> resources = new HashMap<>();
		public Map<String, byte[]> extraFiles = new HashMap<>();

		public void add(ResourceData resource) { resources.put(resource.id, resource); }
		public Collection<ResourceData> getResources() { return resources.values(); }
	}

	/**
	 * id is the prefix of the file names in data. remapResourceIds reads the old id from the
	 * metadata's "id" attribute, not from this field, so the two must agree.
	 */
	public static class ResourceData
	{
		public final int id;
		public final Element metadata;
		public final Map<String, byte[]> data;

		public ResourceData(int id, Element metadata, Map<String, byte[]> data) {
			this.id = id;
			this.metadata = metadata;
			this.data = data;
		}
	}
}
