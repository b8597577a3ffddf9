package callera.sw.app.editors.scene.liteview;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.core.lib.scene.SceneModel;

/**
 * A scene's layers and objects, as the scene editor holds them, for drawing a scene that is not
 * open in an editor. It has no canvas and changes nothing.
 */
public class LiteEditorSceneModel extends EditorSceneModel
{
	public LiteEditorSceneModel(SceneModel model)
	{
		super(null, model);
	}
}
