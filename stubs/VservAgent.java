import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad agent, an ad service that is not rebuilt here:
 * it shows no ad, and at the end it ends the MIDlet.
 */
public class VservAgent {

    MIDlet midlet;

    public VservAgent(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
