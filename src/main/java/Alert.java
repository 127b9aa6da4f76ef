/**
 * MIDP alert whose style argument is ignored; setText sets its string.
 */
public class Alert extends javax.microedition.lcdui.Alert {

    public Alert(String title, Style style) {
        super(title);
    }

    public void setText(String text) {
        setString(text);
    }
}
