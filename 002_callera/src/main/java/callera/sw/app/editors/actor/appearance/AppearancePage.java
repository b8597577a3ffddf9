/*
 * Lists the sprite's animations and keeps one AnimationPane, for the selected animation, in the
 * center. Changing the selection saves and disposes the old pane before building the new one, so
 * edits reach their animation before it is left. Adding, duplicating and removing change the
 * sprite directly, flag it with markAsMustWrite, refresh the collision page so its per-animation
 * editors follow, mark the document dirty and reload the list. ActorTab calls save when flushing
 * and dispose when closing.
 */
package callera.sw.app.editors.actor.appearance;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import callera.app.actions.SAction;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.api.Choice;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.actor.ActorTab;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.app.editors.actor.collision.CollisionPage;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * The actor editor's appearance: the sprite's animations at the side (add, remove, duplicate,
 * make default) and the editor of the chosen one.
 */
@SuppressWarnings("serial")
public class AppearancePage extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final ActorTab tab;
	private final EditableSprite sprite;
	private final CollisionPage collisionPage;
	private final JList<EditableAnimation> list = new JList<>();
	private final JPanel center = new JPanel(new BorderLayout());
	/**
	 * The pane of the selected animation; null when nothing is selected or after dispose.
	 */
	private AnimationPane current;

	public AppearancePage(ActorTab tab, EditableSprite sprite, CollisionPage collisionPage)
	{
		this.tab = tab;
		this.sprite = sprite;
		this.collisionPage = collisionPage;
		setLayout(new BorderLayout());

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				EditableAnimation a = (EditableAnimation) value;
				// The default animation's row text comes from "sprite.anim.default" filled with
				// its name. The icon is the first frame passed through ImageUtil.downsize with 32;
				// an animation without frames gets no icon.
				super.getListCellRendererComponent(l, a.getID() == sprite.getDefaultAnimation() ? lang.get("sprite.anim.default", a.getName()) : a.getName(), index, isSelected, cellHasFocus);
				Image img = a.getNumFrames() > 0 ? a.getImage(0) : null;
				setIcon(img == null ? null : new ImageIcon(ImageUtil.downsize(img, 32)));
				return this;
			}
		});
		list.addListSelectionListener(e ->
		{
			// Waits until the selection settles, so a drag across rows does not rebuild the pane
			// at each step.
			if(!e.getValueIsAdjusting())
			{
				showSelected();
			}
		});

		SpriteEditorActions actions = SpriteEditorActions.get();
		JPanel buttons = UI.createButtonPanel();
		// One above the other: the four buttons do not fit the side's width in a row.
		buttons.setLayout(new GridLayout(0, 1));
		// Each button gets a copy of the shared action, so this page's listener stays on its own
		// buttons.
		buttons.add(new JButton(actions.addAnimation.getCopy().withListener(e -> addAnimation())));
		buttons.add(new JButton(actions.duplicateAnimation.getCopy().withListener(e -> duplicateAnimation())));
		buttons.add(new JButton(actions.removeAnimation.getCopy().withListener(e -> removeAnimation())));
		buttons.add(new JButton(actions.setDefaultAnimation.getCopy().withListener(e -> setDefault())));

		JPanel side = new JPanel(new BorderLayout());
		// The height of 1 is ignored by BorderLayout, which stretches the west side to full
		// height; only the width of 200 counts.
		side.setPreferredSize(new Dimension(200, 1));
		side.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		side.add(UI.createScrollPane(list), BorderLayout.CENTER);
		side.add(buttons, BorderLayout.SOUTH);

		add(side, BorderLayout.WEST);
		add(center, BorderLayout.CENTER);
		refreshList(null);
	}

	public CalleraDoc getDocument()
	{
		return tab.getDocument();
	}

	public void setDirty()
	{
		if(tab != null && tab.getDocument() != null)
		{
			tab.getDocument().markAsDirty();
		}
	}

	/**
	 * Shows the animation's row anew (its name or first frame changed).
	 */
	public void repaintListItem(EditableAnimation animation)
	{
		list.repaint();
	}

	/**
	 * Writes the open animation's fields into it.
	 */
	public void save()
	{
		if(current != null)
		{
			current.save();
		}
	}

	public void dispose()
	{
		if(current != null)
		{
			current.dispose();
			current = null;
		}
		removeAll();
	}

	private void refreshList(EditableAnimation select)
	{
		// The given animation is selected when there is one, otherwise the first row. With no rows
		// nothing can be selected, so showSelected is called here to empty the center and drop the
		// old pane.
		list.setListData(sprite.getAnimations().toArray(new EditableAnimation[0]));
		if(select != null)
		{
			list.setSelectedValue(select, true);
		}
		else if(list.getModel().getSize() > 0)
		{
			list.setSelectedIndex(0);
		}
		else
		{
			showSelected();
		}
	}

	private void showSelected()
	{
		// The old pane is saved before it is disposed, so its unsaved fields are written into its
		// animation even when the user switches away.
		EditableAnimation a = list.getSelectedValue();
		if(current != null)
		{
			current.save();
			current.dispose();
			current = null;
		}
		center.removeAll();
		if(a != null)
		{
			center.add(current = new AnimationPane(this, collisionPage, a, sprite), BorderLayout.CENTER);
		}
		center.revalidate();
		center.repaint();
	}

	private int nextAnimationID()
	{
		// One above the highest ID in use, or 0 for an empty sprite; for example, IDs 0 and 3 give
		// 4. Gaps are not reused.
		int next = 0;
		for(EditableAnimation a : sprite.getAnimations())
		{
			next = Math.max(next, a.getID() + 1);
		}
		return next;
	}

	private String unusedName(String base)
	{
		// Appends a number from 2 upward until the sprite has no animation of that name: with
		// "Walk" taken the result is "Walk 2", then "Walk 3". A free base name comes back
		// unchanged.
		String name = base;
		for(int i = 2; sprite.doesNameExist(name); i++)
		{
			name = base + " " + i;
		}
		return name;
	}

	private void addAnimation()
	{
		EditableAnimation a = new EditableAnimation(sprite.getGame(), sprite.getID(), nextAnimationID(), unusedName(lang.get("sprite.anim.newname")));
		added(a);
	}

	private void duplicateAnimation()
	{
		EditableAnimation original = list.getSelectedValue();
		if(original != null)
		{
			// Saves first, so edits still open in the pane are in the original before it is
			// copied.
			save();
			EditableAnimation a = new EditableAnimation(sprite.getGame(), sprite.getID(), nextAnimationID(), original.getName());
			a.setTo(original);
			// Renamed after setTo, so the copy ends up with the unused name whatever setTo copied.
			a.setName(unusedName(original.getName()));
			added(a);
		}
	}

	private void added(EditableAnimation a)
	{
		// Checked before adding: on an empty sprite the new animation becomes the default.
		if(sprite.getAnimations().isEmpty())
		{
			sprite.setDefaultAnimation(a.getID());
		}
		sprite.addAnimation(a);
		sprite.markAsMustWrite();
		// Gives the collision page an editor for the new animation.
		collisionPage.refresh();
		setDirty();
		refreshList(a);
	}

	private void removeAnimation()
	{
		EditableAnimation a = list.getSelectedValue();
		// Nothing happens unless a row is selected and the prompt returns YES.
		if(a == null || Prompt.showYesNoPrompt(lang.get("globals.confirmdelete", a.getName()), "", lang.get("globals.remove"), lang.get("globals.noremove")) != Choice.YES)
		{
			return;
		}
		// The pane is disposed without saving, since its animation is being removed.
		if(current != null)
		{
			current.dispose();
			current = null;
		}
		sprite.getAnimations().remove(a);
		// When the default is removed, the first remaining animation in iteration order becomes
		// the default. When none remain, the default ID is left as it was.
		if(sprite.getDefaultAnimation() == a.getID() && !sprite.getAnimations().isEmpty())
		{
			sprite.setDefaultAnimation(sprite.getAnimations().iterator().next().getID());
		}
		sprite.markAsMustWrite();
		collisionPage.refresh();
		setDirty();
		refreshList(null);
	}

	private void setDefault()
	{
		EditableAnimation a = list.getSelectedValue();
		// Only a different animation changes anything, so choosing the current default leaves the
		// document clean.
		if(a != null && a.getID() != sprite.getDefaultAnimation())
		{
			sprite.setDefaultAnimation(a.getID());
			setDirty();
			list.repaint();
		}
	}
}
