/*
 * Keeps one ShapePane per animation of the sprite, keyed by the animation object. The panes sit in
 * a CardLayout whose card names are the animations' identity hash codes, and the side list chooses
 * which card shows. refresh rebuilds the cards and the list from the sprite and reuses existing
 * panes, so their selection and fields survive. ActorTab calls it before showing this page, and
 * AppearancePage calls it after adding or removing animations.
 */
package callera.sw.app.editors.actor.collision;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * The actor editor's page of collision shapes: the sprite's animations at the side, and the shape
 * editor of the chosen one. Every animation has its editor from the start.
 */
@SuppressWarnings("serial")
public class CollisionPage extends JPanel
{
	private final ActorTab tab;
	private final EditableSprite sprite;
	/**
	 * Kept in insertion order; refresh drops the entries of animations the sprite no longer has.
	 */
	private final Map<EditableAnimation, ShapePane> editors = new LinkedHashMap<>();
	private final JList<EditableAnimation> list = new JList<>();
	private final JPanel cards = new JPanel(new CardLayout());

	public CollisionPage(ActorTab tab, EditableSprite sprite)
	{
		this.tab = tab;
		this.sprite = sprite;
		setLayout(new BorderLayout());

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(l, value instanceof EditableAnimation a ? a.getName() : value, index, isSelected, cellHasFocus);
			}
		});
		// Reacts to every selection event, adjusting or not, updating the pane before its card is
		// shown.
		list.addListSelectionListener(e -> showSelected());

		JPanel side = new JPanel(new BorderLayout());
		side.setPreferredSize(new Dimension(180, 1));
		side.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		side.add(UI.createScrollPane(list), BorderLayout.CENTER);

		add(side, BorderLayout.WEST);
		add(cards, BorderLayout.CENTER);
		refresh();
	}

	/**
	 * The shape editor of each animation of the sprite.
	 */
	public Map<EditableAnimation, ShapePane> getEditors()
	{
		return editors;
	}

	public void setDirty()
	{
		if(tab != null && tab.getDocument() != null)
		{
			tab.getDocument().markAsDirty();
		}
	}

	/**
	 * Follows the sprite's animations: editors for new ones, none for removed ones.
	 */
	public void refresh()
	{
		EditableAnimation selected = list.getSelectedValue();
		// Drops the panes of removed animations before the cards are rebuilt from the remaining
		// ones.
		editors.keySet().retainAll(sprite.getAnimations());
		cards.removeAll();
		for(EditableAnimation a : sprite.getAnimations())
		{
			ShapePane pane = editors.computeIfAbsent(a, anim -> new ShapePane(this, anim));
			pane.getPreviewPanel().setAnimationName(a.getName());
			// The card name is the same identity hash code that showSelected uses to find it.
			cards.add(pane, String.valueOf(System.identityHashCode(a)));
		}
		list.setListData(sprite.getAnimations().toArray(new EditableAnimation[0]));
		// The earlier selection is kept if it still has an editor; otherwise the first row is
		// selected.
		if(selected != null && editors.containsKey(selected))
		{
			list.setSelectedValue(selected, true);
		}
		else if(!editors.isEmpty())
		{
			list.setSelectedIndex(0);
		}
		// Called directly so the shown card follows even when the selection itself did not change.
		showSelected();
		revalidate();
		repaint();
	}

	private void showSelected()
	{
		EditableAnimation a = list.getSelectedValue();
		if(a != null)
		{
			// Never null here: refresh puts an editor for every animation it lists.
			editors.get(a).update();
			((CardLayout) cards.getLayout()).show(cards, String.valueOf(System.identityHashCode(a)));
		}
	}
}
