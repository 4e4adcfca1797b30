/*
 * Carries one MidiPlayer notification: a type code and a single payload in a shared Object field,
 * built through four factory methods. Each getter checks the type and casts the payload back,
 * returning null or -1 for events of another kind.
 */
package drasanor.iPasToolkit;

import javax.sound.midi.Sequencer;

public class MidiPlayerEvent 
   {
   public static int ERROR           = 1;
   public static int STATE_CHANGED   = 2;
   public static int SEQUENCER_LOADED = 3;
   public static int RESTART_NEEDED = 4;

   /**
    * Stays 0 only for events not made by a factory, where every getter returns its empty value.
    */
   private int type = 0;
   private Object value;
   private MidiPlayer player;
   
   public static MidiPlayerEvent createErrorEvent(MidiPlayer owner, String msg)
      {
      MidiPlayerEvent e = new MidiPlayerEvent();
      e.type = ERROR;
      e.value = msg;
      e.player = owner;
      return e;
      }
   
   public static MidiPlayerEvent createStateChangedEvent(MidiPlayer owner, int state)
      {
      MidiPlayerEvent e = new MidiPlayerEvent();
      e.type = STATE_CHANGED;
      e.value = new Integer(state);
      e.player = owner;
      return e;
      }
   
   public static MidiPlayerEvent createPlayerLoadedEvent(MidiPlayer owner, Sequencer sequencer)
      {
      MidiPlayerEvent e = new MidiPlayerEvent();
      e.type = SEQUENCER_LOADED;
      e.value = sequencer;
      e.player = owner;
      return e;
      }
   
   public static MidiPlayerEvent createRestartNeededEvent(MidiPlayer owner)
      {
      MidiPlayerEvent e = new MidiPlayerEvent();
      e.type = RESTART_NEEDED;
      e.player = owner;
      return e;
      }
   
   public String getError()
      {
      if (this.type == ERROR) return (String) this.value;
      return null;
      }
   
   public int getState()
      {
      // The state is boxed as an Integer by createStateChangedEvent and unboxed here.
      if (this.type == STATE_CHANGED) return ((Integer) this.value).intValue();
      return -1;
      }
   
   public Sequencer getSequencer()
      {
      if (this.type == SEQUENCER_LOADED) return (Sequencer) this.value;
      return null;
      }
   
   public MidiPlayer getPlayer()
      {
      return this.player;
      }
   }
