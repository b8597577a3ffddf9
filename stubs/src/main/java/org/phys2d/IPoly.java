// Replaces phys2d's org.phys2d.IPoly: a polygon shape.
package org.phys2d;

import org.jbox2d.common.Vec2;

public interface IPoly
{
	/** The polygon's own vertex objects: changing them changes the polygon. */
	Vec2[] getVertices();
}
