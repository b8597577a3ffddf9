package callera.core.ext.engine;

/**
 * What a project records about one engine extension (whether it is enabled, the version and the
 * source it was taken from), with the instance when it is loaded.
 */
public class ExtensionInstanceWrapper
{
	private final ExtensionInstanceManager.ExtensionInstanceState state;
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
