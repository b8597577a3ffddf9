package callera.core.lib.code.design;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Contexts gathered while walking nested code. A context added inside a scope is dropped again
 * when that scope is left; contexts added outside every scope stay.
 */
public class ScopedContextSet
{
	private final Deque<ContextSet> scopes = new ArrayDeque<>();
	
	public ScopedContextSet()
	{
		scopes.push(new ContextSet());
	}
	
	public void enterScope()
	{
		scopes.push(new ContextSet());
	}
	
	public void exitScope()
	{
		if(scopes.size() == 1)
			throw new IllegalStateException("No scope to exit");
		scopes.pop();
	}
	
	public void addContext(Context context)
	{
		scopes.peek().add(context);
	}
	
	public boolean hasContext(Context context)
	{
		for(ContextSet scope : scopes)
			if(scope.contains(context))
				return true;
		return false;
	}
}
