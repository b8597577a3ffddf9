/*
 * Edits which actor groups collide with each other in a game's settings. A list of groups on the
 * right chooses which group's sheet fills the scrollable centre, and the buttons in the title bar
 * create or delete groups. The page keeps its own symmetric map of who collides with whom,
 * alongside the per-group sheets. Changes reach the game only when save() runs: it commits every
 * sheet, rebuilds the game's groups from the map's keys, then rebuilds the collision pairs from
 * what each sheet has selected.
 */
package callera.sw.app.editors.game.cgroups;

import com.jidesoft.swing.DefaultOverlayable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.app.actions.SAction;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.lists.create.CreateNewListener;
import callera.app.lists.create.CreateNewPanel;
import callera.app.lists.create.DeleteListener;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.app.notice.GroupEvent;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.game.CollisionGroup;
import callera.sw.core.lib.game.Game;

@SuppressWarnings("serial")
public final class CollisionGroupsPage extends JPanel implements CreateNewListener, DeleteListener, GameSettingsPage
{
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Not final because the inner TitlePanel constructor assigns it while this page's constructor
	 * is still running.
	 */
	private CapsuleButton createGroup;
	private CapsuleButton removeGroup;
	
	private final Game game;
	
	/**
	 * One collision sheet per actor group, looked up by the group and exposed through
	 * getEditors().
	 */
	private final HashMap<ActorGroup, CollisionGroupSheet> editors;
	private final CollisionGroupTree list;

	private final JPanel mainPanel;
	private final JScrollPane scroller;
	
	/*
	 * What is currently displayed in the interface: each actor group mapped to the groups it collides with.
	 */
	private final HashMap<ActorGroup, ArrayList<ActorGroup>> model;

	public CollisionGroupsPage(Game game)
	{
		this.game = game;
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);
		add(new TitlePanel(), BorderLayout.NORTH);

		editors = new HashMap<ActorGroup, CollisionGroupSheet>();
		
		model = new HashMap<ActorGroup, ArrayList<ActorGroup>>();
		
		// Seeds an empty collision list for every group, so the pair loop below can add to both
		// ends of a pair without null checks.
		for(ActorGroup g : game.getActorGroups().values())
		{
			ArrayList<ActorGroup> list = new ArrayList<ActorGroup>();
			model.put(g, list);
		}
		
		list = new CollisionGroupTree(this);
		
		for(CollisionGroup c : game.getCollisionGroups())
		{
			// Each stored pair is entered in both directions, so model stays symmetric: pair (A,
			// B) gives model[A] = [B] and model[B] = [A]. The sheets of both groups are ticked in
			// the same way.
			ActorGroup g1 = game.getActorGroups().get(c.getGroup1());
			ActorGroup g2 = game.getActorGroups().get(c.getGroup2());
			model.get(g1).add(g2);
			model.get(g2).add(g1);
			
			// Dereferences the sheet of both groups without a check, so a sheet must already exist
			// in editors for every group named in a collision pair once the tree has been built.
			editors.get(g1).check(g2);
			editors.get(g2).check(g1);
		}
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(Theme.LIGHT_BG_COLOR);
		wrapper.add(list, BorderLayout.LINE_END);
		
		scroller = UI.createScrollPane(mainPanel);
		wrapper.add(scroller, BorderLayout.CENTER);
		add(wrapper, BorderLayout.CENTER);
	}
	
	@Override
	public void addAddon(String metadata)
	{
		ActorGroup a;
		
		// Keeps the modal bookkeeping balanced: postShowDialog runs even if the dialog throws. A
		// null result means no group was created, and nothing changes.
		ModalManager.preShowDialog();
		try
		{
			a = new CollisionGroupDialog(MainWindow.get(), game).getResult();
		}
		
		finally
		{
			ModalManager.postShowDialog();	
		}
		
		if(a != null)
		{
			game.addGroup(a);
			list.internalAdd(a);
			
			switchEditor(a);
			
			// The new group starts with no collisions. Every existing sheet is then rebuilt so it
			// can offer the new group as a choice.
			model.put(a, new ArrayList<ActorGroup>());

			//Refresh entire editor panel. Beyond repaint / revalidate.
			for(CollisionGroupSheet s : editors.values())
			{
				s.refreshCollisionPanel();
			}
		}
	}
	
	@Override
	public void delete(Object item)
	{
		// Nothing is removed unless the user confirms. The item is cast to ActorGroup, so any
		// other type fails here.
		if(Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", new String[]{ ((ActorGroup) item).getName()}), "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
		{
			list.removeItem((ActorGroup)item);
			game.removeGroup((ActorGroup)item);
			
			//Refresh entire editor panel. Beyond repaint / revalidate.
			for(CollisionGroupSheet s : editors.values())
			{
				s.refreshCollisionPanel();	
			}
			
			// Drops the group as a key and also from every other group's list, keeping model
			// symmetric. In the loop, the local list shadows the tree field.
			model.remove(item);
			
			for(ArrayList<ActorGroup> list : model.values())
			{
				list.remove(item);
			}
		}
	}
	
	private final class TitlePanel extends FlatPaintPanel
	{
		public TitlePanel()
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			
			JLabel title = UI.createTitleLabel(lang.get("library.cgroups"));
			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(0.5f);
			add(title);
			
			add(Box.createHorizontalGlue());
			
			createGroup = new CapsuleButton();
			createGroup.useGreenTheme();
			createGroup.setAction(new SAction("library.menu.create"));
			createGroup.addActionListener(e -> { addAddon(""); });
			createGroup.setAlignmentY(0.5f);
			add(createGroup);
			add(Box.createHorizontalStrut(10));
			
			removeGroup = new CapsuleButton();
			removeGroup.useRedTheme();
			removeGroup.setAction(new SAction("library.menu.delete"));
			removeGroup.addActionListener(e -> { delete(list.getSelectedValue()); });
			removeGroup.setAlignmentY(0.5f);
			add(removeGroup);
			
			add(Box.createHorizontalStrut(10));
			
			CapsuleButton help = new CapsuleButton(lang.get("groups.help"));
			help.addActionListener(e -> { App.showWebpage("https://www.callera.com/help/view/collisions-and-groups/"); });
			help.setAlignmentY(0.5f);
			add(help);
			
			add(Box.createHorizontalStrut(10));
		}
	}
	
	public HashMap<ActorGroup, CollisionGroupSheet> getEditors()
	{
		return editors;
	}
	
	public void switchEditor(ActorGroup a)
	{
		// Clears the centre first, so exactly one view is shown: the default panel when a is null,
		// otherwise the sheet of a.
		mainPanel.removeAll();
		
		if(a == null)
		{
			setDefaultPanel();
		}
		
		else
		{
			mainPanel.add(editors.get(a), BorderLayout.CENTER);
			mainPanel.revalidate();
			mainPanel.repaint();
		}
		
		revalidate();
	}
	
	public CollisionGroupSheet getCurrentEditor()
	{
		// Returns null when nothing is selected or the selected group has no sheet.
		return editors.get(list.getSelectedValue());
	}
	
	public Game getGame()
	{
		return game;
	}
	
	@Override
	public void save()
	{
		// Sheets commit before the rebuild, so their selections are current when
		// saveCollisionPairs reads them.
		for(CollisionGroupSheet s : editors.values())
		{
			s.commitChanges();
		}
		
		saveGroups();
		saveCollisionPairs();
	}
	
	private void saveGroups()
	{
		// Rebuilds the game's groups from model's keys, so groups deleted on this page disappear
		// from the game.
		game.clearGroups();
		
		for(ActorGroup group : model.keySet())
        {
        	game.addGroup(group);
        }
		
		//Make sure actor types are assigned to a group already present. 
		for(IActorType type : game.getResources(IActorType.class))
		{
			// An actor type whose group id is not among the rebuilt groups is moved to the default
			// actor group, so no type points at a removed group.
			if(!game.getActorGroups().containsKey(type.getGroupID()))
			{
				//Otherwise fall back to the default actor group.
				type.setGroupID(ActorGroup.ACTOR_GROUP.getID());
			}
		}
		
		//Remove collision groups that refer to groups no longer present
		game.cleanupCollisionGroups();
		
		// Tells the rest of the workspace that groups have changed.
		GroupEvent evt = new GroupEvent();
		SWC.get(Workspace.class).broadcastEvent(evt);
	}
	
	private void saveCollisionPairs()
    {
        // Collision pairs are rebuilt from scratch. Each sheet contributes one pair for each group
        // it has selected, going through model's keys.
        game.clearCollisionGroups();

        for(CollisionGroupSheet sheet: editors.values())
        {
        	for(ActorGroup g : model.keySet())
        	{
        		if(sheet.isGroupSelected(g))
        		{
        			CollisionGroup group = new CollisionGroup(sheet.getGroup().getID(), g.getID());
                    // When sheets A and B select each other, the same collision is reached twice,
                    // once from each side. Pairs the game already reports containing are skipped.
                    if(!game.containsCollisionGroup(group))
                    {
                    	game.addCollisionGroup(group);
                    }
        		}
            }
        }
    }
	
	public void refreshList()
	{
		// list is null only before the constructor assigns it, so calls that arrive during
		// construction are ignored.
		if(list == null)
		{
			return;
		}
		
		list.refresh();
		
	}
	
	private void setDefaultPanel()
	{
		// Shown when no group is selected. The prompt panel gets this page as its create listener,
		// so acting on it goes through addAddon.
		CreateNewPanel label = new CreateNewPanel(this, HTML.wrap(lang.get("groups.none")));
		label.setPreferredSize(new Dimension(450, 80));
		label.setLabelFont(SWC.get(Fonts.class).getTitleBoldFont());

		DefaultOverlayable overlay = new DefaultOverlayable(new JLabel());
		overlay.addOverlayComponent(label);
		overlay.setBackground(Theme.EDITOR_BG_COLOR);
		overlay.setBorder(BorderFactory.createEmptyBorder());
		
		mainPanel.add(overlay, BorderLayout.CENTER);
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Only enables or disables the remove button. Selecting nothing through nothingSelected always
	 * disables it.
	 */
	public void somethingSelected(boolean flag)
	{
		removeGroup.setEnabled(flag);
	}
	
	public void nothingSelected()
	{
		removeGroup.setEnabled(false);
	}

	public void addedCollisionGroup(ActorGroup g1, ActorGroup g2)
	{
		// Updates only the two sheets, symmetrically. Neither model nor the game changes until
		// save.
		editors.get(g1).check(g2);
		editors.get(g2).check(g1);
	}

	public void removedCollisionGroup(ActorGroup g1, ActorGroup g2)
	{
		editors.get(g1).uncheck(g2);
		editors.get(g2).uncheck(g1);
	}

	public HashMap<ActorGroup, ArrayList<ActorGroup>> getModel()
	{
		return model;
	}
	
	@Override
	public void refresh(GameSettingsDialog settings)
	{		
	}
	
	@Override
	public void reset()
	{			
	}
}
