/**
 * How a screen or item looks: the font and colour its text is drawn with.
 */
public class Style {

    Font font;
    int color;

    public Style(Font font, int color) {
        this.font = font;
        this.color = color;
    }
}
