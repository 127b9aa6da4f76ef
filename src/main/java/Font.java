/*
 * Measures with MIDP's default font and draws from startOffset to the string's end with whatever
 * font the Graphics holds, so callers set getBaseFont on it first, as ChatItem.paint does.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A font that draws text with MIDP's default font, its base font.
 */
public class Font {

    javax.microedition.lcdui.Font baseFont = javax.microedition.lcdui.Font.getDefaultFont();

    public javax.microedition.lcdui.Font getBaseFont() {
        return baseFont;
    }

    public int getHeight() {
        return baseFont.getHeight();
    }

    public int stringWidth(String str) {
        return baseFont.stringWidth(str);
    }

    public void drawString(String str, int startOffset, int x, int y, int anchor, Graphics g) {
        g.drawSubstring(str, startOffset, str.length() - startOffset, x, y, anchor);
    }
}
