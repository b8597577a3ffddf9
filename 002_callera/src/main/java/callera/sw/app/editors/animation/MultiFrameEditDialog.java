/*
 * Creates a new dialog for each use, with the chosen frame indices fixed. The field starts at the
 * duration of the first chosen frame at the default scale. OK parses the duration and sets it on
 * the frame at each index for every enabled scale. It then marks the document dirty and closes the
 * dialog through cancel, which also disposes it.
 */
package callera.sw.app.editors.animation;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;

/**
 * Gives several frames of an animation one duration, at every enabled scale. setVisible shows it;
 * it disposes itself when closed.
 */
@SuppressWarnings("serial")
public class MultiFrameEditDialog extends CalleraDialog implements FieldVerifier
{
	private static final LanguagePack lang = LanguagePack.get();

	private final CalleraDoc doc;
	private final EditableAnimation model;
	private final int[] indices;
	private AutoVerifyField durationField;
	private JButton okButton;

	public MultiFrameEditDialog(CalleraDoc doc, JFrame owner, EditableAnimation model, int[] indices)
	{
		super(owner, lang.get("sprite.frame.title.editmulti", String.valueOf(indices.length)), 360, 160, false);
		this.doc = doc;
		this.model = model;
		this.indices = indices;
		add(createContentPanel(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		durationField = new AutoVerifyField(this, lang.get("sprite.warning.duration"));
		// With no indices, or no frame at the first index, the field starts at the default
		// duration.
		Frame first = indices.length == 0 ? null : model.getFrame(indices[0], model.getGame().defaultProjectScale);
		durationField.setText(String.valueOf(first == null ? Frame.DEFAULT_DURATION : first.getDuration()));
		panel.addTextField(lang.get("sprite.frame.duration"), durationField);
		panel.finishBlock();
		panel.addVerticalGlue();
		// Sets the OK state for the starting text; okButton may not exist yet, and verifyText
		// allows for that.
		durationField.verify();
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			if(durationField.verify())
			{
				apply(Integer.parseInt(durationField.getText().trim()));
				// cancel both closes and disposes, so the dialog cannot be reused after applying.
				cancel();
			}
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}

	private void apply(int duration)
	{
		for(Game.Scale scale : model.getGame().projectScales.getEnabledScales())
		{
			for(int index : indices)
			{
				// The pattern match skips indices with no frame at this scale.
				if(model.getFrame(index, scale) instanceof Frame f)
				{
					f.setDuration(duration);
				}
			}
		}
		doc.markAsDirty();
	}

	@Override
	public void cancel()
	{
		setVisible(false);
		dispose();
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{
		boolean valid = VerificationHelper.isPositiveInteger(text == null ? null : text.trim());
		if(okButton != null)
		{
			// Unlike the single-frame dialog, no image is needed, so only the duration decides.
			okButton.setEnabled(valid);
		}
		return valid;
	}
}
