// Replaces phys2d's org.phys2d.BaseShape: the common type of the shapes the scene tile combiner
// produces.
package org.phys2d;

public abstract class BaseShape
{
}
