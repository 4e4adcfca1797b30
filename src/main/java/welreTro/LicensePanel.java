/*
 * Shows the license text of the lesson format chosen on the previous step and makes the user
 * accept it before Next is enabled. Each time the tab is entered, start resets the choice to
 * decline, reopens the template by the file name stored in the project and displays its license.
 * When no license text is obtained, it skips the tab in the direction the user was travelling. Two
 * radio buttons, kept mutually exclusive by their own handlers, switch Next off and on through
 * small action adapters, and leaving the tab saves nothing.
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
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class LicensePanel extends TabbedPanel {
  JTextArea header = new JTextArea();
  Border border1;
  Border border2;
  JPanel centerPanel = new JPanel();
  Border border3;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel topPanel = new JPanel();
  Border border4;
  BorderLayout borderLayout2 = new BorderLayout();
  Script script;
  Frame frame;
  Border border5;
  JPanel jPanel1 = new JPanel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JLabel jLabel1 = new JLabel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JTextArea tbLicense = new JTextArea();
  JPanel acceptPanel = new JPanel();
  JRadioButton rbDecline = new JRadioButton();
  JRadioButton rbAccept = new JRadioButton();
  Border border6;
  Border border7;

  public LicensePanel() {
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * This constructor receives the wizard's Next and Previous buttons and the shared project that
   * start reads from.
   */
  public LicensePanel(Frame frame, JButton btnNext, JButton btnPrevious, Project project) {
    super(btnNext, btnPrevious, project);

    this.frame = frame;
    try {
      jbInit();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds a bold instruction box in the north and, in the center, a vertical stack of a centred
   * title, a scrolling read-only license area and a row holding the decline and accept buttons,
   * with decline selected at first.
   */
  void jbInit() throws Exception {
    border1 = BorderFactory.createEmptyBorder(20, 0, 20, 0);
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(124, 124, 124),
        new Color(178, 178, 178)),
                                                 BorderFactory.createEmptyBorder(20, 20, 20, 20));
    border3 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
        new Color(178, 178, 178)),
                                                 BorderFactory.createEmptyBorder(4, 4, 4, 4));
    border4 = BorderFactory.createEmptyBorder(10,10,10,10);
    border5 = BorderFactory.createEmptyBorder(30, 0, 10, 0);
    border6 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
        Color.white, Color.white, new Color(109,
        109, 110), new Color(156, 156, 158));
    this.setLayout(borderLayout1);
    header.setBackground(Color.lightGray);
    header.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
    header.setBorder(border2);
    header.setOpaque(true);
    header.setEditable(false);
    header.setMargin(new Insets(0, 0, 0, 0));
    header.setText("Read the Copyright and License Agreement for the Lesson Format you selected.  If you agree, click \"I Accept\", then click \"Next\".");
    header.setLineWrap(true);
    header.setWrapStyleWord(true);
    topPanel.setBorder(border4);
    topPanel.setLayout(borderLayout2);
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Lesson Format License Agreement");
    jPanel1.setLayout(verticalFlowLayout1);
    rbDecline.setOpaque(false);
    rbDecline.setFocusPainted(false);
    rbDecline.setSelected(true);
    rbDecline.setText("I Decline    ");
    // The two buttons are in no ButtonGroup, so each handler sets both selections itself to keep
    // them exclusive.
    rbDecline.addActionListener(new
                                LicensePanel_rbDecline_actionAdapter(this));
    rbAccept.setOpaque(false);
    rbAccept.setFocusPainted(false);
    rbAccept.setText("I Accept");
    rbAccept.addActionListener(new
                               LicensePanel_rbAccept_actionAdapter(this));
    jPanel1.setPreferredSize(new Dimension(400, 320));
    jScrollPane1.getViewport().setBackground(Color.white);
    jScrollPane1.setBorder(border6);
    jScrollPane1.setPreferredSize(new Dimension(390, 250));
    tbLicense.setBackground(Color.lightGray);
    tbLicense.setFont(new java.awt.Font("Dialog", Font.PLAIN, 12));
    tbLicense.setOpaque(true);
    tbLicense.setEditable(false);
    tbLicense.setMargin(new Insets(5, 5, 5, 5));
    tbLicense.setLineWrap(true);
    tbLicense.setWrapStyleWord(true);
    acceptPanel.setBackground(Color.white);
    acceptPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    this.add(topPanel, BorderLayout.NORTH);
    topPanel.add(header, BorderLayout.CENTER);
    this.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(jPanel1, null);
    acceptPanel.add(rbDecline, null);
    acceptPanel.add(rbAccept, null);
    jPanel1.add(jLabel1, null);
    jPanel1.add(jScrollPane1, null);
    jPanel1.add(acceptPanel, null);
    jScrollPane1.getViewport().add(tbLicense, null);
  }

  /**
   * The choice is reset on every entry, so acceptance must be given again after going back and
   * returning, even for the same format.
   */
  public void start(int tabDirection) {
    rbDecline.setSelected(true);
    rbAccept.setSelected(false);
    btnNext.setEnabled(false);

    //Read in file from the template selection window.
    String license = "";

    try {
      //Templates are read from the wizard templates directory
      String fileName = "lib/wizard/templates/" + project.getTemplateFileName();
      Template template = new Template(fileName);
      license = template.getLicense();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    //Set the text into the license viewing window.
    if (license.length() > 0) {
      tbLicense.setText(license);
      btnNext.setEnabled(false);  //ENSURE USER ACCEPTS LICENSE AGREEMENT.
    }
    else {
      // With no license the tab is skipped: tabDirection 1 means arrival by Next, so Next is
      // enabled and clicked to move on, and any other value clicks Previous so going back does not
      // stop on this page. Each button is enabled first because doClick on a disabled button fires
      // no action.
      if (tabDirection == 1) {
        btnNext.setEnabled(true);
        btnNext.doClick();
      }
      else {
        btnPrevious.setEnabled(true);
        btnPrevious.doClick();
      }
    }
  }

  public void stop() {
  }

  /**
   * Declining turns Next off, so the wizard cannot move past this tab.
   */
  void rbDecline_actionPerformed(ActionEvent e) {
    rbDecline.setSelected(true);
    rbAccept.setSelected(false);
    btnNext.setEnabled(false);
  }

  /**
   * While a license is shown, accepting is the only action here that enables Next.
   */
  void rbAccept_actionPerformed(ActionEvent e) {
    rbDecline.setSelected(false);
    rbAccept.setSelected(true);
    btnNext.setEnabled(true);
  }
}

/**
 * Forwards the decline button's action events to the panel's handler.
 */
class LicensePanel_rbDecline_actionAdapter implements java.awt.event.ActionListener
{
  LicensePanel adaptee;

  LicensePanel_rbDecline_actionAdapter(LicensePanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbDecline_actionPerformed(e);
  }
}

/**
 * Forwards the accept button's action events to the panel's handler.
 */
class LicensePanel_rbAccept_actionAdapter implements java.awt.event.ActionListener
{
  LicensePanel adaptee;

  LicensePanel_rbAccept_actionAdapter(LicensePanel adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.rbAccept_actionPerformed(e);
  }
}
