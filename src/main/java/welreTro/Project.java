/*
 * Wraps an INI-style lesson file: typed getters and setters read and write keys in the "Project"
 * section. A "Temp" section holds the per-session create-new flag, and each constructor removes
 * that section first. The wizard pages share one instance. The lesson list also builds one per
 * lesson file and displays it through toString.
 */
package welreTro;

import java.io.File;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

public class Project extends IniFile
{
	public Project()
	{
		removeSection("Temp");
	}

	public Project(String fullFileName)
	{
		super(fullFileName);
		removeSection("Temp");
	}

	public void generateLessonID()
	{
		// The ID is the current time in milliseconds as lowercase hex; for example, 255 ms gives
		// "ff". Two calls in the same millisecond give the same ID.
		setLine("Project","LessonID",Long.toHexString(System.currentTimeMillis()));
	}

	public String getLessonID()
	{
		return getLine("Project","LessonID",null);
	}

	public void setTitle(String title)
	{
		setLine("Project","LessonTitle",title);
	}

	public String getTitle()
	{
		return getLine("Project","LessonTitle","");
	}

	public void setDescription(String desc)
	{
		setLine("Project","LessonDescription",desc);
	}

	public String getDescription()
	{
		return getLine("Project","LessonDescription","");
	}

	public void setFolderName(String name)
	{
		setLine("Project","LessonFolder",name);
	}

	public String getFolderName()
	{
		return getLine("Project","LessonFolder","");
	}

	public String getTemplateFileName()
	{
		return getLine("Project","TemplateFileName",null);
	}

	public void setTemplateFileName(String name)
	{
		setLine("Project","TemplateFileName",name);
	}

	public String getTemplateTitle()
	{
		return getLine("Project","TemplateTitle",null);
	}

	public void setTemplateTitle(String name)
	{
		setLine("Project","TemplateTitle",name);
	}

	public String getMIDIFileName()
	{
		return getLine("Project","MIDIFileName",null);
	}

	public int getPitchTolerance()
	{
		// The three tolerances fall back to 20, 400 and 400 when the file has no value for them.
		return getIntLine("Project","Pitch",20);
	}

	public int getAttackTolerance()
	{
		return getIntLine("Project","Attack",400);
	}

	public int getReleaseTolerance()
	{
		return getIntLine("Project","Release",400);
	}

	public void setPitchTolerance(int value)
	{
		setIntLine("Project","Pitch",value);
	}

	public void setAttackTolerance(int value)
	{
		setIntLine("Project","Attack",value);
	}

	public void setReleaseTolerance(int value)
	{
		setIntLine("Project","Release",value);
	}

	public void setMIDIFileName(String name)
	{
		setLine("Project","MIDIFileName",name);
	}

	/**
	 * Kept in "Temp" rather than "Project", so this flag is separate from the lesson's own keys.
	 */
	public void setNewLessonFlag(boolean flag)
	{
		setBoolLine("Temp","CreateNewLesson",flag);
	}

	public boolean isNewLesson()
	{
		return getBoolLine("Temp","CreateNewLesson",false);
	}

	/**
	 * With no title, the text comes from the superclass. Otherwise it is the file name passed
	 * through removeSuffix, then a colon, two spaces and the title; for example, prefix P and
	 * title "Major Scales" give "P:  Major Scales".
	 */
	public String toString()
	{
		String str = getLine("Project","LessonTitle",null);
		if(str == null)
			return super.toString();
		String pfx = FileUtils.removeSuffix(new File(getURL().getFile()).getName());
		if(pfx == null)
			return str;
		return pfx+":  "+str;
	}
}
