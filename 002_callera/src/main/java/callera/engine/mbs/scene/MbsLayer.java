/*
 * Describes a scene layer as a "scene.Layer" object whose type string picks a tile layer or a
 * background layer. Some fields serve only one of the two: color for a tile layer's handle colour,
 * and resourceID for a background layer's background. Every field is written by index through its
 * setter, in TYPE order.
 */
package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A layer: type "layer" for a tile layer (color is its handle colour as RGB), type
 * "background" for a background layer (resourceID is its background, -1 for none). Order 0 is
 * the top layer.
 */
public final class MbsLayer extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.Layer", MbsLayer::new,
		field("type", STRING),
		field("id", INT),
		field("name", STRING),
		field("order", INT),
		field("opacity", INT),
		field("blendMode", STRING),
		field("scrollFactorX", FLOAT),
		field("scrollFactorY", FLOAT),
		field("visible", BOOLEAN),
		field("locked", BOOLEAN),
		field("color", INT),
		field("resourceID", INT),
		field("customScrollFactor", BOOLEAN));

	public MbsLayer(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setId(int value)
	{
		set(1, value);
	}

	public void setName(String value)
	{
		set(2, value);
	}

	/**
	 * Order 0 is the top layer, so three layers numbered 0, 1 and 2 run from top to bottom.
	 */
	public void setOrder(int value)
	{
		set(3, value);
	}

	public void setOpacity(int value)
	{
		set(4, value);
	}

	public void setBlendMode(String value)
	{
		set(5, value);
	}

	public void setScrollFactorX(float value)
	{
		set(6, value);
	}

	public void setScrollFactorY(float value)
	{
		set(7, value);
	}

	public void setVisible(boolean value)
	{
		set(8, value);
	}

	public void setLocked(boolean value)
	{
		set(9, value);
	}

	/**
	 * The handle colour as a single RGB int, meaningful when the type is "layer".
	 */
	public void setColor(int value)
	{
		set(10, value);
	}

	/**
	 * The background id when the type is "background", or -1 when the layer has none.
	 */
	public void setResourceID(int value)
	{
		set(11, value);
	}

	public void setCustomScrollFactor(boolean value)
	{
		set(12, value);
	}
}
