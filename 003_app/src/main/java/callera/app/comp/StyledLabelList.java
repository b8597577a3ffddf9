/*
 * Shows StyledString values in a dark list with a fixed 18-pixel row height. One
 * StyledStringRenderer holds a single StyledLabel reused for every row. Each row resets the label,
 * then fills it through StyledLabelHelper. Selection colours come from client properties set in
 * the constructor.
 */
package callera.app.comp;

import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import callera.app.comp.format.StyledLabelHelper;
import callera.core.util.StyledString;

@SuppressWarnings("serial")
public class StyledLabelList extends JList<StyledString>
{
	private StyledStringRenderer cellRenderer;

	public StyledLabelList(ListModel<StyledString> dataModel)
	{
		super(dataModel);
		setDragEnabled(false);

		// The field is assigned in the same expression, so later setFont calls can reach the
		// label.
		this.setCellRenderer(cellRenderer = new StyledStringRenderer());
		setFixedCellHeight(18);

		setForeground(new Color(0xbbbbbb));
		setBackground(new Color(0x2b2b2b));
		// Stored as client properties rather than the list's selection colours. Only the renderer
		// reads them.
		putClientProperty("selectionForeground", new Color(0xbbbbbb));
		putClientProperty("selectionBackground", new Color(0x5f5f5f));

		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	/**
	 * The null check matters because the JList constructor can set a font before cellRenderer is
	 * assigned.
	 */
	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		if (cellRenderer != null)
		{
			cellRenderer.label.setFont(font);
		}
	}

	public static class StyledStringRenderer implements ListCellRenderer<StyledString>
	{
		private final StyledLabel label;

		public StyledStringRenderer()
		{
			label = new StyledLabel();
			label.setOpaque(true);
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends StyledString> list, StyledString value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// If a property is missing or is not a Color, the label keeps the colour the previous
			// row left.
			if (isSelected)
			{
				if (list.getClientProperty("selectionBackground") instanceof Color c)
				{
					label.setBackground(c);
				}

				if (list.getClientProperty("selectionForeground") instanceof Color c)
				{
					label.setForeground(c);
				}
			}
			else
			{
				label.setBackground(list.getBackground());
				label.setForeground(list.getForeground());
			}

			// The label is shared by all rows, so text, style ranges and icon left from the
			// previous row are cleared. A null value then renders as an empty row.
			label.setText("");
			label.clearStyleRanges();
			label.setIcon(null);

			if (value == null)
			{
				return label;
			}

			StyledLabelHelper.setTo(label, value);
			return label;
		}
	}
}
