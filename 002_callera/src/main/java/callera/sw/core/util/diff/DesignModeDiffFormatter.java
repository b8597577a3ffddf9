package callera.sw.core.util.diff;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

import callera.core.util.StyledString;
import callera.core.util.StyledStringBuilder;

/**
 * Writes the line diff of two styled texts into a StyledStringBuilder, each line keeping the
 * styles it had in its text. Design-mode code (as the code printer prints blocks) is compared
 * ignoring changes of white space; in generic text mode lines must match exactly.
 */
public class DesignModeDiffFormatter extends DiffFormatter
{
	/**
	 * The colours of added and removed lines.
	 */
	public record Colors(Color added, Color removed)
	{
	}

	private static final Colors DEFAULT_COLORS = new Colors(new Color(90, 200, 90, 70), new Color(235, 90, 90, 70));
	private static final StyledString.Style HUNK_STYLE = new StyledString.Style(Color.GRAY, null, StyledString.StyleBit.ITALIC.mask);

	private final StyledStringBuilder out;
	private final Colors colors;
	private final boolean wholeText;
	private final boolean markLines;

	private RawTextComparator comparator = RawTextComparator.WS_IGNORE_CHANGE;
	private List<String> lineNumbers;
	private BitSet addedLines;
	private BitSet removedLines;

	private Side oldSide;
	private Side newSide;
	private int outputLine;
	private int numberWidth;

	/**
	 * @param colors the colours of changed lines, or null for the default ones
	 * @param wholeText whether every line is shown, or only changed lines with three lines of
	 *            context under a hunk header each
	 * @param markLines whether each line starts with "+", "-" or a space (in the line's change
	 *            colour), as in a unified diff
	 */
	public DesignModeDiffFormatter(StyledStringBuilder out, Colors colors, boolean wholeText, boolean markLines)
	{
		super(OutputStream.nullOutputStream());
		this.out = out;
		this.colors = colors != null ? colors : DEFAULT_COLORS;
		this.wholeText = wholeText;
		this.markLines = markLines;
		setContext(wholeText ? Integer.MAX_VALUE / 2 : 3);
	}

	/**
	 * Lines are compared exactly, as for files.
	 */
	public void useGenericTextMode()
	{
		comparator = RawTextComparator.DEFAULT;
	}

	/**
	 * Fills the list with one label per output line: its old and new line numbers (1-based), blank
	 * on the side the line is missing from. All labels have the same length.
	 */
	public void collectLineNumbers(List<String> lineNumbers)
	{
		this.lineNumbers = lineNumbers;
	}

	/**
	 * Keeps which output lines (0-based) were added and which removed.
	 */
	public void reportChangesByBitset()
	{
		addedLines = new BitSet();
		removedLines = new BitSet();
	}

	public BitSet getAddedLines()
	{
		return addedLines;
	}

	public BitSet getRemovedLines()
	{
		return removedLines;
	}

	public Color getAddedColor()
	{
		return colors.added();
	}

	public Color getRemovedColor()
	{
		return colors.removed();
	}

	public void diffAndFormatStyled(StyledString oldText, StyledString newText) throws IOException
	{
		oldSide = new Side(oldText);
		newSide = new Side(newText);
		numberWidth = String.valueOf(Math.max(oldSide.raw.size(), newSide.raw.size())).length();
		outputLine = 0;

		EditList edits = DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM)
			.diff(comparator, oldSide.raw, newSide.raw);

		if(edits.isEmpty())
		{
			if(wholeText)
			{
				for(int i = 0; i < newSide.raw.size(); i++)
				{
					writeContextLine(newSide.raw, i);
				}
			}
			return;
		}

		format(edits, oldSide.raw, newSide.raw);
	}

	@Override
	protected void writeHunkHeader(int aStartLine, int aEndLine, int bStartLine, int bEndLine) throws IOException
	{
		if(wholeText)
		{
			return;
		}
		oldSide.next = aStartLine;
		newSide.next = bStartLine;
		out.style(HUNK_STYLE);
		out.append("@@ -" + (aStartLine + 1) + "," + (aEndLine - aStartLine) + " +" + (bStartLine + 1) + "," + (bEndLine - bStartLine) + " @@\n");
		out.resetStyle();
		endLine("", "");
	}

	@Override
	protected void writeContextLine(RawText text, int line) throws IOException
	{
		writeLine(' ', line, text == oldSide.raw ? oldSide : newSide, null);
		endLine(number(oldSide.next++), number(newSide.next++));
	}

	@Override
	protected void writeAddedLine(RawText text, int line) throws IOException
	{
		if(addedLines != null)
			addedLines.set(outputLine);
		writeLine('+', line, newSide, colors.added());
		endLine("", number(newSide.next++));
	}

	@Override
	protected void writeRemovedLine(RawText text, int line) throws IOException
	{
		if(removedLines != null)
			removedLines.set(outputLine);
		writeLine('-', line, oldSide, colors.removed());
		endLine(number(oldSide.next++), "");
	}

	private String number(int line)
	{
		return String.valueOf(line + 1);
	}

	private void endLine(String oldNumber, String newNumber)
	{
		if(lineNumbers != null)
			lineNumbers.add(String.format("%" + numberWidth + "s %" + numberWidth + "s ", oldNumber, newNumber));
		outputLine++;
	}

	private void writeLine(char marker, int line, Side side, Color markerColor)
	{
		if(markLines)
		{
			out.style(new StyledString.Style(markerColor != null ? new Color(markerColor.getRGB()) : null, null, 0));
			out.append(marker + " ");
			out.resetStyle();
		}

		String text = side.text.string();
		int start = side.lineStarts[line];
		int end = line + 1 < side.lineStarts.length ? side.lineStarts[line + 1] - 1 : text.length();
		if(end > start && text.charAt(end - 1) == '\n')
			end--;
		int pos = start;
		for(StyledString.Span span : side.spans)
		{
			if(span.end() <= pos || span.start() >= end)
			{
				if(span.start() >= end)
					break;
				continue;
			}
			if(span.start() > pos)
			{
				out.append(text.substring(pos, span.start()));
			}
			out.style(span.style());
			out.append(text.substring(Math.max(pos, span.start()), Math.min(end, span.end())));
			out.resetStyle();
			pos = Math.min(end, span.end());
		}
		if(pos < end)
		{
			out.append(text.substring(pos, end));
		}
		out.append("\n");
	}

	/**
	 * One of the two texts, with where each of its lines starts and the next line number to show.
	 */
	private static final class Side
	{
		final StyledString text;
		final RawText raw;
		final int[] lineStarts;
		final List<StyledString.Span> spans;
		int next;

		Side(StyledString text)
		{
			this.text = text;
			this.raw = new RawText(text.string().getBytes(StandardCharsets.UTF_8));
			List<Integer> starts = new ArrayList<>();
			starts.add(0);
			String s = text.string();
			for(int i = s.indexOf('\n'); i >= 0 && i + 1 < s.length(); i = s.indexOf('\n', i + 1))
			{
				starts.add(i + 1);
			}
			this.lineStarts = starts.stream().mapToInt(Integer::intValue).toArray();
			this.spans = new ArrayList<>(text.spans());
			this.spans.sort(Comparator.comparingInt(StyledString.Span::start));
		}
	}
}
