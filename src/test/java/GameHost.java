import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game as the host does: MicroEmulator's Headless host in this JVM, started with the JAD,
 * its record store in files under user.home (target/home), and the scoreboard stand-in as a process.
 */
class GameHost {
    static final String JAD = "src/main/jad/Boomshine.jad";
    /**
     * A Vector, because the reader thread appends while test threads read it.
     */
    static final List serverLines = new Vector();
    static Process server;

    /** Starts the game as on a phone where it never ran. */
    static Midlet freshStart() throws Exception {
        // Removes the emulator's record store, so saved settings from earlier runs are gone.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return start(JAD);
    }

    static Midlet start(String jad) throws Exception {
        // Noted first so the wait below does not accept a MIDlet left over from an earlier start.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--resizableDevice", "240", "400", "--appclassloader", "system",
                "--propertiesjad", jad, "--rms", "file", "Midlet"});
        waitFor("the game's canvas", new Callable() {
            public Object call() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return Boolean.valueOf(m != before && m instanceof Midlet && canvas() != null);
            }
        });
        return (Midlet) MIDletBridge.getCurrentMIDlet();
    }

    static BoomshineCanvas canvas() {
        // null while a screen other than the game canvas is current.
        Object d = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        return d instanceof BoomshineCanvas ? (BoomshineCanvas) d : null;
    }

    static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(new String[] {java, "stubs/ScoreServer.java"}).redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Drains the process output so the process cannot stall on a full pipe. It also keeps each
        // line for checks.
        new Thread() {
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; )
                        serverLines.add(line);
                } catch (Exception e) { }
            }
        }.start();
        waitFor("the scoreboard stand-in", new Callable() {
            public Object call() {
                return Boolean.valueOf(serverLines.toString().contains("scoreboard stand-in on"));
            }
        });
    }

    static void stopServer() {
        if (server != null)
            server.destroy();
    }

    static void waitFor(String what, Callable condition) throws Exception {
        // Polls every 20 ms for up to 20 s, then fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20))
            if (((Boolean) condition.call()).booleanValue())
                return;
        Assert.fail("timed out waiting for " + what);
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state, new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(state() == state);
            }
        });
    }

    static int state() throws Exception {
        // -1 when the game canvas is not showing.
        return canvas() == null ? -1 : ((Integer) canvasField("state")).intValue();
    }

    /**
     * A finger down and up, held over two frames. The game loop may clear a touch it has not yet
     * acted on (as on a phone), so the touch is made again until the condition holds.
     */
    static void tap(int x, int y, Callable until) throws Exception {
        swipe(x, y, y, until);
    }

    static void swipe(int x, int fromY, int toY, Callable until) throws Exception {
        // Up to 5 touches. Each one waits about 500 ms for the condition before the next.
        for (int i = 0; i < 5; i++)
            if (touch(x, fromY, toY, until))
                return;
        Assert.fail("the touch at " + x + "," + fromY + " had no effect");
    }

    private static boolean touch(int x, int fromY, int toY, Callable until) throws Exception {
        canvas().pointerPressed(x, fromY);
        // Held for 150 ms, long enough for the game loop to see the press before the release.
        Thread.sleep(150);
        canvas().pointerReleased(x, toY);
        // 25 checks 20 ms apart, about 500 ms per touch.
        for (int t = 0; t < 25; t++, Thread.sleep(20))
            if (((Boolean) until.call()).booleanValue())
                return true;
        return false;
    }

    /**
     * Taps the middle of one of the canvas' buttons until the game shows the given state. The
     * button is found again for each tap, as a screen's first frame may still be moving it.
     */
    static void tapButton(String button, final int toState) throws Exception {
        Callable shown = new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(state() == toState);
            }
        };
        for (int i = 0; i < 5; i++) {
            ToggleSprite b = button(button);
            // Pressed and released at the same point, the button's centre.
            int y = b.getY() + b.getHeight() / 2;
            if (touch(b.getX() + b.getWidth() / 2, y, y, shown))
                return;
        }
        Assert.fail("the " + button + " had no effect");
    }

    /** Taps a Yes or No button of the settings screen until it shows as chosen. */
    static void choose(final String button) throws Exception {
        ToggleSprite b = button(button);
        // Aims 5 px in from the button's top-left corner.
        tap(b.getX() + 5, b.getY() + 5, new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(button(button).isToggled());
            }
        });
    }

    /** Taps one of the buttons that the canvas handles as soon as the finger is lifted. */
    static void press(String button) throws Exception {
        ToggleSprite b = button(button);
        canvas().pointerPressed(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
        canvas().pointerReleased(b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }

    static Object canvasField(String name) throws Exception {
        return get(canvas(), name);
    }

    static ToggleSprite button(String name) throws Exception {
        return (ToggleSprite) canvasField(name);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so inherited fields are not
        // found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** From a fresh start through settings (Save) and the main menu to level 1's directions. */
    static void toDirections() throws Exception {
        freshStart();
        // State 6 is the settings screen on a fresh start. State 2 is the main menu, and state 3
        // is the directions.
        waitForState(6);
        tapButton("saveButton", 2);
        tapButton("playButton", 3);
        waitForLevel();
    }

    static void waitForLevel() throws Exception {
        waitFor("the level's bubbles", new Callable() {
            public Object call() throws Exception {
                // levelSpawned is already a Boolean, so it is returned as is.
                return canvasField("levelSpawned");
            }
        });
    }

    /**
     * From the directions screen: stops the level's bubbles, puts the first `caught` of them round
     * (60,100) and the rest far off at (200,330), taps Play, then taps (60,100) and waits for the
     * level's end.
     */
    static void playLevel(int caught) throws Exception {
        waitForLevel();
        Vector bubbles = (Vector) canvasField("bubbles");
        // Caught bubbles form a grid 3 columns wide with 3 px steps. i = 4 lands at (59, 99). x
        // runs 56 to 62, and y runs 96 to 108, repeating every 15 bubbles.
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble b = (Bubble) bubbles.elementAt(i);
            b.setVelocity(0, 0);
            set(b, "posX", new Integer(i < caught ? 56 + i % 3 * 3 : 200));
            set(b, "posY", new Integer(i < caught ? 96 + i / 3 % 5 * 3 : 330));
        }
        // State 4 is play.
        tapButton("playButton", 4);
        // Retapped until the player's bubble exists, since a tap can be dropped.
        tap(60, 100, new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(canvasField("playerBubble") != null);
            }
        });
        waitFor("the level's end", new Callable() {
            public Object call() throws Exception {
                return Boolean.valueOf(state() != 4);
            }
        });
    }

    /** From the directions screen: clears level 12, which ends the game. */
    static void finishGame() throws Exception {
        set(canvas(), "level", new Integer(12));
        set(canvas(), "levelSpawned", Boolean.FALSE);
        // Level 12 has 60 bubbles, so this catches them all.
        playLevel(60);
        // State 5 follows the last level.
        waitForState(5);
    }

    static GameSettings storedSettings() {
        GameSettings stored = new GameSettings();
        Assert.assertTrue("the settings record", SettingsStore.loadSettings("boomshine", stored));
        return stored;
    }

    /**
     * Children go first, as File.delete leaves a directory that is not empty.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
