package callera.sw.app.editors.game;

/**
 * A page of the game settings dialog. Its widgets are filled from the game when it is built.
 */
public interface GameSettingsPage
{
	/**
	 * The page is about to be shown; settings of other pages it depends on may have changed.
	 */
	public void refresh(GameSettingsDialog settings);

	public void reset();

	/**
	 * Writes the page's widgets back to the game.
	 */
	public void save();
}
