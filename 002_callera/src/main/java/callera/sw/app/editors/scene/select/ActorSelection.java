/*
 * Makes a placed actor selectable. Its outline is built from the actor's picture size, scale and
 * angle, and the bounds are that outline's bounding box. Position, scale, angle and layer are read
 * from the actor itself, while moving and changing layer are passed on to the model.
 */
package callera.sw.app.editors.scene.select;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.undo.UndoFactory;
import callera.sw.core.lib.actor.ActorInstance;

/**
 * A placed actor. Its outline is the actor's picture size, scaled about the picture's centre and
 * turned by its angle, as the scene renderer draws it.
 */
public class ActorSelection extends Selection
{
	private final ActorInstance actor;

	public ActorSelection(ActorInstance actor)
	{
		this.actor = actor;
		calculateBounds();
	}

	public ActorInstance getActor()
	{
		return actor;
	}

	@Override
	public Area getArea()
	{
		int w = actor.getWidth();
		int h = actor.getHeight();
		// The casts truncate. With w = 32 and scale 1.5, sw = 48 and the x offset is (48 - 32) / 2
		// = 8, so the rectangle runs from x - 8 to x + 40 around the centre x + 16.
		int sw = (int) (w * actor.getScaleX());
		int sh = (int) (h * actor.getScaleY());
		Area area = new Area(new Rectangle(actor.getX() - (sw - w) / 2, actor.getY() - (sh - h) / 2, sw, sh));

		if(actor.getAngle() != 0)
		{
			// The angle is in degrees. The pivot is the unscaled picture centre, which is also the
			// centre of the scaled rectangle up to integer rounding.
			area.transform(AffineTransform.getRotateInstance(Math.toRadians(actor.getAngle()), actor.getX() + w / 2, actor.getY() + h / 2));
		}

		return area;
	}

	@Override
	public void calculateBounds()
	{
		// For a turned actor the bounds are the box around the rotated outline, so they can be
		// larger than the picture.
		bounds.setBounds(getArea().getBounds());
	}

	@Override
	public int getX()
	{
		// This is the actor's own top left, not bounds.x, so a move is measured from the unscaled,
		// unturned position.
		return actor.getX();
	}

	@Override
	public int getY()
	{
		return actor.getY();
	}

	@Override
	public float getScaleX()
	{
		return actor.getScaleX();
	}

	@Override
	public float getScaleY()
	{
		return actor.getScaleY();
	}

	@Override
	public float getAngle()
	{
		return actor.getAngle();
	}

	@Override
	public int getLayerID()
	{
		return actor.getLayerID();
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		model.moveActor(this, x, y);
	}

	/**
	 * Moves the actor to another layer as one undoable step.
	 */
	public void switchLayer(int layerID, UndoFactory undo, EditorSceneModel model)
	{
		// Everything the model changes between begin and end becomes one undo step named by this
		// key.
		undo.begin(LanguagePack.get().get("scene.undo.layer"));
		model.moveActorToLayer(this, layerID);
		undo.end();
	}
}
