/*
 * Maps clef and key names to integer codes and back, using packed name strings where every entry
 * has a fixed width and a trailing comma. An entry's index is its character offset divided by the
 * entry width. Parsing pads or cuts the input to that width and searches without regard to case.
 * It falls back to 0 (treble clef or C) when no entry matches.
 */
package drasanor.pyMusicTools;

import java.util.Vector;

public class MusicConstants {
  public static int CLEF_TREBLE = 0;
  public static int CLEF_ALTO = 1;
  public static int CLEF_TENOR = 2;
  public static int CLEF_BASS = 3;
  public static int TOTAL_CLEFS = 4;
  
  /**
   * Each entry is 7 characters: six name characters padded with dots, then a comma. Entry order
   * must match the CLEF_ constants.
   */
  private static String clefNames = //6 chars each, comma terminated
    "Treble,"+
    "Alto..,"+
    "Tenor.,"+
    "Bass..,"+
    "";
  
  public static int KEY_C = 0;
  public static int KEY_CSharp = 1;
  public static int KEY_Db = 2;
  public static int KEY_D = 3;
  public static int KEY_Eb = 4;
  public static int KEY_E = 5;
  public static int KEY_F = 6;
  public static int KEY_FSharp = 7;
  public static int KEY_Gb = 8;
  public static int KEY_G = 9;
  public static int KEY_Ab = 10;
  public static int KEY_A = 11;
  public static int KEY_Bb = 12;
  public static int KEY_B = 13;
  public static int KEY_Cb = 14;
  public static int KEY_SolFeg = 15;
  public static int TOTAL_KEYS = 16;
  
  /**
   * Each entry is 3 characters and their order must match the KEY_ constants. For example, "Eb,"
   * sits at offset 12, and 12 / 3 = 4 is KEY_Eb.
   */
  private static String keyNames = //2 chars each, comma terminated
    "C.,"+
    "C#,"+
    "Db,"+
    "D.,"+
    "Eb,"+
    "E.,"+
    "F.,"+
    "F#,"+
    "Gb,"+
    "G.,"+
    "Ab,"+
    "A.,"+
    "Bb,"+
    "B.,"+
    "Cb,"+
    "So,"+
    "";
  
  public static int BIAS_SHARP = 0;
  public static int BIAS_FLAT = 1;
  public static int BIAS_NEUTRAL = 2;
  public static int TOTAL_BIAS_TYPES = 3;
  
  public static int parseClefString(String clefStr) {
    clefStr = clefStr.toUpperCase();
    // Pads short names to six characters, so "alto" becomes "ALTO..," which is found at offset 7,
    // giving 7 / 7 = 1.
    for (int i = clefStr.length(); i < 6; i++) {
      clefStr = clefStr+'.';
    }
    clefStr = clefStr + ",";
    int pos = clefNames.toUpperCase().indexOf(clefStr);
    if (pos == -1)
      return 0;
    return pos / 7;
  }
  
  public static String toClefString(int clef) {
    int pos = clef * 7;
    // Takes the six-character slot, turns padding dots into spaces and trims them. A clef outside
    // 0..3 makes substring throw.
    return clefNames.substring(pos, pos + 6).replace('.', ' ').trim();
  }
  
  public static Vector getClefList() {
    Vector list = new Vector();
    for (int i = 0; i < TOTAL_CLEFS; i++)
      list.addElement(toClefString(i));
    return list;
  }
  
  public static int parseKeyString(String keyStr) {
    // Only the first two characters count, so "F# major" reads as "F#". A one-letter key gets a
    // dot, so "d" becomes "D.," at offset 9, giving 3.
    keyStr = keyStr.substring(0, Math.min(2, keyStr.length())).toUpperCase();
    if (keyStr.length() == 1)
      keyStr = keyStr + '.';
    keyStr = keyStr + ",";
    int pos = keyNames.toUpperCase().indexOf(keyStr);
    if (pos == -1)
      return 0;
    return pos / 3;
  }
  
  public static int parseBiasString(String bias) {
    // Any text starting with "flat" in any case gives BIAS_FLAT; everything else, including
    // "neutral", gives BIAS_SHARP.
    if (bias.toUpperCase().startsWith("FLAT"))
      return BIAS_FLAT;
    return BIAS_SHARP;
  }
  
  public String toBiasString(int bias) {
    if (bias == BIAS_FLAT)
      return "Flat";
    if (bias == BIAS_SHARP)
      return "Sharp";
    return "";
  }
  
}
