import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The list of users signed in.
 */
public class ChatListScreen extends List {

    public ChatListScreen(String title, int listType, Style style) {
        super(title, listType);
    }

    public int append(String text, Image image, Style style) {
        return append(text, image);
    }
}
