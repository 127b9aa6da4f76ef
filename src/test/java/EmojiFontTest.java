/*
 * Checks how EmojiFont measures and draws text against MIDP's default font, with three square
 * glyphs, one keyed in two cases. MIDP images and fonts need the emulator's device, so the phone
 * is started first, pointed at a port already closed. The glyph table is static, so a test that
 * changes it puts the 10-pixel table back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EmojiFontTest {

    static EmojiFont font;
    static javax.microedition.lcdui.Font base;

    @BeforeClass
    public static void startThePhone() throws Exception {
        // MIDP's fonts and images need MicroEmulator's device; the MIDlet finds no chat service
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Phone.start(socket.getLocalPort());
        }
        font = new EmojiFont();
        base = font.getBaseFont();
        useGlyphs(10);
    }

    static Image square(int size, int color) {
        Image image = Image.createImage(size, size);
        image.getGraphics().setColor(color);
        image.getGraphics().fillRect(0, 0, size, size);
        return image;
    }

    static void useGlyphs(int size) {
        EmojiFont.glyphs = new Glyph[] {
            new Glyph(new String[] {":)", ":-)"}, square(size, 0xFF0000)),
            new Glyph(new String[] {":("}, square(size, 0x00FF00)),
            new Glyph(new String[] {"XD", "xd"}, square(size, 0x0000FF))
        };
        // The tests expect the font to use the new table after this reset.
        EmojiFont.initialized = false;
    }

    @Test
    public void widthCountsEachGlyphKeyAsTheGlyph() {
        // ":" alone is no key, so it measures as plain text.
        assertEquals(base.stringWidth("ab:"), font.stringWidth("ab:"));
        // any case, keys that share a first letter, a second key of a glyph, a key at the very end
        assertEquals(base.stringWidth("a") + 10 + base.stringWidth(" b") + 10, font.stringWidth("axD b:)"));
        // ":(", ":-)" and ":)" give 3 * 10 = 30, with "-" between them as text.
        assertEquals(30 + base.stringWidth("-"), font.stringWidth(":(:-)-:)"));
    }

    @Test
    public void heightIsTheLargerOfTheFontsAndTheGlyphs() {
        assertEquals(Math.max(10, base.getHeight()), font.getHeight());
        useGlyphs(base.getHeight() + 5);
        assertEquals(base.getHeight() + 5, font.getHeight());
        // Restores the 10-pixel table the other tests expect.
        useGlyphs(10);
    }

    @Test
    public void drawStringPutsTheTextAndTheImages() {
        Image drawn = Image.createImage(80, 20);
        Graphics g = drawn.getGraphics();
        g.setColor(0);
        g.setFont(base);
        font.drawString("a:)b:(", 0, 2, 1, Graphics.TOP | Graphics.LEFT, g);

        Image expected = Image.createImage(80, 20);
        g = expected.getGraphics();
        g.setColor(0);
        g.setFont(base);
        // The expected image draws each text run with the base font and each glyph image at the
        // running x, from x 2, y 1.
        int a = base.stringWidth("a");
        g.drawString("a", 2, 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(square(10, 0xFF0000), 2 + a, 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("b", 2 + a + 10, 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(square(10, 0x00FF00), 2 + a + 10 + base.stringWidth("b"), 1, Graphics.TOP | Graphics.LEFT);
        assertArrayEquals(pixels(expected), pixels(drawn));
    }

    static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }
}
