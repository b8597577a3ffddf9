package callera.app.comp.text;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.util.DocumentAdapter;
import callera.app.io.IconLoader;

/**
 * A text field that asks its verifier about every change of its text. Invalid text shows an
 * error icon beside the field, with the error message as its tooltip.
 */
@SuppressWarnings("serial")
public class AutoVerifyField extends JPanel
{
	private final JTextField textField;
	private final FieldVerifier verifier;
	private final JLabel errorIcon;
	private boolean showErrorIcon = true;

	public AutoVerifyField(FieldVerifier verifier, String errorMessage)
	{
		this(0, verifier, errorMessage);
	}

	public AutoVerifyField(int columns, FieldVerifier verifier, String errorMessage)
	{
		super(new BorderLayout());
		setOpaque(false);

		this.verifier = verifier;
		textField = new JTextField(columns);

		errorIcon = new JLabel(IconLoader.loadIcon("res/common/warning.png"));
		errorIcon.setToolTipText(errorMessage);
		errorIcon.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		errorIcon.setVisible(false);

		add(textField, BorderLayout.CENTER);
		add(errorIcon, BorderLayout.EAST);

		textField.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				verify();
			}
		});
	}

	/**
	 * Asks the verifier about the current text and shows or hides the error icon.
	 */
	public boolean verify()
	{
		boolean valid = verifier.verifyText(textField, textField.getText());
		errorIcon.setVisible(showErrorIcon && !valid);
		return valid;
	}

	/**
	 * Invalid text no longer shows the error icon; the verifier still runs.
	 */
	public void disableErrorIcon()
	{
		showErrorIcon = false;
		errorIcon.setVisible(false);
	}

	public JTextField getTextField()
	{
		return textField;
	}

	public String getText()
	{
		return textField.getText();
	}

	public void setText(String text)
	{
		textField.setText(text);
	}
}
