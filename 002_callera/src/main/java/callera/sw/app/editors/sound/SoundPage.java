package callera.sw.app.editors.sound;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

import callera.app.comp.GroupButton;
import callera.app.comp.Prompt;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.lib.sound.SoundFormat;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.sound.ISoundClip;

/**
 * The sound editor's page: playback, whether the sound is music (streamed) or an effect, and the
 * MP3 and OGG files it is made of, each of which can be replaced from disk.
 */
public class SoundPage extends JPanel
{
	private static final Logger log = Logger.getLogger(SoundPage.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	private final SoundTab tab;
	private final ISoundClip model;
	private final SoundPlaybackPanel playbackPanel;
	private final JComboBox<String> type;
	private final EnumMap<SoundFormat, JLabel> sizeLabels = new EnumMap<>(SoundFormat.class);
	
	public SoundPage(SoundTab tab, ISoundClip model)
	{
		this.tab = tab;
		this.model = model;
		
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		
		// The playback panel reads the sound's files into the model when it holds none, so it is
		// built before the sizes are shown.
		playbackPanel = new SoundPlaybackPanel(this, model);
		add(playbackPanel, BorderLayout.NORTH);
		
		DialogPanel d = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		type = new JComboBox<String>(new String[] { lang.get("sound.type.effect"), lang.get("sound.type.music") });
		type.setSelectedIndex(model.isStream() ? 1 : 0);
		type.addActionListener(e -> tab.getDocument().markAsDirty());
		d.addDropdown(lang.get("sound.type"), type);
		d.finishBlock();
		
		for(SoundFormat format : SoundFormat.values())
		{
			GroupButton choose = new GroupButton(0);
			choose.setText(lang.get("globals.choose2"));
			choose.addActionListener(e -> importSound(format));
			
			JLabel size = UI.createLabel("");
			sizeLabels.put(format, size);
			
			JPanel row = new JPanel();
			row.setOpaque(false);
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			row.add(size);
			row.add(Box.createHorizontalStrut(10));
			row.add(choose);
			row.add(Box.createHorizontalGlue());
			d.addGenericRow(format.name(), row);
		}
		
		d.finishBlock();
		d.addFinalRow(new JLabel());
		add(d, BorderLayout.CENTER);
		
		refreshSizes();
	}
	
	public SoundPlaybackPanel getPlaybackPanel()
	{
		return playbackPanel;
	}
	
	/**
	 * Asks for a file of the format and has the playback panel bring it in; it comes back through
	 * {@link #callbackRefresh(File)} once it passed the checks.
	 */
	private void importSound(SoundFormat format)
	{
		String ext = "." + format.getExtension();
		File file = Prompt.showOpenFileChooser(lang.get("sound.import.title", format.name()),
			f -> f.isDirectory() || f.getName().toLowerCase(Locale.ROOT).endsWith(ext));
		
		if(file != null)
		{
			playbackPanel.loadNewSoundFromDisk(file, format);
		}
	}
	
	/**
	 * The sound takes the checked scratch file (convert-ID.mp3 or .ogg) as its bytes of that
	 * format, to be written on the next save. Called from the import task.
	 */
	public void callbackRefresh(File temp)
	{
		SoundFormat format = temp.getName().endsWith("." + SoundFormat.OGG.getExtension()) ? SoundFormat.OGG : SoundFormat.MP3;
		
		try
		{
			model.setBytes(FileUtils.readFileToByteArray(temp), format);
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
			return;
		}
		
		model.markAsMustWrite();
		
		SwingUtilities.invokeLater(() ->
		{
			refreshSizes();
			tab.getDocument().markAsDirty();
		});
	}
	
	private void refreshSizes()
	{
		for(SoundFormat format : SoundFormat.values())
		{
			byte[] bytes = model.getBytes(format);
			sizeLabels.get(format).setText(bytes == null ? lang.get("sound.file.none") : FileUtils.byteCountToDisplaySize(bytes.length));
		}
	}
	
	public void save()
	{
		model.setStream(type.getSelectedIndex() == 1);
	}
	
	public void mountMenu(JMenu editMenu)
	{
		for(SoundFormat format : SoundFormat.values())
		{
			JMenuItem item = new JMenuItem(lang.get("sound.import.title", format.name()));
			item.addActionListener(e -> importSound(format));
			editMenu.add(item);
		}
	}
}
