/*
 * Builds the wizard step where the author enters a lesson title and a short description for the
 * shared Project. start copies the project's current title and description into the two text
 * fields, and stop writes the edited text back, so the frame must call stop before leaving the
 * tab. Two key adapters forward key releases to the panel, which re-checks after each keystroke
 * whether both fields hold text before enabling Next. The description handler also warns once when
 * the text passes four lines.
 */
package welreTro;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.articles.Script;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DescriptionPanel extends TabbedPanel
{

    /**
     * Widgets, borders and layouts are created here but only configured and nested in jbInit, so
     * any new component must also be added there.
     */
    JLabel lblLessonTitle = new JLabel();
    JTextField tbLessonTitle = new JTextField();
    JTextArea header = new JTextArea();
    Border spacerBorder;
    Border headerBorder;
    JPanel lessonTitlePanel = new JPanel();
    JPanel centerPanel = new JPanel();
    Border descriptionBorder;
    JTextArea tbDescription = new JTextArea();
    JLabel shortDescriptionLabel = new JLabel();
    JPanel shortDescriptionPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    JPanel topPanel = new JPanel();
    Border topPanelBorder;
    BorderLayout topLayout = new BorderLayout();
    VerticalFlowLayout lessonTitleLayout = new VerticalFlowLayout();
    VerticalFlowLayout shortDescriptionLayout = new VerticalFlowLayout();
    JPanel fieldsPanel = new JPanel();
    VerticalFlowLayout fieldsLayout = new VerticalFlowLayout();
    Script script;

    /**
     * Owner for the line-limit dialog; stays null when the no-argument constructor is used, so
     * JOptionPane falls back to its default frame.
     */
    Frame frame;
    JPanel wrapperPanel = new JPanel();
    Border lessonTitleBorder;
    JTextArea lessonTitleHint = new JTextArea();
    JTextArea descriptionHint = new JTextArea();
    /**
     * Set once the line-limit warning has been shown; nothing here clears it, so each panel
     * instance warns at most once.
     */
    boolean excessLineMessageDisplayed = false;

    /**
     * Builds the layout without a frame, navigation buttons or project.
     */
    public DescriptionPanel()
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

    /**
     * Gives the inherited navigation buttons and project to TabbedPanel, then builds the layout; a
     * failure in jbInit is only printed, leaving a partly built panel.
     */
    public DescriptionPanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project)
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

    /**
     * Creates the borders first because the setters below use them, then nests header in topPanel
     * (north) and the label, field and hint trios in fieldsPanel inside wrapperPanel inside
     * centerPanel (center).
     */
    void jbInit() throws Exception
    {
        this.spacerBorder = BorderFactory.createEmptyBorder(20,0,20,0);
        this.headerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(
                javax.swing.border.BevelBorder.LOWERED,
                Color.white,
                Color.white,
                new Color(124, 124, 124),
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(20, 20, 20, 20)
        );
        this.descriptionBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(4, 4, 4, 4)
        );
        this.topPanelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        this.lessonTitleBorder = BorderFactory.createEmptyBorder(30, 0, 10, 0);
        setLayout(mainLayout);
        header.setBackground(Color.lightGray);
        header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        header.setBorder(headerBorder);
        header.setOpaque(true);
        header.setEditable(false);
        header.setMargin(new Insets(0, 0, 0, 0));
        header.setText("Enter the lesson description information and click \"Next\" to continue.");
        header.setLineWrap(true);
        header.setWrapStyleWord(true);
        // Caps the title field at 250 pixels wide so the vertical flow layout does not stretch it
        // across the panel.
        tbLessonTitle.setMaximumSize(new Dimension(250, Integer.MAX_VALUE));
        tbLessonTitle.setText("");
        tbLessonTitle.addKeyListener(new DescriptionPanel_tbLessonTitle_keyAdapter(this));
        lblLessonTitle.setText("Lesson Title:");
        tbDescription.setBorder(descriptionBorder);
        // Fixed 350x75 preferred size with wrapping off, so a long description line runs past the
        // visible width instead of wrapping.
        tbDescription.setPreferredSize(new Dimension(350, 75));
        tbDescription.setLineWrap(false);
        tbDescription.addKeyListener(new DescriptionPanel_tbDescription_keyAdapter(this));
        shortDescriptionLabel.setText("Short description:");
        topPanel.setBorder(topPanelBorder);
        topPanel.setLayout(topLayout);
        lessonTitlePanel.setLayout(lessonTitleLayout);
        shortDescriptionPanel.setLayout(shortDescriptionLayout);
        fieldsPanel.setMinimumSize(new Dimension(181, 81));
        fieldsPanel.setPreferredSize(new Dimension(300, 260));
        fieldsPanel.setLayout(fieldsLayout);
        lessonTitlePanel.setBorder(lessonTitleBorder);
        lessonTitleHint.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        lessonTitleHint.setOpaque(false);
        lessonTitleHint.setEditable(false);
        lessonTitleHint.setText("This title is displayed on the student assignment list.");
        descriptionHint.setFont(new java.awt.Font("Dialog", Font.PLAIN, 10));
        descriptionHint.setOpaque(false);
        descriptionHint.setEditable(false);
        descriptionHint.setText("This description is displayed when the student selects this lesson.");
        descriptionHint.setLineWrap(true);
        descriptionHint.setWrapStyleWord(true);
        lessonTitlePanel.add(lblLessonTitle, null);
        lessonTitlePanel.add(tbLessonTitle, null);
        lessonTitlePanel.add(lessonTitleHint, null);
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(header, BorderLayout.CENTER);
        shortDescriptionPanel.add(shortDescriptionLabel, null);
        shortDescriptionPanel.add(tbDescription, null);
        shortDescriptionPanel.add(descriptionHint, null);
        add(centerPanel, BorderLayout.CENTER);
        wrapperPanel.add(fieldsPanel, null);
        centerPanel.add(wrapperPanel, null);
        fieldsPanel.add(lessonTitlePanel, null);
        fieldsPanel.add(shortDescriptionPanel, null);
    }

    /**
     * Reloads the fields from the project on every entry, so text saved by stop on an earlier
     * visit reappears whether the user arrives forward or back; tabDirection is not used.
     */
    public void start(int tabDirection)
    {
        tbLessonTitle.setText(project.getTitle());
        tbDescription.setText(project.getDescription());

        this.btnPrevious.setEnabled(true);

        // Must follow the setText calls so Next reflects the freshly loaded text rather than what
        // was left from the previous visit.
        updateNextButton();
        tbLessonTitle.requestFocus();
    }

    /**
     * Copies both fields into the project unconditionally, including empty strings.
     */
    public void stop()
    {
        project.setTitle(tbLessonTitle.getText());
        project.setDescription(tbDescription.getText());
    }

    /**
     * Enables Next only when both fields are non-empty; a field holding only spaces counts as
     * filled.
     */
    private void updateNextButton()
    {
        boolean ready = (tbLessonTitle.getText().length() > 0) &&
                        (tbDescription.getText().length() > 0);

        btnNext.setEnabled(ready);
    }

    void tbLessonTitle_keyReleased(KeyEvent e)
    {
        updateNextButton();
    }

    /**
     * Runs on key release, after the keystroke has changed the document, so the text read below
     * includes it.
     */
    void tbDescription_keyReleased(KeyEvent e)
    {
        updateNextButton();

        if(excessLineMessageDisplayed)
            return;

        String msg = tbDescription.getText();
        int i;
        int count = 0;

        // Counts newline characters: "a\nb\nc\nd" has 3 and passes, but pressing Enter after "d"
        // makes 4 (a fifth line) and triggers the dialog.
        for(i=0; i<msg.length(); i++)
        {
            if(msg.charAt(i) == '\n')
                count++;
        }

        if(count > 3)
        {
            JOptionPane.showMessageDialog(
                frame,
                "Only the first four lines will appear in the lesson\n" +
                "description displayed when student chooses from a lesson list."
            );

            excessLineMessageDisplayed = true;
        }
    }
}

/**
 * Forwards title-field key releases to the panel's package-private handler.
 */
class DescriptionPanel_tbLessonTitle_keyAdapter extends java.awt.event.KeyAdapter
{
    DescriptionPanel adaptee;

    DescriptionPanel_tbLessonTitle_keyAdapter(DescriptionPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyReleased(KeyEvent e)
    {
        adaptee.tbLessonTitle_keyReleased(e);
    }
}

/**
 * Forwards description-field key releases to the panel's handler, which both updates Next and
 * applies the line check.
 */
class DescriptionPanel_tbDescription_keyAdapter extends java.awt.event.KeyAdapter
{
    DescriptionPanel adaptee;

    DescriptionPanel_tbDescription_keyAdapter(DescriptionPanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void keyReleased(KeyEvent e)
    {
        adaptee.tbDescription_keyReleased(e);
    }
}
