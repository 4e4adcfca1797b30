/*
 * Hosts the lesson designer wizard: a window with a logo and title above, a left-side tab strip of
 * eight step panels, and Cancel, Previous and Next buttons below. Every panel receives the same
 * Next and Previous buttons and one shared Project, so the steps pass data to each other through
 * that object. Next and Previous move the selected tab by one. The tab change handler then calls
 * stop on the panel being left before calling start on the new one. Opening the window first asks
 * for a password and then starts the first panel.
 */
package welreTro;

import ipas.Constants;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.AskForPassword;
import drasanor.toolkit.IniFile;

public class LWMainFrame extends JFrame
{
    JPanel contentPane;
    BorderLayout contentLayout = new BorderLayout();
    BorderLayout bottomLayout = new BorderLayout();
    BorderLayout centerLayout = new BorderLayout();
    BorderLayout topLayout = new BorderLayout();
    Border outerBorder;
    JPanel bottomPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JPanel centerPanel = new JPanel();
    JLabel lblLogo = new JLabel();
    JbcBevelText lblTitle = new JbcBevelText();
    JPanel cancelBtnPanel = new JPanel();
    JbcMetallicPushButton btnCancel = new JbcMetallicPushButton();
    JPanel nextPrevBtnPanel = new JPanel();
    JbcMetallicPushButton btnPrevious = new JbcMetallicPushButton();
    JbcMetallicPushButton btnNext = new JbcMetallicPushButton();
    /**
     * The single Project every panel reads in start and writes in stop; it is created before the
     * panels below because field initializers run in order.
     */
    Project project = new Project();
    JTabbedPane tabbedPane = new JTabbedPane();
    NewOpenPanel newOpenPanel = new NewOpenPanel(this, btnNext, btnPrevious, project);
    DescriptionPanel descriptionPanel = new DescriptionPanel(this, btnNext, btnPrevious, project);
    LessonFormatPanel lessonFormatPanel = new LessonFormatPanel(this, btnNext, btnPrevious, project);
    LicensePanel licensePanel = new LicensePanel(this, btnNext, btnPrevious, project);
    MidiFilePanel midiFilePanel = new MidiFilePanel(this, btnNext, btnPrevious, project);
    TolerancePanel tolerancePanel = new TolerancePanel(this, btnNext, btnPrevious, project);
    BuildPanel buildPanel = new BuildPanel(this, btnNext, btnPrevious, project);
    FinishedPanel finishedPanel = new FinishedPanel(this, btnNext, btnPrevious, project);
    /**
     * Panel whose start ran last; stop is called on it before switching away and before exiting.
     */
    TabbedPanel currentPanel = null;
    /**
     * Direction of the pending tab change (1 forward, -1 back, 0 before any button press), set
     * just before setSelectedIndex so the change handler can pass it to start.
     */
    int nextTabChangeDirection = 0;
    JLabel lblVersion = new JLabel();

    public LWMainFrame()
    {
        // Needed so processWindowEvent receives window events, since no WindowListener is
        // registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        try
        {
            buildUi();
            initializeState();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    private void buildUi() throws Exception
    {
        this.outerBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
        this.setSize(new Dimension(700, 620));
        this.setTitle("iPAS Lesson Designer");
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(contentLayout);
        contentPane.setBackground(Constants.DEFAULT_COLOR_SCHEME);
        btnCancel.setPreferredSize(new Dimension(80, 30));
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new LWMainFrame_btnCancel_actionAdapter(this));
        btnPrevious.setEnabled(true);
        btnPrevious.setPreferredSize(new Dimension(80, 30));
        btnPrevious.setText("< Previous");
        btnPrevious.addActionListener(new LWMainFrame_btnPrevious_actionAdapter(this));
        btnNext.setEnabled(true);
        btnNext.setPreferredSize(new Dimension(80, 30));
        btnNext.setText("Next >");
        btnNext.addActionListener(new LWMainFrame_btnNext_actionAdapter(this));
        bottomPanel.setLayout(bottomLayout);
        lblTitle.setFont(new java.awt.Font("Dialog", Font.PLAIN, 24));
        lblTitle.setText("Lesson Designer Wizard");
        centerPanel.setLayout(centerLayout);
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        // Disables the tab strip so the user can only move between steps with the buttons, which
        // keeps each stop and start pair in step order.
        tabbedPane.setEnabled(false);
        tabbedPane.setFont(new java.awt.Font("Dialog", Font.BOLD, 11));
        tabbedPane.setOpaque(false);
        tabbedPane.addChangeListener(new LWMainFrame_tabbedPane_changeAdapter(this));
        topPanel.setOpaque(false);
        topPanel.setLayout(topLayout);
        bottomPanel.setOpaque(false);
        nextPrevBtnPanel.setOpaque(false);
        cancelBtnPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        lblVersion.setFont(new java.awt.Font("Dialog", Font.PLAIN, 9));
        lblVersion.setHorizontalAlignment(SwingConstants.LEFT);
        lblVersion.setText("versoin");
        lblVersion.setVerticalAlignment(SwingConstants.BOTTOM);
        bottomPanel.add(nextPrevBtnPanel, BorderLayout.EAST);
        nextPrevBtnPanel.add(btnPrevious, null);
        nextPrevBtnPanel.add(btnNext, null);
        bottomPanel.add(cancelBtnPanel, BorderLayout.WEST);
        cancelBtnPanel.add(btnCancel, null);
        bottomPanel.add(lblVersion, BorderLayout.CENTER);
        topPanel.add(lblLogo, BorderLayout.WEST);
        topPanel.add(lblTitle, BorderLayout.CENTER);
        centerPanel.add(tabbedPane, BorderLayout.CENTER);
        contentPane.add(topPanel, BorderLayout.NORTH);
        contentPane.add(centerPanel, BorderLayout.CENTER);
        contentPane.add(bottomPanel, BorderLayout.SOUTH);
        // Tab order is the navigation order, because Next and Previous simply add or subtract one
        // from the selected index.
        tabbedPane.add(newOpenPanel, "New/Open");
        tabbedPane.add(descriptionPanel, "Description");
        tabbedPane.add(lessonFormatPanel, "Lesson Format");
        tabbedPane.add(licensePanel, "License Agreement");
        tabbedPane.add(midiFilePanel, "MIDI File");
        tabbedPane.add(tolerancePanel, "Grading Tolerances");
        tabbedPane.add(buildPanel, "Build");
        tabbedPane.add(finishedPanel, "Finish");
    }

    private void initializeState()
    {
        this.lblLogo.setIcon(new ImageIcon(Constants.IMAGES_PATH + "logo." + "animated.gif"));
        this.lblVersion.setText("  v.1.0.1");
        project.setNewLessonFlag(true);

        // Creates the folder relative to the working directory; if it already exists mkdirs
        // returns false, and that result is ignored.
        new File("My MIDI Files/").mkdirs();
    }

    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);

        // Saves the current panel's edits through stop before exiting, matching Cancel.
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            if(currentPanel != null)
                currentPanel.stop();

            System.exit(0);
        }

        // When the window is first opened, ask for the password and then
        // start the first panel.
        if(e.getID() == WindowEvent.WINDOW_OPENED)
        {

            // Reads the password settings from the application settings file; a failed check exits
            // before any panel starts.
            IniFile settings = new IniFile(Constants.APPLICATION_SETTINGS_PATH);
            AskForPassword askForPassword = new AskForPassword(this, settings, "Lesson Designer", "Enter the password to begin.");

            if(!askForPassword.verify())
                System.exit(0);

            newOpenPanel.start(0);
        }

    }

    void btnCancel_actionPerformed(ActionEvent e)
    {
        if(currentPanel != null)
            currentPanel.stop();

        System.exit(0);
    }

    void btnNext_actionPerformed(ActionEvent e)
    {
        nextTabChangeDirection = 1;

        // A Next label containing "Exit" (set by FinishedPanel) quits instead of advancing, which
        // also keeps the index from going past the last tab.
        if(btnNext.getText().indexOf("Exit") != -1)
        {
            System.exit(0);
            return;
        }

        int index = tabbedPane.getSelectedIndex();
        tabbedPane.setSelectedIndex(index+1);
    }

    void btnPrevious_actionPerformed(ActionEvent e)
    {
        nextTabChangeDirection = -1;

        int index = tabbedPane.getSelectedIndex();

        // On the Finish tab the label is "Another", so index becomes 1 and the selection below
        // becomes 1 - 1 = 0, the New/Open tab.
        if(btnPrevious.getText().indexOf("Another") != -1)
        {
            index = 1;
        }

        tabbedPane.setSelectedIndex(index-1);
    }

    /**
     * Fires only when the selection actually changes; stopping the old panel before starting the
     * new one lets data saved to the project appear in the next panel.
     */
    void tabbedPane_stateChanged(ChangeEvent e)
    {
        TabbedPanel nextPanel = (TabbedPanel)tabbedPane.getSelectedComponent();

        if(currentPanel != null)
            currentPanel.stop();

        currentPanel = nextPanel;

        currentPanel.start(nextTabChangeDirection);
    }
}

/**
 * Forwards Cancel clicks to the frame.
 */
class LWMainFrame_btnCancel_actionAdapter implements java.awt.event.ActionListener
{
    LWMainFrame adaptee;

    LWMainFrame_btnCancel_actionAdapter(LWMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnCancel_actionPerformed(e);
    }
}

/**
 * Forwards Previous clicks to the frame.
 */
class LWMainFrame_btnPrevious_actionAdapter implements java.awt.event.ActionListener
{
    LWMainFrame adaptee;

    LWMainFrame_btnPrevious_actionAdapter(LWMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnPrevious_actionPerformed(e);
    }
}

/**
 * Forwards Next clicks to the frame.
 */
class LWMainFrame_btnNext_actionAdapter implements java.awt.event.ActionListener
{
    LWMainFrame adaptee;

    LWMainFrame_btnNext_actionAdapter(LWMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnNext_actionPerformed(e);
    }
}

/**
 * Forwards tab selection changes to the frame's stop and start sequence.
 */
class LWMainFrame_tabbedPane_changeAdapter implements javax.swing.event.ChangeListener
{
    LWMainFrame adaptee;

    LWMainFrame_tabbedPane_changeAdapter(LWMainFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void stateChanged(ChangeEvent e)
    {
        adaptee.tabbedPane_stateChanged(e);
    }
}
