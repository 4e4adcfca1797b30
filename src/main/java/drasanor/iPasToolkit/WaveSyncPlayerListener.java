package drasanor.iPasToolkit;

/**
 * Receives what a WaveSyncPlayer reports. The bodies are empty, so a listener overrides only what
 * it needs.
 */
public class WaveSyncPlayerListener 
   {
   public void error(WaveSyncPlayerEvent e) {}
   
   public void stateChanged(WaveSyncPlayerEvent e) {}
   
   public void que(WaveSyncPlayerEvent e) {}
   }
