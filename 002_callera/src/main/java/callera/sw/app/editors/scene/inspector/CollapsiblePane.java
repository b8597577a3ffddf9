/*
 * Builds an inspector section: a fixed-height title bar holding a collapse arrow, an optional
 * enable checkbox and a bold label, stacked above a vertical body panel that callers fill with
 * addCollapsiblePanel. Clicking the arrow calls setCollapsed with the opposite of the current
 * flag, which detaches or reattaches the body and swaps the arrow icon. Unchecking the enable box
 * goes through setPanelEnabled, which also disables the arrow and collapses the body; rechecking
 * expands it again.
 */
package callera.sw.app.editors.scene.inspector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Theme;
import callera.core.SWC;

public class CollapsiblePane extends JPanel implements ActionListener, ItemListener
{
	/**
	 * Action command set on the collapse button and matched in actionPerformed; events carrying
	 * any other command are ignored.
	 */
	private static final String COLLAPSE_ACT = "Collapse";
	
	private final JPanel titleBar;
	private final JButton collapseButton;
	/**
	 * Created and listened to even when includeEnable is false; it is then never shown but still
	 * starts selected, so isPanelEnabled reports true.
	 */
	private final JCheckBox enableBox;

	private Icon downIcon, rightIcon;
	
	private final JPanel collapsiblePanel;

	/**
	 * True while the body panel is detached from this pane; only setCollapsed changes it.
	 */
	private boolean collapsed;


	public CollapsiblePane(String titleText, boolean includeEnable)
	{
		super();
		collapsed = false;
		
		downIcon = IconLoader.loadIcon("res/common/down_arrow.png");
		rightIcon = IconLoader.loadIcon("res/common/right_arrow3.png");
	
		titleBar = UI.createButtonPanel(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		// Capping the height at 20 keeps the vertical BoxLayout from stretching the title bar when
		// the pane is given extra height.
		titleBar.setMaximumSize(new Dimension(1000, 20));
		titleBar.setPreferredSize(new Dimension(1000, 20));
	
		collapseButton = new JButton();
		collapseButton.setMargin(new Insets(0, 0, 0, 0));
		Dimension d = new Dimension(16, 16);
		collapseButton.setMinimumSize(d);
		collapseButton.setMaximumSize(d);
		collapseButton.setPreferredSize(d);
		collapseButton.setIconTextGap(0);
		collapseButton.setIcon(downIcon);
		collapseButton.setText("");
		collapseButton.setActionCommand(COLLAPSE_ACT);
		collapseButton.setContentAreaFilled(false);
		collapseButton.setBorderPainted(false);
		collapseButton.setFocusPainted(false);
		collapseButton.addActionListener(this);
		
		enableBox = new JCheckBox();
		enableBox.setSelected(true);
		enableBox.setOpaque(false);
		enableBox.setFocusPainted(false);
		enableBox.addItemListener(this);
		
		enableBox.setSelectedIcon(IconLoader.loadIcon("res/common/check_yes.png"));
		enableBox.setIcon(IconLoader.loadIcon("res/common/check_no.png"));
		
		titleBar.add(Box.createHorizontalStrut(1));
		titleBar.add(collapseButton);
		
		// Without the enable box, a one-pixel strut sits between the arrow and the label instead.
		if(includeEnable)
			titleBar.add(enableBox);
		
		else
			titleBar.add(Box.createHorizontalStrut(1));
		
		JLabel title = new JLabel(titleText);
		
		titleBar.add(title);
		
		title.setFont(SWC.get(Fonts.class).getSmallBoldFont());		

		collapsiblePanel = new JPanel();
		collapsiblePanel.setBackground(Theme.DARK_BG_COLOR);
		collapsiblePanel.setLayout(new BoxLayout(collapsiblePanel, BoxLayout.Y_AXIS));
		collapsiblePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBackground(Theme.DARK_BG_COLOR);
		add(titleBar);
		add(collapsiblePanel);
	}
	
	public void addCollapsiblePanel(JPanel panel)
	{
		addCollapsiblePanel(panel, 8);
	}
	
	/**
	 * Each added panel is preceded by a vertical strut, so two calls with the default of 8 give
	 * strut 8, panel, strut 8, panel.
	 */
	public void addCollapsiblePanel(JPanel panel, int spacing)
	{
		collapsiblePanel.add(Box.createVerticalStrut(spacing));
		collapsiblePanel.add(panel);
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
	}
	
	public void addToTitleBar(Component c)
	{
		titleBar.add(c);
		titleBar.revalidate();
		titleBar.repaint();
	}
	
	public void addEnableBoxListener(ItemListener listener)
	{
		enableBox.addItemListener(listener);
	}
	
	public void removeEnableBoxListener(ItemListener listener)
	{
		enableBox.removeItemListener(listener);
	}
	
	public JCheckBox getEnableBox()
	{
		return enableBox;
	}
	
	public void addVerticalStrut(int size)
	{
		collapsiblePanel.add(Box.createVerticalStrut(size));
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
	}
	
	public void clearCollapsiblePanel()
	{
		collapsiblePanel.removeAll();
	}
	
	public boolean isPanelEnabled()
	{
		return enableBox.isSelected();
	}
	
	public void setPanelEnabled(boolean value)
	{
		if(enableBox != null)
		{
			enableBox.setSelected(value);
			// With the arrow disabled while unchecked, only rechecking the box can expand the
			// section again.
			collapseButton.setEnabled(value);
			
			setCollapsed(!value);
		}
	}

	public void setCollapsed(boolean b)
	{
		collapsed = b;
		
		if (collapsed)
		{
			collapseButton.setIcon(rightIcon);
			// Removing rather than hiding the body lets the layout shrink the pane to its title
			// bar; re-adding appends it after the title bar, the only other child.
			remove(collapsiblePanel);
		}
		else
		{
			collapseButton.setIcon(downIcon);
			add(collapsiblePanel);
		}
		
		collapsiblePanel.revalidate();
		collapsiblePanel.repaint();
		
		// This pane's own revalidate is needed because its child list changed, not just the body's
		// contents.
		revalidate();
		repaint();			
	}




	@Override
	public void actionPerformed(ActionEvent e)
	{
		String actCmd = e.getActionCommand();

		if (actCmd.equals(COLLAPSE_ACT))
		{
			setCollapsed(!collapsed);
		}

	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// setPanelEnabled is passed the box's current state, so its setSelected changes nothing,
		// Swing fires no further item event and this does not recurse.
		setPanelEnabled(enableBox.isSelected());
	}


	
	/**
	 * Unregisters only this pane's own listeners; any added through addEnableBoxListener stay on
	 * the enable box.
	 */
	public void dispose()
	{
		removeAll();
		titleBar.removeAll();
		collapsiblePanel.removeAll();
		collapseButton.removeActionListener(this);
		enableBox.removeItemListener(this);
		
		downIcon = null;
		rightIcon = null;
	}
	
	public JPanel getTitleBar()
	{
		return titleBar;
	}
}
