package callera.app.comp.util;

import javax.swing.JLabel;

import callera.app.io.IconLoader;

/**
 * Shows the state of a verified input on its error label (see DialogPanel.createErrorLabel).
 */
public final class GuiVerificationHelper
{
	public enum LabelType
	{
		/**
		 * The input is still missing.
		 */
		REQUIRED("res/common/validate/required.png"),
		ERROR("res/common/validate/error.png"),
		OK("res/common/validate/ok.png");

		private final String iconPath;

		LabelType(String iconPath)
		{
			this.iconPath = iconPath;
		}
	}

	private GuiVerificationHelper() {}

	public static void refreshErrorLabel(JLabel label, String text, LabelType type)
	{
		label.setText(text);
		label.setIcon(IconLoader.loadIcon(type.iconPath));
	}
}
