package callera.app.center;

import java.util.List;

/**
 * A project module that makes the plugins of a resource page.
 */
public interface PagePluginProvider
{
	List<PagePlugin> installPlugins(AbstractPage<?> page);
}
