/**
 * MIDP TextField that drops the style its second constructor takes; setText sets the string
 * through setString.
 */
public class TextField extends javax.microedition.lcdui.TextField {

    public TextField(String label, String text, int maxSize, int constraints) {
        super(label, text, maxSize, constraints);
    }

    public TextField(String label, String text, int maxSize, int constraints, Style style) {
        super(label, text, maxSize, constraints);
    }

    public void setText(String text) {
        setString(text);
    }
}
