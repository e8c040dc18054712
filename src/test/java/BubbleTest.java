/*
 * Checks how one Bubble grows, when another bubble catches it, and how its hold count runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BubbleTest {
    @Test
    public void bubbleGrowsAboutItsCentreCatchesOnOverlapOnlyAndHoldsForItsFrames() {
        // grow(2) adds 2 on every side: size 8 becomes 12, the corner moves from 100 to 98, and
        // the centre stays at 104,104.
        Bubble b = new Bubble(100, 100, 8, new RgbColor(1, 2, 3));
        b.grow(2);
        assertEquals("98,98 size 12 radius 6", b.getX() + "," + b.getY() + " size " + b.getSize() + " radius " + b.getRadius());

        // The centres 114,102 and 104,104 are about 10.2 apart, past the summed radii 4+6; a
        // bubble at 113,102 is about 9.2 away and is caught.
        Bubble touching = new Bubble(110, 98, 8, null);
        assertFalse("touching is no catch", touching.overlaps(b));
        Bubble near = new Bubble(109, 98, 8, null);
        assertTrue(near.overlaps(b));
        assertTrue("the caught one settles", near.isSettled());
        assertFalse("the catcher is unchanged", b.isSettled());

        assertTrue(b.hold(3));
        assertTrue(b.hold(3));
        assertFalse("done on the frame that reaches the limit", b.hold(3));
        assertTrue(b.hold(3));
    }
}
