package ipas.articles;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * The lines of a text script file with a cursor. Line 0 is the header, e.g.
 * "SCRIPT=Scales/ID=3e8/Version=1".
 */
public class Script
{
	private Vector lines = new Vector();
	private int currentLine = 0;
	private String filePath;

	public Script() {}

	public Script(String fileName) throws Exception
	{
		filePath = fileName;
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line;
		while((line = reader.readLine()) != null)
			lines.addElement(line);
		reader.close();
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Puts the cursor on line 0 and returns it, or null for an empty script.
	 */
	public String getFirstLine()
	{
		currentLine = 0;
		return lines.isEmpty() ? null : (String)lines.elementAt(0);
	}

	/**
	 * Moves the cursor one line on and returns that line, or null past the end.
	 */
	public String getNextLine()
	{
		currentLine++;
		return currentLine < lines.size() ? (String)lines.elementAt(currentLine) : null;
	}

	public int getCurrentLineIndex()
	{
		return currentLine;
	}

	public void removeLine(int index)
	{
		lines.removeElementAt(index);
	}

	public void insertLine(int index, String line)
	{
		lines.insertElementAt(line, index);
	}

	/**
	 * Inserts "command=param", with prefix in front when it is not null.
	 */
	public void insertLine(int index, String prefix, String command, String param)
	{
		insertLine(index, (prefix == null ? "" : prefix) + command + "=" + param);
	}

	/**
	 * The script's title: the parameter of line 0 up to its first '/', so
	 * "SCRIPT=Scales/ID=3e8/Version=1" gives "Scales".
	 */
	public String toString()
	{
		String param = lines.isEmpty() ? "" : (String)lines.elementAt(0);
		param = param.substring(param.indexOf('=') + 1);
		int slash = param.indexOf('/');
		return slash == -1 ? param : param.substring(0, slash);
	}
}
