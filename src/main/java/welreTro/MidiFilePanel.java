/*
 * Wizard tab that lists the .mid files of "My MIDI Files" in a JList and copies the choice into
 * the project. start refills the list, reselects the project's file and sets Next from the
 * selection. Each selection change keeps Next in step, and stop stores the selected name in the
 * project. A double-click presses Next. The two adapter classes forward the list's events to the
 * panel.
 */
package welreTro;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

import drasanor.toolkit.FileUtils;

/**
 * Wizard step that picks the lesson's MIDI file from the "My MIDI Files" folder. Next is enabled
 * only while a file is selected.
 */
public class MidiFilePanel extends TabbedPanel
{
    JTextArea header = new JTextArea();
    Border headerBorder;
    Border topPanelBorder;
    BorderLayout mainLayout = new BorderLayout();
    JPanel topPanel = new JPanel();
    BorderLayout topLayout = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel listPanel = new JPanel();
    VerticalFlowLayout listLayout = new VerticalFlowLayout();
    JLabel lblMidiFiles = new JLabel();
    JScrollPane listScrollPane = new JScrollPane();
    /**
     * A raw JList holding file-name Strings, which is why getSelectedValue is cast to String.
     */
    JList midiList = new JList();
    Frame frame;

    public MidiFilePanel()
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

    public MidiFilePanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project)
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
        setLayout(mainLayout);
        header.setBackground(Color.lightGray);
        header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        header.setBorder(headerBorder);
        header.setOpaque(true);
        header.setEditable(false);
        header.setMargin(new Insets(0, 0, 0, 0));
        header.setText("Select the MIDI file of this lesson from your \"My MIDI Files\" folder and click \"Next\" to continue.");
        header.setLineWrap(true);
        header.setWrapStyleWord(true);
        topPanel.setBorder(topPanelBorder);
        topPanel.setLayout(topLayout);
        listPanel.setLayout(listLayout);
        listPanel.setPreferredSize(new Dimension(400, 250));
        lblMidiFiles.setText("MIDI Files");
        // The scroll bar is always shown, so the visible width stays the same however many files
        // are listed.
        listScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        listScrollPane.setPreferredSize(new Dimension(390, 200));
        // Selection events keep Next in step; mouse events handle the double-click.
        midiList.addListSelectionListener(new MidiFilePanel_midiList_listSelectionAdapter(this));
        midiList.addMouseListener(new MidiFilePanel_midiList_mouseAdapter(this));
        add(topPanel, BorderLayout.NORTH);
        topPanel.add(header, BorderLayout.CENTER);
        add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(listPanel, null);
        listPanel.add(lblMidiFiles, null);
        listPanel.add(listScrollPane, null);
        listScrollPane.getViewport().add(midiList, null);
    }

    /**
     * Lists the .mid files in the folder LWMainFrame creates, read again on every entry so files
     * added meanwhile appear.
     */
    private void populateMidiList()
    {
        // The path is relative to the working directory; it is the same folder BuildPanel copies
        // from.
        String[] fileList = FileUtils.getFileList("My MIDI Files/");
        Vector midiFiles = new Vector();
        for(int i=0; i<fileList.length; i++)
        {
            // Only names with the mid suffix are kept, in the order getFileList returns them.
            if(FileUtils.hasSuffix(fileList[i], "mid"))
                midiFiles.add(fileList[i]);
        }
        // Replaces the whole list with the new names.
        midiList.setListData(midiFiles);
    }

    /**
     * Reselects the project's MIDI file when it is still in the folder.
     */
    public void start(int tabDirection)
    {
        populateMidiList();

        String midiFileName = project.getMIDIFileName();
        // With no file chosen yet, nothing is preselected.
        if(midiFileName != null)
            midiList.setSelectedValue(midiFileName, true);

        btnPrevious.setEnabled(true);
        // Called directly as well, because start may leave the selection unchanged, and then no
        // selection event would update Next.
        updateNextButton();
    }

    /**
     * With no selection the project keeps its previous MIDI file.
     */
    public void stop()
    {
        // Null when nothing is selected.
        String midiFileName = (String)midiList.getSelectedValue();

        if(midiFileName != null)
            project.setMIDIFileName(midiFileName);
    }

    private void updateNextButton()
    {
        // An index of -1 means nothing is selected.
        btnNext.setEnabled(midiList.getSelectedIndex() != -1);
    }

    void midiList_valueChanged(ListSelectionEvent e)
    {
        updateNextButton();
    }

    //If user double-clicks an item, simulate Next button click
    void midiList_mouseClicked(MouseEvent e)
    {
        // A third quick click reports a count of 3, so only the second click of a run presses
        // Next; doClick runs Next's own listeners, as a real click would.
        if(e.getClickCount() == 2)
            btnNext.doClick();
    }
}

/**
 * Forwards every selection change to the panel, which only recomputes Next.
 */
class MidiFilePanel_midiList_listSelectionAdapter implements javax.swing.event.ListSelectionListener
{
    MidiFilePanel adaptee;

    MidiFilePanel_midiList_listSelectionAdapter(MidiFilePanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void valueChanged(ListSelectionEvent e)
    {
        adaptee.midiList_valueChanged(e);
    }
}

/**
 * Extending MouseAdapter lets this class override only mouseClicked.
 */
class MidiFilePanel_midiList_mouseAdapter extends java.awt.event.MouseAdapter
{
    MidiFilePanel adaptee;

    MidiFilePanel_midiList_mouseAdapter(MidiFilePanel adaptee)
    {
        this.adaptee = adaptee;
    }

    public void mouseClicked(MouseEvent e)
    {
        adaptee.midiList_mouseClicked(e);
    }
}
