package callera.sw.app.editors.scene.select;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import callera.sw.app.editors.scene.EditorSceneModel;

/**
 * Several selections taken as one: its bounds hold them all, and moving it moves each by the
 * same distance.
 */
public class GroupSelection extends Selection
{
	private final List<Selection> objects = new ArrayList<>();

	public GroupSelection()
	{
	}

	public GroupSelection(List<? extends Selection> objects)
	{
		this.objects.addAll(objects);
		calculateBounds();
	}

	public void add(Selection s)
	{
		if(!objects.contains(s))
		{
			objects.add(s);
			calculateBounds();
		}
	}

	public void remove(Selection s)
	{
		objects.remove(s);
		calculateBounds();
	}

	public boolean contains(Selection s)
	{
		return objects.contains(s);
	}

	public void clear()
	{
		objects.clear();
		calculateBounds();
	}

	/**
	 * The members in the order they were added. The list is the group's own.
	 */
	public List<Selection> getObjects()
	{
		return objects;
	}

	public int getNumObjects()
	{
		return objects.size();
	}

	/**
	 * The members as they are drawn: actors by their order in the layer, the lowest first.
	 */
	public List<Selection> getObjectsInBottomTopOrder()
	{
		List<Selection> list = new ArrayList<>(objects);
		list.sort(Comparator.comparingInt(s -> s instanceof ActorSelection a ? a.getActor().getOrderInLayer() : 0));
		return list;
	}

	@Override
	public void calculateBounds()
	{
		Rectangle r = null;
		for(Selection s : objects)
		{
			s.calculateBounds();
			r = r == null ? s.getBounds() : r.union(s.getBounds());
		}
		bounds.setBounds(r == null ? new Rectangle() : r);
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		int dx = x - getX();
		int dy = y - getY();
		for(Selection s : objects)
		{
			s.setLocation(model, s.getX() + dx, s.getY() + dy);
		}
		calculateBounds();
	}

	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		for(Selection s : objects)
		{
			s.setSelected(selected);
		}
	}
}
