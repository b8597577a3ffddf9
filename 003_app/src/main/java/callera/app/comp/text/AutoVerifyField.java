package callera.app.comp.text;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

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
	private final DocumentListener documentListener;
	private boolean showErrorIcon = true;
	private boolean badInput;

	public AutoVerifyField(FieldVerifier verifier, String errorMessage)
	{
		this(0, verifier, errorMessage);
	}

	public AutoVerifyField(int columns, FieldVerifier verifier, String errorMessage)
	{
		this(columns, verifier, errorMessage, false);
	}

	/**
	 * @param password whether the text is hidden as in a password field
	 */
	public AutoVerifyField(int columns, FieldVerifier verifier, String errorMessage, boolean password)
	{
		super(new BorderLayout());
		setOpaque(false);

		this.verifier = verifier;
		textField = password ? new JPasswordField(columns) : new JTextField(columns);

		errorIcon = new JLabel(IconLoader.loadIcon("res/common/warning.png"));
		errorIcon.setToolTipText(errorMessage);
		errorIcon.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		errorIcon.setVisible(false);

		add(textField, BorderLayout.CENTER);
		add(errorIcon, BorderLayout.EAST);

		textField.getDocument().addDocumentListener(documentListener = new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				verify();
			}
		});
	}

	/**
	 * Stops verifying on text changes; the field is no longer used.
	 */
	public void dispose()
	{
		textField.getDocument().removeDocumentListener(documentListener);
	}

	/**
	 * Asks the verifier about the current text and shows or hides the error icon.
	 */
	public boolean verify()
	{
		boolean valid = verifier.verifyText(textField, textField.getText());
		setState(valid);
		return valid;
	}

	/**
	 * Marks the text as valid or not, showing or hiding the error icon. Verifiers call this to
	 * mark a field before they look at the state of the others.
	 */
	public void setState(boolean valid)
	{
		badInput = !valid;
		errorIcon.setVisible(showErrorIcon && !valid);
	}

	/**
	 * @return whether the last verification (or setState) found the text invalid
	 */
	public boolean isBadInput()
	{
		return badInput;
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
