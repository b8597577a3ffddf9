package callera.core.lib.code.gen;

import java.util.List;

import callera.core.lib.code.design.Context;

/**
 * The Haxe class a kind of design-mode snippet is written as: what it extends, what it imports,
 * its constructor and the head of its init function, and the contexts its code has.
 */
public class DesignModeTemplate
{
	/** Contexts of code in the class's methods. */
	public final Context[] classContext;
	/** Contexts of code in the class's static functions. */
	public final Context[] staticClassContext;
	
	private final String superClass;
	private final List<String> imports;
	private final String constructor;
	private final String initHeader;
	
	/**
	 * @param superClass null for a class that extends nothing
	 * @param constructor the constructor, with {0} for the class name
	 */
	public DesignModeTemplate(String superClass, List<String> imports, String constructor, String initHeader, Context[] classContext,
		Context[] staticClassContext)
	{
		this.superClass = superClass;
		this.imports = List.copyOf(imports);
		this.constructor = constructor;
		this.initHeader = initHeader;
		this.classContext = classContext;
		this.staticClassContext = staticClassContext;
	}
	
	public String getSuperClass()
	{
		return superClass;
	}
	
	public List<String> getImports()
	{
		return imports;
	}
	
	public String getConstructor(String className)
	{
		return constructor.replace("{0}", className);
	}
	
	public String getInitHeader()
	{
		return initHeader;
	}
}
