import javax.microedition.lcdui.Image;

/**
 * An image that EmojiFont draws in place of any of its keys.
 */
public class Glyph {

    public String[] keys;
    public Image image;

    public Glyph(String[] keys, Image image) {
        this.keys = keys;
        this.image = image;
    }
}
