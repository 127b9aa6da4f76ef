/*
 * start boots the MIDlet in MicroEmulator; every other method reads or works the screen the
 * emulator currently shows, through MIDletBridge. waitFor and command retry every 20 ms for up to
 * 10 s, then fail the test. The proxy settings apply to the whole JVM, so ask reaches the same
 * service as the MIDlet, whatever host its URL names.
 */
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Predicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.ui.CommandUI;

/**
 * The MIDlet in MicroEmulator's headless phone, read and worked as a user does, and the other
 * user, who talks to the chat service with plain HTTP requests.
 */
public class Phone {

    static void start(int proxyPort) {
        System.setProperty("java.awt.headless", "true");
        // JVM-wide: every URL connection, the MIDlet's and ask's, goes to this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        // Records live in memory, and the MIDlet's classes load through the system class loader,
        // so tests can cast its screens to the app's own classes.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ChatMidlet"});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable waitFor(Predicate<Displayable> shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Displayable d;
        // The current screen is read again on each pass and may be null before the MIDlet shows
        // one.
        while (!shown.test(d = display().getCurrent())) {
            if (System.currentTimeMillis() > end) {
                fail("not shown; the phone shows " + (d == null ? null : d.getClass() + " " + d.getTitle() + " " + text(d)));
            }
            Thread.sleep(20);
        }
        return d;
    }

    static Predicate<Displayable> titled(String title) {
        return d -> d != null && title.equals(d.getTitle());
    }

    static Predicate<Displayable> showing(String text) {
        // Matches any part of the text, so a line of an alert or a run of lines of a form.
        return d -> d != null && text(d).contains(text);
    }

    /** The text that the screen shows: an alert's, or a form's items, a line each. */
    static String text(Displayable d) {
        if (d instanceof javax.microedition.lcdui.Alert) {
            return ((javax.microedition.lcdui.Alert) d).getString();
        }
        StringBuilder text = new StringBuilder();
        // A screen that is neither an alert nor a form, such as a list, gives the empty string.
        for (int i = 0; d instanceof javax.microedition.lcdui.Form && i < ((javax.microedition.lcdui.Form) d).size(); i++) {
            Item item = ((javax.microedition.lcdui.Form) d).get(i);
            if (item instanceof StringItem) {
                // Other items, such as text fields and choice groups, add nothing.
                text.append(((StringItem) item).getText()).append('\n');
            }
            for (int line = 0; item instanceof ChatItem && line < ((ChatItem) item).lines.size(); line++) {
                text.append(((ChatItem) item).lines.elementAt(line)).append('\n');
            }
        }
        return text.toString();
    }

    static String commands() {
        StringBuilder labels = new StringBuilder();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.append(((CommandUI) ui).getCommand().getLabel()).append(' ');
        }
        return labels.toString().trim();
    }

    /** Gives the command once the screen shown offers it. */
    static void command(String label) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Displayable d = display().getCurrent();
            // The screen is read before its commands, and passed as the command's source.
            for (Object ui : display().getCurrentUI().getCommandsUI()) {
                Command c = ((CommandUI) ui).getCommand();
                if (c.getLabel().equals(label)) {
                    display().commandAction(c, d);
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("no command " + label + " among " + commands());
    }

    static void fire() {
        // Sends the device's FIRE key code to the current screen.
        display().keyPressed(DeviceFactory.getDevice().getInputMethod().getKeyCode(Canvas.FIRE));
    }

    /** What the chat service answers the other user. */
    static String ask(String query) throws Exception {
        try (InputStream in = new URL("http://chatlinks.example/chat/service?" + query).openStream()) {
            // The "\A" delimiter reads the whole body as one token; an empty body makes next
            // throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
