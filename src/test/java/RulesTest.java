/*
 * Checks ResponseParser and ChatController.replace without the emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RulesTest {

    @Test
    public void responseParserReadsTheWholeKey() {
        String reply = "lengthoflist=11\nnickname10=Bob\nnickname1=Ann\ntalkstring=Ann-a=b~~~Ann-c\n";
        ResponseParser parser = new ResponseParser();
        // nickname1 must not match the nickname10 line: a key matches only with its "=" right
        // after.
        assertEquals("Ann", parser.getValue(reply, "nickname1"));
        assertEquals("Bob", parser.getValue(reply, "nickname10"));
        // Only the first "=" splits, so the value keeps its own.
        assertEquals("Ann-a=b~~~Ann-c", parser.getValue(reply, "talkstring"));
        assertNull(parser.getValue(reply, "nickname"));
    }

    @Test
    public void replaceReplacesEveryOccurrence() {
        // Adjacent occurrences, as in the double space, and a trailing one are each replaced.
        assertEquals("Ann%20Lee%20%20x", ChatController.replace(" ", "%20", "Ann Lee  x"));
        assertEquals("Ann-a\nAnn-b\n", ChatController.replace("~~~", "\n", "Ann-a~~~Ann-b~~~"));
    }
}
