import javax.microedition.lcdui.StringItem;

public class InputItem extends StringItem {

    public InputItem(String label, String text) {
        super(label, text);
    }
}
