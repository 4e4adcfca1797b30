/*
 * Plays a MIDI sequence through a sequencer and synthesizer, muting each track by its AmaSequence
 * type. When a wave sync file is set and accompaniment is the only optional track enabled, a
 * WaveSyncPlayer plays in place of the sequencer. loadPlayer stores the sequence and derives
 * mutes, tick rate and wave file, and open() must wire sequencer to synthesizer before play()
 * makes a sound. play, stop and finish drive both players and report states to listeners. The
 * accompany, click and benchmark flags are shared by updateTrackMutes, usingWaveSyncPlayer and
 * setTrackEnabled, and meta events update track and instrument names and detect the end of the
 * sequence.
 */
package drasanor.iPasToolkit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MIDI player class incorporating custom track muting, beat queues,
 * wave sync player, etc.
 */
public class MidiPlayer 
   {
   public static int STATE_CLOSED   = 0;
   public static int STATE_OPENED   = 1;
   public static int STATE_STARTED  = 2;
   public static int STATE_STOPPED  = 3;
   public static int STATE_FINISHED = 4;
   
   private Sequencer sequencer;
   private Synthesizer synthesizer;
   private String[] generalMidiNames;
   /**
    * -1 matches none of the STATE_ constants, so getState returns -1 until the first setState.
    */
   private int state = -1;
   private String trackName = "";
   private String instrumentName = "";
   /**
    * Holds MidiPlayerListener objects, called in insertion order by the fire methods.
    */
   private Vector listeners = new Vector();
   private AmaSequence amaSequence = null;
   private boolean benchmarkEnabled = false;
   private boolean accompanyEnabled = false;
   private boolean clickEnabled = false;
   /**
    * The same number goes to MIDI controller 7 on every channel and, as a percent, to the wave
    * player's gain.
    */
   private int volume = 64;
   /**
    * Stays 0.0 until a sequence is loaded and updateTicksPerMSec runs.
    */
   private double ticksPerMSec = 0.0;
   private WaveSyncPlayer waveSyncPlayer = new WaveSyncPlayer();
   private boolean waveSyncAllowed = true;
   
   public MidiPlayer(String paramFilePath) throws Exception
      {
      // Passing false gives a sequencer not connected to any default device; open() connects it to
      // this.synthesizer.
      this.sequencer = MidiSystem.getSequencer(false);
      this.synthesizer = MidiSystem.getSynthesizer();
      // A missing or unreadable names file makes the constructor throw, so no player exists
      // without a name table.
      loadMidiNames(paramFilePath);
      this.sequencer.addMetaEventListener(new MetaEventListener()
         {
         public void meta(MetaMessage meta)
            {
            handleMetaMessage(meta);
            }
         });
      // Wave states become this player's own: PLAYING is STATE_STARTED, and when the wave player
      // stops or finishes, so does this player. STARTING has no match and is not passed on.
      this.waveSyncPlayer.addListener(new WaveSyncPlayerListener()
         {
         public void error(WaveSyncPlayerEvent e)
            {
            fireError("WaveSyncPlayer Error\n" + e.getError());
            }
         public void stateChanged(WaveSyncPlayerEvent e)
            {
            if (e.getState() == WaveSyncPlayer.PLAYING) setState(STATE_STARTED);
            if (e.getState() == WaveSyncPlayer.STOPPED) setState(STATE_STOPPED);
            if (e.getState() == WaveSyncPlayer.FINISHED) setState(STATE_FINISHED);
            }
         });
      }
   
   public AmaSequence createAmaSequence(String fileName, int layout) throws Exception
      {
      return new AmaSequence(this, fileName, layout);
      }
   
   public AmaSequence createAmaSequence(Sequence sequence)
      {
      return new AmaSequence(this, sequence);
      }
   
   /**
    * The error is both reported to listeners and rethrown, so loadPlayer's catch also sees it.
    */
   public void setWaveSyncFile(String fileName) throws Exception
      {
      try { this.waveSyncPlayer.setFileName(fileName); }
      catch (Exception ex)
         {
         fireError("Error loading WaveSync file.\n" + ex.getMessage());
         throw ex;
         }
      }
   
   /**
    * Index 0 is "Undefined" and file lines fill 1 to 128, each with its first four characters
    * dropped ("abcdName" becomes "Name"); later lines are ignored, missing ones stay null, and a
    * line shorter than four characters throws.
    */
   private void loadMidiNames(String filePath) throws Exception
      {
      URL url = new URL("file:" + filePath);
      InputStream stream = url.openStream();
      try
         {
         BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
         this.generalMidiNames = new String[129];
         String str;
         this.generalMidiNames[0] = "Undefined";
         int j = 1;
         while ((str = reader.readLine()) != null && j < 129)
            this.generalMidiNames[j++] = str.substring(4);
         }
      finally { stream.close(); }
      }
   
   private void handleMetaMessage(MetaMessage meta)
      {
      int type = meta.getType();
      byte[] data = meta.getData();
      // Type 47 is the MIDI end-of-track meta event; it only counts as finished while this player
      // thinks it is playing and the sequencer has actually stopped.
      if (type == 47 && this.isPlaying() && !this.sequencer.isRunning())
         this.setState(STATE_FINISHED);

      // Types 3 and 4 are the track-name and instrument-name meta events; the bytes are decoded
      // with the platform default charset.
      if (type == 3) { this.trackName = new String(data); }
      if (type == 4) { this.instrumentName = new String(data); }
      }
   
   private void setState(int newState)
      {
      this.state = newState;
      this.fireStateChanged(newState);
      }
   
   public boolean canUseWaveSyncPlayer()
      {
      return this.waveSyncAllowed && this.waveSyncPlayer.getFileName() != null;
      }
   
   public boolean usingWaveSyncPlayer()
      {
      // The wave file substitutes for MIDI accompaniment only when accompaniment is on and both
      // benchmark and click are off.
      return this.canUseWaveSyncPlayer() && !this.benchmarkEnabled && !this.clickEnabled && this.accompanyEnabled;
      }
   
   /**
    * Builds one flag per track and mutes the rest; e.g. with wave sync in use, accompaniment
    * tracks are muted so the recording supplies them. Conductor tracks are always heard, and a
    * type matching no branch stays false and is muted.
    */
   private synchronized void updateTrackMutes()
      {
      if (this.amaSequence == null) return;
      boolean playMidiAccompany = this.accompanyEnabled;
      if (this.usingWaveSyncPlayer()) playMidiAccompany = false;
      int len = amaSequence.getNumTracks();
      boolean[] enabledTracks = new boolean[len];
      for (int i = 0; i < len; i++)
         {
         int type = amaSequence.getTrackType(i);
         if (type == AmaSequence.TRACK_CONDUCTOR)
            enabledTracks[i] = true;
         else if (type == AmaSequence.TRACK_UNUSED_SOLO)
            enabledTracks[i] = false;
         else if (type == AmaSequence.TRACK_ACCOMPANY)
            enabledTracks[i] = playMidiAccompany;
         else if (type == AmaSequence.TRACK_BENCHMARK)
            enabledTracks[i] = this.benchmarkEnabled;
         else if (type == AmaSequence.TRACK_CLICK)
            enabledTracks[i] = this.clickEnabled;
         }
      for (int i = 0; i < enabledTracks.length; i++)
         this.sequencer.setTrackMute(i, !enabledTracks[i]);
      }
   
   private synchronized void applyVolume()
      {
      // While the wave player is playing, only its gain changes and the MIDI channels keep their
      // last volume.
      if (this.waveSyncPlayer.isPlaying())
         {
         this.waveSyncPlayer.setVolume(this.volume);
         return;
         }
      MidiChannel[] channels = this.synthesizer.getChannels();
      for (int i = 0; i < channels.length; i++)
         {
         // Controller 7 is MIDI channel volume; if the synthesizer does not keep the value,
         // channel pressure gets it instead.
         channels[i].controlChange(7, volume);
         if (channels[i].getController(7) != volume)
            channels[i].setChannelPressure(volume);
         }
      }
   
   public void open()
      {
      // Calling open() again on an already open sequencer does nothing and fires no state.
      if (this.sequencer.isOpen()) return;
      try
         {
         this.synthesizer.open();
         this.sequencer.open();
         // Without this link the unconnected sequencer would send its events nowhere and nothing
         // would sound.
         this.sequencer.getTransmitter().setReceiver(this.synthesizer.getReceiver());
         this.setState(STATE_OPENED); 
         }
      catch (Exception e)
         { 
         fireError("Unable to open MIDI Player.");
         e.printStackTrace(); 
         }
      }
   
   public void close()
      {
      this.sequencer.close();
      this.synthesizer.close();
      this.setState(STATE_CLOSED);
      }
   
   /**
    * Always restarts from tick 0 after stopping whichever player is running, then starts either
    * the wave player or the sequencer, never both.
    */
   public void play()
      {
      if (this.sequencer.isRunning()) this.sequencer.stop();
      if (this.waveSyncPlayer.isPlaying()) this.waveSyncPlayer.stop();
      this.sequencer.setTickPosition(0);
      if (this.usingWaveSyncPlayer())
         {
         this.waveSyncPlayer.start();
         }
      else
         {
         this.sequencer.start();
         }
      // Mutes and volume are applied after starting; in wave mode STATE_STARTED is fired here and
      // again when the wave player reports PLAYING.
      this.updateTrackMutes();
      this.applyVolume();
      this.setState(STATE_STARTED);
      }
   
   public void stop()
      {
      if (this.sequencer.isRunning()) this.sequencer.stop();
      if (this.waveSyncPlayer.isPlaying()) this.waveSyncPlayer.stop();
      this.setState(STATE_STOPPED);
      }
   
   public void finish()
      {
      if (this.sequencer.isRunning()) this.sequencer.stop();
      if (this.waveSyncPlayer.isPlaying()) this.waveSyncPlayer.stop();
      this.setState(STATE_FINISHED);
      }
   
   public int getState()
      {
      return this.state;
      }
   
   public boolean isPlaying()
      {
      // A running wave player counts as playing regardless of this.state.
      if (this.waveSyncPlayer.isPlaying()) return true;
      return this.state == STATE_STARTED;
      }
   
   public boolean isWaveSyncPlaying()
      {
      return (this.waveSyncPlayer == null) ? false : this.waveSyncPlayer.isPlaying();
      }
   
   /**
    * In wave mode the value is the wave player's beat count rather than MIDI ticks; when nothing
    * plays it is 0.
    */
   public long getTickPosition()
      {
      if (this.isWaveSyncPlaying()) return this.waveSyncPlayer.getTickPosition();
      if (this.isPlaying()) return this.sequencer.getTickPosition();
      return 0;
      }
   
   /**
    * E.g. resolution 480 and 120 BPM give 57600 ticks per minute, 960 per second, 0.96 per
    * millisecond.
    */
   private void updateTicksPerMSec()
      {
      if (this.amaSequence == null) return;
      double ticksPerBeat = this.amaSequence.getSequence().getResolution();
      float beatsPerMinute = this.getCurrentTempoBpm();
      double ticksPerMinute = ticksPerBeat * beatsPerMinute;
      double ticksPerSec = ticksPerMinute / 60;
      this.ticksPerMSec = ticksPerSec / 1000;
      }
   
   private float getCurrentTempoBpm()
      {
      // The effective tempo is the sequence tempo scaled by the tempo factor, so 120 BPM at factor
      // 0.5 gives 60.
      return this.sequencer.getTempoInBPM() * this.sequencer.getTempoFactor();
      }
   
   /**
    * The sequence is set before the tempo factor and mutes, which index the sequencer's tracks. A
    * failing step skips the later ones, yet playerLoaded is always fired.
    */
   public void loadPlayer(AmaSequence sequence)
      {
      try
         {
         this.amaSequence = sequence;
         this.sequencer.setSequence(sequence.getSequence());
         this.sequencer.setTempoFactor(sequence.getTempoFactor());
         this.updateTrackMutes();
         this.updateTicksPerMSec();
         this.setWaveSyncFile(sequence.getWaveSyncFile());
         }
      catch (Exception e)
         { 
         this.fireError("Unable to load MIDI Player.\nError:" + e.getMessage());
         e.printStackTrace(); 
         }
      this.firePlayerLoaded(this.sequencer);
      }
   
   public Sequencer getSequencer()
      {
      return this.sequencer;
      }
   
   public AmaSequence getSequence()
      {
      return this.amaSequence;
      }
   
   public double getTicksPerMSec()
      {
      return this.ticksPerMSec;
      }
   
   public void setTempoFactor(float tempoFactor)
      {
      this.sequencer.setTempoFactor(tempoFactor);
      this.updateTicksPerMSec();
      }
   
   public String getGeneralMidiName(int program)
      {
      // Out-of-range programs give null rather than throwing.
      if (program < 0 | program >= this.generalMidiNames.length) return null;
      return this.generalMidiNames[program];
      }
   
   /**
    * Stores the flag for accompany, click or benchmark, then re-applies mutes; other types only
    * re-apply mutes.
    */
   public void setTrackEnabled(int trackType, boolean enabled)
      {
      boolean wasPlayAccompany = this.accompanyEnabled;
      if (trackType == AmaSequence.TRACK_ACCOMPANY) 
         this.accompanyEnabled = enabled;
      if (trackType == AmaSequence.TRACK_CLICK) 
         this.clickEnabled = enabled;
      if (trackType == AmaSequence.TRACK_BENCHMARK) 
         this.benchmarkEnabled = enabled;
      this.updateTrackMutes();
      // Toggling accompaniment while a wave file is usable changes which player should run, which
      // only play() chooses, so listeners are asked to restart.
      if (this.isPlaying() && this.canUseWaveSyncPlayer() && this.accompanyEnabled != wasPlayAccompany)
         this.fireRestartNeeded();
      }
   
   public boolean isTrackEnabled(int trackType)
      {
      if (trackType == AmaSequence.TRACK_ACCOMPANY) return this.accompanyEnabled;
      if (trackType == AmaSequence.TRACK_CLICK)     return this.clickEnabled;
      if (trackType == AmaSequence.TRACK_BENCHMARK) return this.benchmarkEnabled;
      if (trackType == AmaSequence.TRACK_CONDUCTOR) return true;
      // Unused solo tracks and unknown types report false.
      return false;
      }
   
   public void setVolume(int newVolume)
      {
      this.volume = newVolume;
      this.applyVolume();
      }
   
   public ActionListener getControlListener()
      {
      return new ActionListener()
         {
         public void actionPerformed(ActionEvent e)
            {
            // Matches the action command's prefix case-insensitively and expects the event source
            // to be a JCheckBox.
            if (e.getActionCommand().toUpperCase().startsWith("BENCHMARK"))
               MidiPlayer.this.setTrackEnabled(AmaSequence.TRACK_BENCHMARK, ((JCheckBox) e.getSource()).isSelected());
            if (e.getActionCommand().toUpperCase().startsWith("ACCOMPANIMENT"))
               MidiPlayer.this.setTrackEnabled(AmaSequence.TRACK_ACCOMPANY, ((JCheckBox) e.getSource()).isSelected());
            if (e.getActionCommand().toUpperCase().startsWith("CLICKS"))
               MidiPlayer.this.setTrackEnabled(AmaSequence.TRACK_CLICK, ((JCheckBox) e.getSource()).isSelected());
            }
         };
      }
   
   public ChangeListener getVolumeListener()
      {
      return new ChangeListener()
         {
         public void stateChanged(ChangeEvent e)
            {
            MidiPlayer.this.setVolume(((JSlider) e.getSource()).getValue());
            }
         };
      }
   
   /**
    * Returns true when MidiSystem can read the file as a soundbank, false on an I/O or
    * invalid-data error.
    */
   public boolean setSoundBand(String filePath)
      {          
      try
         {
         File file = new File(filePath);
         MidiSystem.getSoundbank(file);
         return true;
         }  
      catch(IOException ex) { return false; }
      catch(InvalidMidiDataException ex) { return false; }
      }
      
           
   /**
    * Listeners run on the calling thread, which may be a sequencer or wave player thread rather
    * than the UI thread.
    */
   private void fireError(String msg)
      {
      MidiPlayerEvent e = MidiPlayerEvent.createErrorEvent(this, msg);
      for (int i = 0; i < this.listeners.size(); i++)
         ((MidiPlayerListener) this.listeners.elementAt(i)).error(e);
      }
      
   private void fireStateChanged(int newState)
      {
      MidiPlayerEvent e = MidiPlayerEvent.createStateChangedEvent(this, newState);
      for (int i = 0; i < this.listeners.size(); i++)
         ((MidiPlayerListener) this.listeners.elementAt(i)).stateChanged(e);
      }
      
   private void fireRestartNeeded()
      {
      MidiPlayerEvent e = MidiPlayerEvent.createRestartNeededEvent(this);
      for (int i = 0; i < this.listeners.size(); i++)
         ((MidiPlayerListener) this.listeners.elementAt(i)).restartNeeded(e);
      }
   
   private void firePlayerLoaded(Sequencer sequencer)
      {
      MidiPlayerEvent e = MidiPlayerEvent.createPlayerLoadedEvent(this, sequencer);
      for (int i = 0; i < this.listeners.size(); i++)
         ((MidiPlayerListener) this.listeners.elementAt(i)).playerLoaded(e);
      }
   
   public synchronized void addListener(MidiPlayerListener listener)
      {
      this.listeners.addElement(listener);
      }
   
   public synchronized void removeListener(MidiPlayerListener listener)
      {
      this.listeners.removeElement(listener);
      }
   }
