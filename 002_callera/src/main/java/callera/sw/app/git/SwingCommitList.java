package callera.sw.app.git;

import java.awt.Color;
import java.util.LinkedList;

import org.eclipse.jgit.revplot.PlotCommitList;
import org.eclipse.jgit.revplot.PlotLane;

/**
 * The commits of a log, with a colour for each lane of the graph. Lane colours come from the
 * theme in turn; a lane that ends gives its colour back for the next new lane.
 */
public class SwingCommitList extends PlotCommitList<SwingCommitList.SwingLane>
{
	private final LinkedList<Color> colors = new LinkedList<>();
	private final GitUiColors theme;

	public SwingCommitList(GitUiColors theme)
	{
		this.theme = theme;
		repackColors();
	}

	private void repackColors()
	{
		for(Color c : theme.commitGraphLaneColors())
		{
			colors.add(c);
		}
	}

	@Override
	protected SwingLane createLane()
	{
		SwingLane lane = new SwingLane();
		if(colors.isEmpty())
		{
			repackColors();
		}
		lane.color = colors.removeFirst();
		return lane;
	}

	@Override
	protected void recycleLane(SwingLane lane)
	{
		colors.add(lane.color);
	}

	/**
	 * A lane of the graph with the colour it is drawn in.
	 */
	public static class SwingLane extends PlotLane
	{
		private static final long serialVersionUID = 1L;

		Color color;
	}
}
