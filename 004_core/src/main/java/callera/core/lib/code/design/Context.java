package callera.core.lib.code.design;

/**
 * One fact about the place a block sits in: the class the code is written in, something in
 * scope, a keyword that may be used, a static import, a guard a condition proved, or the snippet
 * and event being edited. Contexts are equal when their kind and value are.
 */
public record Context(Kind kind, String value)
{
	public enum Kind
	{
		CLASS, HAS, KEYWORD, STATICIMPORT, USING, GUARD, BEHAVIOR, EVENT
	}
	
	/**
	 * The form of a context in a block definition file: its type attribute and value.
	 */
	public record ContextTypeValue(String type, String value)
	{
		public static ContextTypeValue fromContext(Context context)
		{
			return new ContextTypeValue(context.kind.name().toLowerCase(java.util.Locale.ENGLISH), context.value);
		}
	}
	
	public static Context getClass(String className)
	{
		return new Context(Kind.CLASS, className);
	}
	
	public static Context getHas(String value)
	{
		return new Context(Kind.HAS, value);
	}
	
	public static Context getKeyword(String keyword)
	{
		return new Context(Kind.KEYWORD, keyword);
	}
	
	public static Context getStaticImport(String className)
	{
		return new Context(Kind.STATICIMPORT, className);
	}
	
	public static Context getUsing(String className)
	{
		return new Context(Kind.USING, className);
	}
	
	/**
	 * A name a condition proved present, such as the behavior a has-snippet check tested.
	 */
	public static Context getGuard(String name)
	{
		return new Context(Kind.GUARD, name);
	}
	
	public static Context getBehavior(int snippetID)
	{
		return new Context(Kind.BEHAVIOR, String.valueOf(snippetID));
	}
	
	public static Context getEvent(int snippetID, int eventID)
	{
		return new Context(Kind.EVENT, snippetID + ":" + eventID);
	}
	
	public boolean isBehavior()
	{
		return kind == Kind.BEHAVIOR;
	}
	
	/**
	 * Only for a behavior context.
	 */
	public int getBehaviorID()
	{
		return Integer.parseInt(value);
	}
}
