/*
 * Builds every style once, when the class is first used: the screen styles have no font and colour
 * 0, which the wrapper classes ignore, and the static block sets the font's static glyph table
 * before giving the two bubble styles one shared EmojiFont.
 */
import javax.microedition.lcdui.Image;

/**
 * The styles of the screens and items. MicroEmulator draws MIDP's own screens,
 * so only the chat bubbles use a style's font and colour.
 */
public class Resources {

    static Style waitFormStyle = new Style(null, 0);
    static Style waitTextStyle = new Style(null, 0);
    static Style signInFormStyle = new Style(null, 0);
    static Style nicknameLabelStyle = new Style(null, 0);
    static Style nicknameFieldStyle = new Style(null, 0);
    static Style sexLabelStyle = new Style(null, 0);
    static Style sexChoiceStyle = new Style(null, 0);
    static Style nicknameAlertStyle = new Style(null, 0);
    static Style infoAlertStyle = new Style(null, 0);
    static Style chatListStyle = new Style(null, 0);
    static Style chatListItemStyle = new Style(null, 0);
    static Style dialogFormStyle = new Style(null, 0);
    static Style dialogTextStyle = new Style(null, 0);
    static Style chatFormStyle = new Style(null, 0);
    static Style messageFieldStyle = new Style(null, 0);
    /**
     * Null until the static block below has run.
     */
    static Style maleBubbleStyle;
    static Style femaleBubbleStyle;

    static {
        // Shared by both bubble styles, so their text measures and draws alike.
        EmojiFont bubbleFont = new EmojiFont();
        // blank placeholder images of one size
        EmojiFont.glyphs = new Glyph[] {
            new Glyph(new String[] {":)", ":-)"}, Image.createImage(12, 12)),
            new Glyph(new String[] {":(", ":-("}, Image.createImage(12, 12)),
            new Glyph(new String[] {":D"}, Image.createImage(12, 12)),
            new Glyph(new String[] {";)"}, Image.createImage(12, 12))
        };
        // The int is the fill that ChatItem.paint gives the bubble, as 0xRRGGBB; its text stays
        // black.
        maleBubbleStyle = new Style(bubbleFont, 0xC8DCFF);
        femaleBubbleStyle = new Style(bubbleFont, 0xFFD2E6);
    }
}
