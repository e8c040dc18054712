/*
 * Drives whole levels on the emulated game and checks the canvas fields afterwards: each level's
 * message, level and running total, the bonus for catching every bubble, the end after level 12,
 * how pause, the sound button and hide/show stop and restart the music, and the level table with
 * bouncing at the edges. The music is watched through the emulator's Clip or through a recording
 * Player proxy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PlayTest {
    /**
     * Joins the message, level number and running total into one line, so each outcome is checked
     * with one comparison.
     */
    private static String result() throws Exception {
        return GameHost.canvasField("message") + " | level " + GameHost.canvasField("level") + " | total " + GameHost.canvasField("totalScore");
    }

    /**
     * Reads the Clip field inside one of the canvas' players, so a test can listen to it or ask
     * whether it is running.
     */
    private static Clip clip(String player) throws Exception {
        return (Clip) GameHost.get(GameHost.canvasField(player), "clip");
    }

    @Test
    public void levelsEndWithTheirResult() throws Exception {
        GameHost.toDirections();
        // Catching none of level 1's bubbles gives the hint and leaves the level and the total
        // unchanged.
        GameHost.playLevel(0);
        assertEquals("Try clicking next to a dot to set off a chain reaction. | level 1 | total 0", result());
        GameHost.playLevel(3);
        assertEquals("Good job! You got 3/1 | level 2 | total 3", result());
        // Three of level 1's five bubbles earn no bonus.
        assertFalse(((Boolean) GameHost.canvasField("bonusAwarded")).booleanValue());
        // Level 2's goal is 2, so one caught is one away and none is a plain failure; failing
        // leaves the game on the directions screen (state 3).
        GameHost.playLevel(1);
        assertEquals("So close! Just one away! | level 2 | total 3", result());
        GameHost.playLevel(0);
        assertEquals("You failed to achieve your goal. You only got 0 | level 2 | total 3", result());
        assertEquals(3, GameHost.state());
    }

    @Test
    public void fullClearCountsTwiceAndPlaysTheWinSoundThenTheGameEndsAfterLevelTwelve() throws Exception {
        GameHost.toDirections();
        final Vector events = new Vector();
        clip("wipeoutSound").addLineListener(new LineListener() {
            public void update(LineEvent e) {
                events.addElement(e.getType());
            }
        });
        // All five of level 1's bubbles are caught: 5 points plus a 5-point bonus give the total
        // of 10.
        GameHost.playLevel(5);
        assertEquals("Good job! You got 5/1 | level 2 | total 10", result());
        assertTrue("5 bonus points", ((Boolean) GameHost.canvasField("bonusAwarded")).booleanValue());
        assertEquals("the wipeout sound played once", 1, java.util.Collections.frequency(events, LineEvent.Type.START));

        GameHost.finishGame();
        // Level 12 has 60 bubbles and all are caught, so it adds 60 twice to the 10 from before.
        assertEquals(10 + 2 * 60, ((Integer) GameHost.canvasField("totalScore")).intValue());
        // Play again starts over at level 1 with a total of 0 and no message.
        GameHost.tapButton("playAgainButton", 3);
        GameHost.waitForLevel();
        assertEquals("null | level 1 | total 0", result());
    }

    /**
     * Puts a Player proxy in the canvas' music field; it records the name of each method called on
     * it and returns null.
     */
    private static Vector spyOnMusic() throws Exception {
        final Vector calls = new Vector();
        GameHost.set(GameHost.canvas(), "music", Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        calls.addElement(m.getName());
                        return null;
                    }
                }));
        return calls;
    }

    /**
     * Polls up to 50 times at 20 ms intervals for the exact list of calls, then asserts it, so a
     * missing or extra call fails.
     */
    private static void waitForCalls(final Vector calls, final String expected) throws Exception {
        for (int i = 0; i < 50 && !calls.toString().equals(expected); i++)
            Thread.sleep(20);
        assertEquals(expected, calls.toString());
    }

    private static boolean flag(String name) throws Exception {
        return ((Boolean) GameHost.canvasField(name)).booleanValue();
    }

    @Test
    public void pauseSoundAndHidingStopAndResumeTheGameAndMusic() throws Exception {
        GameHost.toDirections();
        GameHost.tapButton("playButton", 4);
        GameHost.waitFor("the music", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(clip("music").isRunning());
            }
        });
        // A touch at y 30 falls in the top bar and must not start the player's bubble.
        GameHost.canvas().pointerPressed(60, 30);
        Thread.sleep(200);
        GameHost.canvas().pointerReleased(60, 30);
        assertEquals("no bubble from the top bar", null, GameHost.canvasField("playerBubble"));

        GameHost.press("pauseButton");
        assertTrue(flag("paused"));
        assertFalse("music stopped", clip("music").isRunning());
        // The spy goes in only after the pause, so each recorded call comes from the later steps.
        Vector calls = spyOnMusic();
        GameHost.press("pauseButton");
        assertFalse(flag("paused"));
        waitForCalls(calls, "[start]");

        GameHost.press("soundButton");
        assertFalse(flag("soundOn"));
        assertEquals("[start, stop]", calls.toString());
        GameHost.press("soundButton");
        assertTrue(flag("soundOn"));
        waitForCalls(calls, "[start, stop, start]");

        calls.clear();
        // Pausing the MIDlet stops and frees the music, stops the loop and leaves the game paused;
        // showing the canvas again prepares and starts the player with a live loop thread, still
        // paused.
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).pauseApp();
        assertTrue("comes back paused", flag("paused"));
        assertFalse("the loop stopped", flag("running"));
        assertEquals("[stop, deallocate]", calls.toString());
        GameHost.canvas().showNotify();
        waitForCalls(calls, "[stop, deallocate, realize, prefetch, start]");
        assertTrue(flag("paused") && ((Thread) GameHost.canvasField("gameThread")).isAlive());

        // With sound turned off before hiding, hideNotify stops and frees the player and
        // showNotify starts no music, while the loop keeps going.
        GameHost.press("pauseButton");
        waitForCalls(calls, "[stop, deallocate, realize, prefetch, start, start]");
        GameHost.press("soundButton");
        GameHost.canvas().hideNotify();
        assertTrue(flag("paused"));
        GameHost.canvas().showNotify();
        Thread.sleep(300);
        assertTrue("the loop goes on", ((Thread) GameHost.canvasField("gameThread")).isAlive());
        assertEquals("no music with sound off", "[stop, deallocate, realize, prefetch, start, start, stop, stop, deallocate]", calls.toString());
    }

    @Test
    public void levelTableAndBubblesTurnAtTheEdges() throws Exception {
        // Setting the level and clearing levelSpawned makes the level spawn again; the table shows
        // 5 more bubbles per level and 9 hold frames from level 11.
        GameHost.toDirections();
        StringBuffer table = new StringBuffer();
        for (int level = 1; level <= 12; level++) {
            GameHost.set(GameHost.canvas(), "level", new Integer(level));
            GameHost.set(GameHost.canvas(), "levelSpawned", Boolean.FALSE);
            GameHost.waitForLevel();
            table.append(GameHost.canvasField("goal") + "/" + GameHost.canvasField("levelBallCount") + "/" + GameHost.canvasField("holdFrames") + " ");
        }
        assertEquals("1/5/8 2/10/8 3/15/8 5/20/8 7/25/8 10/30/8 15/35/8 21/40/8 27/45/8 33/50/8 44/55/9 55/60/9 ", table.toString());

        // A bubble at -7,33 moving -2,-3 must have both velocity parts reversed once play runs.
        Bubble b = (Bubble) ((Vector) GameHost.canvasField("bubbles")).elementAt(0);
        b.setVelocity(-2, -3);
        GameHost.set(b, "posX", new Integer(-7));
        GameHost.set(b, "posY", new Integer(33));
        GameHost.tapButton("playButton", 4);
        Thread.sleep(300);
        assertTrue(b.getDx() == 2 && b.getDy() == 3);
    }
}
