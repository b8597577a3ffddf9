package callera.sw.app.editors.snippet.designer.palette.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A titled list of nodes: a category of the palette, a section of a category, or a list of blocks
 * a provider fills. Its listeners hear whenever the list changes.
 */
public class SectionNode implements TreeNode
{
	private final String title;
	private final ImageIcon icon;
	private final List<TreeNode> elements = new CopyOnWriteArrayList<>();
	private final List<ListDataListener> listeners = new CopyOnWriteArrayList<>();
	
	public SectionNode()
	{
		this(null, null);
	}
	
	public SectionNode(String title)
	{
		this(title, null);
	}
	
	public SectionNode(String title, ImageIcon icon)
	{
		this.title = title;
		this.icon = icon;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * Null when the section has none.
	 */
	public ImageIcon getIcon()
	{
		return icon;
	}
	
	public List<TreeNode> getElements()
	{
		return new ArrayList<>(elements);
	}
	
	public void addItem(int index, TreeNode node)
	{
		elements.add(index, node);
		fireChanged();
	}
	
	public void addItem(TreeNode node)
	{
		addItem(elements.size(), node);
	}
	
	/**
	 * The section holds these nodes instead.
	 */
	public void replace(List<TreeNode> nodes)
	{
		elements.clear();
		elements.addAll(nodes);
		fireChanged();
	}
	
	public void clear()
	{
		elements.clear();
		fireChanged();
	}
	
	public void addListDataListener(ListDataListener l)
	{
		listeners.add(l);
	}
	
	public void removeListDataListener(ListDataListener l)
	{
		listeners.remove(l);
	}
	
	/**
	 * The listeners are palettes, so they hear on the event thread, whatever thread changed the
	 * list, and only once the change at hand is done: a behavior's new blocks are listed before the
	 * game's definitions of their tags, which the palette shows, are set.
	 */
	protected void fireChanged()
	{
		SwingUtilities.invokeLater(() ->
		{
			ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(0, elements.size() - 1));
			for(ListDataListener l : listeners)
			{
				l.contentsChanged(e);
			}
		});
	}
	
	@Override
	public String toString()
	{
		return title;
	}
}
