/*
 * Lets the user pick three grading tolerances for a project: pitch in cents, and note attack and
 * release timing in milliseconds. The four-argument constructor builds the layout and fills the
 * three combo boxes. start is called when the tab is entered; it turns the project's stored values
 * into combo indexes and enables both navigation buttons. stop turns the selected indexes back
 * into values and writes them to the project. The value-to-index helpers and the item order in
 * initComboItems must agree, because the combos store only positions.
 */
package welreTro;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.articles.Script;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class TolerancePanel extends TabbedPanel
{
	Script script;
	Frame frame;				// parent frame
	boolean excessLineMessageDisplayed = false;
	JTextArea header = new JTextArea();
	Border border2;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel topPanel = new JPanel();
	Border border4;
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel centerPanel = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel noteReleasePanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	JComboBox comboRelease = new JComboBox();
	BoxLayout2 boxLayout21 = new BoxLayout2();
	JPanel jPanel2 = new JPanel();
	JPanel noteAttackPanel = new JPanel();
	JLabel jLabel2 = new JLabel();
	JPanel jPanel4 = new JPanel();
	BoxLayout2 boxLayout22 = new BoxLayout2();
	JComboBox comboAttack = new JComboBox();
	JPanel pitchPanel = new JPanel();
	JLabel jLabel3 = new JLabel();
	JPanel jPanel6 = new JPanel();
	BoxLayout2 boxLayout23 = new BoxLayout2();
	JComboBox comboPitch = new JComboBox();
	JPanel notePitchDesc = new JPanel();
	JTextArea jTextArea1 = new JTextArea();
	BorderLayout borderLayout3 = new BorderLayout();
	Border border1;
	Border border3;
	BorderLayout borderLayout4 = new BorderLayout();
	JTextArea jTextArea2 = new JTextArea();
	JPanel noteAttackDesc = new JPanel();
	BorderLayout borderLayout8 = new BorderLayout();
	JTextArea jTextArea6 = new JTextArea();
	JPanel rhythmReleaseDesc = new JPanel();
	
	/**
	 * Builds only the layout. The combo boxes stay empty, and start selects items by index, so it
	 * relies on the four-argument constructor having filled them.
	 */
	public TolerancePanel ()
	{
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the layout first and then the combo items. An exception from either is printed and
	 * not rethrown, so the panel can be left partly built.
	 */
	public TolerancePanel (Frame frame, JButton btnNext, JButton btnPrevious,
		Project project)
	{
		super(btnNext, btnPrevious, project);
		this.frame = frame;

		try {
			jbInit();
			initComboItems();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts a bordered header at the top, with a column below it of three label-and-combo rows,
	 * each followed by a small wrapped description.
	 */
	void jbInit() throws Exception
	{
		border2 = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
				BevelBorder.LOWERED,
				Color.white,Color.white,new Color(124, 124, 124),
				new Color(178, 178, 178)),
			BorderFactory.createEmptyBorder(20, 20, 20, 20));
		border4 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		// The 150 left inset matches the 150 preferred width of the row labels, so each
		// description starts under its combo box rather than under its label.
		border1 = BorderFactory.createEmptyBorder(0, 150, 15, 0);
		border3 = BorderFactory.createEmptyBorder(0, 50, 0, 100);
		this.setLayout(borderLayout1);
		header.setBackground(Color.lightGray);
		header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		header.setBorder(border2);
		header.setOpaque(true);
		header.setEditable(false);
		header.setMargin(new Insets(0, 0, 0, 0));
		header.setText(
		"Enter the lesson evaluation tolerances and click \"Next\" to continue.  These tolerances are used to access the pitch and rhythm accuracy of a performance.  Credit is given a performer when note pitches, attacks, and releases fall within these tolerances.\n"+
		"The recommended setting for tolerances is the Challanging setting.");
		header.setLineWrap(true);
		header.setWrapStyleWord(true);
		topPanel.setBorder(border4);
		topPanel.setLayout(borderLayout2);
		centerPanel.setLayout(verticalFlowLayout1);
		// All three labels get the same fixed width, so the three combo boxes start at the same x
		// position.
		jLabel1.setPreferredSize(new Dimension(150, 15));
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setText("Note Release Tolerance:  ");
		noteReleasePanel.setLayout(boxLayout21);
		// The item strings are padded with spaces, and a monospaced font makes their bracketed
		// values line up in one column.
		comboRelease.setFont(new java.awt.Font("Monospaced", Font.BOLD, 12));
		// An unbounded maximum size lets the combo grow along its box-layout row, next to the
		// label and the empty trailing panel.
		comboRelease.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		noteAttackPanel.setLayout(boxLayout22);
		jLabel2.setPreferredSize(new Dimension(150, 15));
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText("Note Attack Tolerance:  ");
		comboAttack.setFont(new java.awt.Font("Monospaced", Font.BOLD, 12));
		comboAttack.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		pitchPanel.setLayout(boxLayout23);
		jLabel3.setPreferredSize(new Dimension(150, 15));
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText("Pitch Tolerance:  ");
		comboPitch.setFont(new java.awt.Font("Monospaced", Font.BOLD, 12));
		comboPitch.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
		jTextArea1.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		jTextArea1.setText("Pitch accuracy credit is given to the performer when the note played is within the Pitch Tolerance.");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		notePitchDesc.setLayout(borderLayout3);
		notePitchDesc.setBorder(border1);
		centerPanel.setBorder(border3);
		jTextArea2.setWrapStyleWord(true);
		jTextArea2.setLineWrap(true);
		jTextArea2.setText("Rhythmic accuracy credit is given to the performer when the note played is attacked within the Note Attack Tolerance of the correct time of its attack.");
		jTextArea2.setEditable(false);
		jTextArea2.setOpaque(false);
		jTextArea2.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		noteAttackDesc.setBorder(border1);
		noteAttackDesc.setLayout(borderLayout4);
		jTextArea6.setWrapStyleWord(true);
		jTextArea6.setLineWrap(true);
		jTextArea6.setText("Rhythmic accuracy credit is given to the performer when the note played is released within the Note Release Tolerance of the correct time of its release.");
		jTextArea6.setEditable(false);
		jTextArea6.setOpaque(false);
		jTextArea6.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
		rhythmReleaseDesc.setBorder(border1);
		rhythmReleaseDesc.setLayout(borderLayout8);
		verticalFlowLayout1.setAlignment(1);
		this.add(topPanel, BorderLayout.NORTH);
		topPanel.add(header, BorderLayout.CENTER);
		this.add(centerPanel, BorderLayout.CENTER);
		noteAttackPanel.add(jLabel2, null);
		noteAttackPanel.add(comboAttack, null);
		noteAttackPanel.add(jPanel4, null);
		rhythmReleaseDesc.add(jTextArea6, BorderLayout.CENTER);
		pitchPanel.add(jLabel3, null);
		pitchPanel.add(comboPitch, null);
		pitchPanel.add(jPanel6, null);
		noteReleasePanel.add(jLabel1, null);
		noteReleasePanel.add(comboRelease, null);
		noteReleasePanel.add(jPanel2, null);
		notePitchDesc.add(jTextArea1, BorderLayout.CENTER);
		noteAttackDesc.add(jTextArea2, BorderLayout.CENTER);
		// The order of these adds is the top-to-bottom order on screen: pitch, attack, then
		// release, each row above its description.
		centerPanel.add(pitchPanel, null);
		centerPanel.add(notePitchDesc, null);
		centerPanel.add(noteAttackPanel, null);
		centerPanel.add(noteAttackDesc, null);
		centerPanel.add(noteReleasePanel, null);
		centerPanel.add(rhythmReleaseDesc, null);
	}

	/**
	 * The position of each item is its meaning: the helper methods map index 0 to the easiest
	 * tolerance and higher indexes to tighter ones. Attack and release are filled from the same
	 * array, so both can share timeToIndex and indexToTime.
	 */
	private void initComboItems()
	{
		comboPitch.addItem("Very Easy      (+/-50 cents)");
		comboPitch.addItem("Easy           (+/-40 cents)");
		comboPitch.addItem("Somewhat Easy  (+/-30 cents)");
		comboPitch.addItem("Challenging    (+/-20 cents) Recommended");
		comboPitch.addItem("Difficult      (+/-10 cents)");
		comboPitch.addItem("Very Difficult (+/-5 cents)");

		String[] msec = new String[] {
			"Very Easy      (6/10 second)",
			"Somewhat Easy  ( 1/2 second)",
			"Challenging    (4/10 second) Recommended",
			"Difficult      (3/10 second)",
			"Very Difficult (2/10 second)"};

		for (int i=0; i<msec.length; i++)
			comboAttack.addItem(msec[i]);
		
		for (int i=0; i<msec.length; i++)
			comboRelease.addItem(msec[i]);
	}

	/**
	 * Maps a stored pitch tolerance in cents to its combo position; for example, 20 gives 3, the
	 * Challenging item. An unlisted value such as 25 falls to index 4, so after start and then
	 * stop it is saved as 10.
	 */
	private int pitchToIndex(int value)
	{
		if (value == 50) return 0;
		if (value == 40) return 1;
		if (value == 30) return 2;
		if (value == 20) return 3;
		if (value == 10) return 4;
		if (value == 5) return 5;

		return 4;		// if all else fails, return the default value
	}

	/**
	 * Maps a combo position back to cents. An index of -1, which JComboBox.getSelectedIndex
	 * returns when nothing is selected, or any other unlisted index, gives 50.
	 */
	private int indexToPitch(int value)
	{
		if (value == 0) return 50;
		if (value == 1) return 40;
		if (value == 2) return 30;
		if (value == 3) return 20;
		if (value == 4) return 10;
		if (value == 5) return 5;

		return 50;		// if all else fails, return the default value
	}

	/**
	 * Maps a stored time tolerance in milliseconds to its combo position; for example, 300 gives
	 * 3. Any other value, such as 250, gives index 2, which stop then saves as 400.
	 */
	private int timeToIndex(int value)
	{
		if (value == 600) return 0;
		if (value == 500) return 1;
		if (value == 400) return 2;
		if (value == 300) return 3;
		if (value == 200) return 4;

		return 2;		// if all else fails, return the default value
	}

	/**
	 * Inverse of timeToIndex for the five listed positions; an index of -1 or any other unlisted
	 * index gives 400.
	 */
	private int indexToTime(int value)
	{
		if (value == 0) return 600;
		if (value == 1) return 500;
		if (value == 2) return 400;
		if (value == 3) return 300;
		if (value == 4) return 200;

		return 400;		// if all else fails, return the default value
	}

	/**
	 * Loads the project's current tolerances into the combos each time the tab is entered, so
	 * edits made elsewhere show up. The tab direction is not used here.
	 */
	public void start(int tabDirection)
	{
		comboPitch.setSelectedIndex(pitchToIndex(project.getPitchTolerance()));
		comboAttack.setSelectedIndex(timeToIndex(project.getAttackTolerance()));
		comboRelease.setSelectedIndex(timeToIndex(project.getReleaseTolerance()));

		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
	}

	/**
	 * Writes the current selections back to the project. Each value passes through the index
	 * mappings, so only the listed cent and millisecond values are ever stored.
	 */
	public void stop()
	{
	    project.setPitchTolerance(indexToPitch(comboPitch.getSelectedIndex()));
		project.setAttackTolerance(indexToTime(comboAttack.getSelectedIndex()));
		project.setReleaseTolerance(indexToTime(comboRelease.getSelectedIndex()));
	}
}
