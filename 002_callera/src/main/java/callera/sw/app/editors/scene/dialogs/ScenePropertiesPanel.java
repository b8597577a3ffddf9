/*
 * Swing form for creating a new scene or editing an existing one, covering its name, its size in
 * tiles or pixels, its tile size, and a solid, empty or vertical-gradient background. The
 * constructor builds the rows with createContentPanel and then calls init, which fills them from
 * the EditorSceneModel or, when that is null, from defaults. Each AutoVerifyField reports back
 * through verifyText, which enables the OK button only while every field passes. The shared
 * usingTiles flag and the combo-box listener convert the size fields between tiles and pixels.
 * Both create and applyChanges first force the width unit to pixels so the size fields are read in
 * pixels.
 */
package callera.sw.app.editors.scene.dialogs;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import callera.app.center.create.CreateNewResourcePage;
import callera.app.comp.GroupButton;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.comp.util.GuiVerificationHelper;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.OS;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.undo.bounds.ResizeScene;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.BackgroundLayer;
import callera.sw.core.lib.scene.LayerBase;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.Terrain;
import callera.sw.core.lib.scene.TerrainRegion;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.scene.background.GradientBackground;

/**
 * Listens to its own unit and background combo boxes, and acts as the FieldVerifier for every
 * AutoVerifyField it creates.
 */
@SuppressWarnings("serial")
public final class ScenePropertiesPanel extends JPanel implements ActionListener, FieldVerifier, CreateNewResourcePage
{
	private static final Logger log = Logger.getLogger(ScenePropertiesPanel.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * Preferred panel size; on non-Mac styling the height is reduced by 5 pixels in the
	 * constructor.
	 */
	private static final int WIDTH = 440, HEIGHT = 420;
	
	private Game game;
	
	private AutoVerifyField nameField;
	private JLabel errorRow;
	private AutoVerifyField widthField;
	private AutoVerifyField heightField;
	private AutoVerifyField tileWidth, tileHeight;
	private JComboBox<String> widthChooser, heightChooser;
	/**
	 * True while the width and height fields hold tile counts; choseTiles and chosePixels flip it,
	 * and actionPerformed uses it so a conversion already done is not applied twice.
	 */
	private boolean usingTiles = true;
	private JLabel xLabel, yLabel, typeLabel, nameLabel;
	private ColorComboBox colorPicker1, colorPicker2;
	private JComboBox<String> gradientChooser;
	private GroupButton bgEdit;
	private AbstractButton okButton;
	
	/**
	 * Scene produced by the last create call or edited by the last applyChanges call.
	 */
	private SceneModel sceneModel;
	/**
	 * Editor model of the scene being edited; null means the panel is in the new-scene context,
	 * which changes init, verifyName and the meaning of applyChanges.
	 */
	private EditorSceneModel model;
	
	public ScenePropertiesPanel(Game game, EditorSceneModel model, AbstractButton okButton)
	{		
		this.okButton = okButton;
		this.game = game;
		this.model = model;
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);
		// Must run after createContentPanel, because init writes into the fields and combo boxes
		// that it creates.
		init();
		if(OS.isMacOSXForStyling())
		{
			setPreferredSize(new Dimension(WIDTH, HEIGHT));
		}
		else
		{
			//TODO: What are we off due to?
			setPreferredSize(new Dimension(WIDTH, HEIGHT - 5));
		}
		setVisible(true);
	}
	
	public void init()
	{		
		// Fills the form: for an existing scene, the size fields show tile counts and the tile
		// size is locked; for a new scene they show 32-pixel tiles that cover the game screen.
		if(model != null)
		{
			nameField.setText(model.getModel().getName());
			// Selecting index 0 fires actionPerformed, but usingTiles is already true, so no
			// conversion runs.
			widthChooser.setSelectedIndex(0);
			heightChooser.setSelectedIndex(0);
			tileWidth.setText(String.valueOf(model.getTileWidth()));
			tileHeight.setText(String.valueOf(model.getTileHeight()));	
			// Pixel size divided by tile size with integer division, so 650 pixels over 32-pixel
			// tiles shows 20.
			widthField.setText(String.valueOf(model.getWidth() / model.getTileWidth()));
			heightField.setText(String.valueOf(model.getHeight() / model.getTileHeight()));
			
			//Tile size of an existing scene can't be changed here.
			tileWidth.getTextField().setEnabled(false);
			tileHeight.getTextField().setEnabled(false);
			tileWidth.getTextField().setEditable(false);
			tileHeight.getTextField().setEditable(false);
			
			// Background style index follows the gradientChooser order: 0 solid, 1 none, 2
			// vertical gradient; each setSelectedIndex also fires actionPerformed, which shows or
			// hides the pickers.
			Background b = model.getModel().getColorBackground();
			if(b instanceof ColorBackground)
			{
				colorPicker1.setSelectedColor(((ColorBackground) b).toColor());
				gradientChooser.setSelectedIndex(0);
				
				// An empty ColorBackground is what create and applyChanges build for the none
				// style, so it maps back to index 1.
				if(((ColorBackground) b).isEmpty())
				{
					gradientChooser.setSelectedIndex(1);
				}
			}
			else if (b instanceof GradientBackground)
			{
				colorPicker1.setSelectedColor(((GradientBackground) b).getColor1());
				colorPicker2.setSelectedColor(((GradientBackground) b).getColor2());
				gradientChooser.setSelectedIndex(2);
			}
			else 
			{
				gradientChooser.setSelectedIndex(1);
			}
		}
		else
		{
			//No Model -- This is the 'new scene' context
			
			nameField.setText("");
			widthChooser.setSelectedIndex(0); //i.e. tiles
			heightChooser.setSelectedIndex(0); //i.e. tiles
			gradientChooser.setSelectedIndex(0);			
			tileWidth.setText("32");
			tileHeight.setText("32");
			
			// Rounded up so the scene covers the whole screen, e.g. a width of 800 gives 25 tiles
			// and 1000 gives 32 tiles (31.25 rounded up).
			widthField.setText(String.valueOf((int) Math.ceil(game.getScreenWidth()  / 32.0)));
			heightField.setText(String.valueOf((int) Math.ceil(game.getScreenHeight() / 32.0)));
	
			colorPicker1.setSelectedColor(Color.WHITE);
			colorPicker2.setSelectedColor(Color.WHITE);
		}
		
		// Runs all field checks once so the OK button and error label match the filled-in values.
		verify();
		repaint();
	}
	
	/**
	 * Text width of s in the label's font plus 20 percent, e.g. a 50-pixel string gives 60.
	 */
	private static int getWidth(JLabel l, String s)
	{
		return (int) (1.2 * (l.getFontMetrics(l.getFont()).stringWidth(s)));
	}

	public void assignFocus()
	{
		nameField.getTextField().requestFocusInWindow();
	}
	
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		if(OS.isMacOSXForStyling())
		{
			panel.finishBlock();
		}
		
		nameLabel = UI.createBoldLabel(lang.get("scene.new.name"));
		typeLabel = UI.createBoldLabel(lang.get("scene.new.type"));
		
		// Natural widths are measured first so normalizeLabels can give each pair the larger of
		// the two.
		int typeWidth = getWidth(typeLabel, lang.get("scene.new.type"));
		int nameWidth = getWidth(nameLabel, lang.get("scene.new.name"));
						
		xLabel = UI.createBoldLabel(lang.get("scene.new.tilex"));
		yLabel = UI.createBoldLabel(lang.get("scene.new.tiley"));
		
		int txWidth = getWidth(xLabel, lang.get("scene.new.tilex"));
		int tyWidth = getWidth(yLabel, lang.get("scene.new.tiley"));
		
		// Makes each label pair equal in width and right-aligned, so the fields after them line
		// up.
		normalizeLabels(nameLabel, typeLabel, nameWidth, typeWidth);
		normalizeLabels(xLabel, yLabel, txWidth, tyWidth);
		
		panel.addHeader(lang.get("scene.new.info"));
		createNamePanel(panel);
		panel.finishBlock();
		
		panel.addHeader(lang.get("scene.new.terrain"));
		createWidthPanel(panel);
		createHeightPanel(panel);
		createTileXPanel(panel);
		createTileYPanel(panel);
		panel.finishBlock();
		
		panel.addHeader(lang.get("scene.new.background"));
		createBackgroundPanel(panel);
		panel.finishBlock();
				
		panel.addFinalRow(new JLabel());
				
		return panel;
	}
	
	private static void normalizeLabels(JLabel one, JLabel two, int w1, int w2)
	{
		// Both labels get max(w1, w2) as minimum and preferred width; the height of 10 is only a
		// floor for the layout.
		one.setMinimumSize(new Dimension(Math.max(w1,w2),10));
		one.setPreferredSize(new Dimension(Math.max(w1,w2),10));
		one.setHorizontalAlignment(SwingConstants.TRAILING);
		one.setHorizontalTextPosition(SwingConstants.TRAILING);
		
		two.setMinimumSize(new Dimension(Math.max(w1,w2),10));
		two.setPreferredSize(new Dimension(Math.max(w1,w2),10));
		two.setHorizontalAlignment(SwingConstants.TRAILING);
		two.setHorizontalTextPosition(SwingConstants.TRAILING);
	}
	
	private void createNamePanel(DialogPanel panel)
	{	
		// The error label has a fixed 175 by 20 size, so changing messages do not move the name
		// field.
		errorRow = panel.createErrorLabel();
		
		Dimension d = new Dimension(175, 20);
		errorRow.setMinimumSize(d);
		errorRow.setPreferredSize(d);
		errorRow.setMaximumSize(d);
		
		JPanel namePanel = new JPanel();
		namePanel.setBackground(Theme.LIGHT_BG_COLOR);
		namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.X_AXIS));
		namePanel.add(nameLabel);
		namePanel.add(Box.createHorizontalStrut(10));
		// Passing this as the verifier routes the field's checks to verifyText.
		nameField = new AutoVerifyField(16, this, "");
		nameField.requestFocusInWindow();
		nameField.disableErrorIcon();
		namePanel.add(nameField);
		namePanel.add(Box.createHorizontalStrut(20));
		namePanel.add(errorRow);
		namePanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(namePanel);
	}
	
	private void createWidthPanel(DialogPanel panel)
	{
		JPanel widthPanel = new JPanel();
		widthPanel.setBackground(Theme.LIGHT_BG_COLOR);
		widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));
		
		widthField = new AutoVerifyField(4, this, "");
		widthField.setText("10");
		JLabel widthLabel = UI.createBoldLabel(lang.get("scene.new.width"));
		widthLabel.setPreferredSize(new Dimension(70, 10));
		widthLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		widthPanel.add(widthLabel);
		widthPanel.add(Box.createHorizontalStrut(10));
		widthPanel.add(widthField);
		widthPanel.add(Box.createHorizontalStrut(5));
		// Item order matters: index 0 is tiles and 1 is pixels, which init and applyChanges use by
		// index.
		widthPanel.add(widthChooser = new JComboBox<String>(new String[]{lang.get("scene.new.tiles"), lang.get("scene.new.pixels")}));
		UI.applyTheme(widthChooser);
		widthChooser.setOpaque(false);
		
		widthChooser.addActionListener(this);
		widthPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(widthPanel);
	}
	
	private void createHeightPanel(DialogPanel panel)
	{		
		JPanel heightPanel = new JPanel();
		heightPanel.setBackground(Theme.LIGHT_BG_COLOR);
		heightPanel.setLayout(new BoxLayout(heightPanel, BoxLayout.X_AXIS));
		
		heightField = new AutoVerifyField(4, this, "");
		heightField.setText("10");
		JLabel heightLabel = UI.createBoldLabel(lang.get("scene.new.height"));
		heightLabel.setPreferredSize(new Dimension(70, 10));
		heightLabel.setHorizontalAlignment(SwingConstants.TRAILING);	
		heightPanel.add(heightLabel);
		heightPanel.add(Box.createHorizontalStrut(10));
		heightPanel.add(heightField);
		heightPanel.add(Box.createHorizontalStrut(5));
		heightPanel.add(heightChooser = new JComboBox<String>(new String[]{lang.get("scene.new.tiles"), lang.get("scene.new.pixels")}));
		UI.applyTheme(heightChooser);
		heightChooser.setOpaque(false);
		heightChooser.addActionListener(this);
		heightPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(heightPanel);

	}

	private void createTileXPanel(DialogPanel panel)
	{		
		JPanel xPanel = new JPanel();
		xPanel.setBackground(Theme.LIGHT_BG_COLOR);
		xPanel.setLayout(new BoxLayout(xPanel, BoxLayout.X_AXIS));
		
		tileWidth = new AutoVerifyField(4, this, "");
		tileWidth.setMaximumSize(new Dimension(40,20));
		tileWidth.setText("32");
		
		xPanel.add(xLabel);
		xPanel.add(Box.createHorizontalStrut(10));
		xPanel.add(tileWidth);
		xPanel.add(Box.createHorizontalStrut(5));
		xPanel.add(UI.createLabel(lang.get("scene.new.pixels")));
		xPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(xPanel);
		
	}
	
	private void createTileYPanel(DialogPanel panel)
	{
		JPanel yPanel = new JPanel();
		yPanel.setBackground(Theme.LIGHT_BG_COLOR);
		yPanel.setLayout(new BoxLayout(yPanel, BoxLayout.X_AXIS));
		
		tileHeight = new AutoVerifyField(4, this, "");
		tileHeight.setMaximumSize(new Dimension(40,20));
		tileHeight.setText("32");
		
		yPanel.add(yLabel);
		yPanel.add(Box.createHorizontalStrut(10));
		yPanel.add(tileHeight);
		yPanel.add(Box.createHorizontalStrut(5));
		yPanel.add(UI.createLabel(lang.get("scene.new.pixels")));
		yPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(yPanel);
	}
	
	private void createBackgroundPanel(DialogPanel panel)
	{				
		JPanel bgPanel = new JPanel();
		bgPanel.setBackground(Theme.LIGHT_BG_COLOR);
		bgPanel.setLayout(new BoxLayout(bgPanel, BoxLayout.X_AXIS));
		
		colorPicker1 = new ColorComboBox();
		colorPicker2 = new ColorComboBox();
		colorPicker1.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
		colorPicker2.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
		JLabel colorLabel = UI.createBoldLabel(lang.get("scene.new.background.color"));
		colorLabel.setPreferredSize(new Dimension(70, 10));
		colorLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		bgPanel.add(colorLabel);
		bgPanel.add(Box.createHorizontalStrut(10));
		// Item order 0 solid, 1 none, 2 vertical gradient is relied on by init's setSelectedIndex
		// calls.
		bgPanel.add(gradientChooser = new JComboBox<String>(new String[]{lang.get("scene.new.background.style.solid"), lang.get("scene.new.background.style.none"), lang.get("scene.new.background.style.vert")}));
		UI.applyTheme(gradientChooser);
		gradientChooser.setOpaque(false);
		bgPanel.add(Box.createHorizontalStrut(10));
		bgPanel.add(colorPicker1);
		bgPanel.add(Box.createHorizontalStrut(10));
		bgPanel.add(colorPicker2);
		bgPanel.add(Box.createHorizontalStrut(10));
		colorPicker1.setColorValueVisible(false);
		colorPicker2.setColorValueVisible(false);
		colorPicker1.setButtonVisible(false);
		colorPicker2.setButtonVisible(false);
		// The second picker is only shown for the vertical-gradient style, as actionPerformed sets
		// it.
		colorPicker2.setVisible(false);
		
		gradientChooser.addActionListener(this);
		
		bgEdit = new GroupButton(0);
		bgEdit.setText(lang.get("scene.new.background.edit"));
		bgEdit.addActionListener(this);
		
		panel.addGenericRow(bgPanel);
	}	

	public void actionPerformed(ActionEvent e) 
	{	
		// Every source is treated as a JComboBox; the style combo shows or hides the pickers, and
		// the unit combos trigger a conversion.
		JComboBox<?> box = (JComboBox<?>) e.getSource();
		
		if(box.equals(gradientChooser))
		{
			if(box.getSelectedItem().equals(lang.get("scene.new.background.style.solid")))
			{
				colorPicker1.setVisible(true);
				colorPicker2.setVisible(false);
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.background.style.none")))
			{
				colorPicker1.setVisible(false);
				colorPicker2.setVisible(false);
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.background.style.vert")))
			{
				colorPicker1.setVisible(true);
				colorPicker2.setVisible(true);
			}
		}
		else if(box.equals(widthChooser) || box.equals(heightChooser))
		{
			// The usingTiles check skips the call when the values are already in the chosen unit,
			// which happens when one chooser is synced to match the other.
			if(box.getSelectedItem().equals(lang.get("scene.new.tiles")) && !usingTiles)
			{
				choseTiles();
			}
			else if(box.getSelectedItem().equals(lang.get("scene.new.pixels")) && usingTiles)
			{
				chosePixels();
			}
		}
	}
	
	private void choseTiles()
	{
		// Converts pixels back to tiles by dividing by the tile size, truncating, e.g. 650 pixels
		// with 32-pixel tiles becomes 20; a field or tile size that fails validation is left as it
		// is.
		boolean validWidth = verifyText(widthField.getTextField(), widthField.getText());
		boolean validHeight = verifyText(heightField.getTextField(), heightField.getText());
		boolean validTileX = verifyText(tileWidth.getTextField(), tileWidth.getText());
		boolean validTileY = verifyText(tileHeight.getTextField(), tileHeight.getText());
				
		boolean widthInPixels = widthChooser.getSelectedItem().equals(lang.get("scene.new.pixels"));
		boolean heightInPixels = heightChooser.getSelectedItem().equals(lang.get("scene.new.pixels"));
		
		// Converts only once both choosers show tiles; if one still shows pixels, it is switched
		// below, which fires a nested choseTiles that performs the conversion.
		if(!widthInPixels && !heightInPixels)
		{
			if(validWidth && validTileX)
			{
				int w = Integer.parseInt(widthField.getText());
				w /= Integer.parseInt(tileWidth.getText());
				widthField.setText(String.valueOf(w));
			}
						
			if(validHeight && validTileY)
			{
				int h = Integer.parseInt(heightField.getText());
				h /= Integer.parseInt(tileHeight.getText());
				heightField.setText(String.valueOf(h));
			}
		}
		
		// setSelectedItem fires actionPerformed while usingTiles is still false, so the nested
		// call does the division before this one sets the flag.
		if(widthInPixels)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.tiles"));
		}
		
		if(heightInPixels)
		{
			heightChooser.setSelectedItem(lang.get("scene.new.tiles"));
		}
		
		usingTiles = true;
	}
	
	private void chosePixels()
	{
		// Mirror of choseTiles that multiplies by the tile size, e.g. width 20 and height 15 with
		// 32-pixel tiles become 640 and 480.
		boolean validWidth = verifyText(widthField.getTextField(), widthField.getText());
		boolean validHeight = verifyText(heightField.getTextField(), heightField.getText());
		boolean validTileX = verifyText(tileWidth.getTextField(), tileWidth.getText());
		boolean validTileY = verifyText(tileHeight.getTextField(), tileHeight.getText());
		
		boolean widthInTiles = widthChooser.getSelectedItem().equals(lang.get("scene.new.tiles"));
		boolean heightInTiles = heightChooser.getSelectedItem().equals(lang.get("scene.new.tiles"));

		// When only the width chooser has been switched, heightInTiles is true, so no conversion
		// happens here; the height chooser switch below runs a nested chosePixels in which both
		// choosers show pixels, and that call multiplies both fields.
		if(!widthInTiles && !heightInTiles)
		{
			if(validWidth && validTileX)
			{
				int w = Integer.parseInt(widthField.getText());
				w *= Integer.parseInt(tileWidth.getText());
				widthField.setText(String.valueOf(w));
			}
		
			if(validHeight && validTileY)
			{
				int h = Integer.parseInt(heightField.getText());
				h *= Integer.parseInt(tileHeight.getText());
				heightField.setText(String.valueOf(h));
			}
		}
		
		if(widthInTiles)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}
		
		if(heightInTiles)
		{
			heightChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}
		
		usingTiles = false;
	}
	
	public Resource create()
	{	
		//Switching to pixels converts the entered size to pixels.
		if(!widthChooser.getSelectedItem().equals(lang.get("scene.new.pixels")))
		{
			// Through the listener and chosePixels, this also switches heightChooser, so both
			// fields hold pixels before they are parsed below; if it already shows pixels,
			// usingTiles is false and nothing is converted again.
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}
		
		// The none style still keeps the first picker's color, but marks the background empty with
		// the true flag.
		Background colorBackground = null;
	
		if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.solid")))
		{
			colorBackground =  new ColorBackground(colorPicker1.getSelectedColor(), false);	
		}
		
		else if(gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.vert")))
		{
			colorBackground = new GradientBackground(colorPicker1.getSelectedColor(), colorPicker2.getSelectedColor());
		}
		
		else
		{
			// The true flag yields a background that init reads back as isEmpty and shows as the
			// none style.
			colorBackground = new ColorBackground(colorPicker1.getSelectedColor(), true);	
		}
		
		HashMap<Integer, LayerBase> layers = new HashMap<Integer, LayerBase>();
		// The background layer is stored under key -1; applyChanges later looks it up by that key
		// and casts it to BackgroundLayer.
		BackgroundLayer layer = new BackgroundLayer(-1, "", -1, 100, null, 1, 1, true, true, colorBackground, false);
		layers.put(-1, layer);
		
		ArrayList<Atlas> atlases = new ArrayList<Atlas>();		
		// New scenes get every atlas of the game only when bindAllAtlasesDefault is set; otherwise
		// the list stays empty.
		if(game.bindAllAtlasesDefault)
		{
			for(Atlas a : game.getAtlases().values())
			{
				atlases.add(a);
			}
		}
		
		// Gravity defaults to 0 on both axes; a kit property, when present, is parsed with 0
		// passed as the fallback.
		float gravX = 0, gravY = 0;
		if(game.getKitProperties().containsKey("phys.gravx"))
		{
			gravX = ParsingHelper.parseFloat(game.getKitProperties().get("phys.gravx").toString(), 0);
		}
		
		if(game.getKitProperties().containsKey("phys.gravy"))
		{
			gravY = ParsingHelper.parseFloat(game.getKitProperties().get("phys.gravy").toString(), 0);
		}
		
		// These are pixel sizes after the forced unit switch; verification keeps OK disabled while
		// any of these fields fails isPositiveInteger.
		int width = Integer.parseInt(widthField.getText());
		int height = Integer.parseInt(heightField.getText());
		int tw = Integer.parseInt(tileWidth.getText());
		int th = Integer.parseInt(tileHeight.getText());
		
		// The values after the 1 start one tile before the origin and span one extra tile on each
		// side, e.g. 640 by 480 with 32-pixel tiles gives -32, -32, 704, 544.
		SceneModel newScene = new SceneModel(game, game.getNextResourceID(SceneModel.class), 
				nameField.getText().trim(), "",
				lang.get("scene.new.type.normal"), width, height, 
				1, -tw, -th, width + (tw * 2), height + (th * 2),
				tw, th, 1, !game.atlasBindingDefault, new HashMap<Integer,ActorInstance>(), 
				new HashMap<Integer, CalleraJointDef>(), new HashMap<Integer,Region>(), 
				new HashMap<Integer,TerrainRegion>(), layers, new HashMap<Integer,SnippetInstance>(), 
				atlases, gravX, gravY, -1);
		
		newScene.setTerrain(Terrain.createNewTerrain());
		
		sceneModel = newScene;
		
		// The scene is added to the game before it is returned, so a later name check sees it as
		// taken.
		game.addResource(newScene);
		return newScene;
	}

	public void applyChanges() 
	{
		// Index 0 means tiles; switching to pixels converts both size fields through chosePixels,
		// so they compare with the model's pixel size below.
		if(widthChooser.getSelectedIndex() == 0)
		{
			widthChooser.setSelectedItem(lang.get("scene.new.pixels"));
		}
		
		Background colorBackground = null;
		
		boolean pickedSolid = gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.solid"));
		boolean pickedGrad = gradientChooser.getSelectedItem().equals(lang.get("scene.new.background.style.vert"));
		
		// A missing first color becomes white; unless a gradient was chosen, the background then
		// also falls back to the none style.
		if(colorPicker1.getSelectedColor() == null)
		{
			if(pickedGrad)
			{
				colorPicker1.setSelectedColor(Color.WHITE);
			}
			
			else
			{
				colorPicker1.setSelectedColor(Color.WHITE);
				
				pickedSolid = false;
				pickedGrad = false;
			}
		}		
			
		if(colorPicker2.getSelectedColor() == null)
		{
			colorPicker2.setSelectedColor(Color.WHITE);
		}
			
		if(pickedSolid)
		{
			colorBackground =  new ColorBackground(colorPicker1.getSelectedColor(), false);	
		}
		else if(pickedGrad)
		{
			colorBackground = new GradientBackground(colorPicker1.getSelectedColor(), colorPicker2.getSelectedColor());
		}
		else
		{
			// The none style and the null-color fallback both store an empty white background,
			// ignoring the pickers.
			colorBackground = new ColorBackground(Color.WHITE, true);	
		}
		
		// Name is set first; verifyName has already rejected a name used by another scene.
		model.getModel().setName(nameField.getText().trim());
			
	
		int newWidth = Integer.parseInt(widthField.getText());
		int newHeight = Integer.parseInt(heightField.getText());
		int oldWidth = model.getModel().getWidth();
		int oldHeight = model.getModel().getHeight();
		
		// Equal sizes skip the undo action entirely, so no empty resize is recorded.
		if(newWidth == oldWidth && newHeight == oldHeight)
		{
			log.debug("No Change in Size");
		}
		else
		{	
			// One ResizeScene action collects every column and row change below, so a single undo
			// reverts the whole resize.
			ResizeScene action = new ResizeScene(model.getCanvas(), lang.get("tools.resize"));
			
			if(newWidth != oldWidth)
			{
				// Pixel difference becomes whole tiles, truncated toward zero, e.g. 640 to 800
				// with 32-pixel tiles gives 5, which inserts a column at index 20 five times, and
				// a change smaller than one tile gives 0 and changes nothing.
				int delta = (newWidth - oldWidth);
				delta /= model.getTileWidth();
				log.debug("Width Changed by: " + delta);
				
				int lastCol =  model.getWidth() / model.getTileWidth();
				if(delta  > 0)
				{
					for(int i = 0; i < delta; i++)
					{
						model.insertColumn(lastCol, 1, action); //TODO: Use delta as multiple?
					}
				}
				else
				{
					int amount = Math.abs(delta);
					for(int i = 0; i < amount; i++)
					{
						// Shrinking by 2 from 20 columns calls deleteColumn at index 18 twice;
						// lastCol is computed once before the loop.
						model.deleteColumn(lastCol - amount, 1, action);
					}
				}
			}
			
			if(newHeight != oldHeight)
			{
				int delta = (newHeight - oldHeight);
				delta /= model.getTileHeight();
				log.debug("Height Changed by:" + delta);
			
				int lastRow = model.getHeight() / model.getTileHeight();
				if(delta > 0)
				{
					for(int i = 0; i < delta; i++)
					{
						model.insertRow(lastRow, 1, action ); //TODO: Use delta as multiple?
					}
				}
				else
				{
					int amount = Math.abs(delta);
					for(int i = 0; i < amount; i++)
					{
						model.deleteRow(lastRow - amount, 1, action);
					}
				}
			}
			
			// The action is ended before it is committed, so the undo manager receives the
			// complete set of edits.
			action.end();
			model.getCanvas().getUndoManager().commitEdit(action);
		}
		
		// The new background replaces the one on layer -1 whether or not the size changed.
		sceneModel = model.getModel();
		((BackgroundLayer) sceneModel.getLayers().get(-1)).setBackground(colorBackground);
		setVisible(false);
	}
	
	/**
	 * Runs each field's own check and enables OK only when all five pass; the && stops at the
	 * first failing field.
	 */
	public boolean verify()
	{
		boolean ok = nameField.verify() && widthField.verify() && heightField.verify() && tileWidth.verify() && tileHeight.verify();
		okButton.setEnabled(ok);
		return ok;
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		boolean result = false;
		boolean ok = false;
		
		// The name field gets the name rules; every other field must be a positive integer, and
		// its state is updated on the matching AutoVerifyField.
		if(field.equals(nameField.getTextField()))
		{
			result = verifyName(text);
			nameField.setState(result);
		}
		else
		{
			result = VerificationHelper.isPositiveInteger(text);
			if(field.equals(widthField.getTextField()))
			{
				widthField.setState(result);
			}
			else if(field.equals(heightField.getTextField()))
			{
				heightField.setState(result);
			}
			else if(field.equals(tileWidth.getTextField()))
			{
				tileWidth.setState(result);
			}
			else if(field.equals(tileHeight.getTextField()))
			{
				tileHeight.setState(result);
			}
		}

		// The OK button is only updated once all four numeric fields have been assigned during
		// construction; until then, only the check result for this field is returned.
		if(widthField != null && heightField != null && tileWidth != null && tileHeight != null)
		{
			ok = !nameField.isBadInput() && !widthField.isBadInput() && !heightField.isBadInput() && !tileWidth.isBadInput() && !tileHeight.isBadInput();
			okButton.setEnabled(ok);
		
			return result;
		}
		
		return result;
	}
	
	private boolean verifyName(String text)
	{
		// When editing, keeping the scene's current name skips the duplicate check, which would
		// otherwise report the scene's own name as taken.
		boolean changingName = ((model == null) || (!model.getModel().getName().equals(text)));
		
		// Checks run in order (blank, characters outside letters, digits, underscore and space,
		// then name taken), and only the first failure is shown; only a name passing all three
		// returns true.
		if(VerificationHelper.isNullOrEmpty(text))
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.blank"), GuiVerificationHelper.LabelType.REQUIRED);
		}
		else if(!VerificationHelper.isAlphanumericUnderscoreSpace(text))
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name.invalid"), GuiVerificationHelper.LabelType.ERROR);
		}
		else if(changingName && !game.canAddResourceWithName(SWResourceTypes.scene, text))
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("actor.warning.name"), GuiVerificationHelper.LabelType.ERROR);
		}
		else
		{
			GuiVerificationHelper.refreshErrorLabel(errorRow, lang.get("globals.ok"), GuiVerificationHelper.LabelType.OK);
			return true;
		}
		
		return false;
	}

	public void dispose()
	{
		// Releases the fields and drops every reference, so the panel must not be used after this
		// call.
		removeAll();
		
		nameField.dispose();
		widthField.dispose();
		heightField.dispose();
		tileWidth.dispose();
		tileHeight.dispose();
		
		widthChooser = null;
		heightChooser = null;
		errorRow = null;
		xLabel = null;
		yLabel = null;
		typeLabel = null;
		nameLabel = null;
		colorPicker1 = null;
		colorPicker2 = null;
		gradientChooser = null;
		bgEdit = null;
		game = null;
		sceneModel = null;
		model = null;
		okButton = null;
	}
}
