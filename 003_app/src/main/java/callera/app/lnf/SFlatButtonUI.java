/*
 * A FlatLaf button UI that paints buttons whose type is "mac" like unified toolbar buttons,
 * handing their text and icon to SUnifiedToolbarButton and dropping their background. Other
 * buttons go through the normal FlatButtonUI painting.
 */
package callera.app.lnf;

import com.formdev.flatlaf.ui.FlatButtonUI;
import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;

public class SFlatButtonUI extends FlatButtonUI {
	public static final String BUTTON_TYPE_MAC = "mac";

	@SuppressWarnings("unchecked")
	public static ComponentUI createUI(JComponent c) {
		// A shared instance is used only when FlatLaf permits sharing and the component does not
		// need a light AWT peer; otherwise each button gets its own UI.
		return FlatUIUtils.canUseSharedUI(c) && !SFlatUIUtils.needsLightAWTPeer(c)
			? FlatUIUtils.createSharedUI( SFlatButtonUI.class, () -> new SFlatButtonUI( true ) )
			: new SFlatButtonUI( false );
	}

	protected SFlatButtonUI( boolean shared ) {
		super( shared );
	}

	static boolean isMacButton(Component c) {
		return c instanceof JButton &&
			BUTTON_TYPE_MAC.equals(getButtonTypeStr((JButton) c));
	}

	/**
	 * The "JButton.buttonType" client property takes priority; if it is absent or not a String,
	 * the type comes from the buttonType field of the installed SFlatButtonUI, or null for any
	 * other UI.
	 */
	static String getButtonTypeStr(AbstractButton c) {
		var value = c.getClientProperty("JButton.buttonType");

		if(value instanceof String)
			return (String) value;

		var ui = c.getUI();
		return (ui instanceof SFlatButtonUI)
			? ((SFlatButtonUI) ui).buttonType
			: null;
	}

	@Override
	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
		if(isMacButton(c)) {
			SUnifiedToolbarButton.paintTextForUnifiedToolbarButton( g, c, textRect, text );
			return;
		}

		super.paintText(g, c, textRect, text);
	}

	@Override
	protected void paintIcon( Graphics g, JComponent c, Rectangle iconRect ) {
		if(isMacButton( c )) {
			SUnifiedToolbarButton.paintIconForUnifiedToolbarButton( g, c, iconRect );
			return;
		}

		super.paintIcon( g, c, iconRect );
	}

	@Override
	protected Color getBackground(JComponent c) {
		// Returning null gives mac-type buttons no background colour from this UI.
		if(isMacButton( c ))
			return null;

		return super.getBackground(c);
	}

	/**
	 * Any colour that is not a ColorUIResource counts as custom, meaning it was set on the
	 * component rather than installed by the look and feel.
	 */
	protected boolean isCustomBackground(Color bg) {
		return !(bg instanceof ColorUIResource);
	}

	protected boolean isCustomForeground(Color fg) {
		return !(fg instanceof ColorUIResource);
	}
}
