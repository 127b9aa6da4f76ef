import javax.microedition.lcdui.Item;

/**
 * A form whose chat bubbles are added above the items kept at its bottom.
 */
public class Form extends javax.microedition.lcdui.Form {

    int bottomItems = 0;

    public Form(String title, Style style) {
        super(title);
    }

    public void appendText(String text, Style style) {
        append(text);
    }

    public void appendItem(Item item, Style style) {
        append(item);
    }

    /** With Graphics.BOTTOM (32) as anchor the item stays below the chat. */
    public void appendItem(int anchor, Item item, Style style) {
        append(item);
        if (anchor == 32) {
            bottomItems++;
        }
    }

    public void addChatItem(ChatItem item) {
        insert(size() - bottomItems, item);
        // showing the form again brings its field and the newest bubble into sight
        if (isShown()) {
            DisplayManager.instance.setCurrent(this);
        }
    }

    /** MIDP's form scrolls itself; addChatItem keeps the newest bubble in sight. */
    public void scroll(int dy) {
    }
}
