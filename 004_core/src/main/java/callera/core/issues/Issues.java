package callera.core.issues;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import callera.core.lib.IProject;

/**
 * The issues of one project. Listeners run after every change. The public list may be read from
 * any thread; a change that must look atomic to readers is made while synchronized on this.
 */
public class Issues
{
	private final IProject project;
	public final List<Issue> list = new CopyOnWriteArrayList<>();
	private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

	public Issues(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}

	/**
	 * A copy of the current issues.
	 */
	public synchronized List<Issue> list()
	{
		return new ArrayList<>(list);
	}

	public synchronized void add(Issue issue)
	{
		list.add(issue);
		fire();
	}

	public synchronized void addAll(Collection<? extends Issue> issues)
	{
		if(list.addAll(issues))
		{
			fire();
		}
	}

	public synchronized boolean removeIf(Predicate<? super Issue> filter)
	{
		boolean removed = list.removeIf(filter);
		if(removed)
		{
			fire();
		}
		return removed;
	}

	public void addListener(Runnable listener)
	{
		listeners.add(listener);
	}

	public void removeListener(Runnable listener)
	{
		listeners.remove(listener);
	}

	private void fire()
	{
		for(Runnable l : listeners)
		{
			l.run();
		}
	}
}
