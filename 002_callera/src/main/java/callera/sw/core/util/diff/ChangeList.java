/*
 * Builds a readable change list between two snapshots of a game project from the sets of added,
 * changed and removed file paths. getChangeListRoot gets a ResourceDataCache for each side and
 * diffs the three XML list files entry by entry. It folds per-resource files into ResourceDiffNode
 * entries and nests sprites, custom blocks and attached snippets under their owners, and
 * getChangeListString renders the resulting RootDiffNode as indented text. The caller's path sets
 * are changed in place: each path the code attributes to a resource is removed from its set, so
 * only the rest show up as plain file entries. Each ResourceDataCache parses its list files lazily
 * and memoizes what it loads.
 */
package callera.sw.core.util.diff;

import static callera.sw.core.lib.resource.SWResourceBuckets.RESOURCE_IDS;
import static callera.sw.core.lib.resource.SWResourceBuckets.SCENE_IDS;
import static callera.sw.core.lib.resource.SWResourceBuckets.SNIPPET_IDS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.api.VerificationHelper;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.lib.ResourceType;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.gen.SWRefResolver;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.core.log.AnsiHelper;
import callera.core.util.CollectionHelper;
import callera.core.util.StyledString;
import callera.core.util.StyledStringBuilder;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.GameFileReader;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.snippet.SWSnippetType;
import callera.sw.core.lib.snippet.designer.CodePrinter;
import callera.sw.core.lib.sprite.EditableSprite;

public class ChangeList
{
	private static final Logger log = Logger.getLogger(ChangeList.class);

	public enum DiffType
	{
		ADDED,
		REMOVED,
		CHANGED
	}

	/**
	 * Tree node of the change list; subclasses set diffType in their constructors, and children
	 * are rendered only under CHANGED nodes.
	 */
	public static class DiffNode
	{
		DiffType diffType;

		List<DiffNode> children = new ArrayList<>();

		/**
		 * Appends one "- <Verb> <label>" line indented by depth spaces, then recurses into
		 * children two spaces deeper; e.g. a changed actor type holding one changed file gives "-
		 * Changed Actor Type: X" and "  - Changed File: ...".
		 */
		public void write(StringBuilder sb, int depth)
		{
			// A resource node that only hosts a single child and has no change of its own adds
			// nothing, so the child is written in its place at the same depth.
			if(children.size() == 1 && this instanceof ResourceDiffNode rdn && !rdn.directlyChanged)
			{
				children.get(0).write(sb, depth);
			}
			else
			{
				sb.append(StringUtils.repeat(' ', depth)).append("- ");
				switch(diffType)
				{
					case ADDED:
						sb.append("Added ");
						break;
					case REMOVED:
						sb.append("Removed ");
						break;
					case CHANGED:
						sb.append("Changed ");
						break;
				}

				sb.append(getLabel()).append("\n");
				// Added and removed nodes print as one line; their inner files are not listed.
				if(diffType == DiffType.CHANGED)
				{
					for(DiffNode childNode : children)
					{
						childNode.write(sb, depth + 2);
					}
				}
			}
		}

		public String getLabel()
		{
			return getClass().getSimpleName();
		}

		public DiffType getDiffType()
		{
			return diffType;
		}

		public List<DiffNode> getChildren()
		{
			return children;
		}
	}

	/**
	 * Three lists are copied from HashMap values, so their order follows the map, not the ids; the
	 * path lists hold only paths no resource node claimed.
	 */
	public record RootDiffNode(
			List<ResourceDiffNode> resources,
			List<ResourceDiffNode> scenes,
			List<ResourceDiffNode> snippets,
			List<String> addedPaths,
			List<String> changedPaths,
			List<String> removedPaths
	)
	{
	}

	public static class ResourceDiffNode extends DiffNode
	{
		/**
		 * True when the resource's own data differs (its list entry, main scene file or snippet
		 * file); false when the node exists only to host children, which lets write collapse it.
		 */
		boolean directlyChanged;
		/**
		 * Set once this node is nested under an owner; removeAttachedNodes then drops it from the
		 * top-level buckets.
		 */
		ResourceDiffNode parentNode;
		Resource oldResource;
		Resource newResource;

		/**
		 * The diff type follows which side exists: no old gives ADDED, no new gives REMOVED, both
		 * gives CHANGED; passing the same instance twice makes a CHANGED node used to host file
		 * children.
		 */
		public ResourceDiffNode(Resource oldResource, Resource newResource)
		{
			if(oldResource == null && newResource == null)
				throw new IllegalArgumentException();

			this.oldResource = oldResource;
			this.newResource = newResource;
			this.diffType = oldResource == null
					? DiffType.ADDED
					: (newResource == null
							? DiffType.REMOVED
							: DiffType.CHANGED
					);
		}

		@Override
		public String getLabel()
		{
			// The new side is preferred, so a renamed resource shows its current name; a removed
			// one falls back to the old side.
			Resource r = newResource != null ? newResource : oldResource;
			String selfLabel;
			// Snippets are labelled by getNiceName instead of getName.
			if(r instanceof Snippet snippet)
			{
				selfLabel = r.getResourceType().getLabel() + ": " + snippet.getNiceName();
			}
			else
			{
				selfLabel = r.getResourceType().getLabel() + ": " + r.getName();
			}
			return selfLabel;
		}

		public boolean isDirectlyChanged()
		{
			return directlyChanged;
		}

		public Resource getOldResource()
		{
			return oldResource;
		}

		public Resource getNewResource()
		{
			return newResource;
		}
	}

	/**
	 * One path under a resource with its own diff type; it has no children, so write prints e.g.
	 * "- Changed File: resources/12.png".
	 */
	public static class FileDiffNode extends DiffNode
	{
		String path;

		public FileDiffNode(String path, DiffType diffType)
		{
			this.path = path;
			this.diffType = diffType;
		}

		@Override
		public String getLabel()
		{
			return "File: " + path;
		}

		public String getPath()
		{
			return path;
		}
	}

	/**
	 * Fixed-text child such as the "Tiles" entry added for a scene's .scn file.
	 */
	public static class ChangeLabelNode extends DiffNode
	{
		String label;

		public ChangeLabelNode(String label, DiffType diffType)
		{
			this.label = label;
			this.diffType = diffType;
		}

		@Override
		public String getLabel()
		{
			return label;
		}
	}

	/**
	 * Source of raw file bytes for one snapshot; readData passes getData's bytes through a reader
	 * such as asXml or String::new, the latter decoding with the platform default charset.
	 */
	public interface DataSupplier
	{
		void cacheData(Collection<String> names);

		byte[] getData(String name);

		default <T> T readData(Function<byte[], T> reader, String name)
		{
			return reader.apply(getData(name));
		}
	}

	/**
	 * Per-snapshot view that parses the three list files on first use and memoizes loaded
	 * resources, scenes and snippets by id, so both sides of a diff can be queried repeatedly.
	 */
	public static class ResourceDataCache
	{
		private final Game game;
		private final DataSupplier fileData;

		public ResourceDataCache(Game game, DataSupplier fileData)
		{
			this.game = game;
			this.fileData = fileData;
		}

		/**
		 * Stay null until their getter runs; getChangeListRoot reads these fields directly, so it
		 * calls the getters first.
		 */
		private Map<Integer, Element> resourcesDataXmlElements;
		private Map<Integer, Element> sceneListXmlElements;
		private Map<Integer, Element> snippetListXmlElements;

		private Map<Integer, Element> getResourcesDataXmlElements()
		{
			if(resourcesDataXmlElements == null)
			{
				// A parse failure surfaces as the RuntimeException thrown by asXml.
				Element root = fileData.readData(ChangeList::asXml, "resources/data.xml");
				resourcesDataXmlElements = ChangeList.mapById(root);
			}
			return resourcesDataXmlElements;
		}

		private Map<Integer, Element> getSceneListXmlElements()
		{
			if(sceneListXmlElements == null)
			{
				Element root = fileData.readData(ChangeList::asXml, "scenes/scenes.xml");
				sceneListXmlElements = ChangeList.mapById(root);
			}
			return sceneListXmlElements;
		}

		private Map<Integer, Element> getSnippetListXmlElements()
		{
			if(snippetListXmlElements == null)
			{
				Element root = fileData.readData(ChangeList::asXml, "snippets/list.xml");
				snippetListXmlElements = ChangeList.mapById(root);
			}
			return snippetListXmlElements;
		}

		private final Map<Integer, Resource> resources = new HashMap<>();

		/**
		 * An id absent from the list returns null; since computeIfAbsent records no mapping for
		 * null, that lookup repeats on each call.
		 */
		public Resource getResource(int id)
		{
			return resources.computeIfAbsent(id, rid ->
			{
				Element e = getResourcesDataXmlElements().get(rid);
				if(e == null)
					return null;

				return IOHelper.read(
						game,
						rid,
						e.getTagName(),
						e.getAttribute("name"),
						e
				);
			});
		}

		private final Map<Integer, Resource> scenes = new HashMap<>();

		public Resource getScene(int id)
		{
			return scenes.computeIfAbsent(id, rid ->
			{
				Element e = getSceneListXmlElements().get(rid);
				if(e == null)
					return null;

				// Built from the list entry's id and name alone; no scene file is read here.
				return new SceneModel(game, rid, e.getAttribute("name"), "");
			});
		}

		private final Map<Integer, Snippet> snippets = new HashMap<>();
		/**
		 * Reverse indexes, each built in full on its first lookup and kept for the cache's
		 * lifetime.
		 */
		private HashMap<Integer, Integer> spriteIdToActorTypeId;
		private HashMap<String, Integer> snippetFilenameToId;
		private HashMap<Integer, Integer> customBlockIdToSnippetId;

		public Snippet getSnippet(int id)
		{
			return snippets.computeIfAbsent(id, rid ->
			{
				Element e = getSnippetListXmlElements().get(rid);
				if(e == null)
					return null;

				return GameFileReader.loadSnippet(game, e, null);
			});
		}

		public byte[] getData(String filename)
		{
			return fileData.getData(filename);
		}

		public String readTextFile(String filename)
		{
			return fileData.readData(String::new, filename);
		}

		/**
		 * Maps a sprite id to the actor type that references it, or null when none does.
		 */
		private Integer getActorTypeIdForSpriteId(int id)
		{
			if(spriteIdToActorTypeId == null)
			{
				spriteIdToActorTypeId = new HashMap<>();
				for(Element e : getResourcesDataXmlElements().values())
				{
					// Only actor and actortype entries carry a sprite reference.
					if(!e.getTagName().equals("actor") && !e.getTagName().equals("actortype"))
						continue;

					// A missing attribute becomes -1; if two entries share a sprite id, the one
					// iterated later wins.
					spriteIdToActorTypeId.put(
							XmlHelper.readInt(e, "sprite", -1),
							XmlHelper.readInt(e, "id", -1)
					);
				}
			}
			return spriteIdToActorTypeId.get(id);
		}

		/**
		 * Maps a path such as "snippets/Foo.hx" back to the snippet id; the first call loads every
		 * listed snippet to compute its path.
		 */
		private Integer getSnippetIdForSnippetFilename(String filename)
		{
			if(snippetFilenameToId == null)
			{
				snippetFilenameToId = new HashMap<>();
				for(int snippetId : getSnippetListXmlElements().keySet())
				{
					Snippet s = getSnippet(snippetId);
					snippetFilenameToId.put(snippetToFilename(s), snippetId);
				}
			}
			return snippetFilenameToId.get(filename);
		}

		/**
		 * Maps a custom block id to the id of the snippet whose blocks element declares it;
		 * snippets without blocks contribute nothing.
		 */
		private Integer getSnippetIdForCustomBlockId(int id)
		{
			if(customBlockIdToSnippetId == null)
			{
				customBlockIdToSnippetId = new HashMap<>();
				for(Element e : getSnippetListXmlElements().values())
				{
					int snippetId = XmlHelper.readInt(e, "id", -1);
					if(XmlHelper.child(e, "blocks") instanceof Element blocks)
					{
						for(Element block : XmlHelper.children(blocks))
						{
							customBlockIdToSnippetId.put(XmlHelper.readInt(block, "blockID", -1), snippetId);

						}
					}

				}
			}
			return customBlockIdToSnippetId.get(id);
		}
	}

	/**
	 * Decodes the bytes as UTF-8 and returns the document's root element, wrapping a parse
	 * IOException in a RuntimeException.
	 */
	private static Element asXml(byte[] bytes)
	{
		try
		{
			return FileHelper.readXMLFromString(new String(bytes, StandardCharsets.UTF_8)).getDocumentElement();
		}
		catch(IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Missing or unreadable ids become -1.
	 */
	private static Integer getId(Element e)
	{
		return XmlHelper.readInt(e, "id", -1);
	}

	/**
	 * Keys each direct child element by its id; Collectors.toMap throws IllegalStateException on a
	 * duplicate key, including two children without ids (both -1).
	 */
	private static Map<Integer, Element> mapById(Element e)
	{
		List<Element> children = XmlHelper.children(e);
		children.sort(Comparator.comparing(ChangeList::getId));
		return children.stream().collect(Collectors.toMap(ChangeList::getId, child -> child));
	}

	private static Integer filenameToId(String filename)
	{
		filename = FilenameUtils.getName(filename);
		filename = StringUtils.substringBefore(filename, "-");
		filename = StringUtils.substringBefore(filename, ".");
		filename = StringUtils.substringBefore(filename, "@");

		return VerificationHelper.isInteger(filename) ? Integer.parseInt(filename) : null;
	}

	/**
	 * The design check comes first, so a design-mode snippet always maps to
	 * "snippets/<class>.design"; other ARBITRARY snippets live under "code/", all others as
	 * "snippets/<class>.hx".
	 */
	private static String snippetToFilename(Snippet snippet)
	{
		String className = snippet.getClassName();
		if(snippet.isDesignMode())
		{
			return "snippets/" + className + ".design";
		}
		else if(snippet.getType() == SWSnippetType.ARBITRARY)
		{
			return "code/" + className + ".hx";
		}
		return "snippets/" + className + ".hx";
	}

	/**
	 * Groups the three path sets with both caches; the sets are shared with the caller, and
	 * processors remove entries from them through the iterators.
	 */
	private static final class ChangeSetData
	{
		public final Set<String> newFiles;
		public final Set<String> changedFiles;
		public final Set<String> removedFiles;
		public final ResourceDataCache oldData;
		public final ResourceDataCache newData;

		public ChangeSetData(
				Set<String> newFiles,
				Set<String> changedFiles,
				Set<String> removedFiles,
				ResourceDataCache oldData,
				ResourceDataCache newData
		)
		{
			this.newFiles = newFiles;
			this.changedFiles = changedFiles;
			this.removedFiles = removedFiles;
			this.oldData = oldData;
			this.newData = newData;
		}

		@FunctionalInterface
		private interface DiffPathProcessor
		{
			void accept(DiffType diffType, Iterator<String> paths);
		}

		/**
		 * Runs the processor on added, then changed, then removed paths, so nodes created in an
		 * earlier pass are visible in later ones.
		 */
		private void processPaths(DiffPathProcessor pathProcessor)
		{
			pathProcessor.accept(DiffType.ADDED, newFiles.iterator());
			pathProcessor.accept(DiffType.CHANGED, changedFiles.iterator());
			pathProcessor.accept(DiffType.REMOVED, removedFiles.iterator());
		}
	}

	/**
	 * Convenience wrapper: builds the tree and renders it in one call, with the same side effects
	 * on the path sets.
	 */
	public static String getChangeList(
			Game game,
			Set<String> newFiles,
			Set<String> changedFiles,
			Set<String> removedFiles,
			ResourceDataCache oldData,
			ResourceDataCache newData
	)
	{
		RootDiffNode diffRoot = getChangeListRoot(
				game,
				newFiles,
				changedFiles,
				removedFiles,
				oldData,
				newData
		);
		return getChangeListString(diffRoot);
	}

	/**
	 * Steps run in a fixed order: list-file diffs, changed scene files, absorbing per-resource
	 * files, nesting owned nodes, then dropping nested nodes from the top level.
	 */
	public static RootDiffNode getChangeListRoot(
			Game game,
			Set<String> newFiles,
			Set<String> changedFiles,
			Set<String> removedFiles,
			ResourceDataCache oldData,
			ResourceDataCache newData
	)
	{
		final ChangeSetData csd = new ChangeSetData(
				newFiles,
				changedFiles,
				removedFiles,
				oldData,
				newData
		);

		// First - bucket the changes by resource type and id.
		final BucketMap<Map<Integer, ResourceDiffNode>> resourceDiffs = new BucketMap<>();
		resourceDiffs.put(RESOURCE_IDS, new HashMap<>());
		resourceDiffs.put(SCENE_IDS, new HashMap<>());
		resourceDiffs.put(SNIPPET_IDS, new HashMap<>());

		// These are whole-file diffs.
		if(csd.changedFiles.contains("resources/data.xml"))
		{
			// Forces both lazy maps to load, since the fields below are read directly.
			csd.oldData.getResourcesDataXmlElements();
			csd.newData.getResourcesDataXmlElements();
			// TreeSet gives the union of ids from both sides in ascending order.
			Set<Integer> allIds = new TreeSet<>();
			allIds.addAll(csd.oldData.resourcesDataXmlElements.keySet());
			allIds.addAll(csd.newData.resourcesDataXmlElements.keySet());

			for(Integer id : allIds)
			{
				Element oldElement = csd.oldData.resourcesDataXmlElements.get(id);
				Element newElement = csd.newData.resourcesDataXmlElements.get(id);

				// Identical entries are skipped; an id missing on one side passes on and becomes
				// an added or removed node.
				if(oldElement != null && newElement != null && oldElement.isEqualNode(newElement))
				{
					continue;
				}

				// We need to add this as a diff node.
				Resource r1 = csd.oldData.getResource(id);
				Resource r2 = csd.newData.getResource(id);

				ResourceDiffNode node = new ResourceDiffNode(
						r1,
						r2
				);
				node.directlyChanged = true;
				resourceDiffs.get(RESOURCE_IDS).put(id, node);
			}
		}

		if(csd.changedFiles.contains("scenes/scenes.xml"))
		{
			oldData.getSceneListXmlElements();
			newData.getSceneListXmlElements();

			Set<Integer> allIds = new TreeSet<>();
			allIds.addAll(oldData.sceneListXmlElements.keySet());
			allIds.addAll(newData.sceneListXmlElements.keySet());

			for(Integer id : allIds)
			{
				Element oldElement = oldData.sceneListXmlElements.get(id);
				Element newElement = newData.sceneListXmlElements.get(id);

				if(oldElement != null && newElement != null && oldElement.isEqualNode(newElement))
				{
					continue;
				}

				// We need to add this as a diff node.
				Resource r1 = oldData.getScene(id);
				Resource r2 = newData.getScene(id);

				ResourceDiffNode node = new ResourceDiffNode(
						r1,
						r2
				);
				node.directlyChanged = true;
				resourceDiffs.get(SCENE_IDS).put(id, node);
			}
		}

		// Every changed scene .xml file marks its scene as directly changed.
		for(String filename : csd.changedFiles)
		{
			// E.g. "scenes/7.xml" yields scene 7; a scene already diffed through scenes.xml keeps
			// that node.
			if(filename.startsWith("scenes/") && filename.endsWith(".xml"))
			{
				Integer sceneId = filenameToId(filename);
				if(sceneId != null)
				{
					Map<Integer, ResourceDiffNode> sceneDiffsMap = resourceDiffs.get(SCENE_IDS);
					if(!sceneDiffsMap.containsKey(sceneId))
					{
						// We need to add this as a diff node.
						Resource r1 = oldData.getScene(sceneId);
						Resource r2 = newData.getScene(sceneId);

						ResourceDiffNode node = new ResourceDiffNode(
								r1,
								r2
						);
						node.directlyChanged = true;
						resourceDiffs.get(SCENE_IDS).put(sceneId, node);
					}
				}
			}
		}

		if(csd.changedFiles.contains("snippets/list.xml"))
		{
			oldData.getSnippetListXmlElements();
			newData.getSnippetListXmlElements();

			Set<Integer> allIds = new TreeSet<>();
			allIds.addAll(oldData.snippetListXmlElements.keySet());
			allIds.addAll(newData.snippetListXmlElements.keySet());

			for(Integer id : allIds)
			{
				Element oldElement = oldData.snippetListXmlElements.get(id);
				Element newElement = newData.snippetListXmlElements.get(id);

				if(oldElement != null && newElement != null && oldElement.isEqualNode(newElement))
				{
					continue;
				}

				// We need to add this as a diff node.
				Snippet r1 = oldData.getSnippet(id);
				Snippet r2 = newData.getSnippet(id);

				ResourceDiffNode node = new ResourceDiffNode(
						r1,
						r2
				);
				node.directlyChanged = true;
				resourceDiffs.get(SNIPPET_IDS).put(id, node);
			}
		}

		// Claims each path that belongs to a known resource, scene or snippet and removes it from
		// its set; unclaimed paths stay in the file sections.
		ChangeSetData.DiffPathProcessor removeAccountedForFiles = (diffType, iter) ->
		{
			while(iter.hasNext())
			{
				// Removed paths only exist in the old snapshot, so their lookups go through the
				// old cache; the rest use the new one.
				ResourceDataCache cache = diffType == DiffType.REMOVED ? oldData : newData;
				String file = iter.next();
				if(file.startsWith("resources/"))
				{
					if(file.equals("resources/data.xml"))
					{
						// The list file itself isn't listed; its entries are diffed above.
						iter.remove();
						continue;
					}

					// E.g. "resources/12-frame.png" is claimed by resource 12.
					if(filenameToId(file) instanceof Integer resourceId)
					{
						Object existingDiff = resourceDiffs.get(RESOURCE_IDS).get(resourceId);
						boolean resourceAddedOrRemoved = existingDiff instanceof ResourceDiffNode existingNode
								&& existingNode.diffType != DiffType.CHANGED;

						// If it's an added or removed resource, we don't need to see the individual resource files.
						if(resourceAddedOrRemoved)
						{
							iter.remove();
							continue;
						}

						// Otherwise, we actually need it in the changeset.
						Resource existingResource = game.getResource(RESOURCE_IDS, resourceId);
						if(existingResource != null)
						{
							// Reuses a node from the data.xml diff if one exists, otherwise adds a
							// host node that is not directly changed.
							ResourceDiffNode newNode = resourceDiffs.get(RESOURCE_IDS).computeIfAbsent(resourceId, id -> new ResourceDiffNode(existingResource, existingResource));
							newNode.children.add(new FileDiffNode(file, diffType));
							iter.remove();
						}
					}
				}
				else if(file.startsWith("scenes/"))
				{
					if(file.equals("scenes/scenes.xml"))
					{
						// The list file itself isn't listed; its entries are diffed above.
						iter.remove();
						continue;
					}

					if(filenameToId(file) instanceof Integer sceneId)
					{
						Object existingDiff = resourceDiffs.get(SCENE_IDS).get(sceneId);
						boolean sceneAddedOrRemoved = existingDiff instanceof ResourceDiffNode existingNode
								&& existingNode.diffType != DiffType.CHANGED;
						// Only "<id>.xml" and "<id>.scn" are claimed; other files named after a
						// scene stay listed even when the scene was added or removed.
						boolean standardSceneFile = file.equals("scenes/" + sceneId + ".xml") || file.equals("scenes/" + sceneId + ".scn");

						// If it's an added or removed scene, we don't need to see the individual scene files.
						if(sceneAddedOrRemoved && standardSceneFile)
						{
							iter.remove();
							continue;
						}

						SceneModel existingScene = game.getResource(SceneModel.class, sceneId);
						if(existingScene != null && standardSceneFile)
						{
							ResourceDiffNode newNode = resourceDiffs.get(SCENE_IDS).computeIfAbsent(sceneId, id -> new ResourceDiffNode(existingScene, existingScene));

							// A .scn change only touches the tiles; any other scene file marks the scene itself
							// as changed.
							if(file.equals("scenes/" + sceneId + ".scn"))
								newNode.children.add(new ChangeLabelNode("Tiles", diffType));
							else
								newNode.directlyChanged = true;
							iter.remove();
						}
					}
				}
				else if(file.startsWith("snippets/"))
				{
					if(file.equals("snippets/list.xml"))
					{
						// The list file itself isn't listed; its entries are diffed above.
						iter.remove();
						continue;
					}

					// Resolves the path through the snippet list of the matching snapshot via
					// snippetToFilename.
					if(cache.getSnippetIdForSnippetFilename(file) instanceof Integer snippetId)
					{
						Object existingDiff = resourceDiffs.get(SNIPPET_IDS).get(snippetId);
						boolean snippetAddedOrRemoved = existingDiff instanceof ResourceDiffNode existingNode
								&& existingNode.diffType != DiffType.CHANGED;

						// If it's an added or removed snippet, we don't need to see the individual snippet files.
						if(snippetAddedOrRemoved)
						{
							iter.remove();
							continue;
						}

						Snippet existingSnippet = game.getResource(Snippet.class, snippetId);
						if(existingSnippet != null)
						{
							// put replaces any CHANGED node from the list diff with one holding
							// the live game's snippet on both sides.
							ResourceDiffNode newNode = new ResourceDiffNode(existingSnippet, existingSnippet);
							resourceDiffs.get(SNIPPET_IDS).put(snippetId, newNode);
							newNode.directlyChanged = true;
							iter.remove();
						}
					}
				}
				else if(file.startsWith("code/"))
				{
					// Arbitrary snippets keep their code under code/, so the same lookup and
					// handling apply here.
					if(cache.getSnippetIdForSnippetFilename(file) instanceof Integer snippetId)
					{
						Object existingDiff = resourceDiffs.get(SNIPPET_IDS).get(snippetId);
						boolean snippetAddedOrRemoved = existingDiff instanceof ResourceDiffNode existingNode
								&& existingNode.diffType != DiffType.CHANGED;

						// If it's an added or removed snippet, we don't need to see the individual snippet files.
						if(snippetAddedOrRemoved)
						{
							iter.remove();
							continue;
						}

						Snippet existingSnippet = game.getResource(Snippet.class, snippetId);
						if(existingSnippet != null)
						{
							ResourceDiffNode newNode = new ResourceDiffNode(existingSnippet, existingSnippet);
							resourceDiffs.get(SNIPPET_IDS).put(snippetId, newNode);
							newNode.directlyChanged = true;
							iter.remove();
						}
					}
				}
			}
		};
		// Must run before nesting so that host nodes created here can receive sprites, blocks and
		// snippets.
		csd.processPaths(removeAccountedForFiles);

		// Nesting must finish before removal, or nodes attached late would stay at the top level.
		processResourceRelationships(resourceDiffs, csd.oldData, csd.newData);
		removeAttachedNodes(resourceDiffs);

		return new RootDiffNode(
				List.copyOf(resourceDiffs.get(RESOURCE_IDS).values()),
				List.copyOf(resourceDiffs.get(SCENE_IDS).values()),
				List.copyOf(resourceDiffs.get(SNIPPET_IDS).values()),
				CollectionHelper.sortForward(csd.newFiles),
				CollectionHelper.sortForward(csd.changedFiles),
				CollectionHelper.sortForward(csd.removedFiles)
		);
	}

	/**
	 * Nests resource nodes under their owners, creating a host node for an owner that has no diff
	 * of its own.
	 */
	private static void processResourceRelationships(
			BucketMap<Map<Integer, ResourceDiffNode>> resourceDiffs,
			ResourceDataCache oldData,
			ResourceDataCache newData
	)
	{
		// For each resource, check if it is attached to another resource.
		// e.g. a sprite's changes are nested under its actor type, and a custom block under its snippet.
		for(ResourceDiffNode node : List.copyOf(resourceDiffs.get(RESOURCE_IDS).values()))
		{
			Resource r = node.newResource != null ? node.newResource : node.oldResource;
			if(r instanceof EditableSprite)
			{
				// A removed sprite only exists in the old data, so its owner is looked up there.
				ResourceDataCache cache = node.diffType == DiffType.REMOVED ? oldData : newData;
				if(cache.getActorTypeIdForSpriteId(r.getID()) instanceof Integer actorTypeId)
				{
					ResourceDiffNode actorTypeNode = null;
					if(resourceDiffs.get(RESOURCE_IDS).get(actorTypeId) instanceof ResourceDiffNode parentNode)
					{
						actorTypeNode = parentNode;
					}
					else
					{
						Resource r1 = oldData.getResource(actorTypeId);
						Resource r2 = newData.getResource(actorTypeId);

						// With neither side present, no owner node is made and the child stays at
						// the top level.
						if(r1 != null || r2 != null)
						{
							actorTypeNode = new ResourceDiffNode(r1, r2);
							resourceDiffs.get(RESOURCE_IDS).put(actorTypeId, actorTypeNode);
						}
					}

					if(actorTypeNode != null)
					{
						// parentNode marks the node for removeAttachedNodes; the owner renders it
						// as a child.
						node.parentNode = actorTypeNode;
						actorTypeNode.children.add(node);
					}
				}
			}
			else if(r instanceof CustomBlock)
			{
				ResourceDataCache cache = node.diffType == DiffType.REMOVED ? oldData : newData;
				if(cache.getSnippetIdForCustomBlockId(r.getID()) instanceof Integer snippetId)
				{
					ResourceDiffNode snippetNode = null;
					if(resourceDiffs.get(SNIPPET_IDS).get(snippetId) instanceof ResourceDiffNode parentNode)
					{
						snippetNode = parentNode;
					}
					else
					{
						Resource r1 = oldData.getSnippet(snippetId);
						Resource r2 = newData.getSnippet(snippetId);

						if(r1 != null || r2 != null)
						{
							snippetNode = new ResourceDiffNode(r1, r2);
							resourceDiffs.get(SNIPPET_IDS).put(snippetId, snippetNode);
						}
					}

					if(snippetNode != null)
					{
						node.parentNode = snippetNode;
						snippetNode.children.add(node);
					}
				}
			}
		}

		// The copy is taken after the first loop, so snippet hosts made there for custom blocks
		// are also attached to their owners.
		for(ResourceDiffNode node : List.copyOf(resourceDiffs.get(SNIPPET_IDS).values()))
		{
			Resource r = node.newResource != null ? node.newResource : node.oldResource;
			if(r instanceof Snippet snippet)
			{
				int parentId = snippet.getAttachedResourceId();
				// -1 marks a snippet not attached to any resource.
				if(parentId != -1)
				{
					ResourceDiffNode snippetParentNode = null;
					ResourceType parentType = snippet.getAttachedResourceType();

					if(resourceDiffs.get(parentType.getIdBucket()).get(parentId) instanceof ResourceDiffNode parentNode)
					{
						snippetParentNode = parentNode;
					}
					else
					{
						Resource r1, r2;
						// Any bucket other than RESOURCE_IDS is looked up as a scene.
						if(parentType.getIdBucket() == RESOURCE_IDS)
						{
							r1 = oldData.getResource(parentId);
							r2 = newData.getResource(parentId);
						}
						else
						{
							r1 = oldData.getScene(parentId);
							r2 = newData.getScene(parentId);
						}

						if(r1 != null || r2 != null)
						{
							snippetParentNode = new ResourceDiffNode(r1, r2);
							resourceDiffs.get(parentType.getIdBucket()).put(parentId, snippetParentNode);
						}
					}

					if(snippetParentNode != null)
					{
						node.parentNode = snippetParentNode;
						snippetParentNode.children.add(node);
					}
				}
			}
		}
	}

	/**
	 * Removes every node that got a parent, leaving only top-level entries in each bucket.
	 */
	private static void removeAttachedNodes(BucketMap<Map<Integer, ResourceDiffNode>> resourceDiffs)
	{
		// Once we've added the nodes as children, we need to remove them as attached root nodes
		Consumer<Iterator<ResourceDiffNode>> removeAttachedNodes = iter ->
		{
			while(iter.hasNext())
			{
				// Removing through the values iterator deletes the entry from the backing map.
				if(iter.next().parentNode != null)
				{
					iter.remove();
				}
			}
		};

		// Before this, we need to have all attached rdns and any other modifications to resources performed
		// so that later steps don't mess with connections or modify the removal of successfully-connected attached nodes.
		removeAttachedNodes.accept(resourceDiffs.get(RESOURCE_IDS).values().iterator());
		removeAttachedNodes.accept(resourceDiffs.get(SCENE_IDS).values().iterator());
		removeAttachedNodes.accept(resourceDiffs.get(SNIPPET_IDS).values().iterator());
	}

	/**
	 * Renders each non-empty section as a heading, its entries and a blank line; empty sections
	 * are left out.
	 */
	public static String getChangeListString(RootDiffNode rootNode)
	{
		StringBuilder sb = new StringBuilder();
		BiConsumer<String, Collection<? extends DiffNode>> listResources = (label, set) ->
		{
			if(!set.isEmpty())
			{
				sb.append(label).append(":\n");
				for(DiffNode node : set)
				{
					node.write(sb, 0);
				}
				sb.append("\n");
			}
		};

		BiConsumer<String, Collection<String>> listItems = (label, set) ->
		{
			if(!set.isEmpty())
			{
				sb.append(label).append(":\n");
				for(String item : set)
				{
					sb.append("- ").append(item).append("\n");
				}
				sb.append("\n");
			}
		};

		listResources.accept("Resources", rootNode.resources());
		listResources.accept("Scenes", rootNode.scenes());
		// Snippet nodes are shown under the heading "Behaviors".
		listResources.accept("Behaviors", rootNode.snippets());
		listItems.accept("New Files", rootNode.addedPaths());
		listItems.accept("Changed Files", rootNode.changedPaths());
		listItems.accept("Removed Files", rootNode.removedPaths());

		// Drops the final newline so the text doesn't end with a blank line; an empty tree gives
		// "".
		if(sb.length() > 0)
			sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	/**
	 * Prints a styled code diff to standard output for each directly changed design-mode snippet
	 * node, using the snapshot files rather than the live game.
	 */
	private static void formatterTest(
			BucketMap<Map<Integer, ResourceDiffNode>> resourceDiffs,
			ResourceDataCache oldData,
			ResourceDataCache newData
	)
	{
		List<ResourceDiffNode> changedSnippets = List.copyOf(resourceDiffs.get(SNIPPET_IDS).values());
		if(!changedSnippets.isEmpty())
		{
			for(ResourceDiffNode node : changedSnippets)
			{
				Snippet s1 = node.oldResource == null ? null : oldData.getSnippet(node.oldResource.getID());
				Snippet s2 = node.newResource == null ? null : newData.getSnippet(node.newResource.getID());

				// Skips a node if either present side is not in design mode, since only design
				// sources are printed here.
				if((s1 != null && !s1.isDesignMode()) || (s2 != null && !s2.isDesignMode()))
					continue;

				// Load the design source so the snippets can be printed.
				if(s1 != null)
					s1.loadDesignSourceWithoutUpdates(oldData.fileData.readData(String::new, "snippets/" + s1.getClassName() + ".design"));
				if(s2 != null)
					s2.loadDesignSourceWithoutUpdates(newData.fileData.readData(String::new, "snippets/" + s2.getClassName() + ".design"));

				if(node.directlyChanged)
				{
					if(node.diffType == DiffType.REMOVED && s1 != null)
					{
					}

					if(node.diffType == DiffType.ADDED && s2 != null)
					{
					}

					if(node.diffType == DiffType.CHANGED && s1 != null && s2 != null)
					{

						// Renders a snippet as styled code; the same printer runs on both sides so
						// the diff compares like with like.
						Function<Snippet, StyledString> codePrinter = s ->
						{
							CodePrinter.CodePrintContext ctx = new CodePrinter.CodePrintContext(
									s,
									block -> null,
									new SWRefResolver(s),
									null
							);
							return CodePrinter.printSnippet(ctx, s, true);
						};

						StyledString initialStyled = codePrinter.apply(s1);
						StyledString currentStyled = codePrinter.apply(s2);

						StyledStringBuilder diffOutput = new StyledStringBuilder();
						// The formatter writes into diffOutput, which is converted to ANSI text
						// for the console; an IOException is logged.
						try(DesignModeDiffFormatter formatter = new DesignModeDiffFormatter(diffOutput, null, false, true))
						{
							formatter.diffAndFormatStyled(initialStyled, currentStyled);
							System.out.println("Changes in " + s1.getDisplayName());
							System.out.println(AnsiHelper.toAnsiString(diffOutput.toStyledString()));
							System.out.println("End changes in " + s1.getDisplayName());
							System.out.println();
						}
						catch(IOException e)
						{
							log.error(e.getMessage(), e);
						}
					}
				}
			}
		}
	}
}
