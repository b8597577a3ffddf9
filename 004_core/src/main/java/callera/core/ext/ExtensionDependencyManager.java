package callera.core.ext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import callera.core.ext.net.ExtensionRepository;
import callera.core.ext.net.NetExtension;

/**
 * What is there to meet dependencies: the Java, Callera and build versions and the extensions
 * loaded. A manager made with a parent also sees what the parent has.
 */
public class ExtensionDependencyManager
{
	/**
	 * A set of dependencies without repeats, in the order added.
	 */
	public static class DependencySet
	{
		private final Set<ExtensionDependency> deps = new LinkedHashSet<>();

		public void add(ExtensionDependency dep)
		{
			deps.add(dep);
		}

		public void addAll(DependencySet other)
		{
			deps.addAll(other.deps);
		}

		public Collection<ExtensionDependency> getAllDependencies()
		{
			return new ArrayList<>(deps);
		}
	}

	private final ExtensionDependencyManager parent;
	private final List<ExtensionDependency> available = new ArrayList<>();

	public ExtensionDependencyManager(ExtensionDependencyManager parent)
	{
		this.parent = parent;
	}

	public synchronized void add(ExtensionDependency dep)
	{
		available.removeIf(d -> d.type == dep.type && d.id.equals(dep.id));
		available.add(dep);
	}

	public synchronized void remove(ExtensionDependency.Type type, String id)
	{
		available.removeIf(d -> d.type == type && d.id.equals(id));
	}

	public synchronized boolean isSatisfied(ExtensionDependency dep)
	{
		for(ExtensionDependency d : available)
		{
			if(dep.isSatisfiedBy(d))
			{
				return true;
			}
		}
		return parent != null && parent.isSatisfied(dep);
	}

	/**
	 * The dependencies and, for each extension among them, the dependencies of its version in the
	 * repository, and theirs, and so on.
	 */
	public DependencySet getDependenciesRecursive(List<ExtensionDependency> deps, ExtensionRepository repo)
	{
		DependencySet set = new DependencySet();
		List<ExtensionDependency> todo = new ArrayList<>(deps);
		while(!todo.isEmpty())
		{
			ExtensionDependency dep = todo.remove(0);
			if(set.deps.contains(dep))
			{
				continue;
			}
			set.add(dep);
			if(dep.type.isExtensionType())
			{
				NetExtension ne = repo.getExtension(dep);
				NetExtension.NetVersion v = ne == null ? null : ne.getVersion(dep.version);
				if(v != null)
				{
					todo.addAll(v.dependencies());
				}
			}
		}
		return set;
	}
}
