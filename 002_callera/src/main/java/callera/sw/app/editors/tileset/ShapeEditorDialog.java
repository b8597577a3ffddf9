package callera.sw.app.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * The part the box and polygon dialogs share: a name no other tile shape has, a shape in
 * fractions of a tile (0 to 1), and OK only while both are valid. The result keeps the edited
 * entry's ID; it is null when the dialog was cancelled.
 */
@SuppressWarnings("serial")
abstract class ShapeEditorDialog extends CalleraDialog implements FieldVerifier
{
	protected static final LanguagePack lang = LanguagePack.get();
	/**
	 * Shapes snap to eighths of a tile.
	 */
	protected static final int GRID = 8;
	private static final Color SHAPE_COLOR = new Color(0xF39C12);
	
	private final ShapeEntry entry;
	private final Map<Integer, ShapeEntry> shapes;
	private AutoVerifyField nameField;
	private AbstractButton okButton;
	private ShapeEntry result;
	
	protected ShapeEditorDialog(JFrame owner, String title, ShapeEntry entry, Map<Integer, ShapeEntry> shapes)
	{
		super(owner, title, 380, 380, false);
		this.entry = entry;
		this.shapes = shapes;
	}
	
	/**
	 * Builds the content and shows the dialog; returns once it is closed.
	 */
	protected void showDialog()
	{
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}
	
	protected ShapeEntry getEntry()
	{
		return entry;
	}
	
	/**
	 * Adds the rows that edit the shape.
	 */
	protected abstract void addShapeRows(DialogPanel panel);
	
	/**
	 * @return the shape as edited, or null while it is not a valid one
	 */
	protected abstract PolygonDef createShape();
	
	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		nameField = new AutoVerifyField(this, lang.get("tset.shapes.error.name"));
		panel.addTextField(lang.get("tset.shapes.name"), nameField);
		addShapeRows(panel);
		
		// Set once the shape rows exist, since verifying the name also looks at the shape.
		nameField.setText(entry.getName());
		nameField.verify();
		
		panel.finishBlock();
		panel.addVerticalGlue();
		return panel;
	}
	
	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			if(verify())
			{
				result = new ShapeEntry(entry.getID(), nameField.getText().trim(), createShape());
				setVisible(false);
			}
		});
		
		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);
		
		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}
	
	@Override
	public void cancel()
	{
		result = null;
		setVisible(false);
	}
	
	/**
	 * @return the edited shape under its name, or null when the dialog was cancelled
	 */
	public ShapeEntry getResult()
	{
		return result;
	}
	
	/**
	 * Checks the name and the shape and enables OK accordingly; the subclasses call it whenever
	 * the shape changes.
	 */
	protected boolean verify()
	{
		return nameField.verify() && createShape() != null;
	}
	
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		String name = text.trim();
		boolean valid = !name.isEmpty();
		
		for(ShapeEntry s : shapes.values())
		{
			if(s.getID() != entry.getID() && name.equals(s.getName()))
			{
				valid = false;
			}
		}
		
		okButton.setEnabled(valid && createShape() != null);
		return valid;
	}
	
	/**
	 * Paints a tile of the given size: the background, the tile's picture if any, the snap grid if
	 * asked, and the points as a filled polygon (from three points) with their handles.
	 */
	protected static void paintTile(Graphics2D g, int w, int h, Image img, boolean grid, Vec2[] points)
	{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Theme.LIGHT_BG_COLOR);
		g.fillRect(0, 0, w, h);
		
		if(img != null)
		{
			g.drawImage(img, 0, 0, w, h, null);
		}
		
		g.setColor(Theme.BORDER_COLOR);
		
		if(grid)
		{
			for(int i = 0; i <= GRID; i++)
			{
				g.drawLine(i * w / GRID, 0, i * w / GRID, h);
				g.drawLine(0, i * h / GRID, w, i * h / GRID);
			}
		}
		else
		{
			g.drawRect(0, 0, w, h);
		}
		
		int[] xp = new int[points.length];
		int[] yp = new int[points.length];
		
		for(int i = 0; i < points.length; i++)
		{
			xp[i] = Math.round(points[i].x * w);
			yp[i] = Math.round(points[i].y * h);
		}
		
		if(points.length >= 3)
		{
			g.setColor(new Color(SHAPE_COLOR.getRed(), SHAPE_COLOR.getGreen(), SHAPE_COLOR.getBlue(), 128));
			g.fillPolygon(xp, yp, points.length);
		}
		
		g.setColor(SHAPE_COLOR.darker());
		g.drawPolyline(xp, yp, points.length);
		
		if(points.length >= 3)
		{
			g.drawLine(xp[points.length - 1], yp[points.length - 1], xp[0], yp[0]);
		}
		
		for(int i = 0; i < points.length; i++)
		{
			g.fillRect(xp[i] - 2, yp[i] - 2, 5, 5);
		}
	}
}
