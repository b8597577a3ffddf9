/*
 * A combo box model over the game's atlases. Each call reads the game's atlas map again and sorts
 * a copy by the atlases' own ordering, so the list follows atlases that are added or removed. The
 * selection is kept apart and is not checked against the list.
 */
package callera.sw.app.editors.game.atlas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;

/**
 * The game's atlases by ID, read from the game each time, so added and removed atlases show.
 */
@SuppressWarnings("serial")
public class AtlasComboBoxModel extends AbstractListModel<Atlas> implements ComboBoxModel<Atlas>
{
	private final Game game;
	private Object selected;

	public AtlasComboBoxModel(Game game)
	{
		this.game = game;
	}

	private List<Atlas> atlases()
	{
		List<Atlas> l = new ArrayList<>(game.getAtlases().values());
		Collections.sort(l);
		return l;
	}

	@Override
	public int getSize()
	{
		return game.getAtlases().size();
	}

	@Override
	public Atlas getElementAt(int index)
	{
		List<Atlas> l = atlases();
		return index >= 0 && index < l.size() ? l.get(index) : null;
	}

	@Override
	public void setSelectedItem(Object item)
	{
		selected = item;
		// The -1, -1 range is the Swing convention for a change of selection rather than a change
		// to the items.
		fireContentsChanged(this, -1, -1);
	}

	@Override
	public Object getSelectedItem()
	{
		return selected;
	}
}
