package callera.app.center;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.UI;
import callera.app.lnf.Theme;

/**
 * The bar below a page's list naming the selected item, with a line of detail under the name.
 * Buttons added after construction line up at its right.
 */
@SuppressWarnings("serial")
public class PreviewPanel extends FlatPaintPanel
{
	private final JLabel text;
	private final JLabel smallText;

	/**
	 * @param isChooser a chooser's bar is the lighter one
	 */
	public PreviewPanel(boolean isChooser)
	{
		super(isChooser ? FlatPaintPanel.LIGHT_BUTTON_BAR : FlatPaintPanel.COMMAND_BAR, true);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setPreferredSize(new Dimension(1, 50));
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));

		JPanel labels = new JPanel();
		labels.setOpaque(false);
		labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		labels.add(text = UI.createBoldLabel(""));
		labels.add(Box.createVerticalStrut(2));
		labels.add(smallText = UI.createFadedLabel(""));

		add(Box.createHorizontalStrut(16));
		add(labels);
		add(Box.createHorizontalGlue());
	}

	public void setText(String s)
	{
		text.setText(s);
	}

	public void setSmallText(String s)
	{
		smallText.setText(s);
	}
}
