package callera.sw.app.editors.behavior;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.app.actions.SAction;
import callera.app.center.AbstractResourceChooser;
import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.app.main.ModalManager;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.resource.Resource;
import callera.sw.app.editors.actor.ActorEditorActions;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * The behaviors attached to an actor type or a scene: their list at the side and the attribute
 * sheet of the chosen one. Edits go to a working copy of the attachments; save writes it back.
 */
@SuppressWarnings("serial")
public abstract class AbstractBehaviorPage extends JPanel
{
	private final CalleraDoc doc;
	private final Map<Integer, SnippetInstance> attached;
	private final Map<Integer, SnippetInstance> workingModel = new HashMap<>();
	private final Map<SnippetInstance, SnippetSheet> editors = new HashMap<>();
	private final Snippet.SnippetType type;
	private final SnippetList list;
	private final JPanel sheetPanel = new JPanel(new BorderLayout());
	private final SAction remove;
	private final SAction edit;

	/**
	 * @param attached the attachments of the actor type or scene
	 * @param type the kind of behavior that may be attached
	 */
	protected AbstractBehaviorPage(CalleraDoc doc, Map<Integer, SnippetInstance> attached, EditorSceneModel sceneModel, IActorType actorType, Snippet.SnippetType type)
	{
		this.doc = doc;
		this.attached = attached;
		this.type = type;
		IActorType.copySnippets(attached, workingModel);
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);

		list = new SnippetList(sceneModel, actorType, workingModel, this, true);
		list.setPreferredSize(new Dimension(220, 1));

		ActorEditorActions actions = ActorEditorActions.get();
		SAction add = actions.addSnippetInstance.getCopy().withListener(e -> chooseSnippet());
		remove = actions.removeSnippetInstance.getCopy().withListener(e -> list.removeSelectedSnippet());
		edit = actions.editSnippet.getCopy().withListener(e -> list.openSelectedSnippet());

		JPanel buttons = UI.createButtonPanel();
		buttons.add(new JButton(add));
		buttons.add(new JButton(remove));
		buttons.add(new JButton(edit));

		JPanel side = new JPanel(new BorderLayout());
		side.add(list, BorderLayout.CENTER);
		side.add(buttons, BorderLayout.SOUTH);

		sheetPanel.setOpaque(false);
		add(side, BorderLayout.WEST);
		add(sheetPanel, BorderLayout.CENTER);
		nothingSelected();
	}

	public CalleraDoc getDocument()
	{
		return doc;
	}

	/**
	 * The sheet of each listed attachment.
	 */
	public Map<SnippetInstance, SnippetSheet> getEditors()
	{
		return editors;
	}

	/**
	 * Shows the attachment's sheet, or none for null.
	 */
	public void switchEditor(SnippetInstance instance)
	{
		sheetPanel.removeAll();
		SnippetSheet sheet = instance == null ? null : editors.get(instance);
		if(sheet != null)
		{
			sheetPanel.add(sheet, BorderLayout.CENTER);
		}
		sheetPanel.revalidate();
		sheetPanel.repaint();
	}

	/**
	 * The attachment was taken out: its sheet goes, and the document has changes.
	 */
	public void removeEditor(SnippetInstance instance)
	{
		SnippetSheet sheet = editors.remove(instance);
		if(sheet != null)
		{
			sheet.dispose();
		}
		doc.markAsDirty();
	}

	public void nothingSelected()
	{
		remove.setEnabled(false);
		edit.setEnabled(false);
	}

	public void somethingSelected()
	{
		remove.setEnabled(true);
		edit.setEnabled(true);
	}

	/**
	 * Lets the user choose a behavior of the page's kind and attaches it.
	 */
	private void chooseSnippet()
	{
		Window owner = SwingUtilities.getWindowAncestor(this);
		Snippet chosen;
		ModalManager.preShowDialog();
		try
		{
			AbstractResourceChooser<Snippet> chooser = new AbstractResourceChooser<>(owner, SWResourceTypes.snippet,
				doc.getResource().getProject(), s -> s.getType() == type && !s.isAttachedEvent(), null);
			chosen = chooser.getChosenResource();
			chooser.dispose();
		}
		finally
		{
			ModalManager.postShowDialog();
		}

		if(chosen != null && !workingModel.containsKey(chosen.getID()))
		{
			list.addSnippet(chosen);
			doc.markAsDirty();
		}
	}

	/**
	 * A deleted resource may be a value of a sheet; a deleted behavior goes from the list.
	 */
	public void onDeleteResource(Resource r)
	{
		if(r instanceof Snippet s)
		{
			list.removeSnippetOfType(s);
		}
		for(SnippetSheet sheet : editors.values())
		{
			sheet.onDeleteResource(r);
		}
	}

	/**
	 * Writes the sheets' values and the attachments back, when every sheet is valid.
	 *
	 * @return false when a sheet holds an invalid value (nothing is written then)
	 */
	public boolean save()
	{
		for(SnippetSheet sheet : editors.values())
		{
			if(!sheet.verify())
			{
				return false;
			}
		}
		for(SnippetSheet sheet : editors.values())
		{
			sheet.save();
		}
		IActorType.copySnippets(workingModel, attached);
		return true;
	}

	public void dispose()
	{
		for(SnippetSheet sheet : editors.values())
		{
			sheet.dispose();
		}
		editors.clear();
		list.dispose();
		removeAll();
	}
}
