/*
 * Wraps one terrain region so the scene editor can select, move and rename it. Its size and
 * outline come from RegionSelection's shapeSize and outline, so terrain regions line up with plain
 * regions. Renaming swaps in a copy directly, while moving hands the copy to the model to put in
 * place.
 */
package callera.sw.app.editors.scene.regions;

import java.awt.geom.Area;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.core.lib.scene.TerrainRegion;

/**
 * A terrain region of the scene, placed and shaped as a RegionSelection places regions.
 */
public class TerrainRegionSelection extends Selection
{
	private TerrainRegion region;

	public TerrainRegionSelection(TerrainRegion region)
	{
		this.region = region;
		calculateBounds();
	}

	public TerrainRegion getTerrainRegion()
	{
		return region;
	}

	public void setTerrainRegion(TerrainRegion region)
	{
		this.region = region;
		calculateBounds();
	}

	@Override
	public void calculateBounds()
	{
		float[] size = RegionSelection.shapeSize(region.getShape());
		// The stored size can drift from the shape's size. When it does, the region is replaced by
		// a copy sized to the shape. Otherwise outline would centre the shape on a stale width and
		// height. For example, a circle of radius 10 stored as 16 wide becomes 20 wide.
		if(size[0] != region.getWidth() || size[1] != region.getHeight())
		{
			region = copy(region, region.getName(), region.getX(), region.getY(), size[0], size[1]);
		}
		bounds.setBounds(Math.round(region.getX()), Math.round(region.getY()), Math.round(size[0]), Math.round(size[1]));
	}

	@Override
	public Area getArea()
	{
		return new Area(RegionSelection.outline(region));
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		// The selection itself is left unchanged here; the model receives the moved copy.
		model.setTerrainRegion(this, copy(region, region.getName(), x, y, region.getWidth(), region.getHeight()));
	}

	public void setName(String name)
	{
		setTerrainRegion(copy(region, name, region.getX(), region.getY(), region.getWidth(), region.getHeight()));
	}

	private static TerrainRegion copy(TerrainRegion r, String name, float x, float y, float w, float h)
	{
		// Only the name, position and size change; the ID, type, shape, color and group ID carry
		// over.
		return new TerrainRegion(r.getID(), name, r.getType(), r.getShape(), r.getColor(), x, y, w, h, r.getGroupID());
	}
}
