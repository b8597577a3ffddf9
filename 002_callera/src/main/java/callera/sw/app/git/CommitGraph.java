package callera.sw.app.git;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Stroke;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import org.eclipse.jgit.awtui.UIText;
import org.eclipse.jgit.revplot.PlotCommit;
import org.eclipse.jgit.revplot.PlotCommitList;

import callera.app.lnf.Lnf;

/**
 * List of commits with basic graph visualization.
 */
public class CommitGraph extends JList
{
	/** All commits in the graph. */
	private final SwingCommitList allCommits;
	
	/** Color theme for all the graphical elements */
	private GitUiColors theme = !Lnf.USE_FLATLAF ? GitUiColors.light() : GitUiColors.auto();
	
	/** Initialize a new commit graph. */
	public CommitGraph()
	{
		allCommits = new SwingCommitList(theme);
		setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
		// Measured with the default renderer, before the graph renderer is set.
		int naturalRowHeight = determineNaturalRowHeight();
		// Set only after measuring, because the graph renderer paints its own cell.
		setCellRenderer(new GraphCellRender(theme));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setFixedCellWidth(0);
		// TODO this should take into account the scale factor.
		setFixedCellHeight(
				(int)(naturalRowHeight
					* 2.5));
		setModel(new CommitListModel());
	}
	
	/**
	 * Determine the row height without extra spacing.
	 * 
	 * @return row height the list cell renderer wants.
	 */
	private int determineNaturalRowHeight()
	{
		int h = 0;
		ListCellRenderer renderer = getCellRenderer();
		// A sample with a tall accented capital and a descender, so the measured height covers
		// both extremes.
		Component c = renderer.getListCellRendererComponent(this, "ÅOj",
				0, false, false);
		h = Math.max(h, c.getPreferredSize().height);
		return h;
	}
	
	/** @return the data model backing this view */
	public PlotCommitList getCommitList()
	{
		return allCommits;
	}
	
	@Override
	public void setModel(ListModel dataModel)
	{
		// The renderer and getCommitList rely on this model. Null is still passed through.
		if(dataModel != null && !(dataModel instanceof CommitListModel))
			throw new ClassCastException(UIText.get().mustBeSpecialTableModel);
		super.setModel(dataModel);
	}
	
	/**
	 * @param fullBranch a full ref name of the branch currently checked out into the working tree
	 *     (e.g. "refs/heads/master")
	 */
	public void setCheckedOutBranch(String fullBranch)
	{
		((GraphCellRender) getCellRenderer()).checkedOutBranch = fullBranch;
	}
	
	/**
	 * Presents data from {@link #allCommits} as a ListModel.
	 *
	 */
	class CommitListModel extends AbstractListModel
	{
		@Override
		public int getSize()
		{
			return allCommits != null ? allCommits.size() : 0;
		}
		
		@Override
		public Object getElementAt(int index)
		{
			return allCommits.get(index);
		}
	}
	
	static class GraphCellRender extends DefaultListCellRenderer
	{
		/** Renderer drawing the commit graph cell. */
		private final AWTPlotRenderer renderer;
		
		/** The ref name of the branch currently checked out. */
		String checkedOutBranch;
		
		/** PlotCommit being renderred. */
		PlotCommit<SwingCommitList.SwingLane> commit;
		
		/** Font used by the header (commit subject lines normally). */
		private Font cachedPlainFont;
		
		/** Font used by the sub-header. */
		private Font cachedSubFont;
		
		/** Color theme used by the whole layout. */
		private GitUiColors theme;
		
		/**
		 * Create a new renderer for drawing an entry in the commit graph.
		 * 
		 * @param colors the color theme used by the component
		 */
		public GraphCellRender(GitUiColors colors)
		{
			renderer = new AWTPlotRenderer(this);
			setTheme(colors);
		}
		
		public void setTheme(GitUiColors colors)
		{
			theme = colors;
			setForeground(colors.commitGraphCellPrimaryLabel());
			setBackground(colors.commitGraphCellBackground());
		}
		
		@Override
		public Component getListCellRendererComponent(final JList<?> list, final Object value,
				final int index, final boolean isSelected, final boolean cellHasFocus)
		{
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if(isSelected)
			{
				setBackground(theme.commitGraphCellSelectedBackground());
				setForeground(theme.commitGraphCellPrimaryLabel());
			}
			else
			{
				setBackground(theme.commitGraphCellBackground());
				setForeground(theme.commitGraphCellPrimaryLabel());
			}
			
			// Derived once from the list font at first render. Later font changes on the list are
			// not picked up.
			if(cachedPlainFont == null || cachedSubFont == null)
			{
				cachedPlainFont = list.getFont().deriveFont(Font.PLAIN);
				cachedSubFont = cachedPlainFont.deriveFont(Font.ITALIC);
			}
			
			// Unchecked cast: every element must be a PlotCommit from SwingCommitList.
			commit = (PlotCommit<SwingCommitList.SwingLane>) value;
			
			return this;
		}
		
		@Override
		protected void paintComponent(Graphics inputGraphics)
		{
			// The label's own painting is skipped. The plot renderer draws the whole cell, text
			// included.
			if(inputGraphics == null)
				return;
			renderer.paint(inputGraphics, commit);
		}
		
		public Font getPlainFont()
		{
			return cachedPlainFont;
		}
		
		public Font getSubFont()
		{
			return cachedSubFont;
		}
		
		public GitUiColors getTheme()
		{
			return theme;
		}
	}
	
	/**
	 * Widths 1 to 3 are shared instances. Index 0 is never filled.
	 */
	static final Stroke[] strokeCache = new Stroke[4];
	
	static
	{
		for(int i = 1; i < strokeCache.length; i++)
		{
			strokeCache[i] = new BasicStroke(i);
		}
	}
	
	/**
	 * Return a Stroke object of given width.
	 * 
	 * @param width line width
	 * @return the requested Stroke object
	 */
	static Stroke stroke(final int width)
	{
		if(width < strokeCache.length)
		{
			return strokeCache[width];
		}
		else
		{
			// Wider strokes are created anew on every call.
			return new BasicStroke(width);
		}
	}
}
