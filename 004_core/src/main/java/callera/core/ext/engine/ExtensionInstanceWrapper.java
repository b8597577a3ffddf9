package callera.core.ext.engine;

/**
 * What a project records about one engine extension (whether it is enabled, the version and the
 * source it was taken from), with the instance when it is loaded.
 */
public class ExtensionInstanceWrapper
{
	private ExtensionInstanceManager.ExtensionInstanceState state;
	private final ExtensionInstance instance;

	ExtensionInstanceWrapper(ExtensionInstanceManager.ExtensionInstanceState state, ExtensionInstance instance)
	{
		this.state = state;
		this.instance = instance;
	}

	public String getExtensionID()
	{
		return state.id();
	}

	public boolean isEnabled()
	{
		return state.enabled();
	}

	public String getVersion()
	{
		return state.version();
	}

	/**
	 * Records the version the project now uses, as when the project is saved.
	 */
	public void setVersion(String version)
	{
		state = new ExtensionInstanceManager.ExtensionInstanceState(state.id(), state.enabled(), version, state.source());
	}

	public String getSource()
	{
		return state.source();
	}

	/**
	 * The loaded instance; null when the extension is disabled or not installed.
	 */
	public ExtensionInstance getInstance()
	{
		return instance;
	}
}
