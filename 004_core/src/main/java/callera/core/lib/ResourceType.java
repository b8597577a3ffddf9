package callera.core.lib;

import java.awt.Image;
import java.util.function.Supplier;

import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.AbstractWriter;
import callera.core.lib.resource.ResourceBucket;

/**
 * A kind of resource: its tag in the project files, its class, the buckets its IDs and names
 * live in, and how it is read and written.
 */
public class ResourceType
{
	private final String id;
	private final String label;
	private final Class<?> resourceClass;
	private final ResourceBucket idBucket;
	private final ResourceBucket nameBucket;
	private final Supplier<Image> libraryIcon;
	private final AbstractReader<?> reader;
	private final AbstractWriter<?> writer;
	private final boolean imageForEachResource;
	private final boolean hideFromOpenResourceDialog;
	private Image icon;

	/**
	 * @param id the tag of the type in the project files
	 * @param nameBucket ResourceList.UNINDEXED when names need not be unique
	 * @param libraryIcon gives the icon of the type on first use; null for a type without one
	 * @param reader null for a type the project reader handles itself
	 * @param writer null for a type the project writer handles itself
	 */
	public ResourceType(String id, String label, Class<?> resourceClass, ResourceBucket idBucket, ResourceBucket nameBucket,
		Supplier<Image> libraryIcon, AbstractReader<?> reader, AbstractWriter<?> writer,
		boolean imageForEachResource, boolean hideFromOpenResourceDialog)
	{
		this.id = id;
		this.label = label;
		this.resourceClass = resourceClass;
		this.idBucket = idBucket;
		this.nameBucket = nameBucket;
		this.libraryIcon = libraryIcon;
		this.reader = reader;
		this.writer = writer;
		this.imageForEachResource = imageForEachResource;
		this.hideFromOpenResourceDialog = hideFromOpenResourceDialog;
	}

	public String getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public Class<?> getResourceClass()
	{
		return resourceClass;
	}

	public ResourceBucket getIdBucket()
	{
		return idBucket;
	}

	public ResourceBucket getNameBucket()
	{
		return nameBucket;
	}

	public synchronized Image getLibraryIcon()
	{
		if(icon == null && libraryIcon != null)
		{
			icon = libraryIcon.get();
		}
		return icon;
	}

	public AbstractReader<?> getReader()
	{
		return reader;
	}

	public AbstractWriter<?> getWriter()
	{
		return writer;
	}

	/**
	 * Whether each resource has a picture of its own to show in place of the type icon.
	 */
	public boolean hasImageForEachResource()
	{
		return imageForEachResource;
	}

	public boolean hideFromOpenResourceDialog()
	{
		return hideFromOpenResourceDialog;
	}

	@Override
	public String toString()
	{
		return id;
	}
}
