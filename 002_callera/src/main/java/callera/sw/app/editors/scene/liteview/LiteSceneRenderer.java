/*
 * Paints a scene model into a Graphics2D for the scene editor canvas, for offscreen thumbnails and
 * for full-scene captures. drawScene copies the viewport into the vx/vy/vw/vh fields and works out
 * the clip rectangles, and the private helpers read those values, so they are only valid during a
 * drawScene call. A frame is built in this order: backdrop colour or gradient, border fill (editor
 * view only), a default gradient for screenshots with no colour background, then each visible
 * layer from getReverseSortedLayers. Background layers are drawn as one image or tiled, and
 * interactive layers draw their tiles and then their actors. In screenshot mode the model's camera
 * is moved to the origin while drawing and set back from the canvas camera at the end.
 */
package callera.sw.app.editors.scene.liteview;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.app.comp.Prompt;
import callera.app.comp.dg.MessageDialog;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.ext.ExtensionManager;
import callera.core.ext.app.AppExtension;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.BlendMode;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.scene.layerviews.BackgroundLayerView;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.GroupSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.editors.scene.select.TileSelection;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.scene.TileData;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.scene.background.GradientBackground;
import callera.sw.core.lib.sprite.EditableSprite;

@SuppressWarnings({
	"SuspiciousNameCombination",
	"MagicConstant"
})
public final class LiteSceneRenderer
{
	private static final Logger log = Logger.getLogger(LiteSceneRenderer.class);
	private static final LanguagePack lang = LanguagePack.get();

	public static final int SCENE_THUMBNAIL_WIDTH = 120;
	public static final int SCENE_THUMBNAIL_HEIGHT = 90;
	
	// Source-over composite at half opacity.
	private static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

	private final LiteDesigner canvas;
	private final LiteEditorSceneModel model;

	// Kept as one instance that setViewport overwrites in place. It starts at 640x480 until the
	// canvas supplies real bounds.
	private Rectangle viewport;
	private float zoomScale;

	// Copies of the viewport taken at the start of each drawScene. Screenshot mode sets vx and vy
	// to 0 so drawing starts at the image origin.
	private int vx;
	private int vy;
	private int vw;
	private int vh;
	// The scaled canvas rectangle cut down to the caller's clip. Background layers are clipped to
	// it so tiled images stop at the scene edge.
	private Rectangle backgroundClip;
	// The caller's clip bounds, which drawBackgroundLayer restores after drawing. This is null
	// when the Graphics had no clip.
	private Rectangle standardClip;

	// Snapshot of the canvas effects toggle, taken once per drawScene so all layers of a frame
	// agree.
	private boolean layerEffects;

	public LiteSceneRenderer(LiteDesigner parent, LiteEditorSceneModel model)
	{
		super();
		this.model = model;
		this.canvas = parent;
		this.viewport = new Rectangle(0, 0, 640, 480);
		this.zoomScale = 1F;
	}

	public void setViewport(Rectangle rect)
	{
		this.viewport.setBounds(rect);
	}

	// The image is the scene size capped at the game screen size, but never smaller than 120x90.
	// It is then downsized to the thumbnail size. Examples: a 2000x1500 scene on a 640x480 screen
	// gives 640x480, and a 100x50 scene gives 120x90. Write errors are only logged.
	public void captureThumbnail(File sceneThumbFile)
	{
		BufferedImage img = new BufferedImage(
			Math.max(Math.min(model.getWidth(), model.getModel().getGame().getScreenWidth()), SCENE_THUMBNAIL_WIDTH),
			Math.max(Math.min(model.getHeight(), model.getModel().getGame().getScreenHeight()), SCENE_THUMBNAIL_HEIGHT),
			BufferedImage.TYPE_INT_RGB);
		
		var g = img.createGraphics();
		drawScene(g, true, true);
		g.dispose();
		
		try
		{
			log.debug("Saving thumbnail: " + sceneThumbFile.getAbsolutePath());
			sceneThumbFile.getParentFile().mkdirs();
			ImageIO.write(ImageUtil.downsize(img, SCENE_THUMBNAIL_WIDTH, SCENE_THUMBNAIL_HEIGHT), "png", sceneThumbFile);			
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	// Each active extension gets the image through onScreenCapture and then reports a save
	// request: 1 or more asks to save, -1 or less declines, and 0 is neutral. The result is false
	// only when at least one extension declines and none asks to save. Votes {0,-1} give false,
	// {1,-1} give true, {0,0} give true, and an empty extension list gives true.
	public static boolean onScreenCaptureCallback(BufferedImage img)
	{
		boolean saveToDisk = false;
		int declineCount = 0;
		Collection<AppExtension> list = SWC.get(ExtensionManager.class).getActiveExtensions().values();
		if (list.isEmpty())
		{
			saveToDisk = true;
		}
		else
		{
			for (AppExtension e : list)
			{
				e.tryExtensionCall(img, AppExtension::onScreenCapture);
				int saveRequest = e.getImageSaveRequest();
				if (saveRequest >= 1)
				{
					saveToDisk = true;
				}
				else if (saveRequest <= -1)
				{
					declineCount++;
				}
			}
		}
		
		if (!saveToDisk && declineCount == 0)
		{
			saveToDisk = true;
		}
		else if (!saveToDisk)
		{
			saveToDisk = false;
		}
		return saveToDisk;
	}

	// Unlike the thumbnail, this image has the full scene size with no cap. Extensions see it
	// before the user is asked for a file.
	public void captureFullScene()
	{
		BufferedImage img = new BufferedImage(model.getWidth(), model.getHeight(), BufferedImage.TYPE_INT_RGB);

		var g = img.createGraphics();
		drawScene(g, true, true);
		g.dispose();
		
		boolean saveToDisk = onScreenCaptureCallback(img);
		
		if (saveToDisk)
		{
			try
			{
				String filename = model.getModel().getName();
				// Pads short scene names with underscores to at least three characters, so "A" is
				// suggested as "A__.png".
				while (filename.length() < 3)
				{
					filename = filename + "_";
				}

				File file = Prompt.showSaveFileChooser(filename + ".png");
				// A null file means the chooser was dismissed, and nothing is written.
				if (file != null)
				{				
					file = FileHelper.ensureFileEndsWith(file, ".png");
					ImageIO.write(img, "png", file);
					
					MessageDialog.showGenericDialog(lang.get("capture.title"), String.format(lang.get("capture.body"), file.getName()));
					FileHelper.revealInExplorer(file, FileHelper.RevealAction.SELECT);
				}
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
				// The error dialog has an empty body; the exception detail goes only to the log.
				MessageDialog.showErrorDialog(lang.get("capture.error"),  "");
			}
		}
	}

	// This scale multiplies scene coordinates in every layer draw. The colour gradient reads the
	// canvas's own zoom instead.
	public void setZoomScale(float zoomScale)
	{
		this.zoomScale = zoomScale;
	}

	public float getZoomScale()
	{
		return zoomScale;
	}

	// takingScreenshot moves the viewport and camera to the origin and draws every tile row and
	// column. drawAll makes interactive layers fetch actors from the whole wrapper instead of only
	// the visible region. Layers are painted in list order, so later layers cover earlier ones.
	public void drawScene(Graphics2D g, boolean takingScreenshot, boolean drawAll)
	{
		vw = viewport.width;
		vh = viewport.height;
		vx = viewport.x;
		vy = viewport.y;

		layerEffects = canvas.getEffectsState();

		if (takingScreenshot)
		{
			vx = 0;
			vy = 0;

			Rectangle camera = canvas.getCameraBounds();
			model.cameraUpdated(new Rectangle(0, 0, camera.width, camera.height));
		}

		standardClip = g.getClipBounds();
		backgroundClip = new Rectangle(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height);
		// With no clip on the Graphics, background layers are limited only by the scaled canvas.
		if (standardClip != null)
		{
			backgroundClip = backgroundClip.intersection(standardClip);
		}

		Background cbg = model.getModel().getColorBackground();
		drawColorBackground(g, cbg);

		if (!takingScreenshot)
		{
			fillBorders(g);
		}

		if (cbg == null && takingScreenshot)
		{
			drawScreenshotBackground(g);
		}

		// Layer views that are neither interactive nor background are skipped.
		for (LayerView l : model.getReverseSortedLayers())
		{
			if (l.isVisible())
			{
				if (l instanceof InteractiveLayerView)
				{
					drawLayer(g, (InteractiveLayerView) l, takingScreenshot, drawAll);
				}
				else if (l instanceof BackgroundLayerView)
				{
					drawBackgroundLayer(g, (BackgroundLayerView) l, takingScreenshot);
				}
			}
		}

		if (takingScreenshot)
		{
			model.cameraUpdated(canvas.getCameraBounds());
		}
	}

	// Fills each side of the viewport that extends past the scaled canvas, after shifting by the
	// wrapper origin, with the canvas theme colour. Left edge example: sw.x = -100 and vx = 40
	// gives 40 < 100, so a strip 60 wide is filled from x = -60 up to 0.
	private void fillBorders(Graphics g)
	{
		g.setColor(Theme.SCENE_CANVAS_BG);

		Rectangle sw = canvas.getScaledWrapper();
		Rectangle sc = canvas.getScaledCanvas();

		// Left edge
		if (vx < -sw.x)
		{
			g.fillRect(sw.x + vx, sw.y + vy, -(sw.x + vx), vh);
		}

		// Right edge
		if ((vx + vw) - sw.x > sc.width)
		{
			g.fillRect(sc.width, sw.y + vy, (vw - sc.width), vh);
		}

		// Top edge
		if (vy < -sw.y)
		{
			g.fillRect(sw.x + vx, sw.y + vy, vw, -(sw.y + vy));
		}

		// Bottom edge
		if ((vy + vh) - sw.y > sc.height)
		{
			g.fillRect(sw.x + vx, sc.height, vw, (vh - sc.height));
		}
	}

	// Vertical light-blue-to-white gradient over the viewport height, used only for screenshots of
	// scenes with no colour background.
	private void drawScreenshotBackground(Graphics g)
	{
		GradientPaint grad = new GradientPaint(0, 0, new Color(0xD6EFFE), 0, (float) vh, Color.white);

		((Graphics2D) g).setPaint(grad);
		((Graphics2D) g).fill(new Rectangle2D.Double(0, 0, vw, vh));
	}

	// White is painted first, so parts of the viewport outside the scaled canvas stay white. A
	// gradient runs vertically between the camera's top and bottom, scaled by the canvas zoom, so
	// it follows the camera rather than the viewport. Any other non-null background must be a
	// ColorBackground for the cast. Solid colours and null also become the canvas component's
	// background colour.
	private void drawColorBackground(Graphics g, Background b)
	{
		if (b != null)
		{
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, vw, vh);
			
			if (b instanceof GradientBackground)
			{
				GradientBackground gb = (GradientBackground) b;
				Rectangle cameraBounds = canvas.getCameraBounds();
				float scale = canvas.getZoomScale();
				
				GradientPaint grad = new GradientPaint(0, cameraBounds.y * scale, new Color(gb.getR1(), gb.getG1(), gb.getB1()), 0, (cameraBounds.y + cameraBounds.height) * scale, new Color(gb.getR2(), gb.getG2(), gb.getB2()));

				((Graphics2D) g).setPaint(grad);
				((Graphics2D) g).fill(new Rectangle2D.Double(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height));
			}
			else
			{
				canvas.setBackground(((ColorBackground) b).toColor());
				g.setColor(canvas.getBackground());
				g.fillRect(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height);
			}
		}
		else
		{
			canvas.setBackground(Color.WHITE);
			g.setColor(canvas.getBackground());
			g.fillRect(0, 0, vw, vh);
		}
	}

	// Layers whose background is not an EditableBackground, or whose animation has no current
	// frame, draw nothing.
	private void drawBackgroundLayer(Graphics g, BackgroundLayerView b, boolean takingScreenshot)
	{
		if (!(b.getBackground() instanceof EditableBackground))
		{
			return;
		}

		EditableBackground eb = (EditableBackground) b.getBackground();

		if (eb.getAnimation().getCurrentImage() == null)
		{
			return;
		}

		g.setClip(backgroundClip);

		Composite composite = ((Graphics2D) g).getComposite();
		float layerAlpha = 1;

		if (layerEffects)
		{
			// Opacity is a percentage: 40 gives alpha 0.4.
			layerAlpha *= (b.getOpacity() / 100f);
		}

		// A composite is installed only when it changes the result: alpha below full or a
		// non-normal blend mode. The previous composite is restored at the end.
		boolean usedComposite = layerAlpha != 1 || layerEffects && b.getBlendMode() != BlendMode.Normal;

		if (usedComposite)
		{
			if (layerEffects)
			{
				((Graphics2D) g).setComposite(b.getBlendMode().getComposite(layerAlpha));
			}
			else
			{
				// Make layers transparent if effects are not active
				((Graphics2D) g).setComposite(ALPHA);
			}
		}

		if (eb.isRepeats())
		{
			int drawX = b.getXOffset();
			int drawY = b.getYOffset();

			// One extra column or row is added when the offset is not a multiple of the image size,
			// because the offset is shifted to just below zero. A scene 640 wide with a 200-wide
			// image and drawX=50 gives 5 columns from x=-150. Image width and height must be
			// non-zero here.
			int cols = model.getWidth() / eb.getWidth() + (drawX % eb.getWidth() != 0 ? 2 : 1);
			int rows = model.getHeight() / eb.getHeight() + (drawY % eb.getHeight() != 0 ? 2 : 1);

			// These loops shift the start to zero or just below it by whole image sizes, so tiling
			// begins at or left of the scene edge, less than one image away.
			for (; drawX > 0; drawX -= eb.getWidth());
			for (; drawY > 0; drawY -= eb.getHeight());
			for (; drawX <= -eb.getWidth(); drawX += eb.getWidth());
			for (; drawY <= -eb.getHeight(); drawY += eb.getHeight());
			// Positions are computed in scene units and then scaled, so at zoom 0.5 a 200-wide
			// image at x = -150 in column 1 lands at (200 - 150) * 0.5 = 25.
			for (int x = 0; x < cols; ++x)
			{
				for (int y = 0; y < rows; ++y)
				{
					g.drawImage(eb.getAnimation().getCurrentImage(),
						(int) ((x * eb.getWidth() + drawX) * zoomScale),
						(int) ((y * eb.getHeight() + drawY) * zoomScale),
						(int) (eb.getWidth() * zoomScale),
						(int) (eb.getHeight() * zoomScale),
						null);
				}
			}
		}
		else
		{
			// A non-repeating image is drawn once at its scaled offset.
			int drawX = (int) (b.getXOffset() * zoomScale);
			int drawY = (int) (b.getYOffset() * zoomScale);

			g.drawImage(
				eb.getAnimation().getCurrentImage(),
				drawX,
				drawY,
				(int) (eb.getWidth() * zoomScale),
				(int) (eb.getHeight() * zoomScale),
				null);
		}

		g.setClip(standardClip);

		if (usedComposite)
		{
			((Graphics2D) g).setComposite(composite);
		}
	}

	// Bilinear filtering smooths scaled-down tiles. Nearest neighbour keeps pixels sharp at zoom 1
	// or above.
	private void drawLayer(Graphics g, InteractiveLayerView l, boolean takingScreenshot, boolean drawAll)
	{
		if (zoomScale < 1.0f)
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		else
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		}

		Composite composite = ((Graphics2D) g).getComposite();
		float layerAlpha = 1;

		if (layerEffects)
		{
			layerAlpha *= (l.getOpacity() / 100f);
		}

		boolean usedComposite = layerAlpha != 1 || layerEffects && l.getBlendMode() != BlendMode.Normal;

		if (usedComposite)
		{
			if (layerEffects)
			{
				((Graphics2D) g).setComposite(l.getBlendMode().getComposite(layerAlpha));
			}
			else
			{
				// Make layers transparent if effects are not active
				((Graphics2D) g).setComposite(ALPHA);
			}
		}

		// Draw Tiles

		int stw = Math.max(1, (int) (model.getTileWidth() * zoomScale));
		// The scaled tile size must be at least 1, or the divisions below fail. A 16-pixel tile at
		// zoom 0.05 would otherwise give 0.
		int sth = Math.max(1, (int) (model.getTileHeight() * zoomScale));

		Point view = new Point(viewport.getLocation());
		// First visible tile column: viewport x plus wrapper x minus the scaled layer offset,
		// divided by the scaled tile size. With view.x = 320, wrapper x = 0, no offset and stw =
		// 32, this is column 10.
		int viewX = (view.x + canvas.getScaledWrapper().x - (int) (l.getXOffset() * zoomScale)) / stw;
		int viewY = (view.y + canvas.getScaledWrapper().y - (int) (l.getYOffset() * zoomScale)) / sth;

		if (takingScreenshot)
		{
			viewX = 0;
			viewY = 0;
		}

		int w, h;

		if (takingScreenshot)
		{
			w = model.getModel().getWidthInTiles();
			h = model.getModel().getHeightInTiles();
		}
		else
		{
			// Two extra tiles cover partly visible tiles at both edges. A 640-wide viewport with
			// 32-pixel tiles scans 22 columns.
			w = (viewport.width / stw) + 2;
			h = (viewport.height / sth) + 2;
		}

		// The start is clamped to 0 but the end is not. Cells where getTileAt returns null are
		// skipped.
		for (int x = Math.max(viewX, 0); x < (viewX + w); ++x)
		{
			for (int y = Math.max(viewY, 0); y < (viewY + h); ++y)
			{
				TileSelection ts = l.getTileAt(x, y);

				if (ts != null)
				{
					Rectangle rect = ts.getBounds();

					TileData tile = ts.getTileData();

					if (tile != null)
					{
						// Autotiles use the animation at the absolute autotile index. Other tiles
						// use their default animation.
						EditableAnimation anim = tile.tile.isAutotile() ? tile.tile.getAnimation((short) Math.abs(tile.autotileIndex)) : tile.tile.getDefaultAnimation();

						if (anim != null && anim.getCurrentImage() != null)
						{
							// With animation off the first frame is used, so the view stays still.
							Image drawImg = canvas.getAnimationState() ? anim.getCurrentImage() : anim.getImage(0);

							int drawWidth = (int) (drawImg.getWidth(null) * zoomScale);
							int drawHeight = (int) (drawImg.getHeight(null) * zoomScale);

							g.drawImage(drawImg, (int) (rect.x * zoomScale), (int) (rect.y * zoomScale), drawWidth, drawHeight, null);
						}
					}
				}
			}
		}

		// Draw Objects

		Rectangle vr = viewport;

		// When not drawing all, the viewport is converted back to scene units by dividing by zoom
		// and adding the wrapper origin. vr.x = 200 at zoom 2 with wrapper.x = 0 gives scene x =
		// 100, and a 640 width gives 320.
		GroupSelection toDraw = l.getActorsInRegion(drawAll
			? canvas.getWrapper()
			: new Rectangle((int) (vr.x / zoomScale + canvas.getWrapper().x), (int) (vr.y / zoomScale + canvas.getWrapper().y), (int) (vr.width / zoomScale), (int) (vr.height / zoomScale)), false);

		int offX = l.getXOffset();
		int offY = l.getYOffset();

		for (Selection sa : toDraw.getObjects())
		{
			// Every object in the region's group is treated as an ActorSelection.
			ActorInstance actor = ((ActorSelection) sa).getActor();
			IActorType type = actor.getActorType();
			float angle = actor.getAngle();
			float actorScaleX = actor.getScaleX();
			float actorScaleY = actor.getScaleY();
			Graphics2D g2 = (Graphics2D) g;

			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

			// Nearest neighbour is kept only for right-angle rotations at zoom 1 or above. Any
			// other rotation, or zooming out, would show jagged edges without bilinear filtering.
			if (angle % 90 == 0 && !(zoomScale < 1.0f))
			{
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			}
			else
			{
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			}

			AffineTransform old = g2.getTransform();

			// The transform is cloned so the original can be restored after each actor. Scaling
			// first lets the actor be drawn in scene units. The rotation pivot is the actor's
			// unscaled centre plus the layer offset.
			AffineTransform t = (AffineTransform) old.clone();
			t.scale(zoomScale, zoomScale);

			if (angle != 0)
			{
				t.rotate(Math.toRadians(angle), actor.getX() + offX + actor.getWidth() / 2, actor.getY() + offY + actor.getHeight() / 2);
			}

			// The scaled size is centred on the actor's own box. A 32-wide actor at x = 100 with
			// scale 2 becomes 64 wide at x = 100 - 16 = 84.
			int sw = (int) (actor.getWidth() * actorScaleX);
			int sh = (int) (actor.getHeight() * actorScaleY);
			int sx = (actor.getX() - (sw - actor.getWidth()) / 2);
			int sy = (actor.getY() - (sh - actor.getHeight()) / 2);

			g2.setTransform(t);
			// Actor types without a usable sprite frame are drawn with the warning icon.
			g2.drawImage(getImageForType(canvas, type), sx + offX, sy + offY, sw, sh, null);
			g2.setTransform(old);
		}

		if (usedComposite)
		{
			((Graphics2D) g).setComposite(composite);
		}

		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	// Draws one-pixel lines along the right and bottom edges of the scaled scene. A 640-wide scene
	// at zoom 1.5 gets its right line at x = 960.
	public void drawSceneBounds(Graphics g)
	{
		g.setColor(Theme.SCENE_CANVAS_BG);

		// Right
		g.fillRect((int) (model.getWidth() * zoomScale), 0, 1, (int) (model.getHeight() * zoomScale));

		// Bottom
		g.fillRect(0, (int) (model.getHeight() * zoomScale), (int) (model.getWidth() * zoomScale), 1);
	}

	// Returns the default animation's current frame when the designer is animating, or frame 0
	// when it is not or when parent is null. The warning icon is returned when there is no sprite,
	// no such animation, or no current frame.
	public static Image getImageForType(LiteDesigner parent, IActorType type)
	{
		EditableSprite sprite = type.getSprite();

		if (sprite != null)
		{
			EditableAnimation anim = sprite.getAnimation(sprite.getDefaultAnimation());
			if (anim != null && anim.getCurrentImage() != null)
			{
				if (parent != null && parent.getAnimationState())
				{
					return anim.getCurrentImage();
				}
				else
				{
					return anim.getImage(0);
				}
			}
		}

		return IconLoader.getWarningIcon().getImage();
	}
}
