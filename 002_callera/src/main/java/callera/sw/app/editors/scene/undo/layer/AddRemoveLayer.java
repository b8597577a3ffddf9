package callera.sw.app.editors.scene.undo.layer;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.layers.LayerRow;
import callera.sw.app.editors.scene.undo.SceneEdit;

/**
 * A layer added to the scene, or deleted from it with the objects on it (objects records their
 * removal, which was already made when this edit is applied the first time).
 */
public class AddRemoveLayer extends LayerEdit
{
	private final EditorSceneModel model;
	private final LayerRow row;
	private final int index;
	private final SceneEdit objects;

	/**
	 * @param objects null for an added layer
	 */
	public AddRemoveLayer(EditorSceneModel model, LayerRow row, int index, SceneEdit objects)
	{
		super(objects == null ? "scene.undo.layer.add" : "scene.undo.layer.delete");
		this.model = model;
		this.row = row;
		this.index = index;
		this.objects = objects;
	}

	@Override
	protected void apply(boolean forward)
	{
		boolean show = forward == (objects == null);
		if(show)
		{
			model.showLayer(row, index, true);
			if(objects != null && objects.canUndo())
			{
				objects.undo();
			}
		}
		else
		{
			if(objects != null && objects.canRedo())
			{
				objects.redo();
			}
			model.showLayer(row, index, false);
		}
	}
}
