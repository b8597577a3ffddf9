package callera.app.comp;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A label a layout may shrink below its text's width; the text is then cut with an ellipsis.
 */
@SuppressWarnings("serial")
public class ContractingLabel extends JLabel
{
	public ContractingLabel(String text)
	{
		super(text);
	}

	@Override
	public Dimension getMinimumSize()
	{
		return new Dimension(0, super.getMinimumSize().height);
	}
}
