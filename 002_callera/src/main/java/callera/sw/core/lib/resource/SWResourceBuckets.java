package callera.sw.core.lib.resource;

import callera.core.lib.resource.ResourceBucket;

/**
 * The ID and name spaces of a game's resources. Actor types, sprites, backgrounds, fonts, sounds
 * and tilesets share one ID space; behaviors share theirs with custom blocks.
 */
public final class SWResourceBuckets
{
	private SWResourceBuckets() {}

	public static final ResourceBucket RESOURCE_IDS = new ResourceBucket("resources");
	public static final ResourceBucket SCENE_IDS = new ResourceBucket("scenes");
	public static final ResourceBucket SNIPPET_IDS = new ResourceBucket("snippets");
	public static final ResourceBucket CONTROL_IDS = new ResourceBucket("controls");

	public static final ResourceBucket RESOURCE_NAMES = new ResourceBucket("resource-names");
	public static final ResourceBucket CONTROL_NAMES = new ResourceBucket("control-names");
}
