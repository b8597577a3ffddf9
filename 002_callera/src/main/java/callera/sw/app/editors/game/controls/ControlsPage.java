/*
 * A page of the game settings dialog that shows one ControlItem card per IControl of the game in a
 * wrapping flow, with a create panel last, between a title bar and an explanation bar. The cards
 * are tracked in items. addAddon appends a card, a card's close image leads to delete, and both
 * then call save, as does the apply button. save brings the game's resources in line with the
 * cards: it removes controls whose name no card holds and adds cards whose ID the game lacks.
 * Cards call containsKey and setEnabledButton while their names are edited.
 */
package callera.sw.app.editors.game.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.app.actions.SAction;
import callera.app.comp.CapsuleButton;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.ModifiedFlowLayout;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.lists.create.CreateNewListener;
import callera.app.lists.create.CreateNewPanel;
import callera.app.lists.create.DeleteListener;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.core.api.Choice;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.GameSettingsPage;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.input.IControl;

@SuppressWarnings("serial")
public final class ControlsPage extends JPanel implements GameSettingsPage, CreateNewListener, DeleteListener
{
    private static final LanguagePack lang = LanguagePack.get();
    
    /**
     * Unordered, so save and clearAll visit cards in no set order; on-screen order comes from
     * mainPanel.
     */
    private final HashSet<ControlItem> items = new HashSet<>();
    
    private CapsuleButton apply;
    
    /**
     * Counter used only to form default names, not resource IDs; it only increases while the page
     * lives.
     */
    private int nextID = 0;
    
    private final Game game;
    
    private final JScrollPane scroller;
    private final JPanel mainPanel;
    
    private final CreateNewPanel newPanel;

    public ControlsPage(Game game)
    {
        super();
    
        this.game = game;
        
        mainPanel = new JPanel();
        mainPanel.setLayout(new ModifiedFlowLayout(FlowLayout.LEFT, 10, 10));
        mainPanel.setBackground(Theme.EDITOR_BG_COLOR);
        
        scroller = UI.createScrollPane(mainPanel);
        mainPanel.revalidate();
        scroller.revalidate();
        
        setLayout(new BorderLayout());
        setBackground(Theme.BG_COLOR);
        
        // setEnabledButton uses apply, which only TitlePanel's constructor assigns, and the title
        // bar is built here before any card is created.
        add(new TitlePanel(), BorderLayout.NORTH);
        add(new ExplanationPanel(), BorderLayout.SOUTH);
        add(scroller, BorderLayout.CENTER);
        
        for(IControl control : game.getResources(IControl.class))
        {
            // Each card takes the control's name, its key list as returned and its ID.
            ControlItem item = new ControlItem(this, control.getName(), control.getKeys(), control.getID());
            mainPanel.add(item);
            items.add(item);
        }
        
        newPanel = new CreateNewPanel(this, lang.get("input.create"));
        mainPanel.add(newPanel);
        
        // Moving over the page background or the create panel clears the hover state of every
        // card.
        mainPanel.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                clearAll();
            }
        });
        
        newPanel.addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                clearAll();
            }
        });
    }
    
    public void clearAll()
    {
        for(ControlItem item : items)
        {
            item.clear();
        }
    }
    
    /**
     * Exact name comparison across all cards, including the card that asks.
     */
    public boolean containsKey(String key)
    {
        for(ControlItem item : items)
        {
            if(item.getKeyName().equals(key))
            {
                return true;
            }
        }
        
        return false;
    }
    
    public String getNextControlName()
    {
        String nextName;
        
        // Tries numbered names until one is not a game resource. Example: with nextID 0 and the
        // name for 0 already taken, it returns the name for 1 and leaves nextID at 2.
        do
        {
            nextName = lang.get("input.newname", new String[] { String.valueOf(nextID) });
            nextID++;
        }
        while(game.hasResourceWithName(IControl.class, nextName));
        
        return nextName;
    }
    
    public Game getGame()
    {
        return game;
    }
    
    @Override
    public void addAddon(String metadata)
    {
        // The create panel is removed and added back after the new card so it stays last in the
        // flow.
        mainPanel.remove(newPanel);
        
        String newName = getNextControlName();
        ArrayList<Integer> keys = new ArrayList<Integer>();
        // A new control starts with a single key, A, so its key list is never empty.
        keys.add(KeyEvent.VK_A);
        
        ControlItem item = new ControlItem(this, newName, keys, getNextID(game));
        mainPanel.add(item);
        mainPanel.add(newPanel);
        mainPanel.revalidate();
        scroller.revalidate();
        items.add(item);
        save();
    }
    
    private static int getNextID(Game game)
    {
        return game.getNextResourceID(IControl.class);
    }

    @Override
    public void delete(Object item)
    {
        // The card is removed and changes are saved only if the user answers Yes.
        if(Prompt.showYesNoPrompt(lang.getAbbreviated("globals.confirmdelete", new String[] { ((ControlItem) item).getKeyName() }), "", lang.get("globals.remove"), lang.get("globals.noremove")) == Choice.YES)
        {
            mainPanel.remove((ControlItem) item);
            mainPanel.repaint();
            mainPanel.revalidate();
            scroller.revalidate();
            items.remove(item);
            save();
        }
    }
    
    @Override
    public void save()
    {
        // Loops over an array snapshot so removals inside the loop do not affect the iteration.
        // Example: a card renamed from Jump to Hop leaves the control named Jump with no matching
        // card, so it is removed here.
        for(IControl existingControl : game.getResources(IControl.class).toArray(new IControl[0]))
        {
            if(!containsKey(existingControl.getName()))
            {
                game.removeResource(existingControl);
            }
        }
        
        for(ControlItem item : items)
        {
            // The renamed card's ID is then missing from the game, so a new IControl named Hop is
            // added with the same ID and keys.
            if(game.getResource(IControl.class, item.getID()) == null)
            {
                game.addResource(item.toControl(game));
            }
        }
    }

    @Override
    public void refresh(GameSettingsDialog settings)
    {
        // do nothing
    }
    
    @Override
    public void reset()
    {
        // do nothing
    }
    
    /**
     * Updates this page's apply button and the settings dialog's button together.
     */
    public void setEnabledButton(boolean state)
    {
        apply.setEnabled(state);
        GameWindows.get(game).getGameSettingsDialog().setEnabledButton(state);
    }
    
    /**
     * Not static, because it assigns the outer page's apply field.
     */
    private final class TitlePanel extends FlatPaintPanel
    {
        public TitlePanel()
        {
            super(FlatPaintPanel.COMMAND_BAR, true);
    
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setPreferredSize(new Dimension(1, 35));
            
            JLabel title = UI.createTitleLabel(lang.get("library.controls"));
    
            add(Box.createHorizontalStrut(10));
            title.setAlignmentY(0.5f);
            add(title);
            add(Box.createHorizontalGlue());
    
            CapsuleButton help = new CapsuleButton(lang.get("control.help"));
            help.addActionListener(e -> App.showWebpage("https://www.gamekit.example/help/view/controls/"));
            help.setAlignmentY(0.5f);
            add(help);
    
            add(Box.createHorizontalStrut(10));
    
            apply = new CapsuleButton();
            SAction applyAction = new SAction("input.apply");
            apply.setAction(applyAction);
            // Apply saves the page's changes to the game.
            apply.addActionListener(e -> ControlsPage.this.save());
            apply.setAlignmentY(0.5f);
            add(apply);
        }
    }
    
    /**
     * A static bar with one explanatory label, separated from the cards by a top border line.
     */
    private static final class ExplanationPanel extends FlatPaintPanel
    {
        public ExplanationPanel()
        {
            super(FlatPaintPanel.COMMAND_BAR, true);
    
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            setPreferredSize(new Dimension(1, 35));
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
            
            JLabel title = UI.createNormalLabel(lang.get("control.explain"));
    
            add(Box.createHorizontalStrut(10));
            title.setAlignmentY(0.5f);
            add(title);
            add(Box.createHorizontalGlue());
        }
    }
}
