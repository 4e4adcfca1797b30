/*
 * Carries one notification from a WaveSyncPlayer: an error message, a new state number, or a que
 * time with a byte value. Each static factory method fills a fresh instance and sets its type.
 * Each getter returns its value only when the type matches, so a listener checks the type first. A
 * mismatched getter gives null or -1.
 */
package drasanor.iPasToolkit;

public class WaveSyncPlayerEvent
{
  /**
   * The type codes are distinct bits, though each event holds only one of them.
   */
  public static int ERROR         = 0x0001;
  public static int STATE_CHANGED = 0x0002;
  public static int QUE           = 0x0004;

  private int    eventType = 0;
  /**
   * Holds the message String, the boxed state Integer or the boxed que time Long, depending on
   * eventType.
   */
  private Object payload;
  private Object queValue;
  private WaveSyncPlayer owner;

  public WaveSyncPlayerEvent()
  {
  
  } //end constructor

  public static WaveSyncPlayerEvent createErrorEvent(WaveSyncPlayer owner, String msg)
  {
    WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
    e.eventType = ERROR;
    e.payload   = msg;
    e.owner = owner;
    return e;
  } //end createErrorEvent
  
  public static WaveSyncPlayerEvent createStateChangedEvent(WaveSyncPlayer owner, int state)
  {
    WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
    e.eventType = STATE_CHANGED;
    e.payload   = new Integer(state);
    e.owner = owner;
    return e;
  } //end createStateChangedEvent
  
  public static WaveSyncPlayerEvent createQueEvent(WaveSyncPlayer owner, long time, byte value)
  {
    WaveSyncPlayerEvent e = new WaveSyncPlayerEvent();
    e.eventType = QUE;
    e.payload   = new Long(time);
    e.queValue  = new Byte(value);
    e.owner = owner;
    return e;
  } //end createQueEvent
  
  public WaveSyncPlayer getOwner() { return owner; }
  public String getError() { return eventType == ERROR ? (String) payload : null; }
  /**
   * A -1 from this getter or the que getters means the event has another type, but a real state or
   * que value of -1 reads the same.
   */
  public int    getState() { return eventType == STATE_CHANGED ? ((Integer)payload).intValue() : -1; }
  public long   getQueTime() { return eventType == QUE ? ((Long)payload).longValue() : -1; }
  public byte   getQueValue() { return eventType == QUE ? ((Byte)queValue).byteValue() : -1; }
} //end class WaveSyncPlayerEvent
