/*
 * Makes AudioSystem lookups on the current thread find one mixer with one SourceDataLine. It does
 * this by writing a service file that names this MixerProvider into a temporary folder and putting
 * that folder on the thread's context class loader. The line accepts only signed PCM. Its write
 * sleeps for as long as the frames would take to play at the format's rate, then counts them, so
 * tests can check how much audio reached it. MIXER and its line are static and shared by every
 * lookup; the frame count is reset only when the line is opened with a format.
 */
package qnext.external.services.jukebox.client.playback;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test stand-in for a sound device (this machine has none): a mixer whose one source line takes
 * PCM at the pace a sound card would, counts the frames written and drops them. install() makes Java Sound
 * find it through the thread's class loader.
 */
public class NullSoundDevice extends MixerProvider
{
	/**
	 * An anonymous subclass, because Mixer.Info's constructor is protected; getMixer matches this
	 * one instance.
	 */
	static final Mixer.Info INFO = new Mixer.Info("Null sound device", "tests", "plays nothing", "1") { };
	/**
	 * One mixer for the whole JVM; tests read its line's frame count after playback.
	 */
	static final NullMixer MIXER = new NullMixer();

	/** Registers the provider for the current thread; returns the loader to put back. */
	public static ClassLoader install() throws IOException
	{
		// Each call creates a fresh folder that holds
		// META-INF/services/javax.sound.sampled.spi.MixerProvider, naming this class.
		File dir = Files.createTempDirectory("nullsound").toFile();
		File services = new File(dir, "META-INF/services");
		services.mkdirs();
		Files.write(new File(services, MixerProvider.class.getName()).toPath(),
			NullSoundDevice.class.getName().getBytes(StandardCharsets.UTF_8));
		// The caller must restore the returned loader, as JukeboxPlayerTest.tearDown does;
		// otherwise later code on this thread keeps finding this provider.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(
			new URLClassLoader(new URL[] { dir.toURI().toURL() }, NullSoundDevice.class.getClassLoader()));
		return old;
	}

	@Override
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	@Override
	public Mixer getMixer(Mixer.Info info)
	{
		// Mixer.Info compares by identity, so only INFO itself matches.
		if (INFO.equals(info))
		{
			return MIXER;
		}
		throw new IllegalArgumentException(String.valueOf(info));
	}

	static class NullMixer implements Mixer
	{
		/**
		 * Every getLine call returns this same line, so a new request replaces the format recorded
		 * by an earlier one.
		 */
		final NullLine line = new NullLine();
		private final Line.Info lineInfo = new Line.Info(SourceDataLine.class);

		public Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { lineInfo }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info)
		{
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		/** Any source line for signed PCM. */
		public boolean isLineSupported(Line.Info info)
		{
			// A request for SourceDataLine or any of its supertypes, such as DataLine or Line,
			// passes; a TargetDataLine or Clip request does not.
			if (false == info.getLineClass().isAssignableFrom(SourceDataLine.class))
			{
				return false;
			}
			// A plain Line.Info names no format and is accepted, and so is an empty format list. A
			// DataLine.Info is accepted only if every format it lists is signed PCM; one
			// PCM_UNSIGNED entry rejects it.
			AudioFormat[] formats = info instanceof DataLine.Info ? ((DataLine.Info) info).getFormats() : new AudioFormat[0];
			for (AudioFormat format : formats)
			{
				if (false == AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding()))
				{
					return false;
				}
			}
			return true;
		}
		public Line getLine(Line.Info info)
		{
			if (false == isLineSupported(info))
			{
				throw new IllegalArgumentException(String.valueOf(info));
			}
			// The first requested format is kept, so write can compute frame sizes even when the
			// caller then opens the line without a format.
			if (info instanceof DataLine.Info && 0 < ((DataLine.Info) info).getFormats().length)
			{
				line.format = ((DataLine.Info) info).getFormats()[0];
			}
			return line;
		}
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? 1 : 0; }
		public Line[] getSourceLines() { return new Line[] { line }; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() { }
		public void close() { }
		/**
		 * Always reports open, because open and close on the mixer do nothing.
		 */
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}

	static class NullLine implements SourceDataLine
	{
		AudioFormat format;
		private boolean open;
		private boolean running;
		/**
		 * volatile because write runs on the player's thread while a test reads the count.
		 */
		volatile long frames;

		public void open(AudioFormat format, int bufferSize) { open(format); }
		/**
		 * Opening with a format resets the frame count, so each playback counts from zero.
		 */
		public void open(AudioFormat format) { this.format = format; open = true; frames = 0; }
		/**
		 * Keeps the format and frame count from earlier use.
		 */
		public void open() { open = true; }
		public int write(byte[] b, int off, int len)
		{
			// Takes as long as a sound card would to play the frames.
			int count = len / format.getFrameSize();
			try
			{
				// format must already be set, by getLine or open(format). The sleep matches the
				// play time: 2205 frames at 22050 Hz gives 100 ms, with the division truncating.
				Thread.sleep((long) (count * 1000L / format.getFrameRate()));
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag so the player's thread can still see it; the frames
				// are counted either way.
				Thread.currentThread().interrupt();
			}
			frames += count;
			// Always takes the whole buffer, so a caller never has to loop on a partial write.
			return len;
		}
		public void drain() { }
		public void flush() { }
		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public AudioFormat getFormat() { return format; }
		/**
		 * Buffer size and free space both report 64 KiB, so a writer never waits for room.
		 */
		public int getBufferSize() { return 1 << 16; }
		public int available() { return 1 << 16; }
		public int getFramePosition() { return (int) frames; }
		public long getLongFramePosition() { return frames; }
		/**
		 * Turns frames into microseconds: 22050 frames at 22050 Hz gives 1000000.
		 */
		public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return new Line.Info(SourceDataLine.class); }
		public void close() { open = false; running = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}
}
