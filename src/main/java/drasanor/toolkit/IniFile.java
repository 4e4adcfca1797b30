/*
 * Keeps an in-memory, ordered map of sections to ordered key/value maps, filled by read from a
 * file or URL and written back whole by save. The constructor or load sets the path that save
 * writes, and saveAs changes it before saving. The typed getters and setters all pass through
 * getLine and setLine, which hold plain strings; line-break escaping happens only when reading and
 * saving. Sections and keys keep the order in which they were first added.
 */
package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A settings file of "[Section]" and "key=value" lines. Line breaks and backslashes in a value
 * are written as \n, \r and \\, so a value may hold several lines.
 */
public class IniFile
  {
  /**
   * Section name to its lines; a LinkedHashMap keeps insertion order for save, and a key that is
   * put again keeps its first position.
   */
  private LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();
  /**
   * The path save writes to; null after the no-argument constructor until saveAs or load sets it.
   */
  private String fullFileName;

  public IniFile()
    {
    }

  /**
   * Reads the file when it exists; either way it is the file that save() writes.
   */
  public IniFile(String fullFileName)
    {
    this.fullFileName = fullFileName;
    // A missing file is not an error: the object starts empty but still saves to this path.
    if (new File(fullFileName).isFile())
      {
      // A read error is only printed, and any lines read before it stay loaded.
      try { read(new FileReader(fullFileName)); }
      catch (IOException ex) { ex.printStackTrace(); }
      }
    }

  public URL getURL()
    {
    try { return new URL("file:" + fullFileName); }
    catch (MalformedURLException ex) { return null; }
    }

  /**
   * Replaces the contents with those read from url, which save() then writes.
   */
  public void load(URL url) throws IOException
    {
    // Reads with the platform's default charset, as the FileReader in the constructor does.
    Reader reader = new InputStreamReader(url.openStream());
    // Cleared first, so keys that the new source lacks do not survive.
    sections.clear();
    read(reader);
    // The URL's path part becomes the save target, so file:/tmp/a.ini gives /tmp/a.ini.
    fullFileName = url.getFile();
    }

  private void read(Reader in) throws IOException
    {
    BufferedReader reader = new BufferedReader(in);
    LinkedHashMap<String, String> section = null;
    String line;
    while ((line = reader.readLine()) != null)
      {
      String trimmed = line.trim();
      // The '=' is found in the untrimmed line, so the key is trimmed but the value keeps its
      // spaces; a line with several '=' splits at the first.
      int pos = line.indexOf('=');
      // A header line wins even when it holds '='. A repeated header returns the existing map, so
      // its keys merge. Key lines before any header, and lines with no '=', are skipped.
      if (trimmed.startsWith("[") && trimmed.endsWith("]"))
        section = section(trimmed.substring(1, trimmed.length() - 1), true);
      else if (section != null && pos != -1)
        section.put(line.substring(0, pos).trim(), unescape(line.substring(pos + 1)));
      }
    reader.close();
    }

  public void save() throws IOException
    {
    PrintWriter writer = new PrintWriter(new FileWriter(fullFileName));
    for (Map.Entry<String, LinkedHashMap<String, String>> section : sections.entrySet())
      {
      writer.println("[" + section.getKey() + "]");
      for (Map.Entry<String, String> line : section.getValue().entrySet())
        writer.println(line.getKey() + "=" + escape(line.getValue()));
      }
    // PrintWriter does not throw on write errors, so they show only through checkError after close
    // has flushed the last data.
    writer.close();
    if (writer.checkError())
      throw new IOException("Unable to write " + fullFileName);
    }

  public void saveAs(String fullFileName) throws IOException
    {
    this.fullFileName = fullFileName;
    save();
    }

  private LinkedHashMap<String, String> section(String name, boolean create)
    {
    LinkedHashMap<String, String> section = sections.get(name);
    if (section == null && create)
      sections.put(name, section = new LinkedHashMap<>());
    return section;
    }

  public String getLine(String section, String key, String defaultValue)
    {
    // Neither a missing section nor a missing key is an error; both give defaultValue.
    LinkedHashMap<String, String> lines = section(section, false);
    String value = (lines == null) ? null : lines.get(key);
    return (value == null) ? defaultValue : value;
    }

  /**
   * A null value removes the line.
   */
  public void setLine(String section, String key, String value)
    {
    // Removing a section's last key leaves it empty, and save still writes it as a bare header.
    if (value == null)
      {
      LinkedHashMap<String, String> lines = section(section, false);
      if (lines != null)
        lines.remove(key);
      }
    else
      section(section, true).put(key, value);
    }

  public int getIntLine(String section, String key, int defaultValue)
    {
    // A missing or non-numeric value makes parseInt throw and gives the default; surrounding
    // spaces are allowed, so " 42 " gives 42.
    try { return Integer.parseInt(getLine(section, key, "").trim()); }
    catch (NumberFormatException ex) { return defaultValue; }
    }

  public void setIntLine(String section, String key, int value)
    {
    setLine(section, key, Integer.toString(value));
    }

  public boolean getBoolLine(String section, String key, boolean defaultValue)
    {
    String value = getLine(section, key, null);
    // Once the key exists, any text other than "true" in any case gives false, not the default.
    return (value == null) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

  public void setBoolLine(String section, String key, boolean value)
    {
    setLine(section, key, String.valueOf(value));
    }

  /**
   * The value is stored Base64-encoded; the default is returned as it is.
   */
  public String getEncodedLine(String section, String key, String defaultValue)
    {
    String value = getLine(section, key, null);
    if (value == null)
      return defaultValue;
    // Text that is not valid Base64 makes the decoder throw IllegalArgumentException instead of
    // returning the default.
    return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
    }

  public void setEncodedLine(String section, String key, String value)
    {
    // Stored as the Base64 of the UTF-8 bytes, so the value never holds line breaks that need
    // escaping.
    setLine(section, key, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
    }

  public void removeSection(String section)
    {
    sections.remove(section);
    }

  private static String escape(String value)
    {
    // Backslashes are doubled first; doubling them after the other two replacements would also
    // double the backslash those insert.
    return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

  private static String unescape(String value)
    {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
      {
      char ch = value.charAt(i);
      // A lone trailing backslash is kept as it is. Any other escaped character stands for itself,
      // so two backslashes give one, and a backslash followed by n gives a newline.
      if (ch == '\\' && i + 1 < value.length())
        {
        ch = value.charAt(++i);
        if (ch == 'n') ch = '\n';
        else if (ch == 'r') ch = '\r';
        }
      buf.append(ch);
      }
    return buf.toString();
    }

  /**
   * The file's name.
   */
  public String toString()
    {
    // Only the last path element, so lib/settings.ini gives settings.ini; with no path set, the
    // result is empty.
    return (fullFileName == null) ? "" : new File(fullFileName).getName();
    }
  }
