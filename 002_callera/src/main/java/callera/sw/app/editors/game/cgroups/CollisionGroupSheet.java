package callera.sw.app.editors.game.cgroups;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.actorgroup.ActorGroup;

/**
 * One actor group's collisions: a box per group of the game, checked for each group it collides
 * with. A pair shows on both groups' sheets; the page's model takes a sheet's boxes on commit.
 */
@SuppressWarnings("serial")
public class CollisionGroupSheet extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final CollisionGroupsPage page;
	private final ActorGroup group;
	private final Map<ActorGroup, JCheckBox> boxes = new LinkedHashMap<>();
	private final JPanel boxPanel = new JPanel(new GridLayout(0, 3, 10, 4));

	public CollisionGroupSheet(CollisionGroupsPage page, ActorGroup group)
	{
		this.page = page;
		this.group = group;

		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		JPanel header = new JPanel(new BorderLayout());
		header.setOpaque(false);
		header.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
		header.add(UI.createLabel(new HTML(group.getName()).biggerFont().bold().wrap()), BorderLayout.NORTH);
		header.add(UI.createFadedLabel(HTML.wrap(lang.get("groups.collideswith", group.getName()))), BorderLayout.SOUTH);

		boxPanel.setOpaque(false);
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.setOpaque(false);
		wrapper.add(boxPanel, BorderLayout.NORTH);

		add(header, BorderLayout.NORTH);
		add(UI.createScrollPaneAsNeeded(wrapper), BorderLayout.CENTER);

		refreshCollisionPanel();
	}

	public ActorGroup getGroup()
	{
		return group;
	}

	/**
	 * Rebuilds the boxes for the game's groups as they are now; boxes of groups still there keep
	 * their state.
	 */
	public void refreshCollisionPanel()
	{
		Map<ActorGroup, JCheckBox> old = new LinkedHashMap<>(boxes);
		boxes.clear();
		boxPanel.removeAll();

		List<ActorGroup> groups = new ArrayList<>(page.getGame().getActorGroups().values());
		groups.sort(Comparator.comparingInt(ActorGroup::getID));
		for(ActorGroup other : groups)
		{
			JCheckBox box = new JCheckBox(other.getName());
			box.setOpaque(false);
			box.setForeground(Theme.TEXT_COLOR);
			box.setSelected(old.containsKey(other) && old.get(other).isSelected());
			box.addActionListener(e -> {
				if(box.isSelected())
					page.addedCollisionGroup(group, other);
				else
					page.removedCollisionGroup(group, other);
			});
			boxes.put(other, box);
			boxPanel.add(box);
		}

		boxPanel.revalidate();
		boxPanel.repaint();
	}

	/**
	 * Shows the group as colliding with this sheet's group.
	 */
	public void check(ActorGroup other)
	{
		if(boxes.get(other) instanceof JCheckBox box)
			box.setSelected(true);
	}

	public void uncheck(ActorGroup other)
	{
		if(boxes.get(other) instanceof JCheckBox box)
			box.setSelected(false);
	}

	public boolean isGroupSelected(ActorGroup other)
	{
		return boxes.get(other) instanceof JCheckBox box && box.isSelected();
	}

	/**
	 * Puts the checked groups into the page's model as this group's partners.
	 */
	public void commitChanges()
	{
		if(page.getModel().get(group) instanceof List<ActorGroup> partners)
		{
			partners.clear();
			for(Map.Entry<ActorGroup, JCheckBox> e : boxes.entrySet())
			{
				if(e.getValue().isSelected())
					partners.add(e.getKey());
			}
		}
	}
}
