import java.util.Hashtable;

/**
 * Values by an int or char key.
 */
public class GlyphMap {

    Hashtable table = new Hashtable();

    public void put(int key, Object value) {
        table.put(new Integer(key), value);
    }

    public Object get(int key) {
        return table.get(new Integer(key));
    }
}
