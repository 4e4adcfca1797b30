/*
 * Modal dialog with two password fields. Okay compares them and, only when they match, stores the
 * text Base64-encoded under key "p" of section "User" and saves the settings file at once. The
 * constructor builds the layout, then packs and centres the dialog before the caller shows it.
 * Showing it blocks until Okay or Cancel disposes it. The two adapter classes forward the button
 * actions to the dialog's handlers.
 */
package drasanor.toolkit;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog that takes a new password twice and stores it, encoded, in the settings. An empty
 * password clears it.
 */
public class NewPassword extends JDialog
  {
  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JLabel lblPassword = new JLabel();
  JPasswordField tbPassword = new JPasswordField();
  JLabel lblConfirm = new JLabel();
  JPasswordField tbConfirm = new JPasswordField();
  JPanel jPanel2 = new JPanel();
  JButton btnOkay = new JButton();
  JButton btnCancel = new JButton();
  /**
   * Shared with the caller, so the new password is in the caller's in-memory settings even when
   * saving fails.
   */
  IniFile settings;
  Frame frame;

  public NewPassword(Frame frame, IniFile settings)
    {
    // The true argument makes the dialog modal.
    super(frame, "New Password", true);
    this.frame = frame;
    this.settings = settings;
    try
      {
      initComponents();
      // Packing comes before centring because centring uses the dialog's packed size.
      pack();
      Utils.centerDialog(frame, this);
      }
    catch (Exception ex)
      {
      // A layout failure is only printed; the dialog is still created.
      ex.printStackTrace();
      }
    }

  private void initComponents() throws Exception
    {
    panel1.setLayout(borderLayout1);
    jPanel1.setLayout(verticalFlowLayout1);
    jPanel1.setPreferredSize(new Dimension(300, 130));
    lblPassword.setText("Enter the new password:");
    lblConfirm.setText("Enter it again:");
    btnOkay.setPreferredSize(new Dimension(80, 23));
    btnOkay.setFocusPainted(false);
    btnOkay.setText("Okay");
    btnOkay.addActionListener(new NewPassword_btnOkay_actionAdapter(this));
    btnCancel.setPreferredSize(new Dimension(80, 23));
    btnCancel.setFocusPainted(false);
    btnCancel.setText("Cancel");
    btnCancel.addActionListener(new NewPassword_btnCancel_actionAdapter(this));
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.CENTER);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    jPanel1.add(lblPassword, null);
    jPanel1.add(tbPassword, null);
    jPanel1.add(lblConfirm, null);
    jPanel1.add(tbConfirm, null);
    jPanel2.add(btnOkay, null);
    jPanel2.add(btnCancel, null);
    // Pressing Enter in either field triggers Okay.
    getRootPane().setDefaultButton(btnOkay);
    }

  void btnOkay_actionPerformed(ActionEvent e)
    {
    String password = new String(tbPassword.getPassword());
    // An exact character comparison; on a mismatch the dialog stays open with both fields as
    // typed.
    if (!password.equals(new String(tbConfirm.getPassword())))
      {
      JOptionPane.showMessageDialog(this, "The two passwords are different.");
      return;
      }
    settings.setEncodedLine("User", "p", password);
    try
      {
      settings.save();
      }
    catch (IOException ex)
      {
      // The dialog still closes after this message, with the new value set in memory but not
      // written to the file.
      JOptionPane.showMessageDialog(this, "Unable to save the password.\n" + ex.getMessage());
      }
    dispose();
    }

  void btnCancel_actionPerformed(ActionEvent e)
    {
    // Nothing is stored.
    dispose();
    }
  }

/**
 * Forwards Okay's action to the dialog.
 */
class NewPassword_btnOkay_actionAdapter implements java.awt.event.ActionListener
  {
  NewPassword adaptee;

  NewPassword_btnOkay_actionAdapter(NewPassword adaptee)
    {
    this.adaptee = adaptee;
    }

  public void actionPerformed(ActionEvent e)
    {
    adaptee.btnOkay_actionPerformed(e);
    }
  }

class NewPassword_btnCancel_actionAdapter implements java.awt.event.ActionListener
  {
  NewPassword adaptee;

  NewPassword_btnCancel_actionAdapter(NewPassword adaptee)
    {
    this.adaptee = adaptee;
    }

  public void actionPerformed(ActionEvent e)
    {
    adaptee.btnCancel_actionPerformed(e);
    }
  }
