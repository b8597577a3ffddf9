package callera.sw.core.lib.tileset;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How an autotile is put together. Its picture holds tilesAcross by tilesDown tiles; each of the
 * 256 ways its eight neighbours can be filled (a flag) picks a set of four corners, each the place
 * of a half-tile cell in that picture. Equal sets of corners are kept once, as one animation.
 */
public class AutotileFormat
{
	/**
	 * The half-tile cells of the picture that make the four quarters of a tile.
	 */
	public static class Corners
	{
		public final Point topLeft;
		public final Point topRight;
		public final Point bottomLeft;
		public final Point bottomRight;

		public Corners(Point topLeft, Point topRight, Point bottomLeft, Point bottomRight)
		{
			this.topLeft = topLeft;
			this.topRight = topRight;
			this.bottomLeft = bottomLeft;
			this.bottomRight = bottomRight;
		}

		/**
		 * The corners as "x,y x,y x,y x,y", in the order they were given.
		 */
		public String toXMLString()
		{
			StringBuilder sb = new StringBuilder();
			for(Point p : points())
			{
				sb.append(sb.length() == 0 ? "" : " ").append(p.x).append(',').append(p.y);
			}
			return sb.toString();
		}

		public Point[] points()
		{
			return new Point[]{topLeft, topRight, bottomLeft, bottomRight};
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof Corners c && Arrays.equals(points(), c.points());
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode(points());
		}
	}

	public final String name;
	public final int id;
	public final int tilesAcross;
	public final int tilesDown;
	/** The distinct corner sets, one per animation. */
	public final Corners[] animCorners;
	/** The animation of each flag, -1 for a flag without corners. */
	public final int[] animIndex;
	public final int autotileArrayLength;

	/**
	 * @param allCorners the corners of each flag, null for a flag without
	 */
	public AutotileFormat(String name, int id, int tilesAcross, int tilesDown, Corners[] allCorners)
	{
		this.name = name;
		this.id = id;
		this.tilesAcross = tilesAcross;
		this.tilesDown = tilesDown;
		this.animIndex = new int[256];
		List<Corners> distinct = new ArrayList<>();
		for(int flag = 0; flag < animIndex.length; flag++)
		{
			Corners c = flag < allCorners.length ? allCorners[flag] : null;
			if(c == null)
			{
				animIndex[flag] = -1;
				continue;
			}
			int index = distinct.indexOf(c);
			if(index == -1)
			{
				index = distinct.size();
				distinct.add(c);
			}
			animIndex[flag] = index;
		}
		this.animCorners = distinct.toArray(new Corners[0]);
		this.autotileArrayLength = animCorners.length;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
