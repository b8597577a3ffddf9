/*
 * Holds the colors used to draw the commit graph: six lane colors, cell backgrounds, label colors
 * and the colors for refs and tags. light() gives a fixed palette, and auto() wraps each light
 * color in a ThemeColor under a CommitGraph key, so a theme can replace any single color and every
 * other one keeps its light value.
 */
package callera.sw.app.git;

import java.awt.Color;

import callera.app.lnf.ThemeColor;

public record GitUiColors(
    Color[] commitGraphLaneColors,
    Color commitGraphCellBackground,
    Color commitGraphCellSelectedBackground,
    Color commitGraphCellPrimaryLabel,
    Color commitGraphCellSubLabel,
    Color commitGraphActiveRefLabel,
    Color commitGraphInactiveRef,
    Color commitGraphTag)
{
    /**
     * Theme-overridable colors, falling back to the light palette.
     */
    public static GitUiColors auto()
    {
        GitUiColors defaults = GitUiColors.light();
        // auto() reads lanes 0 to 5 by index, so it relies on light() giving at least six lane
        // colors; any lane beyond the sixth is not carried over.
        Color[] lanes = defaults.commitGraphLaneColors;
        return new GitUiColors(
                new Color[]{
                        new ThemeColor(lanes[0].getRGB(), "CommitGraph.lane.1"),
                        new ThemeColor(lanes[1].getRGB(), "CommitGraph.lane.2"),
                        new ThemeColor(lanes[2].getRGB(), "CommitGraph.lane.3"),
                        new ThemeColor(lanes[3].getRGB(), "CommitGraph.lane.4"),
                        new ThemeColor(lanes[4].getRGB(), "CommitGraph.lane.5"),
                        new ThemeColor(lanes[5].getRGB(), "CommitGraph.lane.6")
                },
                new ThemeColor(defaults.commitGraphCellBackground.getRGB(), "CommitGraph.cellBackground"),
                new ThemeColor(defaults.commitGraphCellSelectedBackground.getRGB(), "CommitGraph.cellSelectionBackground"),
                new ThemeColor(defaults.commitGraphCellPrimaryLabel.getRGB(), "CommitGraph.cellPrimaryForeground"),
                new ThemeColor(defaults.commitGraphCellSubLabel.getRGB(), "CommitGraph.cellSubForeground"),
                new ThemeColor(defaults.commitGraphActiveRefLabel.getRGB(), "CommitGraph.activeRefForeground"),
                new ThemeColor(defaults.commitGraphInactiveRef.getRGB(), "CommitGraph.inactiveRef"),
                new ThemeColor(defaults.commitGraphTag.getRGB(), "CommitGraph.tag"));
    }

    public static GitUiColors light()
    {
        // The components are in the order the record declares them: lanes, cell background,
        // selected cell background, primary label, sub label, active ref label, inactive ref, tag.
        return new GitUiColors(
                new Color[]
                        {
                                new Color(51, 153, 255),
                                new Color(142, 94, 237),
                                new Color(235, 71, 153),
                                new Color(255, 136, 0),
                                new Color(77, 191, 64),
                                new Color(0, 179, 178)
                        },
                Color.WHITE,
                new Color(209, 225, 239),
                Color.BLACK,
                new Color(70, 70, 70),
                new Color(70, 70, 70),
                new Color(178, 178, 178),
                new Color(255, 201, 51)
        );
    }
}
