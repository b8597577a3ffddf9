/*
 * Edits one animation's shape list in place. The list shows animation.getShapes(), the selection
 * fills the fields, and field edits are written straight into the selected ShapeEntry's shape def,
 * with the document marked dirty through the collision page. Box fields apply only to polygons and
 * the radius field only to circles. CollisionPage calls update before showing this pane's card.
 */
package callera.sw.app.editors.actor.collision;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.shapes.ShapeFactory;

/**
 * Edits the collision shapes of one animation: the preview, the list of shapes, buttons to add a
 * box or a circle and to remove the selected shape, and the selected shape's name, bounds (a box)
 * or radius (a circle).
 */
@SuppressWarnings("serial")
public class ShapePane extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();

	private final CollisionPage page;
	private final EditableAnimation animation;
	private final PreviewPanel preview;
	private final JList<ShapeEntry> list = new JList<>();
	private final JTextField nameField = new JTextField(12);
	/**
	 * Each spinner holds a Double from -100000 to 100000 with step 1; num rounds the value to an
	 * int.
	 */
	private final JSpinner xField = spinner(), yField = spinner(), wField = spinner(), hField = spinner(), rField = spinner();
	/**
	 * True while showSelected fills the fields, so their listeners do not write those values back
	 * through edit.
	 */
	private boolean updating;

	public ShapePane(CollisionPage page, EditableAnimation animation)
	{
		this.page = page;
		this.animation = animation;
		setLayout(new BorderLayout());

		preview = new PreviewPanel(animation);
		add(UI.createScrollPane(preview), BorderLayout.CENTER);

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> showSelected());

		JButton addBox = new JButton(lang.get("shape.add.box"));
		// A new box covers the whole first frame, from 0,0 to its width and height, or 64 by 64
		// without a frame. The ID -1 lets addShape pick a free one.
		addBox.addActionListener(e -> addShape(new ShapeEntry(-1, lang.get("shape.box"), ShapeFactory.createBox(0, 0, frameWidth(), frameHeight()))));
		JButton addCircle = new JButton(lang.get("shape.add.circle"));
		addCircle.addActionListener(e ->
		{
			CircleDef c = new CircleDef();
			// The radius is half the smaller side; a 48 by 32 frame gives 16.
			c.radius = Math.min(frameWidth(), frameHeight()) / 2f;
			addShape(new ShapeEntry(-1, lang.get("shape.circle"), c));
		});
		JButton remove = new JButton(lang.get("shape.remove"));
		remove.addActionListener(e -> removeSelected());

		// Two columns: the three buttons do not fit the side's width in one row.
		JPanel buttons = new JPanel(new GridLayout(0, 2));
		buttons.setOpaque(false);
		buttons.add(addBox);
		buttons.add(addCircle);
		buttons.add(remove);
		buttons.setMaximumSize(new Dimension(Integer.MAX_VALUE, buttons.getPreferredSize().height));

		DialogPanel fields = new DialogPanel(Theme.LIGHT_BG_COLOR);
		fields.addGenericRow(lang.get("globals.name"), nameField);
		fields.addGenericRow("X", xField);
		fields.addGenericRow("Y", yField);
		fields.addGenericRow(lang.get("globals.width"), wField);
		fields.addGenericRow(lang.get("globals.height"), hField);
		fields.addGenericRow(lang.get("shape.radius"), rField);
		fields.finishBlock();
		// The name is applied on Enter or when the field loses focus; the spinners apply on every
		// change.
		nameField.addActionListener(e -> edit());
		nameField.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(java.awt.event.FocusEvent e)
			{
				edit();
			}
		});
		for(JSpinner s : new JSpinner[] { xField, yField, wField, hField, rField })
		{
			s.addChangeListener(e -> edit());
		}

		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.setBackground(Theme.LIGHT_BG_COLOR);
		side.setPreferredSize(new Dimension(260, 1));
		side.add(UI.createScrollPane(list));
		side.add(buttons);
		side.add(fields);
		side.add(Box.createVerticalGlue());
		add(side, BorderLayout.EAST);

		update();
	}

	private static JSpinner spinner()
	{
		return new JSpinner(new SpinnerNumberModel(0.0, -100000.0, 100000.0, 1.0));
	}

	public PreviewPanel getPreviewPanel()
	{
		return preview;
	}

	/**
	 * Adds the shape to the animation, with the next free ID when it has none (-1), and selects it.
	 */
	public void addShape(ShapeEntry shape)
	{
		if(shape.getID() == -1)
		{
			// One above the highest shape ID, 0 for none; IDs 0 and 2 give 3. The new entry keeps
			// the same shape object.
			int next = 0;
			for(ShapeEntry e : animation.getShapes())
			{
				next = Math.max(next, e.getID() + 1);
			}
			shape = new ShapeEntry(next, shape.getName(), shape.getShape());
		}
		animation.getShapes().add(shape);
		page.setDirty();
		update();
		// Selecting after update makes the fields show the new shape.
		list.setSelectedValue(shape, true);
	}

	private void removeSelected()
	{
		ShapeEntry selected = list.getSelectedValue();
		if(selected != null)
		{
			animation.getShapes().remove(selected);
			page.setDirty();
			// Reloading the list drops the removed shape, which clears the selection and the
			// fields.
			update();
		}
	}

	/**
	 * Shows the animation's shapes as they are now.
	 */
	public void update()
	{
		ShapeEntry selected = list.getSelectedValue();
		list.setListData(animation.getShapes().toArray(new ShapeEntry[0]));
		// The earlier selection is restored only if the shape is still in the animation.
		if(selected != null && animation.getShapes().contains(selected))
		{
			list.setSelectedValue(selected, false);
		}
		showSelected();
		preview.repaint();
	}

	private void showSelected()
	{
		ShapeEntry e = list.getSelectedValue();
		preview.setSelected(e);
		updating = true;
		nameField.setText(e == null ? "" : e.getName());
		boolean box = e != null && e.getShape() instanceof PolygonDef;
		boolean circle = e != null && e.getShape() instanceof CircleDef;
		// Fields of the other kind keep their old values but are disabled.
		if(box)
		{
			float[] b = bounds((PolygonDef) e.getShape());
			xField.setValue((double) b[0]);
			yField.setValue((double) b[1]);
			wField.setValue((double) (b[2] - b[0]));
			hField.setValue((double) (b[3] - b[1]));
		}
		if(circle)
		{
			rField.setValue((double) ((CircleDef) e.getShape()).radius);
		}
		nameField.setEnabled(e != null);
		for(JSpinner s : new JSpinner[] { xField, yField, wField, hField })
		{
			s.setEnabled(box);
		}
		rField.setEnabled(circle);
		updating = false;
	}

	/**
	 * Writes the fields into the selected shape; a polygon becomes the box the fields give.
	 */
	private void edit()
	{
		ShapeEntry e = list.getSelectedValue();
		if(updating || e == null)
		{
			return;
		}

		boolean changed = false;
		// A blank name is ignored and the old one kept; a new name is stored trimmed.
		if(!nameField.getText().isBlank() && !nameField.getText().equals(e.getName()))
		{
			e.setName(nameField.getText().trim());
			changed = true;
		}
		if(e.getShape() instanceof PolygonDef p)
		{
			// Width and height are at least 1. The box is rebuilt only when the rounded bounds
			// differ from the fields, so a name edit does not round the points. For example, a box
			// from 0.4 to 10.6 reads x 0 and w 10, which match unchanged fields.
			int x = num(xField), y = num(yField), w = Math.max(1, num(wField)), h = Math.max(1, num(hField));
			float[] b = bounds(p);
			if(x != Math.round(b[0]) || y != Math.round(b[1]) || w != Math.max(1, Math.round(b[2] - b[0])) || h != Math.max(1, Math.round(b[3] - b[1])))
			{
				// The density is carried over, since the def from createBox brings its own.
				float density = p.density;
				p.set(ShapeFactory.createBox(x, y, w, h));
				p.density = density;
				changed = true;
			}
		}
		else if(e.getShape() instanceof CircleDef c && c.radius != (float) (double) (Double) rField.getValue())
		{
			// Stored at least 1, so a spinner value of 0 or below gives a radius of 1.
			c.radius = Math.max(1f, (float) (double) (Double) rField.getValue());
			changed = true;
		}

		// The document is dirtied and repainted only after a real change.
		if(changed)
		{
			page.setDirty();
			list.repaint();
			preview.repaint();
		}
	}

	private static int num(JSpinner s)
	{
		// Rounds half up: 2.5 becomes 3.
		return (int) Math.round((Double) s.getValue());
	}

	/**
	 * minX, minY, maxX, maxY of the polygon's points.
	 */
	private static float[] bounds(PolygonDef p)
	{
		// Starts at the extremes, so the first point sets all four values; a box from 2,3 to 12,8
		// gives 2, 3, 12, 8. With no points, zeros are returned.
		float[] b = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };
		for(Vec2 v : p.getVertexArray())
		{
			b[0] = Math.min(b[0], v.x);
			b[1] = Math.min(b[1], v.y);
			b[2] = Math.max(b[2], v.x);
			b[3] = Math.max(b[3], v.y);
		}
		return p.getVertexCount() == 0 ? new float[4] : b;
	}

	private int frameWidth()
	{
		// The 64 fallback matches PreviewPanel's size for an animation without frames.
		Image img = animation.getNumFrames() > 0 ? animation.getImage(0) : null;
		return img == null ? 64 : img.getWidth(null);
	}

	private int frameHeight()
	{
		Image img = animation.getNumFrames() > 0 ? animation.getImage(0) : null;
		return img == null ? 64 : img.getHeight(null);
	}
}
