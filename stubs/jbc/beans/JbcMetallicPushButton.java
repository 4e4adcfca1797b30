/*
 * Stand-in for the JBuilder bean of the same name, which no package registry serves: a plain
 * JButton.
 */
package jbc.beans;

import javax.swing.JButton;

public class JbcMetallicPushButton extends JButton
{
}
