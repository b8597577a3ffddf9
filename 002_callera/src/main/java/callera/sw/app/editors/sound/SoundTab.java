/*
 * Editor tab for one sound clip: hosts a SoundPage under a title bar and forwards save and
 * edit-menu calls to it. Closing the tab closes playback and clears the clip's cached MP3 and OGG
 * bytes in the model.
 */
package callera.sw.app.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.UI;
import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.sw.app.doc.Workspace;
import callera.sw.app.main.SW;
import callera.sw.core.lib.sound.ISoundClip;

public class SoundTab extends JPanel implements AbstractEditorComponent, ActionListener
{
	private SoundEditor editor;
	private final ISoundClip model;
	private final CalleraDoc doc;

	private TitlePanel titlePanel;
	private final SoundPage soundPage;

	public SoundTab(CalleraDoc doc, ISoundClip sound)
	{
		model = sound;
		this.doc = doc;

		setLayout(new BorderLayout());

		soundPage = new SoundPage(this, sound);

		// The page and title bar are added later on the Swing event thread; titlePanel is assigned
		// only when this runs.
		SwingUtilities.invokeLater(() -> {
                add(soundPage, BorderLayout.CENTER);
                add(titlePanel = new TitlePanel(sound.getName()), BorderLayout.NORTH);
        });
	}

	@Override
	public void init(AbstractEditor editor)
	{
		// The editor must be a SoundEditor, or the cast throws ClassCastException.
		this.editor = (SoundEditor) editor;
	}

	@Override
	public CalleraDoc getDocument()
	{
		return doc;
	}

	@Override
	public AbstractEditor getEditor()
	{
		return editor;
	}

	@Override
	public void flushResourceData()
	{
		soundPage.save();
	}

	@Override
	public void mountMenu(JMenu editMenu)
	{
		soundPage.mountMenu(editMenu);
	}

    @Override
    public void mountViewMenu(JMenu editMenu)
    {}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * Returns an empty transparent panel; its effect is replacing the app's edit and view menus
	 * with this tab's.
	 */
	public JPanel createTabPanel()
	{
		var panel = new JPanel();
		panel.setOpaque(false);

		// Remount the app's edit and view menus for this tab
		SW.get().getApp().unmountEditMenu();
		mountMenu(SW.get().getApp().getEditMenu());

		SW.get().getApp().unmountViewMenu();
		// The view menu is rebuilt with the app's defaults, and this tab's mountViewMenu adds
		// nothing to it.
		SW.get().getApp().populateViewMenu(SW.get().getApp().getViewMenu());
		mountViewMenu(SW.get().getApp().getViewMenu());

		return panel;
	}

	public SoundPage getSoundPage()
	{
		return soundPage;
	}

	private final class TitlePanel extends FlatPaintPanel
	{
		public JLabel nameLabel;

		public TitlePanel(String name)
		{
			super(FlatPaintPanel.COMMAND_BAR, true);
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(1, 35));
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(2, 0, 0, 0),
					BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.BORDER_COLOR)));

			nameLabel = UI.createTitleLabel(name);

			add(Box.createHorizontalStrut(6));
			add(nameLabel);
			add(Box.createHorizontalGlue());

			// Building the title bar is what triggers the menu remount in createTabPanel.
			var tabPanel = SoundTab.this.createTabPanel();
			add(tabPanel);

			add(Box.createHorizontalGlue());
		}
	}

	public void rename(String newName)
	{
		// The workspace tab is refreshed and the document marked dirty so the new name gets saved.
		model.setName(newName);
		SWC.get(Workspace.class).refreshCurrentTab();
		getDocument().markAsDirty();

		titlePanel.nameLabel.setText(newName);
	}

	@Override
	public void detachFromModel()
	{
	}

	@Override
	public void close()
	{
		// Playback is closed before the model's bytes are cleared.
		soundPage.getPlaybackPanel().closeSound();

		// With both formats null, a later playback panel for this clip reloads them from the
		// resource files.
		model.setBytesMP3(null);
		model.setBytesOGG(null);
	}

	@Override
	public String exportState()
	{
		// The tab keeps no state, so it exports an empty string.
		return "";
	}

	@Override
	public void importState(String state)
	{
	}
}
