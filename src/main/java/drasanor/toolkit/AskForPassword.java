/*
 * Modal dialog that asks for the password stored in an IniFile under section "User" and reports
 * whether the user passed. verify() returns at once when no password is stored; otherwise it shows
 * the dialog and returns the passed flag once the dialog closes. The Okay, Cancel and
 * forgot-password handlers set that flag and hide the dialog. Small adapter classes forward each
 * button's action event to the matching handler. Three wrong entries close the dialog, and the
 * forgot button lets a correct answer to a stored question lead to setting a new password.
 */
package drasanor.toolkit;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import jbc.beans.JbcBevelText;

public class AskForPassword extends JDialog
  {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel4 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPasswordField tbPassword = new JPasswordField();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton btnOkay = new JButton();
  JButton btnCancel = new JButton();
  JbcBevelText jbcBevelText1 = new JbcBevelText();
  int result = -1;
  IniFile settings;
  /**
   * Read by verify(). It stays false unless the Okay or forgot-password path succeeds.
   */
  boolean passed = false;
  JPanel jPanel6 = new JPanel();
  JButton btnForgot = new JButton();
  Frame frame;
  /**
   * Counts down on each wrong entry. When it reaches zero the dialog closes with passed still
   * false.
   */
  int attemptsAllowed = 3;
  boolean forgetPasswordEnabled = true;

  public AskForPassword(Frame frame, String title, boolean modal)
    {
    super(frame, title, modal);
    try
      {
      initComponents();
      pack();
      // pack() runs first so the dialog has its size before Utils.centerDialog places it.
      Utils.centerDialog(frame, this);
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }
    }

  public AskForPassword()
    {
    this(null, "", false);
    }

  public AskForPassword(Frame frame, IniFile settings)
    {
    // Modal, so the show() in verify() blocks until a handler hides the dialog.
    this (frame, "", true);
    this.settings = settings;
    this.frame = frame;
    setTitle("Acmesoft Security");
    // Pressing Enter in the password field triggers Okay.
    getRootPane().setDefaultButton(btnOkay);
    }

  public AskForPassword(Frame frame, IniFile settings, String applicationName, String msg)
    {
    this(frame, settings);
    if (applicationName != null)
      setTitle (applicationName+" Security");

    // Replaces the default prompt set in initComponents. That works because the chained
    // constructor has already built the components.
    jbcBevelText1.setText(msg);
    }

  private void initComponents() throws Exception
    {
    panel1.setLayout(borderLayout1);
    jPanel3.setLayout(verticalFlowLayout1);
    tbPassword.setPreferredSize(new Dimension(125, 22));
    tbPassword.setText("");
    jPanel2.setLayout(borderLayout2);
    btnOkay.setPreferredSize(new Dimension(80, 23));
    btnOkay.setFocusPainted(false);
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new Password_btnOkay_actionAdapter(this));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new Password_btnCancel_actionAdapter(this));
    jbcBevelText1.setFont(new Font("Dialog", Font.PLAIN, 18));
    jbcBevelText1.setText("Enter your password.");
    btnForgot.setFont(new Font("Dialog", Font.PLAIN, 9));
    btnForgot.setFocusPainted(false);
    btnForgot.setText("Forgot you password?");
    btnForgot.addActionListener(new Password_btnForgot_actionAdapter(this));
    jPanel3.setPreferredSize(new Dimension(400, 100));
    verticalFlowLayout1.setAlignment(1);
    verticalFlowLayout1.setHgap(5);
    verticalFlowLayout1.setHorizontalFill(true);
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.NORTH);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel2.add(jPanel5, BorderLayout.EAST);
    jPanel5.add(btnOkay, null);
    jPanel5.add(btnCancel, null);
    panel1.add(jPanel3, BorderLayout.CENTER);
    jPanel4.add(tbPassword, null);
    jPanel3.add(jPanel4, null);
    jPanel3.add(jPanel6, null);
    jPanel6.add(btnForgot, null);
    jPanel1.add(jbcBevelText1, null);
    }

  public boolean verify()
    {
    // An empty stored password means none is set, so the user passes without seeing the dialog.
    if (settings.getEncodedLine("User", "p", "").length() == 0)
      return true;
    // Blocks until a handler hides the dialog, then returns whatever that handler set passed to.
    super.show();
    return passed;
    }

  void btnCancel_actionPerformed(ActionEvent e)
    {
    passed = false;
    hide();
    }

  void btnOkay_actionPerformed(ActionEvent e)
    {
    String test = new String(tbPassword.getPassword());
    // The comparison ignores case, so "Secret" and "SECRET" both match a stored "secret".
    passed = test.equalsIgnoreCase (settings.getEncodedLine("User", "p", ""));

    if (passed)
      {
      hide();
      return;
      }

    JOptionPane.showMessageDialog (frame, "Incorrect password.");
    // Pre-decrement: with 3 allowed, the first two wrong entries keep the dialog open and the
    // third closes it.
    if (--attemptsAllowed <= 0)
      hide();
    }

  void btnForgot_actionPerformed(ActionEvent e)
    {
    String question = settings.getEncodedLine("User", "q", "");
    // Cancelling the input box gives null, which skips the reset. A wrong answer leaves the dialog
    // open.
    String answer = JOptionPane.showInputDialog (frame, question, "Password Verification", JOptionPane.QUESTION_MESSAGE);
    String stored = settings.getEncodedLine("User", "a", "");
    //with no answer stored, no answer resets the password
    if (answer != null && stored.length() > 0)
      if (answer.equalsIgnoreCase(stored))
        {
        JOptionPane.showMessageDialog (frame, "The password has been reset so you can enter a new password.");
        // After show() returns, the user is passed and the dialog closed only if the "p" entry
        // read through getLine is empty.
        new NewPassword(frame, settings).show();
        if (settings.getLine("User", "p", "").length() == 0)
          {
          passed = true;
          hide();
          }
        }
    }

  public void setForgetPasswordEnabled(boolean enabled)
    {
    this.forgetPasswordEnabled = enabled;
    // Hides or shows the forgot-password button. The flag itself is only stored.
    this.btnForgot.setVisible(enabled);
    }
  }

/**
 * Forwards the Okay button's action event to the dialog's handler. The Cancel and Forgot adapters
 * below work the same way.
 */
class Password_btnOkay_actionAdapter implements java.awt.event.ActionListener
  {
  AskForPassword adaptee;

  Password_btnOkay_actionAdapter(AskForPassword adaptee)
    {
    this.adaptee = adaptee;
    }

  public void actionPerformed(ActionEvent e)
    {
    adaptee.btnOkay_actionPerformed(e);
    }
  }

class Password_btnCancel_actionAdapter implements java.awt.event.ActionListener
  {
  AskForPassword adaptee;

  Password_btnCancel_actionAdapter(AskForPassword adaptee)
    {
    this.adaptee = adaptee;
    }

  public void actionPerformed(ActionEvent e)
    {
    adaptee.btnCancel_actionPerformed(e);
    }
  }

class Password_btnForgot_actionAdapter implements java.awt.event.ActionListener
  {
  AskForPassword adaptee;

  Password_btnForgot_actionAdapter(AskForPassword adaptee)
    {
    this.adaptee = adaptee;
    }

  public void actionPerformed(ActionEvent e)
    {
    adaptee.btnForgot_actionPerformed(e);
    }
  }
