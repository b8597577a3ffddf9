/*
 * Shows playback controls for one sound clip and keeps the clip's MP3 and OGG bytes cached in
 * fields, so playback reads from memory. The cache is filled from the model, or from resource
 * files beside the game when the model holds neither format. Imports from disk run as a background
 * task that copies the file, reloads the converted scratch file and checks the MP3 header before
 * telling the page to refresh. Playing wraps the cached bytes in a SoundPlayer, and this panel
 * listens to its line events so the buttons reset when the clip ends.
 */
package callera.sw.app.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import callera.app.comp.DecoratedPanel;
import callera.app.comp.UI;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskManager;
import callera.core.lib.sound.SoundFormat;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.tasks.SoundImportTask;

public class SoundPlaybackPanel extends DecoratedPanel implements LineListener
{
	private static final Logger log = Logger.getLogger(SoundPlaybackPanel.class);
    private static final LanguagePack lang = LanguagePack.get();

	private final SoundPage page;
	private final ISoundClip model;
	/**
	 * Decides what the play/pause toggle does: start a new player when false, pause or resume the
	 * current one when true.
	 */
	private boolean isPlaying = false;

	private final JToggleButton playPause = new JToggleButton();
	private final JButton stop = new JButton();
	private final JButton back = new JButton();

	private SoundPlayer player;
	/**
	 * playSound uses mp3Sound when it is non-null and falls back to oggSound otherwise.
	 */
	private byte[] mp3Sound;
	private byte[] oggSound;

	/**
	 * Puts the file's bytes in the cache for the format, but fills the model only when it has no
	 * bytes for that format yet, so existing model data is kept. A missing file changes nothing,
	 * and a read error is only logged. Any format other than MP3 goes into the OGG cache.
	 */
	public void loadNewSound(String url, SoundFormat format)
	{
		var soundFile = new File(url);

		if (soundFile.exists())
		{
			try
			{
				var bytes = FileUtils.readFileToByteArray(soundFile);

				if (model.getBytes(format) == null)
					model.setBytes(bytes, format);

				if (format == SoundFormat.MP3)
					mp3Sound = bytes;

				else
                    oggSound = bytes;

                // Drops any open player so the next play builds one from the new bytes.
                closeSound();
			}

			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The copy and the refresh run in that order inside one task, so refreshSound reads the
	 * scratch file only after copySound has finished.
	 */
	public void loadNewSoundFromDisk(File srcFile, SoundFormat format)
	{
		closeSound();
		var worker = new SoundImportTask(srcFile.toString(), model, format);

        TaskManager.runTask("Loading Sound", task -> {
            worker.copySound(task);
            refreshSound(task, format);
        });
	}

	public void refreshSound(Task task, SoundFormat format)
	{
		closeSound();
		// The scratch file is named from the clip ID and format extension, as
		// "convert-<ID>.<extension>".
		var temp = LocationProvider.DefaultLocations.getFile(Locations.TEMP_SCRATCH, "convert-" + model.getID() + "." + format.getExtension());
		// Holds the previous cache so a rejected MP3 can be rolled back.
		byte[] oldSound = null;

        if (format == SoundFormat.MP3)
        {
            oldSound = mp3Sound;
            mp3Sound = task.io.readFileToByteArray(temp);
        }

        else
        {
            oldSound = oggSound;
            oggSound = task.io.readFileToByteArray(temp);
        }

		try
		{
            // Only MP3 data is validated; OGG bytes go straight to the page refresh.
            if (format == SoundFormat.MP3)
            {
                Bitstream in = new Bitstream(new ByteArrayInputStream(mp3Sound));
                Header header = in.readFrame();

                if (header == null)
                    throw new JavaLayerException("No readable MP3 frame found.");

                // Variable bitrate is rejected: the cache is restored and the thrown failure skips
                // the page refresh.
                if (header.vbr())
                {
                    mp3Sound = oldSound;
                    throw task.failWithError(lang.get("sound.error.vbr"), lang.get("sound.error.vbr.info"));
                }

                // The sample rate must be a multiple of 11025: 22050 and 44100 pass, 48000 fails
                // because 48000 % 11025 = 3900.
                if (header.frequency() % 11025 != 0)
                {
                    mp3Sound = oldSound;
                    throw task.failWithError(lang.get("sound.error.freq", String.valueOf(header.frequency())), lang.get("sound.error.freq.info"));
                }

                // An ID3v2 tag longer than 30 characters after trimming only raises a warning; the
                // import still goes on, and a read error here is only logged.
                try (var is = in.getRawID3v2())
                {
                    if (is != null)
                    {
                        var metadata = IOUtils.toString(is).trim();

                        if (metadata.length() > 30)
                            MessageDialog.showWarningDialog(lang.get("sound.error.meta"), lang.get("sound.error.meta.info"));
                    }
                }

                catch (IOException e)
                {
                    log.error(e.getMessage(), e);
                }
            }

			page.callbackRefresh(temp);
		}

		catch (JavaLayerException e)
		{
			// A decoding error is logged, the previous bytes are restored and the task fails
			// without refreshing the page.
			log.error(e.getMessage(), e);
			mp3Sound = oldSound;
			throw task.failWithError(e.getMessage(), e.toString());
		}
	}

	public SoundPlaybackPanel(SoundPage page, ISoundClip model)
	{
		this.page = page;
		this.model = model;
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		var dPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);

		var title = UI.createLabel(new HTML(lang.get("sound.play.title")).biggerFont().bold().wrap());
		dPanel.addGenericRow(title);
		dPanel.finishBlock();

		// Building this row also fills the sound cache as a side effect.
		dPanel.addGenericRow(createPlaybackPanel());
		dPanel.finishBlock();

		dPanel.addFinalRow(new JLabel());
		add(dPanel, BorderLayout.CENTER);
	}

	public JPanel createPlaybackPanel()
	{
		var panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.setBackground(Theme.EDITOR_BG_COLOR);
		panel.setMinimumSize(new Dimension(1, 50));

		//back button
		back.setIcon(IconLoader.loadIcon("res/sound/backward.png"));
		back.setRolloverEnabled(false);
		back.setBorderPainted(false);
		back.setContentAreaFilled(false);
		back.setBorder(BorderFactory.createEmptyBorder());

		//stop button
		stop.setIcon(IconLoader.loadIcon("res/sound/stop.png"));
		stop.setRolloverEnabled(false);
		stop.setBorderPainted(false);
		stop.setContentAreaFilled(false);
		stop.setBorder(BorderFactory.createEmptyBorder());

		//playPause button
		playPause.setIcon(IconLoader.loadIcon("res/sound/start.png"));
		playPause.setRolloverEnabled(false);
		playPause.setSelectedIcon(IconLoader.loadIcon("res/sound/pause.png"));
		playPause.setBorderPainted(false);
		playPause.setContentAreaFilled(false);
		playPause.setBorder(BorderFactory.createEmptyBorder());

		// Model bytes are used first; the resource files are read only when both formats are null,
		// and loadNewSound then also stores them in the model.
		var game = model.getGame();
		mp3Sound = model.getBytesMP3();
		oggSound = model.getBytesOGG();

		if (mp3Sound == null && oggSound == null)
		{
			loadNewSound(game.getLocation("resources", model.getID() + ".mp3"), SoundFormat.MP3);
			loadNewSound(game.getLocation("resources", model.getID() + ".ogg"), SoundFormat.OGG);
		}

		// Stop and back stay disabled until playback starts.
		back.setEnabled(false);
		stop.setEnabled(false);

		// The toggle changes its selected state before this listener runs, so pauseResumeSound
		// sees the new state: selected resumes, cleared pauses.
		playPause.addActionListener(e -> {
                if (isPlaying)
                    pauseResumeSound();

                else
                    playSound();
        });

		stop.addActionListener(e -> stopSound());

		// Back restarts from the beginning by building a fresh player.
		back.addActionListener(e -> playSound());

		panel.add(back);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(playPause);
		panel.add(Box.createHorizontalStrut(5));
		panel.add(stop);
		panel.add(Box.createHorizontalGlue());

		return panel;
	}

	public void playSound()
	{
		if (mp3Sound == null && oggSound == null)
			log.debug("No sound cached to play.");

		else
        {
			// Closing the old player keeps a single player active at a time.
			if (player != null)
				player.close();

			try
			{
				player = new SoundPlayer(new ByteArrayInputStream(mp3Sound != null ? mp3Sound : oggSound));
				player.addLineListener(this);
				player.play();
				isPlaying = true;
				stop.setEnabled(true);
				back.setEnabled(true);
				log.debug("Playing sound.");
			}

			catch (UnsupportedAudioFileException | IOException | LineUnavailableException e)
			{
				log.error(e.getMessage(), e);
			}
        }
	}

	/**
	 * Relies on a player existing; this is reached only while isPlaying is true, which playSound
	 * sets after creating one.
	 */
	public void pauseResumeSound()
	{
		if (playPause.isSelected())
			player.resume();

		else
			player.pause();
	}

	/**
	 * The player is kept, but the next press of play creates a new one because disableButtons
	 * clears isPlaying.
	 */
	public void stopSound()
	{
		if (player != null)
			player.stop();

		disableButtons();
	}

	/**
	 * Detaches this panel before closing and nulls the player, so later stopSound calls do nothing
	 * to it.
	 */
	public void closeSound()
	{
		if (player != null)
		{
			player.removeLineListener(this);
			player.close();
			player = null;
		}

		disableButtons();
	}

	public void enableButtons()
	{
		isPlaying = true;
		stop.setEnabled(true);
		back.setEnabled(true);
		playPause.setSelected(true);
	}

	/**
	 * Returns to idle: the toggle shows the start icon and the next press starts a new player.
	 */
	public void disableButtons()
	{
		isPlaying = false;
		stop.setEnabled(false);
		playPause.setSelected(false);
		back.setEnabled(false);
	}

    @Override
    public void update(LineEvent event)
    {
        // Pausing also stops the line, so only a stop at the last frame, meaning playback ran to
        // the end, resets the buttons.
        if (event.getType() == LineEvent.Type.STOP)
        {
            var clip = (Clip) event.getLine();

            if (clip.getFramePosition() == clip.getFrameLength())
                disableButtons();
        }
    }
}
