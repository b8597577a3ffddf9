/*
 * Shows the snippet instances of one actor or scene as a Swing source list, with one category per
 * parent folder, and keeps that view, the shared working map and the parent page's editor sheets
 * in step. The constructor queues `refresh`, which rebuilds the model and list on the event thread
 * from `workingModel`. `internalAdd` creates a sheet, a category and an item for each snippet. The
 * `items` map links list rows back to instances, so selection, removal and icon refresh all
 * resolve through it. `addSnippet` and `removeSnippet` need the queued refresh to have run,
 * because `model` and `sourceList` are created only there.
 */
package callera.sw.app.editors.behavior;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.SWC;
import callera.core.lib.IProject;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * Registers itself as the selection listener of each list it builds, so list clicks reach
 * `sourceListItemSelected`.
 */
@SuppressWarnings("serial")
public final class SnippetList extends JPanel implements 
	SourceListSelectionListener
{
	private static final Logger log = Logger.getLogger(SnippetList.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/*---------------------------------------------------------
	 * Context 
	 *-------------------------------------------------------*/
	
	private EditorSceneModel sceneModel;
	/**
	 * Passed unchanged to every SnippetSheet this list creates.
	 */
	private IActorType actorInstanceType;
	/**
	 * Holds the editor map that this list fills and clears, and gets told which instance to show
	 * and whether anything is selected.
	 */
	private AbstractBehaviorPage parentEditor;

	/**
	 * A modifiable copy of the behavior model.
	 */
	private final Map<Integer, SnippetInstance> workingModel;
	
	
	/*---------------------------------------------------------
	 * Components
	 *-------------------------------------------------------*/

	private SourceListModel model;
	/**
	 * Replaced by a new list on every refresh.
	 */
	private SourceList sourceList;
	/**
	 * Last row reported by selection or set by removal; it is meaningful only while it is a key of
	 * `items`.
	 */
	private SourceListItem selectedValue;
	/**
	 * Holds one category per folder; snippets without a folder are keyed under `def`.
	 */
	private final Map<Folder, SourceListCategory> categories;
	/**
	 * Maps each row to its instance; reverse lookups scan the entries and compare instances with
	 * ==.
	 */
	private final Map<SourceListItem, SnippetInstance> items;
	
	
	/*---------------------------------------------------------
	 * Internal State / Misc
	 *-------------------------------------------------------*/
	
	private final boolean showButtons;
	/**
	 * Overlay drawn on the icons of disabled instances.
	 */
	private final Image slash;
	/**
	 * Fallback folder that gives the category for snippets whose parent folder is null.
	 */
	private final Folder def;
	
	
	/*---------------------------------------------------------
	 * Constructor 
	 *-------------------------------------------------------*/

	public SnippetList
	(	
		EditorSceneModel model,
		IActorType actorInstanceType, 
		Map<Integer, SnippetInstance> workingModel, 
		AbstractBehaviorPage parent,
		boolean showButtons
	)
	{
		IProject project = parent.getDocument().getResource().getProject();
		
		// Converted to a buffered image once so `createIcon` can draw it onto every disabled icon.
		ImageIcon icon = IconLoader.loadIcon("res/common/slash.png");
		slash = ImageUtil.getBufferedImage(icon.getImage());
		
		categories = new HashMap<>();
		items = new HashMap<>();
		def = Folder.createNewFolder(project, lang.get("globals.default"), 
				"", SWResourceTypes.snippet, -2);
		
		this.sceneModel = model;
		this.actorInstanceType = actorInstanceType;
		this.parentEditor = parent;
		this.workingModel = workingModel;
		this.showButtons = showButtons;
		
		setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
		
		// The Delete key, while this panel has focus, removes the selected snippet.
		registerKeyboardAction
		(
			new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					removeSelectedSnippet();
				}
			}, 
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), 
			WHEN_FOCUSED
		);
		
		// Only queued here, so the list is still empty and `sourceList` still null when the
		// constructor returns.
		refresh();
	}
	
	public void dispose()
	{
		removeAll();
		
		sceneModel = null;
		actorInstanceType = null;
		parentEditor = null;
		
		model = null;
		// Relies on a refresh having already created `sourceList`.
		sourceList.dispose();
		sourceList = null;
		selectedValue = null;
		categories.clear();
		items.clear();
	}
	
	public void refreshItem(SnippetInstance snippet)
	{
		// Matches by identity and stops at the first row; an instance that is not shown is
		// ignored.
		for (Map.Entry<SourceListItem, SnippetInstance> entry : items.entrySet()) 
		{
			if (entry.getValue() == snippet)
			{
				SourceListItem item = entry.getKey();
				// Rebuilds the icon so a changed enabled flag adds or drops the slash overlay.
				item.setIcon(createIcon(snippet));
				return;
			}
		}
	}
	
	/**
	 * Completely refreshes the snippet list.
	 */
	public void refresh()
	{
		final SnippetList thisRef = this;
		
		SwingUtilities.invokeLater
		(
			() ->
			{
				// Each refresh discards the old component and builds a fresh model and list rather
				// than editing the old ones.
				removeAll();
				
				model = new SourceListModel();
				sourceList = UI.createSourceList(model);
				sourceList.addSourceListSelectionListener(thisRef);
				setLayout(new BorderLayout());
				add(sourceList.getComponent(), BorderLayout.CENTER);
				items.clear();
				categories.clear();
				// Sheets are recreated by `internalAdd` for every snippet that stays listed.
				parentEditor.getEditors().clear();
				
				ArrayList<SnippetInstance> snippets = new ArrayList<SnippetInstance>(workingModel.values());

				// The filter below only hides entries from the view; `workingModel` keeps them.
				for (int i = 0; i < snippets.size(); i++)
				{
					SnippetInstance s = snippets.get(i);
					if (s == null || null == s.getSnippet() ||
							null == s.getSnippet().getGame().getResource(Snippet.class, s.getSnippet().getID()))
					{
						log.debug("removing null snippet");
						// `i--` makes the next pass read the element that shifted into slot i.
						snippets.remove(i--);
					}
					else if (parentEditor.getClass().getSimpleName().equals("SceneBehaviorPage"))
					{
						if (s.getSnippet().getType() != SWSnippetType.SCENE)
						{
							log.debug("removing non-scene snippet from scene");
							snippets.remove(i--);
						}
					}
					else if (parentEditor.getClass().getSimpleName().equals("BehaviorPage"))
					{
						if (s.getSnippet().getType() != SWSnippetType.ACTOR)
						{
							log.debug("removing non-actor snippet from actor");
							snippets.remove(i--);
						}
					}
				}

				// Sorting before insertion fixes the order in which categories are first added to
				// the model.
				Collections.sort(snippets, SnippetInstance.categoryNameComparator);
				
				for (SnippetInstance s : snippets)
				{
					internalAdd(s);
				}

				refreshButtonStates();
				setButtonStates();
				// Passes null when `selectedValue` is not one of the rebuilt rows.
				parentEditor.switchEditor(items.get(selectedValue));
				repaint();
			}
		);
	}

	private SourceListItem internalAdd(SnippetInstance s)
	{
		// Same validity check as in `refresh`; a null return tells `addSnippet` that no row was
		// made.
		if (s == null || null == s.getSnippet() ||
				null == s.getSnippet().getGame().getResource(Snippet.class, s.getSnippet().getID()))
		{
			return null;
		}
		
		/*
		 * Attached event snippets are not shown in snippet lists.
		 */
		if (s.getSnippet().isAttachedEvent())
		{
			return null;
		}
				
		// The sheet is registered under the instance, which is the key `removeEditor` and
		// `switchEditor` use.
		parentEditor.getEditors().put(
				s,
				new SnippetSheet(
						this,
						MainWindow.get(),
						parentEditor.getDocument(), 
						s,
						workingModel,
						sceneModel,
						actorInstanceType,
						showButtons,
						false));

		
		Folder f = s.getSnippet().getParentFolder();
		SourceListCategory category = categories.get(f);
		
		// A folderless snippet uses `def`; for example, two such snippets share one default
		// category.
		if(f == null)
		{
			f = def;
			category = categories.get(f);
		}
		if(category == null)
		{
			category = new SourceListCategory(f.getName());
			categories.put(f, category);
			// A category enters the model only when its first snippet is added, so empty
			// categories are never created here.
			model.addCategory(category);
		}

		SourceListItem sourceListItem = createItem(s);
		items.put(sourceListItem, s);
		model.addItemToCategory(sourceListItem, category);
		
		return sourceListItem;
	}
	
	public ImageIcon createIcon(SnippetInstance s)
	{
		Image img = s.getSnippet().getIcon();
		
		if(img == null)
		{
			img = IconLoader.loadIcon("res/snippet/icon.png").getImage();
		}
	
		// Shrinks the image to 16 pixels so it fits the 16x16 ARGB canvas drawn at the origin.
		img = ImageUtil.downsize(img, 16);
		
		BufferedImage bufferedImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufferedImage.createGraphics();
		g.drawImage(img, 0, 0, null);
		
		if (!s.isEnabled())
		{
			g.drawImage(slash, 0, 0, null);
		}
		
		g.dispose();
		
		return new ImageIcon(bufferedImage);
	}

	public SourceListItem createItem(SnippetInstance s)
	{
		return new SourceListItem(s.getSnippet().getName(), createIcon(s));
	}
	
	public SourceListModel getSnippetListModel()
	{
		return model;
	}

	public SnippetInstance getSelectedValue()
	{
		if (selectedValue == null)
		{
			return null;
		}
		
		return items.get(selectedValue);
	}

	public void addSnippet(Snippet s)
	{
		// Duplicates are found by display name, and a match selects the existing row instead of
		// adding one.
		for(SourceListCategory c : model.getCategories())
		{
			for(SourceListItem item : c.getItems())
			{
				if(item.getText().equals(s.getName()))
				{
					log.debug(s.getName() + " is already attached to actor/scene.");
					sourceList.setSelectedItem(item);
					return;
				}
			}
		}

		log.debug("Adding " + s.getName() + " to actor/scene.");
		
		int ID = s.getID();

		SnippetInstance snip = new SnippetInstance(s);
		// Keyed by snippet ID, so this replaces any instance already stored under that ID.
		workingModel.put(ID, snip);
		
		SourceListItem item = internalAdd(snip);
		sourceList.setSelectedItem(item);
	}

	public void removeSnippetOfType(Snippet s) {

		SnippetInstance toRemove = null;
		SnippetInstance snip;

		// Only the first instance with a matching class name, in map iteration order, is removed.
		for (Iterator<SnippetInstance> iter = workingModel.values().iterator(); iter
				.hasNext();) {

			snip = iter.next();

			if (snip != null && snip.getSnippet() != null
					&& s.getClassName().equals(snip.getSnippet().getClassName())) {
				toRemove = snip;
				break;
			}
		}

		if (toRemove != null) {
			removeSnippet(toRemove);
		}
	}
	
	public void removeSnippet(SnippetInstance s)
	{
		Map.Entry<Integer, SnippetInstance> snip;
		
		// Drops every key whose value equals s, not just the first.
		for (Iterator<Map.Entry<Integer, SnippetInstance>> iter = workingModel.entrySet().iterator(); iter.hasNext();) 
		{
			snip = iter.next();

			if (s.equals(snip.getValue())) 
			{
				iter.remove();
			}
		}		

		// The row removed is that of s, which becomes the selection until the rows are reselected.
		SourceListItem row = null;
		for (Map.Entry<SourceListItem, SnippetInstance> e : items.entrySet()) if (e.getValue() == s) row = e.getKey();
		// An instance with no row, such as an attached event, leaves the map changed but the list
		// and editors untouched.
		if (row == null)
		{
			return;
		}
		// Points the selection at the doomed row so `getSelectedValue` returns s for the folder
		// lookup below.
		selectedValue = row;
		Snippet snip2 = getSelectedValue().getSnippet();
		SourceListItem toRemove = selectedValue;
		// Uses the same folder-or-`def` rule as `internalAdd` to find the row's category.
		SourceListCategory cat = categories.get(snip2.getParentFolder());
		if(cat == null)
		{
			cat = categories.get(def);
		}
		if(cat != null)
		{
			model.removeItemFromCategory(selectedValue, cat);
		}
		parentEditor.removeEditor(s);
		// Empties the category out of both the model and the map so an empty header never remains.
		if(cat != null && cat.getItemCount() == 0)
		{
			if(cat == categories.get(def))
			{
				categories.remove(def);
			}
			else
			{
				categories.remove(snip2.getParentFolder());
			}
			model.removeCategory(cat);
		}
		items.remove(toRemove);			
		
		refreshButtonStates();
		setButtonStates();
		// `getSelectedValue` resolves through `items`, so the removed row now yields null unless
		// selection has moved to a remaining row.
		parentEditor.switchEditor(getSelectedValue());
	}

	public void removeSelectedSnippet()
	{
		SnippetInstance selected = getSelectedValue();
		
		if (selected == null)
		{
			return;
		}
		
		removeSnippet(selected);
	}
	
	public void openSelectedSnippet ()
	{
		SnippetInstance snip = getSelectedValue();
		// Requires a selection; with none, `snip` is null.
		SWC.get(Workspace.class).openResource(snip.getSnippet(), false);
	}
	
	public void refreshButtonStates()
	{
		// Reads the selection of the list widget itself rather than `selectedValue`.
		if(items.isEmpty() || sourceList.getSelectedItem() == null)
		{
			parentEditor.nothingSelected();
		}
		
		else
		{
			parentEditor.somethingSelected();
		}
	}
	
	private void setButtonStates()
	{
		if(!items.isEmpty())
		{
			// Because empty categories are always removed, the first category holds an item
			// whenever `items` is non-empty.
			sourceList.setSelectedItem(model.getCategories().get(0).getItems().get(0));
		}
		
		else
		{
			selectedValue = null;
		}
	}

	public void sourceListItemSelected(SourceListItem item)
	{
		// Records the row first so `getSelectedValue` in the calls below resolves the new
		// instance.
		selectedValue = item;
		
		refreshButtonStates();
		parentEditor.switchEditor(getSelectedValue());
	}
}
