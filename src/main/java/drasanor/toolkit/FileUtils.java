/*
 * Static helpers for files and paths. They build and split paths with the platform separator, add,
 * swap or remove filename suffixes without regard to case, and check whether a path exists. They
 * also move files between directories and copy or compare file contents in 1024-byte chunks.
 * Suffix helpers accept the suffix with or without its leading dot. Copy and compare report
 * failure by returning false instead of throwing, closing any streams they opened.
 */
package drasanor.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils
{
  public FileUtils()
  {
  }

  public static String[] getFileList (String path)
    {
    // Appending "." lists the directory itself. File.list() gives null when the path is not a
    // readable directory, and that becomes an empty array.
    File f = new File (appendFileName(path, "."));
    if (f.list() == null)
      return new String[0];
    else
      return f.list();
    }

  public static String appendFileName (String path, String fileName)
    {
    // Avoids a doubled separator: on Unix-like systems "a/" and "a", each joined with "b", both
    // give "a/b".
    if (path.endsWith (File.separator))
      return path+fileName;
    else
      return path + File.separator + fileName;
    }

  public static boolean hasSuffix (String path, String sfx)
    {
    if (path == null) return false;
    if (sfx == null) return false;
    // Adding the dot makes "txt" and ".txt" behave alike, so "Notes.TXT" has suffix "txt".
    if (!sfx.startsWith ("."))
      sfx = "."+sfx;
    return (path.toLowerCase().endsWith (sfx.toLowerCase()));
    }


  public static String appendSuffix (String path, String sfx)
    {
    if (path == null) return null;
    if (sfx == null) return path;
    if (!sfx.startsWith ("."))
      sfx = "."+sfx;
    // Adds the suffix only when it is missing, so appending ".txt" to "a.TXT" returns it
    // unchanged.
    if (!path.toLowerCase().endsWith (sfx.toLowerCase()))
      return path+sfx;
    return path;
    }

  private String ensureTrailingSeparator (String path)
    {
    if (!path.endsWith(File.separator)) //make sure there is a separator
        path = path + File.separator;
    return path;
    }

  public static String replaceSuffix (String path, String sfx)
    {
    if (path == null) return null;
    if (sfx == null) return path;

    int pos = -1;
    // Finds the last dot: scanning from the end, pos is set at the first dot met and then kept.
    for (int i=path.length()-1; i>=0; i--)
      if (pos == -1)
        if (path.charAt(i) == '.')
          pos = i;
    // With no dot, pos is -1, which never exceeds lastIndexOf, so the path is kept. "dir/file.txt"
    // becomes "dir/file" and then gets the new suffix.
    if (pos > path.lastIndexOf(File.separatorChar)) //a dot in a folder name is no suffix
      path = path.substring (0, pos);

    if (!sfx.startsWith ("."))
      sfx = "."+sfx;
    if (!path.toLowerCase().endsWith (sfx.toLowerCase()))
      return path+sfx;
    return path;
    }


  public static String removeSuffix (String path, String sfx)
    {
    if (path == null) return null;
    if (sfx == null) return path;
    if (!sfx.startsWith ("."))
      sfx = "."+sfx;
    if (path.toLowerCase().endsWith (sfx.toLowerCase()))
      return path.substring (0, path.length() - sfx.length());
    return path;
    }


  public static String removeSuffix (String path)
   {
   int pos = -1;
   for (int i=path.length()-1; i>=0; i--)
     if (pos == -1)
       if (path.charAt(i) == '.')
         pos = i;
   // A path with no dot is returned as is. Only the last suffix is removed, so "a.tar.gz" becomes
   // "a.tar".
   if (pos == -1) return path;
   return path.substring (0, pos);
   }

  public static String extractSuffix (String fileName)
   {
   int pos = -1;
   for (int i=fileName.length()-1; i>=0; i--)
     if (pos == -1)
       if (fileName.charAt(i) == '.')
         pos = i;
   // Returns the text after the last dot without the dot: "gz" for "a.tar.gz", or "" when there is
   // no dot.
   if (pos == -1) return "";
   return fileName.substring (pos+1);
   }


  public static boolean isValid (String path)
    {
    if (path == null)
      return false;
    if (path.length() == 0)
      return false;
    File f = new File (path);
    // True only for an existing regular file; directories and missing paths give false.
    return (f.isFile());
    }

  public static boolean isDir (String path)
    {
    if (path == null)
      return false;
    if (path.length() == 0)
      return false;
    File f = new File (path);
    return (f.isDirectory());
    }

  public static String extractFileName (String path)
    {
    File f = new File (path);
    String name = f.getName();
    int len = name.length()-1;
    StringBuffer buf = new StringBuffer();
    // Scans the name from the end and, at the first slash or backslash, returns the characters
    // after it. File.getName() splits only on the platform separator, so on Unix "dir\\x.txt"
    // still gives "x.txt".
    for (int i=len;i>=0; i--)
      {
      char ch = name.charAt(i);
      if ((ch == '\\')|(ch == '/'))
        return buf.toString();
      buf.insert(0, ch);
      }
    return name;
    }


  public static String extractPath (String path)
    {
    if (path.endsWith(File.separator)) //we need to be guarded about last file separator
      return path;

    File f = new File (path);
    // Returns everything before the name, with the character just before it replaced by the
    // platform separator, so "/a/b.txt" gives "/a/". A bare name (pos 0) or no match returns the
    // path unchanged.
    int pos = path.lastIndexOf(f.getName());
    if (pos <= 0)
      return path;
    return path.substring (0, pos-1)+File.separator;
    }


  public static void transferFile (File sourceFile, String destinationPath)
    {
    // Hidden files and ".DS_Store" in any case are skipped. If the destination already holds a
    // file of that name, the source stays where it is.
    if (sourceFile.isHidden())
      return;
    if (sourceFile.getName().compareToIgnoreCase(".DS_Store") == 0)
      return;

    String child = sourceFile.getName();
    File destFile = new File(destinationPath, child);
    if (!destFile.exists()) //check to see if it already exists
      sourceFile.renameTo (destFile);
    }


  public static void transferDirectory (String directoryPath, String destinationPath)
    {
    File directory = new File(directoryPath);
    if (!directory.exists())
      return;
    File[] fileList = directory.listFiles();
    if (fileList == null) //not a readable directory
      return;
    for (int i=0; i<fileList.length; i++)
      {
      File aFile = fileList[i];
      // Only regular files move; subdirectories are not descended into.
      if (aFile.isFile())
        transferFile (aFile, destinationPath);
      }
    }

  public static void eraseFile (String path)
    {
    File f = new File (path);
    f.delete();
    }

  public static long fileSize (String path)
    {
    File f = new File (path);
    // Missing paths and directories give 0, the same as an empty file.
    if (isValid(path))
      return f.length();
    return 0;
    }

  public static String sanatizeFTPDirName (String name)
    {
    if (name == null)
      return null;

    // After lowercasing and trimming, keeps only digits, '.' and lowercase ASCII letters, so "My
    // Folder_2" becomes "myfolder2".
    char[] validChars = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', 'a', 'b', 'c', 'd',
      'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
      't', 'u', 'v', 'w', 'x', 'y', 'z'};

    StringBuffer newStr = new StringBuffer();
    name = name.toLowerCase().trim();
    int len = name.length();
    for (int i=0; i<len; i++)
      {
      char ch = name.charAt (i);
      for (int j=0; j<validChars.length; j++)
        if (ch == validChars[j])
          newStr.append(ch);
      }
    return newStr.toString();
    }


  public static boolean copyFile (String source, String destination)
    {
    // Opening the output stream truncates the destination, so copying a file onto itself would
    // lose its data. These checks return true early instead.
    if (source.equalsIgnoreCase (destination))
      return true;
    if (new File(source).compareTo (new File(destination)) == 0)
      return true;

    FileInputStream  in  = null;
    FileOutputStream out = null;
    try
      {
      in  = new FileInputStream(source);
      out = new FileOutputStream(destination);
      byte[] buffer = new byte[1024];
      int len = 0;
      // read returns -1 at end of file. The last chunk may be shorter than 1024, so only len bytes
      // are written.
      while ((len = in.read(buffer)) != -1)
        {
        out.write(buffer, 0, len);
        }
      in.close();
      out.close();
      return true;
      }
    catch (Exception ex)
      {
      // Closes whichever streams were opened and swallows close errors before reporting false. A
      // partly written destination is left behind.
      try
        {
        if (in != null) in.close();
        if (out != null) out.close();
        }
      catch (Exception e) {}

      return false;
      }
    }

  public static boolean compareFiles (String file1, String file2)
    {
    FileInputStream  in1 = null, in2 = null;
    try
      {
      in1 = new FileInputStream(file1);
      in2 = new FileInputStream(file2);
      byte[] buffer1 = new byte[1024];
      byte[] buffer2 = new byte[1024];
      int len1 = 0;
      while ((len1 = in1.read(buffer1)) != -1)
        {
        // Each chunk of the first file is compared with a read of the second. Any length or byte
        // difference, or a missing file, throws into the catch and gives false.
        int len2 = in2.read (buffer2);
        if (len1 != len2)
          throw new Exception();
        for (int i=0; i<len1; i++)
          if (buffer1[i] != buffer2[i])
          throw new Exception();
        }
      if (in2.read (buffer2) != -1) //second file is longer
        throw new Exception();
      in1.close();
      in2.close();
      return true;
      }
    catch (Exception ex)
      {
      try
        {
        if (in1 != null) in1.close();
        if (in2 != null) in2.close();
        }
      catch (Exception e) {}

      return false;
      }
    }

}
