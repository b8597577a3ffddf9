package callera.sw.app.editors.font;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;

/**
 * The number spinners and colour boxes of the font editor's rows, which the game settings pages
 * use too.
 */
public final class FontPage
{
	private FontPage()
	{
	}
	
	/**
	 * A spinner of whole numbers from 0 to max, starting at value.
	 */
	public static JSpinner createSpinner(int max, int value)
	{
		return createSpinner(0, max, value);
	}
	
	/**
	 * A spinner of whole numbers from min to max, starting at value (brought into the range), sized
	 * as the dialog rows' spinners. The values are Integers shown as plain digits, so their text
	 * form parses back as an int.
	 */
	public static JSpinner createSpinner(int min, int max, int value)
	{
		JSpinner spinner = DialogPanel.createSpinner(min, max, value, 1, null);
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		return spinner;
	}
	
	public static JComponent wrapSpinner(JComponent spinner)
	{
		return wrapSpinner(spinner, "");
	}
	
	/**
	 * A row holding the spinner (or a field) followed by its unit, such as "px".
	 */
	public static JComponent wrapSpinner(JComponent spinner, String unit)
	{
		if(spinner instanceof JSpinner s)
		{
			return DialogPanel.wrapSpinner(s, unit);
		}
		
		JPanel p = new JPanel();
		p.setOpaque(false);
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.add(spinner);
		p.add(Box.createHorizontalStrut(4));
		p.add(UI.createLabel(unit));
		p.add(Box.createHorizontalGlue());
		return p;
	}
	
	/**
	 * A colour box showing only its swatch, as the editors' toolbars do.
	 *
	 * @param bordered whether it is framed in the border colour
	 */
	public static ColorComboBox createColorBox(boolean bordered)
	{
		ColorComboBox box = new ColorComboBox();
		
		if(bordered)
		{
			box.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
		}
		
		box.setColorValueVisible(false);
		box.setButtonVisible(false);
		Dimension d = new Dimension(35, 25);
		box.setPreferredSize(d);
		box.setMaximumSize(d);
		return box;
	}
}
