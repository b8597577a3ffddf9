/*
 * Links a scene document to its SceneTab and keeps the tab in step with resource events. A new,
 * changed or deleted actor type or tileset rebuilds the matching palette, and a change also
 * repaints the scene. A deletion first clears the resource from the designer's model and the
 * behavior page.
 */
package callera.sw.app.editors.scene;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.core.SWC;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Edits a scene in a SceneTab. The palette follows the game's actor types and tilesets; a deleted
 * resource leaves the scene.
 */
public class SceneEditor extends AbstractEditor
{
	private final SceneTab tab;

	public SceneEditor(CalleraDoc doc, SceneModel scene)
	{
		super(doc, scene);
		// Only one MenuAcceleratorBypass is ever registered, on the first editor built; every
		// SceneTab then fetches that shared one from SWC when it mounts menus or closes.
		if(!SWC.loaded(MenuAcceleratorBypass.class))
		{
			SWC.set(MenuAcceleratorBypass.class, new MenuAcceleratorBypass());
		}
		tab = new SceneTab(doc, scene);
	}

	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}

	@Override
	public void onCreateResource(Resource r)
	{
		refreshPalette(r);
	}

	@Override
	public void onModifyResource(Resource r)
	{
		refreshPalette(r);
		tab.getMainPage().repaintCurrentScene();
	}

	@Override
	public void onDeleteResource(Resource r)
	{
		tab.getCanvas().getModel().resourceDeleted(r);
		tab.getBehaviorPage().onDeleteResource(r);
		refreshPalette(r);
	}

	/**
	 * Resources that are neither actor types nor editable tilesets leave both palettes untouched.
	 */
	private void refreshPalette(Resource r)
	{
		if(r instanceof IActorType)
		{
			tab.getMainPage().refreshActorPalette();
		}
		else if(r instanceof EditableTileset)
		{
			tab.getMainPage().refreshTilePalette();
		}
	}
}
