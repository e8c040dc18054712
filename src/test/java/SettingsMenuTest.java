/*
 * Walks the settings screen from the first run through the main menu and a level's directions. It
 * checks that an answer counts only after Save, that Save returns to whichever screen opened
 * settings, and that the record is written when key -8 ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SettingsMenuTest {
    private static GameSettings settings() throws Exception {
        return (GameSettings) GameHost.canvasField("settings");
    }

    @Test
    public void settingsSaveTheAnswerAndGoBackToTheirOpenerMenuLeadsToPlayKeyExits() throws Exception {
        Midlet midlet = GameHost.freshStart();
        GameHost.waitForState(6);
        GameHost.choose("yesButton");
        assertFalse(GameHost.button("noButton").isToggled());
        // Choosing Yes only toggles the buttons; the settings object changes on Save.
        assertFalse("nothing stored before Save", settings().isUsageReporting());
        GameHost.tapButton("saveButton", 2);
        assertTrue(settings().isUsageReporting());
        assertFalse("first-run mode ended", settings().isFirstRun());

        GameHost.tapButton("settingsButton", 6);
        assertTrue("the saved answer shows", GameHost.button("yesButton").isToggled());
        GameHost.choose("noButton");
        GameHost.tapButton("saveButton", 2);
        assertFalse(settings().isUsageReporting());

        GameHost.tapButton("playButton", 3);
        GameHost.waitForLevel();
        assertEquals("Level 1: Goal: 1 out of 5", "Level " + GameHost.canvasField("level") + ": Goal: "
                + GameHost.canvasField("goal") + " out of " + GameHost.canvasField("levelBallCount"));
        // Opened from the directions screen, settings have no sound button, so pressing where it
        // would be leaves sound on.
        GameHost.tapButton("settingsButton", 6);
        GameHost.choose("yesButton");
        GameHost.press("soundButton");
        assertTrue("no sound button on settings", ((Boolean) GameHost.canvasField("soundOn")).booleanValue());
        Thread.sleep(200);
        // Save is tapped only if settings still show after that press, and then it leads back to
        // the directions (state 3).
        if (GameHost.state() == 6)
            GameHost.tapButton("saveButton", 3);
        GameHost.tapButton("playButton", 4);

        // Saving changes only the settings in memory; the stored record keeps first-run mode until
        // key -8 ends the MIDlet and writes the Yes answer.
        assertTrue("only the first run's record so far", GameHost.storedSettings().isFirstRun());
        GameHost.canvas().keyReleased(-8);
        assertNotSame("the MIDlet ended", midlet, MIDletBridge.getCurrentMIDlet());
        GameSettings stored = GameHost.storedSettings();
        assertFalse(stored.isFirstRun());
        assertTrue(stored.isUsageReporting());
    }
}
