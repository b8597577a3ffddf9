package callera.sw.app.editors.game.cgroups;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.sw.core.lib.actorgroup.ActorGroup;

/**
 * The side list of the collision groups page, one entry per actor group by ID. It keeps the page's
 * sheets in step: one per listed group. Selecting a group shows its sheet; built-in groups cannot
 * be removed.
 */
@SuppressWarnings("serial")
public class CollisionGroupTree extends JPanel
{
	private final CollisionGroupsPage page;
	private final DefaultListModel<ActorGroup> model = new DefaultListModel<>();
	private final JList<ActorGroup> list = new JList<>(model);

	public CollisionGroupTree(CollisionGroupsPage page)
	{
		this.page = page;

		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(200, 1));
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.BORDER_COLOR));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(Theme.BG_COLOR);
		list.setForeground(Theme.TEXT_COLOR);
		list.setFixedCellHeight(22);
		list.addListSelectionListener(e -> {
			if(!e.getValueIsAdjusting())
				selectionChanged();
		});
		add(UI.createScrollPane(list), BorderLayout.CENTER);

		List<ActorGroup> groups = new ArrayList<>(page.getGame().getActorGroups().values());
		groups.sort(Comparator.comparingInt(ActorGroup::getID));
		for(ActorGroup g : groups)
		{
			page.getEditors().put(g, new CollisionGroupSheet(page, g));
			model.addElement(g);
		}

		if(model.isEmpty())
			selectionChanged();
		else
			list.setSelectedIndex(0);
	}

	private void selectionChanged()
	{
		ActorGroup g = list.getSelectedValue();
		page.switchEditor(g);
		if(g == null)
			page.nothingSelected();
		else
			page.somethingSelected(!g.isDefault());
	}

	/**
	 * Lists a group just added to the game, with a sheet of its own, and selects it.
	 */
	public void internalAdd(ActorGroup group)
	{
		page.getEditors().put(group, new CollisionGroupSheet(page, group));
		model.addElement(group);
		list.setSelectedValue(group, true);
	}

	/**
	 * Drops the group and its sheet, selecting the entry before it.
	 */
	public void removeItem(ActorGroup group)
	{
		int i = model.indexOf(group);
		page.getEditors().remove(group);
		model.removeElement(group);
		if(!model.isEmpty())
			list.setSelectedIndex(Math.max(0, i - 1));
		else
			selectionChanged();
	}

	public ActorGroup getSelectedValue()
	{
		return list.getSelectedValue();
	}

	public void refresh()
	{
		list.repaint();
		revalidate();
	}
}
