/*
 * Edits a lesson script held as lines by its Script superclass. The first line is the SCRIPT
 * header, and the run of "Cont=" lines after it is the description. Every scan calls getFirstLine
 * and then loops on getNextLine, so only saveAs uses the header itself. The replace methods swap
 * placeholder lines in place by removing a line and inserting its replacement at the same index.
 * saveAs writes the edited lines to a file.
 */
package welreTro;

import ipas.articles.Script;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

public class Template extends Script
{
	public Template() {super();}

	public Template(String fileName) throws Exception {super(fileName);}

	/**
	 * Collects the consecutive CONT= lines after the header, matched case-insensitively after
	 * trimming, and strips their 5-character prefix. It returns at the first other line, or "" if
	 * the script ends inside the run.
	 */
	public String extractDescription()
	{
		String line = getFirstLine();
		StringBuffer buf = new StringBuffer();
		while((line = getNextLine()) != null)
		{	line = line.trim();
			if(!line.toUpperCase().startsWith("CONT="))
				return buf.toString();
			buf.append(line.substring(5));
			buf.append('\n');
		}
		return "";
	}

	private int countDescriptionLines()
	{
		String line = getFirstLine();
		int lineNum = 0;
		while((line = getNextLine()) != null)
		{	line = line.trim();
			if(!line.toUpperCase().startsWith("CONT="))
				return lineNum;
			lineNum++;
		}
		return lineNum;
	}

	public String getLicense()
	{
		String line = getFirstLine();
		StringBuffer buf = new StringBuffer();
		while((line = getNextLine()) != null)
		{	line = line.trim();
			if(line.toUpperCase().startsWith("COPYRIGHT="))
			{	buf.append(line.substring(10));
				buf.append('\n');
			}
		}
		return buf.toString();
	}

	public void replaceDescription(String newDescription)
	{
		// Lines are removed from the highest index down, so each removal leaves the indices still
		// to be removed unchanged.
		int lastLine = countDescriptionLines();
		for(int i=lastLine; i>0; i--)
		{	removeLine(i);
		}
		Vector newParams = new Vector();
		StringBuffer buf = new StringBuffer();
		char ch;
		// Splits on '\n' and keeps empty lines between newlines. For example, "a\n\nb" gives "a",
		// "" and "b"; a trailing newline adds no empty entry.
		for(int i=0; i<newDescription.length(); i++)
		{	ch = newDescription.charAt(i);
			if(ch == '\n')
			{
				newParams.addElement(buf.toString());
				buf = new StringBuffer();
			}
			else
				buf.append(ch);
		}
		if(buf.length() > 0)
			newParams.addElement(buf.toString());
		for(int i=0; i<newParams.size(); i++)
			insertLine(i+1,null,"Cont",(String)newParams.elementAt(i));

		//Replace the new description into the body of the template.
		String line = getFirstLine();
		// Each line containing the placeholder is replaced by the same lines, and the new lines
		// start at the placeholder's index.
		while((line = getNextLine()) != null)
		{	if(line.indexOf("<LessonDescription>") != -1)
			{
				int index = getCurrentLineIndex();
				removeLine(index);
				for(int i=0; i<newParams.size(); i++)
					insertLine(i+index,null,"Cont",(String)newParams.elementAt(i));
			}
		}
	}

	public void replaceScriptTitle(String title, String id, String version)
	{
		// The header becomes title/ID=id/Version=version; for example, "Scales", "ff" and "2" give
		// "Scales/ID=ff/Version=2".
		removeLine(0);
		String param = title+"/ID="+id+"/Version="+version;
		insertLine(0,null,"SCRIPT",param);
		//Replace the new title into the body of the template.
		String line = getFirstLine();
		while((line = getNextLine()) != null)
		{	if(line.indexOf("<LessonTitle>") != -1)
			{
				// String.replace swaps every occurrence of the placeholder within the line.
				line = line.replace("<LessonTitle>",title);
				int index = getCurrentLineIndex();
				removeLine(index);
				insertLine(index,line);
			}
		}
	}

	public void replaceMIDIFileName(String midiFile)
	{
		//Replace the MIDI file name in the template.
		String line = getFirstLine();
		while((line = getNextLine()) != null)
		{	if(line.indexOf("<MIDIFileName>") != -1)
			{
				line = line.replace("<MIDIFileName>",midiFile);
				int index = getCurrentLineIndex();
				removeLine(index);
				insertLine(index,line);
			}
		}
	}

	public void replaceTolerances(int pitch, int attack, int release)
	{
		//If pitch is zero, then there should be no tolerances in this script.
		//Therefore, do nothing.
		if(pitch == 0)
			return;

		//Replace every tolerance line in the script.
		String line = getFirstLine();
		while((line = getNextLine()) != null)
		{	int pos1 = line.indexOf("TOLERANCE=/");
			int pos2 = line.indexOf("TOLERANCE/");
			// Matches either "TOLERANCE=/" or "TOLERANCE/". The whole line, with its parameters,
			// becomes one indented line; for example, 20, 400, 400 gives
			// "TOLERANCE=/Pitch=20/Attack=400/Release=400".
			if((pos1 != -1) | (pos2 != -1))
			{
				line = "          TOLERANCE="+
					"/Pitch="+pitch+
					"/Attack="+attack+
					"/Release="+release;
				int index = getCurrentLineIndex();
				removeLine(index);
				insertLine(index,line);
			}
		}
	}

	/**
	 * Writes every line, header included, with the platform line separator; the finally block
	 * closes the file even when a write fails.
	 */
	public void saveAs(String fullFileName) throws Exception
	{
		BufferedWriter writer = new BufferedWriter(new FileWriter(fullFileName));
		try {
			String line = getFirstLine();
			while(line != null)
			{	writer.write(line);
				writer.newLine();
				line = getNextLine();
			}
		}
		finally {writer.close();}
	}

}
