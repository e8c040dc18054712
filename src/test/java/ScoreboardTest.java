import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ScoreboardTest {
    @BeforeClass
    public static void serverWithThirtyScores() throws Exception {
        GameHost.startServer();
        for (int i = 1; i <= 30; i++) {
            InputStream in = new URL("http://localhost:18090/submit?userid=p" + i + "&score=" + i * 10).openStream();
            in.close();
        }
    }

    @AfterClass
    public static void stopServer() {
        GameHost.stopServer();
    }

    /**
     * True once a canvas is shown and the named field equals the value; during a restart there is
     * no canvas, which counts as not yet.
     */
    private static Callable field(final String name, final Object value) {
        return new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(GameHost.canvas() != null && value.equals(GameHost.canvasField(name)));
            }
        };
    }

    /**
     * Waits for both the submit and the list load to finish, then returns the entries the canvas
     * holds.
     */
    private static Vector showList() throws Exception {
        GameHost.waitFor("the sent score", field("submitting", Boolean.FALSE));
        GameHost.waitFor("the list", field("loadingScores", Boolean.FALSE));
        return (Vector) GameHost.canvasField("scoreEntries");
    }

    /**
     * Presses the button that opens the form, then waits for the display to switch to it.
     */
    private static SubmitForm openForm() throws Exception {
        GameHost.press("submitScoreButton");
        GameHost.waitFor("the submit form", new Callable() {
            public Object call() {
                return Boolean.valueOf(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SubmitForm);
            }
        });
        return (SubmitForm) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    @Test
    public void mainMenuScoreButtonShowsTheListInPagesAndBackReturns() throws Exception {
        GameHost.freshStart();
        GameHost.waitForState(6);
        GameHost.tapButton("saveButton", 2);
        GameHost.tapButton("scoreButton", 7);
        Vector entries = showList();
        // The list is highest first, and its first page is full: lastIndex equals pageSize.
        assertTrue(entries.size() >= 30);
        ScoreEntry first = (ScoreEntry) entries.elementAt(0);
        assertTrue("highest first", first.getScore() >= ((ScoreEntry) entries.elementAt(1)).getScore());
        ScoreList list = (ScoreList) GameHost.canvasField("scoreList");
        int pageSize = ((Integer) GameHost.get(list, "pageSize")).intValue();
        assertEquals(pageSize, ((Integer) GameHost.get(list, "lastIndex")).intValue());

        // A 100-pixel swipe up shows the next page and one down returns to the first; each swipe
        // is retried until firstIndex shows it.
        GameHost.swipe(120, 300, 200, pageIs(list, pageSize));
        GameHost.swipe(120, 200, 300, pageIs(list, 0));
        GameHost.tapButton("backButton", 2);
    }

    private static Callable pageIs(final ScoreList list, final int firstIndex) {
        return new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(((Integer) GameHost.get(list, "firstIndex")).intValue() == firstIndex);
            }
        };
    }

    @Test
    public void usagePingOnPlayWhenTheAnswerIsYes() throws Exception {
        GameHost.freshStart();
        GameHost.waitForState(6);
        // With Yes saved, the ping sent when Play is tapped carries the session id and an empty
        // userid, as no name was given yet.
        GameHost.choose("yesButton");
        GameHost.tapButton("saveButton", 2);
        final GameSettings settings = (GameSettings) GameHost.canvasField("settings");
        GameHost.tapButton("playButton", 3);
        GameHost.waitFor("the usage ping", new Callable() {
            public Object call() {
                return Boolean.valueOf(GameHost.serverLines.toString().contains(
                        "usage game_version=1.1&sessionid=" + settings.getSessionId() + "&userid=&time="));
            }
        });
    }

    @Test
    public void finalScoreSubmitKeepsTheNameThenShowsTheList() throws Exception {
        GameHost.toDirections();
        String session = ((GameSettings) GameHost.canvasField("settings")).getSessionId();
        GameHost.finishGame();
        int total = ((Integer) GameHost.canvasField("totalScore")).intValue();

        SubmitForm form = openForm();
        TextField name = (TextField) form.get(0);
        // The form starts with an empty name and the total as its label.
        assertEquals("", name.getString());
        assertEquals("Score: " + total, ((StringItem) form.get(1)).getText());
        // Back returns to the final score screen (state 5) with the loop running again.
        form.commandAction(new Command("Back", Command.BACK, 2), form);
        GameHost.waitFor("the final score screen", field("running", Boolean.TRUE));
        assertEquals(5, GameHost.state());

        form = openForm();
        name = (TextField) form.get(0);
        // A name made of spaces is refused with a message, and the form stays shown.
        name.setString("  ");
        form.commandAction(new Command("Submit", Command.OK, 1), form);
        assertEquals("Please enter a name.", ((StringItem) form.get(2)).getText());
        assertSame(form, Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent());
        // Sent with a trailing space, the name reaches the server line and later the stored record
        // as Ann.
        name.setString("Ann ");
        form.commandAction(new Command("Submit", Command.OK, 1), form);
        GameHost.waitForState(7);
        Vector entries = showList();
        assertTrue(GameHost.serverLines.contains("submit Ann " + total));
        boolean listed = false;
        for (int i = 0; i < entries.size(); i++)
            listed |= ((ScoreEntry) entries.elementAt(i)).getName().equals("Ann");
        assertTrue("the list holds the sent score", listed);
        // No usage ping was sent, as the answer was never set to Yes.
        assertFalse("no usage ping with No", GameHost.serverLines.toString().contains(session));
        GameHost.tapButton("backButton", 5);

        // A second press of the submit button does nothing: after 300 ms the final score screen
        // still shows.
        GameHost.press("submitScoreButton");
        Thread.sleep(300);
        assertTrue("sent once only", GameHost.canvas() != null && GameHost.state() == 5);
        GameHost.tapButton("viewScoresButton", 7);
        showList();
        GameHost.tapButton("backButton", 5);

        // Releasing key -8 ends the MIDlet and stores the name; the next start skips settings and
        // the form comes back filled with Ann.
        GameHost.canvas().keyReleased(-8);
        assertEquals("Ann", GameHost.storedSettings().getPlayerName());
        GameHost.start(GameHost.JAD);
        GameHost.waitForState(2);
        GameHost.tapButton("playButton", 3);
        GameHost.waitForLevel();
        GameHost.finishGame();
        assertEquals("the name is kept for next time", "Ann", ((TextField) openForm().get(0)).getString());
    }

    @Test
    public void unreachableServerShowsTheFailureThenGoesBack() throws Exception {
        // Writes a JAD whose submit and view addresses point at port 1 on localhost, which this
        // test treats as unreachable.
        String jad = "target/unreachable.jad";
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Boomshine, , Midlet\nMIDlet-Name: Boomshine\nMIDlet-Vendor: Quillfern Apps\nMIDlet-Version: 1.1\n"
                + "Submit-URL: http://localhost:1/submit\nView-URL: http://localhost:1/view\n");
        out.close();
        GameHost.freshStart();
        // Ending the fresh run with key -8 lets the next start read the new JAD, and as Save was
        // never tapped, settings show first again.
        GameHost.canvas().keyReleased(-8);
        GameHost.start(jad);
        GameHost.waitForState(6);
        GameHost.tapButton("saveButton", 2);
        GameHost.tapButton("scoreButton", 7);
        // A failed load goes back to the main menu with the first load flag true and the second
        // false; a failed submit likewise returns to the final score screen.
        GameHost.waitForState(2);
        boolean[] status = (boolean[]) GameHost.canvasField("loadStatus");
        assertTrue(status[0] && !status[1]);

        GameHost.tapButton("playButton", 3);
        GameHost.waitForLevel();
        GameHost.finishGame();
        SubmitForm form = openForm();
        ((TextField) form.get(0)).setString("Bo");
        form.commandAction(new Command("Submit", Command.OK, 1), form);
        GameHost.waitForState(5);
        status = (boolean[]) GameHost.canvasField("submitStatus");
        assertTrue(status[0] && !status[1]);
    }
}
