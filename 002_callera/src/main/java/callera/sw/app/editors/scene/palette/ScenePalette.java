/*
 * Shows two tabs: a tile grid for the tileset picked in a combo box, and a list of actor types.
 * Both are filled from the game's resources and sorted by name, ignoring case. Choosing an actor,
 * or finishing a drag that covers at least one tile, sets one selection field and clears the
 * other. It then calls the canvas's paletteChanged so the designer can read the new choice. The
 * refresh methods reload the lists and keep the previous pick while it still exists.
 */
package callera.sw.app.editors.scene.palette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.scene.SceneMainPage;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * What the designer puts into the scene: a block of tiles marked out in one of the game's
 * tilesets, or an actor type. Choosing one drops the other and tells the designer.
 */
@SuppressWarnings("serial")
public class ScenePalette extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * Side of a grid cell in pixels; each tile image is scaled to this size.
	 */
	private static final int CELL = 32;

	private final SceneMainPage page;
	private final SceneModel model;

	private final JComboBox<EditableTileset> tilesets = new JComboBox<>();
	private final TileGrid grid = new TileGrid();
	private final JList<IActorType> actors = new JList<>();

	private EditableTile[][] selectedTiles;
	private IActorType selectedActor;

	public ScenePalette(SceneMainPage page, SceneModel model)
	{
		this.page = page;
		this.model = model;
		setLayout(new BorderLayout());

		JPanel tilePanel = new JPanel(new BorderLayout());
		tilePanel.add(tilesets, BorderLayout.NORTH);
		tilePanel.add(UI.createScrollPane(grid), BorderLayout.CENTER);
		// Switching tileset only drops the marked rectangle; a block chosen earlier stays in
		// selectedTiles until another choice replaces it.
		tilesets.addActionListener(e ->
		{
			grid.clearMarks();
			grid.revalidate();
			grid.repaint();
		});

		actors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actors.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Image thumb = ((IActorType) value).getThumbnail();
				setIcon(thumb == null ? null : new ImageIcon(ImageUtil.downsize(thumb, 24)));
				return this;
			}
		});
		actors.addListSelectionListener(e ->
		{
			// Skips events while the selection is still adjusting and skips the empty selection
			// left by clearSelection or setListData. This is why the clearSelection call in mark()
			// does not undo the tile choice it just made.
			if(!e.getValueIsAdjusting() && actors.getSelectedValue() != null)
			{
				selectedActor = actors.getSelectedValue();
				selectedTiles = null;
				grid.clearMarks();
				page.getCanvas().paletteChanged();
			}
		});

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(lang.get("scene.palette.tiles"), tilePanel);
		tabs.addTab(lang.get("scene.palette.actors"), UI.createScrollPane(actors));
		add(tabs, BorderLayout.CENTER);

		refreshTiles();
		refreshActors();
	}

	/**
	 * The tiles to put down, rows of columns; a cell may be null. Null unless tiles are chosen.
	 */
	public EditableTile[][] getSelectedTiles()
	{
		return selectedTiles;
	}

	/**
	 * The actor type to put down, null unless one is chosen.
	 */
	public IActorType getSelectedActorType()
	{
		return selectedActor;
	}

	public void refreshTiles()
	{
		// The old choice is read first because a new DefaultComboBoxModel built from an array
		// selects its first item; if the old tileset is gone, that first one (or none) stays.
		Object current = tilesets.getSelectedItem();
		List<EditableTileset> list = new ArrayList<>(model.getGame().getResourcesOfArbitraryType(EditableTileset.class));
		list.sort(Comparator.comparing(EditableTileset::getName, String.CASE_INSENSITIVE_ORDER));
		tilesets.setModel(new DefaultComboBoxModel<>(list.toArray(new EditableTileset[0])));
		if(current != null && list.contains(current))
		{
			tilesets.setSelectedItem(current);
		}
		grid.revalidate();
		grid.repaint();
	}

	public void refreshActors()
	{
		IActorType current = actors.getSelectedValue();
		List<IActorType> list = new ArrayList<>(model.getGame().getResourcesOfArbitraryType(IActorType.class));
		list.sort(Comparator.comparing(IActorType::getName, String.CASE_INSENSITIVE_ORDER));
		actors.setListData(list.toArray(new IActorType[0]));
		// If the previous type is gone, setListData has already emptied the list selection, so the
		// stored actor is dropped too; a chosen tile block is left as it was.
		if(current != null && list.contains(current))
		{
			actors.setSelectedValue(current, true);
		}
		else if(selectedActor != null)
		{
			selectedActor = null;
		}
	}

	/**
	 * The tiles of the chosen tileset in rows as wide as its picture (eight when unknown); pressing and dragging marks
	 * a block of them.
	 */
	private final class TileGrid extends JComponent
	{
		/**
		 * Marked corners in cell coordinates, both null when nothing is marked; start is the
		 * pressed cell and end follows the drag.
		 */
		private Point start, end;

		TileGrid()
		{
			MouseAdapter mouse = new MouseAdapter()
			{
				@Override
				public void mousePressed(MouseEvent e)
				{
					start = end = cellAt(e.getPoint());
					repaint();
				}

				@Override
				public void mouseDragged(MouseEvent e)
				{
					if(start != null)
					{
						end = cellAt(e.getPoint());
						repaint();
					}
				}

				@Override
				public void mouseReleased(MouseEvent e)
				{
					if(start != null)
					{
						mark();
					}
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		private EditableTileset tileset()
		{
			return (EditableTileset) tilesets.getSelectedItem();
		}

		private int across()
		{
			EditableTileset t = tileset();
			// The grid is as many cells across as the tileset reports frames across, or 8 when
			// there is no tileset or it reports zero or less.
			return t == null || t.getFramesAcross() <= 0 ? 8 : t.getFramesAcross();
		}

		private EditableTile tileAt(int col, int row)
		{
			EditableTileset t = tileset();
			// Row-major index: with 8 across, column 3 of row 2 is tile 19. Cells beyond the last
			// column or the last tile give null.
			int i = row * across() + col;
			return t == null || col < 0 || col >= across() || row < 0 || i >= t.getTiles().size() ? null : t.getTiles().get(i);
		}

		private Point cellAt(Point p)
		{
			// The column is clamped to 0..across-1 and the row to at least 0, so dragging off the
			// grid still marks edge cells; rows past the last tile are allowed and give null
			// tiles.
			return new Point(Math.max(0, Math.min(across() - 1, p.x / CELL)), Math.max(0, p.y / CELL));
		}

		void clearMarks()
		{
			start = end = null;
			repaint();
		}

		private void mark()
		{
			Rectangle r = marked();
			EditableTile[][] block = new EditableTile[r.height][r.width];
			// A block of only empty cells, such as one marked wholly below the last tile, changes
			// no choice, though its rectangle is still drawn.
			boolean any = false;
			for(int y = 0; y < r.height; y++)
			{
				for(int x = 0; x < r.width; x++)
				{
					block[y][x] = tileAt(r.x + x, r.y + y);
					any |= block[y][x] != null;
				}
			}
			if(any)
			{
				selectedTiles = block;
				selectedActor = null;
				actors.clearSelection();
				page.getCanvas().paletteChanged();
			}
		}

		private Rectangle marked()
		{
			// Rectangle.add includes the other corner as a point, so the size comes out one short
			// of the cell count. Corners (2,1) and (4,3) give 2 by 2, and the increments make it 3
			// by 3.
			Rectangle r = new Rectangle(start);
			r.add(end);
			r.width++;
			r.height++;
			return r;
		}

		@Override
		public Dimension getPreferredSize()
		{
			EditableTileset t = tileset();
			int count = t == null ? 0 : t.getTiles().size();
			// Rounds the row count up: 20 tiles at 8 across need 3 rows, which is 96 pixels.
			return new Dimension(across() * CELL, (count + across() - 1) / across() * CELL);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			g.setColor(Theme.LIGHT_BG_COLOR);
			g.fillRect(0, 0, getWidth(), getHeight());

			EditableTileset t = tileset();
			if(t == null)
			{
				return;
			}
			for(int i = 0; i < t.getTiles().size(); i++)
			{
				EditableTile tile = t.getTiles().get(i);
				Image img = tile.getDefaultAnimation() == null ? null : tile.getDefaultAnimation().getImage(0);
				if(img != null)
				{
					g.drawImage(img, i % across() * CELL, i / across() * CELL, CELL, CELL, null);
				}
			}
			if(start != null && end != null)
			{
				Rectangle r = marked();
				g.setColor(Color.WHITE);
				g.drawRect(r.x * CELL, r.y * CELL, r.width * CELL - 1, r.height * CELL - 1);
				g.setColor(Color.BLACK);
				g.drawRect(r.x * CELL + 1, r.y * CELL + 1, r.width * CELL - 3, r.height * CELL - 3);
			}
		}
	}
}
