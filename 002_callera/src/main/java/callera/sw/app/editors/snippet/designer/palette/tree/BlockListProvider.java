package callera.sw.app.editors.snippet.designer.palette.tree;

import callera.core.lib.code.design.ContextSet;

/**
 * Fills a place of the palette (a BlockListNode) with blocks that follow the game: attribute
 * getters and setters, custom blocks, extension blocks. Its sections tell their listeners when
 * they change while the provider is open.
 */
public interface BlockListProvider
{
	/**
	 * The blocks for a palette shown in the context.
	 */
	SectionNode getPaletteSection(ContextSet context);
	
	/**
	 * Starts following the game.
	 */
	void open();
	
	/**
	 * Stops following the game; the sections are emptied.
	 */
	void close();
}
