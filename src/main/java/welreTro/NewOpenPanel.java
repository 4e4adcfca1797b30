/*
 * First page of a lesson wizard, where the user either names a new lesson file or picks an
 * existing lesson from the lessons folder. It fills the shared Project that the constructor
 * receives and drives the shared Next and Previous buttons. The host calls start when the page is
 * shown. start fills the list from disk and restores the mode from the project's Temp flag. The
 * radio buttons, the Enter button, typing and list selection then keep Next enabled only when
 * there is a validated name or a selected lesson. stop copies the outcome into the project, either
 * as a folder name with a fresh lesson ID or as a loaded lesson file.
 */
package welreTro;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import drasanor.toolkit.FileUtils;

public class NewOpenPanel extends TabbedPanel
{
	Border border1;
	Border border2;
	JPanel centerPanel = new JPanel();
	JScrollPane listScrollPane = new JScrollPane();
	JPanel existingPanel = new JPanel();
	JLabel lblOpenLesson = new JLabel();
	JPanel jPanel1 = new JPanel();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JTextField tbNewLessonFolderName = new JTextField();
	JPanel newPanel = new JPanel();
	JLabel lblNewLessonName = new JLabel();
	JRadioButton rbOpenExist = new JRadioButton();
	JPanel rbPanel = new JPanel();
	JRadioButton rbCreateNew = new JRadioButton();
	JPanel topPanel = new JPanel();
	JTextArea jTextArea1 = new JTextArea();
	BorderLayout borderLayout1 = new BorderLayout();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	Border border3;
	JList lessonList = new JList();
	Border border4;
	/**
	 * Owner of the error dialogs; the no-argument constructor leaves it null.
	 */
	Frame frame;
	JButton btnEnter = new JButton();

	/**
	 * Builds only the layout; frame, project and the shared buttons stay unset, and start, stop
	 * and the handlers use them.
	 */
	public NewOpenPanel(){
		try {jbInit();}
		catch (Exception ex) {ex.printStackTrace();}
	}

	//Initialize the panel
	public NewOpenPanel(Frame frame,JButton btnNext, JButton btnPrevious, Project project)
	{
		super(btnNext,btnPrevious,project);
		this.frame = frame;
		// A failure inside jbInit is printed and the panel is kept as far as it was built.
		try{jbInit();}
		catch (Exception ex){ex.printStackTrace();}
	}

	void jbInit() throws Exception
	{
		// Padding around the radio row, a bevelled and padded frame for the instructions, and
		// padding for the top and center panels.
		border1 = BorderFactory.createEmptyBorder(20,0,20,0);
		border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(124, 124, 124),new Color(178, 178, 178)),BorderFactory.createEmptyBorder(20,20,20,20));
		border3 = BorderFactory.createEmptyBorder(10,10,10,10);
		border4 = BorderFactory.createEmptyBorder(0,5,0,5);
		this.setLayout(borderLayout1);
		existingPanel.setBorder(BorderFactory.createEtchedBorder());
		lblOpenLesson.setText("Click on an exercise::  ");
		verticalFlowLayout2.setAlignment(FlowLayout.CENTER);
		tbNewLessonFolderName.setPreferredSize(new Dimension(150, 20));
		// Any key released in the name field marks the name as unvalidated again.
		tbNewLessonFolderName.addKeyListener(new NewOpenPanel_tbNewLessonFolderName_keyAdapter(this));
		newPanel.setPreferredSize(new Dimension(390, 200));
		newPanel.setLayout(verticalFlowLayout2);
		newPanel.setBorder(BorderFactory.createEtchedBorder());
		lblNewLessonName.setText("Enter a new lesson file name and click "+'"'+"Enter"+'"'+":");
		rbOpenExist.setText("Open an Existing Lesson");
		rbOpenExist.addActionListener(new NewOpenPanel_rbOpenExist_actionAdapter(this));
		rbOpenExist.setFocusPainted(false);
		rbPanel.setBorder(border1);
		// The two radio buttons are not in a ButtonGroup, so setCreateNewMode keeps them mutually
		// exclusive by hand.
		rbCreateNew.setSelected(true);
		rbCreateNew.setText("Create a New Lesson");
		rbCreateNew.addActionListener(new NewOpenPanel_rbCreateNew_actionAdapter(this));
		rbCreateNew.setFocusPainted(false);
		jTextArea1.setBackground(Color.lightGray);
		jTextArea1.setFont(new Font("Dialog", Font.BOLD, 12));
		jTextArea1.setBorder(border2);
		jTextArea1.setOpaque(true);
		jTextArea1.setEditable(false);
		jTextArea1.setMargin(new Insets(0, 0, 0, 0));
		jTextArea1.setText("To start, select "
			+'"'+"Create a New Lesson"+'"'+
			" or "+'"'+"Open an Existing Lesson"+'"'+" and follow the prompts.  "+
			"Click "+'"'+"Next"+'"'+" to continue.");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		centerPanel.setLayout(verticalFlowLayout1);
		topPanel.setLayout(borderLayout2);
		topPanel.setBorder(border3);
		listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		listScrollPane.setOpaque(true);
		listScrollPane.setPreferredSize(new Dimension(350, 150));
		lessonList.addListSelectionListener(new NewOpenPanel_lessonList_listSelectionAdapter(this));
		centerPanel.setBorder(border4);
		btnEnter.setFocusPainted(false);
		btnEnter.setText("Enter");
		btnEnter.addActionListener(new NewOpenPanel_btnEnter_actionAdapter(this));
		// Double-clicks on a lesson are handled in lessonList_mouseClicked.
		lessonList.addMouseListener(new NewOpenPanel_lessonList_mouseAdapter(this));
		rbPanel.add(rbCreateNew, null);
		rbPanel.add(rbOpenExist, null);
		this.add(centerPanel, BorderLayout.CENTER);
		jPanel1.add(lblNewLessonName, null);
		jPanel1.add(tbNewLessonFolderName, null);
		jPanel1.add(btnEnter, null);
		existingPanel.add(lblOpenLesson, null);
		existingPanel.add(listScrollPane, null);
		listScrollPane.getViewport().add(lessonList, null);
		newPanel.add(jPanel1, null);
		this.add(topPanel, BorderLayout.NORTH);
		topPanel.add(jTextArea1, BorderLayout.CENTER);
		centerPanel.add(rbPanel, null);
		centerPanel.add(newPanel, null);
		centerPanel.add(existingPanel, null);
	}

	/**
	 * Lists the entries of lib/wizard/lessons/, resolved against the working directory, and
	 * expects each entry to hold a .wiz file. For an entry X the path is lib/wizard/lessons/X/
	 * followed by removeSuffix(X) and ".wiz". If the folder cannot be listed, File.list returns
	 * null and the list keeps its old contents.
	 */
	private void populateLessonList()
	{
		String[] fileList = new File("lib/wizard/lessons/").list();
		if(fileList == null)
			return;

		Vector projects = new Vector();
		for(int i=0; i<fileList.length; i++) {
			// An entry whose Project cannot be built is printed and skipped, so one bad lesson
			// does not empty the list.
			try {
				String projectName = FileUtils.removeSuffix(fileList[i])+".wiz";
				String fullPath = "lib/wizard/lessons/"+fileList[i]+'/'+projectName;
				projects.add(new Project(fullPath));
			}
			catch(Exception ex) {ex.printStackTrace();}
		}
		// Replaces the whole list, which also clears any selection; each Project shows its
		// toString text.
		lessonList.setListData(projects);
	}

	/**
	 * Shows the panel for the chosen mode and stores the mode in the project's Temp flag, which
	 * start and stop later read.
	 */
	private void setCreateNewMode(boolean newButton)
	{
		if(newButton){
			rbOpenExist.setSelected(false);
			rbCreateNew.setSelected(true);
			newPanel.setVisible(true);
			existingPanel.setVisible(false);
			project.setNewLessonFlag(true);
		}
		else{
			rbOpenExist.setSelected(true);
			rbCreateNew.setSelected(false);
			newPanel.setVisible(false);
			existingPanel.setVisible(true);
			project.setNewLessonFlag(false);
		}
	}


	/**
	 * Switching to create mode blanks the title and description in the shared project and
	 * re-enables Enter, so the name must pass validation again before Next is enabled.
	 */
	void rbCreateNew_actionPerformed(ActionEvent e)
	{
		setCreateNewMode(true);
		project.setTitle("");
		project.setDescription("");
		selectFolderNameText();
		btnEnter.setEnabled(true);
		updateNextButton();
	}

	/**
	 * Leaves the project's fields untouched; Next then depends only on whether a lesson is
	 * selected.
	 */
	void rbOpenExist_actionPerformed(ActionEvent e)
	{
		setCreateNewMode(false);
		updateNextButton();
	}

	/**
	 * Focuses the name field and selects all of its text, so typing replaces the old name.
	 */
	private void selectFolderNameText()
	{
		tbNewLessonFolderName.requestFocus();
		tbNewLessonFolderName.setSelectionEnd(tbNewLessonFolderName.getText().length());
		tbNewLessonFolderName.setSelectionStart(0);
	}

	/**
	 * Previous is disabled because this is the first page. The list is rebuilt on every visit, and
	 * the mode comes from the project's flag, which is false unless set.
	 */
	public void start(int tabDirection)
	{
		btnNext.setText("Next >");
		btnPrevious.setText("< Previous");
		btnPrevious.setEnabled(false);
		btnNext.setEnabled(false);

		populateLessonList();
		setCreateNewMode(project.isNewLesson());
		if(project.isNewLesson()){
			tbNewLessonFolderName.setText(project.getFolderName());
			// Re-validating a stored name can show the error dialogs, for example once a lesson of
			// that name exists. Enter stays enabled unless the name passes.
			btnEnter.setEnabled(true);
			btnNext.setEnabled(validateNewLessonName());
		}
		else{
			// In open mode the name field is cleared, so a later switch to create mode starts with
			// an empty name.
			tbNewLessonFolderName.setText("");
		}
		selectFolderNameText();
		updateNextButton();
	}

	/**
	 * Reads the Temp flag set by setCreateNewMode. In create mode it stores the field text,
	 * already carrying the .lsn suffix once validation passed, and stamps a new lesson ID.
	 */
	public void stop()
	{
		if(project.isNewLesson()){
			project.setFolderName(tbNewLessonFolderName.getText());
			project.generateLessonID();
		}
		else {
			Project selectedProject = (Project)lessonList.getSelectedValue();
			// Cancel and closing the window stop this page too, with no lesson selected.
			if(selectedProject == null)
				return;
			try {
				// The selected Project's file is loaded into the shared project, so later pages
				// work on it. The flag is written after the load so the project stays in open mode
				// whatever the file holds.
				project.load(selectedProject.getURL());
				project.setNewLessonFlag(false);
			}
			catch(IOException ex) {ex.printStackTrace();}
		}
	}

	/**
	 * Returns false with no dialog for an empty name. Otherwise it checks the name after
	 * appendSuffix with ".lsn", allowing only ASCII letters, digits, periods and spaces.
	 */
	private boolean validateNewLessonName()
	{
		String val = tbNewLessonFolderName.getText();
		if(val.length() == 0)
			return false;
		val = FileUtils.appendSuffix(val,".lsn");
		boolean passed = true;
		char ch = ' ';
		for(int i=0; i<val.length(); i++) {
			ch = val.charAt(i);
			boolean digit = (ch >= '0'  &&  ch <= '9');
			boolean capAlpha = (ch >= 'A'  &&  ch <= 'Z');
			boolean lowAlpha = (ch >= 'a'  &&  ch <= 'z');
			boolean period = (ch == '.');
			boolean space = (ch == ' ');
			boolean ok = digit | capAlpha | lowAlpha | period | space;
			if(!ok) {
				passed = false;
				// For names under 1000 characters, this jumps past the end and stops the scan, so
				// ch still holds the first rejected character. For example, "my-lesson" shows
				// "Invalid character. [-]".
				i = 1000;
			}
		}
		if (! passed) {
			JOptionPane.showMessageDialog(frame,"Invalid character. ["+ch+"]");
			return false;
		}
		// Rejects a name when a file or folder of that name already exists in the lessons folder.
		if(new File("lib/wizard/lessons/"+val).exists()){
			JOptionPane.showMessageDialog(frame,"The lesson file name already exists.");
			return false;
		}
		// On success the suffixed name is written back and Enter is disabled. updateNextButton
		// reads the disabled Enter as "name validated".
		tbNewLessonFolderName.setText(val);
		btnEnter.setEnabled(false);
		return true;
	}

	private void updateNextButton()
	{
		if(rbCreateNew.isSelected()){
			// Enter is disabled only while the name in the field has passed validation.
			String newLesson = tbNewLessonFolderName.getText();
			btnNext.setEnabled(newLesson.length() > 0 && !btnEnter.isEnabled());
		}
		else {
			//Next button only enabled if one item selected.
			btnNext.setEnabled(lessonList.getSelectedIndex() != -1);
		}
	}

	void lessonList_valueChanged(ListSelectionEvent e)
	{
		updateNextButton();
	}

	void tbNewLessonFolderName_keyReleased(KeyEvent e)
	{
		//Disable the Next button until the user presses Enter.
		btnNext.setEnabled(false);
		// Every key, including arrow keys, forces another Enter press before Next can be used.
		btnEnter.setEnabled(true);
	}

	/**
	 * Validation shows its own dialogs, so a failed Enter leaves Next disabled with the reason
	 * already on screen.
	 */
	void btnEnter_actionPerformed(ActionEvent e)
	{
		btnNext.setEnabled(validateNewLessonName());
	}

	//If user double-clicks an item, simulate Next button click
	void lessonList_mouseClicked(MouseEvent e)
	{
		// doClick fires Next's action listeners as if Next were pressed, which lets the host move
		// on with the lesson that the first click selected.
		if(e.getClickCount() == 2)
			btnNext.doClick();
	}
}

/**
 * Each adapter class below only forwards one Swing event to the matching package-private handler
 * on the panel it was built with.
 */
class NewOpenPanel_tbNewLessonFolderName_keyAdapter extends java.awt.event.KeyAdapter
{
	NewOpenPanel adaptee;

	NewOpenPanel_tbNewLessonFolderName_keyAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void keyReleased(KeyEvent e)
	{
		adaptee.tbNewLessonFolderName_keyReleased(e);
	}
}

class NewOpenPanel_rbOpenExist_actionAdapter implements java.awt.event.ActionListener
{
	NewOpenPanel adaptee;

	NewOpenPanel_rbOpenExist_actionAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.rbOpenExist_actionPerformed(e);
	}
}

class NewOpenPanel_rbCreateNew_actionAdapter implements java.awt.event.ActionListener
{
	NewOpenPanel adaptee;

	NewOpenPanel_rbCreateNew_actionAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.rbCreateNew_actionPerformed(e);
	}
}

class NewOpenPanel_lessonList_listSelectionAdapter implements javax.swing.event.ListSelectionListener
{
	NewOpenPanel adaptee;

	NewOpenPanel_lessonList_listSelectionAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void valueChanged(ListSelectionEvent e)
	{
		adaptee.lessonList_valueChanged(e);
	}
}

class NewOpenPanel_btnEnter_actionAdapter implements java.awt.event.ActionListener
{
	NewOpenPanel adaptee;

	NewOpenPanel_btnEnter_actionAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e)
	{
		adaptee.btnEnter_actionPerformed(e);
	}
}

class NewOpenPanel_lessonList_mouseAdapter extends java.awt.event.MouseAdapter
{
	NewOpenPanel adaptee;

	NewOpenPanel_lessonList_mouseAdapter(NewOpenPanel adaptee)
	{
		this.adaptee = adaptee;
	}

	public void mouseClicked(MouseEvent e)
	{
		adaptee.lessonList_mouseClicked(e);
	}
}
