package callera.app.comp.text;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

import callera.app.comp.UI;

/**
 * A syntax text area that takes the light or dark text area theme again whenever the look and
 * feel changes.
 */
@SuppressWarnings("serial")
public class SRSyntaxTextArea extends RSyntaxTextArea
{
	private boolean built;

	public SRSyntaxTextArea()
	{
		built = true;
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		if (built)
		{
			UI.getTextAreaTheme().apply(this);
		}
	}
}
