package callera.app.comp.text;

import javax.swing.JTextField;

/**
 * Judges the text of an {@link AutoVerifyField} each time it changes.
 */
public interface FieldVerifier
{
	/**
	 * @return whether the text is valid
	 */
	boolean verifyText(JTextField field, String text);
}
