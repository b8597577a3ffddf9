/*
 * Renders one cell for JGit's plotter. paint makes a graphics copy and keeps it, with the commit,
 * in fields while the inherited paintCommit calls back into drawLine, drawCommitDot,
 * drawBoundaryDot, drawText and drawLabel. Those callbacks depend on that state, so they only work
 * during a paint call. The subject and ref labels sit in the upper half of the row, and the author
 * line in the lower half.
 */
package callera.sw.app.git;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.DateFormat;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revplot.AbstractPlotRenderer;
import org.eclipse.jgit.revplot.PlotCommit;

/**
 * Draws one row of the commit graph: the lanes passing through, the commit's dot, labels for the
 * refs pointing at it, its subject and, below it, its author and date.
 */
final class AWTPlotRenderer extends AbstractPlotRenderer<SwingCommitList.SwingLane, Color>
{
	/**
	 * Medium date and short time in the default locale, shared by every row.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	private final CommitGraph.GraphCellRender cell;
	/**
	 * Set only for the length of paint and cleared in finally, so no callback can reach a disposed
	 * context afterwards.
	 */
	private Graphics2D g;
	private PlotCommit<SwingCommitList.SwingLane> commit;

	AWTPlotRenderer(CommitGraph.GraphCellRender cell)
	{
		this.cell = cell;
	}

	void paint(Graphics in, PlotCommit<SwingCommitList.SwingLane> commit)
	{
		g = (Graphics2D) in.create();
		try
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(cell.getBackground());
			g.fillRect(0, 0, cell.getWidth(), cell.getHeight());
			if(commit != null)
			{
				this.commit = commit;
				paintCommit(commit, cell.getHeight());
			}
		}
		finally
		{
			g.dispose();
			g = null;
			this.commit = null;
		}
	}

	@Override
	protected Color laneColor(SwingCommitList.SwingLane lane)
	{
		// Lines and dots without a lane fall back to grey.
		return lane != null ? lane.color : Color.GRAY;
	}

	@Override
	protected void drawLine(Color color, int x1, int y1, int x2, int y2, int width)
	{
		g.setColor(color);
		g.setStroke(CommitGraph.stroke(width));
		g.drawLine(x1, y1, x2, y2);
	}

	@Override
	protected void drawCommitDot(int x, int y, int w, int h)
	{
		g.setColor(laneColor(commit.getLane()));
		g.fillOval(x, y, w, h);
		g.setColor(cell.getBackground());
		g.setStroke(CommitGraph.stroke(1));
		// The 1 pixel outline in the background colour separates the dot from the lines that meet
		// it.
		g.drawOval(x, y, w, h);
	}

	@Override
	protected void drawBoundaryDot(int x, int y, int w, int h)
	{
		// A boundary commit is drawn hollow: filled with the background and ringed in the lane
		// colour.
		g.setColor(cell.getBackground());
		g.fillOval(x, y, w, h);
		g.setColor(laneColor(commit.getLane()));
		g.setStroke(CommitGraph.stroke(2));
		g.drawOval(x, y, w, h);
	}

	/**
	 * The subject goes in the upper half of the row, the author and date in the lower half.
	 */
	@Override
	protected void drawText(String msg, int x, int y)
	{
		int h = cell.getHeight();
		g.setFont(cell.getPlainFont());
		FontMetrics fm = g.getFontMetrics();
		g.setColor(cell.getForeground());
		// The baseline sits the descent plus 1 pixel above the middle, so the subject ends just
		// above it; the author line below starts 1 pixel under the middle.
		g.drawString(msg, x, h / 2 - fm.getDescent() - 1);

		PersonIdent author = commit.getAuthorIdent();
		if(author != null)
		{
			g.setFont(cell.getSubFont());
			fm = g.getFontMetrics();
			g.setColor(cell.getTheme().commitGraphCellSubLabel());
			g.drawString(author.getName() + ", " + DATE_FORMAT.format(author.getWhen()), x, h / 2 + fm.getAscent() + 1);
		}
	}

	/**
	 * A rounded box holding the ref's short name; the checked out branch and tags have their own
	 * colours.
	 */
	@Override
	protected int drawLabel(int x, int y, Ref ref)
	{
		String name = ref.getName();
		GitUiColors theme = cell.getTheme();
		Color color;
		// The comparison uses the full ref name, before it is shortened.
		if(name.equals(cell.checkedOutBranch))
			color = theme.commitGraphActiveRefLabel();
		else if(name.startsWith(Constants.R_TAGS))
			color = theme.commitGraphTag();
		else
			color = theme.commitGraphInactiveRef();

		name = Repository.shortenRefName(name);
		g.setFont(cell.getSubFont());
		FontMetrics fm = g.getFontMetrics();
		int textWidth = fm.stringWidth(name);
		int boxHeight = fm.getHeight();
		// The y given by the caller is not used: the box is placed so its bottom lies 1 pixel
		// above the middle of the row, beside the subject.
		int top = cell.getHeight() / 2 - boxHeight - 1;

		g.setColor(color);
		g.setStroke(CommitGraph.stroke(1));
		g.drawRoundRect(x, top, textWidth + 8, boxHeight, 6, 6);
		g.drawString(name, x + 4, top + fm.getAscent());
		// The box is textWidth + 8 wide, so returning textWidth + 14 leaves 6 pixels before
		// whatever the caller draws next; for a 40 pixel name that is 54.
		return textWidth + 14;
	}
}
