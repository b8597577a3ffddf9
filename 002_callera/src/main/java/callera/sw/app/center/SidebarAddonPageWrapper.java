/*
 * Shows one sidebar addon's page beneath a title bar that carries the addon's label. The page is
 * fetched from the PageAddon once, in the constructor, and placed in the centre of mainPanel.
 * mainPanel in turn fills a panel with the lighter theme background.
 */
package callera.sw.app.center;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.UI;
import callera.app.ext.PageAddon;
import callera.app.lnf.Theme;

/**
 * To display SidebarAddons in GameCenter.
 */
public class SidebarAddonPageWrapper extends JPanel
{
	private final JPanel mainPanel;
	private final PageAddon pageAddon;

	public SidebarAddonPageWrapper(PageAddon pageAddon)
	{
		this.mainPanel = new JPanel();
		this.mainPanel.setLayout(new BorderLayout());
		this.pageAddon = pageAddon;	
		refresh();
		
		setLayout(new BorderLayout());
		setBackground(Theme.BG_COLOR);		
		
		TitlePanel titlePanel = new TitlePanel(pageAddon.getLabel());
		add(titlePanel, BorderLayout.NORTH);		
		
		JPanel snippetContent = new JPanel();
		snippetContent.setLayout(new BorderLayout());
		snippetContent.setBackground(Theme.LIGHT_BG_COLOR);
		snippetContent.add(mainPanel, BorderLayout.CENTER);		
		add(snippetContent, BorderLayout.CENTER);
	}
	
	/**
	 * Replaces mainPanel's content with the addon's current page; a null page leaves the area
	 * empty.
	 */
	private void refresh()
	{
		mainPanel.removeAll();
		JPanel p = pageAddon.getPage();
		if(p != null)
			mainPanel.add(p, BorderLayout.CENTER);
		
		revalidate();
		repaint();
	}
	
	/**
	 * A command bar 35 pixels tall with the title after a 10-pixel gap on the left, while the glue
	 * takes up the remaining width.
	 */
	private static final class TitlePanel extends FlatPaintPanel
    {
		public TitlePanel(String name)
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			JLabel title = UI.createTitleLabel(name);

			add(Box.createHorizontalStrut(10));
			title.setAlignmentY(JLabel.CENTER_ALIGNMENT);
			add(title);
			add(Box.createHorizontalGlue());
			add(Box.createHorizontalStrut(10));
		}
    }
	
}
