import java.util.Vector;

/**
 * The lowercased keys of the glyphs that share a first letter, each listed once.
 */
public class GlyphEntries {

    Vector keys = new Vector();

    public void addKey(String key) {
        if (!keys.contains(key)) {
            keys.addElement(key);
        }
    }

    /**
     * Lists the keys of the glyph that start with the letter of these entries.
     * @return false when the glyph brings no key that was not listed yet
     */
    public boolean addGlyph(Glyph g) {
        int listed = keys.size();
        char firstChar = ((String) keys.elementAt(0)).charAt(0);
        for (int i = 0; i < g.keys.length; i++) {
            String key = g.keys[i].toLowerCase();
            if (key.charAt(0) == firstChar) {
                addKey(key);
            }
        }
        return keys.size() > listed;
    }

    public int size() {
        return keys.size();
    }

    public Object get(int index) {
        return keys.elementAt(index);
    }
}
