/*
 * Keeps one instance, bound to the Display of the first MIDlet passed to getInstance, and records
 * in current the screen each setCurrent asked for, which Form.addChatItem compares against.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the screens of the MIDlet on its Display.
 */
public class DisplayManager {

    static DisplayManager instance;
    Display display;
    /** What the MIDlet showed last. */
    Displayable current;

    public static DisplayManager getInstance(MIDlet midlet) {
        if (instance == null) {
            instance = new DisplayManager();
            instance.display = Display.getDisplay(midlet);
        }
        return instance;
    }

    public void setCurrent(Displayable d) {
        current = d;
        display.setCurrent(d);
    }

    public void setCurrent(javax.microedition.lcdui.Alert alert, Displayable d) {
        // An alert counts as current, not the screen shown after it.
        current = alert;
        display.setCurrent(alert, d);
    }
}
