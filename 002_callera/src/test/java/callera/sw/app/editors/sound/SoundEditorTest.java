package callera.sw.app.editors.sound;

import static org.assertj.core.api.Assertions.assertThat;

import java.awt.Dialog;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.LineEvent;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import callera.app.comp.dg.MessageDialog;
import callera.core.SWC;
import callera.core.lib.ProjectManager;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.sound.SoundPlayerTest.StandInClip;
import callera.sw.app.editors.sound.SoundPlayerTest.StandInMixerProvider;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.sound.ISoundClip;
import callera.test.Edt;
import callera.test.Harness;

/**
 * The sound editor plays through the stand-in clip line of {@link SoundPlayerTest}, since the
 * machine running the tests need not have a sound device.
 */
class SoundEditorTest
{
	private static String oldClipProperty;
	private static LanguagePack lang;

	@TempDir
	static Path dir;

	@BeforeAll
	static void openTheSampleGame()
	{
		oldClipProperty = System.getProperty("javax.sound.sampled.Clip");
		System.setProperty("javax.sound.sampled.Clip", StandInMixerProvider.class.getName() + "#" + StandInMixerProvider.INFO.getName());
		Harness.startGui();
		Harness.openGameInGui(Harness.SAMPLE);
		lang = LanguagePack.get();
	}

	@AfterAll
	static void restore()
	{
		if(oldClipProperty == null)
			System.clearProperty("javax.sound.sampled.Clip");
		else
			System.setProperty("javax.sound.sampled.Clip", oldClipProperty);
	}

	/**
	 * Silent mono MPEG-1 layer III frames at 128 kbit/s and the rate (44100 or 48000 Hz), 1152
	 * samples each, after the ID3v2 tag when one is given; xing marks the first frame as one of a
	 * variable bitrate.
	 */
	private static File mp3(String name, int frames, int rate, String id3, boolean xing) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if(id3 != null)
		{
			out.writeBytes(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, (byte) id3.length() });
			out.writeBytes(id3.getBytes(StandardCharsets.US_ASCII));
		}
		for(int i = 0; i < frames; i++)
		{
			byte[] frame = new byte[rate == 44100 ? 417 : 384];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) (rate == 44100 ? 0x90 : 0x94);
			frame[3] = (byte) 0xC0;
			if(xing && i == 0)
				System.arraycopy("Xing".getBytes(StandardCharsets.US_ASCII), 0, frame, 21, 4);
			out.writeBytes(frame);
		}
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/** Chooses the file for the format's row of the sound page, as its Choose button does. */
	private static void choose(SoundPage page, int row, File file)
	{
		Edt.clickLater(Edt.findAll(page, JButton.class, b -> lang.get("globals.choose2").equals(b.getText())).get(row));
		JFileChooser chooser = Edt.find(Edt.waitForWindow(Dialog.class, d -> Edt.find(d, JFileChooser.class) != null), JFileChooser.class);
		Edt.run(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Waits for the error or warning of a check and closes it; returns its text. */
	private static String closeMessage()
	{
		MessageDialog dialog = Edt.waitForWindow(MessageDialog.class, d -> true);
		String text = Edt.call(() -> Edt.findAll(dialog, JLabel.class, l -> l.getText() != null && l.getText().startsWith("<html>")).getFirst().getText());
		Edt.run(() -> Edt.button(dialog, lang.get("globals.ok")).doClick());
		return text;
	}

	/**
	 * A sound made in the game center takes an MP3 chosen in its editor, which plays,
	 * pauses, resumes and stops on an audio line (a pause keeps the buttons, the end of the sound
	 * resets them); marked as music, it is saved and reopens with its MP3 and type.
	 */
	@Test
	void aSoundChosenInItsEditorPlaysAndIsSavedWithItsType() throws Exception
	{
		File beep = mp3("beep.mp3", 20, 44100, null, false);
		ISoundClip sound = (ISoundClip) Harness.createResourceInGui(lang.get("library.sounds"), "Beep");
		SoundPage page = Edt.find(Harness.currentEditor(), SoundPage.class);
		choose(page, 0, beep);
		Edt.waitFor("the MP3", () -> sound.getBytesMP3() != null);

		JToggleButton play = Edt.find(page, JToggleButton.class);
		List<JButton> backAndStop = Edt.findAll(page.getPlaybackPanel(), JButton.class, b -> true);
		Edt.run(play::doClick);
		StandInClip clip = StandInMixerProvider.lastClip;
		assertThat(clip.frameLength).isEqualTo(20 * 1152);
		assertThat(clip.running).isTrue();

		clip.position = 5000;
		Edt.run(play::doClick);
		assertThat(clip.running).isFalse();
		clip.listeners.forEach(l -> l.update(new LineEvent(clip.line, LineEvent.Type.STOP, 5000)));
		assertThat(Edt.call(() -> backAndStop.get(1).isEnabled())).isTrue();
		Edt.run(play::doClick);
		assertThat(clip.running).isTrue();
		assertThat(clip.position).isEqualTo(5000);

		Edt.run(backAndStop.get(1)::doClick);
		assertThat(clip.running).isFalse();
		assertThat(clip.position).isZero();
		assertThat(Edt.call(() -> play.isSelected() || backAndStop.get(1).isEnabled())).isFalse();

		Edt.run(play::doClick);
		StandInMixerProvider.lastClip.playToEnd();
		assertThat(Edt.call(() -> play.isSelected() || backAndStop.get(0).isEnabled())).isFalse();

		Edt.run(() -> Edt.find(page, JComboBox.class).setSelectedIndex(1));
		Harness.saveGameInGui();
		assertThat(Edt.call(() -> SWC.get(Workspace.class).getCurrentDocument().isDirty())).isFalse();
		Game game = (Game) ProjectManager.getActiveProject();
		assertThat(game.getFile("resources", sound.getID() + ".mp3")).hasBinaryContent(Files.readAllBytes(beep.toPath()));

		Harness.reopenGameInGui();
		Harness.openResourceInGui(lang.get("library.sounds"), "Beep");
		SoundPage reopened = Edt.find(Harness.currentEditor(), SoundPage.class);
		assertThat(Edt.call(() -> Edt.find(reopened, JComboBox.class).getSelectedIndex())).isEqualTo(1);
		assertThat(Edt.call(() -> Edt.findAll(reopened, JLabel.class, l -> true).stream().map(JLabel::getText).toList()))
			.contains(FileUtils.byteCountToDisplaySize(beep.length()), lang.get("sound.file.none"));
		Edt.run(Edt.find(reopened, JToggleButton.class)::doClick);
		assertThat(StandInMixerProvider.lastClip.frameLength).isEqualTo(20 * 1152);
		assertThat(StandInMixerProvider.lastClip.running).isTrue();
	}

	/**
	 * A chosen MP3 replaces the sound's only when it passes the checks: a variable bitrate or a
	 * sample rate that is not a multiple of 11025 Hz is refused with an error and the sound keeps
	 * its MP3; a long metadata tag only warns. An OGG is taken unchecked.
	 */
	@Test
	void aChosenMp3ReplacesTheSoundsOnlyWhenItPassesTheChecks() throws Exception
	{
		File first = mp3("first.mp3", 4, 44100, null, false);
		ISoundClip sound = (ISoundClip) Harness.createResourceInGui(lang.get("library.sounds"), "Jingle");
		SoundPage page = Edt.find(Harness.currentEditor(), SoundPage.class);
		choose(page, 0, first);
		Edt.waitFor("the first MP3", () -> sound.getBytesMP3() != null);
		byte[] firstBytes = Files.readAllBytes(first.toPath());

		choose(page, 0, mp3("48k.mp3", 4, 48000, null, false));
		assertThat(closeMessage()).contains(lang.get("sound.error.freq", "48000"));
		choose(page, 0, mp3("vbr.mp3", 4, 44100, null, true));
		assertThat(closeMessage()).contains(lang.get("sound.error.vbr"));
		assertThat(sound.getBytesMP3()).isEqualTo(firstBytes);
		Edt.run(Edt.find(page, JToggleButton.class)::doClick);
		assertThat(StandInMixerProvider.lastClip.frameLength).isEqualTo(4 * 1152);

		File tagged = mp3("tagged.mp3", 6, 44100, "TIT2 a title much longer than thirty letters", false);
		choose(page, 0, tagged);
		assertThat(closeMessage()).contains(lang.get("sound.error.meta"));
		byte[] taggedBytes = Files.readAllBytes(tagged.toPath());
		Edt.waitFor("the tagged MP3", () -> Arrays.equals(sound.getBytesMP3(), taggedBytes));

		File ogg = new File(getClass().getResource("tone.ogg").toURI());
		choose(page, 1, ogg);
		byte[] oggBytes = Files.readAllBytes(ogg.toPath());
		Edt.waitFor("the OGG", () -> Arrays.equals(sound.getBytesOGG(), oggBytes));
	}
}
