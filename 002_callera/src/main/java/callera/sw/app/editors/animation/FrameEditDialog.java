/*
 * Builds the dialog once and reuses it for each frame. reset loads the frame (or none) into the
 * duration field and the preview. Choosing a file or pasting stores a fitted copy in newImage
 * without touching the model. OK calls apply, which writes into the model and closes the dialog
 * only on success. verifyText runs after each change that can affect the OK button, so the
 * button's state follows both the duration text and whether an image exists.
 */
package callera.sw.app.editors.animation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import callera.app.actions.SAction;
import callera.app.comp.ButtonBarFactory;
import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.text.AutoVerifyField;
import callera.app.comp.text.FieldVerifier;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.api.VerificationHelper;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.actor.SpriteEditorActions;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Edits one frame of an animation: its duration and its image (from a file or the clipboard).
 * With no frame (index -1) it makes a new frame at the end. reset prepares it; setVisible shows it.
 */
@SuppressWarnings("serial")
public class FrameEditDialog extends CalleraDialog implements FieldVerifier
{
	private static final Logger log = Logger.getLogger(FrameEditDialog.class);
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * Edge in pixels that preview images are shrunk to fit; the label is 4 pixels larger, so the
	 * icon's one-pixel frame on each side has room.
	 */
	private static final int PREVIEW = 240;

	private CalleraDoc doc;
	private EditableAnimation model;
	/**
	 * Position of the frame in the animation, used to find the matching frame at the other scales;
	 * -1 in add mode.
	 */
	private int index;
	/**
	 * The frame at the default scale; null means apply appends a new frame instead of editing one.
	 */
	private Frame frame;
	/**
	 * Image taken during this session, at the default scale; while null, apply keeps the frame's
	 * current image.
	 */
	private BufferedImage newImage;

	private AutoVerifyField durationField;
	private JLabel preview;
	private JButton okButton;

	public FrameEditDialog(CalleraDoc doc, JFrame owner)
	{
		super(owner, lang.get("sprite.frame.title.edit"), 420, 400, false);
		this.doc = doc;
		add(createContentPanel(), BorderLayout.CENTER);
	}

	/**
	 * @param index the frame's index, or -1 to add a frame
	 * @param frame the frame at the game's default scale, or null to add one
	 */
	public void reset(int index, Frame frame, EditableAnimation model)
	{
		this.index = index;
		this.frame = frame;
		this.model = model;
		// Cleared on every reset, so an image picked for the previous frame is never written into
		// this one.
		newImage = null;
		setTitle(lang.get(frame == null ? "sprite.frame.title.add" : "sprite.frame.title.edit"));
		durationField.setText(String.valueOf(frame == null ? Frame.DEFAULT_DURATION : frame.getDuration()));
		showImage(frame == null ? null : frame.getImage());
		// Runs after frame and newImage are set, so OK reflects the new state; in add mode it
		// stays disabled until an image is taken.
		durationField.verify();
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);

		preview = new JLabel("", SwingConstants.CENTER);
		preview.setOpaque(true);
		preview.setBackground(Theme.EDITOR_BG_COLOR);
		UI.constrain(preview, new java.awt.Dimension(PREVIEW + 4, PREVIEW + 4));
		panel.addGenericRow(preview);

		// Each action is a copy, so the listener bound here fires only for this dialog.
		SAction changeImage = SpriteEditorActions.get().changeImage.getCopy().withListener(e -> chooseImage());
		SAction pasteImage = SpriteEditorActions.get().pasteImage.getCopy().withListener(e -> pasteImage());
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		GroupButton change = new GroupButton(1);
		change.setAction(changeImage);
		GroupButton paste = new GroupButton(3);
		paste.setAction(pasteImage);
		buttons.add(change);
		buttons.add(paste);
		panel.addGenericRow(buttons);

		durationField = new AutoVerifyField(this, lang.get("sprite.warning.duration"));
		panel.addTextField(lang.get("sprite.frame.duration"), durationField);
		panel.finishBlock();
		panel.addVerticalGlue();
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// apply returns false for an invalid duration or a new frame without an image, and the
			// dialog then stays open.
			if(apply())
			{
				setVisible(false);
			}
		});

		JButton cancelButton = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new AbstractButton[] { okButton, cancelButton }, 0);
	}

	@Override
	public void cancel()
	{
		// Only hides the dialog: nothing is written, and the fields keep their values until the
		// next reset.
		setVisible(false);
	}

	private void chooseImage()
	{
		File file = Prompt.showOpenImageChooser(lang.get("sprite.frame.filechooser.select"));
		if(file != null)
		{
			try
			{
				// A read failure is only logged, and the preview and newImage keep their previous
				// values.
				takeImage(ImageUtil.readRasterImage(file));
			}
			catch(IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	private void pasteImage()
	{
		// With no image on the clipboard this is null and nothing changes.
		Image img = UI.getImageFromClipboard();
		if(img != null)
		{
			takeImage(ImageUtil.getBufferedImage(img));
		}
	}

	/**
	 * The image is taken as drawn at the game's default scale, grown to a size that scale divides.
	 */
	private void takeImage(BufferedImage img)
	{
		if(img != null)
		{
			// Uses model, so reset must have run before this.
			newImage = FrameImportDialog.ensureCleanImageScaling(img, model.getGame().defaultProjectScale, true);
			showImage(newImage);
			// Re-verifies so that, in add mode, OK becomes enabled now that an image exists.
			durationField.verify();
		}
	}

	private void showImage(Image img)
	{
		if(img == null)
		{
			preview.setIcon(null);
			preview.setText(lang.get("sprite.frame.noimage"));
			return;
		}
		// The icon is sized from the shrunk image, so the frame is drawn around exactly what is
		// shown.
		BufferedImage shown = ImageUtil.downsize(img, PREVIEW);
		preview.setText("");
		preview.setIcon(new ImagePanelIcon(Color.GRAY, shown, shown.getWidth(), shown.getHeight()));
	}

	/**
	 * Writes the duration, and the new image rescaled for every enabled scale, into the frame (or
	 * a new frame at the end of every scale).
	 */
	private boolean apply()
	{
		// Repeats the OK button's checks, so a press that bypasses the button state still writes
		// nothing.
		if(!durationField.verify() || (frame == null && newImage == null))
		{
			return false;
		}

		int duration = Integer.parseInt(durationField.getText().trim());
		Game game = model.getGame();
		Game.Scale defaultScale = game.defaultProjectScale;

		// Every enabled scale gets the same duration. In add mode each scale gets a new frame
		// appended; in edit mode the frame at index is changed.
		for(Game.Scale scale : game.projectScales.getEnabledScales())
		{
			// Rescales from the default scale to this one. When newImage is null the new frame
			// gets a null image, and an edited frame keeps its current one.
			Image scaled = newImage == null ? null : SpriteUtil.rescaleImage(newImage, scale, defaultScale);
			if(frame == null)
			{
				model.addFrame(new Frame(scaled, duration), scale);
				continue;
			}

			// The default scale uses the frame passed to reset. Other scales look it up by index
			// and are skipped when no frame exists there.
			Frame f = scale == defaultScale ? frame : model.getFrame(index, scale);
			if(f != null)
			{
				f.setDuration(duration);
				if(scaled != null)
				{
					f.setImage(scaled);
				}
			}
		}

		doc.markAsDirty();
		return true;
	}

	/**
	 * A duration is a whole number of milliseconds above 0; OK also needs an image for a new frame.
	 */
	@Override
	public boolean verifyText(JTextField field, String text)
	{
		// Trimmed, so " 100 " is accepted; apply trims before parsing as well.
		boolean valid = VerificationHelper.isPositiveInteger(text == null ? null : text.trim());
		// okButton can be null if verification runs before the button panel is built.
		if(okButton != null)
		{
			okButton.setEnabled(valid && (frame != null || newImage != null));
		}
		return valid;
	}

	@Override
	public void dispose()
	{
		// Drops the references to the document, model and images.
		doc = null;
		model = null;
		frame = null;
		newImage = null;
		super.dispose();
	}
}
