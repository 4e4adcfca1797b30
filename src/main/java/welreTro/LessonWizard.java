package welreTro;

/**
 * Starts the lesson wizard: its main window, centred on the screen.
 */
public class LessonWizard
{
    public static void main(String[] args)
    {
        LWMainFrame frame = new LWMainFrame();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
