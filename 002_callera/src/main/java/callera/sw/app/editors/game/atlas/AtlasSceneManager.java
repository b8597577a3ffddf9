/*
 * Edits which atlases each scene loads, on the atlas page's scenes tab, through the game's
 * AtlasSceneMap. A radio pair sets the direction. By scene, the left table picks primaryScene and
 * the right table's ticks are that scene's atlases; by atlas, the left table picks primaryAtlas
 * and the right table ticks its scenes. The selection listeners record the picked item and call
 * updateTables, which decides whether ticking is allowed and redraws both tables, while the folder
 * filter and refresh reread the models. The two default checkboxes and the map's dirty scenes are
 * written only by save, which AtlasPage calls from its own save.
 */
package callera.sw.app.editors.game.atlas;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import callera.app.comp.FolderComboBox;
import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.lib.resource.Folder;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.SceneModel;

/**
 * Binds atlases to scenes. One table picks a scene (or an atlas), the other ticks the atlases the
 * scene loads (or the scenes that load the atlas). Scenes that keep the previous scene's atlases
 * and atlases loaded at the start cannot be ticked. Also sets what new scenes load.
 */
@SuppressWarnings("serial")
public class AtlasSceneManager extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final AtlasPage page;
	private final AtlasSceneMap asm;
	private final AtlasSceneTable<SceneModel> sceneTable;
	private final AtlasSceneTable<Atlas> atlasTable;
	private final FolderComboBox folderChooser;
	private final JRadioButton byScene;
	private final JCheckBox bindingDefault;
	private final JCheckBox bindAllDefault;
	private final JPanel tables = new JPanel(new GridLayout(1, 2));

	private SceneModel primaryScene;
	private Atlas primaryAtlas;

	public AtlasSceneManager(AtlasPage page)
	{
		super(new BorderLayout());
		this.page = page;
		Game game = page.getGame();
		asm = game.getAtlasSceneMap();

		folderChooser = new FolderComboBox(game, SWResourceTypes.scene);
		// Starts on all folders; changing the folder rereads both tables.
		folderChooser.setSelectedItem(Folder.ALL_FOLDERS);
		folderChooser.addActionListener(e -> refresh());

		byScene = new JRadioButton(lang.get("atlas.scene.byscene"), true);
		JRadioButton byAtlas = new JRadioButton(lang.get("atlas.scene.byatlas"));
		ButtonGroup group = new ButtonGroup();
		group.add(byScene);
		group.add(byAtlas);
		byScene.addActionListener(e -> layoutTables());
		byAtlas.addActionListener(e -> layoutTables());

		sceneTable = new AtlasSceneTable<>(this, SceneModel.class, null);
		atlasTable = new AtlasSceneTable<>(this, Atlas.class, null);
		sceneTable.getSelectionModel().addListSelectionListener(e -> {
			// Acts only in by-scene mode and only once the selection settles; a cleared selection
			// keeps the previous primary scene.
			if(!e.getValueIsAdjusting() && byScene.isSelected() && sceneTable.getSelectedRow() != -1)
			{
				primaryScene = sceneTable.getValueAtRow(sceneTable.getSelectedRow());
				updateTables();
			}
		});
		atlasTable.getSelectionModel().addListSelectionListener(e -> {
			// Does the same for atlases, in by-atlas mode.
			if(!e.getValueIsAdjusting() && !byScene.isSelected() && atlasTable.getSelectedRow() != -1)
			{
				primaryAtlas = atlasTable.getValueAtRow(atlasTable.getSelectedRow());
				updateTables();
			}
		});

		JPanel toolbar = UI.createButtonPanel(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		toolbar.add(byScene);
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(byAtlas);
		toolbar.add(Box.createHorizontalStrut(20));
		toolbar.add(UI.createToolbarLabel(lang.get("atlas.manage.filter.folder")));
		toolbar.add(Box.createHorizontalStrut(5));
		toolbar.add(folderChooser);
		toolbar.add(Box.createHorizontalGlue());

		bindingDefault = new JCheckBox(lang.get("atlas.scene.default.binding"), game.atlasBindingDefault);
		bindAllDefault = new JCheckBox(lang.get("atlas.scene.default.all"), game.bindAllAtlasesDefault);
		JPanel defaults = UI.createButtonPanel(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR));
		defaults.add(bindingDefault);
		defaults.add(Box.createHorizontalStrut(20));
		defaults.add(bindAllDefault);
		defaults.add(Box.createHorizontalGlue());

		add(toolbar, BorderLayout.NORTH);
		add(tables, BorderLayout.CENTER);
		add(defaults, BorderLayout.SOUTH);

		// Fills the models first; layoutTables then decides which table carries ticks and which
		// side each table goes on.
		refresh();
		layoutTables();
	}

	/**
	 * The picking table on the left, without its tick column; the ticking table on the right.
	 */
	private void layoutTables()
	{
		boolean scenes = byScene.isSelected();
		// The tick column shows only on the right-hand table: atlases when picking by scene,
		// scenes when picking by atlas.
		sceneTable.setCheckboxDisplayed(!scenes);
		atlasTable.setCheckboxDisplayed(scenes);
		tables.removeAll();
		tables.add(UI.createScrollPane((scenes ? sceneTable : atlasTable).getTableDisplay()));
		tables.add(UI.createScrollPane((scenes ? atlasTable : sceneTable).getTableDisplay()));
		updateTables();
		tables.revalidate();
		tables.repaint();
	}

	private void updateTables()
	{
		// Ticking is allowed only for a primary item that can be bound. A scene that keeps the
		// previous scene's atlases loads none of its own, and an every-scene atlas is loaded at
		// the start anyway. Until something is picked, for example by atlas with primaryAtlas
		// still null, neither table can be ticked.
		atlasTable.setAtlasSceneEnabled(byScene.isSelected() && primaryScene != null && !asm.getSceneRetainsAtlases(primaryScene));
		sceneTable.setAtlasSceneEnabled(!byScene.isSelected() && primaryAtlas != null && !primaryAtlas.isEveryScene());
		atlasTable.updateTable();
		sceneTable.updateTable();
	}

	/**
	 * Reads the scenes (of the chosen folder) and atlases again, keeping the picked ones.
	 */
	public void refresh()
	{
		sceneTable.refreshModel();
		atlasTable.refreshModel();
		sceneTable.showSelection();
		atlasTable.showSelection();
		updateTables();
	}

	/**
	 * A tick changed a binding; the counts of both tables follow.
	 */
	public void atlasSceneChecked(AtlasSceneTable<?> table, int row)
	{
		// The table and row are not used; both tables redraw in full.
		atlasTable.updateTable();
		sceneTable.updateTable();
	}

	public void save()
	{
		// The default checkboxes reach the game only here, so closing without saving leaves the
		// game's defaults as they were.
		page.getGame().atlasBindingDefault = bindingDefault.isSelected();
		page.getGame().bindAllAtlasesDefault = bindAllDefault.isSelected();
		// Writes only the scenes the map has marked dirty.
		asm.save();
	}

	public AtlasSceneMap getAtlasSceneMap()
	{
		return asm;
	}

	public AtlasPage getPage()
	{
		return page;
	}

	public Folder getFolderFilter()
	{
		// A null folder counts as all folders, so callers never get null.
		return folderChooser.getFolder() == null ? Folder.ALL_FOLDERS : folderChooser.getFolder();
	}

	public SceneModel getPrimaryScene()
	{
		return primaryScene;
	}

	public Atlas getPrimaryAtlas()
	{
		return primaryAtlas;
	}
}
