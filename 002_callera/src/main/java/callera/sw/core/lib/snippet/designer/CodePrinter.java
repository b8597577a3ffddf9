package callera.sw.core.lib.snippet.designer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableObject;

import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.gen.SWRefResolver;
import callera.core.lib.code.gen.ref.ElementReference;
import callera.core.lib.code.gen.ref.ReferenceResolver;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.log.AnsiHelper;
import callera.core.util.ColorUtil;
import callera.core.util.StyledString;
import callera.core.util.StyledStringBuilder;
import callera.sw.app.editors.snippet.designer.block.BlockTheme;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.ast.AstAnchor;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

// prints the blocks of a snippet in a compact text form

public class CodePrinter
{
    /** Generate a string representing the location corresponding to the the specified BlockPath */
    public static String location(Snippet snippet, BlockPath ref)
    {
        CodeLocation loc = CodeLocation.from(snippet, ref);

        if(loc.attached())
        {
            // "~~" marks a location inside a disabled event.
            return (loc.inEvent().isEnabled() ? "" : "~~")
                + loc.inSnippet().getClassName() + "." + loc.inEvent().getDisplayName()
                + " (line " + loc.lineNumber() + ")";
        }
        else
        {
            // Blocks not attached under their event have no line number, so only the event is
            // named.
            return (loc.inEvent().isEnabled() ? "" : "~~")
                + loc.inSnippet().getClassName() + "." + loc.inEvent().getDisplayName()
                + " (detached blocks)";
        }
    }

    /** Given a BlockPath, find the block that makes up the line containing it */
    public static AstBlock getLineBlock(BlockPath path)
    {
        // try to find the innermost non-normal block
        for(int i = path.length() - 1; i >= 0; i--)
        {
            // Scans from the innermost node outward, so the nearest enclosing non-normal block
            // wins over outer ones.
            if(path.node(i) instanceof AstBlock block && !block.isNormal())
            {
                return block;
            }
        }

        // just return the first block of the whole path
        for(int i = 0; i < path.length(); i++)
        {
            // Falls back to the outermost block in the path.
            if(path.node(i) instanceof AstBlock block)
            {
                return block;
            }
        }

        // Reached only when the path holds no AstBlock at all.
        return null;
    }

    /** This class is used to apply custom formatting on block bits */
    public interface CodePrintFormatter
    {
        /** Return a custom style to be applied to a code block */
        StyledString.Style style(AstBlock block);
    }

    /** This class is used to store functions for code formatting */
    public record CodePrintContext(Snippet snippet, CodePrintFormatter formatter, ReferenceResolver refResolver, MutableInt lineCounter)
    {
    }

    /** Generate a string representing the code associated with the given block, using the given BlockPath
     * to determine the current line */
    public static StyledString printLineWithHighlight(Snippet snippet, BlockPath blockPath)
    {
        AstBlock focusedBlock = (AstBlock) blockPath.lastNode(); // highlight this block

        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> block == focusedBlock
                ? new StyledString.Style(null, null,
                    StyledString.StyleBit.BOLD.mask | StyledString.StyleBit.UNDERLINE.mask)
                : null,
            new SWRefResolver(snippet),
            new MutableInt()
        );

        var sb = new StyledStringBuilder();
        print(ctx, getLineBlock(blockPath), sb);
        return sb.toStyledString();
    }

    /** Generate a string representing the code associated with the given block, using BlockPath
     * to determine the current line. Includes text below to point at the given block */
    public static StyledString printLineWithPos(Snippet snippet, BlockPath blockPath)
    {
        AstBlock    focusedBlock =      (AstBlock) blockPath.lastNode(); // highlight this block
        MutableInt  blockPos =          new MutableInt();
        StyledStringBuilder sb =        new StyledStringBuilder();

        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> {
                if(block == focusedBlock)
                {
                    // Records the builder length when the focused block is styled. Since sb starts
                    // empty, this is the column of the block's opening bracket. If the block is
                    // not in the printed line, it stays 0.
                    blockPos.setValue(sb.length());
                    return new StyledString.Style(null, null,
                        StyledString.StyleBit.BOLD.mask | StyledString.StyleBit.UNDERLINE.mask);
                }
                return null;
            },
            new SWRefResolver(snippet),
            new MutableInt()
        );

        print(ctx, getLineBlock(blockPath), sb);

        // generate line to point at the block itself
        sb.append('\n').repeat(32, blockPos.intValue()).append('^');

        return sb.toStyledString();
    }

    /** Return the textual representation of a single block without any custom styles */
    public static StyledString printSingleBlock(Snippet snippet, AstBlock block)
    {
        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block1 -> null, // no custom style to be applied
            new SWRefResolver(snippet),
            null // don't track lines
        );

        StyledStringBuilder sb = new StyledStringBuilder();
        print(ctx, block, sb);
        return sb.toStyledString();
    }

    public record BlockAnnotation(BlockPath path, String annotation)
    {
    }

    /** Generate the text representing the given lines with annotations beneath them pointing at certain locations on each line */
    public static StyledString printLinesWithAnnotations(Snippet snippet, List<BlockAnnotation> annotationList)
    {
        MutableObject<AstBlock[]> focusedBlocksHolder = new MutableObject<>();
        MutableObject<int[]> blockPosHolder = new MutableObject<>();
        StyledStringBuilder sb =        new StyledStringBuilder();

        // setup the context to track the position (StyledString length) of each annotation that points at a block
        var ctx = new CodePrintContext(snippet, block -> {
            for(int index = 0; index < focusedBlocksHolder.getValue().length; index++)
            {
                if(block == focusedBlocksHolder.getValue()[index])
                {
                    blockPosHolder.getValue()[index] = sb.length();
                }
            }
            return null;
        },
            new SWRefResolver(snippet),
            new MutableInt());

        // group annotations by line
        Map<Integer, List<BlockAnnotation>> annotationsByLine = annotationList.stream()
            .collect(Collectors.groupingBy(ann -> CodeLocation.from(snippet, ann.path).lineNumber()));

        // sort lines
        List<Integer> sortedLineNumbers = new ArrayList<>(annotationsByLine.keySet());
        Collections.sort(sortedLineNumbers);

        //---------------------------------------------------------------------
        // Output each line and collect information on the annotation positions of each line
        //---------------------------------------------------------------------

        for(int lineNumber : sortedLineNumbers)
        {
            List<BlockAnnotation> lineAnnotations = annotationsByLine.get(lineNumber);

            AstBlock[] blocksToAnnotate =    new AstBlock[lineAnnotations.size()];
            int[] blockPositions = new int[lineAnnotations.size()];

            // Extract blocks for this line
            for(int i = 0; i < lineAnnotations.size(); i++)
            {
                blocksToAnnotate[i] = (AstBlock) lineAnnotations.get(i).path.lastNode();
            }

            int lineStart = sb.length();

            // provide these variables to the formatting context to track annotation positions
            focusedBlocksHolder.setValue(blocksToAnnotate);
            blockPosHolder.setValue(blockPositions);

            sb.append(StringUtils.leftPad(String.valueOf(lineNumber), 4))
                .append(": ");
            // All annotations that share a line number are printed from the first annotation's
            // path. Their blocks are expected to sit in that same line.
            print(ctx, getLineBlock(lineAnnotations.getFirst().path()), sb);
            sb.append('\n');

            record PositionedBlockAnnotation(BlockAnnotation annotation, int pos)
            {
            }

            List<PositionedBlockAnnotation> sortedAnnotations = new ArrayList<>();

            // collect annotations with their positions relative to the line start
            for(int i = lineAnnotations.size() - 1; i >= 0; i--)
            {
                // Positions are stored relative to lineStart, which is taken before the
                // 6-character "   N: " prefix. The annotation rows, which have no prefix,
                // therefore still line up under the printed text. For example, a block whose
                // bracket is the first character after the prefix gets pos 6.
                sortedAnnotations.add(new PositionedBlockAnnotation(lineAnnotations.get(i), blockPositions[i] - lineStart));
            }

            // sort positioned annotations
            sortedAnnotations.sort(Comparator.comparing(PositionedBlockAnnotation::pos));

            // Annotations are drawn from the rightmost to the leftmost, one row each. Every row
            // repeats a │ under each annotation further left. For positions 6, 12 and 20, the
            // first row has │ at 6, │ at 12 and └ at 20. The second row has │ at 6 and └ at 12.
            // The last row has └ at 6.
            for(int i = sortedAnnotations.size() - 1; i >= 0; i--)
            {
                int start = sb.length();

                for(int j = 0; j < i; j++)
                {
                    // each previous annotation is represented with a |, these are reprinted each line
                    sb.repeat(
                        ' ',
                        sortedAnnotations.get(j).pos - (sb.length() - start)
                    );

                    sb.append('│');
                }

                sb
                    .repeat(' ', sortedAnnotations.get(i).pos - (sb.length() - start))
                    .append("└ ")
                    .append(sortedAnnotations.get(i).annotation.annotation).append("\n");
            }
        }

        return sb.toStyledString();
    }

    /** Generate a string representing the full line referenced by the specified BlockPath.
     * Same as printLineWithHighlight, but uses the given context */
    public static StyledString printLine(CodePrintContext ctx, BlockPath blockPath)
    {
        StyledStringBuilder sb = new StyledStringBuilder();
        CodePrinter.print(ctx, getLineBlock(blockPath), sb);

        return sb.toStyledString();
    }

    /** Generate the textual representation of this snippet, where each top-level block is broken into a separate line */
    public static StyledString printSnippetWithLines(Snippet snippet)
    {
        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> null, // no custom styles are applied
            new SWRefResolver(snippet),
            new MutableInt(0) // print line numbers
        );

        // includeDisabled is false, so floating blocks never appear and disabled events show only
        // their name.
        return printSnippet(ctx, snippet, false);
    }

    /** Generate the textual representation of this snippet without line numbers */
    public static StyledString printSnippetWithoutLines(Snippet snippet)
    {
        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> null, // no custom styles are applied
            new SWRefResolver(snippet),
            null // don't print line numbers
        );

        // Without a line counter, printFullBlock writes no number prefix.
        return printSnippet(ctx, snippet, false);
    }

    /** Generate the textual representation of this snippet using the given context */
    public static StyledString printSnippet(CodePrintContext ctx, Snippet snippet, boolean includeDisabled)
    {
        SnippetSource src =         snippet.getDesignSource();
        StyledStringBuilder result = new StyledStringBuilder();

        for(BehaviorEvent evt : snippet.getSortedEvents())
        {
            result
                .append("\t").append(evt.getDisplayName());

            // disabled events are only listed unless includeDisabled is set
            if(!evt.isEnabled())
            {
                // Without includeDisabled, a disabled event shows only its name and "(disabled)".
                // Its blocks are skipped.
                if(!includeDisabled)
                {
                    result.append("\n(disabled)\n\n");
                    continue;
                }
                else
                {
                    result.append(" (disabled)");
                }
            }
            result.append("\n");

            AstEditArea area = src.getEvent(evt.getID());

            // print top-level blocks under the event
            for(AstAnchor a : area.getAllAnchors())
            {
                if(a.root.getFirst().isEvent())
                {
                    // The counter restarts at 1 for each event-rooted anchor, so line numbers are
                    // local to each top-level group.
                    if(ctx.lineCounter != null)
                    {
                        ctx.lineCounter.setValue(1);
                    }
                    printGroup(ctx, a.root, result, 0);
                    result.append("\n");
                }
            }

            if(includeDisabled)
            {
                // print out top-level blocks floating on top of event
                for(AstAnchor a : area.getAllAnchors())
                {
                    // Anchors whose first block is not an event block are listed only when
                    // includeDisabled is set. Their canvas coordinates are printed first.
                    if(!a.root.getFirst().isEvent())
                    {
                        if(ctx.lineCounter != null)
                            ctx.lineCounter.setValue(1);
                        result.append("\t(floating at (").append(a.x).append(",").append(a.y).append("))\n");
                        printGroup(ctx, a.root, result, 0);
                        result.append("\n");
                    }
                }
            }

            result.append("\n");
        }

        // trim trailing newlines
        if(!result.isEmpty())
            result.setLength(result.length() - 2);

        return result.toStyledString();
    }

    /** Generate the textual representation of a snippet event including line numbers in the result. */
    public static StyledString printEventWithLines(Snippet snippet, BehaviorEvent event)
    {
        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> null, // no custom styles are applied
            new SWRefResolver(snippet),
            new MutableInt(0) // print line numbers
        );

        return printEvent(ctx, snippet, event);
    }

    /** Generate the textual representation of a snippet event without line numbers */
    public static StyledString printEventWithoutLines(Snippet snippet, BehaviorEvent event)
    {
        CodePrintContext ctx = new CodePrintContext(
            snippet,
            block -> null, // no custom styles are applied
            new SWRefResolver(snippet),
            null // don't print line numbers
        );

        return printEvent(ctx, snippet, event);
    }

    /** Generate the textual representation of a snippet event */
    public static StyledString printEvent(CodePrintContext ctx, Snippet snippet, BehaviorEvent evt)
    {
        SnippetSource src = snippet.getDesignSource();

        var result = new StyledStringBuilder();
        result
            .append("\t").append(evt.getDisplayName()).append("\n");

        // A disabled event returns its name and "(disabled)" without any blocks.
        if(!evt.isEnabled())
        {
            result.append("(disabled)");
            return result.toStyledString();
        }

        AstEditArea area = src.getEvent(evt.getID());

        // Only anchors rooted in an event block are printed here. Floating blocks are never
        // included.
        for(AstAnchor a : area.getAllAnchors())
        {
            if(a.root.getFirst().isEvent())
            {
                if(ctx.lineCounter != null)
                    ctx.lineCounter.setValue(1);
                printGroup(ctx, a.root, result, 0);
            }
        }

        return result.toStyledString();
    }

    /** Print the blocks of a group one after another.
     * @param result the String builder holding the result
     * @param depth the current block indentation depth */
    public static void printGroup(CodePrintContext ctx, AstGroup group, StyledStringBuilder result, int depth)
    {
        for(AstBlock b : group.getBlocks())
        {
            printFullBlock(ctx, b, result, depth);

            result.append("\n");
        }

        // remove the trailing newline at the end of the block
        result.setLength(result.length() - 1);
    }

    /** Print the block chain of fields, their inner blocks, and associated groups.
     * @param result the String builder holding the result
     * @param depth the current block indentation depth */
    public static void printFullBlock(CodePrintContext ctx, AstBlock block, StyledStringBuilder result, int depth)
    {
        if(ctx.lineCounter != null)
        {
            // Line numbers are right-aligned to 4 characters plus ": ", so the 6-character prefix
            // comes before the indentation. Each block takes one number, and the blocks of its
            // group get the following numbers.
            result.append(StringUtils.leftPad(String.valueOf(ctx.lineCounter.getAndIncrement()), 4)).append(": ");
        }

        // indent the current line
        for(int i = 0; i < depth; i++)
            result.append(' ');

        print(ctx, block, result);

        if(block.group != null)
        {
            result.append("\n");

            // increase the block indentation depth only for nested blocks
            printGroup(ctx, block.group, result, depth + 2);
        }
    }

    private static Map<BlockTheme, StyledString.Style> styleMap = new HashMap<>();

    public static Function<AstBlock, AstBlock> PRIVATE_BLOCK_TRANSFORM;

    /** Given an AstBlock, breaks the block into its textual representation pulled from its underlying template.
     * @param result the String builder holding the result */
    public static void print(CodePrintContext ctx, AstBlock block, StyledStringBuilder result)
    {
        // When the transform is set, everything below works on the returned block. That includes
        // the formatter. An identity check against a block taken from a BlockPath only matches if
        // the transform returns that same instance.
        if(PRIVATE_BLOCK_TRANSFORM != null)
            block = PRIVATE_BLOCK_TRANSFORM.apply(block);

        Definition def = block.getDefinition();
        AstFieldValue[] fields = block.getFields();
        String[] tokens = def.guiTemplate.split(" ");

        boolean start = true;

        // One Style per colour theme is created on first use and reused by every later call. This
        // map is shared with printTemplate.
        var mainStyle = styleMap.computeIfAbsent(block.def.getColorTheme(), theme -> new StyledString.Style(theme.main, null, 0));
        // The formatter runs once for every block, nested inputs included, just before that
        // block's opening bracket is written. The position-tracking formatters rely on this order:
        // the length they record is the column of the block's "[".
        var extraStyle = ctx.formatter.style(block);

        // combine with any custom format styling
        var style = extraStyle != null ? StyledString.Style.combine(mainStyle, extraStyle) : mainStyle;

        result.style(style);

        result.append("[");

        for(String s : tokens)
        {
            if(!start)
                result.append(" ");
            start = false;

            //remove space
            if(s.equals("[sp]"))
            {
                // Each token after the first is preceded by a separator space. This marker prints
                // nothing, so its separator is dropped, and its neighbours stay exactly one space
                // apart.
                result.setLength(result.length() - 1);
            }

            //replace with %
            else if(s.equals("[pct]"))
            {
                result.append("%");
            }

            //remove space, but remember for export
            else if(s.startsWith("[sp:"))
            {
                result.setLength(result.length() - 1);
            }

            //new line
            else if(s.startsWith("[e:"))
            {
                result.setLength(result.length() - 1);
            }

            //indent line
            else if(s.startsWith("[i:"))
            {
                result.setLength(result.length() - 1);
            }

            //class token
            else if(s.startsWith("[c:"))
            {
                result.setLength(result.length() - 1);
            }

            else if(s.equals("\\leq"))
            {
                result.append("<=");
            }

            else if(s.equals("\\geq"))
            {
                result.append(">=");
            }

            else if(s.equals("\\neq"))
            {
                // The template's not-equal token is shown as "not =".
                result.append("not =");
            }

            else if(s.equals("\\eq"))
            {
                result.append("=");
            }

            else if(s.startsWith("%"))
            {
                // A lone "%" or one not followed by a digit is not a field reference. It is
                // dropped along with its separator.
                if(s.length() == 1 || !Character.isDigit(s.charAt(1)))
                {
                    result.setLength(result.length() - 1);
                    continue;
                }

                int i = Definition.parseField(s);

                // A field index beyond the block's own field array, or a field with a nullInput,
                // prints nothing. Its separator space is removed as well.
                if(i < fields.length && def.fields[i].nullInput == null)
                {
                    // The determined input type is consulted only by the Choice and Reference
                    // branches. The other branches test the raw input value or input type.
                    FieldInputTypes.FieldInputType inputType = def.fields[i].determineInput(fields[i].getInputType(), fields[i].getInputValue());

                    //-----------------
                    // Block (blocks input)
                    //-----------------

                    if(fields[i].getInputValue() instanceof AstBlock blockInput)
                    {
                        print(ctx, blockInput, result);
                        // The nested print ends with resetStyle, so this block's style must be set
                        // again before its remaining text.
                        result.style(style);
                    }

                    //-----------------
                    // Dropdown
                    //-----------------

                    else if(def.fields[i] == HaxeAttributeTypes.DROPDOWN)
                    {
                        // Dropdown selections are stored as strings and parsed here. A non-numeric
                        // value throws NumberFormatException.
                        int selectionId =                           Integer.parseInt((String)fields[i].getInputValue());
                        result.append("[").append(def.dropdowns[i].toText(ctx.snippet, i, block, selectionId)).append("]");
                    }

                    //-----------------
                    // Variable
                    //-----------------

                    else if(fields[i].getInputType() == FieldInputTypes.VariableInput.class)
                    {
                        result.append("[");
                        // A variable id that is not in the snippet's variables prints as "_".
                        Variable v =    ctx.snippet.getVariables().get((Integer) fields[i].getInputValue());
                        result.append(v == null ? "_" : v.getDisplayName());
                        result.append("]");
                    }

                    //-----------------
                    // Color
                    //-----------------
                    else if (fields[i].getInputType() == FieldInputTypes.ColorInput.class)
                    {
                        result.append("[");
                        Color c = (Color) fields[i].getInputValue();
                        // The colour value is drawn in its own colour. The block style is restored
                        // right after it.
                        result.style(new StyledString.Style(c, null, 0));
                        result.append(ColorUtil.encode(c));
                        result.style(style);
                        result.append("]");
                    }

                    //-----------------
                    // Code (iCode)
                    //-----------------
                    else if (fields[i].getInputType() == FieldInputTypes.CodeInput.class)
                    {
                        result.append("[");
                        // Code input is printed unstyled. The block style is put back before the
                        // closing bracket.
                        result.resetStyle();
                        String codeInput = (String) fields[i].getInputValue();

                        // multiline code inputs get indented to the current block's
                        // level of indentation
                        if (codeInput.contains("\n"))
                        {
                            // we need to determine the column number to indent to
                            String coloredSubstring =   result.substring(result.lastIndexOf("\n") + 1);
                            // The text since the last newline may contain ANSI escape codes. Those
                            // are stripped so only visible characters count toward the column. For
                            // example, 13 visible characters means every line after the first is
                            // prefixed with 13 spaces.
                            String plain =              AnsiHelper.stripAnsi(coloredSubstring);

                            int startingColumn =        plain.length();
                            String whitespace =         " ".repeat(startingColumn);

                            boolean firstLine = true;
                            for(String line : codeInput.split("\n"))
                            {
                                if(firstLine)
                                    firstLine = false;
                                else
                                    result.append(whitespace);

                                result.append(line).append("\n");
                            }

                            // Drops the newline appended after the final code line.
                            result.setLength(result.length() - 1);
                        }
                        else
                        {
                            result.append(codeInput);
                        }
                        result.style(style);
                        result.append("]");
                    }

                    //-----------------
                    // Choice
                    //-----------------
                    else if (inputType instanceof FieldInputTypes.ChoiceInput choiceInput)
                    {
                        result.append("[");
                        result.append(choiceInput.label());
                        result.append("]");
                    }

                    //-----------------
                    // Reference
                    //-----------------
                    else if (inputType instanceof FieldInputTypes.ReferenceInput refInput)
                    {
                        result.append("[");
                        ElementReference ref = ctx.refResolver.resolve(refInput.refType(), (Integer) fields[i].getInputValue());
                        // An unresolved reference prints as "_".
                        result.append(ref == null ? "_" : ref.name());
                        result.append("]");
                    }
                    else
                    {
                        result.append("_");
                    }
                }
                else
                {
                    result.setLength(result.length() - 1);
                }
            }

            else
            {
                result.append(s);
            }
        }

        result.append("]");

        // Clears the block colour so text written after this block is not tinted.
        result.resetStyle();
    }

    /**
     * Print the block definition without any fields. */
    public static StyledString printTemplate(Definition def)
    {
        var sb = new StyledStringBuilder();
        printTemplate(def, sb);
        return sb.toStyledString();
    }

    /**
     * Print the block definition without any fields.
     * @param result the String builder holding the result */
    public static void printTemplate(Definition def, StyledStringBuilder result)
    {
        String[] tokens = def.guiTemplate.split(" ");

        boolean start = true;

        // Shares the per-theme style cache with print, so templates and printed blocks use the
        // same colours.
        var style = styleMap.computeIfAbsent(def.getColorTheme(), theme -> new StyledString.Style(theme.main, null, 0));

        result.style(style);

        result.append("[");

        for(String s : tokens)
        {
            if(!start)
                result.append(" ");
            start = false;

            //remove space
            if(s.equals("[sp]"))
            {
                result.setLength(result.length() - 1);
            }

            //replace with %
            else if(s.equals("[pct]"))
            {
                result.append("%");
            }

            //remove space, but remember for export
            else if(s.startsWith("[sp:"))
            {
                result.setLength(result.length() - 1);
            }

            //new line
            else if(s.startsWith("[e:"))
            {
                result.setLength(result.length() - 1);
            }

            //indent line
            else if(s.startsWith("[i:"))
            {
                result.setLength(result.length() - 1);
            }

            //class token
            else if(s.startsWith("[c:"))
            {
                result.setLength(result.length() - 1);
            }

            else if(s.equals("\\leq"))
            {
                result.append("<=");
            }

            else if(s.equals("\\geq"))
            {
                result.append(">=");
            }

            else if(s.equals("\\neq"))
            {
                result.append("not =");
            }

            else if(s.equals("\\eq"))
            {
                result.append("=");
            }

            else if(s.startsWith("%"))
            {
                if(s.length() == 1 || !Character.isDigit(s.charAt(1)))
                {
                    result.setLength(result.length() - 1);
                    continue;
                }

                int i = Definition.parseField(s);

                // Fields with a nullInput are hidden, together with their separator space. Every
                // other field appears as a "[_]" placeholder.
                if(def.fields[i].nullInput != null)
                {
                    result.setLength(result.length() - 1);
                }
                else
                {
                    result.append("[_]");
                }
            }

            else
            {
                result.append(s);
            }
        }

        result.append("]");
        result.resetStyle();
    }
}
