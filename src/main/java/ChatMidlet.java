import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * Starts the chat: its controller and the thread that talks to the chat service.
 */
public class ChatMidlet extends MIDlet {

    ChatController controller;

    protected void startApp() {
        if (controller == null) {
            try {
                controller = new ChatController(this);
                new Thread(controller).start();
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
