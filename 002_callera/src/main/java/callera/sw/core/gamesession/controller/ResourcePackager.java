/*
 * Turns edited game resources into PNG, sound or UTF-8 text bytes and pushes them to connected
 * games through the GameInterfaceServer held in SWC, under the asset paths the game loads them
 * from. Each image sender loops over the game's enabled scales, builds one path per scale, encodes
 * the image as PNG and broadcasts it with sendAsset. Sounds go through sendDynamicAsset instead,
 * so each client gets the format its own build platform uses. The server is looked up in SWC on
 * every call, so it must already be registered there, as GameInterfaceServer.load does, before
 * anything is sent.
 */
package callera.sw.core.gamesession.controller;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.core.SWC;
import callera.core.platform.BuildRecord;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.sprite.SpriteWriter;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.lib.tileset.TilesetWriter;

public class ResourcePackager
{
	public static Logger log = Logger.getLogger(ResourcePackager.class);

	public static byte[] getImageData(Image image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// An IOException is only logged, and whatever bytes were written up to then are returned,
		// possibly none, so callers never see an exception.
		try
		{
			ImageIO.write(ImageUtil.getBufferedImage(image), "png", baos);
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
		return baos.toByteArray();
	}
	
	public static byte[] getSoundData(ISoundClip sound, boolean ogg)
	{
		// The chosen bytes may be null; sendDynamicAsset then skips that client rather than
		// sending an empty asset.
		return ogg ? sound.getBytesOGG() : sound.getBytesMP3();
	}
	
	public static byte[] getTextData(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
	
	private static String getGraphicAssetPath(Game.Scale scale)
	{
		// The path ends in a slash so callers can append the file name directly.
		return "assets/graphics/" + scale.name + "/";
	}
	
	private static String getSoundAssetPath(boolean streaming)
	{
		// Streamed sounds go under assets/music/ and all others under assets/sfx/.
		return "assets/" + (streaming ? "music" : "sfx") + "/";
	}
	
	public static void sendTileset(EditableTileset tileset)
	{
		var server = SWC.get(GameInterfaceServer.class);

		for (Game.Scale scale : tileset.getGame().projectScales.getEnabledScales())
		{
			// For a tileset with ID 3 this gives "tileset-3.png" inside each scale's folder, one
			// send per enabled scale.
			String path = getGraphicAssetPath(scale) + "tileset-" + tileset.getID() + ".png";
			Image toSend = TilesetWriter.writeTilesetImage(tileset, scale);
			server.sendAsset(path, GameInterfaceServer.AssetType.IMAGE, getImageData(toSend));
		}
	}
	
	public static void sendActorAnimation(EditableAnimation animation)
	{
		var server = SWC.get(GameInterfaceServer.class);

		for (Game.Scale scale : animation.getGame().projectScales.getEnabledScales())
		{
			String path = getGraphicAssetPath(scale) + "sprite-" +
				animation.getParentID() + "-" +
				animation.getID() + ".png";

			Image toSend = SpriteWriter.getSpriteSheetForAnim(animation, scale);
			server.sendAsset(path, GameInterfaceServer.AssetType.IMAGE, getImageData(toSend));
		}
	}
	
	public static void sendSprite(EditableSprite sprite)
	{
		for (EditableAnimation anim : sprite.getAnimations())
			sendActorAnimation(anim);
	}
	
	public static void sendBitmapFont(EditableFont font)
	{
		var server = SWC.get(GameInterfaceServer.class);

		for (Game.Scale scale : font.getGame().projectScales.getEnabledScales())
		{
			String path = getGraphicAssetPath(scale) + "font-" + font.getID() + ".png";
			// Unlike tilesets, the same font image is sent for every scale; only the folder in the
			// path changes.
			Image toSend = font.getImage();
			server.sendAsset(path, GameInterfaceServer.AssetType.IMAGE, getImageData(toSend));
		}
	}
	
	public static void sendTile(EditableTile tile)
	{
		// Only autotiles and tiles with more than one animation frame get their own image; a
		// static single-frame tile sends nothing.
		if (tile.isAutotile() || tile.getAnimation().getNumFrames() > 1)
		{
			var server = SWC.get(GameInterfaceServer.class);

			for (Game.Scale scale : tile.getParent().getGame().projectScales.getEnabledScales())
			{
				String path = getGraphicAssetPath(scale) + "tileset-" +
					tile.getParent().getID() + "-" +
					tile.getID() + ".png";

				Image toSend = TilesetWriter.writeTileAnimation(tile, scale, false);
				server.sendAsset(path, GameInterfaceServer.AssetType.IMAGE, getImageData(toSend));
			}
		}
	}
	
	public static void sendBackgroundFrame(EditableBackground background, int frame)
	{
		var server = SWC.get(GameInterfaceServer.class);
		var anim = background.getAnimation();

		for (Game.Scale scale : background.getGame().projectScales.getEnabledScales())
		{
			String path = getGraphicAssetPath(scale) + "background-" +
				background.getID() + "-" + frame + ".png";

			Image toSend = anim.getImage(frame, scale);
			server.sendAsset(path, GameInterfaceServer.AssetType.IMAGE, getImageData(toSend));
		}
	}
	
	public static void sendBackgroundAnimation(EditableBackground background)
	{
		var anim = background.getAnimation();

		// With n frames and s enabled scales, this makes n × s separate sends.
		for (int i = 0; i < anim.getNumFrames(); i++)
			sendBackgroundFrame(background, i);
	}
	
	public static void sendSound(ISoundClip sound)
	{
		var server = SWC.get(GameInterfaceServer.class);

		// No extension yet; each client's path gets ".ogg" or ".mp3" to match the bytes it is
		// sent.
		String assetPath = getSoundAssetPath(sound.isStream()) + "sound-" + sound.getID();

		server.sendDynamicAsset(
			client -> assetPath + (useOGG(client.getGameSession().getBuildRecord()) ? ".ogg" : ".mp3"),
			GameInterfaceServer.AssetType.SOUND,
			client -> getSoundData(sound, useOGG(client.getGameSession().getBuildRecord())));
	}
	
	private static boolean useOGG(BuildRecord buildRecord)
	{
		// Flash builds get MP3, and every other platform gets OGG.
		return !buildRecord.getPlatform().isFlash();
	}
}
