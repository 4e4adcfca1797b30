package drasanor.iPasToolkit;

import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

import drasanor.toolkit.FileUtils;

/**
 * A MIDI sequence whose tracks are typed for MidiPlayer: track 0 is the conductor, the track
 * numbered by the layout is the solo part the student plays, a track named "Benchmark..." or
 * "Click..." (any case) has that type, and every other track is accompaniment.
 */
public class AmaSequence 
   {
   public static int TRACK_CONDUCTOR   = 0;
   public static int TRACK_UNUSED_SOLO = 1;
   public static int TRACK_ACCOMPANY   = 2;
   public static int TRACK_BENCHMARK   = 3;
   public static int TRACK_CLICK       = 4;
   
   private Sequence sequence;
   private int[] trackTypes;
   private float tempoFactor = 1.0f;
   private String waveSyncFile = null;
   
   public AmaSequence(MidiPlayer player, String fileName, int layout) throws Exception
      {
      this(player, MidiSystem.getSequence(new File(fileName)), layout);
      String wvs = FileUtils.replaceSuffix(fileName, "wvs");
      if (new File(wvs).isFile())
         this.waveSyncFile = wvs;
      }
   
   /**
    * A sequence with no solo track.
    */
   public AmaSequence(MidiPlayer player, Sequence sequence)
      {
      this(player, sequence, -1);
      }
   
   private AmaSequence(MidiPlayer player, Sequence sequence, int layout)
      {
      this.sequence = sequence;
      Track[] tracks = sequence.getTracks();
      this.trackTypes = new int[tracks.length];
      for (int i = 0; i < tracks.length; i++)
         {
         String name = trackName(tracks[i]).toUpperCase();
         if (i == 0)
            this.trackTypes[i] = TRACK_CONDUCTOR;
         else if (i == layout)
            this.trackTypes[i] = TRACK_UNUSED_SOLO;
         else if (name.startsWith("BENCHMARK"))
            this.trackTypes[i] = TRACK_BENCHMARK;
         else if (name.startsWith("CLICK"))
            this.trackTypes[i] = TRACK_CLICK;
         else
            this.trackTypes[i] = TRACK_ACCOMPANY;
         }
      }
   
   /**
    * The text of the track's first name meta event (type 3), or "" when it has none.
    */
   private static String trackName(Track track)
      {
      for (int i = 0; i < track.size(); i++)
         {
         MidiEvent event = track.get(i);
         if (event.getMessage() instanceof MetaMessage && ((MetaMessage) event.getMessage()).getType() == 3)
            return new String(((MetaMessage) event.getMessage()).getData()).trim();
         }
      return "";
      }
   
   public Sequence getSequence()
      {
      return this.sequence;
      }
   
   public int getNumTracks()
      {
      return this.trackTypes.length;
      }
   
   public int getTrackType(int track)
      {
      return this.trackTypes[track];
      }
   
   public float getTempoFactor()
      {
      return this.tempoFactor;
      }
   
   /**
    * The .wvs file of the same name beside the MIDI file, or null when there is none.
    */
   public String getWaveSyncFile()
      {
      return this.waveSyncFile;
      }
   }
