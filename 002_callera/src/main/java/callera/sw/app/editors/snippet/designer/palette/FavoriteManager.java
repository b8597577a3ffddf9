/*
 * Loads the list once, when built, and writes the whole list back after each add, remove or move,
 * so the file follows the list in memory. A missing file gives an empty list. An IOException while
 * reading is logged and also leaves the list empty, so the next change writes the file with only
 * the blocks added since. Write failures are logged and the list in memory keeps the change.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.xml.DesignModeFormat;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLParser;
import callera.sw.core.lib.snippet.designer.ast.xml.XMLWriter;

/**
 * A list of favourite blocks, kept in a file: a {@code <favorites>} element holding one group of
 * the blocks in the design format. Every change is written at once.
 */
public class FavoriteManager
{
	private static final Logger log = Logger.getLogger(FavoriteManager.class);
	
	private final Game game;
	private final File file;
	private final List<AstBlock> blocks = new ArrayList<>();
	
	public FavoriteManager(Game game, File file)
	{
		this.game = game;
		this.file = file;
		load();
	}
	
	private void load()
	{
		if(!file.exists())
		{
			return;
		}
		try
		{
			Element root = FileHelper.readXMLFromFile(file).getDocumentElement();
			// A file without a group child gives an empty list.
			if(XmlHelper.child(root, "group") instanceof Element group)
			{
				blocks.addAll(XMLParser.readGroup(game, null, group, DesignModeFormat.readSnippetFormat(root)).getBlocks());
			}
		}
		catch(IOException e)
		{
			log.error("Could not read the favorites " + file, e);
		}
	}
	
	private void save()
	{
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("favorites");
		root.setAttribute("format", "1");
		// The blocks go out as a single group in a one-anchor edit area, the shape the writer
		// takes; load reads that one group back.
		AstEditArea area = new AstEditArea(-1, Map.of(0, new AstAnchor(new AstGroup(blocks), 0, 0, 0)));
		XMLWriter.writeGroupsToElement(doc, root, area, 1);
		doc.appendChild(root);
		try
		{
			// The folder is made first, so the first save works before it exists.
			file.getParentFile().mkdirs();
			FileHelper.writeXMLToFile(doc, file);
		}
		catch(IOException e)
		{
			log.error("Could not write the favorites " + file, e);
		}
	}
	
	public List<AstBlock> getBlocks()
	{
		// A read-only view: every change must go through the methods below so that it is saved.
		return Collections.unmodifiableList(blocks);
	}
	
	public AstBlock getBlock(int index)
	{
		return blocks.get(index);
	}
	
	public int numberOfBlocks()
	{
		return blocks.size();
	}
	
	public void addBlock(AstBlock block)
	{
		blocks.add(block);
		save();
	}
	
	public void removeBlock(int index)
	{
		// An index out of range throws from the list before save, so the file is not written.
		blocks.remove(index);
		save();
	}
	
	public void moveBlockUp(int index)
	{
		// Valid for indexes 1 to size - 1; index 0 throws before saving. With [A, B, C],
		// moveBlockUp(2) gives [A, C, B].
		Collections.swap(blocks, index, index - 1);
		save();
	}
	
	public void moveBlockDown(int index)
	{
		// Valid for indexes 0 to size - 2; the last index throws before saving.
		Collections.swap(blocks, index, index + 1);
		save();
	}
}
