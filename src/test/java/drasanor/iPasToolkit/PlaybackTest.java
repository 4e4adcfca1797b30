/*
 * Drives MidiPlayer and WaveSyncPlayer through real playback of small files generated in a JUnit
 * temporary folder. sequence builds a MIDI sequence in memory, and midiFile writes it to disk.
 * waveSyncFile writes a stereo 8000 Hz wave file whose second channel carries marker bytes at
 * chosen frames. Recorder and WaveRecorder collect listener callbacks and open a latch on the
 * finished state. Tests await that latch with a timeout, then check the recorded states, beat
 * count and queued events. loadedPlayer gives the shared open, load and enable order for the MIDI
 * tests.
 */
package drasanor.iPasToolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JCheckBox;
import java.awt.event.ActionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MidiPlayer and WaveSyncPlayer playing for real on the sound-card stand-in.
 */
public class PlaybackTest
{
	/**
	 * The General MIDI name list handed to each MidiPlayer. Without a basedir system property, the
	 * path falls back to two folders above the working directory.
	 */
	static final String NAMES = System.getProperty("basedir", "../..") + "/lib/GeneralMidiNames.txt";

	/**
	 * Gives each test a fresh folder for its generated files, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * One second at 120 bpm: a conductor track, then one track a name, four notes each.
	 */
	static Sequence sequence(String... trackNames) throws Exception
	{
		// 480 ticks per quarter note. At the 120 bpm the doc comment gives, the last note-off at
		// tick 920 falls just inside one second.
		Sequence sequence = new Sequence(Sequence.PPQ, 480);
		Track conductor = sequence.createTrack();
		// Type 0x51 is the standard MIDI set-tempo meta event. Placing it at tick 0 on the first
		// track sets the tempo before any note sounds.
		conductor.add(new MidiEvent(new MetaMessage(0x51, new byte[] {0x07, (byte) 0xA1, 0x20}, 3), 0));
		for (int t = 0; t < trackNames.length; t++)
		{
			Track track = sequence.createTrack();
			byte[] name = trackNames[t].getBytes();
			track.add(new MidiEvent(new MetaMessage(3, name, name.length), 0));
			// Track t plays on channel t with program 40, so four names use channels 0 to 3.
			track.add(new MidiEvent(new ShortMessage(ShortMessage.PROGRAM_CHANGE, t, 40, 0), 0));
			for (int n = 0; n < 4; n++)
			{
				// Note n starts at tick n*240 and stops 200 ticks later. For n = 3 the note sounds
				// from tick 720 to 920, and pitches run from 60 to 63.
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, t, 60 + n, 90), n * 240));
				track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, t, 60 + n, 0), n * 240 + 200));
			}
		}
		return sequence;
	}

	/**
	 * Writes a type 1 MIDI file: the conductor plus tracks named Solo, Piano, Benchmark and click.
	 * That makes five tracks in all, which the mute and type assertions index 0 to 4.
	 */
	File midiFile(String name) throws Exception
	{
		File file = new File(folder.getRoot(), name);
		MidiSystem.write(sequence("Solo", "Piano", "Benchmark", "click"), 1, file);
		return file;
	}

	/**
	 * A stereo wave-sync file at 8000 Hz: silence on the first channel, marks[i] on the second at
	 * frames[i].
	 */
	File waveSyncFile(String name, int bits, int length, int[] frames, int[] marks) throws Exception
	{
		// Bytes per frame for two channels: 8 bits gives 2 and 16 bits gives 4. The formula bits /
		// 4 holds only because there are two channels.
		int frameSize = bits / 4;
		byte[] data = new byte[length * frameSize];
		// Each mark goes at byte frames[i] * frameSize + frameSize / 2, the first byte of the
		// second channel's sample. For 8 bits and frame 1000 that is byte 2001. For 16 bits it is
		// the low byte, because the format is little-endian.
		for (int i = 0; i < frames.length; i++)
			data[frames[i] * frameSize + frameSize / 2] = (byte) marks[i];
		// Samples are signed only above 8 bits, which matches the WAVE convention of unsigned
		// 8-bit and signed 16-bit data. The last argument selects little-endian order.
		AudioFormat format = new AudioFormat(8000f, bits, 2, bits > 8, false);
		File file = new File(folder.getRoot(), name);
		// The stream length is counted in frames, so 8000 frames play for one second at this rate.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, length), AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/**
	 * Collects MidiPlayer callbacks. finished opens once STATE_FINISHED arrives, so a test can
	 * wait for the end of playback without polling.
	 */
	static class Recorder implements MidiPlayerListener
	{
		/**
		 * Synchronized so the test thread can read states that another thread adds.
		 */
		List<Integer> states = Collections.synchronizedList(new ArrayList<>());
		List<String> errors = new ArrayList<>();
		/**
		 * Counts restartNeeded calls. The flipping test expects none before play and exactly one
		 * after the accompaniment changes during wave-sync playback.
		 */
		int restarts;
		CountDownLatch finished = new CountDownLatch(1);

		public void error(MidiPlayerEvent e) { errors.add(e.getError()); }
		public void stateChanged(MidiPlayerEvent e)
		{
			states.add(e.getState());
			if (e.getState() == MidiPlayer.STATE_FINISHED)
				finished.countDown();
		}
		public void restartNeeded(MidiPlayerEvent e) { restarts++; }
		public void playerLoaded(MidiPlayerEvent e) {}
	}

	/**
	 * The same role for WaveSyncPlayer: records queued events and states, and opens finished on
	 * FINISHED. Extending the listener class means only these two callbacks need overriding.
	 */
	static class WaveRecorder extends WaveSyncPlayerListener
	{
		List<WaveSyncPlayerEvent> ques = new ArrayList<>();
		List<Integer> states = new ArrayList<>();
		CountDownLatch finished = new CountDownLatch(1);

		public void que(WaveSyncPlayerEvent e) { ques.add(e); }
		public void stateChanged(WaveSyncPlayerEvent e)
		{
			states.add(e.getState());
			if (e.getState() == WaveSyncPlayer.FINISHED)
				finished.countDown();
		}
	}

	/**
	 * The listener is added before open, so the STATE_OPENED that the first test expects is heard.
	 * The sequence is loaded before the accompaniment track is enabled.
	 */
	MidiPlayer loadedPlayer(File midi, Recorder recorder) throws Exception
	{
		MidiPlayer player = new MidiPlayer(NAMES);
		player.addListener(recorder);
		player.open();
		// The second argument is 1 here and 2 in tracksAreTypedByPositionAndName. With 1, track 1
		// is the one muted and track 2 the one heard.
		player.loadPlayer(player.createAmaSequence(midi.getPath(), 1));
		player.setTrackEnabled(AmaSequence.TRACK_ACCOMPANY, true);
		return player;
	}

	@Test
	public void playsMidiToItsEndWithTracksMutedByType() throws Exception
	{
		Recorder recorder = new Recorder();
		MidiPlayer player = loadedPlayer(midiFile("song.mid"), recorder);
		// Mutes are read from the sequencer after loading and before play, so they show the
		// defaults the player applies to each track type.
		Sequencer sequencer = player.getSequencer();
		List<Boolean> mutes = new ArrayList<>();
		for (int i = 0; i < 5; i++)
			mutes.add(sequencer.getTrackMute(i));
		// conductor heard, solo muted, accompaniment on, benchmark and click off by default
		assertEquals(Arrays.asList(false, true, false, true, true), mutes);

		// Two readings 300 ms apart must both be past tick 0 and increasing. This proves the
		// sequencer actually advances rather than only reporting STARTED.
		player.play();
		Thread.sleep(300);
		long first = player.getTickPosition();
		Thread.sleep(300);
		assertTrue(first > 0 && player.getTickPosition() > first);
		// The sequence ends after about one second, so the 10-second wait leaves a wide margin.
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		player.close();
		// Closing after the natural end adds only STATE_CLOSED to the list.
		assertEquals(Arrays.asList(MidiPlayer.STATE_OPENED, MidiPlayer.STATE_STARTED, MidiPlayer.STATE_FINISHED, MidiPlayer.STATE_CLOSED), recorder.states);
		// Program numbers are looked up from 1, so 1 names the first General MIDI instrument.
		assertEquals("Acoustic Grand Piano", player.getGeneralMidiName(1));
	}

	@Test
	public void tracksAreTypedByPositionAndName() throws Exception
	{
		MidiPlayer player = new MidiPlayer(NAMES);
		// Read from the file without opening the player. Track 1 (named Solo) types as
		// accompaniment and track 2 (named Piano) as unused solo, while Benchmark and click are
		// recognised by their names.
		AmaSequence fromFile = player.createAmaSequence(midiFile("song.mid").getPath(), 2);
		int[] types = new int[fromFile.getNumTracks()];
		for (int i = 0; i < types.length; i++)
			types[i] = fromFile.getTrackType(i);
		assertArrayEquals(new int[] {AmaSequence.TRACK_CONDUCTOR, AmaSequence.TRACK_ACCOMPANY, AmaSequence.TRACK_UNUSED_SOLO,
			AmaSequence.TRACK_BENCHMARK, AmaSequence.TRACK_CLICK}, types);
		// No wave-sync file was written in this test, and none is reported.
		assertNull(fromFile.getWaveSyncFile());

		// A sequence built in memory has no file name. The name match ignores case and trailing
		// text, so BENCHMARK take 2 still types as benchmark.
		AmaSequence fromSequence = player.createAmaSequence(sequence("Solo", "BENCHMARK take 2"));
		assertEquals(AmaSequence.TRACK_ACCOMPANY, fromSequence.getTrackType(1));
		assertEquals(AmaSequence.TRACK_BENCHMARK, fromSequence.getTrackType(2));
		assertNull(fromSequence.getWaveSyncFile());
	}

	@Test
	public void setsTheVolumeWhilePlaying() throws Exception
	{
		Recorder recorder = new Recorder();
		MidiPlayer player = loadedPlayer(midiFile("song.mid"), recorder);
		// Volume changes made before and during play must leave the player STARTED and report no
		// error.
		player.setVolume(100);
		player.play();
		player.setVolume(20);
		assertEquals(MidiPlayer.STATE_STARTED, player.getState());
		player.close();
		assertEquals(new ArrayList<String>(), recorder.errors);
	}

	@Test
	public void waveSyncCountsEveryBeatAndQueuesEachEventWithItsValue() throws Exception
	{
		// beats on frames 0, 2000 and 4000; queued events 5 and 9, the second after the last beat
		File wvs = waveSyncFile("beats.wvs", 8, 12000, new int[] {0, 1000, 2000, 4000, 6000}, new int[] {1, 5, 1, 1, 9});
		WaveSyncPlayer player = new WaveSyncPlayer();
		WaveRecorder recorder = new WaveRecorder();
		player.addListener(recorder);
		player.setFileName(wvs.getPath());
		// 12000 frames at 8000 Hz last 1.5 s. Finishing in under 1400 ms would mean the file was
		// not played in real time.
		long start = System.currentTimeMillis();
		player.start();
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 1400);
		assertEquals(Arrays.asList(WaveSyncPlayer.STARTING, WaveSyncPlayer.PLAYING, WaveSyncPlayer.FINISHED), recorder.states);
		// Marks of 1 count as beats and the other values are queued. Frames 0, 2000 and 4000 give
		// 3 beats, and the tick position ends on that count.
		assertEquals(3, player.getTotalBeats());
		assertEquals(3, player.getTickPosition());
		assertEquals(2, recorder.ques.size());
		assertEquals(5, recorder.ques.get(0).getQueValue());
		// Queue times are milliseconds of audio: frame 1000 / 8000 Hz = 125 ms, and frame 6000
		// gives 750 ms.
		assertEquals(125, recorder.ques.get(0).getQueTime());
		assertEquals(9, recorder.ques.get(1).getQueValue());
		assertEquals(750, recorder.ques.get(1).getQueTime());
	}

	@Test
	public void startingAgainWhilePlayingStopsTheFirstPlaybackAndPlaysTheFileAfresh() throws Exception
	{
		// a queued event on frame 0 and a beat half-way through the second
		File wvs = waveSyncFile("again.wvs", 8, 8000, new int[] {0, 4000}, new int[] {7, 1});
		WaveSyncPlayer player = new WaveSyncPlayer();
		WaveRecorder recorder = new WaveRecorder();
		player.addListener(recorder);
		player.setFileName(wvs.getPath());
		player.start();
		// The restart comes after 300 ms, before the beat at frame 4000 (500 ms) is reached.
		Thread.sleep(300);
		long restart = System.currentTimeMillis();
		player.start();
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		// The second playback runs all 8000 frames, one full second, so at least 900 ms pass after
		// the second start.
		assertTrue(System.currentTimeMillis() - restart >= 900);
		// The first playback is reported STOPPED rather than FINISHED, so the latch opens only at
		// the end of the second.
		assertEquals(Arrays.asList(WaveSyncPlayer.STARTING, WaveSyncPlayer.PLAYING, WaveSyncPlayer.STOPPED,
			WaveSyncPlayer.STARTING, WaveSyncPlayer.PLAYING, WaveSyncPlayer.FINISHED), recorder.states);
		// The mark 7 on frame 0 is queued once per playback, two times in all.
		assertEquals(2, recorder.ques.size());
		assertEquals(7, recorder.ques.get(0).getQueValue());
		assertEquals(7, recorder.ques.get(1).getQueValue());
		// Only one beat is counted: the first playback stopped at about 300 ms, before its beat at
		// 500 ms.
		assertEquals(1, player.getTickPosition());
	}

	@Test
	public void aWaveSyncPlaybackThatEndsEndsThePlayerInItsOwnStates() throws Exception
	{
		File midi = midiFile("song.mid");
		// The same base name as song.mid. The flipping test shows that, with this setup, the
		// player uses a wave-sync player. 4000 frames last half a second.
		waveSyncFile("song.wvs", 8, 4000, new int[] {0}, new int[] {1});
		Recorder recorder = new Recorder();
		MidiPlayer player = loadedPlayer(midi, recorder);
		player.play();
		assertTrue(recorder.finished.await(10, TimeUnit.SECONDS));
		assertFalse(player.isPlaying());
		// STATE_STARTED is reported twice. The end of the half-second wave file brings
		// STATE_FINISHED and leaves isPlaying false.
		assertEquals(Arrays.asList(MidiPlayer.STATE_OPENED, MidiPlayer.STATE_STARTED, MidiPlayer.STATE_STARTED, MidiPlayer.STATE_FINISHED), recorder.states);
		player.close();
	}

	@Test
	public void waveSyncFileInAnotherFormatIsReportedAsAnError() throws Exception
	{
		// A 16-bit file. The player reports one error naming the wrong format, followed by the
		// STOPPED state the latch waits on.
		File wvs = waveSyncFile("wide.wvs", 16, 800, new int[0], new int[0]);
		WaveSyncPlayer player = new WaveSyncPlayer();
		List<String> errors = new ArrayList<>();
		CountDownLatch stopped = new CountDownLatch(1);
		player.addListener(new WaveSyncPlayerListener()
			{
			public void error(WaveSyncPlayerEvent e) { errors.add(e.getError()); }
			public void stateChanged(WaveSyncPlayerEvent e)
				{
				if (e.getState() == WaveSyncPlayer.STOPPED)
					stopped.countDown();
				}
			});
		player.setFileName(wvs.getPath());
		player.start();
		assertTrue(stopped.await(5, TimeUnit.SECONDS));
		assertEquals(1, errors.size());
		// The message is passed as the assertion text, so a mismatch shows what was actually
		// reported.
		assertTrue(errors.get(0), errors.get(0).contains("not in the correct format"));
	}

	@Test
	public void flippingAccompanimentWhileTheWaveSyncPlaysAsksForARestart() throws Exception
	{
		File midi = midiFile("song.mid");
		// 16000 frames give two seconds of wave sync, long enough to change a track while it
		// plays.
		waveSyncFile("song.wvs", 8, 16000, new int[] {0}, new int[] {1});
		Recorder recorder = new Recorder();
		MidiPlayer player = loadedPlayer(midi, recorder);
		// Two action events from the Accompaniment check box, off and then on, sent while stopped.
		// Neither asks for a restart.
		JCheckBox accompaniment = new JCheckBox("Accompaniment", false);
		player.getControlListener().actionPerformed(new ActionEvent(accompaniment, ActionEvent.ACTION_PERFORMED, "Accompaniment"));
		accompaniment.setSelected(true);
		player.getControlListener().actionPerformed(new ActionEvent(accompaniment, ActionEvent.ACTION_PERFORMED, "Accompaniment"));
		assertEquals(0, recorder.restarts);

		player.play();
		long waited = 0;
		// Waits up to 50 × 100 ms = 5 s for the wave-sync player to be playing after play returns.
		while (!player.isWaveSyncPlaying() && waited++ < 50)
			Thread.sleep(100);
		assertTrue(player.usingWaveSyncPlayer() && player.isWaveSyncPlaying());
		// the wave file stands in for the MIDI accompaniment, which is muted
		assertEquals(true, player.getSequencer().getTrackMute(2));
		// Disabling accompaniment during wave-sync playback raises exactly one restartNeeded.
		player.setTrackEnabled(AmaSequence.TRACK_ACCOMPANY, false);
		assertEquals(1, recorder.restarts);
		player.stop();
		player.close();
	}
}
