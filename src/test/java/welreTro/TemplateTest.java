/*
 * Checks how Template reads the title, description and license from a lesson script, and how it
 * fills in the placeholders. Each script is written line by line to a temporary file, and results
 * are read back after saveAs. A Project is also saved and reloaded to check how it lists itself.
 */
package welreTro;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lesson format's script and how a build fills it in.
 */
public class TemplateTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Template template(String... lines) throws Exception
	{
		File file = folder.newFile();
		Files.write(file.toPath(), Arrays.asList(lines));
		return new Template(file.getPath());
	}

	List<String> saved(Template template) throws Exception
	{
		File file = folder.newFile();
		template.saveAs(file.getPath());
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void readsTitleDescriptionAndLicense() throws Exception
	{
		Template template = template("SCRIPT=Scales/ID=3e8/Version=1", " cont=One", "Cont=Two", "COPYRIGHT=Mine", "BODY", "  copyright=Still mine");
		assertEquals("Scales", template.toString());
		// Each extracted line ends in a newline.
		assertEquals("One\nTwo\n", template.extractDescription());
		assertEquals("Mine\nStill mine\n", template.getLicense());
	}

	@Test
	public void fillsInTitleDescriptionMidiFileAndTolerances() throws Exception
	{
		Template template = template("SCRIPT=Format", "Cont=Format line 1", "Cont=Format line 2", "Cont=Format line 3",
			"TITLE=<LessonTitle> (<LessonTitle>)", "<LessonDescription>", "MIDI=<MIDIFileName>", "  TOLERANCE/", "TOLERANCE=/Pitch=1/Attack=1/Release=1");
		// The title, ID and version are written back into the SCRIPT line in its /ID=/Version=
		// form.
		template.replaceScriptTitle("Major", "3e8", "1");
		template.replaceDescription("Line A\n\nLine C\n");
		template.replaceMIDIFileName("scales.mid");
		// Both TOLERANCE lines, including the one with no = after TOLERANCE, become the same line
		// indented ten spaces and carrying the three values.
		template.replaceTolerances(20, 400, 300);
		String tolerance = "          TOLERANCE=/Pitch=20/Attack=400/Release=300";
		// The three Cont lines after SCRIPT, and the <LessonDescription> line, each become one
		// Cont line per description line, with an empty line giving Cont=. Every <LessonTitle> on
		// a line is replaced.
		assertEquals(Arrays.asList("SCRIPT=Major/ID=3e8/Version=1", "Cont=Line A", "Cont=", "Cont=Line C",
			"TITLE=Major (Major)", "Cont=Line A", "Cont=", "Cont=Line C", "MIDI=scales.mid", tolerance, tolerance), saved(template));
	}

	@Test
	public void aMidiFileNameWithBackslashesIsWrittenAsItIs() throws Exception
	{
		Template template = template("SCRIPT=Format", "MIDI=<MIDIFileName>");
		// Backslashes in the replacement are kept exactly as given.
		template.replaceMIDIFileName("C:\\My MIDI Files\\Tom\\Jerry.mid");
		assertEquals(Arrays.asList("SCRIPT=Format", "MIDI=C:\\My MIDI Files\\Tom\\Jerry.mid"), saved(template));
	}

	@Test
	public void aPitchToleranceOfZeroLeavesTheToleranceLinesAlone() throws Exception
	{
		Template template = template("SCRIPT=Format", "TOLERANCE=/Pitch=1/Attack=1/Release=1");
		// With pitch 0 nothing is replaced, even though attack and release values are given.
		template.replaceTolerances(0, 400, 400);
		assertEquals(Arrays.asList("SCRIPT=Format", "TOLERANCE=/Pitch=1/Attack=1/Release=1"), saved(template));
	}

	@Test
	public void aProjectListsAsItsFileNameAndTitleAndDropsItsWizardState() throws Exception
	{
		String path = new File(folder.getRoot(), "Scales.wiz").getPath();
		Project project = new Project();
		project.setNewLessonFlag(true);
		project.saveAs(path);
		// Without a title, the project lists as its file name.
		assertEquals("Scales.wiz", new Project(path).toString());
		project.setTitle("Major scales");
		project.save();
		Project listed = new Project(path);
		// With a title, it lists as its base name, a colon, two spaces and the title.
		assertEquals("Scales:  Major scales", listed.toString());
		// The new-lesson flag set before the first save is false after reload. An unset pitch
		// tolerance reads 20.
		assertEquals(false, listed.isNewLesson());
		assertEquals(20, listed.getPitchTolerance());
	}
}
