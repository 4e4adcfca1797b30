/*
 * Shows the wizard step where the user picks a lesson format from the template files found in the
 * wizard templates directory, with the chosen template's description shown below the list. The
 * four-argument constructor builds the widgets and then loads one Template per directory entry
 * into both the templates vector and the list. Selection changes update the description and switch
 * the Next button on or off. start reselects the format remembered in the project, and stop writes
 * the selected template's file name and title back to it. Small adapter classes forward list
 * selection and mouse events to the panel's handler methods.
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
import java.awt.event.MouseEvent;
import java.io.File;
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

public class LessonFormatPanel extends TabbedPanel {
  JTextArea header = new JTextArea();
  Border border1;
  Border border2;
  JPanel centerPanel = new JPanel();
  Border border3;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  Border border4;
  BorderLayout borderLayout2 = new BorderLayout();
  Border border5;
  JPanel jPanel2 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JLabel jLabel1 = new JLabel();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JTextArea description = new JTextArea();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JList templateList = new JList();
  Vector templates = new Vector();
  Frame frame;
  JLabel jLabel2 = new JLabel();

  /**
   * Builds only the widgets and calls no template loading, so a panel made this way shows an empty
   * list.
   */
  public LessonFormatPanel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * jbInit runs first so the list is already placed and listening when loadTemplates fills it; an
   * exception from either is printed, and the panel keeps whatever was built or loaded before it.
   */
  public LessonFormatPanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project) {
    super(btnNext, btnPrevious, project);

    this.frame = frame;

    try {
      jbInit();
      loadTemplates();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Lays out a bold read-only instruction box in the north and, in the center, a vertical stack of
   * a label, the scrolling template list, a second label and a bevelled read-only description box.
   */
  void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(20, 0, 20, 0);
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(124, 124, 124),
        new Color(178, 178, 178)),
                                                 BorderFactory.createEmptyBorder(20, 20, 20, 20));
    border3 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(178, 178, 178)),
                                                 BorderFactory.createEmptyBorder(10, 10, 10, 10));
    border4 = BorderFactory.createEmptyBorder(10, 10, 10, 10);
    border5 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(109,
        109, 110), new Color(156, 156, 158)),
                                                 BorderFactory.createEmptyBorder(10, 10, 10, 10));
    this.setLayout(borderLayout1);
    header.setBackground(Color.lightGray);
    header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
    header.setBorder(border2);
    header.setOpaque(true);
    header.setEditable(false);
    header.setMargin(new Insets(0, 0, 0, 0));
    header.setText("The lesson format controls the way in which the lesson looks and operates to the student.  Pick a lesson format that best fits your needs, and click \"Next\" to continue.");
    header.setLineWrap(true);
    header.setWrapStyleWord(true);
    topPanel.setBorder(border4);
    topPanel.setLayout(borderLayout2);
    jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    jScrollPane1.setPreferredSize(new Dimension(390, 100));
    jLabel1.setText("Description");
    jPanel1.setLayout(borderLayout3);
    jPanel1.setBackground(Color.lightGray);
    jPanel1.setBorder(border5);
    jPanel1.setPreferredSize(new Dimension(390, 175));
    description.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    description.setOpaque(false);
    description.setEditable(false);
    description.setLineWrap(true);
    description.setWrapStyleWord(true);
    jPanel2.setLayout(verticalFlowLayout1);
    jPanel2.setPreferredSize(new Dimension(400, 365));
    // These listeners route selection changes and clicks to templateList_valueChanged and
    // templateList_mouseClicked through the adapter classes at the end of the file.
    templateList.addListSelectionListener(new LessonFormatPanel_templateList_listSelectionAdapter(this));
    templateList.addMouseListener(new LessonFormatPanel_templateList_mouseAdapter(this));
    jLabel2.setText("Lesson Format");
    this.add(topPanel, BorderLayout.NORTH);
    topPanel.add(header, BorderLayout.CENTER);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(jPanel2, null);
    jPanel2.add(jLabel2, null);
    jPanel2.add(jScrollPane1, null);
    jScrollPane1.getViewport().add(templateList, null);
    jPanel2.add(jLabel1, null);
    jPanel2.add(jPanel1, null);
    jPanel1.add(description, BorderLayout.CENTER);
  }

  /**
   * The directory path is relative, so it resolves against the process working directory;
   * File.list returns null when the path is missing or is not a directory, which leaves the list
   * empty. Every entry, whatever its kind, is handed to the Template constructor, and an entry
   * that throws is printed and skipped so the other files still load. The order follows File.list,
   * which guarantees none.
   */
  private void loadTemplates() {
    // get a list of files in the templates dir
    String pathToWizardTemplates = "lib/wizard/templates/";

    File f = new File(pathToWizardTemplates);
    String[] fileList = f.list();

    // if no templates found
    if (fileList == null)
      return;

    // add files to template list
    for (int i = 0; i < fileList.length; i ++) {
      try {
        // full path to template
        String fullPath = pathToWizardTemplates + fileList[i];

        Template template = new Template(fullPath);
        templates.add(template);
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }

    // show the loaded templates in the list
    templateList.setListData(templates);
  }

  /**
   * This also fires when start selects a value in code, so a restored choice gets its description
   * and Next too. A deselected format leaves no description and no Next.
   */
  void templateList_valueChanged(ListSelectionEvent e) {
    Template template = (Template)templateList.getSelectedValue();

    //Load the template's description into the text area.
    description.setText(template == null ? "" : template.extractDescription());

    btnNext.setEnabled(template != null);
  }

  /**
   * Matches only the last name part of each template's path, ignoring case, so a stored "Quiz.xml"
   * finds a template at "lib/wizard/templates/quiz.xml"; the first match wins, and null comes back
   * when nothing matches or no templates loaded. fileName must not be null.
   */
  private Script findTemplate(String fileName) {
    for (int i = 0; i < templates.size(); i ++) {
      Script template = (Script)templates.elementAt(i);
      String filePath = template.getFilePath();
      String aName = new File(filePath).getName();

      if (fileName.equalsIgnoreCase(aName)) {
        return template;
      }
    }
    return null;
  }

  /**
   * Next starts disabled, so it turns on only when the project's saved file name still matches a
   * loaded template; a missing or unmatched name leaves the list with no selection.
   */
  public void start(int tabDirection) {
    btnNext.setEnabled(false);

    //Need to select the matching value from the list if the file exists.
    String templateFileName = project.getTemplateFileName();

    //If no file name exists, nothing is preselected.
    if (templateFileName != null) {
      Script template = findTemplate(templateFileName);

      if (template != null) {
        // Passing true scrolls the list so the reselected format is visible.
        templateList.setSelectedValue(template, true);
        btnNext.setEnabled(true);
      }
    }

  }

  /**
   * Only the bare file name is stored, without the directory, and LicensePanel rebuilds the full
   * path from it; the title comes from toString, the same text the list shows for each entry. With
   * nothing selected, the project keeps the values it held before.
   */
  public void stop() {
    //Save Title and File Name into the project settings.
    Template template = (Template)templateList.getSelectedValue();

    if (template == null)
      return;

    String filePath = template.getFilePath();
    String fileName = new File(filePath).getName();

    project.setTemplateFileName(fileName);
    project.setTemplateTitle(template.toString());
  }

  void templateList_mouseClicked(MouseEvent e) {
    // The first click of a double click has already selected a template and enabled Next, so
    // doClick advances the wizard as if Next were pressed.
    if (e.getClickCount() == 2) {
      btnNext.doClick();
    }
  }

}

/**
 * Forwards selection events from the template list to the panel's handler.
 */
class LessonFormatPanel_templateList_listSelectionAdapter implements javax.swing.event.ListSelectionListener
{
  LessonFormatPanel adaptee;

  LessonFormatPanel_templateList_listSelectionAdapter(LessonFormatPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void valueChanged(ListSelectionEvent e)
  {
    adaptee.templateList_valueChanged(e);
  }
}

/**
 * Forwards mouse clicks on the template list to the panel's handler.
 */
class LessonFormatPanel_templateList_mouseAdapter extends java.awt.event.MouseAdapter
{
  LessonFormatPanel adaptee;

  LessonFormatPanel_templateList_mouseAdapter(LessonFormatPanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e)
  {
    adaptee.templateList_mouseClicked(e);
  }
}
