/*
 * Checks start-up: a first run shows the title, then settings, and stores a record with a new
 * session id in first-run mode. Later starts load that record and go to the main menu, and a tap
 * or hiding the canvas during the title does not stop it from moving on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void firstRunMakesANameAndShowsSettingsLaterStartsLoadIt() throws Exception {
        Midlet midlet = GameHost.freshStart();
        assertEquals("title screen", 0, GameHost.state());
        GameHost.waitForState(6);
        String session = ((GameSettings) GameHost.canvasField("settings")).getSessionId();
        // The session id is 32 lowercase hex digits.
        assertTrue(session, session.matches("[0-9a-f]{32}"));
        GameSettings stored = GameHost.storedSettings();
        assertEquals(session, stored.getSessionId());
        assertTrue("first-run mode is saved", stored.isFirstRun());

        GameHost.tapButton("saveButton", 2);
        BoomshineCanvas canvas = GameHost.canvas();
        GameHost.press("exitButton");
        assertNotSame("the MIDlet ended", midlet, MIDletBridge.getCurrentMIDlet());
        assertFalse("the loop stopped", ((Boolean) GameHost.get(canvas, "running")).booleanValue());
        assertFalse("exit saved the end of first-run mode", GameHost.storedSettings().isFirstRun());

        // The second start waits until the state passes 1 and must land on the main menu with the
        // same session id.
        GameHost.start(GameHost.JAD);
        GameHost.waitFor("the end of the title", new java.util.concurrent.Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(GameHost.state() > 1);
            }
        });
        assertEquals("the main menu, not settings", 2, GameHost.state());
        assertEquals(session, ((GameSettings) GameHost.canvasField("settings")).getSessionId());
    }

    @Test
    public void theTitleGoesOnAfterATapAndWhenTheCanvasIsShownAgainAfterBeingHidden() throws Exception {
        GameHost.freshStart();
        DisplayAccess host = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        // The tap goes through the host's display access while the title is showing, before the
        // canvas is hidden and shown again.
        host.pointerPressed(120, 200);
        host.pointerReleased(120, 200);
        GameHost.canvas().hideNotify();
        Thread.sleep(200);
        GameHost.canvas().showNotify();
        GameHost.waitForState(6);
    }
}
