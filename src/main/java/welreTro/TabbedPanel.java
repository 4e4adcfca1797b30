/*
 * Base for wizard pages that share one Project and the Next and Previous buttons; by default,
 * start enables both buttons and stop does nothing.
 */
package welreTro;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TabbedPanel extends JPanel
{
	JButton btnNext;
	JButton btnPrevious;
	Project project;

	public TabbedPanel() {}

	public TabbedPanel(JButton btnNext, JButton btnPrevious, Project project)
	{
		this();
		this.btnNext = btnNext;
		this.btnPrevious = btnPrevious;
		this.project = project;
	}

	public void start(int tabDirection)
	{
		btnPrevious.setEnabled(true);
		btnNext.setEnabled(true);
	}

	public void stop() {}

}
