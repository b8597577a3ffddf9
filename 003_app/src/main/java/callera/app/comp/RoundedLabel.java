package callera.app.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.lnf.Theme;

/**
 * A label on a rounded background, used for headers. Buttons added to it sit at its right end.
 */
@SuppressWarnings("serial")
public class RoundedLabel extends JLabel
{
	private final int arc;

	private Color color = Theme.BG_COLOR;

	private JPanel buttons;

	public RoundedLabel(String text)
	{
		super(text);
		arc = 10;
		setOpaque(false);
		setForeground(Theme.TEXT_COLOR);
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
	}

	/**
	 * An empty label of the given preferred size.
	 */
	public RoundedLabel(Color color, int width, int height, int arc)
	{
		this.arc = arc;
		this.color = color;
		setOpaque(false);
		setForeground(Theme.TEXT_COLOR);
		setPreferredSize(new Dimension(width, height));
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	/**
	 * Adds a small button for the action, labelled with the action's name.
	 */
	public void addButton(AbstractAction action)
	{
		addButton(new JButton(action));
	}

	/**
	 * Adds a small button for the action showing only the icon; the action's name becomes its
	 * tooltip.
	 */
	public void addButton(AbstractAction action, ImageIcon icon)
	{
		JButton button = new JButton(action);
		button.setToolTipText(button.getText());
		button.setText(null);
		button.setIcon(icon);
		addButton(button);
	}

	private void addButton(JButton button)
	{
		button.setFocusable(false);
		button.setMargin(new Insets(0, 4, 0, 4));
		button.putClientProperty("JButton.buttonType", "toolBarButton");
		if (buttons == null)
		{
			if (!(getLayout() instanceof BorderLayout))
			{
				setLayout(new BorderLayout());
			}
			buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			buttons.setOpaque(false);
			add(buttons, BorderLayout.EAST);
		}
		buttons.add(button);
		revalidate();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), arc, arc);
		g2.dispose();
		super.paintComponent(g);
	}
}
