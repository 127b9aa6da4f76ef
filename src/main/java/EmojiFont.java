import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Font extension that also renders symbols, such as emojis, in text.
 */
public class EmojiFont extends Font {

    public static Glyph[] glyphs = null;

    static boolean initialized = false;
    static GlyphMap glyphImageMap;
    static GlyphMap firstCharIndex;

    /** Used as dimensions for all glyphs. */
    static int glyphHeight;
    /** Used as dimensions for all glyphs. */
    static int glyphWidth;

    public EmojiFont() {
        glyphs = new Glyph[0];
    }

    /**
     * Build indices to speed up lookup.
     */
    public static void buildIndex() {
        glyphImageMap = new GlyphMap();
        firstCharIndex = new GlyphMap();

        if (glyphs == null || glyphs.length == 0) {
            return;
        }

        // cache dimensions based on the first image
        Image image = glyphs[0].image;
        if (image != null) {
            glyphWidth = image.getWidth();
            glyphHeight = image.getHeight();
        }

        // outer loop on all glyphs to build an index by string key
        for (int i = 0; i < glyphs.length; i++) {
            // inner loop on all keys of a glyph
            Glyph g = glyphs[i];
            for (int keyindex = 0; keyindex < g.keys.length; keyindex++) {
                String key = g.keys[keyindex];

                key = key.toLowerCase();

                // index this glyph by string key
                glyphImageMap.put(key.hashCode(), g);

                // index this glyph by first letter in string key
                char keyCharLowercased = key.charAt(0);
                GlyphEntries entries = (GlyphEntries) firstCharIndex.get(keyCharLowercased);

                if (entries == null) {
                    entries = new GlyphEntries();
                    entries.addKey(key);

                    firstCharIndex.put(keyCharLowercased, entries);
                } else if (!entries.addGlyph(g)) {
                    entries.addKey(key);
                }
            }
        }
        initialized = true;
    }

    /**
     * Calculate the width of the string to display as if drawn on a screen.
     */
    public int stringWidth(String str) {
        if (!initialized) {
            buildIndex();
        }

        int chrIndex = 0;
        int currentWidth = 0;
        int strlen = str.length();
        int fromIndex = 0;

        while (chrIndex < strlen) {
            // a character from the input string
            char keyChrLowercased = Character.toLowerCase(str.charAt(chrIndex));
            GlyphEntries entries = (GlyphEntries) firstCharIndex.get(keyChrLowercased);

            if (entries != null) {
                String matchingKey = matchGlyph(str, chrIndex, entries);

                // matchingKey is the glyphKey that will match the string at that chrIndex.
                // if a glyphKey matches, calculate the width of string up to that point, 
                // then add the width of the glyph itself
                if (matchingKey != null) {
                    // measure the portion of string from fromIndex to the current chrIndex - 1
                    currentWidth += getBaseFont().substringWidth(str, fromIndex, chrIndex - fromIndex) + glyphWidth;

                    //advance chrIndex to after the glyph
                    chrIndex = chrIndex + matchingKey.length();

                    // fromIndex is used to calculate the position of a glyph in relation to an 
                    // already measured portion of string (see previous block)
                    fromIndex = chrIndex;
                    // loop back
                    continue;
                }
            }
            chrIndex++;
        }

        return currentWidth + getBaseFont().substringWidth(str, fromIndex, str.length() - fromIndex);
    }

    /**
     * Return the height of the font.
     * The height is the maximum of the height of the glyphs used and the height of the base font class.
     */
    public int getHeight() {
        if (!initialized) {
            buildIndex();
        }
        int basefontHeight = super.getHeight();
        if (basefontHeight > EmojiFont.glyphHeight) {
            return basefontHeight;
        }

        return EmojiFont.glyphHeight;
    }

    /**
     * Draws the string, replacing each glyph key found in it with the glyph's image.
     * The startOffset is not used.
     */
    public void drawString(String aString, int startOffset, int x, int y, int anchor,
            Graphics g) {
        if (!initialized) {
            buildIndex();
        }

        int chrIndex = 0;
        int currentDrawingLeft = 0;
        int strlen = aString.length();
        int fromIndex = 0;

        while (chrIndex < strlen) {
            char keyChrLowercased = Character.toLowerCase(aString.charAt(chrIndex));
            GlyphEntries entries = (GlyphEntries) firstCharIndex.get(keyChrLowercased);

            if (entries != null) {
                String matchingKey = matchGlyph(aString, chrIndex, entries);

                // matchingKey is the glyphKey that will match the string at that chrIndex.
                // if a glyphKey matches, draw the string up to that point, 
                // then draw the glyph in the current position, 
                // then move drawing position ahead by the width of the glyph.
                if (matchingKey != null) {

                    Glyph glyph = (Glyph) glyphImageMap.get(matchingKey.hashCode());

                    // draw the portion of string from fromIndex to the current chrIndex - 1
                    g.drawSubstring(aString, fromIndex, chrIndex - fromIndex, x + currentDrawingLeft, y,
                            anchor);

                    currentDrawingLeft += getBaseFont().substringWidth(aString, fromIndex, chrIndex - fromIndex);
                    g.drawImage(glyph.image, x + currentDrawingLeft, y, anchor);
                    currentDrawingLeft += glyphWidth;
                    chrIndex = chrIndex + matchingKey.length();
                    fromIndex = chrIndex;
                    chrIndex--;

                }

            }
            chrIndex++;
        }

        // draw any remaining characters beyond last glyph.
        g.drawSubstring(aString, fromIndex, strlen - fromIndex, x + currentDrawingLeft, y, anchor);
    }

    /**
     * Derived classes may implement customized matching strategies
     * by overriding this method.
     * @return the first key of the entries that matches the string at chrIndex, or null.
     */
    protected String matchGlyph(String aString, int chrIndex, GlyphEntries entries) {
        String matchingKey = null;
        for (int fromKeys = 0; fromKeys < entries.size(); fromKeys++) {
            String k = (String) entries.get(fromKeys);

            if (matchesAt(aString, k, chrIndex)) {
                matchingKey = k;
                break;
            }
        }
        return matchingKey;
    }

    /**
     * Checks if the key matches the text at this position, ignoring the case of the text.
     * The key is expected to be lowercase already.
     *
     * @param aString the string to search for the key
     * @param k the key to match
     * @param chrIndex index of the character in aString from which to match the key
     * @return true if the key matches the string from the given position
     */
    boolean matchesAt(String aString, String k, int chrIndex) {
        int keylen = k.length();

        for (int ki = 0; ki < keylen; ki++) {
            if (chrIndex + ki >= aString.length()) {
                return false;
            }

            char currentStringChar = Character.toLowerCase(aString.charAt(chrIndex + ki));
            if (k.charAt(ki) != currentStringChar) {
                return false;
            }
        }

        return true;
    }
}
