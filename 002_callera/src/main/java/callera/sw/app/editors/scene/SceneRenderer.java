/*
 * Paints a scene model onto a Graphics2D, either for the live editing canvas or into offscreen
 * images for thumbnails and full-scene captures. drawScene is the entry point: it copies the
 * viewport size and position into shared fields, works out the clip rectangles, paints the color
 * background and borders, then walks the layers and hands each visible one to drawLayer or
 * drawBackgroundLayer, which read those fields. Because the private painters depend on that state
 * and every method dereferences the viewport, setViewport must be called before any drawing or
 * capture. Scene coordinates are multiplied by zoomScale to get canvas pixels, and screenshot mode
 * draws from the origin with editing aids left out.
 */
package callera.sw.app.editors.scene;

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
import javax.swing.JViewport;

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

/**
 * The rendering engine for scenes.
 */
public final class SceneRenderer
{
    private static final Logger log = Logger.getLogger(SceneRenderer.class);
    private static final LanguagePack lang = LanguagePack.get();

    /** The dimensions at which thumbnails are stored. */
    public static final int SCENE_THUMBNAIL_WIDTH = 120;
    public static final int SCENE_THUMBNAIL_HEIGHT = 90;
    
    /**
     * Half-transparent source-over composite, used in place of any computed layer alpha whenever a
     * layer must be faded while layer effects are off.
     */
    private static final AlphaComposite ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);

    private final Designer canvas;
    private final EditorSceneModel model;
    /**
     * Stays null until setViewport is called; drawing and capture methods read its size, position
     * and extent directly.
     */
    private JViewport viewport;
    /**
     * Multiplier from scene units to canvas pixels, starting at 1.0; tile and actor positions are
     * scaled by it at draw time.
     */
    private float zoomScale;

    /**
     * View size and position copied from the viewport at the start of each drawScene call, so the
     * border and background painters see one consistent snapshot.
     */
    private int vx, vy, vw, vh;
    /**
     * Canvas rectangle intersected with the incoming clip; background layers are clipped to it and
     * standardClip is put back afterwards.
     */
    private Rectangle backgroundClip;
    private Rectangle standardClip;

    /**
     * Copied from the canvas once per drawScene; when true, per-layer opacity and blend modes are
     * applied instead of the fixed half alpha.
     */
    private boolean layerEffects;
    
    public SceneRenderer(Designer parent, EditorSceneModel model)
    {
        this.model = model;
        this.canvas = parent;
        this.zoomScale = 1.0f;
    }

    public void setViewport(JViewport vp)
    {
        this.viewport = vp;
    }
    
    public void captureThumbnail(File sceneThumbFile)
    {
        // The image is the scene size capped at the game screen size, but never smaller than the
        // thumbnail: a 2000x1500 scene on a 640x480 screen gives 640x480, while a 100x50 scene
        // gives 120x90, before downsizing to 120x90.
        BufferedImage img = new BufferedImage(Math.max(Math.min(model.getWidth(), model.getModel().getGame().getScreenWidth()), SCENE_THUMBNAIL_WIDTH),
        	Math.max(Math.min(model.getHeight(), model.getModel().getGame().getScreenHeight()), SCENE_THUMBNAIL_HEIGHT), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();

        Point oldViewPos = viewport.getViewPosition();
        // Shifting by the negated view position moves the content at the current view position to
        // the image origin.
        g.translate(-oldViewPos.x, -oldViewPos.y);
        
        drawScene(g, true, true);

        g.dispose();

        try
        {
            log.debug("Saving thumbnail: " + sceneThumbFile.getAbsolutePath());
            // Creates missing parent folders so the write has somewhere to go; the result of
            // mkdirs is not checked, and a failed write is only logged.
            sceneThumbFile.getParentFile().mkdirs();
            ImageIO.write(ImageUtil.downsize(img, SCENE_THUMBNAIL_WIDTH, SCENE_THUMBNAIL_HEIGHT), "png", sceneThumbFile);
        }
        catch(IOException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Lets each active extension see the captured image, then decides whether to save it. Traced:
     * no extensions gives true; requests 0 and -1 give false; requests 1 and -1 give true because
     * any save request wins; all zeros give true.
     */
    public static boolean onScreenCaptureCallback(BufferedImage img)
    {
        boolean saveToDisk = false;

        int blockCount = 0;

        ExtensionManager manager = SWC.get(ExtensionManager.class);
        Collection<AppExtension> list = manager.getActiveExtensions().values();

        if (list.isEmpty())
            saveToDisk = true;
        else
        {
            for (AppExtension extension : list)
            {
                // The extension's save request is read right after its own callback, so each
                // extension's answer is counted separately.
                extension.tryExtensionCall(img, AppExtension::onScreenCapture);

                int saveRequest = extension.getImageSaveRequest();

                // A positive request asks to save, a negative one blocks, and zero counts toward
                // neither.
                if (saveRequest >= 1)
                    saveToDisk = true;
                else if (saveRequest <= -1)
                    blockCount++;
            }
        }

        // Save unless no extension requested it and at least one blocked it
        if (saveToDisk || blockCount == 0)
            saveToDisk = true;

        else
            saveToDisk = false;

        return saveToDisk;
    }

    public void captureFullScene()
    {
        // The image matches the scene's width and height, and drawScene is run in screenshot mode
        // with all actors included.
        BufferedImage img = new BufferedImage(model.getWidth(), model.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        
        drawScene(g, true, true);
        
        g.dispose();
        
        boolean saveToDisk = onScreenCaptureCallback(img);

        if (saveToDisk)
        {
            try
            {
                String filename = model.getModel().getName();
                // Pads the suggested file name with underscores to at least three characters, so a
                // scene named "A" is offered as "A__.png".
                while(filename.length() < 3)
                    filename += "_";
    
                // A null file means the chooser was dismissed, and nothing is written or shown.
                File file = Prompt.showSaveFileChooser(filename + ".png");
    
                if (file != null)
                {
                    // Appends the extension if the chosen name lacks it, so the PNG always gets a
                    // .png name.
                    file = FileHelper.ensureFileEndsWith(file, ".png");
    
                    ImageIO.write(img, "png", file);
    
                    MessageDialog.showGenericDialog(lang.get("capture.title"), String.format(lang.get("capture.body"), file.getName()));
                    FileHelper.revealInExplorer(file, FileHelper.RevealAction.SELECT);
                }
            }
            catch(IOException e)
            {
                log.error(e.getMessage(), e);
    
                // On a write failure the error is logged and a dialog with an empty body is shown;
                // the method does not rethrow.
                MessageDialog.showErrorDialog(lang.get("capture.error"), "");
            }
        }
    }
    
    /**
     * Stored without any range check; tile steps are later clamped to at least one pixel, but
     * actor culling divides by this value.
     */
    public void setZoomScale(float zoomScale)
    {
        this.zoomScale = zoomScale;
    }
    
    public float getZoomScale()
    {
        return zoomScale;
    }
    
    /**
     * takingScreenshot draws the scene from the origin without borders, cursor or editing fades,
     * while drawAll makes actor culling use the whole wrapper instead of just the visible
     * rectangle.
     */
    public void drawScene(Graphics2D g, boolean takingScreenshot, boolean drawAll)
    {
        vw = viewport.getViewSize().width;
        vh = viewport.getViewSize().height;
        vx = viewport.getViewPosition().x;
        vy = viewport.getViewPosition().y;
        
        this.layerEffects = canvas.getEffectsState();

        if(takingScreenshot)
        {
            // Screenshots always start at the scene origin whatever the current scroll position.
            vx = 0;
            vy = 0;
            
            Rectangle camera = canvas.getCameraBounds();
            // The model's camera is moved to the origin, keeping its size, for the duration of the
            // draw and is restored to the canvas camera bounds once all layers are painted.
            model.cameraUpdated(new Rectangle(0, 0, camera.width, camera.height));
        }

        //This is what we begin with...
        standardClip = g.getClipBounds();

        //Background layers are clipped to the scaled canvas
        backgroundClip = new Rectangle(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height);

        //In case we're in some weird scene dimension or window position, intersect what we had
        if(standardClip != null)
        {
            backgroundClip = backgroundClip.intersection(standardClip);
        }

        // A null color background falls back to plain white, or to the fixed gradient when taking
        // a screenshot.
        Background cbg = model.getModel().getColorBackground();

        drawColorBackground(g, cbg);

        // Borders only matter on screen, where the view can extend past the scene.
        if(!takingScreenshot)
            fillBorders(g);

        if(cbg == null && takingScreenshot)
        {
            drawScreenshotBackground(g);
        }

        // Later layers paint over earlier ones, so the order returned by getReverseSortedLayers
        // decides which layer appears on top.
        for(LayerView layer : model.getReverseSortedLayers())
        {
        	if(layer.isVisible())
        	{
                 if(layer instanceof InteractiveLayerView)
                 {
                     drawLayer(g, (InteractiveLayerView)layer, takingScreenshot, drawAll);
                 }
                 else if(layer instanceof BackgroundLayerView)
                 {
                    drawBackgroundLayer(g, (BackgroundLayerView)layer, takingScreenshot);
                 }
        	}

            if(!takingScreenshot)
            {
                // The cursor is painted straight after the working layer, even when that layer is
                // hidden, so layers drawn after it cover it; it is skipped while working with
                // joints.
                if (!canvas.isWorkingWithJoints() && canvas.getWorkingLayer() == layer.getID())
                {
                    canvas.paintCursor(g);
                }
            }
        }

        if(takingScreenshot)
            model.cameraUpdated(canvas.getCameraBounds());
    }

    /**
     * Fills the parts of the view lying outside the scaled canvas with the theme color. For the
     * left strip, with sw.x at -50 and vx at 0, the check 0 < 50 holds and a 50 pixel wide strip
     * is filled from x -50 up to the canvas origin.
     */
    private void fillBorders(Graphics g)
    {
    	g.setColor(Theme.SCENE_CANVAS_BG);

        Rectangle sw = canvas.getScaledWrapper();
        Rectangle sc = canvas.getScaledCanvas();

    	// left border
		if(vx < -sw.x)
		{
			g.fillRect(sw.x + vx, sw.y + vy, -(sw.x + vx), vh);
		}
		
		// right border
		if(vx + vw - sw.x > sc.width)
		{
	    	g.fillRect(sc.width, sw.y + vy, vw - sc.width, vh);
		}
		
		// top border
		if(vy < -sw.y)
		{
			g.fillRect(sw.x + vx, sw.y + vy, vw, -(sw.y + vy));
		}
		
		// bottom border
		if(vy + vh - sw.y > sc.height)
		{
	    	g.fillRect(sw.x + vx, sc.height, vw, vh - sc.height);
		}
    }

    private void drawScreenshotBackground(Graphics g)
    {
        // Vertical gradient from the top of the view to its height vh, painted over the full view
        // size.
        GradientPaint grad = new GradientPaint(0, 0, new Color(0xd6effe), 0, vh, Color.white);
        ((Graphics2D) g).setPaint(grad);
        ((Graphics2D) g).fill(new Rectangle2D.Double(0, 0, vw, vh));
    }

    /**
     * The whole view is first filled white, then the background color or gradient is painted over
     * the scaled canvas area only.
     */
    private void drawColorBackground(Graphics g, Background b)
    {
    	if(b != null)
    	{
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, vw, vh);

    		if(b instanceof GradientBackground)
    		{
                GradientBackground gradientBg = (GradientBackground) b;

                Rectangle cameraBounds = canvas.getCameraBounds();
                float scale = canvas.getZoomScale();

                // The gradient's end points follow the camera's top and bottom in scaled pixels,
                // so the colors stay tied to the camera; beyond those points GradientPaint keeps
                // the end colors.
                GradientPaint grad = new GradientPaint(0, cameraBounds.y * scale, new Color(gradientBg.getR1(), gradientBg.getG1(), gradientBg.getB1()),
                    0, (cameraBounds.y + cameraBounds.height) * scale, new Color(gradientBg.getR2(), gradientBg.getG2(), gradientBg.getB2()));
                ((Graphics2D) g).setPaint(grad);
                ((Graphics2D)g).fill(new Rectangle2D.Double(0, 0, canvas.getScaledCanvas().width, canvas.getScaledCanvas().height));
    		}
    		
    		else
    		{
                // Any background that is not a gradient is handled as a ColorBackground, and its
                // color also becomes the canvas component's background.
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
    
    /**
     * Only editable backgrounds are drawn, and nothing happens if the animation has no current
     * image.
     */
    private void drawBackgroundLayer(Graphics g, BackgroundLayerView bgLayer, boolean takingScreenshot)
    {
        if (bgLayer.getBackground() instanceof EditableBackground)
        {
            EditableBackground editableBg = (EditableBackground) bgLayer.getBackground();

        	if(editableBg.getAnimation().getCurrentImage() == null)
        		return;

        	g.setClip(backgroundClip);
        	
        	Composite oldGraphicsComposite = ((Graphics2D)g).getComposite();

			// Either editing fade halves alpha, at most once because of the else-if, and opacity
			// then multiplies it: editing regions with effects on and opacity 60 gives 0.5 * 0.6 =
			// 0.3.
			float layerAlpha = 1.0f;
			
			if(!takingScreenshot && (canvas.usingAddJoint() || canvas.isWorkingWithJoints() || canvas.usingAddRegion() || canvas.isWorkingWithRegions() || 
					canvas.usingAddTerrainRegion() || canvas.isWorkingWithTerrainRegions()))
			{
				layerAlpha *= .5f;
			}

            else if(canvas.isWorkingOnCurrentLayer() && canvas.getWorkingLayer() != bgLayer.getID())
			{
				layerAlpha *= .5f;
			}
        	
        	if(layerEffects)
        	{
        		layerAlpha *= (bgLayer.getOpacity() / 100.0f);
        	}

        	// With effects on, the blend mode's composite carries the alpha; with effects off, any
        	// alpha below 1 is replaced by the fixed half ALPHA.
        	boolean usedComposite = layerAlpha != 1.0f || (layerEffects && bgLayer.getBlendMode() != BlendMode.Normal);

            if(usedComposite)
            {
            	if(layerEffects)
            	{
            		((Graphics2D)g).setComposite(bgLayer.getBlendMode().getComposite(layerAlpha));
            	}
            	
            	else
            	{
                    ((Graphics2D)g).setComposite(ALPHA);
            	}
            }

            if(editableBg.isRepeats())
            {
                // Offsets are walked to zero or just below it so the first copy starts at or left of
                // the origin, and an offset that is not a multiple of the size needs one extra copy. For example, a 1000 px
                // scene with a 300 px background and offset 50 gives 5 columns starting at -250,
                // covering -250 to 1250.
                int drawX = bgLayer.getXOffset();
                int drawY = bgLayer.getYOffset();

                //scenewidth / backgroundwidth gives the number of full copies, then extra calc for partials
                int cols = model.getWidth() / editableBg.getWidth() + (drawX % editableBg.getWidth() != 0 ? 2 : 1);
                int rows = model.getHeight() / editableBg.getHeight() + (drawY % editableBg.getHeight() != 0 ? 2 : 1);

                //The +1's / +2's account for when the offset is not a multiple of the size. This ensures all the necessary drawing
                //gets done to cover the cracks.

                while(drawX > 0)
                {
                    drawX -= editableBg.getWidth();
                }

                while(drawY > 0)
                {
                    drawY -= editableBg.getHeight();
                }

                // These loops raise offsets that sit at or below minus the size, so an x offset of
                // -700 with width 300 ends at -100, inside the range that the first loops produce.
                while(drawX <= -editableBg.getWidth())
                {
                    drawX += editableBg.getWidth();
                }

                while(drawY <= -editableBg.getHeight())
                {
                    drawY += editableBg.getHeight();
                }

                // Each copy is placed in scene units and then scaled, so neighbouring copies meet
                // at the same zoomed positions.
                for(int x = 0; x < cols; ++x)
                {
                    for(int y = 0; y < rows; ++y)
                    {
                        g.drawImage(editableBg.getAnimation().getCurrentImage(), (int)((x * editableBg.getWidth() + drawX) * zoomScale),
                                (int)((y * editableBg.getHeight() + drawY) * zoomScale), (int)(editableBg.getWidth() * zoomScale),
                                (int)(editableBg.getHeight() * zoomScale), null);
                    }
                }
            }

            else
            {
            	// A non-repeating background is drawn once at its scaled offset and scaled size.
            	int drawX = (int)(bgLayer.getXOffset() * zoomScale);
            	int drawY = (int)(bgLayer.getYOffset() * zoomScale);
            	
            	g.drawImage(editableBg.getAnimation().getCurrentImage(), drawX, drawY, (int)(editableBg.getWidth() * zoomScale), (int)(editableBg.getHeight() * zoomScale), null);
            }

            // The clip is reset before the composite so the next layer starts from the incoming
            // clip.
            g.setClip(standardClip);

            if(usedComposite)
            {
                ((Graphics2D)g).setComposite(oldGraphicsComposite);
            }
        }
    }
    
    private void drawLayer(Graphics g, InteractiveLayerView layer, boolean takingScreenshot, boolean drawAll)
    {
        // Bilinear smoothing when zoomed out, nearest neighbour at 1x and above to keep tile
        // pixels sharp.
        if (zoomScale < 1.0f)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }

        else
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        }
    	
    	Composite oldGraphicsComposite = ((Graphics2D)g).getComposite();

		// Same fade and opacity rules as background layers, so a faded tile layer ends at 0.5 or
		// lower.
		float layerAlpha = 1.0f;
		
		if(!takingScreenshot && (canvas.usingAddJoint() || canvas.isWorkingWithJoints() || canvas.usingAddRegion() || canvas.isWorkingWithRegions() || 
				canvas.usingAddTerrainRegion() || canvas.isWorkingWithTerrainRegions()))
		{
			layerAlpha *= .5f;
		}

        else if(canvas.isWorkingOnCurrentLayer() && canvas.getWorkingLayer() != layer.getID())
		{
			layerAlpha *= .5f;
		}
    	
    	if(layerEffects)
    	{
    		layerAlpha *= (layer.getOpacity() / 100.0f);
    	}
    	
    	boolean usedComposite = layerAlpha != 1.0f || (layerEffects && layer.getBlendMode() != BlendMode.Normal);

        if(usedComposite)
        {
        	if(layerEffects)
        	{
        		((Graphics2D)g).setComposite(layer.getBlendMode().getComposite(layerAlpha));
        	}
        	
        	else
        	{
                ((Graphics2D)g).setComposite(ALPHA);
        	}
        }
        
        // Scaled tile sizes are kept at least one pixel so the divisions below cannot divide by
        // zero at tiny zoom levels.
        int stw = Math.max(1, (int) (model.getTileWidth() * zoomScale));
        int sth = Math.max(1, (int) (model.getTileHeight() * zoomScale));

        Point view = new Point(viewport.getViewPosition());
        
        // First visible tile column, counted from the view position adjusted by the wrapper and
        // the layer offset: 32 px tiles at zoom 0.5 give 16 px steps, so view x 400 with zero
        // offsets starts at column 25.
        int viewX = (view.x + canvas.getScaledWrapper().x - (int)(layer.getXOffset() * zoomScale)) / stw;
        int viewY = (view.y + canvas.getScaledWrapper().y - (int)(layer.getYOffset() * zoomScale)) / sth;
        
        if(takingScreenshot)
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
            // On screen only the tiles fitting the extent are visited, plus two to cover partial
            // tiles at both edges; an 800 px extent at 16 px steps gives 52 columns.
            w = (viewport.getExtentSize().width / stw) + 2;
            h = (viewport.getExtentSize().height / sth) + 2;
        }
        
        // Negative starting indices are raised to zero, and cells with no selection are skipped.
        for (int x = Math.max(viewX, 0); x < viewX + w; x++)
        {
        	for (int y = Math.max(viewY, 0); y < viewY + h; y++)
			{
			    TileSelection ts = layer.getTileAt(x, y);

			    if(ts == null)
			        continue;

                Rectangle rect = ts.getBounds();

                TileData tile = ts.getTileData();

				if(tile != null)
				{
                    // Autotiles pick their animation by the absolute autotile index; other tiles
                    // use their default animation.
                    EditableAnimation anim = tile.tile.isAutotile() 
                        ? tile.tile.getAnimation((short) Math.abs(tile.autotileIndex))
                        : tile.tile.getDefaultAnimation();
	
					if(anim != null)
					{
	                    if(anim.getCurrentImage() != null)
	                    {
	                        // When animation is off on the canvas, frame zero is drawn; the draw
	                        // size comes from the image, not the tile size.
	                        Image drawImg = canvas.getAnimationState() ? anim.getCurrentImage() : anim.getImage(0);
	                        int drawWidth = (int) (drawImg.getWidth(null) * zoomScale);
	                        int drawHeight = (int) (drawImg.getHeight(null) * zoomScale);
	                        
	                        g.drawImage(drawImg, (int)(rect.x * zoomScale), (int)(rect.y * zoomScale), drawWidth, drawHeight, null);
	                    }
					}
				}
			}
        }

        //Determine which actors get drawn. We don't want to draw the ones that are off-screen.
        Rectangle vr = viewport.getViewRect();
        // Actors are culled against the view rectangle converted back to scene units plus the
        // wrapper offset: at zoom 2 with a wrapper at the origin, view (200,100,800,600) becomes
        // (100,50,400,300).
        GroupSelection toDraw = layer.getActorsInRegion(drawAll ? canvas.getWrapper() :
                new Rectangle((int)(vr.x / zoomScale + canvas.getWrapper().x), (int)(vr.y / zoomScale + canvas.getWrapper().y), (int)(vr.width / zoomScale), (int)(vr.height / zoomScale)), false);

        int offX = layer.getXOffset();
        int offY = layer.getYOffset();

        for (Selection selection : toDraw.getObjectsInBottomTopOrder())
        {
            ActorInstance actor = ((ActorSelection) selection).getActor();
            IActorType type = actor.getActorType();

			float angle = actor.getAngle();
        	float actorScaleX = actor.getScaleX();
        	float actorScaleY = actor.getScaleY();
			
			Graphics2D g2 = (Graphics2D)g;
			
	        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

            // Actors at right angles at zoom 1 or above use nearest neighbour; rotated or
            // zoomed-out actors are smoothed.
            if(angle % 90 == 0 && !(zoomScale < 1.0f))
	            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);

            else
                g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			
        	AffineTransform old = g2.getTransform();
			// Working on a clone lets the old transform be restored after each actor, undoing both
			// the scale and the rotation.
			AffineTransform transform = (AffineTransform)old.clone();
			
			transform.scale(zoomScale, zoomScale);

			if(angle != 0)
			{
	        	// The rotation turns around the actor's center in scene units including the layer
	        	// offset, because the zoom scale is already on the transform.
	        	transform.rotate(Math.toRadians(angle), (actor.getX() + offX) + actor.getWidth() / 2, (actor.getY() + offY) + actor.getHeight() / 2);
			}

			// Scaled size stays centered on the unscaled box: width 40 at scale 1.5 gives 60, so
			// the image starts 10 units left of the actor's x.
			int sw = (int)(actor.getWidth() * actorScaleX);
			int sh = (int)(actor.getHeight() * actorScaleY);
			int sx = actor.getX() - (sw - actor.getWidth()) / 2;
			int sy = actor.getY() - (sh - actor.getHeight()) / 2;
			
			g2.setTransform(transform);
			g2.drawImage(getImageForType(canvas, type), (sx + offX), (sy + offY), sw, sh, null);
			g2.setTransform(old);
        }

        // The composite is restored only if it was changed; antialiasing is then switched off, but
        // the interpolation hint set above is left as it is.
        if(usedComposite)
        {
        	((Graphics2D)g).setComposite(oldGraphicsComposite);
        }
                
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
    
    // grid lines
	public void drawGrid(Graphics g)
	{
	    //Limit the lines to the visible extent of the viewport
        int vw = viewport.getExtentSize().width;
        int vh = viewport.getExtentSize().height;

        // Draws one-pixel grid lines every grid width and height in scene units, over only the
        // visible part of the scene; the local vw and vh hold the viewport extent, not the shared
        // view size.
        Graphics2D g2 = (Graphics2D)g;
        g2.setPaint(canvas.getGridColor());
        int tw = canvas.getGridWidth();
        int th = canvas.getGridHeight();

        int strokeX = 0;
        int strokeY = 0;

        // strokeX and strokeY give the visible left and top edge in canvas pixels, and stay zero
        // while the view starts before the scene.
        if (viewport.getViewPosition().x > -canvas.getScaledWrapper().x)
        {
            strokeX = viewport.getViewPosition().x + canvas.getScaledWrapper().x;
        }

        if (viewport.getViewPosition().y > -canvas.getScaledWrapper().y)
        {
            strokeY = viewport.getViewPosition().y + canvas.getScaledWrapper().y;
        }

        int strokeWidth = Math.min((int) (model.getWidth() * zoomScale), vw);
        int strokeHeight = Math.min((int) (model.getHeight() * zoomScale), vh);

        // Line lengths are trimmed so they stop at the scaled scene edge.
        if (strokeX + strokeWidth > (int) (model.getWidth() * zoomScale))
        {
            strokeWidth = (int) (model.getWidth() * zoomScale) - strokeX;
        }

        if (strokeY + strokeHeight > (int) (model.getHeight() * zoomScale))
        {
            strokeHeight = (int) (model.getHeight() * zoomScale) - strokeY;
        }

        // The first line snaps to a grid multiple at or before the visible edge: zoom 2, grid 32
        // and strokeX 100 give 50 scene units, so px is 32.
        int px = ((int) (strokeX / zoomScale) / tw) * tw;
        int py = ((int) (strokeY / zoomScale) / th) * th;

        // One extra step past the visible width covers a partial cell, and lines never go past the
        // scene width.
        for (int x = px; x <= px + (vw / zoomScale) + tw && x < model.getWidth(); x += tw)
        {
            g.fillRect((int) (x * zoomScale), strokeY, 1, strokeHeight);
        }

        for (int y = py; y <= py + (vh / zoomScale) + th && y < model.getHeight(); y += th)
        {
            g.fillRect(strokeX, (int) (y * zoomScale), strokeWidth, 1);
        }

        // Puts the graphics back into normal overwrite painting mode.
        g2.setPaintMode();
	}
	
	/**
	 * Draws one-pixel lines just past the right and bottom scene edges at the current zoom.
	 */
	public void drawSceneBounds(Graphics g)
	{
		g.setColor(Theme.SCENE_CANVAS_BG);
		
		//1px lines along the right and bottom edges of the scene
		g.fillRect((int)(model.getWidth() * zoomScale), 0, 1, (int)(model.getHeight() * zoomScale));
		g.fillRect(0, (int)(model.getHeight() * zoomScale), (int)(model.getWidth() * zoomScale), 1);
	}
    
    /**
     * Given an actor type, this returns the image to be drawn for that object type in-scene.
     * Falls back to the warning icon when the type has no usable sprite image.
     * 
     * @param parent the designer whose animation state decides the frame, may be null
     * @param type the actor type
     * @return the image to draw
     */
    public static Image getImageForType(Designer parent, IActorType type)
    {
        EditableSprite sprite = type.getSprite();
        if(sprite == null)
            return IconLoader.getWarningIcon().getImage();
        
        // The sprite's default animation is looked up by its default id; the warning icon is
        // returned whenever the current image is null, even if frame zero would otherwise be
        // drawn.
        EditableAnimation anim = sprite.getAnimation(sprite.getDefaultAnimation());
        
        if (anim == null || anim.getCurrentImage() == null)
            return IconLoader.getWarningIcon().getImage();
        
        else if(parent != null && parent.getAnimationState())
        {
            return anim.getCurrentImage();
        }
        else
        {
            return anim.getImage(0);
        }
    }
    
}
