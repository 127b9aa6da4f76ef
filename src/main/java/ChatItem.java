/*
 * Splits the text into lines once, in the constructor; the size methods and paint all read that
 * Vector and the style's font, so a bubble's size and its drawing follow the same measure: the
 * widest line and the line count, plus PADDING on each side.
 */
import java.util.Vector;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A chat bubble: its text, a line per '\n', in its style's font on its style's colour.
 */
public class ChatItem extends CustomItem {

    static final int PADDING = 3;
    Vector lines = new Vector();
    Style style;

    /** The image is not drawn. */
    public ChatItem(String label, String text, Image image, Style style) {
        super(label);
        this.style = style;
        int start = 0;
        int end;
        // Example: "a\nb\n" gives "a" and "b" here, then an empty last line from the step below.
        while ((end = text.indexOf('\n', start)) != -1) {
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        lines.addElement(text.substring(start));
    }

    protected int getMinContentWidth() {
        int width = 0;
        for (int i = 0; i < lines.size(); i++) {
            width = Math.max(width, style.font.stringWidth((String) lines.elementAt(i)));
        }
        return width + 2 * PADDING;
    }

    protected int getMinContentHeight() {
        // Example: two lines in a 14-pixel font give 2 * 14 + 6 = 34.
        return lines.size() * style.font.getHeight() + 2 * PADDING;
    }

    /**
     * The offered height and width are ignored, so lines never wrap.
     */
    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected void paint(Graphics g, int w, int h) {
        g.setColor(style.color);
        g.fillRoundRect(0, 0, w - 1, h - 1, 8, 8);
        g.setColor(0);
        // Font.drawString draws with the font the Graphics holds, so the base font must be set
        // here first.
        g.setFont(style.font.getBaseFont());
        for (int i = 0; i < lines.size(); i++) {
            style.font.drawString((String) lines.elementAt(i), 0, PADDING, PADDING + i * style.font.getHeight(),
                    Graphics.TOP | Graphics.LEFT, g);
        }
    }
}
