/*
 * Plays a MIDI file with the toolkit's MidiPlayer and prints what the player reports.
 * After the build, from the repository root:
 *    java -cp target/classes examples/PlayMidi.java song.mid [solo track, 1 by default]
 * With song.wvs beside song.mid, the accompaniment plays from that wave-sync file, the
 * position printed is its beat count, and the wave-sync player's playing, stopping and finishing
 * come through as the player's own states. It stops when the player reports that it finished, or
 * an error.
 */
import java.awt.event.ActionEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JCheckBox;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiPlayer;
import drasanor.iPasToolkit.MidiPlayerEvent;
import drasanor.iPasToolkit.MidiPlayerListener;

public class PlayMidi
   {
   static final String[] STATES = {"closed", "opened", "started", "stopped", "finished"};
   static final String[] TRACK_TYPES = {"conductor", "solo (not played)", "accompaniment", "benchmark", "click"};

   public static void main(String[] args) throws Exception
      {
      CountDownLatch finished = new CountDownLatch(1);
      MidiPlayer player = new MidiPlayer("lib/GeneralMidiNames.txt");
      player.addListener(new MidiPlayerListener()
         {
         public void error(MidiPlayerEvent e)
            {
            System.out.println("error: " + e.getError());
            finished.countDown();
            }
         public void stateChanged(MidiPlayerEvent e)
            {
            System.out.println("state " + e.getState() + ": " + STATES[e.getState()]);
            if (e.getState() == MidiPlayer.STATE_FINISHED)
               finished.countDown();
            }
         public void restartNeeded(MidiPlayerEvent e) { System.out.println("restart needed"); }
         public void playerLoaded(MidiPlayerEvent e) { System.out.println("player loaded"); }
         });

      AmaSequence sequence = player.createAmaSequence(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 1);
      Track[] tracks = sequence.getSequence().getTracks();
      for (int i = 0; i < tracks.length; i++)
         System.out.println("track " + i + ": " + TRACK_TYPES[sequence.getTrackType(i)] + ", " + player.getGeneralMidiName(program(tracks[i])));
      System.out.println("wave-sync file: " + sequence.getWaveSyncFile());

      player.open();
      player.loadPlayer(sequence);
      // every optional track starts muted
      player.setTrackEnabled(AmaSequence.TRACK_ACCOMPANY, true);
      player.play();

      JCheckBox accompaniment = new JCheckBox("Accompaniment", true);
      for (int step = 0; finished.getCount() > 0; step++)
         {
         System.out.println((player.isWaveSyncPlaying() ? "beats: " : "tick: ") + player.getTickPosition());
         if (step == 3 || step == 4)
            {
            accompaniment.setSelected(step == 4);
            System.out.println("accompaniment " + (step == 4 ? "on" : "off"));
            player.getControlListener().actionPerformed(new ActionEvent(accompaniment, ActionEvent.ACTION_PERFORMED, "Accompaniment"));
            }
         finished.await(100, TimeUnit.MILLISECONDS);
         }
      player.close();
      System.exit(0);
      }

   /**
    * The track's first program change, counted from 1 as the names file counts; 0 when it has none.
    */
   static int program(Track track)
      {
      for (int i = 0; i < track.size(); i++)
         if (track.get(i).getMessage() instanceof ShortMessage)
            {
            ShortMessage message = (ShortMessage) track.get(i).getMessage();
            if (message.getCommand() == ShortMessage.PROGRAM_CHANGE)
               return message.getData1() + 1;
            }
      return 0;
      }
   }
