package drasanor.toolkit;

import java.awt.Dialog;
import java.awt.Frame;

public class Utils
  {
  /**
   * Centres the dialog over the frame, or over the screen when the frame is null or not shown.
   */
  public static void centerDialog(Frame frame, Dialog dialog)
    {
    dialog.setLocationRelativeTo(frame);
    }
  }
