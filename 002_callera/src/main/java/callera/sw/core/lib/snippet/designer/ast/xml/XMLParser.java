package callera.sw.core.lib.snippet.designer.ast.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstCode;
import callera.sw.core.lib.snippet.designer.ast.AstColor;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.AstObjectChoice;
import callera.sw.core.lib.snippet.designer.ast.AstReference;
import callera.sw.core.lib.snippet.designer.ast.AstUnknown;
import callera.sw.core.lib.snippet.designer.ast.AstUnset;
import callera.sw.core.lib.snippet.designer.ast.AstVariable;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * Reads design sources in the format of {@link DesignModeFormat}, as XMLWriter writes them.
 * Blocks get the game's definitions by tag; an unknown tag gets the placeholder the definitions
 * keep for it.
 */
public final class XMLParser
{
    private static final Logger log = Logger.getLogger(XMLParser.class);

    private XMLParser()
    {
    }

    /**
     * Every event of the snippet gets an edit area, empty if no group names it. Groups without an
     * event ID (format 0) go into area -1 alone. Text that isn't XML is logged and gives an empty
     * source.
     */
    public static SnippetSource read(Snippet snippet, String xml)
    {
        SnippetSource source = new SnippetSource(snippet);
        Element root;
        try
        {
            root = FileHelper.readXMLFromString(xml).getDocumentElement();
        }
        catch(IOException e)
        {
            log.error("Can't read the design source of " + snippet.getNiceName() + " -- substituting with a blank source", e);
            root = null;
        }

        if(root != null)
        {
            int format = DesignModeFormat.readSnippetFormat(root);
            for(Element groupEle : XmlHelper.children(root))
            {
                if(!groupEle.getTagName().equals("group"))
                {
                    continue;
                }
                int eventID = groupEle.hasAttribute("eventID") ? XmlHelper.readInt(groupEle, "eventID") : -1;
                AstAnchor anchor = readGroupWithLocation(snippet.getGame(), snippet, groupEle, format);
                AstEditArea area = source.events.getOrDefault(eventID, new AstEditArea(eventID, Map.of()));
                source.events.put(eventID, area.addAnchor(anchor));
            }
        }

        if(!source.events.containsKey(-1))
        {
            for(Integer eventID : snippet.getEvents().keySet())
            {
                source.events.putIfAbsent(eventID, new AstEditArea(eventID, Map.of()));
            }
        }
        return source;
    }

    /**
     * The anchor written for a group: its ID (0 if none) and position.
     */
    public static AstAnchor readGroupWithLocation(Game game, Snippet snippet, Element groupEle, int format)
    {
        int id = groupEle.hasAttribute("id") ? XmlHelper.readInt(groupEle, "id") : 0;
        int x = groupEle.hasAttribute("x") ? XmlHelper.readInt(groupEle, "x") : 0;
        int y = groupEle.hasAttribute("y") ? XmlHelper.readInt(groupEle, "y") : 0;
        return new AstAnchor(readGroup(game, snippet, groupEle, format), id, x, y);
    }

    /**
     * The blocks of a group element. Elements other than blocks are skipped.
     */
    public static AstGroup readGroup(Game game, Snippet snippet, Element groupEle, int format)
    {
        List<AstBlock> blocks = new ArrayList<>();
        for(Element e : XmlHelper.children(groupEle))
        {
            if(e.getTagName().equals("block"))
            {
                blocks.add(readBlock(game, snippet, e, format));
            }
        }
        return new AstGroup(blocks);
    }

    /**
     * A known definition gets at least as many fields as it declares; fields not written are
     * unset. A wrapper or event written without a group gets an empty one.
     */
    private static AstBlock readBlock(Game game, Snippet snippet, Element blockEle, int format)
    {
        Definition def = game.getDefinitions().get(blockEle.getAttribute("tag"));
        AstFieldValue[] fields = new AstFieldValue[def.known ? def.fields.length : 0];
        AstGroup group = null;

        for(Element e : XmlHelper.children(blockEle))
        {
            if(!e.hasAttribute("id"))
            {
                if(e.getTagName().equals("group"))
                {
                    group = readGroup(game, snippet, e, format);
                }
                continue;
            }

            int id = XmlHelper.readInt(e, "id");
            if(id < 0)
            {
                log.error("Skipping field " + id + " of block " + def.tag + " in " + snippet.getNiceName());
                continue;
            }
            if(id >= fields.length)
            {
                fields = Arrays.copyOf(fields, id + 1);
            }
            AttributeType type = id < def.fields.length ? def.fields[id] : null;
            fields[id] = switch(e.getTagName())
            {
                case "block" -> readBlock(game, snippet, e, format);
                case "code" -> AstCode.read(e);
                case "color" -> AstColor.read(type, e);
                case "choice" -> AstObjectChoice.read(type, e);
                case "var" -> AstVariable.read(e);
                case "ref" -> AstReference.read(e);
                default -> AstUnknown.read(type, e);
            };
        }

        for(int i = 0; i < fields.length; i++)
        {
            if(fields[i] == null)
            {
                fields[i] = AstUnset.instance;
            }
        }
        if(group == null && def.isWrapper())
        {
            group = new AstGroup(List.of());
        }
        return new AstBlock(def, fields, group, Boolean.parseBoolean(blockEle.getAttribute("commented")));
    }
}
