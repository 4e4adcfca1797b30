/*
 * Shows the closing wizard step that tells the author the lesson was built and offers to exit or
 * start over. jbInit sets up a bold header at the top and a bordered message area in the center.
 * Entering the tab relabels the shared navigation buttons to "Exit" and "Another". The main frame
 * identifies these two actions by reading that label text. There is no stop override, so leaving
 * this tab saves nothing.
 */
package welreTro;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class FinishedPanel extends TabbedPanel
{
    JTextArea header = new JTextArea();
    Border spacerBorder;
    Border headerBorder;

    JPanel centerPanel = new JPanel();
    Border centerPanelBorder;
    BorderLayout mainLayout = new BorderLayout();
    JPanel topPanel = new JPanel();
    Border topPanelBorder;
    BorderLayout topLayout = new BorderLayout();
    /**
     * Kept for parity with the other panels; nothing in this class reads it.
     */
    Frame frame;
    Border wrapperBorder;
    JPanel messagePanel = new JPanel();
    VerticalFlowLayout centerLayout = new VerticalFlowLayout();
    JTextArea messageArea = new JTextArea();
    Border messageBorder;

    /**
     * Builds the layout without a frame, buttons or project.
     */
    public FinishedPanel()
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
     * Passes the shared buttons and project up to TabbedPanel before building the layout.
     */
    public FinishedPanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project)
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
     * Creates every border before the components that use them, then places header in topPanel
     * (north) and messageArea inside messagePanel inside centerPanel (center).
     */
    void jbInit() throws Exception
    {
        this.spacerBorder = BorderFactory.createEmptyBorder(20,0,20,0);
        this.headerBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(
                javax.swing.border.BevelBorder.LOWERED,
                java.awt.Color.white,
                java.awt.Color.white,
                new java.awt.Color(124, 124, 124),
                new java.awt.Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(20, 20, 20, 20)
        );
        this.centerPanelBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        );
        this.topPanelBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        this.wrapperBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(156, 156, 158)
            ),
            BorderFactory.createEmptyBorder(15, 0, 15, 0)
        );

        this.messageBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(
                Color.white,
                new Color(178, 178, 178)
            ),
            BorderFactory.createEmptyBorder(10, 10, 10, 10)
        );

        this.setLayout(mainLayout);
        header.setBackground(java.awt.Color.lightGray);
        header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        header.setBorder(headerBorder);
        header.setOpaque(true);
        header.setEditable(false);
        header.setMargin(new java.awt.Insets(0, 0, 0, 0));
        header.setText("Your lesson has been created.");
        header.setLineWrap(true);
        header.setWrapStyleWord(true);
        topPanel.setBorder(topPanelBorder);
        topPanel.setLayout(topLayout);
        centerPanel.setLayout(centerLayout);
        messageArea.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        messageArea.setBorder(messageBorder);
        messageArea.setOpaque(false);
        // Fixed 400x75 size inside the 515x110 messagePanel leaves a margin around the message
        // text.
        messageArea.setPreferredSize(new Dimension(400, 75));
        messageArea.setMargin(new java.awt.Insets(0, 0, 0, 0));
        messageArea.setText("Click \"Exit\" if you are finished.\n\nClick \"Another\" if you want to start the Lesson Wizard again.");
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        centerLayout.setAlignment(1);
        messagePanel.setPreferredSize(new Dimension(515, 110));
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(header, BorderLayout.CENTER);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(messagePanel, null);
        messagePanel.add(messageArea, null);
    }

    /**
     * Renames the shared buttons rather than adding new ones, because LWMainFrame checks their
     * label text for "Exit" and "Another" to choose between quitting and returning to the first
     * tab; both are force-enabled since earlier panels may have disabled Next.
     */
    public void start(int tabDirection)
    {
        btnPrevious.setText("Another");
        btnNext.setText("Exit");
        btnNext.setEnabled(true);
        btnPrevious.setEnabled(true);
    }
}
