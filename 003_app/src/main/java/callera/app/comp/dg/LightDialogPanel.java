/*
 * Restyles the base dialog panel with the floating-panel colours: labels, text fields, slider
 * input fields and headers. Each override sets colours, a one-pixel line border with 3 pixels of
 * inner padding, and a fixed 20-pixel height, then delegates to the base method.
 */
package callera.app.comp.dg;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import callera.app.comp.RoundedLabel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.lnf.Theme;

public class LightDialogPanel extends DialogPanel
{
    public static final int COMP_HEIGHT = 20;

    public LightDialogPanel()
    {
        super(Theme.FLOATING_PANEL_BG_COLOR);
    }

    @Override
    public JLabel createLabel(String s)
    {
        JLabel label = new JLabel(s);
        label.setForeground(Theme.FLOATING_PANEL_TEXT_COLOR);
        return label;
    }

    @Override
    public JLabel addTextField(String label, AutoVerifyField field)
    {
        JTextField text = field.getTextField();
        // The styling is applied before the field is handed to the base panel, which then adds it
        // with these settings.
        text.setBackground(Theme.FLOATING_PANEL_FIELD_BG_COLOR);
        text.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Theme.FLOATING_PANEL_FIELD_BORDER_COLOR, 1),
                BorderFactory.createEmptyBorder(0, 3, 0, 3)
        ));
        field.setMinimumSize(new Dimension(1, COMP_HEIGHT));
        // The preferred width follows the column count at 10 pixels per column, so 16 columns give
        // 160 by 20 pixels.
        field.setPreferredSize(new Dimension(text.getColumns() * 10, COMP_HEIGHT));
        return super.addTextField(label, field);
    }

    @Override
    public void addSlider(String label, JSlider field, JTextField textfield)
    {
        textfield.setBackground(Theme.FLOATING_PANEL_FIELD_BG_COLOR);
        textfield.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Theme.FLOATING_PANEL_FIELD_BORDER_COLOR, 1),
                BorderFactory.createEmptyBorder(0, 3, 0, 3)
        ));
        textfield.setMinimumSize(new Dimension(1, COMP_HEIGHT));
        // A preferred width of 1 leaves the slider's text field with no width of its own, so its
        // real width comes from the layout.
        textfield.setPreferredSize(new Dimension(1, COMP_HEIGHT));
        super.addSlider(label, field, textfield);
    }

    @Override
    public RoundedLabel addHeader(String name)
    {
        // Only the colours change. Creating and placing the header is left to the base panel.
        RoundedLabel header = super.addHeader(name);
        header.setColor(Theme.FLOATING_PANEL_HEADER_BG_COLOR);
        header.setForeground(Theme.FLOATING_PANEL_HEADER_TEXT_COLOR);
        return header;
    }
}
