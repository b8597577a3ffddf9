/*
 * Lays out text as a terminal grid: callers fill Column lists with cells, a Grid pads the columns
 * to equal row counts and works out each column's width, and printGrid writes the rows into a
 * StringBuilder with ANSI colors. A MultiColumnCell spans columns by being the same instance in
 * adjacent columns of one row. Call ensureSameNumberOfRows, then limitTabLength, then printGrid,
 * because the later steps index every column by the first column's row count and printing reads
 * cellWidth.
 */
package callera.core.util.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringUtils;

import callera.core.log.Ansi;

public class CliGrid
{
	public interface ICell
	{
		int desiredWidth();
		void print(StringBuilder sb, int width);
		RGB color();

		/**
		 * A cell whose desired width is 0, such as the padding Cell(""), prints only spaces and no
		 * color codes; any other cell is wrapped in its color's foreground escape and a reset.
		 */
		default void printTextWithWidth(StringBuilder sb, int width)
		{
			if(this.desiredWidth() == 0)
			{
				sb.repeat(' ', width);
				return;
			}
			if(this.color() instanceof RGB color)
			{
				sb.append(color.ansiFg());
			}
			this.print(sb, width);
			if(this.color() != null)
			{
				sb.append(Ansi.RESET);
			}
		}
	}

	/**
	 * The printer receives the combined width of all spanned columns, and printGrid adds no
	 * padding after it.
	 */
	public record MultiColumnCell(
		int desiredWidth,
		BiConsumer<StringBuilder, Integer> textPrinter,
		RGB color)
	implements ICell
	{
		@Override
		public void print(StringBuilder sb, int width)
		{
			this.textPrinter.accept(sb, width);
		}

	}

	public record Cell(String text, RGB color)
	implements ICell
	{
		public Cell(String text)
		{
			this(text, null);
		}

		@Override
		public String toString()
		{
			if(this.color != null)
				return this.color.ansiFg() + this.text + Ansi.RESET;
			return this.text;
		}

		@Override
		public int desiredWidth()
		{
			return this.text.length();
		}

		/**
		 * Overlong text is cut by StringUtils.abbreviate to width characters ending in "...", e.g.
		 * "abcdefgh" at width 6 becomes "abc..."; shorter text is padded with spaces to the width.
		 */
		@Override
		public void print(StringBuilder sb, int width)
		{
			if(this.text.length() > width)
				sb.append(StringUtils.abbreviate(this.text, width));
			else
				sb.append(this.text);
			if(width - this.text.length() > 0)
				sb.repeat(' ', width - this.text.length());
		}
	}

	public static final class Column
	{
		List<ICell> cells = new ArrayList<>();

		/**
		 * Set by Grid.limitTabLength and read by printGrid; it stays 0 until then.
		 */
		int cellWidth;
		/**
		 * A non-expandable column gets no even share of a spanning cell's extra width, though the
		 * remainder still goes to the span's first column.
		 */
		boolean expandable = true;

		public void setExpandable(boolean value)
		{
			this.expandable = value;
		}

		public void addCell(ICell cell)
		{
			this.cells.add(cell);
		}

		public void removeLast()
		{
			this.cells.removeLast();
		}
	}

	public static final class Grid
	{
		public final List<Column> columns = new ArrayList<>();

		public void ensureSameNumberOfRows()
		{
			int max = 0;
			for(Column column : this.columns)
				if(column.cells.size() > max)
					max = column.cells.size();
			for(Column column : this.columns)
				while(column.cells.size() < max)
					column.cells.add(new Cell(""));
		}

		public void limitTabLength(int maxLength)
		{
			int[] figuredColumnWidths = new int[this.columns.size()];
			for(int i = 0; i < this.columns.size(); i++)
			{
				Column column = this.columns.get(i);
				// Only plain Cells set the base width. A column with no Cell makes orElseThrow
				// throw NoSuchElementException, and the clamp needs maxLength of at least 1.
				int maxColumnWidth = column.cells
						.stream()
						.filter(Cell.class::isInstance)
						.map(cell -> ((Cell) cell).desiredWidth())
						.mapToInt(Integer::intValue)
						.max()
						.orElseThrow();
				figuredColumnWidths[i] = Math.clamp(maxColumnWidth, 1, maxLength);
			}
			for(int row = 0; row < this.columns.getFirst().cells.size(); row++)
			{
				for(int i = 0; i < this.columns.size(); i++)
				{
					var cell = this.columns.get(i).cells.get(row);
					if(cell instanceof MultiColumnCell mcc)
					{
						// Scans right while the next column holds this same instance, compared by
						// identity, and moves i to the span's last column so the outer loop
						// resumes after it.
						int mccStart = i, mccEnd = i;
						for(int j = i + 1; j < this.columns.size(); j++)
						{
							if(this.columns.get(j).cells.get(row) != mcc)
							{
								i = mccEnd = j - 1;
								break;
							}
							else if(j == this.columns.size() - 1)
							{
								i = mccEnd = j;
							}
						}

						int spanWidth = 0;
						for(int j = mccStart; j <= mccEnd; j++)
							spanWidth += figuredColumnWidths[j];

						int desiredMccWidth = Math.clamp(mcc.desiredWidth, 1, maxLength);
						if(spanWidth < desiredMccWidth)
						{
							// The missing width is split evenly over expandable columns, with the
							// remainder added to the first column; e.g. widths 4,5,3 and desired
							// 20 give 8 extra, so 8,7,5. A span with no expandable column divides
							// by zero. Widths grown for one row carry into later rows.
							int numExpandableColumnsInSpan = 0;
							for(int j = mccStart; j <= mccEnd; j++)
								if(this.columns.get(j).expandable)
									numExpandableColumnsInSpan++;

							int expandAmount = desiredMccWidth - spanWidth;
							int expandAmountPerColumn = expandAmount / numExpandableColumnsInSpan;
							int remainingExpandAmount = expandAmount % numExpandableColumnsInSpan;

							for(int j = mccStart; j <= mccEnd; j++)
								if(this.columns.get(j).expandable)
									figuredColumnWidths[j] += expandAmountPerColumn;
							figuredColumnWidths[mccStart] += remainingExpandAmount;
						}
					}
				}
			}
			for(int i = 0; i < this.columns.size(); i++)
			{
				this.columns.get(i).cellWidth = figuredColumnWidths[i];
			}
		}
	}

	/**
	 * Consecutive columns holding the same MultiColumnCell add up their widths and print it once.
	 * Cells are written back to back with no separator, and each row after the first starts on a
	 * new line indented by depth spaces.
	 */
	public static void printGrid(StringBuilder sb, List<Column> allColumns, int depth)
	{
		int accumulatedMccWidth = 0;
		MultiColumnCell currentMcc = null;

		int numRows = allColumns.getFirst().cells.size();
		for(int i = 0; i < numRows; i++)
		{
			for(Column column : allColumns)
			{
				var cell = column.cells.get(i);
				if(cell instanceof MultiColumnCell mcc)
				{
					if(currentMcc != null && mcc != currentMcc)
					{
						currentMcc.printTextWithWidth(sb, accumulatedMccWidth);
						accumulatedMccWidth = 0;
					}
					currentMcc = mcc;
					accumulatedMccWidth += column.cellWidth;
				}
				else
				{
					if(currentMcc != null)
					{
						currentMcc.printTextWithWidth(sb, accumulatedMccWidth);
						accumulatedMccWidth = 0;
						currentMcc = null;
					}
					cell.printTextWithWidth(sb, column.cellWidth);
				}
			}
			if(currentMcc != null)
			{
				currentMcc.printTextWithWidth(sb, accumulatedMccWidth);
				accumulatedMccWidth = 0;
				currentMcc = null;
			}

			if(i + 1 < numRows)
			{
				sb.append("\n");
				sb.repeat(' ', depth);
			}
		}
	}
}
