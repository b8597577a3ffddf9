package callera.app.main;

import java.util.EnumSet;
import java.util.Set;

/**
 * The features this edition of the editor offers, set as a service (SWC). The plain constructor
 * gives the full editor.
 */
public class AppCapabilities
{
	public enum Capability
	{
		FORGE,
		PACKS,
		EDITOR_EXTENSIONS,
		DEBUG_MENU,
		HIDDEN_TOOLS,
		ADVANCED_SETTINGS,
		ACTOR_SYNC,
		ACTOR_ORIGIN_POINTS,
		ACTOR_ALL_PHYSICS,
		SCENE_JOINTS,
		SCENE_CUSTOM_TERRAIN,
		DM_ATTRIBUTES,
		DM_FAVORITES
	}

	private final Set<Capability> enabled;

	public AppCapabilities()
	{
		this(EnumSet.allOf(Capability.class));
	}

	public AppCapabilities(Set<Capability> enabled)
	{
		this.enabled = EnumSet.noneOf(Capability.class);
		this.enabled.addAll(enabled);
	}

	public boolean isEnabled(Capability capability)
	{
		return enabled.contains(capability);
	}

	public boolean forgeEnabled()
	{
		return isEnabled(Capability.FORGE);
	}

	public boolean packsEnabled()
	{
		return isEnabled(Capability.PACKS);
	}

	public boolean editorExtensionsEnabled()
	{
		return isEnabled(Capability.EDITOR_EXTENSIONS);
	}

	/**
	 * The Tools menu.
	 */
	public boolean debugMenuEnabled()
	{
		return isEnabled(Capability.DEBUG_MENU);
	}

	/**
	 * The advanced tools of the Tools menu (theme switcher, MBS explorer).
	 */
	public boolean hiddenToolsEnabled()
	{
		return isEnabled(Capability.HIDDEN_TOOLS);
	}

	public boolean advancedSettingsEnabled()
	{
		return isEnabled(Capability.ADVANCED_SETTINGS);
	}

	public boolean actorSyncEnabled()
	{
		return isEnabled(Capability.ACTOR_SYNC);
	}

	public boolean actorOriginPointsEnabled()
	{
		return isEnabled(Capability.ACTOR_ORIGIN_POINTS);
	}

	public boolean actorAllPhysicsEnabled()
	{
		return isEnabled(Capability.ACTOR_ALL_PHYSICS);
	}

	public boolean sceneJointsEnabled()
	{
		return isEnabled(Capability.SCENE_JOINTS);
	}

	public boolean sceneCustomTerrainEnabled()
	{
		return isEnabled(Capability.SCENE_CUSTOM_TERRAIN);
	}

	/**
	 * The attributes pane of the snippet designer.
	 */
	public boolean dmAttributesEnabled()
	{
		return isEnabled(Capability.DM_ATTRIBUTES);
	}

	/**
	 * The favourite blocks of the snippet designer.
	 */
	public boolean dmFavoritesEnabled()
	{
		return isEnabled(Capability.DM_FAVORITES);
	}
}
