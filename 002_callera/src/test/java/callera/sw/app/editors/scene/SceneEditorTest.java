package callera.sw.app.editors.scene;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.jidesoft.swing.JideTabbedPane;

import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.Tools.Tool;
import callera.sw.app.editors.scene.inspector.InspectorPane;
import callera.sw.app.editors.scene.inventory.InventoryPane;
import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.palette.ScenePalette;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.InteractiveLayer;
import callera.sw.core.lib.scene.SceneModel;
import callera.test.Edt;
import callera.test.Harness;

class SceneEditorTest
{
	private static final String SCENES = LanguagePack.get().get("library.scenes");

	private static SW sw;
	private Designer designer;

	/** A press, a drag to the end point and a release of the left button at scene points, as the canvas gets them. */
	private void drag(int x0, int y0, int x1, int y1)
	{
		Edt.run(() ->
		{
			Point a = designer.toCanvas(new Rectangle(x0, y0, 1, 1)).getLocation(), b = designer.toCanvas(new Rectangle(x1, y1, 1, 1)).getLocation();
			designer.dispatchEvent(new MouseEvent(designer, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, a.x, a.y, 1, false, MouseEvent.BUTTON1));
			designer.dispatchEvent(new MouseEvent(designer, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, b.x, b.y, 1, false, MouseEvent.BUTTON1));
			designer.dispatchEvent(new MouseEvent(designer, MouseEvent.MOUSE_RELEASED, 0, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
		});
	}

	private void click(int x, int y)
	{
		drag(x, y, x, y);
	}

	private void use(Tool tool)
	{
		Edt.run(() -> designer.useTool(tool));
	}

	/** A fresh copy of the sample game, its scene opened from the game center's scene list. */
	@BeforeEach
	void openTheSampleScene()
	{
		if(sw == null)
			sw = Harness.startGui();
		Harness.closeGameInGui();
		Harness.copyGame(Harness.SAMPLE);
		Harness.openGameInGui(Harness.SAMPLE);
		Harness.openResourceInGui(SCENES, "Level");
		designer = Edt.find(Harness.currentEditor(), Designer.class);
	}

	/**
	 * The scene takes a tile (pencil), an actor (palette and pencil), a hinge joint between the
	 * actors and a box region, with the region's undo and redo; saved, closed and opened again, the
	 * game reads them back from the scene's files.
	 */
	@Test
	void toolsEditASceneThatIsSavedAndReadBack()
	{
		ScenePalette palette = Edt.find(sw, ScenePalette.class);
		// The tile layer is the working layer.
		Edt.run(() -> Edt.find(sw, LayerPane.class).selectLayer(1));
		pencilTheSampleTile(palette);

		Edt.run(() -> Edt.find(palette, JList.class).setSelectedIndex(0));
		click(200, 40);
		use(Tool.HINGE_JOINT);
		click(70, 198);
		click(200, 40);
		use(Tool.BOX_REGION);
		drag(224, 160, 288, 224);

		EditorSceneModel model = designer.getModel();
		assertThat(Edt.call(() -> model.getSortedRegionSelections().size())).isEqualTo(1);
		Edt.run(() -> designer.getUndoManager().undo());
		assertThat(Edt.call(() -> model.getSortedRegionSelections().size())).isZero();
		Edt.run(() -> designer.getUndoManager().redo());
		assertThat(Edt.call(() -> model.getSortedRegionSelections().size())).isEqualTo(1);

		Harness.saveGameInGui();
		SceneModel read = Harness.reopenGameInGui().getResources(SceneModel.class).get(0);

		assertThat(read.getActors()).hasSize(2);
		assertThat(read.getJoints()).singleElement().isInstanceOf(RevoluteJointDef.class);
		assertThat(read.getRegions()).singleElement().satisfies(r -> assertThat(new Rectangle((int) r.getX(), (int) r.getY(), (int) r.getWidth(), (int) r.getHeight())).isEqualTo(new Rectangle(224, 160, 64, 64)));
		assertThat(read.getTerrain().getLayer(1).getTileDataAt(5, 3)).isNotNull();
	}

	/** The sample's one tile, taken from the palette, drawn with the pencil into the cell at (5, 3). */
	private void pencilTheSampleTile(ScenePalette palette)
	{
		JComponent tiles = Edt.find(palette, JComponent.class, c -> c.getClass().getSimpleName().equals("TileGrid"));
		Edt.run(() ->
		{
			tiles.dispatchEvent(new MouseEvent(tiles, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 4, 4, 1, false, MouseEvent.BUTTON1));
			tiles.dispatchEvent(new MouseEvent(tiles, MouseEvent.MOUSE_RELEASED, 0, 0, 4, 4, 1, false, MouseEvent.BUTTON1));
		});
		use(Tool.PENCIL);
		click(170, 100);
	}

	/**
	 * The game center's Create New makes a scene through the scene's properties panel and opens it
	 * with its one tile layer, which the pencil draws on at once; saved, it reads back with it.
	 */
	@Test
	void aNewSceneIsMadeInTheCreateNewDialog()
	{
		SceneModel cave = (SceneModel) Harness.createResourceInGui(SCENES, "Cave");

		designer = Edt.find(Harness.currentEditor(), Designer.class);
		assertThat(designer.getModel().getModel()).isSameAs(cave);
		assertThat(new Rectangle(cave.getWidth(), cave.getHeight(), cave.getTileWidth(), cave.getTileHeight())).isEqualTo(new Rectangle(Game.getActiveGame().getScreenWidth(), Game.getActiveGame().getScreenHeight(), 32, 32));
		pencilTheSampleTile(Edt.find(Harness.currentEditor(), ScenePalette.class));

		Harness.saveGameInGui();
		SceneModel read = Harness.reopenGameInGui().getResources(SceneModel.class).stream().filter(s -> s.getName().equals("Cave")).findFirst().orElseThrow();
		assertThat(read.getLayers().values()).filteredOn(InteractiveLayer.class::isInstance).singleElement()
			.satisfies(l -> assertThat(read.getTerrain().getLayer(l.getID()).getTileDataAt(5, 3)).isNotNull());
	}

	/** The events page of a scene with no events yet makes its event behavior and shows it in the designer. */
	@Test
	void theEventsPageShowsANewEventBehavior()
	{
		Edt.run(() -> designer.getTab().showPage(SceneTab.EVENTS));

		assertThat(Edt.find(sw, SnippetDesigner.class)).isNotNull();
		assertThat(Game.getActiveGame().getResource(Snippet.class, designer.getModel().getModel().getEventSnippetID())).isNotNull();
	}

	/** A hinge's lower and upper angles typed in the inspector go to the joint's lower and upper angles. */
	@Test
	void theInspectorKeepsAHingesLimitsApart()
	{
		RevoluteJointDef hinge = new RevoluteJointDef();
		hinge.name = "Hinge";
		hinge.actor1 = hinge.actor2 = 1;
		hinge.lowerAngle = 1;
		hinge.upperAngle = 2;
		EditorSceneModel model = designer.getModel();
		InspectorPane inspector = Edt.find(sw, InspectorPane.class);
		Edt.run(() ->
		{
			hinge.ID = model.getNextJointID();
			JointSelection j = model.addJoint(hinge);
			inspector.setCurrentSelection(j);
		});

		Edt.run(() ->
		{
			for(JSpinner s : Edt.findAll(inspector, JSpinner.class, s -> true))
			{
				double v = ((Number) s.getValue()).doubleValue();
				if(v == 1 || v == 2)
					s.setValue(v * 10);
			}
			inspector.setCurrentSelection(null);
		});

		assertThat(hinge.lowerAngle).isEqualTo(10);
		assertThat(hinge.upperAngle).isEqualTo(20);
	}

	/** A box region's size shows as a decimal in the inspector, and a new width typed there sizes the box. */
	@Test
	void theInspectorResizesABoxRegion()
	{
		use(Tool.BOX_REGION);
		drag(32, 32, 96, 64);
		RegionSelection region = Edt.call(() -> designer.getModel().getSortedRegionSelections().get(0));
		InspectorPane inspector = Edt.find(sw, InspectorPane.class);
		JTextField width = Edt.find(inspector, JTextField.class, f -> f.getText().equals("64.0"));
		assertThat(Edt.find(inspector, JTextField.class, f -> f.getText().equals("32.0"))).isNotNull();

		Edt.run(() -> width.setText("96"));

		assertThat(((PolygonDef) region.getRegion().getShape()).getWidth()).isEqualTo(96);
	}

	/** An inventory icon is the whole thumbnail brought down to 16 by 16 pixels. */
	@Test
	void anInventoryIconShowsTheWholeThumbnail()
	{
		BufferedImage thumb = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = thumb.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 32, 64);
		g.setColor(Color.BLUE);
		g.fillRect(32, 0, 32, 64);
		g.dispose();

		ImageIcon icon = Edt.call(() -> Edt.find(sw, InventoryPane.class).createIcon(thumb, false));

		BufferedImage shown = (BufferedImage) icon.getImage();
		assertThat(new Color(shown.getRGB(3, 8)).getRed()).isGreaterThan(200);
		assertThat(new Color(shown.getRGB(12, 8)).getBlue()).isGreaterThan(200);
	}

	/** The tabs of the scene's frames show no close button, as the scene page's customizer sets. */
	@Test
	void theFramesTabsHaveNoCloseButton()
	{
		JideTabbedPane tabs = Edt.call(() -> (JideTabbedPane) SwingUtilities.getAncestorOfClass(JideTabbedPane.class, Edt.find(sw, InventoryPane.class)));
		assertThat(Edt.call(() -> tabs.isTabClosableAt(tabs.getSelectedIndex()))).isFalse();
	}
}
