/*
 * Binds the shared behavior page to a scene's attached snippets, reached through its editor scene
 * model, as scene behaviors, with no actor type.
 */
package callera.sw.app.editors.behavior;

import callera.app.doc.CalleraDoc;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The scene behaviors attached to a scene.
 */
@SuppressWarnings("serial")
public class SceneBehaviorPage extends AbstractBehaviorPage
{
	public SceneBehaviorPage(CalleraDoc doc, EditorSceneModel sceneModel)
	{
		super(doc, sceneModel.getModel().getSnippets(), sceneModel, null, SWSnippetType.SCENE);
	}
}
