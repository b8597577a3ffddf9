// Replaces the commercial JIDE com.jidesoft.combobox.ColorComboBox: shows a colour (or none) and
// lets the user pick another from a palette popup or a colour chooser; a pick fires an ActionEvent.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ColorComboBox extends JPanel
{
	private static final int SWATCH_W = 18, SWATCH_H = 12;

	private final JLabel value = new JLabel();
	private final JLabel button = new JLabel("\u25be");
	private Color selectedColor;
	private boolean colorValueVisible = true;

	public ColorComboBox()
	{
		super(new BorderLayout(4, 0));
		setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
		value.setIcon(new Swatch());
		add(value, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
		MouseAdapter opener = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if(isEnabled())
				{
					showPopup();
				}
			}
		};
		addMouseListener(opener);
		value.addMouseListener(opener);
		button.addMouseListener(opener);
		updateValue();
	}

	public Color getSelectedColor()
	{
		return selectedColor;
	}

	/** null means no colour. Does not fire an action event. */
	public void setSelectedColor(Color color)
	{
		selectedColor = color;
		updateValue();
	}

	/** Whether the colour's hex value is shown beside its swatch. */
	public void setColorValueVisible(boolean visible)
	{
		colorValueVisible = visible;
		updateValue();
	}

	/** Whether the drop-down arrow is shown; a click anywhere opens the palette either way. */
	public void setButtonVisible(boolean visible)
	{
		button.setVisible(visible);
		revalidate();
	}

	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	private void updateValue()
	{
		value.setText(!colorValueVisible ? null
			: selectedColor == null ? "None" : String.format("#%06X", selectedColor.getRGB() & 0xFFFFFF));
		revalidate();
		repaint();
	}

	private void choose(Color color)
	{
		setSelectedColor(color);
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "colorChanged");
		for(ActionListener l : listenerList.getListeners(ActionListener.class))
		{
			l.actionPerformed(e);
		}
	}

	private void showPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		JPanel grid = new JPanel(new GridLayout(0, 8, 2, 2));
		grid.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		for(Color c : palette())
		{
			JButton b = new JButton(new Swatch(c));
			b.setToolTipText(String.format("#%06X", c.getRGB() & 0xFFFFFF));
			b.setPreferredSize(new Dimension(SWATCH_W + 6, SWATCH_H + 6));
			b.setFocusable(false);
			b.addActionListener(e ->
			{
				popup.setVisible(false);
				choose(c);
			});
			grid.add(b);
		}
		popup.add(grid);
		JMenuItem none = new JMenuItem("None");
		none.addActionListener(e -> choose(null));
		popup.add(none);
		JMenuItem more = new JMenuItem("More Colors...");
		more.addActionListener(e ->
		{
			Color c = JColorChooser.showDialog(this, "Choose a Color", selectedColor);
			if(c != null)
			{
				choose(c);
			}
		});
		popup.add(more);
		popup.show(this, 0, getHeight());
	}

	/** Eight grays, then eight hues in five shades. */
	private static Color[] palette()
	{
		Color[] colors = new Color[48];
		for(int i = 0; i < 8; i++)
		{
			int g = Math.round(255f * i / 7);
			colors[i] = new Color(g, g, g);
		}
		float[] shades = {0.25f, 0.5f, 1f, 1f, 1f};
		float[] saturations = {1f, 1f, 1f, 0.6f, 0.3f};
		for(int row = 0; row < 5; row++)
		{
			for(int h = 0; h < 8; h++)
			{
				colors[8 + row * 8 + h] = Color.getHSBColor(h / 8f, saturations[row], shades[row]);
			}
		}
		return colors;
	}

	/** Paints a colour; with no colour (null) a crossed box. */
	private final class Swatch implements Icon
	{
		private final Color fixed;
		private final boolean current;

		Swatch()
		{
			fixed = null;
			current = true;
		}

		Swatch(Color c)
		{
			fixed = c;
			current = false;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Color color = current ? selectedColor : fixed;
			if(color != null)
			{
				g.setColor(color);
				g.fillRect(x, y, SWATCH_W, SWATCH_H);
			}
			else
			{
				g.setColor(Color.GRAY);
				g.drawLine(x, y + SWATCH_H - 1, x + SWATCH_W - 1, y);
			}
			g.setColor(Color.GRAY);
			g.drawRect(x, y, SWATCH_W - 1, SWATCH_H - 1);
		}

		@Override
		public int getIconWidth()
		{
			return SWATCH_W;
		}

		@Override
		public int getIconHeight()
		{
			return SWATCH_H;
		}
	}
}
