/*
 * Checks how score lists are read and paged: HttpUtil.fetchEntries against a local server with
 * chosen bodies and status codes, and ScoreList page turning under swipes.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreRulesTest {
    /**
     * Serves one fixed body and status from a JDK HttpServer on a free port (port 0), fetches it
     * with HttpUtil.fetchEntries, then renders both load flags and the parsed name=score pairs.
     */
    private static String fetch(String body, int code) throws Exception {
        final String answer = body;
        final int status = code;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange e) throws java.io.IOException {
                e.sendResponseHeaders(status, answer.length());
                OutputStream out = e.getResponseBody();
                out.write(answer.getBytes());
                out.close();
            }
        });
        server.start();
        Vector entries = new Vector();
        boolean[] loaded = new boolean[2];
        HttpUtil.fetchEntries(entries, "http://localhost:" + server.getAddress().getPort() + "/view", loaded);
        server.stop(0);
        StringBuffer got = new StringBuffer(loaded[0] + " " + loaded[1]);
        for (int i = 0; i < entries.size(); i++)
            got.append(" " + ((ScoreEntry) entries.elementAt(i)).getName() + "=" + ((ScoreEntry) entries.elementAt(i)).getScore());
        return got.toString();
    }

    @Test
    public void fetchEntriesReadsNameScorePairsAndTellsWhenTheListIsIncomplete() throws Exception {
        // The first flag is true in every case here; the second is true only when the whole body
        // parsed as pairs under a 200.
        assertEquals("true true Ann=30 Bo=20", fetch("Ann,30,Bo,20", 200));
        assertEquals("parsed pairs stay", "true false Ann=30", fetch("Ann,30,", 200));
        assertEquals("true false", fetch("Ann,many", 200));
        assertEquals("true false", fetch("", 200));
        assertEquals("true false", fetch("Ann,30", 404));
    }

    /**
     * Applies one swipe and returns the page as firstIndex-lastIndex, with lastIndex exclusive.
     */
    private static String page(ScoreList list, int fromY, int toY) throws Exception {
        list.scroll(fromY, toY);
        return GameHost.get(list, "firstIndex") + "-" + GameHost.get(list, "lastIndex");
    }

    @Test
    public void scorePagesTurnOnSwipesOverFiftyPixelsAndStopAtTheEnds() throws Exception {
        GameHost.freshStart();
        Vector entries = new Vector();
        for (int i = 0; i < 25; i++)
            entries.addElement(new ScoreEntry("p" + i, i));
        javax.microedition.lcdui.Graphics g = Image.createImage(240, 400).getGraphics();
        // The height holds ten font lines, so a page shows ten of the 25 entries.
        ScoreList list = new ScoreList(entries, 14, 40, 212, 10 * g.getFont().getHeight(), g);
        // An upward swipe of 50 pixels leaves the page, one of 51 turns it, and pages stop at the
        // last and the first.
        assertEquals("0-10", page(list, 300, 250));
        assertEquals("10-20", page(list, 300, 249));
        assertEquals("short last page", "20-25", page(list, 300, 200));
        assertEquals("20-25", page(list, 300, 200));
        assertEquals("10-20", page(list, 200, 300));
        assertEquals("0-10", page(list, 200, 300));
        assertEquals("0-10", page(list, 200, 300));
        // After shrinking to 5 entries and reset, the single page no longer turns.
        entries.setSize(5);
        list.reset();
        assertEquals("0-5", page(list, 300, 200));
    }
}
