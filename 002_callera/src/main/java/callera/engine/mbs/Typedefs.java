package callera.engine.mbs;

import callera.engine.mbs.game.MbsGame;
import callera.engine.mbs.game.MbsGameAttribute;
import callera.engine.mbs.game.MbsActorGroup;
import callera.engine.mbs.game.MbsCollisionGroup;
import callera.engine.mbs.game.MbsControl;
import callera.engine.mbs.game.MbsAutotileFormat;
import callera.engine.mbs.game.MbsAtlas;
import callera.engine.mbs.res.MbsShape;
import callera.engine.mbs.res.MbsSprite;
import callera.engine.mbs.res.MbsAnimation;
import callera.engine.mbs.res.MbsActorType;
import callera.engine.mbs.res.MbsBody;
import callera.engine.mbs.res.MbsBehavior;
import callera.engine.mbs.res.MbsBehaviorValue;
import callera.engine.mbs.res.MbsBackground;
import callera.engine.mbs.res.MbsFont;
import callera.engine.mbs.res.MbsSound;
import callera.engine.mbs.res.MbsTileset;
import callera.engine.mbs.res.MbsTile;
import callera.engine.mbs.font.MbsFontFile;
import callera.engine.mbs.font.MbsFontChar;
import callera.engine.mbs.scene.MbsActorInstance;
import callera.engine.mbs.scene.MbsColorBackground;
import callera.engine.mbs.scene.MbsJoint;
import callera.engine.mbs.scene.MbsLayer;
import callera.engine.mbs.scene.MbsPolygon;
import callera.engine.mbs.scene.MbsRegion;
import callera.engine.mbs.scene.MbsScene;
import callera.engine.mbs.scene.MbsSceneHeader;
import callera.engine.mbs.scene.MbsSnippet;
import callera.engine.mbs.snippet.MbsAttributeDef;
import callera.engine.mbs.snippet.MbsBlock;
import callera.engine.mbs.snippet.MbsEvent;
import callera.engine.mbs.snippet.MbsSnippetDef;
import mbs.core.MbsTypedefs;

/**
 * The MBS types of the engine data. Each generated class (an MbsObject subclass) declares its
 * TYPE with its fields in order, a constructor taking the MbsWriter, one setter per field
 * (set(index, value)), createXxx(size) for list fields and new_Xxx_list(writer) for top-level
 * lists. Its TYPE is listed here once; the position is the type id written to files, so new
 * types are appended.
 */
public final class Typedefs extends MbsTypedefs
{
	public static final Typedefs instance = new Typedefs();

	private Typedefs()
	{
		super(
			MbsSnippetDef.TYPE,
			MbsBlock.TYPE,
			MbsEvent.TYPE,
			MbsAttributeDef.TYPE,
			MbsGame.TYPE,
			MbsGameAttribute.TYPE,
			MbsActorGroup.TYPE,
			MbsCollisionGroup.TYPE,
			MbsControl.TYPE,
			MbsAutotileFormat.TYPE,
			MbsAtlas.TYPE,
			MbsShape.TYPE,
			MbsSprite.TYPE,
			MbsAnimation.TYPE,
			MbsActorType.TYPE,
			MbsBody.TYPE,
			MbsBehavior.TYPE,
			MbsBehaviorValue.TYPE,
			MbsBackground.TYPE,
			MbsFont.TYPE,
			MbsSound.TYPE,
			MbsTileset.TYPE,
			MbsTile.TYPE,
			MbsFontFile.TYPE,
			MbsFontChar.TYPE,
			MbsSceneHeader.TYPE,
			MbsScene.TYPE,
			MbsColorBackground.TYPE,
			MbsLayer.TYPE,
			MbsJoint.TYPE,
			MbsRegion.TYPE,
			MbsActorInstance.TYPE,
			MbsSnippet.TYPE,
			MbsPolygon.TYPE
		);
	}
}
