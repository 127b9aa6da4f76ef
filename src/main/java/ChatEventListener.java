import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Gets the commands of the screens it listens to.
 */
public interface ChatEventListener extends CommandListener {

    void onCommand(Command c, Displayable d);

    default void commandAction(Command c, Displayable d) {
        onCommand(c, d);
    }
}
