/*
 * Saves a scene model to disk in three forms and can then push two of them to a running game.
 * writeXML builds a DOM header holding the scene settings, layers, joints, regions, terrain
 * regions, actors, snippets, terrain polygons and atlases. writeData produces the binary tile
 * file: layersToByte joins one stream per interactive layer behind a table of int lengths,
 * layerToByte run-length encodes each tile grid, and tilesToByte splits runs too long for a short.
 * SceneWriterMbs writes the third file. The push step reads the tile and MBS files back from disk,
 * so it must run after they are written. overwriteAtlases patches only the atlases element of a
 * header that was already saved.
 */
package callera.sw.core.lib.scene;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.phys2d.BaseShape;
import org.phys2d.IPoly;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import callera.app.comp.dg.MessageDialog;
import callera.app.log.LogActions;
import callera.core.SWC;
import callera.core.io.FileHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.util.gfx.BlendMode;
import callera.sw.app.editors.scene.Designer;
import callera.sw.app.editors.scene.liteview.LiteDesigner;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.scene.background.GradientBackground;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * Utility class to write a SceneModel object out to file.
 */
public final class SceneWriter
{
	/**
	 * Only static members, so the class is never instantiated.
	 */
	private SceneWriter() {}
	
	private static final Logger log = Logger.getLogger(SceneWriter.class);
	
	/**
	 * Key placed in the context map that writeSnippet passes to AttributeValues.writeValueToXML,
	 * with the value Boolean.TRUE.
	 */
	public static final String ATTACHED_SNIPPET_ATTRIBUTES_CONTEXT = "AttachedSnippetAttributesContext";
	
	/**
	 * 
	 * @param model The scene model that you want to write out.
	 * @param game the game to write the scene to.
	 */
	public static void write(SceneModel model, Game game)
	{		
		// writeXML and writeData log their own IOExceptions and do not rethrow them, so a failure
		// in either does not stop the later steps.
		writeXML(model, game);
		writeData(model, game);
		
		// Only an MBS failure ends the save early. It shows an error dialog and returns before the
		// push, so a running game is not sent half-written data.
		try 
		{
			SceneWriterMbs.write(model, game);
		} 
		catch (MbsSerializationException e) 
		{
			log.error(e.getMessage(), e);
			MessageDialog.showErrorDialog("Failed to write scene data for testing.", e.getMessage(), LogActions.generateLogs());
			return;
		}
        
		// Push the freshly written scene files to a running game, if auto-update is on
		if(Session.instance().isGCIAutoupdateEnabled() && SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server)
        {
            try 
            {
				// This is the file writeData just produced. It is sent under the .scn asset ID,
				// and the sceneFile variable is then reused for the MBS file.
				File sceneFile = game.files.getSceneDataFile(model.getID());
				String tilesAssetID = "assets/data/scene-" + model.getID() + ".scn";
				byte[] tileData = Files.readAllBytes(sceneFile.toPath());
				server.sendAsset(tilesAssetID, GameInterfaceServer.AssetType.BINARY, tileData);
				
				sceneFile = game.files.getSceneMbsFile(model.getID());
				String sceneAssetID = "assets/data/scene-" + model.getID() + ".mbs";
				byte[] sceneData = Files.readAllBytes(sceneFile.toPath());
				server.sendAsset(sceneAssetID, GameInterfaceServer.AssetType.BINARY, sceneData);
			} 
            catch (IOException e) 
            {
				// A read failure is only logged. If the first asset was already sent, that send is
				// not undone.
				log.error(e.getMessage(), e);
			}
        }
	}
	
	/**
	 * The file is the layer stream from layersToByte followed by one trailing byte, which stays
	 * zero because Java zero-fills new arrays.
	 */
	private static void writeData(SceneModel model, Game game)
	{
		try
		{			
			// Serialize each layer to a bytestream
			ByteBuffer layerBuffer = ByteBuffer.wrap(layersToByte(model));
			// The byte count of the complete layer stream, including its length table.
			int LAYER_BYTE_COUNT = layerBuffer.array().length;
			
			byte[] fragments = new byte[1];
			ByteBuffer fragBuffer = ByteBuffer.wrap(fragments);
			final int FRAGMENT_BYTE_COUNT = 1;
			
			// Example: a 72-byte layer stream gives a 73-byte file, and the last byte is the zero
			// fragment byte.
			byte[] finalResult = new byte[LAYER_BYTE_COUNT + FRAGMENT_BYTE_COUNT];
			ByteBuffer finalBuffer = ByteBuffer.wrap(finalResult);
			
			finalBuffer.put(layerBuffer.array());
			finalBuffer.put(fragBuffer.array());
				
			// Write the bytestream to file
			File sceneFile = game.files.getSceneDataFile(model.getID());
			// An IOException here is only logged, so the scene file may be left missing or out of
			// date.
			FileUtils.writeByteArrayToFile(sceneFile, finalBuffer.array());
			
		} 
		catch (IOException e) 
		{
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Writes all layers as a sequence of bytes
	 * in the scene file.
	 * 
	 * Scene file is essentially a concatenation
	 * of bytestreams, preceded by integers that
	 * denote their size. For more detailed info,
	 * look into the layerToByte function.
	 */
	private static byte[] layersToByte(SceneModel model)
	{
		// The arrays are sized for every layer, but only interactive layers fill slots, packed
		// from index 0.
		int numLayers = model.getLayers().size();
		
		// Can't use a Collection because we don't know the size of the data in a stream beforehand.
		int[] layerLengths = new int[numLayers];
		ByteBuffer[] layerData = new ByteBuffer[numLayers];
		
		int totalLayerByteCount = 0;
		
		int i = 0;
				
		// Only interactive layers fill slots; numLayers is then cut to the slots filled.
		for (LayerBase layer : model.getSortedLayers())
		{			
			if (layer instanceof InteractiveLayer)
			{		
				// Layers are visited in getSortedLayers order, and that order carries through to
				// both the length table and the data.
				layerData[i] = ByteBuffer.wrap(layerToByte(model, (InteractiveLayer)layer));
				
				int layerSize = layerData[i].array().length;
				layerLengths[i] = layerSize;
				totalLayerByteCount += layerSize;
					
				i++;
			}
		}
		// From here on, numLayers counts only the filled slots, so the loops below never touch an
		// empty ByteBuffer slot.
		numLayers = i;
		
		// 4 bytes are needed to hold the size of each layer bytestream.
		byte[] finalResult = new byte[totalLayerByteCount + (4 * numLayers)];
		ByteBuffer finalBuffer = ByteBuffer.wrap(finalResult);
		
		// Write the size of each layer to the begin of the final bytestream
		for (i = 0; i < numLayers; i++)
		{
			finalBuffer.putInt(layerLengths[i]);
		}
		
		// Write the layer bytestreams
		for (i = 0; i < numLayers; i++)
		{
			finalBuffer.put(layerData[i].array());
		}
		
		return finalBuffer.array();
	}
	
	/**
	 * First 8 bytes of a layer contain the layer ID and layer order.
	 *
	 * Then, the tiles are added as run-length encoded entries of 8 bytes each:
	 * 		- Short: Autotile index
	 * 		- Short: Tilesheet ID
	 * 		- Short: Tile ID within Tilesheet
	 * 		- Short: Number of consecutive tiles with the same data
	 */
	private static byte[] layerToByte(SceneModel scene, InteractiveLayer layer)
	{
		// This assumes the terrain has a layer for each interactive layer ID, because the result
		// is used without a null check.
		TerrainLayer terrainLayer = scene.getTerrain().getLayer(layer.getID());
		
		TileData lastSeen = null;
		TileData s;
		int runCounter = 0;
		
		// this seems to get flushed with zeros, so no need to manually flush it.
		final int width = scene.getWidthInTiles();
		final int height = scene.getHeightInTiles();
		final int EXTRA = 8; // Extra space for layer order and layer ID
		// The size covers the worst case, where every cell is a run of one 8-byte entry, plus the
		// 8 header bytes. Example: a 10x5 grid gives 8 + 50 * 8 = 408 bytes. Splitting long runs
		// never exceeds this, because each extra entry covers at least 32767 cells.
		byte[] tileData = new byte[EXTRA + width * height * 8];
		ByteBuffer tileBuffer = ByteBuffer.wrap(tileData);
		
		// Both header ints are big-endian, and they fill the 8 EXTRA bytes.
		tileBuffer.putInt(layer.getID()); // The layer ID
		tileBuffer.putInt(layer.getZOrder());	
	
		// Seeding lastSeen with cell (0,0) makes the first cell match and brings runCounter from 0
		// to 1, including when that cell is null.
		s = terrainLayer.getTileDataAt(0,0);
		lastSeen = s;
		
		// Loop over the tilemap width & height, check per element if it's different than the next element.
		for (int y = 0; y < height; y++)
		{
        	// The scan is row-major, so a run can wrap from the end of one row into the next row.
        	for (int x = 0; x < width; x++)
        	{
        		// Get the tile data on the current cell
				s = terrainLayer.getTileDataAt(x, y);
				TileData currentTile = s;
					
				// Two nulls count as the same tile, so empty cells form runs that are written with
				// the null encoding from tilesToByteShort.
				if (currentTile == null && lastSeen == null)
				{
					runCounter++;
				} 
				else if (currentTile != null && currentTile.equals(lastSeen)) 
				{
					runCounter++;
					
					// If we're at the end of the canvas, we need to write the last tile
                    if (y+1 == height && x+1 == width)
                    {
						// No later cell will trigger a write, so the final run is flushed here.
						// Example: a 3x1 row A,A,A reaches this point with runCounter 3.
						tileBuffer.put(tilesToByte(currentTile, runCounter));
                    }
						
				} 
				else 
				{
					// Whenever there is a change in TileData, the data is written
					// and runCounter is reset to it's default value
					// and lastSeen is updated.
					tileBuffer.put(tilesToByte(lastSeen, runCounter));
					// Example: in a 3x1 row A,A,B, the cell B writes the pending entry (A,2), then
					// starts a new run of 1 with lastSeen set to B.
					runCounter = 1; // set to 1 because we have encountered a new tile
					lastSeen = currentTile;

                    // A change at the very last cell must flush the new one-cell run too. In the
                    // example above, (B,1) is written here.
                    if (y+1 == height && x+1 == width)
                    {
                    	tileBuffer.put(tilesToByte(currentTile, runCounter));
                    }
				}
			}
		}
		
		// tileBuffer.array() returns the entire buffer, but this buffer 
		// happens to have a lot of flused zeros, so we need to remove all of those 
		// to maximize compactness.
		byte[] toCopy = tileBuffer.array();
		// The position equals the bytes actually written: 8 header bytes plus 8 bytes per run
		// entry. Everything after it is unused zero fill, which the copy drops.
		int finalSize = tileBuffer.position();
		
		byte[] finalArray = new byte[finalSize];
		
		for (int i = 0; i < (finalSize); i++)
		{
			finalArray[i] = toCopy[i];
		}
		
		return finalArray;
	}
	
	private static byte[] tilesToByte(TileData tile, int runLength)
	{				
		// The count is stored in two bytes, and 32767 is the largest positive short.
		if (runLength <= 32767)
		{
			return tilesToByteShort(tile, runLength);
		} 
		else 
		{
			// Example: a run of 70000 gives ceil(70000 / 32767) = 3 entries, with counts 32767,
			// 32767 and 4466.
			int splits = (int) Math.ceil( ((float) runLength) / 32767 );
			
			byte[] splitRunLengths = new byte[8 * splits];
			int tilesInSubrun;
			
			for (int curRun = 0; curRun < splitRunLengths.length; curRun += 8)
			{
				// Every sub-run is full except the last, which takes what remains. runLength goes
				// negative only after the final entry has been written.
				tilesInSubrun = Math.min(32767, runLength);
										
				System.arraycopy(tilesToByteShort (tile, tilesInSubrun), 0, splitRunLengths, curRun, 8);
				
				runLength -= 32767;
			}
			
			return splitRunLengths;
		}
	}
	
	private static byte[] tilesToByteShort(TileData tile, int runLength)
	{
		// The 8-byte layout is autotile index, tilesheet ID, tile ID, then run count. Each value
		// is taken as the two bytes that FileHelper.intToDoubleByte returns.
		byte[] RLETile = new byte[8];
		
		if (tile == null)
		{
			// An empty cell is encoded as autotile 0 with tilesheet and tile both -1.
			RLETile[0] = FileHelper.intToDoubleByte(0)[0];
			RLETile[1] = FileHelper.intToDoubleByte(0)[1];
			
			RLETile[2] = FileHelper.intToDoubleByte(-1)[0];
			RLETile[3] = FileHelper.intToDoubleByte(-1)[1];
			
			RLETile[4] = FileHelper.intToDoubleByte(-1)[0];
			RLETile[5] = FileHelper.intToDoubleByte(-1)[1];
		} 
		else 
		{
			// An explicit autotile index is written as -index - 1. For example, 0 becomes -1 and 5
			// becomes -6, so explicit values fall in the negative range, apart from non-explicit
			// ones.
			short writeAutotileIndex = tile.explicitAutotileIndex ? (short)(-tile.autotileIndex - 1) : tile.autotileIndex;
			
			RLETile[0] = FileHelper.intToDoubleByte(writeAutotileIndex)[0];
			RLETile[1] = FileHelper.intToDoubleByte(writeAutotileIndex)[1];
			
			// The tile's parent ID is the tilesheet ID, and getID on the tile is the tile's ID
			// within that sheet.
			RLETile[2] = FileHelper.intToDoubleByte(tile.tile.getParent().getID())[0];
			RLETile[3] = FileHelper.intToDoubleByte(tile.tile.getParent().getID())[1];
			
			RLETile[4] = FileHelper.intToDoubleByte(tile.tile.getID())[0];
			RLETile[5] = FileHelper.intToDoubleByte(tile.tile.getID())[1];
		}
		
		RLETile[6] = FileHelper.intToDoubleByte(runLength)[0];
		RLETile[7] = FileHelper.intToDoubleByte(runLength)[1];
		
		return RLETile;
	}
	
	private static void writeXML(SceneModel model, Game game)
	{		
		try
		{			
			Document document = FileHelper.newDocument();
		
			// Create element.
			Element scene = document.createElement("scene");
	
			// Add attributes.
			scene.setAttribute("id", String.valueOf(model.getID()));
			scene.setAttribute("name", model.getName());
			scene.setAttribute("desc", model.getDescription());
			scene.setAttribute("type", "standard");
			scene.setAttribute("width", String.valueOf(model.getWidth()));
			scene.setAttribute("height", String.valueOf(model.getHeight()));
			scene.setAttribute("depth", String.valueOf(model.getDepth()));
			scene.setAttribute("extx", String.valueOf(model.getExtX()));
			scene.setAttribute("exty", String.valueOf(model.getExtY()));
			scene.setAttribute("extwidth", String.valueOf(model.getExtWidth()));
			scene.setAttribute("extheight", String.valueOf(model.getExtHeight()));
			scene.setAttribute("tilew", String.valueOf(model.getTileWidth()));
			scene.setAttribute("tileh", String.valueOf(model.getTileHeight()));
			scene.setAttribute("tiled", String.valueOf(model.getTileDepth()));
			scene.setAttribute("gravx", String.valueOf(model.getXGravity()));
			scene.setAttribute("gravy", String.valueOf(model.getYGravity()));
			scene.setAttribute("eventsnippetid", String.valueOf(model.getEventSnippetID()));
			// Revision and save count are always written as an empty string and 0.
			scene.setAttribute("revision", "");
			scene.setAttribute("savecount", "0");
			// The header is tagged with the reader's current format constant.
			scene.setAttribute("format", SceneReader.CURRENT_FORMAT.toString());
			
			// Layers.
			Element layers = document.createElement("layers");
			// The color or gradient background goes in as its own element at the start of layers,
			// not as a numbered layer.
			Background color = model.getColorBackground();
			
			if (color != null)
			{
				if (color instanceof ColorBackground cb)
				{
					Element colorNode = document.createElement("color-bg");
	
					colorNode.setAttribute("red", String.valueOf(cb.getRed()));
					colorNode.setAttribute("green", String.valueOf(cb.getGreen()));
					colorNode.setAttribute("blue", String.valueOf(cb.getBlue()));
					
					// An empty color background replaces the RGB values set just above with -1,
					// -1, -1.
					if(cb.isEmpty())
					{
						colorNode.setAttribute("red", "-1");
						colorNode.setAttribute("green", "-1");
						colorNode.setAttribute("blue", "-1");
					}				
	
					layers.appendChild(colorNode);
				}
				else if (color instanceof GradientBackground gb)
				{
					Element colorNode = document.createElement("grad-bg");
	
					colorNode.setAttribute("r1", String.valueOf(gb.getR1()));
					colorNode.setAttribute("g1", String.valueOf(gb.getG1()));
					colorNode.setAttribute("b1", String.valueOf(gb.getB1()));
					colorNode.setAttribute("r2", String.valueOf(gb.getR2()));
					colorNode.setAttribute("g2", String.valueOf(gb.getG2()));
					colorNode.setAttribute("b2", String.valueOf(gb.getB2()));
					
					layers.appendChild(colorNode);
				}
			}
			
			// Layers are written from the top of the sort order down, and order decreases by one
			// for each element written. Example: with 5 layers, the first written gets 3 and the
			// next gets 2. Layers skipped by continue use up no number.
			int order = model.getLayers().size() - 2;
			
			for (LayerBase l : model.getReverseSortedLayers())
			{
				Element e = null;
				
				if(l instanceof InteractiveLayer)
				{
					e = document.createElement("layer");
				}

				else if (l instanceof BackgroundLayer)
				{
					Background b = ((BackgroundLayer) l).getBackground();
					
					if
					(
						b instanceof ColorBackground
						||
						b instanceof GradientBackground
					)
					{
						// Color and gradient background layers get no background element. The only
						// color data in the file is the color-bg or grad-bg element built from
						// getColorBackground.
						continue;
					}
					else
					{
						e = document.createElement("background");
					}
				}
				
				e.setAttribute("id", String.valueOf(l.getID()));
				e.setAttribute("name", l.getName());
				e.setAttribute("order", String.valueOf((order--)));
				
				e.setAttribute("opacity", String.valueOf(l.getOpacity()));
				// A layer with no blend mode is saved under Normal's key.
				e.setAttribute
				(
					"blendMode", 
					l.getBlendMode() == null
						? BlendMode.Normal.getKey() 
						: l.getBlendMode().getKey()
				);
				
				e.setAttribute("scrollFactorX", String.valueOf(l.getScrollFactorX()));
				e.setAttribute("scrollFactorY", String.valueOf(l.getScrollFactorY()));
				e.setAttribute("visible", String.valueOf(l.isVisible()));
				e.setAttribute("locked", String.valueOf(l.isLocked()));
				
				if(l instanceof InteractiveLayer)
				{
					// The handle color is stored as a single "r,g,b" string, for example
					// "255,0,128".
					e.setAttribute
					(
						"color", 
						((InteractiveLayer) l).getHandleColor().getRed() 
						+ "," 
						+ ((InteractiveLayer) l).getHandleColor().getGreen() 
						+ "," 
						+ ((InteractiveLayer) l).getHandleColor().getBlue()
					);
				}
				
				if (l instanceof BackgroundLayer bgLayer)
				{
					// rid is -1 when the background is not an EditableBackground resource.
					if (bgLayer.getBackground() instanceof EditableBackground bgResource)
					{
						e.setAttribute("rid", String.valueOf(bgResource.getID()));
					}
					else
					{
						e.setAttribute("rid", "-1");
					}
					
					e.setAttribute
					(
						"customScrollFactor", 
					  	String.valueOf(((BackgroundLayer)l).isCustomScrollFactor())
				  	);
				}
				
				layers.appendChild(e);
			}

			scene.appendChild(layers);
			
			// Joints.
			
			Element joints = document.createElement("joints");
			
			for(CalleraJointDef j : model.getJoints())	
			{
				joints.appendChild(writeJoint(document, j));
			}
			
			scene.appendChild(joints);
			
			// Regions.
			
			Element regions = document.createElement("regions");
			
			for (Region r : model.getRegions())
			{
				regions.appendChild(writeRegion(document, r));
			}
			
			scene.appendChild(regions);
			
			Element terrainRegions = document.createElement("terrainRegions");
			
			for (TerrainRegion r : model.getTerrainRegions())
			{
				terrainRegions.appendChild(writeTerrainRegion(document, r));
			}
			
			scene.appendChild(terrainRegions);	
			
			// Actors.
			
			Element actors = document.createElement("actors");
	
			for (ActorInstance a : model.getActors())
			{
				Element ref = document.createElement("actor");
				
				ref.setAttribute("aid", String.valueOf(a.getID()));
				ref.setAttribute("name", a.getName());
				ref.setAttribute("x", String.valueOf(a.getX()));
				ref.setAttribute("y", String.valueOf(a.getY()));
				// The z attribute holds the actor's layer ID, not a depth value.
				ref.setAttribute("z", String.valueOf(a.getLayerID()));
				ref.setAttribute("order", String.valueOf(a.getOrderInLayer()));
				ref.setAttribute("a", String.valueOf(a.getAngle()));
				ref.setAttribute("c", String.valueOf(a.isCustomized()));
				ref.setAttribute("sx", String.valueOf(a.getScaleX()));
				ref.setAttribute("sy", String.valueOf(a.getScaleY()));
	
				// Attached snippets are written only for customized actors, and only
				// SWSnippetType.ACTOR snippets pass the filter in writeSnippets.
				if (a.isCustomized())
				{			
					ref.appendChild(writeSnippets(document, a.getSnippets(), game, SWSnippetType.ACTOR));
				}
				
				if(a.getActorType() != null)
				{
					ref.setAttribute("group", String.valueOf(a.getActorType().getGroupID()));
				}
				else
				{
					// An actor with no actor type is still saved, with group 3 as a fallback.
					log.warn("Writing out actor with no actor type. Is it a newly created one? (" + a.getX() + "," + a.getY() + ")");
					ref.setAttribute("group", "3");
				}
				
				ref.setAttribute("id", String.valueOf(a.getActorTypeID()));
				
				actors.appendChild(ref);
			}
	
			scene.appendChild(actors);
			
			// Scripts.
			
			scene.appendChild(writeSnippets(document, model.getSnippets(), game, SWSnippetType.SCENE));
			
			// Terrain.
			
			log.debug("Writing terrain.");
			
			Element terrain = document.createElement("terrain");			
			// Terrain shapes come from the tile combiner. Each one is cast to IPoly, and writePoly
			// shifts its vertices while writing.
			ArrayList<BaseShape> list = game.sceneTileCombiner.processScene(model);
			
			for(BaseShape b : list)
			{
				terrain.appendChild(writePoly(document, (IPoly) b));
			}
			
			scene.appendChild(terrain);
			
			// Atlases.
			
			Element atlases = document.createElement("atlases");
			
			atlases.setAttribute("retainAtlases", String.valueOf(model.isRetainsAtlases()));
			
			// Member IDs are joined with a trailing comma, such as "4,7,". With no atlases the
			// value is an empty string.
			StringBuilder atlasList = new StringBuilder();
			
			for(Atlas a : model.getAtlases())
			{
				atlasList.append(a.getAtlasID()).append(",");
			}
			
			atlases.setAttribute("members", atlasList.toString());
			scene.appendChild(atlases);
			
			// The root element is attached only after all its children are built.
			document.appendChild(scene);
							
			File sceneFile = game.files.getSceneHeaderFile(model.getID());
			FileHelper.writeXMLToFile(document, sceneFile);
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Replaces the atlases element in the scene's saved header file
	 * with the model's current atlas settings.
	 */
	public static void overwriteAtlases(SceneModel model, Game game)
	{
		try
		{
			File sceneFile = game.files.getSceneHeaderFile(model.getID());
			Document doc = FileHelper.readXMLFromFile(sceneFile);
			Element root = doc.getDocumentElement();
			
			Document document = FileHelper.newDocument();
			
			Node atlasNode = null;
			NodeList nl = root.getElementsByTagName("atlases");
			
			// The old element is removed only when exactly one atlases element is found. With none
			// or several, nothing is removed, but a new element is still appended below.
			if(nl.getLength() == 1)
			{
				atlasNode = nl.item(0);
			}
			
			if(atlasNode != null)
			{
				root.removeChild(atlasNode);
			}
			
			// Moving the root into a fresh document lets it be appended there as the new root
			// element.
			root = (Element) document.adoptNode(root);
			
			Element atlases = document.createElement("atlases");
			
			atlases.setAttribute("retainAtlases", String.valueOf(model.isRetainsAtlases()));
			
			// This uses the same member format as writeXML, with a trailing comma after each ID.
			StringBuilder atlasList = new StringBuilder();
			
			for(Atlas a : model.getAtlases())
			{
				atlasList.append(a.getAtlasID()).append(",");
			}
			
			atlases.setAttribute("members", atlasList.toString());
			root.appendChild(atlases);
			
			document.appendChild(root);
			
			FileHelper.writeXMLToFile(document, sceneFile);
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	//=====================================================================================================
	// SNIPPETS!
	//=====================================================================================================
	
	public static Element writeSnippets(Document document, Map<Integer, SnippetInstance> snips, Game game, Snippet.SnippetType type)
	{		
		// An entry is skipped when its instance is null, it has no snippet, the game has no
		// Snippet resource with that ID, or its type does not match the requested one. The map key
		// is written as the snippet element's id.
		Element snippets = document.createElement("snippets");
		
		for (Map.Entry<Integer, SnippetInstance> entry : snips.entrySet())
		{
			Integer i = entry.getKey();
			SnippetInstance snip = entry.getValue();
			
			if(snip == null || snip.getSnippet() == null || game.getResource(Snippet.class, snip.getSnippet().getID()) == null)
			{				
				log.debug("ignoring null snippet");
				continue;
			}
			
			if(type != snip.getSnippet().getType())
			{
				log.debug("ignoring wrong type of snippet");
				continue;
			}
			
			Element snippet = writeSnippet(game, document, snip, i);
			snippets.appendChild(snippet);
		}
				
		return snippets;
	}

	private static Element writeSnippet(Game game, Document document, SnippetInstance snip, int i) 
	{
		Element snippet = document.createElement("s");

		snippet.setAttribute("id", String.valueOf(i));
		snippet.setAttribute("enabled", String.valueOf(snip.isEnabled()));
		
		// Serialize the values
		Map<String, Object> context = Map.of(ATTACHED_SNIPPET_ATTRIBUTES_CONTEXT, Boolean.TRUE, "GameContext", game);
		
		// Map.of rejects null values, so game must not be null here.
		for (Variable var : snip.getSnippet().getVariables().values())
		{
			// A variable type that holds no value still gets a prop element, with an empty val and
			// list 0, so its ID stays listed.
			if (var.getType().holdsValue() == false)
			{
				Element child = document.createElement("prop");
				child.setAttribute("id", String.valueOf(var.getID()));
				child.setAttribute("list", "0");
				child.setAttribute("val", "");
				snippet.appendChild(child);
				continue;
			}
		
			// The stored value is looked up by variable ID and passed through the type's
			// verifiedValue before it is written.
			Object obj = var.getType().value().verifiedValue(snip.getValues().get(var.getID()));
			
			Element child = document.createElement("prop");
			child.setAttribute("id", String.valueOf(var.getID()));
			AttributeValues.writeValueToXML(document, child, "val", var.getType(), obj, context);
			
			// This runs after writeValueToXML, so for this variable ID the written val is replaced
			// with "thisactor".
			if (var.getID() == Integer.MAX_VALUE)
			{
				child.setAttribute("val", "thisactor");
			}
			
			// Types that use complex serialization end up with an empty val, and this check runs
			// after the "thisactor" override.
			if(var.getType().usesComplexSerialization())
			{
				child.setAttribute("val", "");
			}
			
			// The list flag is 1 for LIST, 2 for MAP and 0 for any other type.
			if(var.getType() == HaxeAttributeTypes.LIST)
			{
				child.setAttribute("list", "1");
			}
			
			else if(var.getType() == HaxeAttributeTypes.MAP)
			{
				child.setAttribute("list", "2");
			}
			
			else
			{
				child.setAttribute("list", "0");
			}
			
			snippet.appendChild(child);
		}
		return snippet;
	}

	//=====================================================================================================
	// BODY PARTS
	//=====================================================================================================

	private static Element writePoly(Document document, IPoly p)
	{
		// The polygon's minimum corner is stored as x and y, and its points are stored relative to
		// that corner.
		Element shape = document.createElement("p");
		
		Vec2 min = SceneWriter.getMinXY(p);			
		shape.setAttribute("x", String.valueOf(min.x));
		shape.setAttribute("y", String.valueOf(min.y));

		// translate changes the Vec2 objects that getVertices returns, and the vertices are then
		// read again for pts. Example: (10,20), (14,20), (14,26) give x=10, y=20 and pts
		// "3,0.0,0.0,4.0,0.0,4.0,6.0".
		SceneWriter.translate(p, -min.x, -min.y);
		shape.setAttribute("pts", pointsToString(p.getVertices()));		
		
		return shape;
	}
	
	//Finds the smallest x and y coordinates of the points of the poly
	public static Vec2 getMinXY(IPoly p)
	{
		// With no vertices, both results stay at Float.MAX_VALUE.
		Vec2 result = new Vec2();
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		
		Vec2[] vertices = p.getVertices();
		
		for(Vec2 v : vertices)
		{
			minX = Math.min(v.x, minX);
			minY = Math.min(v.y, minY);
		}
		
		result.x = minX;
		result.y = minY;
		return result;
	}
	
	/**
	 * The vertices are shifted in place, with no copy made, so the shape passed in is modified.
	 */
	private static void translate(IPoly p, float dx, float dy)
	{
		Vec2[] v = p.getVertices();
		
		for(int i = 0; i < v.length; i++)
		{
			v[i].x = v[i].x + dx;
			v[i].y = v[i].y + dy;
		}
	}
	
	private static Element writeJoint(Document d, CalleraJointDef j)
	{
		// The element tag is the name of the joint type's enum constant.
		Element e = d.createElement(j.type.name());
		
		e.setAttribute("id", String.valueOf(j.ID));
		e.setAttribute("name", j.name);
		e.setAttribute("a1", String.valueOf(j.actor1));
		e.setAttribute("a2", String.valueOf(j.actor2));
		e.setAttribute("collide", String.valueOf(j.collideConnected));
				
		// The three instanceof checks are independent. Each one that matches adds the fields of
		// its joint kind.
		if(j instanceof DistanceJointDef)
		{
			DistanceJointDef stick = (DistanceJointDef) j;
			
			e.setAttribute("damping", String.valueOf(stick.dampingRatio));
			e.setAttribute("freq", String.valueOf(stick.frequencyHz));
		}
		
		if(j instanceof RevoluteJointDef)
		{
			RevoluteJointDef hinge = (RevoluteJointDef) j;
			
			e.setAttribute("limit", String.valueOf(hinge.enableLimit));
			e.setAttribute("motor", String.valueOf(hinge.enableMotor));
			e.setAttribute("lower", String.valueOf(hinge.lowerAngle));
			e.setAttribute("upper", String.valueOf(hinge.upperAngle));
			e.setAttribute("torque", String.valueOf(hinge.maxMotorTorque));
			e.setAttribute("speed", String.valueOf(hinge.motorSpeed));
		}		
		
		if(j instanceof PrismaticJointDef)
		{
			PrismaticJointDef slide = (PrismaticJointDef) j;
			
			e.setAttribute("limit", String.valueOf(slide.enableLimit));
			e.setAttribute("motor", String.valueOf(slide.enableMotor));
			e.setAttribute("lower", String.valueOf(slide.lowerTranslation));
			e.setAttribute("upper", String.valueOf(slide.upperTranslation));
			e.setAttribute("force", String.valueOf(slide.maxMotorForce));
			e.setAttribute("speed", String.valueOf(slide.motorSpeed));
			// The slide axis is saved as the x and y of localAxis1.
			e.setAttribute("x", String.valueOf(slide.localAxis1.x));
			e.setAttribute("y", String.valueOf(slide.localAxis1.y));
		}
		
		return e;
	}
	
	private static Element writeRegion(Document d, Region r)
	{
		Element e = d.createElement("region");
		
		String type = r.getType();
		
		// A circle shape overrides the region's own type with "circle" and writes only rad. Any
		// other shape is cast to PolygonDef and writes w, h and pts.
		if(r.getShape() instanceof CircleDef)
		{
			type = "circle";
			e.setAttribute("rad", String.valueOf(((CircleDef) r.getShape()).radius));
		}
		
		else
		{
			e.setAttribute("w", String.valueOf(r.getWidth()));
			e.setAttribute("h", String.valueOf(r.getHeight()));
			
			PolygonDef p = (PolygonDef) r.getShape();
			e.setAttribute("pts", pointsToString(p.getVertexArray()));
		}
		
		e.setAttribute("id", String.valueOf(r.getID()));
		e.setAttribute("name", r.getName());
		e.setAttribute("type", type);
		e.setAttribute("r", String.valueOf(r.getColor().getRed()));
		e.setAttribute("g", String.valueOf(r.getColor().getGreen()));
		e.setAttribute("b", String.valueOf(r.getColor().getBlue()));
		e.setAttribute("x", String.valueOf(r.getX()));
		e.setAttribute("y", String.valueOf(r.getY()));
		
		return e;
	}

	private static Element writeTerrainRegion(Document d, TerrainRegion r)
	{
		Element e = d.createElement("terrainRegion");
		
		String type = r.getType();
		
		// This works like writeRegion, but the element is terrainRegion and it also records the
		// region's group ID.
		if(r.getShape() instanceof CircleDef)
		{
			type = "circle";
			e.setAttribute("rad", String.valueOf(((CircleDef) r.getShape()).radius));
		}
		
		else
		{
			e.setAttribute("w", String.valueOf(r.getWidth()));
			e.setAttribute("h", String.valueOf(r.getHeight()));
			
			PolygonDef p = (PolygonDef) r.getShape();
			e.setAttribute("pts", pointsToString(p.getVertexArray()));
		}
		
		e.setAttribute("id", String.valueOf(r.getID()));
		e.setAttribute("name", r.getName());
		e.setAttribute("group", String.valueOf(r.getGroupID()));
		e.setAttribute("type", type);
		e.setAttribute("r", String.valueOf(r.getColor().getRed()));
		e.setAttribute("g", String.valueOf(r.getColor().getGreen()));
		e.setAttribute("b", String.valueOf(r.getColor().getBlue()));
		e.setAttribute("x", String.valueOf(r.getX()));
		e.setAttribute("y", String.valueOf(r.getY()));
		
		return e;
	}	
	
	private static String pointsToString(Vec2[] li)
	{		
		StringBuilder points = new StringBuilder();

		// The format is the point count, then comma-separated x,y pairs with no trailing comma.
		// Example: (0,0) and (4,0) give "2,0.0,0.0,4.0,0.0". An empty array gives "0,".
		points.append(li.length).append(",");
		
		for(int i = 0; i < li.length; i++)
		{
			points.append(li[i].x).append(",").append(li[i].y);
			
			if(i < li.length - 1)
			{
				points.append(",");
			}
		}
		
		return points.toString();
	}
	
	//=====================================================================================================
	// HELPERS
	//=====================================================================================================
	
	public static void saveThumbnailToDisk(Game game, Designer c)
	{
		// The designer captures the thumbnail image into the scene's thumbnail file, and then the
		// model's thumbnail is cleared.
		File sceneThumbFile = game.files.getSceneThumbFile(c.getModel().getModel().getID());
		c.captureThumbnail(sceneThumbFile);
		c.getModel().getModel().clearThumbnail();
	}
	
	public static void saveThumbnailToDisk(Game game, LiteDesigner c)
	{
		// This is the same as the Designer overload, but for the lite designer view.
		File sceneThumbFile = game.files.getSceneThumbFile(c.getModel().getModel().getID());
		c.captureThumbnail(sceneThumbFile);
		c.getModel().getModel().clearThumbnail();
	}
}
