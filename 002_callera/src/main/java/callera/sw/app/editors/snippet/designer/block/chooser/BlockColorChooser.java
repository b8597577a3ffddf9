/*
 * Lets the user pick a colour in the colour dialog, and names a colour value by its red, green and
 * blue parts.
 */
package callera.sw.app.editors.snippet.designer.block.chooser;

import java.awt.Color;
import java.util.function.Consumer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstColor;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Picks a colour in the colour dialog.
 */
public class BlockColorChooser implements BlockChooser
{
	private static final LanguagePack lang = LanguagePack.get();
	
	@Override
	public void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen)
	{
		// The dialog opens on white. It returns null when the user cancels, and then chosen hears
		// nothing.
		Color color = JColorChooser.showDialog(invoker, lang.get("block.ccolor"), Color.WHITE);
		if(color != null)
		{
			chosen.accept(new AstColor(color, null));
		}
	}
	
	@Override
	public String getText(Block block, AstFieldValue value)
	{
		// Only a Color value is named; pure orange, for example, shows as "255, 200, 0". Any other
		// value gives null.
		return value.getInputValue() instanceof Color c ? c.getRed() + ", " + c.getGreen() + ", " + c.getBlue() : null;
	}
}
