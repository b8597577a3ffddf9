/*
 * Turns a SnippetSource, or a designer Group, into DOM elements of the design format. writeSnippet
 * builds the root and hands each edit area to writeGroupsToElement, which writes one positioned
 * group per anchor. writeGroup and writeBlock then recurse through blocks, their fields and their
 * inner groups, and writeField maps each field value type to its element. Every public entry
 * checks the format first.
 */
package callera.sw.core.lib.snippet.designer.ast.xml;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.sw.app.editors.snippet.designer.block.Group;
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
 * Writes design sources in the format of {@link DesignModeFormat}; XMLParser reads it back.
 * Edit areas and anchors are written in the order of their IDs.
 */
public final class XMLWriter
{
    private XMLWriter()
    {
    }

    /**
     * The source becomes the document's root element.
     */
    public static void writeSnippet(Document doc, SnippetSource source, int format)
    {
        // Checked before anything is created, so a wrong format leaves doc untouched.
        checkFormat(format);
        Element root = doc.createElement("groups");
        root.setAttribute("format", String.valueOf(format));
        // A TreeMap copy orders the areas by event ID whatever order getEvents gives; e.g. areas
        // 3, -1, 0 are written -1, 0, 3.
        Map<Integer, AstEditArea> areas = new TreeMap<>(source.getEvents());
        for(AstEditArea area : areas.values())
        {
            writeGroupsToElement(doc, root, area, format);
        }
        // The root is attached only once filled; a DOM Document holds at most one element child,
        // so doc must have no root yet.
        doc.appendChild(root);
    }

    /**
     * One group element per anchor of the area, with its event ID, anchor ID and position.
     */
    public static void writeGroupsToElement(Document doc, Element parent, AstEditArea area, int format)
    {
        checkFormat(format);
        for(AstAnchor anchor : area.getAllAnchors())
        {
            Element e = writeGroup(doc, anchor.root);
            // The eventID comes from the area, not the anchor, so XMLParser files the group back
            // into the same area.
            e.setAttribute("eventID", String.valueOf(area.eventID));
            e.setAttribute("id", String.valueOf(anchor.id));
            e.setAttribute("x", String.valueOf(anchor.x));
            e.setAttribute("y", String.valueOf(anchor.y));
            parent.appendChild(e);
        }
    }

    /**
     * A group of blocks in the designer, without a position.
     */
    public static Element writeGroup(Document doc, Group group, int format)
    {
        checkFormat(format);
        // The designer Group is first turned into its AST copy, then written as a bare group with
        // no event ID or position, the form copied blocks take.
        return writeGroup(doc, AstGroup.asCopy(group));
    }

    private static void checkFormat(int format)
    {
        if(format != DesignModeFormat.CURRENT)
        {
            throw new IllegalArgumentException("Can only write format " + DesignModeFormat.CURRENT + ", not " + format);
        }
    }

    private static Element writeGroup(Document doc, AstGroup group)
    {
        // Blocks are appended in the group's order, which XMLParser keeps when reading them back.
        Element e = doc.createElement("group");
        for(AstBlock b : group.getBlocks())
        {
            e.appendChild(writeBlock(doc, b));
        }
        return e;
    }

    private static Element writeBlock(Document doc, AstBlock block)
    {
        Element e = doc.createElement("block");
        e.setAttribute("tag", block.def.tag);
        // Written only when true; on reading, a missing attribute gives an empty string, which
        // Boolean.parseBoolean takes as false.
        if(block.isCommented())
        {
            e.setAttribute("commented", "true");
        }
        for(int i = 0; i < block.fields.length; i++)
        {
            // The field index becomes the id, so empty fields leave gaps: fields [code, unset,
            // color] give ids 0 and 2, and the parser sets field 1 to unset.
            if(writeField(doc, block.fields[i]) instanceof Element field)
            {
                field.setAttribute("id", String.valueOf(i));
                e.appendChild(field);
            }
        }
        if(block.group != null)
        {
            // The inner group has no id attribute, which is how XMLParser tells it apart from a
            // field.
            e.appendChild(writeGroup(doc, block.group));
        }
        return e;
    }

    /**
     * Null for an empty field, which is left out.
     */
    private static Element writeField(Document doc, AstFieldValue value)
    {
        switch(value)
        {
            case AstBlock b ->
            {
                return writeBlock(doc, b);
            }
            case AstCode c ->
            {
                Element e = doc.createElement("code");
                e.setAttribute("val", c.val);
                return e;
            }
            case AstColor c ->
            {
                Element e = doc.createElement("color");
                // Only red, green and blue are written; no alpha is kept.
                e.setAttribute("r", String.valueOf(c.color().getRed()));
                e.setAttribute("g", String.valueOf(c.color().getGreen()));
                e.setAttribute("b", String.valueOf(c.color().getBlue()));
                return e;
            }
            case AstObjectChoice c ->
            {
                Element e = doc.createElement("choice");
                e.setAttribute("eid", c.choice());
                return e;
            }
            case AstVariable v ->
            {
                Element e = doc.createElement("var");
                e.setAttribute("vid", String.valueOf(v.varID()));
                return e;
            }
            case AstReference r ->
            {
                Element e = doc.createElement("ref");
                e.setAttribute("rid", String.valueOf(r.refID()));
                return e;
            }
            case AstUnknown u ->
            {
                // importNode copies the kept element and its children into doc so it can be
                // appended here; writeBlock then sets its id anew.
                return (Element) doc.importNode(u.getElement(), true);
            }
            case AstUnset u ->
            {
                // Null fails the instanceof test in writeBlock, so the field gets no element.
                return null;
            }
        }
    }
}
