package callera.sw.core.lib.scene;

import java.awt.Color;

import org.jbox2d.collision.ShapeDef;

/**
 * A region that the game turns into solid terrain of an actor group (a collision group).
 */
public final class TerrainRegion extends Region
{
	private int groupID;

	public TerrainRegion(int ID, String name, String type, ShapeDef shape, Color color, float x, float y, float width, float height, int groupID)
	{
		super(ID, name, type, shape, color, x, y, width, height);
		this.groupID = groupID;
	}

	@Override
	public TerrainRegion copy()
	{
		return new TerrainRegion(getID(), getName(), getType(), copyShape(getShape()), getColor(), getX(), getY(), getWidth(), getHeight(), groupID);
	}

	public int getGroupID()
	{
		return groupID;
	}

	public void setGroupID(int groupID)
	{
		this.groupID = groupID;
	}
}
