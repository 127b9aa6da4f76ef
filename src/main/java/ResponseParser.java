/**
 * Reads the replies of the chat service: one key=value a line.
 */
public class ResponseParser {

    /** @return the value of the key, or null when the reply holds none */
    public String getValue(String reply, String key) {
        int start = 0;
        while (start < reply.length()) {
            int end = reply.indexOf('\n', start);
            if (end == -1) {
                end = reply.length();
            }
            String line = reply.substring(start, end);
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
            start = end + 1;
        }
        return null;
    }
}
