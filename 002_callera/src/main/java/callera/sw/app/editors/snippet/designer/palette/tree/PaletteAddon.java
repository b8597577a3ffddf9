package callera.sw.app.editors.snippet.designer.palette.tree;

import java.util.List;

import callera.core.ext.addon.Addon;
import callera.sw.core.lib.game.Game;

/**
 * The categories an extension adds to the block palette: a "palette-addon" element of the
 * extension's addons, holding categories as the palette file does.
 */
public class PaletteAddon implements Addon.AddonData
{
	public static final Addon.AddonDataType DATA_TYPE = new Addon.AddonDataType("palette-addon",
		(owner, name, e) -> new PaletteAddon(PaletteNode.read((Game) owner.getProject(), e, owner.getEngineExtension())));
	
	private final List<TreeNode> categories;
	
	public PaletteAddon(List<TreeNode> categories)
	{
		this.categories = categories;
	}
	
	public List<TreeNode> getCategories()
	{
		return categories;
	}
}
