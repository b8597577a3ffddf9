package callera.sw.core.lib.scene.background;

/**
 * What a background layer of a scene shows: a plain colour, a vertical gradient, or a background
 * resource.
 */
public interface Background
{
}
