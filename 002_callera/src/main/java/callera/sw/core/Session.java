package callera.sw.core;

import callera.app.ToolsetConfig;
import callera.core.CoreConfig;

/**
 * The signed-in user as CoreConfig holds it: name, user group, subscription state and the EULA
 * state. Sign-in (AuthenticateTask) stores these keys; every answer here is read from them when
 * asked, so it follows the last sign-in, and a sign-out's reset, at once.
 * <ul>
 * <li>USERNAME: "a" or empty when nobody is signed in; SIGNED_IN: the last sign-in succeeded.</li>
 * <li>USERGROUP: 1 for an administrator of the online store.</li>
 * <li>FLASH_CACHE: a paid plan that publishes for desktop (held by every paid plan);
 * IOS_CACHE: the plan that also publishes for mobile; PLANS_CACHE: the paid plan has run out.</li>
 * </ul>
 */
public final class Session
{
	private static final int ADMIN_GROUP = 1;

	private static final Session instance = new Session();

	private Session()
	{
	}

	public static Session instance()
	{
		return instance;
	}

	/**
	 * The stored username; empty when none is stored.
	 */
	public String getUsername()
	{
		return CoreConfig.USERNAME.get();
	}

	public boolean isSignedIn()
	{
		return CoreConfig.SIGNED_IN.get();
	}

	public boolean isAdmin()
	{
		return isSignedIn() && CoreConfig.USERGROUP.get() == ADMIN_GROUP;
	}

	/**
	 * An administrator may edit every resource of the online store, a signed-in user only those
	 * published under his own name.
	 */
	public boolean canEditResource(String authorName)
	{
		return isAdmin() || (isSignedIn() && getUsername().equalsIgnoreCase(authorName));
	}

	/**
	 * Whether the agreement is still to be accepted; acceptance clears the stored flag.
	 */
	public boolean showEULA()
	{
		return CoreConfig.GLOBAL_EULA.get();
	}

	/**
	 * Desktop publishing: Indie or Studio.
	 */
	public boolean isFlashSubscriber()
	{
		return CoreConfig.FLASH_CACHE.get();
	}

	/**
	 * Mobile publishing: Studio.
	 */
	public boolean isIOSSubscriber()
	{
		return CoreConfig.IOS_CACHE.get();
	}

	public boolean isSomeKindOfSubscriber()
	{
		return isFlashSubscriber() || isIOSSubscriber();
	}

	public boolean isExpiredSubscriber()
	{
		return CoreConfig.PLANS_CACHE.get();
	}

	/**
	 * Whether changes in the editor are pushed to a running game.
	 */
	public boolean isGCIAutoupdateEnabled()
	{
		return ToolsetConfig.PREFS_GCI_AUTOUPDATE.get();
	}

	/**
	 * Whether a running game sends its log through the game interface.
	 */
	public boolean isGCILoggingEnabled()
	{
		return CoreConfig.USE_GCI_LOGGING.get();
	}

	/**
	 * The Java the toolchain uses: the one set in the preferences, else the one running Callera.
	 */
	public String getJavaHome()
	{
		String custom = CoreConfig.CUSTOM_JAVA_HOME.get();
		return custom.isBlank() ? System.getProperty("java.home") : custom;
	}
}
