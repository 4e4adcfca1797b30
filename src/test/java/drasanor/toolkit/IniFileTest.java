/*
 * Checks IniFile round trips through save and load, encoded values and defaults for bad or missing
 * entries. Also checks the FileUtils suffix, list, copy and compare helpers, and the
 * MusicConstants name parsers. Files live in a JUnit temporary folder; the other checks use plain
 * strings.
 */
package drasanor.toolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pyMusicTools.MusicConstants;

/**
 * The settings file and the file and name helpers the wizard and the players rest on.
 */
public class IniFileTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void valuesSurviveSaveAndLoadWithLineBreaksAndBackslashes() throws Exception
	{
		String path = new File(folder.getRoot(), "a lesson.wiz").getPath();
		IniFile ini = new IniFile(path);
		// Real newlines and a literal backslash-n must still be told apart after save and load.
		ini.setLine("Project", "LessonDescription", "first\nsecond \\n not a break\n");
		ini.setIntLine("Project", "Pitch", 10);
		ini.setBoolLine("Temp", "CreateNewLesson", true);
		ini.setLine("Project", "Gone", "x");
		// Setting null removes the key, so the later read returns the default.
		ini.setLine("Project", "Gone", null);
		ini.save();

		IniFile loaded = new IniFile();
		// load takes the URL from getURL and fills a fresh, empty IniFile.
		loaded.load(new IniFile(path).getURL());
		assertEquals("first\nsecond \\n not a break\n", loaded.getLine("Project", "LessonDescription", null));
		assertEquals(10, loaded.getIntLine("Project", "Pitch", 0));
		assertTrue(loaded.getBoolLine("Temp", "CreateNewLesson", false));
		assertEquals("default", loaded.getLine("Project", "Gone", "default"));
		// toString gives the file name without its folder.
		assertEquals("a lesson.wiz", loaded.toString());

		// load replaces what was there, and save writes to the file loaded
		loaded.removeSection("Temp");
		// save writes back to the file the URL pointed at. A new IniFile on the same path then
		// sees Temp gone and Project kept.
		loaded.save();
		IniFile again = new IniFile(path);
		assertFalse(again.getBoolLine("Temp", "CreateNewLesson", false));
		assertEquals(10, again.getIntLine("Project", "Pitch", 0));
	}

	@Test
	public void badOrMissingNumbersGiveTheDefaultAndEncodedLinesAreNotPlain() throws Exception
	{
		File file = folder.newFile("settings.ini");
		// A line starting with ; is a comment. The Pitch value is a space and a word, not a
		// number.
		Files.write(file.toPath(), "; comment\n[User]\nPitch= twenty\np=c2VjcmV0\n".getBytes());
		IniFile ini = new IniFile(file.getPath());
		// A non-numeric value and a missing section both return the default given: 20 and 400.
		assertEquals(20, ini.getIntLine("User", "Pitch", 20));
		assertEquals(400, ini.getIntLine("Nothing", "Attack", 400));
		// getEncodedLine returns the stored p value in plain form, and returns the default when
		// the key is absent.
		assertEquals("secret", ini.getEncodedLine("User", "p", ""));
		assertEquals("acmesoft", ini.getEncodedLine("User", "a", "acmesoft"));
		ini.setEncodedLine("User", "q", "Your first pet?");
		// The raw line written by setEncodedLine does not contain the plain words, yet it reads
		// back exactly.
		assertFalse(ini.getLine("User", "q", "").contains("pet"));
		assertEquals("Your first pet?", ini.getEncodedLine("User", "q", ""));
	}

	@Test
	public void fileHelpersTheWizardUses() throws Exception
	{
		assertEquals("Scales.lsn", FileUtils.appendSuffix("Scales", ".lsn"));
		// A suffix given without its dot still matches, and case is ignored, so an existing .LSN
		// is left alone.
		assertEquals("Scales.LSN", FileUtils.appendSuffix("Scales.LSN", "lsn"));
		assertEquals("Scales", FileUtils.removeSuffix("Scales.lsn"));
		assertEquals("Scales", FileUtils.removeSuffix("Scales"));
		// Only the last dot goes: My.Lesson.wiz becomes My.Lesson.
		assertEquals("My.Lesson", FileUtils.removeSuffix("My.Lesson.wiz"));
		assertEquals("songs/a.wvs", FileUtils.replaceSuffix("songs/a.mid", "wvs"));
		// A dot in a folder name is not taken as a suffix, so songs.v2/a gets .wvs appended.
		assertEquals("songs.v2/a.wvs", FileUtils.replaceSuffix("songs.v2/a", "wvs"));
		assertTrue(FileUtils.hasSuffix("A.MID", "mid"));
		// hasSuffix ignores case but needs the whole suffix, so .midi does not match mid.
		assertFalse(FileUtils.hasSuffix("a.midi", "mid"));
		// A missing folder lists as an empty array rather than null.
		assertArrayEquals(new String[0], FileUtils.getFileList(new File(folder.getRoot(), "missing").getPath()));

		File source = folder.newFile("a.mid");
		Files.write(source.toPath(), new byte[2000]);
		String copy = new File(folder.getRoot(), "b.mid").getPath();
		assertTrue(FileUtils.copyFile(source.getPath(), copy));
		assertTrue(FileUtils.compareFiles(source.getPath(), copy));
		// A missing source makes copyFile return false instead of throwing.
		assertFalse(FileUtils.copyFile(new File(folder.getRoot(), "gone.mid").getPath(), copy));
	}

	@Test
	public void musicNamesParseToTheirConstants()
	{
		assertEquals(MusicConstants.CLEF_BASS, MusicConstants.parseClefString("bass"));
		// Clef names match ignoring case, and Soprano is accepted as treble.
		assertEquals(MusicConstants.CLEF_TREBLE, MusicConstants.parseClefString("Soprano"));
		assertEquals("Tenor", MusicConstants.toClefString(MusicConstants.CLEF_TENOR));
		assertEquals(MusicConstants.TOTAL_CLEFS, MusicConstants.getClefList().size());
		assertEquals(MusicConstants.KEY_FSharp, MusicConstants.parseKeyString("F#"));
		// Key names may carry a trailing major and may be lowercase.
		assertEquals(MusicConstants.KEY_Bb, MusicConstants.parseKeyString("Bb major"));
		assertEquals(MusicConstants.KEY_D, MusicConstants.parseKeyString("d"));
		// An unknown key name such as H gives C's constant. An unknown bias such as neutral gives
		// sharp.
		assertEquals(MusicConstants.KEY_C, MusicConstants.parseKeyString("H"));
		assertEquals(MusicConstants.BIAS_FLAT, MusicConstants.parseBiasString("flats"));
		assertEquals(MusicConstants.BIAS_SHARP, MusicConstants.parseBiasString("neutral"));
	}
}
