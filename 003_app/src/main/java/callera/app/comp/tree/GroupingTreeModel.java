package callera.app.comp.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of items sorted into categories, one level of categories per grouper, in the groupers'
 * order. A grouper applies to the items of its item class; other items skip its level. The nodes
 * are DefaultMutableTreeNodes holding the category or the item.
 */
@SuppressWarnings("serial")
public class GroupingTreeModel<T> extends DefaultTreeModel
{
	/**
	 * Sorts items of a class into categories, ordered by the comparator.
	 */
	public record Grouper<I, C>(Class<I> itemClass, Comparator<C> categoryOrder, Function<I, C> categoryOf)
	{
		@SuppressWarnings("unchecked")
		C categoryOf(Object item)
		{
			return itemClass.isInstance(item) ? categoryOf.apply((I) item) : null;
		}
	}

	private final List<Grouper<?, ?>> groupers = new ArrayList<>();
	private final List<T> items = new ArrayList<>();

	public GroupingTreeModel()
	{
		super(new DefaultMutableTreeNode());
	}

	/**
	 * Puts the grouper at the level (0 the outermost) and sorts the items again.
	 */
	public void addGrouper(int level, Grouper<?, ?> grouper)
	{
		groupers.add(level, grouper);
		rebuild();
	}

	public void setItems(Collection<? extends T> newItems)
	{
		items.clear();
		items.addAll(newItems);
		rebuild();
	}

	private void rebuild()
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		fill(root, items, 0);
		setRoot(root);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fill(DefaultMutableTreeNode parent, List<T> levelItems, int level)
	{
		if (level == groupers.size())
		{
			levelItems.forEach(item -> parent.add(new DefaultMutableTreeNode(item, false)));
			return;
		}

		Grouper grouper = groupers.get(level);
		Map<Object, List<T>> byCategory = new TreeMap<>(grouper.categoryOrder());
		List<T> ungrouped = new ArrayList<>();
		for (T item : levelItems)
		{
			Object category = grouper.categoryOf(item);
			if (category == null)
			{
				ungrouped.add(item);
			}
			else
			{
				byCategory.computeIfAbsent(category, c -> new ArrayList<>()).add(item);
			}
		}

		byCategory.forEach((category, members) ->
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(category);
			fill(node, members, level + 1);
			parent.add(node);
		});
		fill(parent, ungrouped, level + 1);
	}
}
