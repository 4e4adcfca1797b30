/*
 * Stand-in for the JBuilder bean of the same name, which no package registry serves: a JLabel
 * that shows its text in its font.
 */
package jbc.beans;

import javax.swing.JLabel;

public class JbcBevelText extends JLabel
{
}
