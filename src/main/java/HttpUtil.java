/*
 * Runs blocking HTTP GET requests and reports each outcome through a two-element boolean array:
 * index 1 is set when the request succeeds, and index 0 is set once the attempt has finished.
 * Errors are caught and dropped, so a caller learns of failure only by seeing status[0] true while
 * status[1] stays false. pingUrl only checks the response code. fetchEntries reads the whole body,
 * cuts it at commas with split, and appends alternating name and score items to the given Vector
 * as ScoreEntry objects.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// Utility methods for HTTP transport
public final class HttpUtil {
    /**
     * Success means exactly HTTP 200, so any other code, redirects included, leaves status[1]
     * false.
     */
    public static void pingUrl(String url, boolean[] status) {
        // check connectivity
        HttpConnection httpConnection = null;
        try {
            // open connection and get response
            httpConnection = (HttpConnection) Connector.open(url);
            httpConnection.setRequestMethod(HttpConnection.GET);
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            int response = httpConnection.getResponseCode();
            if (response == HttpConnection.HTTP_OK)
                status[1] = true;
            // close connection
            httpConnection.close();
        } catch (Exception e) {
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (Exception ee) {
            }
        }
        // Set after both the success and the exception paths, so a thread polling status[0] sees
        // the attempt end even when it failed.
        status[0] = true;
    }

    public static void fetchEntries(Vector scoreEntries, String url, boolean[] status) {
        // transfer data from url
        HttpConnection httpConnection = null;
        InputStream dataInputStream = null;
        try {
            // open connection and get response
            httpConnection = (HttpConnection) Connector.open(url);
            httpConnection.setRequestMethod(HttpConnection.GET);
            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.0");
            int response = httpConnection.getResponseCode();
            if (response == HttpConnection.HTTP_OK) {
                // read entries
                StringBuffer stringBuffer = new StringBuffer();
                dataInputStream = httpConnection.openDataInputStream();
                // Each byte is cast straight to a char, so only single-byte text comes through
                // intact.
                int ch;
                // read the response data
                while ((ch = dataInputStream.read()) != -1)
                    stringBuffer.append((char) ch);
                String line = stringBuffer.toString();
                // split
                // A body with no comma yields one item, and an empty body yields one empty item.
                // Either way items[i + 1] then throws and is caught below.
                String[] items = split(line, ",");
                // parse name/score pairs
                for (int i = 0; i < items.length; i += 2)
                    scoreEntries.addElement(new ScoreEntry(
                            items[i], Integer.parseInt(items[i + 1])
                    ));// update flag
                // If a malformed pair throws partway through the loop, the pairs added before it
                // stay in scoreEntries, but this flag is never set.
                status[1] = true;
            }
            // close connection
            dataInputStream.close();
            httpConnection.close();
        } catch (Exception e) {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (Exception ex) {
            }
        }
        status[0] = true;
    }

    /**
     * Keeps empty fields, so "a,1," gives ["a", "1", ""]. In fetchEntries, that odd count adds the
     * a/1 entry and then throws at items[3].
     */
    private static String[] split(String s, String token) {
        Vector v = new Vector();
        int ix = s.indexOf(token);
        while (ix >= 0) {
            v.addElement(s.substring(0, ix));
            s = s.substring(ix + token.length());
            ix = s.indexOf(token);
        }
        v.addElement(s);
        String[] a = new String[v.size()];
        v.copyInto(a);
        return (a);
    }
}
