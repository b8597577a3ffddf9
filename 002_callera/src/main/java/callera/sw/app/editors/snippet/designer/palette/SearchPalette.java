/*
 * Shows palette search results as a page that PaletteContainer can switch to. Typing in the search
 * bar's field restarts a 500 ms timer, but only while the search page is current; when the timer
 * fires, or when Enter is pressed in the bar, search starts a background task that posts all Swing
 * work to the event thread. On that thread it builds a fresh single-section SubPaletteContainer,
 * fills it from the field's space-separated terms, puts it in place of the old results, makes the
 * container show this page and then restores focus and caret in the field.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

import callera.app.lnf.Theme;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskRunOption;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.util.OS;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;

public class SearchPalette extends JPanel
{
    private static final Logger log = Logger.getLogger(SearchPalette.class);
    
	/**
	 * Replaced by a newly built container on every search.
	 */
	private SubPaletteContainer results;
	private PaletteContainer context;
	
	private final JTextField field;
	private JPanel wrapper;
	private final PaletteContainer.SearchBar searchBar;
	private SnippetDesigner sd;
	
	/**
	 * Debounce: each edit restarts the timer, so the search runs 500 ms after the last keystroke.
	 * Swing timers repeat by default, so stopping it in the callback makes it fire once.
	 */
	private final Timer t = new Timer(500, new ActionListener() 
	{
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			search();	
			t.stop();
		}
	});
	
	public SearchPalette(PaletteContainer.SearchBar sb, SnippetDesigner sd, PaletteContainer pc)
	{
		searchBar = sb;
		field = searchBar.getField();
		
		context = pc;
		this.sd = sd;
				
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(PaletteContainer.WIDTH, 1));
		
		// Edits only restart the timer while the search page is showing; while a category page is
		// shown, typing does not search until Enter is pressed.
		field.getDocument().addDocumentListener(new DocumentListener() 
		{
			public void changedUpdate(DocumentEvent arg0) 
			{
				if(context.isOnSearchPage()) 
				{
					t.stop();		
					t.start();
				}
			}
			
			public void insertUpdate(DocumentEvent e) 
			{
				if(context.isOnSearchPage()) 
				{
					t.stop();		
					t.start();
				}
			}
			
			public void removeUpdate(DocumentEvent e) 
			{
				if(context.isOnSearchPage()) 
				{
					t.stop();	
					t.start();
				}
			}
		});
		
		// The searching label starts hidden.
		searchBar.setSearching(false);
	}
	
	/**
	 * Runs on a background task. The results are built and every Swing change made through
	 * invokeLater so it runs on the event thread.
	 */
	public void search()
	{	    
	    // Almost nothing runs off the event thread: the task posts the label change, stops the
	    // timer and builds the section list, and the result building is posted after the label
	    // change, so the two run in that order.
	    TaskManager.runTask(new TaskDefinition("Searching palette") {

            @Override
            public void runTask(Task task)
            {         
                SwingUtilities.invokeLater(() -> {
                    //Show Searching
                    searchBar.setSearching(true);
                });
                
                // Stops the debounce timer so a pending tick does not start a second search right
                // after one started by Enter.
                t.stop();
             
                ArrayList<SectionNode> subcategories = new ArrayList<SectionNode>();
                // A single section means SubPaletteContainer counts one subcategory and adds no
                // subcategory bar above the results.
                subcategories.add(new SectionNode("search"));
                SwingUtilities.invokeLater(() -> {
                    results =
                        new SubPaletteContainer(
                            ContextSet.get(Context.getBehavior(-1)),
                            subcategories,
                            new Palette(SearchPalette.this.sd, SearchPalette.this.sd.getModel()),
                            SearchPalette.this.sd);
                    // Terms are the trimmed text split on single spaces, so "move  left" gives
                    // ["move", "", "left"] and an empty field gives one empty term.
                    results.createSearchResults(field.getText().trim().split(" "), context);
                    
                    removeAll();
                
                    wrapper = new JPanel();
                    wrapper.setLayout(new BorderLayout());
                    wrapper.add(results, BorderLayout.CENTER);
                    wrapper.setBackground(getBackground());
                    wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                    
                    searchBar.setSearching(false);
                    add(wrapper, BorderLayout.CENTER);
                    
                    // After this isOnSearchPage is true, which is what lets later edits restart
                    // the timer.
                    context.switchToSearchPage();
                    
                    revalidate();
                    
                    // The caret is saved before focus moves so it can be put back.
                    int position = field.getCaretPosition();
                    
                    //On Mac, press the mouse inside the field, then move the pointer back
                    if(OS.isMacOSX())
                    {
                        try
                        {
                            Robot r = new Robot();
                            
                            // getMousePosition is relative to the field and null when the pointer
                            // is outside it; the field point is converted to screen coordinates,
                            // otherwise the global pointer location is used.
                            Point old = field.getMousePosition();
                            
                            if(old != null)
                            {
	                            SwingUtilities.convertPointToScreen(old, field);
                            }
                            
                            else
                            {
                            	old = MouseInfo.getPointerInfo().getLocation();
                            }
                            
                            // The click lands 3 px inside the field's right edge and 10 px down,
                            // converted to screen coordinates for the Robot.
                            Point p = new Point(field.getWidth() - 3, 10);
                            SwingUtilities.convertPointToScreen(p, field);
                        	
                            r.mouseMove(p.x, p.y);
                            r.mousePress(InputEvent.BUTTON1_MASK);
                            r.mouseRelease(InputEvent.BUTTON1_MASK);
                            // The pointer returns to where it was before the synthetic click.
                            r.mouseMove(old.x, old.y);
                            
                        }
                        
                        catch(AWTException e)
                        {
                            // If a Robot cannot be created the error is logged and the field is
                            // left as it is.
                            log.error(e.getMessage(), e);
                        }
                        
                    }
                    
                    else
                    {
	                    // Elsewhere focus is requested directly, and the caret passes through 0
	                    // and, for non-empty text, 1 before returning to the saved position.
	                    field.requestFocusInWindow();
                    
	                    field.setCaretPosition(0);
                    
	                    if(!field.getText().isEmpty()) 
	                    {
	                        field.setCaretPosition(1);
	                    }
                    
	                    field.setCaretPosition(position);
                    }
                });
            }
            
	    }, TaskRunOption.RUN_IN_BACKGROUND);
	}
	
	/**
	 * Empties the panel and drops the references to the container and the designer.
	 */
	public void close()
	{
		    removeAll();
		    
		    context = null;
		    sd = null;
	}
}
