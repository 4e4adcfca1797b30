/*
 * Plays an 8-bit two-channel wave file on its own thread, using the first channel as audio and the
 * second as sync data. openLine scans the whole file once to mark beat frames and queued-event
 * frames, then reopens it for playback. run() streams audio to a line and fires que events for
 * marked frames whose time has passed since the wall-clock startTime. getTickPosition counts beats
 * incrementally using scan indexes that run() resets. start and stop manage the thread, and states
 * go STARTING, PLAYING, then FINISHED at end of file or STOPPED otherwise.
 */
package drasanor.iPasToolkit;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import drasanor.toolkit.FileUtils;

public class WaveSyncPlayer implements Runnable
   {
   public static int LATENCY = 280;
   /**
    * Even, so each read holds whole two-byte frames (514 of them).
    */
   private static int bufferSize = 1028;
   public static int STARTING = 1;
   public static int PLAYING = 2;
   public static int STOPPED = 3;
   public static int FINISHED = 4;
   private int state = STOPPED;
   private Thread thread;
   private String fileName = null;
   private AudioInputStream audioInputStream;
   private SourceDataLine line;
   private byte[] buffer;
   private Vector listeners = new Vector();
   /**
    * Bit i is set when frame i's sync byte is 1; filled once by scanFile.
    */
   private BitSet beatBits = null;
   private double framesPerMs;
   private long startTime = 0;
   private int beatCount = 0;
   private int beatScanIndex = 0;
   private int queueScanIndex = 0;
   private int queueValueIndex = 0;
   private BitSet queueBits = null;
   /**
    * Queued sync values in frame order; queueValueIndex advances in step with the set bits of
    * queueBits.
    */
   private byte[] queueValues;
   
   private void setState(int newState)
      {
      this.state = newState;
      this.fireStateChanged(newState);
      }
   
   private boolean hasStream()
      {
      return this.audioInputStream != null;
      }
   
   private void scanFile() throws Exception
      {
		long size = this.audioInputStream.getFrameLength();
      this.beatBits = new BitSet((int) size);
      this.queueBits = new BitSet((int) size);
      Vector queue = new Vector();
		int bytesRead = 0;
      int frameCount = 0;
      // the second channel carries sync data: 1 marks a beat, larger values are queued events
      while ((bytesRead = this.audioInputStream.read(this.buffer, 0, this.buffer.length)) != -1)
         for (int i = 1; i < bytesRead; i += 2)	
            {
            // Bytes are signed, so sync values 128 to 255 read as negative and mark neither a beat
            // nor a queued event.
            if (this.buffer[i] == 1)
               this.beatBits.set(frameCount, true);
            if (this.buffer[i] > 1)
               {
               this.queueBits.set(frameCount, true);
               queue.add(new Byte(this.buffer[i]));
               }
            frameCount += 1;
            }
      this.queueValues = new byte[queue.size()];
      for (int i = 0; i < this.queueValues.length; i++)
         this.queueValues[i] = ((Byte) queue.elementAt(i)).byteValue();
      }
   
   private AudioFormat openFile(String fileName) throws Exception
      {
      File soundFile = new File(fileName);
      this.audioInputStream = AudioSystem.getAudioInputStream(soundFile);
      long size = this.audioInputStream.getFrameLength();
      if (size > Integer.MAX_VALUE)
         throw new Exception("The Wave Sync file is too big for the WaveSyncPlayer to handle.");
		AudioFormat audioFormat = this.audioInputStream.getFormat();
      if (audioFormat.getChannels() != 2  |
		    audioFormat.getSampleSizeInBits() != 8) 
         throw new Exception("The Wave Sync file is not in the correct format (8 bit, 2 channel).");
      
      // E.g. a 22050 Hz file gives 22.05 frames per millisecond.
      this.framesPerMs = audioFormat.getSampleRate() / 1000.0;
      this.scanFile();
      // The scan consumes the stream, so it is closed and reopened to play from the start.
      this.audioInputStream.close();
      
      this.audioInputStream = AudioSystem.getAudioInputStream(soundFile);
      return audioFormat;	
      }
   
   private void openLine() throws Exception
      {
      // An already open stream is reused without rescanning.
      if (this.hasStream()) return;
      this.buffer = new byte[bufferSize];
		AudioFormat audioFormat = this.openFile(this.fileName);
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
	 	this.line = (SourceDataLine) AudioSystem.getLine(info);	
      this.line.open(audioFormat);
      this.line.start();
      }
   
   private void closeLine()
      {
		if (!this.hasStream()) return;
		try { this.audioInputStream.close(); }
		catch (IOException ex) { this.fireError(ex.getMessage()); }
		this.audioInputStream = null;
		if (this.line != null) this.line.close();
		this.line = null;
      }
   
   private int frameIndex(double time)
      {
      // E.g. 1000 ms at 22.05 frames per ms gives frame 22050; timeForIndex reverses this,
      // truncating to whole milliseconds.
      return (int) (time * this.framesPerMs);
      }
   
   private long timeForIndex(int index)
      {
      return (long) (index / this.framesPerMs);
      }
   
	public void run()
	   {
      this.setState(STARTING);
 		int bytesRead = 0;
		try
         {
         this.openLine();
         this.beatCount = 0;
         this.beatScanIndex = 0;
         this.queueScanIndex = 0;
         this.queueValueIndex = 0;
         // Beat and event positions come from elapsed wall-clock time since this moment, not from
         // the line's own position.
         this.startTime = System.currentTimeMillis();
         this.setState(PLAYING);
         // stop() sets thread to null, which ends the loop after the current write.
         while (this.thread != null)
            {
            if ((bytesRead = this.audioInputStream.read(this.buffer, 0, this.buffer.length)) != -1)
               {
               // only the first channel is audio; play it on both sides
               byte[] audioBuf = new byte[bytesRead];
               for (int i = 0; i < bytesRead; i += 2)
                  {
                  audioBuf[i] = this.buffer[i];
                  audioBuf[i + 1] =  this.buffer[i];
                  }
               this.line.write(audioBuf, 0, audioBuf.length);
               this.sendQueuedEvents();
               }
            if (bytesRead == -1) 
               {
               // At end of file, drain waits until the line has played the buffered audio.
               this.line.drain();
               break;
               }
            }
	 		}
		catch (Exception ex) { this.fireError(ex.getMessage()); }
		// An early stop or error discards audio still buffered; bytesRead stays 0 if the error
		// came before the first read, giving STOPPED.
		if (bytesRead != -1 && this.line != null)
         this.line.flush();
      this.closeLine();
		if (bytesRead == -1) 
			this.setState(FINISHED);
		else
			this.setState(STOPPED);
	   }
   
   private void sendQueuedEvents()
      {
      if (this.queueValues.length == 0) return;
      long time = System.currentTimeMillis() - this.startTime;
      // The +1 includes the current frame; e.g. 100 ms at 22.05 scans frames below 2206. The cap
      // is one past the last set bit.
      int index = Math.min(this.frameIndex(time) + 1, this.queueBits.length());
      for (int i = this.queueScanIndex; i < index; i++)
         if (this.queueBits.get(i))
            this.fireQue(this.timeForIndex(i), this.queueValues[this.queueValueIndex++]);
      this.queueScanIndex = index;
      }
   
   /**
    * Incremental: only frames from beatScanIndex on are scanned, and the returned count is cumulative
    * since run() reset it.
    */
   private int countBeats(double time)
      {
      int index = Math.min(this.frameIndex(time) + 1, this.beatBits.length());
      for (int i = this.beatScanIndex; i < index; i++)
         if (this.beatBits.get(i))
            this.beatCount += 1;
      this.beatScanIndex = index;
      return this.beatCount;
      }
   
   public long getTickPosition()
      {
      // Counts beats whose frame time has passed since playback began.
      return this.countBeats(System.currentTimeMillis() - this.startTime);
      }
   
	public boolean isPlaying()
	   {
		// Both are needed because stop() clears thread before run() sets the final state.
		return this.state == PLAYING && this.thread != null;
		}
   
	public synchronized void start()
	   {
		// A running thread is first stopped and joined, so two playback threads never share the
		// stream.
		if (this.thread != null) this.stop();
		this.thread = new Thread(this);
		this.thread.setName("WaveSyncPlayer");
		this.thread.start();			
		}
   
	public synchronized void stop()
	   { 
		// Signals the playback thread and waits until run() has closed the stream and line, so a
		// following start() opens them afresh. Called from the playback thread (a listener), it only
		// signals.
		Thread playing = this.thread;
		this.thread = null; 
		if (playing != null && playing != Thread.currentThread())
		   try { playing.join(); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); }
		}
   
   /**
    * Only records the name, adding the "wvs" suffix when missing; the file is opened and scanned
    * when playback starts.
    */
   public synchronized void setFileName(String fileName) throws Exception
      {
      if (fileName == null)
         {
         this.fileName = null;
         return;
         }
      if (!FileUtils.hasSuffix(fileName, "wvs"))
         fileName = FileUtils.appendSuffix(fileName, "wvs");
      this.fileName = fileName;
      }
   
   public String getFileName()
      {
      return this.fileName;
      }
   
   public int getTotalBeats()
      {
      // Before any file has been scanned there are no beats.
      if (this.beatBits == null) return 0;
      int len = this.beatBits.length();
      int count = 0;
      for (int i = 0; i < len; i++)
        if (this.beatBits.get(i)) count += 1;
      return count;
      }
   
   public void setVolume(int percent)
      {
      SourceDataLine line = this.line;
      if (line == null) return;
      FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
      if (control != null)
         {
         float value = (float) percent / 100;
         // Percent becomes decibels as 20·log10(percent/100): 100 gives 0 dB, 50 about -6 dB, and
         // 0 is treated as 0.0001, giving -80 dB.
         float dB = (float) (Math.log(value == 0.0 ? 0.0001 : value) / Math.log(10.0) * 20.0);
         control.setValue(dB);
         }
      }
      
   /**
    * Listeners run on the calling thread; errors, state changes and queued events raised in run()
    * arrive on the playback thread.
    */
   private void fireError(String msg)
      {
      WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createErrorEvent(this, msg);
      for (int i = 0; i < this.listeners.size(); i++)
         ((WaveSyncPlayerListener) this.listeners.elementAt(i)).error(e);
      }
      
   private void fireStateChanged(int newState)
      {
      WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createStateChangedEvent(this, newState);
      for (int i = 0; i < this.listeners.size(); i++)
         ((WaveSyncPlayerListener) this.listeners.elementAt(i)).stateChanged(e);
      }
   
   private void fireQue(long time, byte value)
      {
      WaveSyncPlayerEvent e = WaveSyncPlayerEvent.createQueEvent(this, time, value);
      for (int i = 0; i < this.listeners.size(); i++)
         ((WaveSyncPlayerListener) this.listeners.elementAt(i)).que(e);
      }
   
   public synchronized void addListener(WaveSyncPlayerListener listener)
      {
      this.listeners.addElement(listener);
      }
   
   public synchronized void removeListener(WaveSyncPlayerListener listener)
      {
      this.listeners.removeElement(listener);
      }
   }
