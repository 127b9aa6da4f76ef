import java.util.Hashtable;

import javax.microedition.lcdui.Item;

/**
 * A form whose chat bubbles are added above the items kept at its bottom.
 */
public class Form extends javax.microedition.lcdui.Form {

    /** The form each item kept at a bottom is in: the item moves to the form that appends it next. */
    static Hashtable bottomItemForms = new Hashtable();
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

    /** The item stays at the bottom, below the chat: the anchor is Graphics.BOTTOM. */
    public void appendItem(int anchor, Item item, Style style) {
        Form previous = (Form) bottomItemForms.put(item, this);
        for (int i = 0; previous != null && i < previous.size(); i++) {
            if (previous.get(i) == item) {
                previous.delete(i);
                previous.bottomItems--;
            }
        }
        append(item);
        bottomItems++;
    }

    public void addChatItem(ChatItem item) {
        insert(size() - bottomItems, item);
        final DisplayManager manager = DisplayManager.instance;
        if (isShown() && manager.current == this) {
            // MicroEmulator's form keeps the focus at the index of the field, now the new bubble's; it
            // gives the focus back to the field, and brings it and the newest bubble into sight, only
            // when the form is shown after another screen
            manager.display.setCurrent(new javax.microedition.lcdui.Form(getTitle()));
            manager.display.callSerially(new Runnable() {
                public void run() {
                    if (manager.current == Form.this) {
                        manager.display.setCurrent(Form.this);
                    }
                }
            });
        }
    }

    /** MIDP's form scrolls itself; addChatItem keeps the newest bubble in sight. */
    public void scroll(int dy) {
    }
}
