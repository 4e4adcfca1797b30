/*
 * Drives LWMainFrame through its wizard steps from the test thread, doing every Swing read and
 * action on the event dispatch thread through edt and get. Before each test, the lib and My MIDI
 * Files folders in the working directory are rebuilt with the shipped format and a small MIDI
 * file. Actions that open a modal message are posted with invokeLater, because invokeAndWait would
 * block until the dialog closed. answer or closeMessage then finds the JOptionPane among the open
 * windows and dismisses it. The tests cover building, reopening, passwords, and the checks each
 * step makes before enabling Next.
 */
package welreTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import drasanor.toolkit.AskForPassword;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.NewPassword;

/**
 * The wizard as the program joins it, run in the test's working directory with the shipped
 * lesson format and a MIDI file in "My MIDI Files".
 */
public class WizardTest
{
	/**
	 * Set by showFrame and disposed on the event thread after each test.
	 */
	LWMainFrame frame;

	@Before
	public void prepareWorkingDirectory() throws Exception
	{
		// Deleting in reverse sorted order removes files before their folders, so each folder is
		// empty when its turn comes. This clears lessons and settings left over from earlier
		// tests.
		for (String path : new String[] {"lib", "My MIDI Files"})
			if (new File(path).exists())
				try (Stream<Path> files = Files.walk(Paths.get(path)))
				{
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
		new File("lib/wizard/templates").mkdirs();
		new File("My MIDI Files").mkdirs();
		// Needs the basedir system property, because Paths.get throws on a null first part.
		Files.copy(Paths.get(System.getProperty("basedir"), "lib/wizard/templates/PlayAlong.scr"), Paths.get("lib/wizard/templates/PlayAlong.scr"));
		// Four bytes are enough for the file to be listed, copied and compared.
		Files.write(Paths.get("My MIDI Files/Scales.mid"), new byte[] {'M', 'T', 'h', 'd'});
		// A non-MIDI file, which the MIDI step must leave out of its one-entry list.
		Files.write(Paths.get("My MIDI Files/notes.txt"), new byte[0]);
	}

	@After
	public void closeFrame() throws Exception
	{
		// dispose runs on the event thread and is waited for, so the next test starts without this
		// frame.
		if (frame != null)
			edt(frame::dispose);
	}

	static void edt(Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(action);
	}

	static <T> T get(Callable<T> action) throws Exception
	{
		// The FutureTask carries the result, or the exception, back from the event thread.
		// task.get rethrows a failure wrapped in ExecutionException.
		FutureTask<T> task = new FutureTask<>(action);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void await(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 200 times at 25 ms, about 5 s, then asserts once more so a condition that
		// never held fails the test.
		for (int i = 0; i < 200 && !get(condition); i++)
			Thread.sleep(25);
		assertTrue(get(condition));
	}

	static String closeMessage() throws Exception
	{
		return answer(null);
	}

	/**
	 * Answers the message dialog that is showing, with the input when it asks for one, and returns
	 * its message.
	 */
	static String answer(String input) throws Exception
	{
		// Polls for about 5 s for a showing JDialog whose first content component is a
		// JOptionPane, which is how JOptionPane lays out its own dialogs.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					// The input is set before the value, so it is in place when setting the value
					// closes the dialog and the code that showed it reads the answer.
					edt(() -> {
						if (input != null)
							pane.setInputValue(input);
						pane.setValue(JOptionPane.OK_OPTION);
					});
					// String.valueOf also handles a non-string or null message.
					return String.valueOf(pane.getMessage());
				}
			Thread.sleep(25);
		}
		throw new AssertionError("no message shown");
	}

	static JDialog showingDialog(Class<? extends JDialog> type) throws Exception
	{
		// The same 5 s polling, for any showing dialog of the given class.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w))
					return (JDialog) w;
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * The components of a type inside a dialog, in the order they were added.
	 */
	static <T extends Component> List<T> all(Container root, Class<T> type)
	{
		// Depth-first: each component comes before its own children, and those come before its
		// later siblings.
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static AbstractButton button(Container root, String text)
	{
		for (AbstractButton button : all(root, AbstractButton.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	static void typed(JComponent field) throws Exception
	{
		// setText fires no key events. A KEY_RELEASED for 'a' runs the field's key listeners,
		// which the steps need before Next changes.
		edt(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a')));
	}

	void showFrame() throws Exception
	{
		// Built on the event thread but shown with invokeLater, because showing can bring up the
		// modal password dialog, which would block invokeAndWait.
		frame = get(LWMainFrame::new);
		SwingUtilities.invokeLater(() -> frame.setVisible(true));
	}

	void next() throws Exception
	{
		// Asserting Next is enabled first makes a blocked step fail here, instead of the click
		// quietly doing nothing.
		assertTrue(get(frame.btnNext::isEnabled));
		edt(frame.btnNext::doClick);
	}

	TabbedPanel step() throws Exception
	{
		return get(() -> (TabbedPanel) frame.tabbedPane.getSelectedComponent());
	}

	/**
	 * New lesson "Scales", its title and description, to the Lesson Format step.
	 */
	void toFormatStep() throws Exception
	{
		showFrame();
		// rbCreateNew is only selected once the first step is ready, so waiting on it also waits
		// out any password prompt.
		await(frame.newOpenPanel.rbCreateNew::isSelected);
		edt(() -> frame.newOpenPanel.tbNewLessonFolderName.setText("Scales"));
		// Enter checks the name before Next can be enabled.
		edt(frame.newOpenPanel.btnEnter::doClick);
		next();
		edt(() -> frame.descriptionPanel.tbLessonTitle.setText("Major Scales"));
		edt(() -> frame.descriptionPanel.tbDescription.setText("C major.\nG major.\nD major.\nA steady beat."));
		// The key event makes the description step check the text set above.
		typed(frame.descriptionPanel.tbDescription);
		next();
	}

	void chooseFormat(String title) throws Exception
	{
		edt(() -> {
			// Selects the format whose title matches; the title comes from the format's SCRIPT
			// line.
			for (int i = 0; i < frame.lessonFormatPanel.templates.size(); i++)
				if (frame.lessonFormatPanel.templates.get(i).toString().equals(title))
					frame.lessonFormatPanel.templateList.setSelectedIndex(i);
		});
		next();
	}

	static List<String> lines(String path) throws Exception
	{
		return Files.readAllLines(Paths.get(path));
	}

	@Test
	public void createsALessonAndBuildsItIntoItsFolder() throws Exception
	{
		toFormatStep();
		chooseFormat("Play Along");
		assertSame(frame.licensePanel, step());
		assertFalse(get(frame.btnNext::isEnabled));
		// The license step holds Next back until the license is accepted.
		edt(frame.licensePanel.rbAccept::doClick);
		next();
		edt(() -> frame.midiFilePanel.midiList.setSelectedIndex(0));
		next();
		edt(() -> {
			// Indices 4, 3 and 1 store pitch 10, attack 300 and release 500, as the TOLERANCE line
			// asserted below shows.
			frame.tolerancePanel.comboPitch.setSelectedIndex(4);
			frame.tolerancePanel.comboAttack.setSelectedIndex(3);
			frame.tolerancePanel.comboRelease.setSelectedIndex(1);
		});
		next();
		// Next stays off on the build step until Build has run.
		assertFalse(get(frame.btnNext::isEnabled));
		edt(frame.buildPanel.btnBuild::doClick);
		next();
		assertSame(frame.finishedPanel, step());

		String folder = "lib/wizard/lessons/Scales.lsn/";
		List<String> script = lines(folder + "Scales.scr");
		// The ID in the SCRIPT line is the one the project holds.
		assertEquals("SCRIPT=Major Scales/ID=" + frame.project.getLessonID() + "/Version=1", script.get(0));
		List<String> description = Arrays.asList("Cont=C major.", "Cont=G major.", "Cont=D major.", "Cont=A steady beat.");
		assertEquals(description, script.subList(1, 5));
		// The description appears twice: after SCRIPT, and between DESCRIPTION and END.
		assertEquals(description, script.subList(script.indexOf("DESCRIPTION") + 1, script.indexOf("END")));
		assertTrue(script.contains("TITLE=Major Scales"));
		assertTrue(script.contains("MIDI=Scales.mid"));
		assertTrue(script.contains("          TOLERANCE=/Pitch=10/Attack=300/Release=500"));
		// The chosen MIDI file is copied into the lesson folder byte for byte.
		assertTrue(FileUtils.compareFiles("My MIDI Files/Scales.mid", folder + "Scales.mid"));
		assertEquals("C major.\nG major.\nD major.\nA steady beat.", new Project(folder + "Scales.wiz").getDescription());

		// "Another" returns to New/Open, where the stored name now exists and the lesson is listed
		SwingUtilities.invokeLater(frame.btnPrevious::doClick);
		// The click was posted because the message is modal. The stored name Scales is checked
		// again against the folder just built.
		assertEquals("The lesson file name already exists.", closeMessage());
		assertSame(frame.newOpenPanel, step());
		assertFalse(get(frame.btnNext::isEnabled));
		edt(frame.newOpenPanel.rbOpenExist::doClick);
		// The listed lesson shows its base name, a colon, two spaces and its title.
		assertEquals("Scales:  Major Scales", get(() -> frame.newOpenPanel.lessonList.getModel().getElementAt(0).toString()));
	}

	@Test
	public void opensALessonWithEveryStepAsItWasSaved() throws Exception
	{
		// A project saved with every setting, so each step can be checked for restoring it.
		Project saved = new Project();
		saved.setFolderName("Old.lsn");
		saved.setTitle("Old Title");
		saved.setDescription("First line\nSecond line");
		saved.setTemplateFileName("PlayAlong.scr");
		saved.setTemplateTitle("Play Along");
		saved.setMIDIFileName("Scales.mid");
		saved.setPitchTolerance(5);
		saved.setAttackTolerance(200);
		saved.setReleaseTolerance(600);
		new File("lib/wizard/lessons/Old.lsn").mkdirs();
		saved.saveAs("lib/wizard/lessons/Old.lsn/Old.wiz");

		showFrame();
		await(frame.newOpenPanel.rbCreateNew::isSelected);
		edt(frame.newOpenPanel.rbOpenExist::doClick);
		// Open mode needs a lesson selected before Next is enabled.
		assertFalse(get(frame.btnNext::isEnabled));
		// Cancel stops the page before it exits, with nothing selected yet
		edt(frame.newOpenPanel::stop);
		edt(() -> frame.newOpenPanel.lessonList.setSelectedIndex(0));
		next();
		assertEquals("Old Title", get(frame.descriptionPanel.tbLessonTitle::getText));
		assertEquals("First line\nSecond line", get(frame.descriptionPanel.tbDescription::getText));
		next();
		assertEquals("Play Along", get(() -> frame.lessonFormatPanel.templateList.getSelectedValue().toString()));
		next();
		edt(frame.licensePanel.rbAccept::doClick);
		next();
		assertEquals("Scales.mid", get(frame.midiFilePanel.midiList::getSelectedValue));
		next();
		// The stored 5, 200 and 600 select indices 5, 4 and 0. Together with the build test this
		// gives pitch index 4 = 10 and 5 = 5, attack 3 = 300 and 4 = 200, release 0 = 600 and 1 =
		// 500.
		assertEquals(Arrays.asList(5, 4, 0), get(() -> Arrays.asList(frame.tolerancePanel.comboPitch.getSelectedIndex(),
			frame.tolerancePanel.comboAttack.getSelectedIndex(), frame.tolerancePanel.comboRelease.getSelectedIndex())));
		// each label names the time that is stored
		assertTrue(get(() -> frame.tolerancePanel.comboAttack.getSelectedItem().toString()).contains("(2/10 second)"));
		assertTrue(get(() -> frame.tolerancePanel.comboRelease.getSelectedItem().toString()).contains("(6/10 second)"));
		// Opening keeps the saved folder name and marks the lesson as not new.
		assertEquals("Old.lsn", frame.project.getFolderName());
		assertFalse(frame.project.isNewLesson());
	}

	@Test
	public void asksForThePasswordBeforeTheFirstStep() throws Exception
	{
		IniFile settings = new IniFile("lib/settings.ini");
		// An encoded password in lib/settings.ini makes the frame ask for it before its first
		// step.
		settings.setEncodedLine("User", "p", "secret");
		settings.save();

		showFrame();
		JDialog ask = showingDialog(AskForPassword.class);
		JPasswordField password = all(ask, JPasswordField.class).get(0);
		// The first step has not started while the dialog is up.
		assertFalse(get(frame.newOpenPanel.rbCreateNew::isSelected));
		edt(() -> password.setText("wrong"));
		// Posted, because a wrong password brings up a modal message.
		SwingUtilities.invokeLater(button(ask, "Okay")::doClick);
		assertEquals("Incorrect password.", closeMessage());
		// The dialog stays open for another try.
		assertTrue(get(ask::isShowing));
		edt(() -> password.setText("secret"));
		// The right password closes the dialog without a message, so edt can wait for the click.
		edt(button(ask, "Okay")::doClick);
		await(frame.newOpenPanel.rbCreateNew::isSelected);
	}

	@Test
	public void cancellingThePasswordRefusesTheUser() throws Exception
	{
		IniFile settings = new IniFile("lib/settings.ini");
		settings.setEncodedLine("User", "p", "secret");
		// Built on the event thread, with the settings held only in memory.
		AskForPassword ask = get(() -> new AskForPassword(null, settings, "Lesson Designer", "Enter the password to begin."));
		// verify blocks while its dialog shows, so it is posted to the event thread and its result
		// is read later from the FutureTask.
		FutureTask<Boolean> verified = new FutureTask<>(ask::verify);
		SwingUtilities.invokeLater(verified);
		showingDialog(AskForPassword.class);
		// with no answer stored, no answer resets the password
		SwingUtilities.invokeLater(button(ask, "Forgot you password?")::doClick);
		answer("acmesoft");
		edt(button(ask, "Cancel")::doClick);
		// Cancel makes verify return false. The 5 s limit keeps a hang from stalling the test.
		assertFalse(verified.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void aNewPasswordIsTypedTwiceAndStoredEncoded() throws Exception
	{
		IniFile settings = new IniFile("lib/settings.ini");
		NewPassword dialog = get(() -> new NewPassword(null, settings));
		SwingUtilities.invokeLater(dialog::show);
		showingDialog(NewPassword.class);
		List<JPasswordField> fields = all(dialog, JPasswordField.class);
		// Two different entries.
		edt(() -> { fields.get(0).setText("newpw"); fields.get(1).setText("newpv"); });
		SwingUtilities.invokeLater(button(dialog, "Okay")::doClick);
		assertEquals("The two passwords are different.", closeMessage());
		assertTrue(get(dialog::isShowing));
		// Nothing is written while the entries differ.
		assertFalse(new File("lib/settings.ini").exists());
		edt(() -> fields.get(1).setText("newpw"));
		edt(button(dialog, "Okay")::doClick);
		assertFalse(get(dialog::isShowing));
		IniFile saved = new IniFile("lib/settings.ini");
		// The saved password reads back through getEncodedLine, while the raw line does not
		// contain it.
		assertEquals("newpw", saved.getEncodedLine("User", "p", ""));
		assertFalse(saved.getLine("User", "p", "").contains("newpw"));
	}

	@Test
	public void refusesInvalidInputAsTheStepsCheckIt() throws Exception
	{
		// The existing folder Taken.lsn makes the name Taken count as taken once .lsn is added.
		new File("lib/wizard/lessons/Taken.lsn").mkdirs();
		showFrame();
		await(frame.newOpenPanel.rbCreateNew::isSelected);
		NewOpenPanel newOpen = frame.newOpenPanel;
		edt(() -> newOpen.tbNewLessonFolderName.setText("Bad/Name"));
		SwingUtilities.invokeLater(newOpen.btnEnter::doClick);
		// The message names the refused character in brackets.
		assertEquals("Invalid character. [/]", closeMessage());
		assertFalse(get(frame.btnNext::isEnabled));
		edt(() -> newOpen.tbNewLessonFolderName.setText("Taken"));
		SwingUtilities.invokeLater(newOpen.btnEnter::doClick);
		assertEquals("The lesson file name already exists.", closeMessage());
		assertFalse(get(frame.btnNext::isEnabled));
		edt(() -> newOpen.tbNewLessonFolderName.setText("New Lesson 2"));
		edt(newOpen.btnEnter::doClick);
		// Entering a good name adds .lsn to the field.
		assertEquals("New Lesson 2.lsn", get(newOpen.tbNewLessonFolderName::getText));
		// a name changed and not entered is checked again after a trip to the open mode
		edt(() -> newOpen.tbNewLessonFolderName.setText("Bad/Name"));
		edt(newOpen.rbOpenExist::doClick);
		edt(newOpen.rbCreateNew::doClick);
		assertFalse(get(frame.btnNext::isEnabled));
		edt(() -> newOpen.tbNewLessonFolderName.setText("New Lesson 2"));
		edt(newOpen.btnEnter::doClick);
		next();

		DescriptionPanel description = frame.descriptionPanel;
		edt(() -> description.tbDescription.setText("Some text"));
		typed(description.tbDescription);
		// A description without a title keeps Next off.
		assertFalse(get(frame.btnNext::isEnabled));
		edt(() -> description.tbLessonTitle.setText("A title"));
		typed(description.tbLessonTitle);
		assertTrue(get(frame.btnNext::isEnabled));
		edt(() -> description.tbDescription.setText("1\n2\n3\n4\n5"));
		// Posted, because five lines bring up a modal message.
		SwingUtilities.invokeLater(() -> description.tbDescription.dispatchEvent(
			new KeyEvent(description.tbDescription, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a')));
		assertTrue(closeMessage().startsWith("Only the first four lines"));
		// A further key event shows no message, otherwise this invokeAndWait would block. The flag
		// records that the warning was given.
		typed(description.tbDescription);
		assertTrue(description.excessLineMessageDisplayed);

		// a format deselected by ctrl-click leaves no format to go on with
		next();
		// Selecting and then clearing the list leaves no format chosen, so Next is off.
		edt(() -> frame.lessonFormatPanel.templateList.setSelectedIndex(0));
		edt(frame.lessonFormatPanel.templateList::clearSelection);
		assertFalse(get(frame.btnNext::isEnabled));
	}

	@Test
	public void aFormatWithoutALicenseSkipsTheLicenseStepBothWays() throws Exception
	{
		Files.write(Paths.get("lib/wizard/templates/Plain.scr"), Arrays.asList("SCRIPT=Plain", "Cont=No licence.", "MIDI=<MIDIFileName>"));
		toFormatStep();
		chooseFormat("Plain");
		// Next from the format step lands directly on the MIDI step.
		assertSame(frame.midiFilePanel, step());
		edt(frame.btnPrevious::doClick);
		// Previous from the MIDI step also skips the license step on the way back.
		assertSame(frame.lessonFormatPanel, step());
	}

	@Test
	public void theMidiStepListsMidiFilesAndNeedsOne() throws Exception
	{
		toFormatStep();
		chooseFormat("Play Along");
		edt(frame.licensePanel.rbAccept::doClick);
		next();
		// Only Scales.mid is listed; notes.txt is left out.
		assertEquals(1, (int) get(frame.midiFilePanel.midiList.getModel()::getSize));
		// Next needs a MIDI file to be chosen.
		assertFalse(get(frame.btnNext::isEnabled));
		edt(() -> frame.midiFilePanel.midiList.setSelectedIndex(0));
		assertTrue(get(frame.btnNext::isEnabled));
	}

	@Test
	public void aFailedBuildIsShownAndKeepsNextDisabled() throws Exception
	{
		toFormatStep();
		chooseFormat("Play Along");
		edt(frame.licensePanel.rbAccept::doClick);
		next();
		edt(() -> frame.midiFilePanel.midiList.setSelectedIndex(0));
		next();
		// Moves past the tolerance step with its default values to reach the build step.
		next();
		// Removing the chosen MIDI file before Build makes the build fail.
		new File("My MIDI Files/Scales.mid").delete();
		edt(frame.buildPanel.btnBuild::doClick);
		// The failure is shown in the message area rather than in a dialog, so edt can wait for
		// the click.
		assertTrue(get(frame.buildPanel.messageArea::getText).startsWith("The lesson could not be built."));
		assertFalse(get(frame.btnNext::isEnabled));
		// No project file is left in the lesson folder.
		assertFalse(new File("lib/wizard/lessons/Scales.lsn/Scales.wiz").exists());
	}
}
