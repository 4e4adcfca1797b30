/*
 * Four callbacks, each taking a MidiPlayerEvent; an implementer must define all four, since an
 * interface supplies no empty bodies.
 */
package drasanor.iPasToolkit;

/**
 * Receives what a MidiPlayer reports.
 */
public interface MidiPlayerListener 
   {
   public void error(MidiPlayerEvent e);
   
   public void stateChanged(MidiPlayerEvent e);
   
   public void restartNeeded(MidiPlayerEvent e);
   
   public void playerLoaded(MidiPlayerEvent e);
   }
