/*
 * Stand-in for the sound card, which the machines this project is built and tested on lack.
 * Registered as a MixerProvider, it offers one mixer whose SourceDataLine takes any PCM format,
 * plays nothing, and lets write() and drain() take as long as the bytes would take to play, so
 * the synthesizer and the wave-sync player keep real time. The line has a MASTER_GAIN control.
 * The JDK's own providers are asked first, so a real sound card is used where there is one.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardStandIn extends MixerProvider
{
	static final Mixer.Info INFO = new Mixer.Info("Sound card stand-in", "none", "Plays nothing, in real time", "1.0") {};
	static final Mixer MIXER = new StandInMixer();

	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info != INFO)
			throw new IllegalArgumentException("Not a mixer of this provider: " + info);
		return MIXER;
	}

	static boolean isPCM(AudioFormat format)
	{
		AudioFormat.Encoding encoding = format.getEncoding();
		return encoding.equals(AudioFormat.Encoding.PCM_SIGNED) || encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED);
	}

	/**
	 * Base of the mixer and its lines: no controls but those a subclass gives, no listeners kept.
	 */
	static abstract class StandInLine implements Line
	{
		boolean open;
		Control[] controls = new Control[0];

		public void open() throws javax.sound.sampled.LineUnavailableException { open = true; }
		public void close() { open = false; }
		public boolean isOpen() { return open; }
		public Control[] getControls() { return controls.clone(); }
		public boolean isControlSupported(Control.Type type)
		{
			for (Control control : controls)
				if (control.getType() == type)
					return true;
			return false;
		}
		public Control getControl(Control.Type type)
		{
			for (Control control : controls)
				if (control.getType() == type)
					return control;
			throw new IllegalArgumentException("Unsupported control type: " + type);
		}
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	static class StandInMixer extends StandInLine implements Mixer
	{
		static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[0], 32, AudioSystem.NOT_SPECIFIED);

		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { SOURCE_INFO }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }

		/**
		 * A SourceDataLine (or a plain DataLine or Line) in PCM formats only.
		 */
		public boolean isLineSupported(Line.Info info)
		{
			if (!info.getLineClass().isAssignableFrom(SourceDataLine.class))
				return false;
			if (info instanceof DataLine.Info)
				for (AudioFormat format : ((DataLine.Info) info).getFormats())
					if (!isPCM(format))
						return false;
			return true;
		}

		public Line getLine(Line.Info info) throws javax.sound.sampled.LineUnavailableException
		{
			if (!isLineSupported(info))
				throw new IllegalArgumentException("Unsupported line: " + info);
			return new PlaybackLine();
		}

		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("Synchronization is not supported"); }
		public void unsynchronize(Line[] lines) {}
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
	}

	/**
	 * Keeps the time at which the bytes written so far will have played; write() returns once
	 * what is still queued fits the buffer, and drain() once all of it has played.
	 */
	static class PlaybackLine extends StandInLine implements SourceDataLine
	{
		AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
		int bufferSize;
		boolean running;
		long framesWritten;
		long playedUntil;

		PlaybackLine()
		{
			controls = new Control[] { new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {} };
		}

		public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format, bufferSize); }

		public void open() throws javax.sound.sampled.LineUnavailableException { open(format); }

		public void open(AudioFormat format) throws javax.sound.sampled.LineUnavailableException
		{
			open(format, AudioSystem.NOT_SPECIFIED);
		}

		public synchronized void open(AudioFormat format, int bufferSize) throws javax.sound.sampled.LineUnavailableException
		{
			if (!isPCM(format))
				throw new IllegalArgumentException("Not a PCM format: " + format);
			this.format = format;
			int frameSize = format.getFrameSize();
			if (bufferSize <= 0)
				bufferSize = (int) (format.getFrameRate() / 2) * frameSize;
			this.bufferSize = Math.max(frameSize, bufferSize - bufferSize % frameSize);
			this.framesWritten = 0;
			this.playedUntil = System.nanoTime();
			this.open = true;
		}

		public synchronized void close()
		{
			open = false;
			running = false;
			notifyAll();
		}

		long nanosFor(long bytes)
		{
			return (long) (bytes / format.getFrameSize() / format.getFrameRate() * 1e9);
		}

		long queuedNanos()
		{
			return Math.max(0, playedUntil - System.nanoTime());
		}

		int queuedBytes()
		{
			return (int) Math.min(bufferSize, Math.ceil(queuedNanos() / 1e9 * format.getFrameRate()) * format.getFrameSize());
		}

		/**
		 * Waits while the line is open until the given System.nanoTime.
		 */
		synchronized void waitUntil(long time)
		{
			long left;
			while (open && (left = time - System.nanoTime()) > 0)
			{
				try { wait(left / 1000000, (int) (left % 1000000)); }
				catch (InterruptedException ex) { Thread.currentThread().interrupt(); return; }
			}
		}

		public int write(byte[] b, int off, int len)
		{
			long until;
			synchronized (this)
			{
				if (!open)
					return 0;
				len -= len % format.getFrameSize();
				playedUntil = Math.max(playedUntil, System.nanoTime()) + nanosFor(len);
				framesWritten += len / format.getFrameSize();
				until = playedUntil - nanosFor(bufferSize);
			}
			waitUntil(until);
			return len;
		}

		public synchronized void drain() { waitUntil(playedUntil); }

		public synchronized void flush()
		{
			framesWritten -= queuedBytes() / format.getFrameSize();
			playedUntil = System.nanoTime();
			notifyAll();
		}

		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running && queuedNanos() > 0; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public synchronized int available() { return bufferSize - queuedBytes(); }
		public int getFramePosition() { return (int) getLongFramePosition(); }
		public synchronized long getLongFramePosition() { return framesWritten - queuedBytes() / format.getFrameSize(); }
		public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
	}
}
