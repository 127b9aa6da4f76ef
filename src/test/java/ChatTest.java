/*
 * Runs the real MIDlet in the headless emulator through one chat: tests run in name order, and
 * each takes up the screen, saved nickname and sessionId the one before left. The phone's proxy is
 * ChatService, whose executor holds every request until s01 counts down serviceOpen. Ann uses the
 * phone; Cara is appcode 7, played through Phone.ask.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/**
 * The chat in the order a user meets it: Ann on the phone, Cara (appcode 7) over HTTP.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    static final CountDownLatch serviceOpen = new CountDownLatch(1);
    static final ResponseParser parser = new ResponseParser();
    static MIDlet midlet;
    static String sessionId;

    @BeforeClass
    public static void start() throws Exception {
        // the service answers once the first screen has been seen
        HttpServer service = ChatService.start(0, request -> new Thread(() -> {
            try {
                // Each request waits on its own thread, so one held poll never delays the others.
                serviceOpen.await();
            } catch (InterruptedException e) {
                return;
            }
            request.run();
        }).start());
        // Port 0 gave the service a free port; the phone uses it as its HTTP proxy.
        Phone.start(service.getAddress().getPort());
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static Form chatForm() throws InterruptedException {
        // Form is the app's class, so this returns the sign-in or chat screen once no alert or
        // list is shown.
        return (Form) Phone.waitFor(d -> d instanceof Form);
    }

    static String caraSends(String text) throws Exception {
        // The text must come URL-encoded; since it is not empty, the service stores it and answers
        // at once.
        return Phone.ask("screenType=3&appcode=7&sessionid=" + sessionId + "&chatid=1&lastReceivedchatID=0&talkstring=" + text);
    }

    /** Ann's messages in the chat, once the last one is there. */
    static String caraReceives(String last) throws Exception {
        String talk = "";
        // Each pass asks again for all of Ann's messages since id 0, joined by "~~~"; a pass with
        // none is held up to HOLD_MILLIS, and after 10 s whatever came last is returned.
        for (long end = System.currentTimeMillis() + 10000; !talk.endsWith(last) && System.currentTimeMillis() < end; ) {
            talk = parser.getValue(Phone.ask("screenType=3&appcode=7&sessionid=" + sessionId
                    + "&chatid=&lastReceivedchatID=0&talkstring="), "talkstring");
        }
        return talk;
    }

    @Test
    public void s01StartShowsSignInWithTheSavedNickname() throws Exception {
        Phone.waitFor(Phone.showing("Please Wait..."));
        // 7 is the length of "Ann Lee"; it is saved while the MIDlet's requests are still held,
        // and sign-in is expected to show it.
        RecordStore.openRecordStore("Myrs", true).addRecord("Ann Lee".getBytes(), 0, 7);
        serviceOpen.countDown();

        Form signIn = (Form) Phone.waitFor(Phone.titled("Sign in"));
        // Phone.text lists only string items, so these are the two labels; the field and the
        // choice sit at 1 and 3.
        assertEquals("Nickname\nSex\n", Phone.text(signIn));
        assertEquals("Ann Lee", ((TextField) signIn.get(1)).getString());
        ChoiceGroup sex = (ChoiceGroup) signIn.get(3);
        assertEquals("Male Female", sex.getString(0) + " " + sex.getString(1));
        assertEquals("Chat Exit", Phone.commands());
    }

    @Test
    public void s02EmptyNicknameAlerts() throws Exception {
        ((TextField) chatForm().get(1)).setString("");
        // An empty nickname is refused with an alert, and OK leads back to sign-in.
        Phone.command("Chat");
        Phone.waitFor(Phone.showing("Enter Nickname"));
        Phone.command("OK");
        Phone.waitFor(Phone.titled("Sign in"));
    }

    @Test
    public void s03SignInSavesTheNicknameAndListsTheOthers() throws Exception {
        // Cara signs in first, so the list has exactly one entry.
        Phone.ask("screenType=1&appcode=7&nickname=Cara&sex=female");
        ((TextField) chatForm().get(1)).setString(" Ann Lee ");
        Phone.command("Chat");

        List chatList = (List) Phone.waitFor(Phone.titled("Chatlist"));
        assertEquals(1, chatList.size());
        assertEquals("Cara", chatList.getString(0));
        // The spaces given at sign-in are trimmed before saving, over record 1 from s01.
        assertEquals("Ann Lee", new String(RecordStore.openRecordStore("Myrs", false).getRecord(1)));
    }

    @Test
    public void s04OpenChat() throws Exception {
        // Opens a chat with the focused entry, Cara.
        Phone.fire();
        Form chat = (Form) Phone.waitFor(Phone.titled("Cara"));
        assertEquals("Cara-hii\n", Phone.text(chat));
        assertTrue(chat.get(chat.size() - 1) instanceof TextField);
        assertEquals("OK EndChat", Phone.commands());

        // Cara collects the invite the phone sent; it is reported once, and its sessionId serves
        // every later request of Cara's.
        String invite = Phone.ask("screenType=0&appcode=7");
        assertEquals("Ann Lee", parser.getValue(invite, "othernickname"));
        sessionId = parser.getValue(invite, "sessionid");
    }

    @Test
    public void s05Send() throws Exception {
        // two messages of Cara's wait for Ann's first request of the chat
        caraSends("how%20are%20you");
        caraSends("fine%20here?");
        TextField field = (TextField) chatForm().get(chatForm().size() - 1);
        field.setString("hello Cara");
        Phone.command("OK");

        assertTrue(Phone.text(chatForm()).startsWith("Cara-hii\nAnn Lee-hello Cara\n"));
        assertEquals("", field.getString());
        // The service labels each message with its sender's nickname.
        assertEquals("Ann Lee-hello Cara", caraReceives("hello Cara"));
    }

    @Test
    public void s06ReceiveSeveralInOneBubbleThenEachNew() throws Exception {
        Phone.waitFor(Phone.showing("Ann Lee-hello Cara\nCara-how are you\nCara-fine here?\n"));
        // Item 2 holds both of Cara's messages from one reply, a line each.
        assertEquals(2, ((ChatItem) chatForm().get(2)).lines.size());
        caraSends("still%20there?");
        Phone.waitFor(Phone.showing("Cara-fine here?\nCara-still there?\n"));
    }

    @Test
    public void s07EmptyMessageSendsNothing() throws Exception {
        int items = chatForm().size();
        Phone.command("OK");
        caraSends("hello?");
        Phone.waitFor(Phone.showing("Cara-still there?\nCara-hello?\n"));
        // Only Cara's bubble was added: an empty message adds none.
        assertEquals(items + 1, chatForm().size());
    }

    @Test
    public void s07bMessagesGivenWhileAPollWaitsAllArriveWhole() throws Exception {
        TextField field = (TextField) chatForm().get(chatForm().size() - 1);
        // Sent while a poll may be held; "&", "#" and "é" must reach Cara unchanged.
        field.setString("tea & cake #1");
        Phone.command("OK");
        field.setString("café");
        Phone.command("OK");
        assertEquals("Ann Lee-hello Cara~~~Ann Lee-tea & cake #1~~~Ann Lee-café", caraReceives("café"));
        // UTF-8 percent-encoding of "café?", checking decoding on the phone's side.
        caraSends("caf%C3%A9%3F");
        Phone.waitFor(Phone.showing("Cara-café?\n"));
    }

    @Test
    public void s08EmoticonShowsAsItsGlyph() throws Exception {
        caraSends(":-)%20hi");
        Phone.waitFor(Phone.showing("Cara-:-) hi\n"));
        ChatItem bubble = (ChatItem) chatForm().get(chatForm().size() - 2);
        Font font = bubble.style.font;
        // The glyph's left edge: padding, then "Cara-" in the base font; 12 is the size of
        // Resources' glyph images.
        int glyphLeft = ChatItem.PADDING + font.getBaseFont().stringWidth("Cara-");
        // The key ":-)" counts as the 12-pixel glyph, not as its own text.
        assertEquals(glyphLeft + 12 + font.getBaseFont().stringWidth(" hi") + ChatItem.PADDING,
                bubble.getPrefContentWidth(-1));

        Image drawn = Image.createImage(bubble.getPrefContentWidth(-1), bubble.getPrefContentHeight(-1));
        bubble.paint(drawn.getGraphics(), drawn.getWidth(), drawn.getHeight());
        int[] glyph = new int[12 * 12];
        // The new image starts white; the glyph's blank image must cover the bubble's fill over
        // all 12 by 12 pixels, alpha masked off.
        drawn.getRGB(glyph, 0, 12, glyphLeft, ChatItem.PADDING, 12, 12);
        for (int pixel : glyph) {
            assertEquals(0xFFFFFF, pixel & 0xFFFFFF);
        }
    }

    @Test
    public void s09EndChatSignsInAgain() throws Exception {
        Phone.command("EndChat");
        // Ending a chat asks first; OK leads back to the list.
        Phone.waitFor(Phone.showing("You are going to be disconnected.Press OK to continue"));
        Phone.command("OK");
        assertEquals("Cara", ((List) Phone.waitFor(Phone.titled("Chatlist"))).getString(0));
    }

    @Test
    public void s10BeInvited() throws Exception {
        // Cara signs in again; appcode0 is the only other user, Ann.
        String ann = parser.getValue(Phone.ask("screenType=1&appcode=7&nickname=Cara&sex=female"), "appcode0");
        sessionId = parser.getValue(Phone.ask("screenType=2&appcode=7&nameappcode=" + ann), "sessionid");
        Phone.waitFor(Phone.showing("Cara want to connect with u"));
        Thread.sleep(ChatService.HOLD_MILLIS + 500); // read by a user while the phone could poll on
        Phone.command("OK");
        Phone.waitFor(Phone.titled("Cara"));
        // A chat Ann was invited to also offers Back.
        assertEquals("OK Back EndChat", Phone.commands());

        // Ann sends Hi to start chatting, then gets Cara's answer although she ended a chat before
        ((TextField) chatForm().get(0)).setString("hi");
        Phone.command("OK");
        assertEquals("Ann Lee-hi", caraReceives("hi"));
        caraSends("hey");
        Phone.waitFor(Phone.showing("Ann Lee-hi\nCara-hey\n"));
    }

    @Test
    public void s11BackShowsChatlist() throws Exception {
        Phone.command("Back");
        Phone.waitFor(Phone.titled("Chatlist"));
    }

    @Test
    public void s12ExitEndsTheMidlet() throws Exception {
        Phone.command("Exit");
        // An ended MIDlet has no context left in the emulator.
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
