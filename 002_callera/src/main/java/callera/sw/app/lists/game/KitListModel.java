package callera.sw.app.lists.game;

/**
 * The names of the kits in the workspace's games folder: games whose game.xml says kit="true"
 * (or, when it cannot be read, that hold a kit.xml).
 */
@SuppressWarnings("serial")
public class KitListModel extends GameListModel
{
	private boolean withoutKitFile;
	private boolean unreadable;

	/**
	 * @param withoutKitFile also list kits that lack their kit.xml (a new game made from a kit
	 *            takes the kit's properties from it)
	 * @param unreadable also list kits whose game.xml cannot be read
	 */
	public KitListModel(boolean withoutKitFile, boolean unreadable)
	{
		super(false);
		this.withoutKitFile = withoutKitFile;
		this.unreadable = unreadable;
		refresh();
	}

	@Override
	protected boolean accept(boolean kit, boolean readable, boolean hasKitFile)
	{
		return kit && (hasKitFile || withoutKitFile) && (readable || unreadable);
	}
}
