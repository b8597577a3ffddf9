package callera.app;

import callera.core.api.config.ConfigKey;
import callera.core.api.config.ConfigKeyList;

/**
 * Settings of the application toolkit, collected by Config (registered as a ConfigKeyList
 * service).
 */
public class ToolsetConfig implements ConfigKeyList
{
	/**
	 * Whether the FlatLaf look with its themes is used; read once at start.
	 */
	public static final ConfigKey<Boolean> FEATURE_THEMES = new ConfigKey<>("feature.themes", Boolean.TRUE);
	/**
	 * The id of the chosen theme (Lnf.ThemeChoice).
	 */
	public static final ConfigKey<String> ACTIVE_THEME = new ConfigKey<>("theme");
}
