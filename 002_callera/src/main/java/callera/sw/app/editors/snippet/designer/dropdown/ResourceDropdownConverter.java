/*
 * Supplies one type of the project's resources as dropdown choices sorted by name, ignoring case.
 * Each choice stores the resource's ID as a string. The nested converter names a stored ID again
 * by looking it up in the snippet's project.
 */
package callera.sw.app.editors.snippet.designer.dropdown;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.core.util.ParsingHelper;

/**
 * The resources of one type of the project, by name; a field stores the resource's ID.
 */
public class ResourceDropdownConverter implements DropdownData.Source
{
	private final IProject project;
	private final ResourceType type;
	
	public ResourceDropdownConverter(IProject project, ResourceType type)
	{
		this.project = project;
		this.type = type;
	}
	
	@Override
	public List<DropdownData.Option> getOptions(Snippet snippet)
	{
		// Sorting happens on this new list, not on the one the project returned.
		List<Resource> resources = new ArrayList<>(project.getResources(type));
		resources.sort(Comparator.comparing(Resource::getName, String.CASE_INSENSITIVE_ORDER));
		List<DropdownData.Option> options = new ArrayList<>();
		for(Resource r : resources)
		{
			options.add(new DropdownData.Option(r.getName(), String.valueOf(r.getID())));
		}
		return options;
	}
	
	@Override
	public String getId()
	{
		// The type's ID follows the "resource:" prefix, so each resource type gets its own source
		// name.
		return "resource:" + type.getId();
	}
	
	/**
	 * Names a stored resource ID.
	 */
	public static class ResourceConverter implements DropdownData.Converter
	{
		private final ResourceType type;
		
		public ResourceConverter(ResourceType type)
		{
			this.type = type;
		}
		
		@Override
		public String toText(DropdownData data, Snippet snippet, String value)
		{
			// A value that isn't a number parses to -1. When the project has no resource of this
			// type under the ID, the result is null.
			return snippet.getProject().getResource(type, ParsingHelper.parseInt(value, -1)) instanceof Resource r ? r.getName() : null;
		}
	}
}
