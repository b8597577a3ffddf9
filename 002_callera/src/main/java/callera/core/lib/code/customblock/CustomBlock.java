package callera.core.lib.code.customblock;

import java.awt.Image;

import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.gen.CodeBuilder;
import callera.core.lib.code.gen.CodeElement;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.designer.codemap.BYOBCodeMap;

/**
 * A block the user made in a snippet ("custom block"). Its spec is the definition of the block;
 * using the block calls the function its receiver in the snippet defines (see BYOBCodeMap). A
 * global custom block's function is static, so it can be used in any snippet.
 */
public class CustomBlock extends EditableResource
{
	private String messageName;
	private boolean global;
	private final Definition spec;
	private int parentSnippetID;
	private Snippet parentSnippet;
	
	/**
	 * The spec's code generator is set to the call of the block's function.
	 */
	public CustomBlock(IProject project, int ID, String name, String description, String messageName, boolean global, Definition spec,
		int parentSnippetID)
	{
		super(project, name, description, ID);
		this.messageName = messageName;
		this.global = global;
		this.spec = spec;
		this.parentSnippetID = parentSnippetID;
		spec.codeGenerator = new Call(this);
	}
	
	public String getMessageName()
	{
		return messageName;
	}
	
	public boolean isGlobal()
	{
		return global;
	}
	
	public Definition getSpec()
	{
		return spec;
	}
	
	public int getParentSnippetID()
	{
		return parentSnippet != null ? parentSnippet.getID() : parentSnippetID;
	}
	
	public Snippet getParentSnippet()
	{
		return parentSnippet;
	}
	
	public boolean hasParentSnippet()
	{
		return parentSnippet != null;
	}
	
	public void setParentSnippet(Snippet snippet)
	{
		parentSnippet = snippet;
		parentSnippetID = snippet.getID();
	}
	
	@Override
	public CustomBlock copy()
	{
		CustomBlock cb = new CustomBlock(getProject(), getID(), getName(), getDescription(), messageName, global, spec.copy(), getParentSnippetID());
		cb.parentSnippet = parentSnippet;
		return cb;
	}
	
	/**
	 * The spec is changed in place, so blocks holding it see the change.
	 */
	@Override
	public void setTo(Resource r)
	{
		CustomBlock cb = (CustomBlock) r;
		setID(cb.getID());
		setName(cb.getName());
		setDescription(cb.getDescription());
		messageName = cb.messageName;
		global = cb.global;
		parentSnippetID = cb.getParentSnippetID();
		parentSnippet = cb.parentSnippet;
		spec.setTo(cb.spec);
		spec.codeGenerator = new Call(this);
	}
	
	/**
	 * The block joins its snippet's custom blocks, so a snippet read with the game defines it.
	 */
	@Override
	public void resolve()
	{
		parentSnippet = getProject().getResource(Snippet.class, parentSnippetID);
		if(parentSnippet != null)
			parentSnippet.addCustomBlock(getID(), this);
	}
	
	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.customblock;
	}
	
	@Override
	public Image getSmallThumbnail()
	{
		return null;
	}
	
	@Override
	public String toString()
	{
		return getName();
	}
	
	/**
	 * The code of a use of the block: a call of its function with the fields as arguments, on the
	 * snippet's class for a global block.
	 */
	private record Call(CustomBlock cb) implements CodeElement
	{
		@Override
		public void toCode(CodeBuilder builder)
		{
			if(cb.global && cb.parentSnippet != null)
				builder.append(cb.parentSnippet.getFullClassName() + ".");
			builder.append(BYOBCodeMap.functionName(cb) + "(");
			boolean first = true;
			for(int i = 0; i < builder.peekBlock().getFields().length; i++)
			{
				if(cb.spec.fields[i] == HaxeAttributeTypes.CODE_BLOCK)
					continue;
				builder.appendIf(!first, ", ");
				builder.fillinAt(i);
				first = false;
			}
			builder.append(")").appendIf(!cb.spec.isNormal(), ";");
		}
	}
}
