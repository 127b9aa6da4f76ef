import javax.microedition.lcdui.Image;

/**
 * A list whose items are given a style.
 */
public class List extends javax.microedition.lcdui.List {

    public List(String title, int listType, Style style) {
        super(title, listType);
    }

    public int append(String text, Image image, Style style) {
        return append(text, image);
    }
}
