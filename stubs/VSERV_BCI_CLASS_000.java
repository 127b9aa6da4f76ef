import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad agent under the name its end-of-app call uses: see VservAgent.
 */
public class VSERV_BCI_CLASS_000 extends VservAgent {

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
        super(midlet, config);
    }
}
