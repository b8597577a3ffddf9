/*
 * Serializes a game's snippet definitions in two forms: an XML pack in snippets/list.xml and a
 * binary MBS list under the cache folder. Paired writeSnippet and writeVariables overloads read
 * the same Snippet fields for each form. write runs the XML pass, then the MBS pass, then copies
 * the source of open or dirty snippets to disk and deletes their cached .hx files. convert turns
 * design-mode snippets into cached Haxe source through CodeBuilder, and loadSource,
 * getSourceAsStream and getSourceLocation find where a snippet's source lives by design mode, type
 * and extension.
 */
package callera.sw.core.lib.snippet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mbs.io.MbsList;
import mbs.io.MbsWriter;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.comp.dg.MessageDialog;
import callera.app.doc.CalleraDoc;
import callera.app.log.LogActions;
import callera.core.SWC;
import callera.core.io.FileHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.IProject;
import callera.core.lib.ProjectLocations;
import callera.core.lib.ResourceType;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.resource.EditableResource;
import callera.engine.mbs.Typedefs;
import callera.engine.mbs.snippet.MbsAttributeDef;
import callera.engine.mbs.snippet.MbsBlock;
import callera.engine.mbs.snippet.MbsEvent;
import callera.engine.mbs.snippet.MbsSnippetDef;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.snippet.SnippetSourceHolder;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.resource.SWResourceTypes;

public final class SnippetsWriter
{
	/**
	 * Every member is static, so the private constructor only blocks instantiation.
	 */
	private SnippetsWriter() {}
	
	private static final Logger log = Logger.getLogger(SnippetsWriter.class);
	

	/**
	 * Context key set to TRUE only by the XML variant of writeVariables; the MBS variant leaves it
	 * out of its context map.
	 */
	public static final String SNIPPET_DEFINITION_ATTRIBUTES_CONTEXT = "SnippetDefinitionAttributesContext";
	
	/**
	 * Returns true in every path that does not throw. An IOException in the XML pass is logged and
	 * the MBS pass still runs, but copyModifiedAndOpenedSnippetsToDisk is then skipped because it
	 * sits in the same try block.
	 */
	public static boolean write(Set<EditableResource> toSave, Game game)
	{
		// The backup is taken before list.xml is overwritten below.
		FileHelper.createBackup(game.getLocation("snippets", "list.xml"));
		
		try 
		{
			Document document = FileHelper.newDocument();
			Element root = document.createElement("pack");
	
			for(Snippet s : game.getResources(Snippet.class))
			{
				// sub is false, so the null child is never read and each snippet is looked up by
				// its own id.
				root.appendChild(SnippetsWriter.writeSnippet(s.getID(), game, document, false, null));
			}
			
			document.appendChild(root);

			File loc = game.getFile("snippets", "list.xml");
			FileHelper.writeXMLToFile(document, loc);
			
			// Runs only after list.xml was written without an IOException.
			copyModifiedAndOpenedSnippetsToDisk(game, toSave);
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
		

		//---------------------
		// MBS
		try
		{
			File out = game.getFile(ProjectLocations.CACHE, "mbs", "snippets", "list.mbs");
			// mkdirs creates cache/mbs/snippets on first use; the old list.mbs is removed before
			// serialization starts, so an exception before writeToFile leaves no file rather than
			// the previous one.
			out.getParentFile().mkdirs();
			out.delete();
			
			MbsWriter writer = new MbsWriter(Typedefs.instance, false);
			MbsList<MbsSnippetDef> snippets = MbsSnippetDef.new_MbsSnippetDef_list(writer);
			
			Collection<Snippet> modelSnippets = game.getResources(Snippet.class);
			// The MBS list must be sized before filling; the loop below takes exactly one object
			// per snippet from the same collection, so the counts match.
			snippets.allocateNew(modelSnippets.size());
			
			for(Snippet s : modelSnippets)
				SnippetsWriter.writeSnippet(snippets.getNextObject(), s.getID(), game, false, null);
			
			// Root, prepare, then write; output is produced only after every snippet has been
			// filled in.
			writer.setRoot(snippets);
			writer.prepareForOutput();
			writer.writeToFile(out);
		}
		catch (MbsSerializationException e)
		{
			log.error(e.getMessage(), e);
			// Only MbsSerializationException is caught here; the user sees a dialog with generated
			// logs, yet write still returns true.
			MessageDialog.showErrorDialog("Failed to write behavior data for testing.", e.getMessage(), LogActions.generateLogs());
		}
		return true;
	}
			
	/**
	 * Builds one snippet element with its attributes, variable elements, blocks and events. When
	 * sub is true the snippet comes from child and the id lookup is discarded, so child must be
	 * non-null in that case.
	 */
	public static Element writeSnippet(int id, IProject project, Document document, boolean sub, SnippetInstance child)
	{
		Element snippet = document.createElement("snippet");
		
		Snippet s = project.getResource(Snippet.class, id);
		if(sub)
		{
			s = child.getSnippet();
		}
		
		snippet.setAttribute("type", snippetTypeToString(s.getType()));
		snippet.setAttribute("id", String.valueOf(s.getID()));
		snippet.setAttribute("name", s.getName());
		snippet.setAttribute("desc", s.getDescription());
		
		// Attached events get a trailing dot on the package, e.g. package "scripts" is written as
		// "scripts.".
		String packageToWrite = s.isAttachedEvent() ? (s.getPackageName() + ".") : s.getPackageName();

		// Arbitrary snippets use the short class name, all other types the full one; the same
		// value goes into both "class" and "classname".
		String classnameToWrite = s.getType() == SWSnippetType.ARBITRARY ? s.getClassName() : s.getFullClassName();

		snippet.setAttribute("package", packageToWrite);
		snippet.setAttribute("class", classnameToWrite);
		snippet.setAttribute("classname", classnameToWrite);

		
		snippet.setAttribute("shared", String.valueOf(s.isShared()));
		snippet.setAttribute("oid", String.valueOf(s.getOnlineID()));
		
		// Non-drawable snippets always get drawOrder "0", whatever getDrawOrder would return.
		if(s.isDrawable())
		{
			snippet.setAttribute("drawOrder", String.valueOf(s.getDrawOrder()));
		}
		else
		{
			snippet.setAttribute("drawOrder", "0");
		}
		
		// The description is written twice, under "desc" and "description".
		snippet.setAttribute("description", s.getDescription());
		
		//Attached events name the scene or actor type they belong to
		if(s.isAttachedEvent())
		{
			// The attribute name depends on the attached resource type, e.g. an actor type with id
			// 12 yields actorid="12"; any other type throws IllegalFormatDataException.
			snippet.setAttribute(eventTypeToString(s.getAttachedResourceType()), String.valueOf(s.getAttachedResourceId()));
		}
			
		snippet.setAttribute("attachedevent", String.valueOf(s.isAttachedEvent()));
		snippet.setAttribute("design", String.valueOf(s.isDesignMode()));
		
		writeVariables(s, document, snippet);
		
		//Mountable custom blocks
		Element e = document.createElement("blocks");
		// Each receiver becomes a "receiver" element if mounted, otherwise "ureceiver", with its
		// id and custom block id.
		for(Snippet.Receiver d : s.getCustomReceivers().values())
		{
			Element c;
			
			if(d.mounted())
			{
				c = document.createElement("receiver");
			}
			else
			{
				//Just a custom block with frontend and backend.
				c = document.createElement("ureceiver"); 
			}	

			c.setAttribute("id", String.valueOf(d.ID())); 
			c.setAttribute("blockID", String.valueOf(d.customBlockID())); 
			e.appendChild(c);
		}
		
		//Events
		Element e2 = document.createElement("events");
		for(BehaviorEvent event : s.getEvents().values())
		{
			Element e3 = document.createElement("event");
			
			e3.setAttribute("id", String.valueOf(event.getID()));
			e3.setAttribute("order", String.valueOf(event.getOrder()));
			e3.setAttribute("name", event.getName());
			e3.setAttribute("displayName", event.getDisplayName());
			e3.setAttribute("repeats", String.valueOf(event.isRepeats()));
			e3.setAttribute("enabled", String.valueOf(event.isEnabled()));
			e2.appendChild(e3);
		}	
			
		// Blocks and events are appended after the variable elements added by writeVariables, so
		// variables come first among the children.
		snippet.appendChild(e);
		snippet.appendChild(e2);
			
		return snippet;
	}
	
	/**
	 * Maps the three known snippet types to their tags; any other type throws the unchecked
	 * exception below, which aborts the whole write.
	 */
	private static String snippetTypeToString(Snippet.SnippetType type)
	{
		if(type == SWSnippetType.ACTOR)
		{
			return "actor";
		}
		
		else if(type == SWSnippetType.SCENE)
		{
			return "scene";
		}
		
		else if(type == SWSnippetType.ARBITRARY)
		{
			return "arbitrary";
		}
		
		throw new IllegalFormatDataException();
	}
	
	private static String eventTypeToString(ResourceType type)
	{
		if(type == SWResourceTypes.scene)
		{
			return "sceneid";
		}
		
		else if(type == SWResourceTypes.actortype)
		{
			return "actorid";
		}
		
		throw new IllegalFormatDataException();
	}

	/**
	 * Unchecked and without a message; thrown by both type mappers and by the MBS writeSnippet for
	 * an unknown attached resource type.
	 */
	public static final class IllegalFormatDataException extends RuntimeException
	{
		public IllegalFormatDataException() {}
	}

	//------------------------------------------------------------------
	//MBS SNIPPET WRITING
	//------------------------------------------------------------------
	public static void writeSnippet
	(
		MbsSnippetDef swr,
		int id,
		Game game,
		boolean sub,
		SnippetInstance child
	)
		throws MbsSerializationException
	{
		// Fills swr in place rather than returning a node; same sub and child rule as the XML
		// overload.
		Snippet s = game.getResource(Snippet.class, id);
		if(sub)
			s = child.getSnippet();
		
		swr.setType(snippetTypeToString(s.getType()));
		swr.setId(s.getID());
		swr.setName(s.getName());
		swr.setDescription(s.getDescription());
		// Written unchanged, without the trailing dot the XML form adds for attached events, and
		// only the short class name is stored below for every type.
		swr.setPackageName(s.getPackageName());				//!!!!!!! DESKTOP version uses "package" !!!!!!!
		swr.setClassname(s.getClassName());
		
		if(s.isDrawable())
			swr.setDrawOrder(s.getDrawOrder());
		else
			swr.setDrawOrder(0);
		
		//Attached events name the scene or actor type they belong to
		if(s.isAttachedEvent())
		{
			// Unlike the XML form, scene and actor type ids go to separate fields instead of a
			// dynamically named attribute.
			if(s.getAttachedResourceType() == SWResourceTypes.scene)
				swr.setSceneID(s.getAttachedResourceId());
			else if(s.getAttachedResourceType() == SWResourceTypes.actortype)
				swr.setActorID(s.getAttachedResourceId());
			else
				throw new IllegalFormatDataException();
		}
		
		swr.setAttachedEvent(s.isAttachedEvent());
		swr.setDesign(s.isDesignMode());
		
		writeVariables(s, swr);
		
		//Mountable custom blocks
		MbsList<MbsBlock> blockList = swr.createBlocks(s.getCustomReceivers().size());
		for(Snippet.Receiver d : s.getCustomReceivers().values())
		{
			MbsBlock block = blockList.getNextObject();
			if(d.mounted())
			{
				block.setType("receiver");				
			}
			else
				block.setType("ureceiver");

			block.setId(d.ID());
			block.setBlockID(d.customBlockID());
		}
		
		//Events
		MbsList<MbsEvent> eventList = swr.createEvents(s.getEvents().size());
		for(BehaviorEvent event : s.getEvents().values())
		{
			MbsEvent event2 = eventList.getNextObject();
			event2.setId(event.getID());
			event2.setOrder(event.getOrder());
			event2.setName(	event.getName());
			event2.setDisplayName(event.getDisplayName());
			event2.setRepeats(event.isRepeats());
			event2.setEnabled(event.isEnabled());
		}
	}
	
	//------------------------------------------------------------------
	public static void writeVariables(Snippet s, Document doc, Element e)
	{
		// Map.of rejects null values, so s.getGame() must be non-null here.
		Map<String, Object> context = Map.of(
			SNIPPET_DEFINITION_ATTRIBUTES_CONTEXT, Boolean.TRUE,
			"GameContext", s.getGame()
		);
				
		// Each variable becomes an element named by its type's tag, in the variables map's key
		// order.
		for(Integer i : s.getVariables().keySet())
		{
			Variable v = s.getVariables().get(i);
			
			Element var = doc.createElement(v.getType().getTag());
			var.setAttribute("id", String.valueOf(v.getID()));
			var.setAttribute("order", String.valueOf(v.getOrder()));
			var.setAttribute("name", v.getName());
			var.setAttribute("fullname", v.getDisplayName());
			var.setAttribute("desc", v.getDescription());
			var.setAttribute("dropdown", v.getDropdownData());
			
			if(v.getType().holdsValue())
			{
				// Writes "default"; the block below may overwrite it or copy it into
				// "defaultValue".
				AttributeValues.writeValueToXML(doc, var, "default", v.getType(), v.getValue(), context);
			}
			
			// Mirror the default into the "defaultValue" attribute
			if(v.getType().holdsValue())
			{
				if(v.getType().usesSimpleSerialization())
				{
					// A variable whose id is Integer.MAX_VALUE has its default replaced with
					// "thisactor" before the mirror copy.
					if(v.getID() == Integer.MAX_VALUE)
					{
						var.setAttribute("default", "thisactor");
					}

					// Copies whatever "default" holds at this point, including the "thisactor"
					// replacement.
					var.setAttribute("defaultValue", var.getAttribute("default"));
				}
				
				else 
				{
					// LIST and MAP get fixed "list" and "map" strings in both attributes; other
					// non-simple types keep the "default" written above and get no "defaultValue".
					if(v.getType() == HaxeAttributeTypes.LIST)
					{
						var.setAttribute("default", "list"); 
						var.setAttribute("defaultValue", "list"); 
					}
					
					if(v.getType() == HaxeAttributeTypes.MAP)
					{
						var.setAttribute("default", "map");
						var.setAttribute("defaultValue", "map"); 
					}
				}
			}
			
			else
			{
				// Types that hold no value get empty strings for both attributes.
				var.setAttribute("default", "");
				var.setAttribute("defaultValue", "");
			}

			var.setAttribute("hidden", String.valueOf(v.isHidden()));
			
			e.appendChild(var);
		}
	}
	
	public static void writeVariables(Snippet s, MbsSnippetDef swr)
		throws MbsSerializationException
	{				
		// Only GameContext goes into this context, not the definition-attributes key used by the
		// XML variant.
		Map<String, Object> context = Map.of(
			"GameContext", s.getGame()
		);

		MbsList<MbsAttributeDef> attrs = swr.createAttributes(s.getVariables().size());
		
		for(Integer id : s.getVariables().keySet())
		{
			Variable v = s.getVariables().get(id);
			MbsAttributeDef attr = attrs.getNextObject();
			
			attr.setType(v.getType().getTag());
			attr.setId(v.getID());
			attr.setOrder(v.getOrder());
			attr.setName(v.getName());
			attr.setFullname(v.getDisplayName());
			attr.setDescription(v.getDescription());
			attr.setDropdown(v.getDropdownData());
			
			if(v.getType().holdsValue())
			{
				// The value is passed through verifiedValue before conversion; none of the
				// "thisactor", "list" or "map" substitutions of the XML form apply here.
				Object value = v.getType().value().verifiedValue(v.getValue());
				attr.setDefaultValue(v.getType().mbs().createMbsObject(attr.getMbs(), value, context)); 
			}
			
			attr.setHidden(v.isHidden());
		}
	}
	
	//------------------------------------------------------------------	
	public static void copyModifiedAndOpenedSnippetsToDisk(Game game, Set<EditableResource> toSave)
	{
		//Doing double duty here. Copying all open snippets because of potential
		//changes in memory that weren't saved, and copying all "dirty" snippets
		//because some snippets might've been changed programmatically.

		//Also added an exception for any snippets that are currently opened but
		//not currently saved, because these will have up-to-date source code
		//in memory which might be different from what's saved and cached.
		
		Set<Snippet> forceSave = new HashSet<Snippet>();
		
		// First pass: resources open in a snippet source editor. Design-mode ones are deferred to
		// forceSave for the second pass; others are written from their in-memory source and their
		// cached .hx is deleted.
		for (EditableResource editableResource : toSave) {
			// Need to see if it's opened and if so what the content is
			CalleraDoc d = SWC.get(Workspace.class).getDocumentForResource(editableResource);
			
			if(d != null && d.isOpen())
			{
				if(d.getResourceEditor().getEditorComponent() instanceof SnippetSourceHolder snippetSourceHolder)
				{
					Snippet snip = snippetSourceHolder.getSnippet();
					
					if(snip.isDesignMode())
					{
						forceSave.add(snip);
						continue;
					}
								
					String snippetLoc = getSourceLocation(game, snip);
					log.debug("Copy from opened to disk: " + snip.getName() + " -> " + snippetLoc);
					
					try 
					{
						FileHelper.writeStringToFile(snippetLoc, snip.getSource());
					} 
					catch (IOException e) 
					{
						log.error(e.getMessage(), e);
					}
					
					// The cache file name uses the full class name for arbitrary snippets and the
					// short one otherwise, matching the "classname" attribute in the XML.
					String classname = "";
					
					if(snip.getType() == SWSnippetType.ARBITRARY)
					{
						classname = snip.getFullClassName();
					}
					
					else
					{
						classname = snip.getClassName();
					}

					File sourceLoc = game.getFile(ProjectLocations.CACHE, "behavior-hx", classname + ".hx");
					FileHelper.delete(sourceLoc);					
				}
			}
		}
		
		// Second pass over every snippet: design-mode ones are written when dirty or forced. They
		// are marked clean only if the write succeeds, but the cached .hx is deleted either way.
		for(Snippet snip : game.getResources(Snippet.class))
		{
			//Design-mode snippets that are dirty or open get written here.
			if(snip.isDesignMode())
			{
				if(snip.isDesignSourceDirty() || forceSave.contains(snip))
				{
					String snippetLoc = getSourceLocation(game, snip);
					log.debug("Copy modified to disk: " + snip.getName() + " -> " + snippetLoc);
					
					try 
					{
						FileHelper.writeStringToFile(snippetLoc, snip.getSource());
						snip.markDesignSourceClean();
					} 
					catch (IOException e) 
					{
						log.error(e.getMessage(), e);
					}
					
					String classname = "";
					
					if(snip.getType() == SWSnippetType.ARBITRARY)
						classname = snip.getFullClassName();					
					else
						classname = snip.getClassName();
					
					File sourceLoc = game.getFile(ProjectLocations.CACHE, "behavior-hx", classname + ".hx");
					FileHelper.delete(sourceLoc);
				}
			}
		}
	}
	
	/**
	 * Public and mutable; when true, convert rewrites the cached file even if its content is
	 * unchanged.
	 */
	public static boolean PRIVATE_FORCE_WRITE = false;
	
	/**
	 * Does nothing for snippets not in design mode; IOExceptions are logged, not rethrown.
	 */
	public static void convert(Snippet s)
	{
		try
		{
			if(s.isDesignMode())
			{
				String hxCache = s.getGame().getLocation(ProjectLocations.CACHE, "behavior-hx") + File.separator;
				new File(hxCache).mkdirs();
				// The cache file uses the short class name for every snippet type.
				String loc = hxCache + s.getClassName() + ".hx";
				
				long start = System.currentTimeMillis();
				
				CodeBuilder builder = new CodeBuilder();
				String source = builder.writeToString(s);
				
				if(!builder.wasSuccess())
				{
					log.error("error converting snippet: " + s.getNiceNameInformative(true));
				}
				
				// An exceptional failure deletes the cached file; a failure that only clears
				// wasSuccess is logged above and the output may still be written.
				if(builder.failedExceptionally())
				{
					FileHelper.delete(new File(loc));
				}

				//Only rewrite the cached file when its content changed
				else if(PRIVATE_FORCE_WRITE || Files.notExists(Path.of(loc)) || !FileHelper.readFileToString(new File(loc)).equals(source))
				{
					// Reached when forced, when the file is missing, or when its content differs;
					// short-circuiting means the file is read only when it exists.
					FileHelper.writeStringToFile(loc, source);
					log.debug("Writing Design Snippet to " + loc + ". Took " + (System.currentTimeMillis() - start) + " ms.");
				}
			}
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * A missing source is logged and replaced by an empty groups document for design mode or an
	 * empty string otherwise; read errors are wrapped in RuntimeException.
	 */
	public static String loadSource(Snippet s)
	{							
		Path path = Path.of(getSourceLocation(s.getGame(), s));
		
		if(Files.notExists(path))
		{
			log.error("Source doesn't exist for " + s.getNiceName() + " -- substituting with a blank source file");
			
			if(s.isDesignMode())
			{
				return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><groups/>";
			}
			
			else
			{
				return "";
			}
		}
		
		try(InputStream is = getSourceAsStream(s))
		{
			return IOUtils.toString(is, StandardCharsets.UTF_8);
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * Resolves the same paths as getSourceLocation with forceOld false.
	 */
	public static InputStream getSourceAsStream(Snippet s) throws IOException
	{
		Game game = s.getGame();
		String className = s.getClassName();
		
		if(s.isDesignMode())
		{
			return FileHelper.getFileAsStream(game.getFile("snippets", className + ".design"));
		}
		
		else if(s.getType() == SWSnippetType.ARBITRARY)
		{
			return FileHelper.getFileAsStream(game.getFile("code", className + ".hx"));
		}
		
		else
		{
			return FileHelper.getFileAsStream(game.getFile("snippets", className + ".hx"));
		}
	}
	
	public static String getSourceLocation(Game game, Snippet s)
	{
		return getSourceLocation(game, s, false);
	}
	
	/**
	 * forceOld switches the extension to .as, but design-mode snippets always use .design; e.g. an
	 * arbitrary class Foo with forceOld maps to code/Foo.as.
	 */
	public static String getSourceLocation(Game game, Snippet s, boolean forceOld) 
	{
		String className = s.getClassName();
		
		if(s.isDesignMode())
		{
			return game.getLocation("snippets", className + ".design");
		}
		
		String ext = forceOld ? ".as" : ".hx";
		
		if(s.getType() == SWSnippetType.ARBITRARY)
		{
			return game.getLocation("code", className + ext);
		}
		
		else
		{
			return game.getLocation("snippets", className + ext);
		}
	}
}
