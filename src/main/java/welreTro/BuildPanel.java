/*
 * Wizard tab whose Build button copies the chosen MIDI file, and writes a filled-in script and the
 * project, into the project's lesson folder. build fills a Template with the project's title, ID,
 * description, MIDI name and tolerances. It then creates the folder, copies the MIDI file from "My
 * MIDI Files", and saves the script and the project there. Any exception reaches
 * btnBuild_actionPerformed, which shows its message. The buttons and project come through the
 * TabbedPanel constructor, and start resets Next on every entry.
 */
package welreTro;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.FileUtils;

/**
 * Wizard step that builds the lesson into lib/wizard/lessons/<folder>/: the filled-in script,
 * the MIDI file and the project file that New/Open lists. Next stays disabled until a build
 * succeeds.
 */
public class BuildPanel extends TabbedPanel
{
    /**
     * A read-only, wrapping text area used as the instruction banner.
     */
    JTextArea header = new JTextArea();
    Border headerBorder;
    Border topPanelBorder;
    Border messageBorder;
    BorderLayout mainLayout = new BorderLayout();
    JPanel topPanel = new JPanel();
    BorderLayout topLayout = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel buildPanel = new JPanel();
    VerticalFlowLayout buildLayout = new VerticalFlowLayout();
    JPanel buttonPanel = new JPanel();
    JButton btnBuild = new JButton();
    JTextArea messageArea = new JTextArea();
    /**
     * Kept from the constructor; the no-argument constructor leaves it null.
     */
    Frame frame;

    /**
     * With no buttons or project passed in, only the layout is built.
     */
    public BuildPanel()
    {
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public BuildPanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project)
    {
        super(btnNext, btnPrevious, project);

        this.frame = frame;

        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception
    {
        // A lowered bevel outside and 20 pixels of padding inside, so the banner text sits clear
        // of its edge.
        this.headerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(
                BevelBorder.LOWERED,
                Color.white,
                Color.white,
                new Color(124, 124, 124),
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(20, 20, 20, 20)
        );
        this.topPanelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        this.messageBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        );
        setLayout(mainLayout);
        header.setBackground(Color.lightGray);
        header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        header.setBorder(headerBorder);
        header.setOpaque(true);
        header.setEditable(false);
        header.setMargin(new Insets(0, 0, 0, 0));
        header.setText("Click \"Build\" to create the lesson.  When it has been built, click \"Next\" to continue.");
        header.setLineWrap(true);
        header.setWrapStyleWord(true);
        topPanel.setBorder(topPanelBorder);
        topPanel.setLayout(topLayout);
        buildPanel.setLayout(buildLayout);
        buildPanel.setPreferredSize(new Dimension(400, 200));
        btnBuild.setFocusPainted(false);
        btnBuild.setText("Build");
        btnBuild.addActionListener(new BuildPanel_btnBuild_actionAdapter(this));
        messageArea.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
        messageArea.setBorder(messageBorder);
        // Not opaque, so the panel's background shows behind the message text.
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        // At 390 wide it fits inside the 400-wide build panel.
        messageArea.setPreferredSize(new Dimension(390, 120));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(header, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(buildPanel, null);
        buildPanel.add(buttonPanel, null);
        buttonPanel.add(btnBuild, null);
        buildPanel.add(messageArea, null);
    }

    /**
     * Every entry asks for a new build, so Next starts disabled.
     */
    public void start(int tabDirection)
    {
        // tabDirection is not used: entering from either side disables Next until Build succeeds
        // again.
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(false);
        messageArea.setText("The lesson will be built in lib/wizard/lessons/" + project.getFolderName() + "/.");
    }

    /**
     * Fills the chosen template in and writes it, the MIDI file and the project into the lesson's
     * folder. "Scales.lsn" gives Scales.scr and Scales.wiz.
     */
    void build() throws Exception
    {
        // Relative to the working directory. The folder name is used whole for the folder, and
        // without its suffix as the base name of the two files written.
        String lessonPath = "lib/wizard/lessons/" + project.getFolderName() + "/";
        String name = FileUtils.removeSuffix(project.getFolderName());
        String midiFileName = project.getMIDIFileName();

        Template template = new Template("lib/wizard/templates/" + project.getTemplateFileName());
        // The script's version is always written as "1".
        template.replaceScriptTitle(project.getTitle(), project.getLessonID(), "1");
        template.replaceDescription(project.getDescription());
        template.replaceMIDIFileName(midiFileName);
        template.replaceTolerances(project.getPitchTolerance(), project.getAttackTolerance(), project.getReleaseTolerance());

        // The result of mkdirs is ignored, so an existing folder is accepted.
        new File(lessonPath).mkdirs();
        // Copying comes first, so a MIDI file that cannot be copied stops the build before the
        // script and project are written, though the folder may already exist.
        if(!FileUtils.copyFile("My MIDI Files/" + midiFileName, lessonPath + midiFileName))
            throw new Exception("The MIDI file \"" + midiFileName + "\" could not be copied from \"My MIDI Files\".");
        // The script and the project share one base name and differ only in suffix.
        template.saveAs(lessonPath + name + ".scr");
        project.saveAs(lessonPath + name + ".wiz");
    }

    void btnBuild_actionPerformed(ActionEvent e)
    {
        try
        {
            build();
            messageArea.setText("The lesson has been built in lib/wizard/lessons/" + project.getFolderName() + "/.  Click \"Next\" to continue.");
            btnNext.setEnabled(true);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            messageArea.setText("The lesson could not be built.\n" + ex.getMessage());
            // Disabled again, so a failed rebuild does not leave Next enabled from an earlier
            // success.
            btnNext.setEnabled(false);
        }
    }
}

/**
 * Routes the Build button's action to the panel.
 */
class BuildPanel_btnBuild_actionAdapter implements java.awt.event.ActionListener
{
    BuildPanel adaptee;

    BuildPanel_btnBuild_actionAdapter(BuildPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.btnBuild_actionPerformed(e);
    }
}
